package com.selvavel.rest.representation.inventory;

import com.selvavel.rest.representation.BaseResourceRepresentation;

/**
 * A reference from one managed object to another, e.g. to a child device.
 */
public class ManagedObjectReferenceRepresentation extends BaseResourceRepresentation {

    private ManagedObjectRepresentation managedObject;

    public ManagedObjectRepresentation getManagedObject() {
        return managedObject;
    }

    public void setManagedObject(ManagedObjectRepresentation managedObject) {
        this.managedObject = managedObject;
    }
}
