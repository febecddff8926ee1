package com.selvavel.model.application;

import com.selvavel.model.idtype.GId;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.svenson.JSONProperty;
import org.svenson.JSONTypeHint;

/**
 * A hosted application is local when its resourceUrl starts with "/". The system and user URL
 * helpers below act only on local applications.
 */
public class HostedApplication extends ApplicationWithBinary {

    public static final String CONTEXT_PATH = "contextPath";
    public static final String RESOURCE_URL = "resourceUrl";
    public static final String MANIFEST = "manifest";
    public static final String IMPORTS = "imports";


    private String contextPath;
    private String resourceUrl;
    private String resourceAuthorization;
    private String manifest;
    private Set<Plugin> plugins = new LinkedHashSet<>();
    private String activeVersionId;

    /**
     * Goes through setType so that a later setType with any other type throws.
     */
    public HostedApplication() {
        this.setType(ApplicationType.HOSTED);
    }

    public HostedApplication(GId id) {
        super(id, ApplicationType.HOSTED, null, null);
    }

    public HostedApplication(GId id, String name, String applicationKey, String contextPath, String resourceUrl,
                             String resourceAuthorization, String manifest, String activeVersionId, Map<String, Object> attrs) {
        super(id, ApplicationType.HOSTED, name, applicationKey, attrs);
        this.contextPath = contextPath;
        this.resourceUrl = resourceUrl;
        this.resourceAuthorization = resourceAuthorization;
        this.manifest = manifest;
        this.activeVersionId = activeVersionId;
    }

    /**
     * The availability passed in replaces the PRIVATE default, even when it is null.
     */
    public HostedApplication(
            GId id,
            String name,
            String applicationKey,
            String contextPath,
            String resourceUrl,
            String resourceAuthorization,
            String manifest,
            String activeVersionId,
            ApplicationAvailability availability,
            String ownerId,
            Map<String, Object> attrs) {
        this(id, name, applicationKey, contextPath, resourceUrl, resourceAuthorization, manifest, activeVersionId, attrs);
        this.setAvailability(availability);
        this.setOwnerId(ownerId);
    }

    @JSONProperty(ignoreIfNull = true)
    public String getManifest() {
        return manifest;
    }

    /**
     * Example: owner "t1", context path "app" and version "42" give "t1/app/42". Returns null for
     * applications that are not local.
     */
    @JSONProperty(ignore = true)
    public String getSystemResourceUrl() {
        if(isLocalAndHostedApplication()) {
            return BinaryApplication.getApplicationVersionContextPath(getOwnerId(), contextPath, activeVersionId);
        }
        return null;
    }

    /**
     * For a local application whose URL contains "owner/contextPath", the system prefix is
     * stripped. In every other case the stored URL is returned unchanged.
     */
    @JSONProperty(ignore = true)
    public String getUserResourceUrl(){
        if(isLocalAndHostedApplication()){
            if (containsSystemInformation(this)) {
                return transformToNonSystemResourceUrl(resourceUrl);
            }
        }
        return resourceUrl;
    }

    /**
     * Example: "t1/app/42" and "/index.html" give "/t1/app/42/index.html".
     */
    @JSONProperty(ignore = true)
    public String getSystemResourceUrlAndUserResourceUrl() {
        return String.format("%s%s%s", File.separator, getSystemResourceUrl(), getUserResourceUrl());
    }

    /**
     * True whenever the stored resourceUrl differs from the rebuilt system-plus-user URL,
     * including when it is null.
     */
    @JSONProperty(ignore = true)
    public boolean isResourceUrlChange() {
        return !getSystemResourceUrlAndUserResourceUrl().equals(getResourceUrl());
    }

    /**
     * Each plugin gets a back-reference to this application. A null set is stored as it is.
     */
    @JSONTypeHint(Plugin.class)
    public void setPlugins(Set<Plugin> plugins) {
        this.plugins = plugins;
        if (plugins != null) {
            for (Plugin p : plugins) {
                p.setApplication(this);
            }
        }
    }

    /**
     * The resourceUrl must not be null. Callers reach this only after the local check, which
     * guarantees that.
     */
    private boolean containsSystemInformation(HostedApplication hostedApplication) {
        String resourceUrl = hostedApplication.getResourceUrl();
        String contextPath = hostedApplication.getContextPath();
        String ownerTenantId = hostedApplication.getOwnerId();
        return resourceUrl.contains(String.format("%s%s%s", ownerTenantId, File.separator, contextPath));
    }

