/*
 * Before the service method runs, rewrites a request's Accept value to the wildcard type when it
 * is exactly a JSON type, so that any media type may be produced. The value is changed on the
 * message and, when there is one, on its exchange.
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

public class AcceptInterceptor extends AbstractPhaseInterceptor<Message> {

    private static final Collection<String> ACCEPT_TYPES_TO_RESET = Arrays.asList(MediaType.APPLICATION_JSON, "text/json");

    public AcceptInterceptor() {
        super(Phase.PRE_INVOKE);
    }

    @Override
    public void handleMessage(Message message) throws Fault {
        String accept = getAccept(message);
        if (needReset(accept)) {
            setAccept(message, MediaType.WILDCARD);
        }
    }

    private void setAccept(Message message, String value) {
        message.put(Message.ACCEPT_CONTENT_TYPE, value);
        if (message.getExchange() != null) {
            // The exchange holds the accept value as a list of parsed MediaType objects rather
            // than a string, so the single value is wrapped that way.
            message.getExchange().put(Message.ACCEPT_CONTENT_TYPE, Arrays.asList(MediaType.valueOf(value)));
        }
    }

    private String getAccept(Message message) {
        return (String) message.get(Message.ACCEPT_CONTENT_TYPE);
    }

    private boolean needReset(String accept) {
        // Matching is exact after trimming: "application/json" is reset, but "application/json;
        // charset=utf-8" or "application/json, text/plain" is left alone, and a null or empty
        // value never matches.
        return !Strings.isNullOrEmpty(accept) && ACCEPT_TYPES_TO_RESET.contains(accept.trim());
    }
}
