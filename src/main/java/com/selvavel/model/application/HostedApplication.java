/*
 * Application of type HOSTED whose binary is served from a context path under its owner tenant,
 * carrying a resource URL, authorization, manifest, plugins and active version. For a local
 * application, whose resource URL starts with a slash, getSystemResourceUrl builds the system path
 * owner/contextPath/version and getUserResourceUrl strips that prefix off again.
 * isResourceUrlChange compares the recombined URL with the stored one. copy() yields a new
 * application that keeps only the user part of the URL and the settings that do not identify it.
 * The nested builder collects fields and attribute entries and passes them to the full
 * constructor.
 */
package com.selvavel.model.application;

import com.selvavel.model.idtype.GId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.svenson.JSONProperty;
import org.svenson.JSONTypeHint;

public class HostedApplication extends ApplicationWithBinary {

    /**
     * JSON property names for the hosted fields.
     */
    public static final String CONTEXT_PATH = "contextPath";
    public static final String RESOURCE_URL = "resourceUrl";
    public static final String MANIFEST = "manifest";
    public static final String IMPORTS = "imports";


    private String contextPath;
    private String resourceUrl;
    private String resourceAuthorization;
    private String manifest;
    /**
     * LinkedHashSet keeps plugins in insertion order; setPlugins may replace it with any set,
     * including null.
     */
    private Set<Plugin> plugins = new LinkedHashSet<>();
    private String activeVersionId;

    /**
     * Goes through setType so that Application's once-only type rule applies; the other
     * constructors pass HOSTED to the parent instead.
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
     * Availability and owner are applied after the delegating constructor, so a null availability
     * passed here replaces the PRIVATE default.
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
     * Null unless the application is local; otherwise owner, context path and active version
     * joined by the file separator, such as t1/app/v2.
     */
    @JSONProperty(ignore = true)
    public String getSystemResourceUrl() {
        if(isLocalAndHostedApplication()) {
            return BinaryApplication.getApplicationVersionContextPath(getOwnerId(), contextPath, activeVersionId);
        }
        return null;
    }

    /**
     * For a local URL that contains owner/contextPath, the first three segments after the leading
     * slash are removed, so /t1/app/v1/index.html becomes /index.html. Non-local URLs, and local
     * URLs without that part, are returned as stored.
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
     * Puts the separator before the system path and appends the user path. With owner t1, context
     * app, version v2 and a stored /t1/app/v1/index.html, the result is /t1/app/v2/index.html.
     */
    @JSONProperty(ignore = true)
    public String getSystemResourceUrlAndUserResourceUrl() {
        return String.format("%s%s%s", File.separator, getSystemResourceUrl(), getUserResourceUrl());
    }

    /**
     * True when the stored URL differs from the rebuilt one. In the example above, v1 against v2
     * gives true, while a stored /t1/app/v2/index.html gives false.
     */
    @JSONProperty(ignore = true)
    public boolean isResourceUrlChange() {
        return !getSystemResourceUrlAndUserResourceUrl().equals(getResourceUrl());
    }

    /**
     * Each plugin gets this application as its back reference, so plugins read from JSON point to
     * their owner; a null set is stored as it is.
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
     * Only called for local applications, whose resource URL is known to be non-null. The owner
     * and context path may match anywhere in the URL, not only at its start.
     */
    private boolean containsSystemInformation(HostedApplication hostedApplication) {
        String resourceUrl = hostedApplication.getResourceUrl();
        String contextPath = hostedApplication.getContextPath();
        String ownerTenantId = hostedApplication.getOwnerId();
        return resourceUrl.contains(String.format("%s%s%s", ownerTenantId, File.separator, contextPath));
    }

    /**
     * Splitting /t1/app/v1/index.html on / gives an empty first element followed by t1, app and
     * v1, so the output starts at index 4. Fewer than four parts returns the input unchanged.
     * Exactly four parts, as for /t1/app/v1/, gives an empty result plus the trailing slash, that
     * is /. endWithSlash is read before splitting because split drops trailing empty strings.
     */
    private static String transformToNonSystemResourceUrl(String resourceUrl) {
        if (resourceUrl == null) return null;
        boolean endWithSlash = resourceUrl.endsWith("/");
        String[] parts = resourceUrl.split("/");
        // drop the leading system path segments and keep the remaining ones
        if (parts.length < 4) return resourceUrl;
        String result = "";
        for (int i = 4; i < parts.length; i++) {
            result += "/" + parts[i];
        }
        result += endWithSlash ? "/" : "";
        return result;
    }

