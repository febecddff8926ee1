package com.selvavel.sdk.client;

import com.selvavel.model.idtype.GId;
import com.selvavel.rest.representation.ResourceRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectReferenceRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.sdk.client.inventory.InMemoryInventory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MediaType;

/**
 * Stand-in for the platform SDK's REST client. It serves the child-device paths of the in-memory
 * inventory and answers 404 for any other path.
 */
public class RestOperations {

    private static final Pattern CHILD_DEVICES = Pattern.compile("/inventory/managedObjects/([^/]+)/childDevices");

    private final InMemoryInventory inventory;

    public RestOperations(InMemoryInventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Creates the posted managed object as a child device of the parent in the path; a parent that
     * the inventory does not hold answers 404 before the child is stored.
     */
    public <T extends ResourceRepresentation> T post(String path, MediaType contentType, MediaType accept,
            ResourceRepresentation representation, Class<T> responseType) {
        GId parent = inventory.get(parentOf(path)).getId();
        ManagedObjectRepresentation child = inventory.create((ManagedObjectRepresentation) representation);
        inventory.addChildDevice(parent, child.getId());
        return responseType.cast(inventory.get(child.getId()));
    }

    /**
     * Adds the referenced managed object as a child device of the parent in the path.
     */
    public void postWithoutResponse(String path, MediaType mediaType, ResourceRepresentation representation) {
        GId parent = parentOf(path);
        inventory.addChildDevice(parent, ((ManagedObjectReferenceRepresentation) representation).getManagedObject().getId());
    }

    private GId parentOf(String path) {
        Matcher matcher = CHILD_DEVICES.matcher(path);
        if (!matcher.matches()) {
            throw new SDKException(404, "No resource at " + path);
        }
        return GId.asGId(matcher.group(1));
    }
}
