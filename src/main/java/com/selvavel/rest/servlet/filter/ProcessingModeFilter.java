/*
 * Copies the PROCESSING-MODE request header into a request-scoped attribute, then passes the
 * request on unchanged.
 */
package com.selvavel.rest.servlet.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

public class ProcessingModeFilter extends OncePerRequestFilter {

    private static final String PROCESSING_MODE_HEADER = "PROCESSING-MODE";

    @Autowired(required = false)
    private RequestContextHolder requestContextHolder;

    @Override protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // getHeader returns null when the header is absent, and that null is passed on as the
        // attribute value.
        String headerValue = request.getHeader(PROCESSING_MODE_HEADER);

        // Throws IllegalStateException if no request attributes are bound to the current thread.
        RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
        requestAttributes.setAttribute("selvavel.processingMode", headerValue, RequestAttributes.SCOPE_REQUEST);

        // The attribute is stored before this call so downstream filters and handlers can read it.
        filterChain.doFilter(request, response);
    }
}
