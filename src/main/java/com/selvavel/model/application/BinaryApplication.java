/*
 * Immutable value that locates an application's binary by id, owning tenant, context path and
 * active version, plus an optional name. It can be built from an ApplicationWithBinary, from
 * another instance with a new id, or from a parameter map; toParams turns it back into such a map
 * using the keys in Property. The path helpers join tenant, context path and version with the
 * platform file separator, so tenant t1, context path app and version v2 give t1/app/v2 on Unix.
 * Equality and hashing ignore the name.
 */
package com.selvavel.model.application;

import com.selvavel.model.idtype.GId;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.Map;

public class BinaryApplication {

    /**
     * Protected so BinaryApplicationContent.from can read the fields directly.
     */
    protected final GId id;
    protected final String contextPath;
    protected final String activeVersionId;
    protected final String tenantId;
    protected final String name;

    public BinaryApplication(GId id, String contextPath, String activeVersionId, String tenantId, String name) {
        this.id = id;
        this.contextPath = contextPath;
        this.activeVersionId = activeVersionId;
        this.tenantId = tenantId;
        this.name = name;
    }

    public BinaryApplication(GId id, String contextPath, String activeVersionId, String tenantId) {
        this(id, contextPath, activeVersionId, tenantId, null);
    }

    /**
     * Reads the four keys that toParams writes. Each value goes through String.valueOf, so an
     * absent key becomes the text null rather than a null reference. The name is not read and
     * stays null.
     */
    public static BinaryApplication from(Map<String, Object> params) {
        return new BinaryApplication(
                GId.asGId(String.valueOf(params.get(Property.APPLICATION_ID))),
                String.valueOf(params.get(Property.APPLICATION_CONTEXT_PATH)),
                String.valueOf(params.get(Property.ACTIVE_VERSION_ID)),
                String.valueOf(params.get(Property.TENANT_ID))
        );
    }

    /**
     * The owner id becomes the tenant id. Only a HostedApplication supplies a context path; other
     * ApplicationWithBinary types leave it null.
     */
    public static BinaryApplication from(ApplicationWithBinary application) {
        BinaryApplicationBuilder builder = BinaryApplication.builder();
        builder.id(application.getId());
        builder.activeVersionId(application.getActiveVersionId());
        builder.tenantId(application.getOwnerId());
        builder.name(application.getName());
        if (application instanceof HostedApplication) {
            builder.contextPath(((HostedApplication) application).getContextPath());
        }
        return builder.build();
    }

    /**
     * Copies every field except the name, which the four-argument constructor sets to null.
     */
    public static BinaryApplication from(GId id, BinaryApplication binaryApplication){
        return new BinaryApplication(
                id,
                binaryApplication.contextPath,
                binaryApplication.activeVersionId,
                binaryApplication.tenantId);
    }

    /**
     * The id must be non-null. A null long id is written as -1L and null strings as empty strings,
     * because ImmutableMap rejects null values. Example: tenant t1, no context path and version v2
     * give tenantId=t1, applicationContextPath empty and activeVersionId=v2.
     */
    public Map<String, Object> toParams() {
        return ImmutableMap.<String, Object>builder().
                put(Property.TENANT_ID, Strings.nullToEmpty(tenantId)).
                put(Property.APPLICATION_ID, MoreObjects.firstNonNull(id.getLong(), -1L)).
                put(Property.APPLICATION_CONTEXT_PATH, Strings.nullToEmpty(contextPath)).
                put(Property.ACTIVE_VERSION_ID, Strings.nullToEmpty(activeVersionId)).
                build();
    }

    public GId getId() {
        return id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins tenant and context path, so t1 and app give t1/app with / as the separator;
     * String.format writes a null part as the text null.
     */
    public String getApplicationContextPath() {
        return String.format("%s%s%s", tenantId, File.separator, contextPath);
    }

    public String getApplicationVersionContextPath() {
        return getApplicationVersionContextPath(tenantId, contextPath, activeVersionId);
    }

    /**
     * Static so that HostedApplication can build the same layout from its own fields; t1, app and
     * v2 give t1/app/v2.
     */
    public static String getApplicationVersionContextPath(String ownerTenantId, String contextPath, String versionId) {
        return String.format("%s%s%s%s%s", ownerTenantId, File.separator, contextPath, File.separator, versionId);
    }

    public String getActiveVersionId() {
        return activeVersionId;
    }

    /**
     * Parameter names shared by toParams and from(Map), so both directions use the same keys.
     */
    interface Property {
        String TENANT_ID = "tenantId";
        String APPLICATION_ID = "applicationId";
        String APPLICATION_CONTEXT_PATH = "applicationContextPath";
        String ACTIVE_VERSION_ID = "activeVersionId";
    }

    /**
     * The name is excluded here and in hashCode, so two instances that differ only in name are
     * equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BinaryApplication that = (BinaryApplication) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (contextPath != null ? !contextPath.equals(that.contextPath) : that.contextPath != null) return false;
        if (activeVersionId != null ? !activeVersionId.equals(that.activeVersionId) : that.activeVersionId != null)
            return false;
        return tenantId != null ? tenantId.equals(that.tenantId) : that.tenantId == null;

    }

    /**
     * Combines the same four fields as equals with the usual multiplier of 31, using 0 for null.
     */
    @Override public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (contextPath != null ? contextPath.hashCode() : 0);
        result = 31 * result + (activeVersionId != null ? activeVersionId.hashCode() : 0);
        result = 31 * result + (tenantId != null ? tenantId.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "BinaryApplication{" +
                "id=" + id +
                ", contextPath='" + contextPath + '\'' +
                ", activeVersionId='" + activeVersionId + '\'' +
                ", tenantId='" + tenantId + '\'' +
                '}';
    }

    public static BinaryApplicationBuilder builder() {
        return new BinaryApplicationBuilder();
    }

    /**
     * Mutable collector for all five fields; any field left unset stays null in the built
     * instance.
     */
    public static class BinaryApplicationBuilder {
        private GId id;
        private String contextPath;
        private String activeVersionId;
        private String tenantId;
        private String name;

        BinaryApplicationBuilder() {
        }

        public BinaryApplicationBuilder id(final GId id) {
            this.id = id;
            return this;
        }

        public BinaryApplicationBuilder contextPath(final String contextPath) {
            this.contextPath = contextPath;
            return this;
        }

        public BinaryApplicationBuilder activeVersionId(final String activeVersionId) {
            this.activeVersionId = activeVersionId;
            return this;
        }

        public BinaryApplicationBuilder tenantId(final String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public BinaryApplicationBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public BinaryApplication build() {
            return new BinaryApplication(this.id, this.contextPath, this.activeVersionId, this.tenantId, this.name);
        }

        @Override
        public String toString() {
            return "BinaryApplication.BinaryApplicationBuilder(id=" + this.id + ", contextPath=" + this.contextPath + ", activeVersionId=" + this.activeVersionId + ", tenantId=" + this.tenantId + ", name=" + this.name + ")";
        }
    }
}
