/*
 * Declares the inventory calls that InMemoryInventory implements; each may throw SDKException,
 * which is unchecked.
 */
package com.selvavel.sdk.client.inventory;

import com.selvavel.model.idtype.GId;
import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.rest.representation.inventory.SupportedMeasurementsRepresentation;
import com.selvavel.rest.representation.inventory.SupportedSeriesRepresentation;
import com.selvavel.sdk.client.QueryParam;
import com.selvavel.sdk.client.SDKException;

import java.util.List;

/**
 * Stand-in for the platform SDK's inventory API: managed objects by id and by filter.
 */
public interface InventoryApi {

    ManagedObjectRepresentation get(GId id) throws SDKException;

    ManagedObjectRepresentation get(GId id, QueryParam... queryParams) throws SDKException;

    void delete(GId id) throws SDKException;

    void deleteCascade(GId id) throws SDKException;

    ManagedObjectRepresentation update(ManagedObjectRepresentation managedObject) throws SDKException;

    ManagedObject getManagedObjectApi(GId id) throws SDKException;

    ManagedObjectRepresentation create(ManagedObjectRepresentation managedObject) throws SDKException;

    ManagedObjectCollection getManagedObjects() throws SDKException;

    ManagedObjectCollection getManagedObjectsByFilter(InventoryFilter filter) throws SDKException;

    SupportedMeasurementsRepresentation getSupportedMeasurements(GId id) throws SDKException;

    SupportedSeriesRepresentation getSupportedSeries(GId id) throws SDKException;

    @Deprecated
    ManagedObjectCollection getManagedObjectsByListOfIds(List<GId> ids) throws SDKException;

    @Deprecated
    ManagedObject getManagedObject(GId id) throws SDKException;
}
