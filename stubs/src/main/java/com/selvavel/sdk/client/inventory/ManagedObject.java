package com.selvavel.sdk.client.inventory;

import com.selvavel.model.idtype.GId;

/**
 * Stand-in for the platform SDK's type of the same name: the API of one managed object.
 */
public class ManagedObject {

    private final GId id;

    public ManagedObject(GId id) {
        this.id = id;
    }
}
