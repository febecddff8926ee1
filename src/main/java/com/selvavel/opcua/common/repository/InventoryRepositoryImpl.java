/*
 * Reads and changes inventory managed objects for OPC UA servers and their devices. Most methods
 * forward to the injected InventoryApi. Creating or linking child devices posts to a parent's
 * childDevices path through RestOperations instead, with the parent id filled in by buildPath.
 * Server nodes are found with a query on c8y_OpcuaServerId, and deleting a server cascades through
 * those nodes before removing the server object itself. The two retrying methods call themselves
 * until their count runs out.
 */
package com.selvavel.opcua.common.repository;

import com.selvavel.model.idtype.GId;
import com.selvavel.rest.representation.inventory.InventoryMediaType;
import com.selvavel.rest.representation.inventory.ManagedObjectReferenceRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.rest.representation.inventory.SupportedMeasurementsRepresentation;
import com.selvavel.rest.representation.inventory.SupportedSeriesRepresentation;
import com.selvavel.sdk.client.QueryParam;
import com.selvavel.sdk.client.RestOperations;
import com.selvavel.sdk.client.SDKException;
import com.selvavel.sdk.client.inventory.InventoryApi;
import com.selvavel.sdk.client.inventory.InventoryFilter;
import com.selvavel.sdk.client.inventory.ManagedObject;
import com.selvavel.sdk.client.inventory.ManagedObjectCollection;
import com.selvavel.sdk.client.inventory.PagedManagedObjectCollectionRepresentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.UriBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Repository;

@Repository
public class InventoryRepositoryImpl implements InventoryRepository {

    private static final Logger log = LoggerFactory.getLogger(InventoryRepositoryImpl.class);

    /**
     * Holds a single placeholder, which buildPath fills with the parent id.
     */
    private static final String CHILD_DEVICES_PATH = "/inventory/managedObjects/{deviceId}/childDevices";

    /**
     * Protected and also settable through setInventoryApi, so the injected client can be replaced
     * after construction.
     */
    @Autowired
    protected InventoryApi inventoryApi;

    @Autowired
    private RestOperations restOperations;

    @Override
    public Collection<ManagedObjectRepresentation> getChildDevices(GId deviceId) {
        // Filtering by the one id asks for the parent device itself. Its child references are then
        // resolved one by one.
        InventoryFilter filter = new InventoryFilter().byIds(deviceId);
        ManagedObjectCollection objectCollection = inventoryApi.getManagedObjectsByFilter(filter);
        // A null collection gives an empty, modifiable list instead of an error.
        if (objectCollection == null) {
            return new ArrayList<>();
        }
        List<ManagedObjectRepresentation> allObjects = new ArrayList<>();
        // Each page is read in full, and each child reference costs a separate inventoryApi.get
        // call, so three children mean three extra requests. Results keep the order of the
        // references.
        objectCollection.get().allPages().forEach(device -> {
            device.getChildDevices().getReferences().forEach(childReference -> allObjects.add(inventoryApi.get(childReference.getManagedObject().getId())));
        });
        return allObjects;
    }

    @Override
    public ManagedObjectRepresentation createChildDevice(ManagedObjectRepresentation child, GId parentId) {
        // Sends the new child as the request body to the parent's childDevices path and returns
        // the object the server answers with.
        return restOperations.post(buildPath(CHILD_DEVICES_PATH, parentId.getValue()), InventoryMediaType.MANAGED_OBJECT, InventoryMediaType.MANAGED_OBJECT, child, ManagedObjectRepresentation.class);
    }

    @Override
    public void referenceChildDevice(GId parent, GId child) {
        // The reference body carries only the child's id, so it links an existing object and
        // creates nothing.
        ManagedObjectReferenceRepresentation childReference = new ManagedObjectReferenceRepresentation();
        ManagedObjectRepresentation childMO = new ManagedObjectRepresentation();
        childMO.setId(child);
        childReference.setManagedObject(childMO);

        restOperations.postWithoutResponse(buildPath(CHILD_DEVICES_PATH, parent.getValue()), InventoryMediaType.MANAGED_OBJECT_REFERENCE, childReference);
    }

    @Override
    public void delete(GId moId, boolean deleteChildren) {
        if (deleteChildren) {
            // Cascade also removes the object's children, while the plain delete removes only the
            // object.
            inventoryApi.deleteCascade(moId);
        } else {
            inventoryApi.delete(moId);
        }
    }

    @Override
    @Deprecated
    public void deleteCascadeChildrenOf(GId parentId) {
        // Same as delete(parentId, true), so the parent is removed along with its children.
        delete(parentId, true);
    }

    private String buildPath(String raw, String onlyOnePathVariable) {
        // The value fills the single placeholder and is encoded there, so characters in an id are
        // not read as extra path segments. Only the path part of the URI is returned.
        return UriBuilder.fromPath(raw).build(onlyOnePathVariable).getPath();
    }

    @Override
    public PagedManagedObjectCollectionRepresentation getServerNodes(String serverId) {
        // Uses pages of 1000, and only objects whose c8y_OpcuaServerId equals serverId match.
        return getManagedObjects().get(1000, new OpcUaServerIdQueryParam(serverId));
    }

