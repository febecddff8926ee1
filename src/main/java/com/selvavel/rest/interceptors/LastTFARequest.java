package com.selvavel.rest.interceptors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps, for each tenant and user, when the user last sent a request with a TFA token.
 */
public class LastTFARequest {

    private static final Logger log = LoggerFactory.getLogger(LastTFARequest.class);

    private final Map<String, DateTime> lastRequests = new ConcurrentHashMap<>();

    public void updateForUser(String tenantId, String username) {
        DateTime now = DateTime.now();
        lastRequests.put(key(tenantId, username), now);
        log.info("Last TFA request of {}/{} at {}", tenantId, username, now);
    }

    /**
     * Null when the user has sent no TFA request.
     */
    public DateTime getForUser(String tenantId, String username) {
        return lastRequests.get(key(tenantId, username));
    }

    private static String key(String tenantId, String username) {
        return tenantId + "/" + username;
    }
}
