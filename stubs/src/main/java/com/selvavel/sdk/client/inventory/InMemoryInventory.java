/*
 * Keeps managed objects in insertion order under ids numbered from 1 upwards, and every lookup by
 * id goes through stored, which throws the 404. Listings are worked out again each time a page is
 * read, with page numbers starting at 1, so a listing shows the store as it is at that moment.
 */
package com.selvavel.sdk.client.inventory;

import com.selvavel.model.idtype.GId;
import com.selvavel.rest.representation.inventory.ManagedObjectReferenceRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.rest.representation.inventory.SupportedMeasurementsRepresentation;
import com.selvavel.rest.representation.inventory.SupportedSeriesRepresentation;
import com.selvavel.sdk.client.QueryParam;
import com.selvavel.sdk.client.SDKException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the platform's inventory, which is not rebuilt here: managed objects kept in memory
 * by id with their fragments and child-device references. Listings understand the query
 * "FRAGMENT eq 'VALUE'" and are paged; an id it does not hold gives SDKException with status 404.
 * Callers get copies, so a change reaches the store only through create and update.
 */
public class InMemoryInventory implements InventoryApi {

    private static final Pattern EQUALS_QUERY = Pattern.compile("(\\w+) eq '(.*)'");

    private final Map<GId, ManagedObjectRepresentation> objects = new LinkedHashMap<>();

    private long lastId;

    @Override
    public synchronized ManagedObjectRepresentation create(ManagedObjectRepresentation managedObject) {
        ManagedObjectRepresentation stored = copy(managedObject);
        stored.setId(new GId(String.valueOf(++lastId)));
        stored.getChildDevices().setReferences(new ArrayList<>());
        objects.put(stored.getId(), stored);
        return copy(stored);
    }

    @Override
    public synchronized ManagedObjectRepresentation get(GId id) {
        return copy(stored(id));
    }

    @Override
    public ManagedObjectRepresentation get(GId id, QueryParam... queryParams) {
        return get(id);
    }

    /**
     * Sets the type, name and fragments that the given object carries; the others stay.
     */
    @Override
    public synchronized ManagedObjectRepresentation update(ManagedObjectRepresentation managedObject) {
        ManagedObjectRepresentation stored = stored(managedObject.getId());
        if (managedObject.getType() != null) {
            stored.setType(managedObject.getType());
        }
        if (managedObject.getName() != null) {
            stored.setName(managedObject.getName());
        }
        managedObject.propertyNames().forEach(name -> stored.setProperty(name, managedObject.getProperty(name)));
        return copy(stored);
    }

    @Override
    public synchronized void delete(GId id) {
        stored(id);
        objects.remove(id);
        objects.values().forEach(parent -> parent.getChildDevices().getReferences()
                .removeIf(reference -> reference.getManagedObject().getId().equals(id)));
    }

    /**
     * Deletes the object with its child devices, and theirs.
     */
    @Override
    public synchronized void deleteCascade(GId id) {
        for (ManagedObjectReferenceRepresentation child : new ArrayList<>(stored(id).getChildDevices().getReferences())) {
            if (objects.containsKey(child.getManagedObject().getId())) {
                deleteCascade(child.getManagedObject().getId());
            }
        }
        delete(id);
    }

    public synchronized void addChildDevice(GId parent, GId child) {
        stored(child);
        List<ManagedObjectReferenceRepresentation> references = stored(parent).getChildDevices().getReferences();
        if (references.stream().noneMatch(reference -> reference.getManagedObject().getId().equals(child))) {
            references.add(reference(child));
        }
    }

    @Override
    public ManagedObjectCollection getManagedObjects() {
        return new ManagedObjectCollection((queryParams, page) -> page(query(queryParams), page[0], page[1]));
    }

    @Override
    public ManagedObjectCollection getManagedObjectsByFilter(InventoryFilter filter) {
        return getManagedObjectsByListOfIds(filter.getIds());
    }

    @Override
    public ManagedObjectCollection getManagedObjectsByListOfIds(List<GId> ids) {
        return new ManagedObjectCollection((queryParams, page) -> page(mo -> ids == null || ids.contains(mo.getId()), page[0], page[1]));
    }

    @Override
    public ManagedObject getManagedObjectApi(GId id) {
        stored(id);
        return new ManagedObject(id);
    }

    @Override
    public ManagedObject getManagedObject(GId id) {
        return getManagedObjectApi(id);
    }

    /**
     * The measurement fragments that the object declares in c8y_SupportedMeasurements.
     */
    @Override
    public synchronized SupportedMeasurementsRepresentation getSupportedMeasurements(GId id) {
        SupportedMeasurementsRepresentation supported = new SupportedMeasurementsRepresentation();
        supported.setProperty("c8y_SupportedMeasurements", declared(id, "c8y_SupportedMeasurements"));
        return supported;
    }

    /**
     * The series that the object declares in c8y_SupportedSeries.
     */
    @Override
    public synchronized SupportedSeriesRepresentation getSupportedSeries(GId id) {
        SupportedSeriesRepresentation supported = new SupportedSeriesRepresentation();
        supported.setProperty("c8y_SupportedSeries", declared(id, "c8y_SupportedSeries"));
        return supported;
    }

    private Object declared(GId id, String fragment) {
        Object value = stored(id).getProperty(fragment);
        return value == null ? Collections.emptyList() : value;
    }

    private synchronized List<ManagedObjectRepresentation> page(Predicate<ManagedObjectRepresentation> filter, int pageSize, int page) {
        return objects.values().stream().filter(filter).skip((long) (page - 1) * pageSize).limit(pageSize)
                .map(InMemoryInventory::copy).collect(Collectors.toList());
    }

    private static Predicate<ManagedObjectRepresentation> query(QueryParam... queryParams) {
        Predicate<ManagedObjectRepresentation> filter = mo -> true;
        for (QueryParam param : queryParams) {
            if (!"query".equals(param.getKey())) {
                continue;
            }
            Matcher matcher = EQUALS_QUERY.matcher(URLDecoder.decode(param.getValue(), StandardCharsets.UTF_8));
            if (!matcher.matches()) {
                throw new SDKException(422, "Unsupported query: " + param.getValue());
            }
            String fragment = matcher.group(1);
            String value = matcher.group(2).replace("''", "'");
            filter = filter.and(mo -> Objects.equals(value, Objects.toString(mo.getProperty(fragment), null)));
        }
        return filter;
    }

    private ManagedObjectRepresentation stored(GId id) {
        ManagedObjectRepresentation stored = id == null ? null : objects.get(id);
        if (stored == null) {
            throw new SDKException(404, "Managed object " + id + " not found");
        }
        return stored;
    }

    private static ManagedObjectReferenceRepresentation reference(GId id) {
        ManagedObjectRepresentation target = new ManagedObjectRepresentation();
        target.setId(id);
        ManagedObjectReferenceRepresentation reference = new ManagedObjectReferenceRepresentation();
        reference.setManagedObject(target);
        return reference;
    }

    private static ManagedObjectRepresentation copy(ManagedObjectRepresentation source) {
        ManagedObjectRepresentation copy = new ManagedObjectRepresentation();
        copy.setId(source.getId());
        copy.setType(source.getType());
        copy.setName(source.getName());
        source.propertyNames().forEach(name -> copy.setProperty(name, source.getProperty(name)));
        source.getChildDevices().getReferences().forEach(reference -> copy.getChildDevices().getReferences()
                .add(reference(reference.getManagedObject().getId())));
        return copy;
    }
}