    @Override
    public void deleteOpcuaServerWithNodes(String serverId) {
        PagedManagedObjectCollectionRepresentation serverNodes = getServerNodes(serverId);
        // Every object tagged with this server id is deleted with its children, except objects
        // whose type is c8y_OpcuaDevice in any letter case, which stay in place.
        for (ManagedObjectRepresentation mo : serverNodes.allPages()) {
            if (!"c8y_OpcuaDevice".equalsIgnoreCase(mo.getType())) {
                delete(mo.getId(), true);
            }
        }
        // The server object is removed last and without cascade.
        delete(new GId(serverId), false);
    }

    @Override
    public ManagedObjectRepresentation create(final ManagedObjectRepresentation managedObject, int retries) {
        // A count below 1, negative values included, means one plain attempt whose exception
        // reaches the caller.
        if(retries < 1) {
            return create(managedObject);
        }
        try {
            return create(managedObject);
        } catch (Exception e) {
            log.warn("Error creating managed object: {}, retrying..", e.getMessage());
            // Each failure retries at once with one fewer count. With retries 2 that means three
            // attempts in all, and only the third can throw.
            return create(managedObject, --retries);
        }
    }

    @Override
    public boolean isMissing(GId inventoryId) {
        // Only a 404 counts as missing. Any other SDKException is logged and rethrown, and other
        // exception types are not caught here.
        try {
            inventoryApi.get(inventoryId);
            return false;
        } catch (SDKException e) {
            if (e.getHttpStatus() == HttpStatus.NOT_FOUND.value()) {
                return true;
            }
            log.warn("Unexpected SDK exception when checking for inventory existence", e);
            throw e;
        }
    }

    @Override
    public ManagedObjectRepresentation update(final ManagedObjectRepresentation managedObject, int retries) {
        // Uses the same retry scheme as the retrying create: retries + 1 attempts, with no pause
        // between them.
        if(retries < 1) {
            return update(managedObject);
        }
        try {
            return update(managedObject);
        } catch (Exception e) {
            log.warn("Error updating managed object: {}, retrying..", e.getMessage());
            return update(managedObject, --retries);
        }
    }

    public void setInventoryApi(InventoryApi inventoryApi) {
        this.inventoryApi = inventoryApi;
    }

    /**
     * From here to the nested class, each method passes its arguments straight to inventoryApi and
     * returns its result unchanged.
     */
    @Override
    public ManagedObjectRepresentation get(GId id) throws SDKException {
        return inventoryApi.get(id);
    }

    @Override
    public ManagedObjectRepresentation get(GId id, QueryParam... queryParams) throws SDKException {
        return inventoryApi.get(id, queryParams);
    }

    @Override
    public void delete(GId id) throws SDKException {
        // Unlike delete(id, true), this removes only the object and not its children.
        inventoryApi.delete(id);
    }

    @Override
    public void deleteCascade(GId id) throws SDKException {
        inventoryApi.deleteCascade(id);
    }

    @Override
    public ManagedObjectRepresentation update(ManagedObjectRepresentation managedObject) throws SDKException {
        return inventoryApi.update(managedObject);
    }

    @Override
    public ManagedObject getManagedObjectApi(GId id) throws SDKException {
        return inventoryApi.getManagedObjectApi(id);
    }

    @Override
    public ManagedObjectRepresentation create(ManagedObjectRepresentation managedObject) throws SDKException {
        return inventoryApi.create(managedObject);
    }

    @Override
    public ManagedObjectCollection getManagedObjects() throws SDKException {
        return inventoryApi.getManagedObjects();
    }

    @Override
    public ManagedObjectCollection getManagedObjectsByFilter(InventoryFilter filter) throws SDKException {
        return inventoryApi.getManagedObjectsByFilter(filter);
    }

    @Override
    public SupportedMeasurementsRepresentation getSupportedMeasurements(GId id) throws SDKException {
        return inventoryApi.getSupportedMeasurements(id);
    }

    @Override
    public SupportedSeriesRepresentation getSupportedSeries(GId id) throws SDKException {
        return inventoryApi.getSupportedSeries(id);
    }

    @Deprecated
    @Override
    public ManagedObjectCollection getManagedObjectsByListOfIds(List<GId> ids) throws SDKException {
        return inventoryApi.getManagedObjectsByListOfIds(ids);
    }

    @Deprecated
    @Override
    public ManagedObject getManagedObject(GId id) throws SDKException {
        return inventoryApi.getManagedObject(id);
    }

    /**
     * Builds the query parameter that getServerNodes uses to match objects by server id. The
     * parameter name query comes from the lambda, and the value is the filter text.
     */
    private static class OpcUaServerIdQueryParam extends QueryParam {
        OpcUaServerIdQueryParam(String serverId) {
            // The query value already uses %20 for its spaces, so the server id is URL-encoded on
            // its own to match. For example, the id a'b becomes a''b and then a%27%27b.
            super(() -> "query", "c8y_OpcuaServerId%20eq%20'" + encodeLiteral(serverId) + "'");
        }

        /**
         * The escaping and encoding here are applied to the server id only, so the surrounding
         * filter text stays exactly as written in the constructor.
         */
        private static String encodeLiteral(String value) {
            try {
                // Single quotes are doubled so they cannot close the quoted literal early. A null
                // id becomes the text "null".
                return URLEncoder.encode(String.valueOf(value).replace("'", "''"), StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
    }
}