    @Override
    @Nonnull
    public HostedApplication copy() {
        // Id, name, key, context path and active version are left null, so the copy has no
        // identity of its own yet. The URL is reduced to its user part and plugins are not carried
        // over. The attrs go to the constructor, which puts them into the new document's attribute
        // map.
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

    public static HostedApplicationBuilder hostedApplication() {
        return new HostedApplicationBuilder();
    }

    public String getContextPath() {
        return this.contextPath;
    }

    public String getResourceUrl() {
        return this.resourceUrl;
    }

    public String getResourceAuthorization() {
        return this.resourceAuthorization;
    }

    public Set<Plugin> getPlugins() {
        return this.plugins;
    }

    @Override
    public String getActiveVersionId() {
        return this.activeVersionId;
    }

    public void setContextPath(final String contextPath) {
        this.contextPath = contextPath;
    }

    public void setResourceUrl(final String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setResourceAuthorization(final String resourceAuthorization) {
        this.resourceAuthorization = resourceAuthorization;
    }

    public void setManifest(final String manifest) {
        this.manifest = manifest;
    }

    @Override
    public void setActiveVersionId(final String activeVersionId) {
        this.activeVersionId = activeVersionId;
    }

    @Override
    public String toString() {
        return "HostedApplication(super=" + super.toString() + ", contextPath=" + this.getContextPath() + ", resourceUrl=" + this.getResourceUrl() + ", resourceAuthorization=" + this.getResourceAuthorization() + ", manifest=" + this.getManifest() + ", plugins=" + this.getPlugins() + ", activeVersionId=" + this.getActiveVersionId() + ")";
    }

    /**
     * Fields stay null until they are set. Attribute keys and values are kept in two parallel
     * lists that are created together and grow together, so index i in one matches index i in the
     * other.
     */
    public static class HostedApplicationBuilder {
        private GId id;
        private String name;
        private String applicationKey;
        private String contextPath;
        private String resourceUrl;
        private String resourceAuthorization;
        private String manifest;
        private String activeVersionId;
        private ApplicationAvailability availability;
        private String ownerId;
        private ArrayList<String> attrKeys;
        private ArrayList<Object> attrValues;

        HostedApplicationBuilder() {
        }

        public HostedApplicationBuilder id(final GId id) {
            this.id = id;
            return this;
        }

        public HostedApplicationBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public HostedApplicationBuilder applicationKey(final String applicationKey) {
            this.applicationKey = applicationKey;
            return this;
        }

        public HostedApplicationBuilder contextPath(final String contextPath) {
            this.contextPath = contextPath;
            return this;
        }

        public HostedApplicationBuilder resourceUrl(final String resourceUrl) {
            this.resourceUrl = resourceUrl;
            return this;
        }

        public HostedApplicationBuilder resourceAuthorization(final String resourceAuthorization) {
            this.resourceAuthorization = resourceAuthorization;
            return this;
        }

        public HostedApplicationBuilder manifest(final String manifest) {
            this.manifest = manifest;
            return this;
        }

        public HostedApplicationBuilder activeVersionId(final String activeVersionId) {
            this.activeVersionId = activeVersionId;
            return this;
        }

        public HostedApplicationBuilder availability(final ApplicationAvailability availability) {
            this.availability = availability;
            return this;
        }

        public HostedApplicationBuilder ownerId(final String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        /**
         * Adds a single entry to the {@code attrs} collected so far.
         *
         * @return {@code this}.
         */
        public HostedApplicationBuilder attr(final String attrKey, final Object attrValue) {
            // Both lists are created on first use; duplicate keys are kept here and are resolved
            // only in build.
            if (this.attrKeys == null) {
                this.attrKeys = new ArrayList<String>();
                this.attrValues = new ArrayList<Object>();
            }

            this.attrKeys.add(attrKey);
            this.attrValues.add(attrValue);
            return this;
        }

        /**
         * @param attrs entries to add; must not be null
         * @return {@code this}.
         * @see HostedApplication#getAttrs
         */
        public HostedApplicationBuilder attrs(final Map<? extends String, ? extends Object> attrs) {
            if (attrs == null) {
                throw new NullPointerException("attrs cannot be null");
            }
            if (this.attrKeys == null) {
                this.attrKeys = new ArrayList<String>();
                this.attrValues = new ArrayList<Object>();
            }
            // Entries are appended in the map's iteration order, after any entries collected
            // earlier.
            for (final Map.Entry<? extends String, ? extends Object> entry : attrs.entrySet()) {
                this.attrKeys.add(entry.getKey());
                this.attrValues.add(entry.getValue());
            }
            return this;
        }

        /**
         * Empties the lists but keeps them allocated; if no attribute was ever added, nothing
         * happens.
         */
        public HostedApplicationBuilder clearAttrs() {
            if (this.attrKeys != null) {
                this.attrKeys.clear();
                this.attrValues.clear();
            }
            return this;
        }

        public HostedApplication build() {
            Map<String, Object> attrs;
            // Zero or one entry uses the compact immutable maps from Collections. More entries go
            // through a LinkedHashMap, where a repeated key keeps its first position but takes its
            // last value.
            switch (this.attrKeys == null ? 0 : this.attrKeys.size()) {
                case 0:
                    attrs = Collections.emptyMap();
                    break;
                case 1:
                    attrs = Collections.singletonMap(this.attrKeys.get(0), this.attrValues.get(0));
                    break;
                default:
                    // The capacity is sized for the entry count, so 6 entries give 1 + 6 + (6 - 3)
                    // / 3 = 8; from 2^30 entries on, it is capped at Integer.MAX_VALUE.
                    attrs = new LinkedHashMap<String, Object>(this.attrKeys.size() < 1073741824 ? 1 + this.attrKeys.size() + (this.attrKeys.size() - 3) / 3 : Integer.MAX_VALUE);
                    for (int i = 0; i < this.attrKeys.size(); i++) {
                        attrs.put(this.attrKeys.get(i), this.attrValues.get(i));
                    }
                    attrs = Collections.unmodifiableMap(attrs);
            }

            // The full constructor puts these entries into the document's attributes and then sets
            // availability and owner.
            return new HostedApplication(this.id, this.name, this.applicationKey, this.contextPath, this.resourceUrl, this.resourceAuthorization, this.manifest, this.activeVersionId, this.availability, this.ownerId, attrs);
        }

        @Override
        public String toString() {
            return "HostedApplication.HostedApplicationBuilder(id=" + this.id + ", name=" + this.name + ", applicationKey=" + this.applicationKey + ", contextPath=" + this.contextPath + ", resourceUrl=" + this.resourceUrl + ", resourceAuthorization=" + this.resourceAuthorization + ", manifest=" + this.manifest + ", activeVersionId=" + this.activeVersionId + ", availability=" + this.availability + ", ownerId=" + this.ownerId + ", attrs$key=" + this.attrKeys + ", attrs$value=" + this.attrValues + ")";
        }
    }
}
