package com.selvavel.common.context;

import java.util.EnumMap;
import java.util.Map;

/**
 * The tenant and user that a request runs for. A support user logged in as this user has a
 * context of its own, kept here as well.
 */
public class SelvavelContext {

    private final String tenantId;
    private final String username;
    private final SelvavelContext supportUserContext;
    private final Map<SelvavelContextAttribute, Object> attributes = new EnumMap<>(SelvavelContextAttribute.class);

    public SelvavelContext(String tenantId, String username, SelvavelContext supportUserContext) {
        this.tenantId = tenantId;
        this.username = username;
        this.supportUserContext = supportUserContext;
    }

    public Object get(SelvavelContextAttribute attribute) {
        return attributes.get(attribute);
    }

    public void set(SelvavelContextAttribute attribute, Object value) {
        attributes.put(attribute, value);
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUsername() {
        return username;
    }

    public SelvavelContext getSupportUserContext() {
        return supportUserContext;
    }

    @Override
    public String toString() {
        return "SelvavelContext{tenantId=" + tenantId + ", username=" + username + '}';
    }
}
