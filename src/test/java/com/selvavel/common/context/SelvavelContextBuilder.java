/*
 * Fluent test builder for SelvavelContext. Each with-method stores one value and returns the
 * builder, and build passes tenant, user and support-user context to the SelvavelContext
 * constructor, leaving any unset value null.
 */
package com.selvavel.common.context;

public class SelvavelContextBuilder {

    private String tenantId;
    private String username;
    private SelvavelContext supportUser;

    public static SelvavelContextBuilder aSelvavelContext() {
        return new SelvavelContextBuilder();
    }

    public SelvavelContextBuilder withTenant(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public SelvavelContextBuilder withUser(String username) {
        this.username = username;
        return this;
    }

    public SelvavelContextBuilder withSupportUser(SelvavelContext supportUser) {
        this.supportUser = supportUser;
        return this;
    }

    public SelvavelContext build() {
        return new SelvavelContext(tenantId, username, supportUser);
    }
}
