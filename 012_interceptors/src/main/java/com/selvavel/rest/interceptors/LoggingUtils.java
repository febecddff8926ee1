package com.selvavel.rest.interceptors;

import com.selvavel.common.utils.ObjectUtils;
import com.selvavel.rest.headers.AuthorizationHeader;

import io.netty.handler.codec.http.HttpHeaders;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import org.slf4j.Logger;

public final class LoggingUtils {

    /**
     * These are the header names whose values become "???". A Map matches them by exact key, while
     * the Netty branch uses HttpHeaders lookups.
     */
    private static final String[] SENSITIVE_HEADERS = new String[]{"X-XSRF-TOKEN", AuthorizationHeader.getKey()};

    public static Object obfuscateHeadersIfNeeded(Logger logger, Object headers) {
        // Masking happens only when both debug and trace are off, so with either enabled the
        // caller gets the same object back.
        if (!logger.isDebugEnabled() && !logger.isTraceEnabled()) {
            return obfuscateHeaders(headers);
        }
        return headers;
    }

    public static Object obfuscateHeadersIfNeeded(java.util.logging.Logger logger, Object headers) {
        // At FINE or a finer level the raw headers are returned; at coarser levels such as INFO
        // they are masked.
        if (logger.isLoggable(Level.FINE)) {
            return headers;
        } else {
            return obfuscateHeaders(headers);
        }
    }

    public static Object obfuscateHeaders(Object headers) {
        if (ObjectUtils.isEmpty(headers)) {
            return headers;
        }
        if (headers instanceof Map) {
            // The edits go to a copy, so the caller's map is left unchanged.
            Map<String, String> result = new HashMap<String, String>((Map<String, String>)headers);
            for (String header : SENSITIVE_HEADERS) {
                if (result.containsKey(header)) {
                    result.put(header, "???");
                }
            }
            // The whole Cookie value is replaced when it carries the authorization cookie.
            if (result.containsKey("Cookie") && Objects.toString(result.get("Cookie")).contains("authorization=")) {
                result.put("Cookie", "authorization=???");
            }
            return result;
        } else if (headers instanceof HttpHeaders) {
            // The copy keeps the caller's headers unchanged when values are replaced.
            HttpHeaders result = ((HttpHeaders)headers).copy();
            for (String header : SENSITIVE_HEADERS) {
                if (result.contains(header)) {
                    result.set(header, "???");
                }
            }
            if (result.contains("Cookie") && result.get("Cookie").contains("authorization=")) {
                result.set("Cookie", "authorization=???");
            }
            return result;
        } else
        return headers;
    }

    private LoggingUtils() {
        // Throwing here also blocks creating an instance through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
