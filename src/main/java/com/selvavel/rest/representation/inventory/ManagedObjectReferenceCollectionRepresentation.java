/*
 * Wraps a list of managed-object references for JSON. The list starts empty, not null, and the
 * type hint on the setter lets the svenson parser build each element as a reference
 * representation.
 */
package com.selvavel.rest.representation.inventory;

import com.selvavel.rest.representation.BaseResourceRepresentation;

import java.util.ArrayList;
import java.util.List;

import org.svenson.JSONTypeHint;

public class ManagedObjectReferenceCollectionRepresentation extends BaseResourceRepresentation {

    private List<ManagedObjectReferenceRepresentation> references = new ArrayList<>();

    public List<ManagedObjectReferenceRepresentation> getReferences() {
        return references;
    }

    @JSONTypeHint(ManagedObjectReferenceRepresentation.class)
    public void setReferences(List<ManagedObjectReferenceRepresentation> references) {
        this.references = references;
    }
}
