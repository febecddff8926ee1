/*
 * Wraps a servlet FilterChain so that a Spring Security RequestRejectedException thrown while the
 * delegate runs is answered with a 400 response instead of propagating. The rejection is logged
 * with the client host, User-Agent and URL. Then an ErrorMessageRepresentation carrying the
 * exception message is written as JSON. Any other exception passes through unchanged.
 */
package com.selvavel.rest.servlet.filter;

import com.selvavel.rest.representation.ErrorMessageRepresentation;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.firewall.RequestRejectedException;
import org.svenson.JSON;

@RequiredArgsConstructor
public class FirewallErrorHandlingWrapper implements FilterChain {
    private static final Logger log = LoggerFactory.getLogger(FirewallErrorHandlingWrapper.class);

    /**
     * Chain that does the real work; lombok's RequiredArgsConstructor generates the constructor
     * that takes it.
     */
    private final FilterChain delegate;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
        try {
            delegate.doFilter(request, response);
        } catch (RequestRejectedException e) {
            // The casts require an HTTP request and response; any other type would raise
            // ClassCastException here.
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            log.warn("Request Rejected: remote={}, user_agent={}, request_url={}", 
                    httpRequest.getRemoteHost(), httpRequest.getHeader("User-Agent"), httpRequest.getRequestURL());
            sendError(httpResponse, e);
        }
    }

    private void sendError(HttpServletResponse response, RequestRejectedException e) {
        // Status and content type are set before getWriter is called, since headers cannot change
        // once the body is committed; the error field reads "Security/Bad Request".
        response.setStatus(Response.Status.BAD_REQUEST.getStatusCode());
        response.setContentType("application/vnd.com.nsn.selvavel.error+json;charset=UTF-8;ver=0.9");
        ErrorMessageRepresentation representation = new ErrorMessageRepresentation();
        representation.setMessage(e.getMessage());
        representation.setError("Security/" + Response.Status.BAD_REQUEST.getReasonPhrase());
        addBody(response, representation);
    }

    private void addBody(HttpServletResponse response, ErrorMessageRepresentation errorRepresentation) {
        // try-with-resources closes the writer, committing the body; a failure while serializing
        // or writing is logged along with the representation and not rethrown, so doFilter still
        // returns normally.
        try (Writer out = response.getWriter()) {
            String json = JSON.defaultJSON().forValue(errorRepresentation);
            out.write(json);
        } catch (Exception e) {
            log.error("Exception when trying to write Error Representation", e);
            log.error("representation that could not be written:" + errorRepresentation);
        }
    }
}