    /**
     * Example: "/t1/app/42/index.html" splits into "", "t1", "app", "42", "index.html", and the
     * result is "/index.html". The trailing slash is added back because split drops trailing empty
     * parts, so "/t1/app/42/" gives "/".
     */
    private static String transformToNonSystemResourceUrl(String resourceUrl) {
        if (resourceUrl == null) return null;
        boolean endWithSlash = resourceUrl.endsWith("/");
        String[] parts = resourceUrl.split("/");
        // drop the leading system path segments and keep the remaining ones
        if (parts.length < 4) return resourceUrl;
        String result = "";
        // Index 0 is the empty string before the leading "/". Indexes 1 to 3 hold the owner,
        // context path and version prefix.
        for (int i = 4; i < parts.length; i++) {
            result += "/" + parts[i];
        }
        result += endWithSlash ? "/" : "";
        return result;
    }

    /**
     * Drops the id, name, key, context path and active version. Keeps the user-facing URL with any
     * system prefix removed, plus authorization, manifest, availability, owner and attrs. Version
     * starts again at 0.
     */
    @Override
    @Nonnull
    public HostedApplication copy() {
        return new HostedApplication(
                null,
                null,
                null,
                null,
                getUserResourceUrl(),
                resourceAuthorization,
                manifest,
                null,
                getAvailability(),
                getOwnerId(),
                getAttrs()
        );
    }

    @java.lang.SuppressWarnings("all")
    public static Builderr hostedApplication() {
        return new Builderr();
    }

    @java.lang.SuppressWarnings("all")
    public String getContextPath() {
        return this.contextPath;
    }

    @java.lang.SuppressWarnings("all")
    public String getResourceUrl() {
        return this.resourceUrl;
    }

    @java.lang.SuppressWarnings("all")
    public String getResourceAuthorization() {
        return this.resourceAuthorization;
    }

