/*
 * Test DTO marked @JacksonSupport with one string property. Its getter carries both Svenson's and
 * Jackson's skip-if-null annotations, so a null field2 is omitted by either serializer.
 */
package com.selvavel.rest.providers.dto;

import com.selvavel.model.JacksonSupport;
import com.selvavel.rest.representation.BaseResourceRepresentation;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.svenson.JSONProperty;

@JacksonSupport
public class JacksonAwareTestRepresentation extends BaseResourceRepresentation {

    private String field2;

    @JSONProperty(ignoreIfNull = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

}
