/*
 * Extends the platform inventory API with child-device handling, delete variants, server-node
 * lookup, retrying create and update, and an existence check; only the processing-mode update has
 * a body here.
 */
package com.selvavel.opcua.common.repository;

import com.selvavel.model.cep.ProcessingMode;
import com.selvavel.model.idtype.GId;
import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.sdk.client.inventory.InventoryApi;
import com.selvavel.sdk.client.inventory.PagedManagedObjectCollectionRepresentation;

import java.util.Collection;

public interface InventoryRepository extends InventoryApi {

    /**
     * Ignores processingMode and delegates to the one-argument update, so an implementation that
     * does not override this never applies the mode.
     */
    default ManagedObjectRepresentation update(ManagedObjectRepresentation managedObject, ProcessingMode processingMode) {
        return update(managedObject);
    }

    Collection<ManagedObjectRepresentation> getChildDevices(GId parent);

    ManagedObjectRepresentation createChildDevice(ManagedObjectRepresentation child, GId parent);

    void referenceChildDevice(GId parent, GId child);

    void delete(GId id, boolean cascadeIfChildDevices);

    @Deprecated
    void deleteCascadeChildrenOf(GId parentId);

    /**
     * Takes the parent as a plain string, unlike the GId-based child-device methods.
     */
    PagedManagedObjectCollectionRepresentation getServerNodes(String parentId);

    void deleteOpcuaServerWithNodes(String serverId);

    ManagedObjectRepresentation create(final ManagedObjectRepresentation managedObject, int retries);

    ManagedObjectRepresentation update(final ManagedObjectRepresentation managedObject, int retries);

    boolean isMissing(GId id);
}
