/*
 * Wraps a list of managed objects as a JSON object with a managedObjects property. The list starts
 * empty rather than null.
 */
package com.selvavel.rest.representation.inventory;

import com.selvavel.rest.representation.BaseResourceRepresentation;

import java.util.ArrayList;
import java.util.List;

import org.svenson.JSONTypeHint;

public class ManagedObjectCollectionRepresentation extends BaseResourceRepresentation {

    private List<ManagedObjectRepresentation> managedObjects = new ArrayList<>();

    public List<ManagedObjectRepresentation> getManagedObjects() {
        return managedObjects;
    }

    /**
     * The type hint makes svenson parse each element as a ManagedObjectRepresentation.
     */
    @JSONTypeHint(ManagedObjectRepresentation.class)
    public void setManagedObjects(List<ManagedObjectRepresentation> managedObjects) {
        this.managedObjects = managedObjects;
    }
}
