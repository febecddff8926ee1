/*
 * Swaps the http.server placeholder for a localhost URL on a random port chosen once per
 * configurer, and exposes that port to tests.
 */
package com.selvavel.rest;

import java.util.Properties;
import java.util.Random;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class PortSwitchingPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    private final int MAXSERVERPORT = 65535;
    private final int MINSERVERPORT = 8192;

    // Random port between MINSERVERPORT and MAXSERVERPORT, both inclusive
    private int SERVERPORT = new Random().nextInt(MAXSERVERPORT - MINSERVERPORT + 1) + MINSERVERPORT;

    @Override
    protected String resolvePlaceholder(String placeholder, Properties props) {
        // Only this exact key is rewritten; every other placeholder falls through to Spring's
        // normal property lookup.
        if (placeholder.equals("http.server"))
            return "http://localhost:" + SERVERPORT;
        return super.resolvePlaceholder(placeholder, props);
    }

    /**
     * Returns the same port baked into the resolved URL, so callers can match it.
     */
    public int getServerPort() {
        return SERVERPORT;
    }
}
