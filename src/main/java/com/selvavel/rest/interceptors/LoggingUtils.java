/*
 * Prepares request headers for logging: they are returned unchanged when trace-level logging is
 * on, and otherwise a masked copy is returned. Two containers are handled, a plain Map and Netty
 * HttpHeaders. In the copy, the XSRF token and Authorization headers become "???", and a Cookie
 * header that carries an authorization cookie becomes "authorization=???". The caller's object is
 * not modified, and any other type is passed through as is.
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

    private static final String AUTHORIZATION_COOKIE_HEADER = "Cookie";

    private static final String AUTHORIZATION_COOKIE_VALUE_PREFIX = "authorization=";

    private static final String[] SECURITY_HEADERS = {"X-XSRF-TOKEN", AuthorizationHeader.getKey()};

    public static Object obfuscateHeadersIfNeeded(Logger logger, Object headers) {
        if (logger.isTraceEnabled()) {
            return headers;
        } else {
            return obfuscateHeaders(headers);
        }
    }

    /**
     * Same rule for java.util.logging, whose TRACE is FINEST: only there are the raw headers returned.
     */
    public static Object obfuscateHeadersIfNeeded(java.util.logging.Logger logger, Object headers) {
        if (logger.isLoggable(Level.FINEST)) {
            return headers;
        } else {
            return obfuscateHeaders(headers);
        }
    }

    private static Object obfuscateHeaders(Object headers) {
        // Input that ObjectUtils reports as empty is returned before any type check, so no copy is
        // made for it.
        if (ObjectUtils.isEmpty(headers)) {
            return headers;
        }

        if (headers instanceof Map) {
            return obfuscateMapHeaders((Map) headers);

        } else if (headers instanceof HttpHeaders) {
            return obfuscateHttpHeaders((HttpHeaders) headers);

        } else {
            return headers;
        }
    }

    private static Map obfuscateMapHeaders(Map headers) {
        // The copy is a HashMap, so header names are matched with equals and must agree in
        // spelling and case with the constants above.
        Map obfuscatedHeaders = new HashMap<>(headers);
        for (String header : SECURITY_HEADERS) {
            if (obfuscatedHeaders.containsKey(header)) {
                obfuscatedHeaders.put(header, "???");
            }
        }

        obfuscateAuthorizationCookieForJetty(obfuscatedHeaders);

        return obfuscatedHeaders;
    }

    private static HttpHeaders obfuscateHttpHeaders(HttpHeaders headers) {
        // copy() gives a separate HttpHeaders, so the set() calls below change only what gets
        // logged.
        HttpHeaders obfuscatedHeaders = headers.copy();
        for (String header : SECURITY_HEADERS) {
            if (obfuscatedHeaders.contains(header)) {
                obfuscatedHeaders.set(header, "???");
            }
        }

        obfuscateAuthorizationCookieForNetty(obfuscatedHeaders);

        return obfuscatedHeaders;
    }

    private static void obfuscateAuthorizationCookieForJetty(Map obfuscatedHeaders) {
        if (containAuthorizationCookieInJettyHeaders(obfuscatedHeaders)) {
            // The whole Cookie value is replaced, so other cookies sent with it also drop out of
            // the logged copy. For example, "lang=en; authorization=abc" logs as
            // "authorization=???".
            obfuscatedHeaders.put(AUTHORIZATION_COOKIE_HEADER, AUTHORIZATION_COOKIE_VALUE_PREFIX + "???");
        }
    }

    private static void obfuscateAuthorizationCookieForNetty(HttpHeaders obfuscatedHeaders) {
        if (containAuthorizationCookieInNettyHeaders(obfuscatedHeaders)) {
            obfuscatedHeaders.set(AUTHORIZATION_COOKIE_HEADER, AUTHORIZATION_COOKIE_VALUE_PREFIX + "???");
        }
    }

    private static boolean containAuthorizationCookieInJettyHeaders(Map obfuscatedHeaders) {
        // The value is searched through its toString() form, so a list-valued entry matches when
        // any element contains the prefix.
        return obfuscatedHeaders.containsKey(AUTHORIZATION_COOKIE_HEADER) && obfuscatedHeaders.get(AUTHORIZATION_COOKIE_HEADER).toString().contains(AUTHORIZATION_COOKIE_VALUE_PREFIX);
    }

    private static boolean containAuthorizationCookieInNettyHeaders(HttpHeaders obfuscatedHeaders) {
        // Netty's get returns the first Cookie value only, so only that value is tested, while
        // set() in the caller replaces every value.
        return obfuscatedHeaders.contains(AUTHORIZATION_COOKIE_HEADER) && obfuscatedHeaders.get(AUTHORIZATION_COOKIE_HEADER).contains(AUTHORIZATION_COOKIE_VALUE_PREFIX);
    }

    private LoggingUtils() {
        // Throwing here also stops instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
