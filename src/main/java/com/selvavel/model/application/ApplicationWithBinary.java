/*
 * Abstract base for applications whose content is an uploaded binary. Subclasses store the active
 * version id, and hasActiveVersionId answers from it. The constructors pass their arguments
 * straight to Application.
 */
package com.selvavel.model.application;

import com.selvavel.model.idtype.GId;

import java.util.Map;

/**
 * An application whose content is an uploaded binary, in versions of which one is active.
 */
public abstract class ApplicationWithBinary extends Application {

    public ApplicationWithBinary() {
    }

    public ApplicationWithBinary(GId id, ApplicationType type, String name, String key) {
        super(id, type, name, key);
    }

    public ApplicationWithBinary(GId id, ApplicationType type, String name, String key, Map<String, Object> attrs) {
        super(id, type, name, key, attrs);
    }

    public abstract String getActiveVersionId();

    public abstract void setActiveVersionId(String activeVersionId);

    @Override
    public boolean hasActiveVersionId() {
        // Any non-null id counts as active, even an empty one.
        return getActiveVersionId() != null;
    }
}
