/*
 * Before the service method runs, replaces a request Content-Type that is missing, empty or
 * exactly a JSON type with the wildcard type. Unlike the Accept handling, only the message is
 * changed, not its exchange.
 */
package com.selvavel.rest.interceptors;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Collection;

import javax.ws.rs.core.MediaType;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

public class ContentTypeInterceptor extends AbstractPhaseInterceptor<Message> {

    private static final Collection<String> CONTENT_TYPES_TO_RESET = Arrays.asList(MediaType.APPLICATION_JSON, "text/json");

    public ContentTypeInterceptor() {
        super(Phase.PRE_INVOKE);
    }

    @Override
    public void handleMessage(Message message) throws Fault {
        String contentType = getContentType(message);
        if (needReset(contentType)) {
            setContentType(message, MediaType.WILDCARD);
        }
    }

    private void setContentType(Message message, String value) {
        message.put(Message.CONTENT_TYPE, value);
    }

    private String getContentType(Message message) {
        return (String) message.get(Message.CONTENT_TYPE);
    }

    private boolean needReset(String contentType) {
        return Strings.isNullOrEmpty(contentType) || CONTENT_TYPES_TO_RESET.contains(contentType.trim());
    }
}
