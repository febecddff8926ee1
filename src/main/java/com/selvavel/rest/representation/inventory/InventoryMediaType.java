/*
 * Media types for managed objects and their references, each
 * application/vnd.com.nsn.selvavel.NAME+json with UTF-8 charset and version 0.9.
 */
package com.selvavel.rest.representation.inventory;

import com.selvavel.rest.representation.SelvavelMediaType;

public class InventoryMediaType extends SelvavelMediaType {

    public static final InventoryMediaType MANAGED_OBJECT = new InventoryMediaType("managedObject");

    public static final InventoryMediaType MANAGED_OBJECT_REFERENCE = new InventoryMediaType("managedObjectReference");

    public InventoryMediaType(String name) {
        super(name);
    }
}
