/*
 * Masks sensitive header values before logging, unless the SLF4J logger has debug or trace
 * enabled, or the java.util.logging logger allows FINE, in which case headers pass through
 * unchanged. Masking works on a copy of a Map or Netty HttpHeaders, so the caller's headers are
 * never altered; other input types are returned as is.
 */
package com.selvavel.rest.interceptors;

import com.selvavel.common.utils.ObjectUtils;
import com.selvavel.rest.headers.AuthorizationHeader;

import io.netty.handler.codec.http.HttpHeaders;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.slf4j.Logger;

public final class LoggingUtils {

    private static final String X_XSRF_TOKEN = "X-XSRF-TOKEN";

    private static final String COOKIE = "Cookie";

    private static final String[] SENSITIVE_HEADERS = {X_XSRF_TOKEN, AuthorizationHeader.getKey()};

    public static Object obfuscateHeadersIfNeeded(Logger logger, Object headers) {
        if (logger.isDebugEnabled() || logger.isTraceEnabled()) {
            return headers;
        }
        return obfuscateHeaders(headers);
    }

    public static Object obfuscateHeadersIfNeeded(java.util.logging.Logger logger, Object headers) {
        if (logger.isLoggable(Level.FINE)) {
            return headers;
        }
        return obfuscateHeaders(headers);
    }

    public static Object obfuscateHeaders(Object headers) {
        if (ObjectUtils.isEmpty(headers)) {
            return headers;
        }
        if (headers instanceof Map) {
            // Copying keeps the caller's map unmodified.
            Map map = new HashMap<>((Map) headers);
            for (String sensitiveHeader : SENSITIVE_HEADERS) {
                // HashMap key lookup is exact and case-sensitive, so a key with different casing
                // is left unmasked.
                if (map.containsKey(sensitiveHeader)) {
                    map.put(sensitiveHeader, "???");
                }
            }
            // toString lets non-String values be checked; the whole value is replaced, so "a=1;
            // authorization=x" becomes "authorization=???" and the other cookies are dropped.
            boolean cookiesContainsAuthorization = map.containsKey(COOKIE) && map.get(COOKIE).toString().contains("authorization=");
            if (cookiesContainsAuthorization) {
                map.put(COOKIE, "authorization=???");
            }
            return map;
        } else if (headers instanceof HttpHeaders) {
            HttpHeaders clone = ((HttpHeaders) headers).copy();
            for (String sensitiveHeader : SENSITIVE_HEADERS) {
                if (clone.contains(sensitiveHeader)) {
                    clone.set(sensitiveHeader, "???");
                }
            }
            // get returns only the first Cookie value, so only that value is searched for
            // "authorization=".
            boolean cookiesContainsAuthorization = clone.contains(COOKIE) && clone.get(COOKIE).contains("authorization=");
            if (cookiesContainsAuthorization) {
                clone.set(COOKIE, "authorization=???");
            }
            return clone;
        }
        return headers;
    }

    private LoggingUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
