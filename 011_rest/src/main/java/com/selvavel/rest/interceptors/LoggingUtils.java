package com.selvavel.rest.interceptors;

import com.selvavel.common.utils.ObjectUtils;
import com.selvavel.rest.headers.AuthorizationHeader;

import io.netty.handler.codec.http.HttpHeaders;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.slf4j.Logger;

/**
 * This class stores some utilities regarding the logging
 * This not only obfuscates the headers that have the auth information but
 * also skips the obfuscation only when the logger runs at debug/trace (fine) level
 */
public final class LoggingUtils {

    /** The authorization cookie header. */
    private static final String AUTHORIZATION_COOKIE_HEADER = "Cookie";

    private static final String AUTHORIZATION_COOKIE_VALUE_PREFIX = "authorization=";

    private static final String[] SECURITY_HEADERS = new String[] { "X-XSRF-TOKEN", AuthorizationHeader.getKey() };

    /**
     * Headers come back unchanged only when debug or trace is enabled. At any coarser level the
     * credential headers are masked.
     */
    public static Object obfuscateHeadersIfNeeded(Logger logger, Object headers) {
        if (logger.isDebugEnabled() || logger.isTraceEnabled()) {
            return headers;
        }
        return obfuscateHeaders(headers);
    }

    public static Object obfuscateHeadersIfNeeded(java.util.logging.Logger logger, Object headers) {
        // FINE is the java.util.logging counterpart of debug. FINER and FINEST also pass this
        // check.
        if (logger.isLoggable(Level.FINE)) {
            return headers;
        }
        return obfuscateHeaders(headers);
    }

    public static Object obfuscateHeaders(Object headers) {
        if (ObjectUtils.isEmpty(headers)) {
            return headers;
        }
        // A copy is masked so that the caller's map keeps the real values for the request itself.
        if (headers instanceof Map<?, ?>) {
            Map<Object, Object> obfuscatedHeaders = new HashMap<>((Map<?, ?>) headers);
            for (String header : SECURITY_HEADERS) {
                if (obfuscatedHeaders.containsKey(header)) {
                    obfuscatedHeaders.put(header, "???");
                }
            }
            // The whole Cookie value is replaced, so other cookies sent alongside the
            // authorization one are also left out of the logged copy.
            obfuscateAuthorizationCookieForJetty(obfuscatedHeaders);
            return obfuscatedHeaders;
        }
        if (headers instanceof HttpHeaders) {
            // The HttpHeaders are copied for the same reason. Netty matches header names
            // regardless of case, while the map branch needs the exact spellings in
            // SECURITY_HEADERS.
            HttpHeaders obfuscatedHeaders = ((HttpHeaders) headers).copy();
            for (String header : SECURITY_HEADERS) {
                if (obfuscatedHeaders.contains(header)) {
                    obfuscatedHeaders.set(header, "???");
                }
            }
            obfuscateAuthorizationCookieForNetty(obfuscatedHeaders);
            return obfuscatedHeaders;
        }
        // Any other header type, like null or empty input, is returned untouched.
        return headers;
    }

    private static void obfuscateAuthorizationCookieForJetty(Map<Object, Object> obfuscatedHeaders) {
        if (containAuthorizationCookieInJettyHeaders(obfuscatedHeaders)) {
            obfuscatedHeaders.put(AUTHORIZATION_COOKIE_HEADER, AUTHORIZATION_COOKIE_VALUE_PREFIX + "???");
        }
    }

    private static void obfuscateAuthorizationCookieForNetty(HttpHeaders obfuscatedHeaders) {
        if (containAuthorizationCookieInNettyHeaders(obfuscatedHeaders)) {
            obfuscatedHeaders.set(AUTHORIZATION_COOKIE_HEADER, AUTHORIZATION_COOKIE_VALUE_PREFIX + "???");
        }
    }

    /**
     * This matches when the prefix appears anywhere in the value. For example, "a=1;
     * authorization=xyz" becomes "authorization=???".
     */
    private static boolean containAuthorizationCookieInJettyHeaders(Map<Object, Object> obfuscatedHeaders) {
        return obfuscatedHeaders.containsKey(AUTHORIZATION_COOKIE_HEADER)
                && obfuscatedHeaders.get(AUTHORIZATION_COOKIE_HEADER).toString().contains(AUTHORIZATION_COOKIE_VALUE_PREFIX);
    }

    private static boolean containAuthorizationCookieInNettyHeaders(HttpHeaders obfuscatedHeaders) {
        return obfuscatedHeaders.contains(AUTHORIZATION_COOKIE_HEADER)
                && obfuscatedHeaders.get(AUTHORIZATION_COOKIE_HEADER).contains(AUTHORIZATION_COOKIE_VALUE_PREFIX);
    }

    private LoggingUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
