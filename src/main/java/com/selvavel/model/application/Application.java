/*
 * Abstract persisted application document with a GId identifier, holding type, name, key,
 * availability, owner and a version counter, mapped to JSON through the svenson annotations. The
 * type can be assigned once and afterwards only to the same value. The static toId, byId and
 * byType factories supply Guava functions and predicates for working over collections of
 * applications. Subclasses must supply copy(). A HostedApplication whose resource URL starts with
 * a slash counts as local.
 */
package com.selvavel.model.application;

import com.selvavel.model.Document;
import com.selvavel.model.audit.AuditLogValue;
import com.selvavel.model.idtype.GId;
import com.selvavel.model.tenant.Tenant;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.svenson.JSONProperty;

public abstract class Application extends Document<GId> implements AuditLogValue {
	
    public static final String SELVAVEL_APPLICATION_KEY = "X-Selvavel-Application-Key";

    /**
     * JSON property names; getKey is written under applicationKey rather than under the KEY value.
     */
    public static final String NAME = "name";
    public static final String KEY = "key";
    public static final String TYPE = "type";
    public static final String AVAILABILITY = "availability";

    /**
     * Both name sets differ only in their first entry; ImmutableSet keeps them unmodifiable and in
     * insertion order.
     */
    public static final Set<String> ENTERPRISE_APPLICATIONS = ImmutableSet.of(
            "feature-branding", "sslmanagement", "feature-user-hierarchy", "feature-broker");

    public static final Set<String> LEGACY_ENTERPRISE_APPLICATIONS = ImmutableSet.of(
            "branding", "sslmanagement", "feature-user-hierarchy", "feature-broker");

    private ApplicationType type;
    /**
     * Starts at 0 and changes only through setVersion.
     */
    private long version=0L;
    private String name;
    private String key;

    /**
     * New applications default to PRIVATE until setAvailability is called.
     */
    private ApplicationAvailability availability = ApplicationAvailability.PRIVATE;

    private String ownerId;
    
	public Application() {
	}
	
    public Application(GId id, ApplicationType type, String name, String key) {
        super(id);
        this.type = type;
        this.name = name;
        this.key = key;
    }

	/**
	 * The fields are set first; a null attrs map is skipped, otherwise its entries are put into
	 * the document's attribute map.
	 */
	public Application(GId id, ApplicationType type, String name, String key,	Map<String, Object> attrs) {
		this(id, type, name, key);
		if (attrs != null) {
			getAttrs().putAll(attrs);
		}
	}

    @JSONProperty(TYPE)
    public ApplicationType getType() { return type; }

    @JSONProperty(ignoreIfNull = true)
    public String getName() { return name; }

    @JSONProperty(value = "applicationKey", ignoreIfNull = true)
    public String getKey() {
        return key;
    }

    @JSONProperty(ignoreIfNull = true)
    public ApplicationAvailability getAvailability() { return availability; }

    /**
     * True only for a HostedApplication whose resource URL is non-null and starts with a slash,
     * such as /t1/app/v1/index.html; every other subclass, and any URL not starting with a slash,
     * gives false.
     */
    @JSONProperty(ignore = true)
    public boolean isLocalAndHostedApplication() {
        return this instanceof HostedApplication
                && isLocalHosted(((HostedApplication) this).getResourceUrl());
    }

    @JSONProperty(ignore = true)
    private boolean isLocalHosted(String applicationResourceUrl) {
        return applicationResourceUrl != null && applicationResourceUrl.startsWith("/");
    }

    public boolean hasActiveVersionId() {
        return false;
    }

    @Nonnull
    public abstract Application copy();

    /**
     * Yields null when no id is assigned, otherwise the long form of the GId.
     */
    @JSONProperty(ignore = true)
    public Long getLongId() { return getId() == null ? null : getId().getLong(); }

    @Override
    public String toString() {
        return "Application{" +
                "id=" + getId() +
                "type=" + getType().name() +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", availability=" + availability +
                ", owner=" +ownerId+
                '}';
    }

    /**
     * Audit entries record the application by its name, which may be null.
     */
    @JSONProperty(ignore = true)
    @Override
    public Object getLogValue() {
        return getName();
    }

    /**
     * Assignment is allowed while no type is set, or when the same type is passed again; any other
     * value on an existing type, including null, throws IllegalStateException. The no-argument
     * HostedApplication constructor relies on this first assignment.
     */
    public void setType(ApplicationType type) {
        if (this.type != null && this.type != type) {
            throw new IllegalStateException("existing application type cannot be changed");
        }
        this.type = type;
    }

    public static Function<Application, GId> toId() {
        return new Function<Application, GId>() {
            @Override
            public GId apply(Application application) {
                return application.getId();
            }
        };
    }

    /**
     * The captured id must be non-null because equals is called on it; an application without an
     * id never matches.
     */
    public static Predicate<Application> byId(final GId id) {
        return new Predicate<Application>() {
            @Override
            public boolean apply(Application app) {
                return id.equals(app.getId());
            }
        };
    }

    /**
     * Compares by identity, which suits enum constants; a null type matches applications whose
     * type is null.
     */
    public static Predicate<Application> byType(final ApplicationType type) {
        return new Predicate<Application>() {
            @Override
            public boolean apply(Application application) {
                return type == application.getType();
            }
        };
    }
    /**
     * Builds a new Tenant carrying only the owner id on each call, or returns null when no owner
     * is set.
     */
    @JSONProperty(ignore = true)
    public Tenant getOwnerReference() {
        return ownerId != null ? Tenant.tenant().tenantId(ownerId).build() : null;
    }

    public long getVersion() {
        return version;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAvailability(ApplicationAvailability availability) {
        this.availability = availability;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
