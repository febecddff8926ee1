/*
 * Carries one inventory object as JSON. The id, type and name are written only when set, and other
 * fragments go to the extensible base class. Child devices start as an empty collection, so
 * getChildDevices returns null only if a caller sets null.
 */
package com.selvavel.rest.representation.inventory;

import com.selvavel.model.idtype.GId;
import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

import org.svenson.JSONProperty;

/**
 * A device or asset of the inventory; its fragments are kept as dynamic properties.
 */
public class ManagedObjectRepresentation extends AbstractExtensibleRepresentation {

    private GId id;
    private String type;
    private String name;
    private ManagedObjectReferenceCollectionRepresentation childDevices = new ManagedObjectReferenceCollectionRepresentation();

    /**
     * ignoreIfNull drops the id key from the JSON output when no id has been assigned, for example
     * before the object has been created.
     */
    @JSONProperty(ignoreIfNull = true)
    public GId getId() {
        return id;
    }

    public void setId(GId id) {
        this.id = id;
    }

    @JSONProperty(ignoreIfNull = true)
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JSONProperty(ignoreIfNull = true)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ManagedObjectReferenceCollectionRepresentation getChildDevices() {
        return childDevices;
    }

    public void setChildDevices(ManagedObjectReferenceCollectionRepresentation childDevices) {
        this.childDevices = childDevices;
    }
}