    @java.lang.SuppressWarnings("all")
    public Set<Plugin> getPlugins() {
        return this.plugins;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public String getActiveVersionId() {
        return this.activeVersionId;
    }

    @java.lang.SuppressWarnings("all")
    public void setContextPath(final String contextPath) {
        this.contextPath = contextPath;
    }

    @java.lang.SuppressWarnings("all")
    public void setResourceUrl(final String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    @java.lang.SuppressWarnings("all")
    public void setResourceAuthorization(final String resourceAuthorization) {
        this.resourceAuthorization = resourceAuthorization;
    }

    @java.lang.SuppressWarnings("all")
    public void setManifest(final String manifest) {
        this.manifest = manifest;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public void setActiveVersionId(final String activeVersionId) {
        this.activeVersionId = activeVersionId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public java.lang.String toString() {
        return "HostedApplication(super=" + super.toString() + ", contextPath=" + this.getContextPath() + ", resourceUrl=" + this.getResourceUrl() + ", resourceAuthorization=" + this.getResourceAuthorization() + ", manifest=" + this.getManifest() + ", plugins=" + this.getPlugins() + ", activeVersionId=" + this.getActiveVersionId() + ")";
    }

    /**
     * Collects attrs as parallel key and value lists in insertion order. build() turns them into a
     * map.
     */
    @java.lang.SuppressWarnings("all")
    public static class Builderr {
        @java.lang.SuppressWarnings("all")
        private GId id;
        @java.lang.SuppressWarnings("all")
        private String name;
        @java.lang.SuppressWarnings("all")
        private String applicationKey;
        @java.lang.SuppressWarnings("all")
        private String contextPath;
        @java.lang.SuppressWarnings("all")
        private String resourceUrl;
        @java.lang.SuppressWarnings("all")
        private String resourceAuthorization;
        @java.lang.SuppressWarnings("all")
        private String manifest;
        @java.lang.SuppressWarnings("all")
        private String activeVersionId;
        @java.lang.SuppressWarnings("all")
        private ApplicationAvailability availability;
        @java.lang.SuppressWarnings("all")
        private String ownerId;
        @java.lang.SuppressWarnings("all")
        private java.util.ArrayList<String> attrKeys;
        @java.lang.SuppressWarnings("all")
        private java.util.ArrayList<Object> attrValues;

        @java.lang.SuppressWarnings("all")
        Builderr() {
        }

        @java.lang.SuppressWarnings("all")
        public Builderr id(final GId id) {
            this.id = id;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr name(final String name) {
            this.name = name;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr applicationKey(final String applicationKey) {
            this.applicationKey = applicationKey;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr contextPath(final String contextPath) {
            this.contextPath = contextPath;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr resourceUrl(final String resourceUrl) {
            this.resourceUrl = resourceUrl;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr resourceAuthorization(final String resourceAuthorization) {
            this.resourceAuthorization = resourceAuthorization;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr manifest(final String manifest) {
            this.manifest = manifest;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr activeVersionId(final String activeVersionId) {
            this.activeVersionId = activeVersionId;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr availability(final ApplicationAvailability availability) {
            this.availability = availability;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public Builderr ownerId(final String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        /**
         * Adds a single entry to the {@code attrs} collected so far.
         *
         * @returns {@code this}.
         */
        @java.lang.SuppressWarnings("all")
        public Builderr attr(final String attrKey, final Object attrValue) {
            if (this.attrKeys == null) {
                this.attrKeys = new java.util.ArrayList<String>();
                this.attrValues = new java.util.ArrayList<Object>();
            }

            this.attrKeys.add(attrKey);
            this.attrValues.add(attrValue);
            return this;
        }

        /**
         * @param attrs entries to add; must not be null
         * @returns {@code this}.
         * @see HostedApplication#getAttrs
         */
        @java.lang.SuppressWarnings("all")
        public Builderr attrs(final java.util.Map<? extends String, ? extends Object> attrs) {
            if (attrs == null) {
                throw new java.lang.NullPointerException("attrs cannot be null");
            }
            if (this.attrKeys == null) {
                this.attrKeys = new java.util.ArrayList<String>();
                this.attrValues = new java.util.ArrayList<Object>();
            }
            for (final java.util.Map.Entry<? extends String, ? extends Object> $lombokEntry : attrs.entrySet()) {
                this.attrKeys.add($lombokEntry.getKey());
                this.attrValues.add($lombokEntry.getValue());
            }
            return this;
        }

        /**
         * Empties both lists together so that keys and values stay aligned.
         */
        @java.lang.SuppressWarnings("all")
        public Builderr clearAttrs() {
            if (this.attrKeys != null) {
                this.attrKeys.clear();
                this.attrValues.clear();
            }
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public HostedApplication build() {
            java.util.Map<String, Object> attrs;
            // No entries give an empty map and one entry gives a singleton. More entries go into a
            // LinkedHashMap sized to avoid rehashing; for example, 6 keys give capacity 1+6+1=8. A
            // duplicate key keeps its last value.
            switch (this.attrKeys == null ? 0 : this.attrKeys.size()) {
                case 0:
                    attrs = java.util.Collections.emptyMap();
                    break;
                case 1:
                    attrs = java.util.Collections.singletonMap(this.attrKeys.get(0), this.attrValues.get(0));
                    break;
                default:
                    attrs = new java.util.LinkedHashMap<String, Object>(this.attrKeys.size() < 1073741824 ? 1 + this.attrKeys.size() + (this.attrKeys.size() - 3) / 3 : java.lang.Integer.MAX_VALUE);
                    for (int $i = 0; $i < this.attrKeys.size(); $i++) {
                        attrs.put(this.attrKeys.get($i), (Object) this.attrValues.get($i));
                    }
                    attrs = java.util.Collections.unmodifiableMap(attrs);
            }

            // An availability never set on the builder is passed as null, which replaces the
            // PRIVATE default.
            return new HostedApplication(this.id, this.name, this.applicationKey, this.contextPath, this.resourceUrl, this.resourceAuthorization, this.manifest, this.activeVersionId, this.availability, this.ownerId, attrs);
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("all")
        public java.lang.String toString() {
            return "HostedApplication.Builderr(id=" + this.id + ", name=" + this.name + ", applicationKey=" + this.applicationKey + ", contextPath=" + this.contextPath + ", resourceUrl=" + this.resourceUrl + ", resourceAuthorization=" + this.resourceAuthorization + ", manifest=" + this.manifest + ", activeVersionId=" + this.activeVersionId + ", availability=" + this.availability + ", ownerId=" + this.ownerId + ", attrs$key=" + this.attrKeys + ", attrs$value=" + this.attrValues + ")";
        }
    }
}
