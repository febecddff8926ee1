/*
 * Describes a mapping action that posts to an endpoint with headers and a body template. getType
 * falls back to a fixed name, and copy rebuilds the action together with its type and base
 * properties.
 */
package com.selvavel.opcua.common.model.mapping.action;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = true)
@ToString
public class HttpPostAction extends CustomAction {
    public static final String TYPE = "HttpPost";

    private String endpoint;
    private Map<String, String> headers;
    private String bodyTemplate;

    @Override
    public String getType() {
        // A blank type set on the base falls back to the constant, so a copy never takes an empty
        // type.
        if (StringUtils.isNotBlank(super.getType())) {
            return super.getType();
        }

        return TYPE;
    }

    @Override
    public HttpPostAction copy() {
        final var newInstance = new HttpPostAction(endpoint, headers, bodyTemplate);
        newInstance.setType(getType());

        // Properties live in the base, so each key is carried over one by one.
        for (final var attrKey : propertyNames()) {
            newInstance.setProperty(attrKey, getProperty(attrKey));
        }

        return newInstance;
    }
}
