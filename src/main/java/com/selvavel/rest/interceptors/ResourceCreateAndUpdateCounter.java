/*
 * Counts the resources created or updated by a REST request, by mapping the HTTP method and URI to
 * one counter and then feeding that counter the request body entities. Resolver builds one
 * instance of each private counter subclass, all sharing the same RequestCounter. Its resolve
 * method picks one instance by method (POST, PUT or DELETE) and by Ant-style path patterns. Each
 * subclass supplies getResultedIncrements, which turns one entity into a count using the shared
 * type checks below, and doOneIncrement, which adds one to a single RequestCounter metric. Callers
 * resolve first, then call increment on the result with the request contents.
 */
package com.selvavel.rest.interceptors;

import com.selvavel.rest.representation.alarm.AlarmCollectionRepresentation;
import com.selvavel.rest.representation.alarm.AlarmRepresentation;
import com.selvavel.rest.representation.event.EventCollectionRepresentation;
import com.selvavel.rest.representation.event.EventRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectCollectionRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectReferenceRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.rest.representation.measurement.MeasurementCollectionRepresentation;
import com.selvavel.rest.representation.measurement.MeasurementRepresentation;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.CollectionUtils;

public abstract class ResourceCreateAndUpdateCounter {
    private static final Logger log = LoggerFactory.getLogger(ResourceCreateAndUpdateCounter.class);
    private static final long ZERO = 0L;
    private static final long ONE = 1L;
    /**
     * Shared sink for every subclass; each subclass calls a different increment method on it.
     */
    protected RequestCounter requestCounter;

    public ResourceCreateAndUpdateCounter(RequestCounter requestCounter) {
        this.requestCounter = requestCounter;
    }

    /**
     * Walks the entities in order and stops at the first one that yields a positive count, so
     * later entities are never examined. Example for the measurement counter with [an unrelated
     * object, a collection of 3 measurements, a single measurement]: the first gives 0, the second
     * gives 3, doOneIncrement runs three times and 3 is returned. A null or empty list returns 0
     * without touching the counter, as does a list where every entity yields 0.
     */
    public long increment(List<?> requestContents) {
        if (CollectionUtils.isEmpty(requestContents)) {
            return ZERO; // empty request
        }
        for (Object requestEntity : requestContents) {
            long increments = getResultedIncrements(requestEntity);
            if (increments > ZERO) {
                // doOneIncrement adds exactly one, so it is repeated once per counted resource.
                for (long remaining = increments; remaining > ZERO; remaining--) {
                    doOneIncrement();
                }
                return increments;
            }
        }

        return ZERO;
    }

    /**
     * Returns how many resources the entity stands for, or 0 when the entity is of a type this
     * counter does not handle.
     */
    protected abstract long getResultedIncrements(Object entity);

    /**
     * Adds exactly one to this counter's metric on the shared RequestCounter.
     */
    protected abstract void doOneIncrement();

    /**
     * A single measurement counts as 1 and a collection as its size; any other type gives 0. An
     * empty collection also gives 0, so increment moves on to the next entity.
     */
    protected long getMeasurementResultedIncrements(Object entity) {
        if (entity instanceof MeasurementRepresentation) {
            return ONE;
        } else if (entity instanceof MeasurementCollectionRepresentation) {
            MeasurementCollectionRepresentation collection = (MeasurementCollectionRepresentation) entity;
            return collection.getMeasurements().size();
        }

        return ZERO;
    }

    /**
     * Besides single objects and collections, a managed-object reference also counts as one.
     */
    protected long getInventoryResultedIncrements(Object entity) {
        if (entity instanceof ManagedObjectRepresentation) {
            return ONE;
        } else if (entity instanceof ManagedObjectCollectionRepresentation) {
            ManagedObjectCollectionRepresentation collection = (ManagedObjectCollectionRepresentation) entity;
            return collection.getManagedObjects().size();
        } else if (entity instanceof ManagedObjectReferenceRepresentation) {
            return ONE;
        }

        return ZERO;
    }

    /**
     * Same rule as for measurements: 1 for a single alarm, the size for a collection, 0 otherwise.
     */
    protected long getAlarmResultedIncrements(Object entity) {
        if (entity instanceof AlarmRepresentation) {
            return ONE;
        } else if (entity instanceof AlarmCollectionRepresentation) {
            AlarmCollectionRepresentation collection = (AlarmCollectionRepresentation) entity;
            return collection.getAlarms().size();
        }

        return ZERO;
    }

    /**
     * Same rule for events: 1 for a single event, the size for a collection, 0 otherwise.
     */
    protected long getEventResultedIncrements(Object entity) {
        if (entity instanceof EventRepresentation) {
            return ONE;
        } else if (entity instanceof EventCollectionRepresentation) {
            EventCollectionRepresentation eventCollection = (EventCollectionRepresentation) entity;
            return eventCollection.getEvents().size();
        }

        return ZERO;
    }

    private static final class MeasurementCreatedCounter extends ResourceCreateAndUpdateCounter {

        private MeasurementCreatedCounter(RequestCounter requestCounter) {
            super(requestCounter);
        }

        @Override
        protected long getResultedIncrements(Object entity) {
            return getMeasurementResultedIncrements(entity);
        }

        @Override
        protected void doOneIncrement() {
            requestCounter.incrementMeasurementsCreatedCount();
        }

    }

    /**
     * Not final because the child-device counter below extends it to reuse its inventories-updated
     * increment.
     */
    private static class InventoryUpdatedCounter extends ResourceCreateAndUpdateCounter {

        private InventoryUpdatedCounter(RequestCounter requestCounter) {
            super(requestCounter);
        }

        @Override
        protected long getResultedIncrements(Object entity) {
            return getInventoryResultedIncrements(entity);
        }

        @Override
        protected void doOneIncrement() {
            requestCounter.incrementInventoriesUpdatedCount();
        }

    }

    private static final class InventoryUpdatedOnUpdatingChildDeviceCounter extends InventoryUpdatedCounter {

        private InventoryUpdatedOnUpdatingChildDeviceCounter(RequestCounter requestCounter) {
            super(requestCounter);
        }

        /**
         * Ignores the request contents entirely and adds exactly one inventories-updated count per
         * request, even when the list is null or empty.
         */
        @Override
        public long increment(List<?> requestContents) {
            super.doOneIncrement();
            return ONE;
        }

    }

    /**
     * Uses the same entity rules as InventoryUpdatedCounter but records creations instead of
     * updates.
     */
    private static final class InventoryCreatedCounter extends ResourceCreateAndUpdateCounter {

        private InventoryCreatedCounter(RequestCounter requestCounter) {
            super(requestCounter);
        }

        @Override
        protected long getResultedIncrements(Object entity) {
            return getInventoryResultedIncrements(entity);
        }

        @Override
        protected void doOneIncrement() {
            requestCounter.incrementInventoriesCreatedCount();
        }
    }

    private static final class AlarmCreatedCounter extends ResourceCreateAndUpdateCounter {

        private AlarmCreatedCounter(RequestCounter requestCounter) {
            super(requestCounter);
        }

        @Override
        protected long getResultedIncrements(Object entity) {
            return getAlarmResultedIncrements(entity);
        }

        @Override
        protected void doOneIncrement() {
            requestCounter.incrementAlarmsCreatedCount();
        }

    }

    /**
     * Counts entities exactly as AlarmCreatedCounter does; resolve uses it for PUT instead of
     * POST.
     */
    private static final class AlarmUpdatedCounter extends ResourceCreateAndUpdateCounter {

        private AlarmUpdatedCounter(RequestCounter requestCounter) {
            super(requestCounter);
        }

        @Override
        protected long getResultedIncrements(Object entity) {
            return getAlarmResultedIncrements(entity);
        }

        @Override
        protected void doOneIncrement() {
            requestCounter.incrementAlarmsUpdatedCount();
        }

    }

    private static final class EventCreatedCounter extends ResourceCreateAndUpdateCounter {

        private EventCreatedCounter(RequestCounter requestCounter) {
            super(requestCounter);
        }

        @Override
        protected long getResultedIncrements(Object entity) {
            return getEventResultedIncrements(entity);
        }

        @Override
        protected void doOneIncrement() {
            requestCounter.incrementEventsCreatedCount();
        }

    }

    /**
     * Counts entities exactly as EventCreatedCounter does; resolve uses it for PUT instead of
     * POST.
     */
    private static final class EventUpdatedCounter extends ResourceCreateAndUpdateCounter {

        private EventUpdatedCounter(RequestCounter requestCounter) {
            super(requestCounter);
        }

        @Override
        protected long getResultedIncrements(Object entity) {
            return getEventResultedIncrements(entity);
        }

        @Override
        protected void doOneIncrement() {
            requestCounter.incrementEventsUpdatedCount();
        }

    }

    /**
     * Holds one counter of each kind, built once in the constructor and returned again on every
     * resolve call. The counters keep no state of their own beyond the RequestCounter.
     */
    public static final class Resolver {

        private static final String POST_METHOD = "POST";
        private static final String PUT_METHOD = "PUT";
        private static final String DELETE_METHOD = "DELETE";
        /**
         * Each "**" matches zero or more path segments, so both "/measurement/measurements" and
         * "/x/measurement/measurements/12" match.
         */
        private static final String MEASUREMENT_URI_PATTERN = "/**/measurement/measurements/**";
        private static final String INVENTORY_URI_PATTERN = "/**/inventory/managedObjects/**";
        /**
         * References that attach or detach child devices or child assets; these URIs also match
         * INVENTORY_URI_PATTERN.
         */
        private static final String[] INVENTORY_CREATE_CHILD_DEVICE_REFERENCES = { "/**/inventory/managedObjects/**/childDevices/**",
                "/**/inventory/managedObjects/**/childAssets/**" };
        private static final String EVENT_URI_PATTERN = "/**/event/events/**";
        private static final String ALARM_URI_PATTERN = "/**/alarm/alarms/**";

        private MeasurementCreatedCounter measurementCreatedCounter;
        private AlarmCreatedCounter alarmCreatedCounter;
        private AlarmUpdatedCounter alarmUpdatedCounter;
        private EventCreatedCounter eventCreatedCounter;
        private EventUpdatedCounter eventUpdatedCounter;
        private InventoryCreatedCounter inventoryCreatedCounter;
        private InventoryUpdatedCounter inventoryUpdatedCounter;
        private InventoryUpdatedOnUpdatingChildDeviceCounter inventoryUpdatedOnUpdatingChildDeviceCounter;
        private final AntPathMatcher pathMatcher = new AntPathMatcher();

        public Resolver(RequestCounter requestCounter) {
            this.measurementCreatedCounter = new MeasurementCreatedCounter(requestCounter);
            this.alarmCreatedCounter = new AlarmCreatedCounter(requestCounter);
            this.alarmUpdatedCounter = new AlarmUpdatedCounter(requestCounter);
            this.eventCreatedCounter = new EventCreatedCounter(requestCounter);
            this.eventUpdatedCounter = new EventUpdatedCounter(requestCounter);
            this.inventoryCreatedCounter = new InventoryCreatedCounter(requestCounter);
            this.inventoryUpdatedCounter = new InventoryUpdatedCounter(requestCounter);
            this.inventoryUpdatedOnUpdatingChildDeviceCounter = new InventoryUpdatedOnUpdatingChildDeviceCounter(requestCounter);
        }

        /**
         * Returns absent for a null or empty method or URI, for any method other than POST, PUT or
         * DELETE, and when no pattern matches. The method is compared case-insensitively through
         * toUpperCase.
         */
        public Optional<? extends ResourceCreateAndUpdateCounter> resolve(String requestMethod, String requestUri) {
            Optional<? extends ResourceCreateAndUpdateCounter> result = Optional.absent();
            if (StringUtils.isEmpty(requestMethod) || StringUtils.isEmpty(requestUri)) {
                return result;
            }
            switch (requestMethod.toUpperCase()) {
            case POST_METHOD:
                // The branches are tested in order, and the first pattern that matches decides the
                // counter.
                if (matchMeasurementUriPattern(requestUri)) {
                    result = Optional.of(measurementCreatedCounter);
                } else if (matchAlarmUriPattern(requestUri)) {
                    result = Optional.of(alarmCreatedCounter);
                } else if (matchEventUriPattern(requestUri)) {
                    result = Optional.of(eventCreatedCounter);
                } else if (matchInventoryUriPattern(requestUri)) {
                    // Checked before the general inventory case because a URI such as
                    // "/inventory/managedObjects/5/childDevices" matches both patterns. Without
                    // this check, adding a child reference would be counted as a new inventory
                    // object.
                    if (matchChildDeviceReference(requestUri)) {
                        result = Optional.of(inventoryUpdatedOnUpdatingChildDeviceCounter);
                    } else {
                        result = Optional.of(inventoryCreatedCounter);
                    }
                }
                break;
            // There is no measurement branch here, so a PUT to measurements resolves to absent. A
            // PUT to a child-device URI falls through to the plain inventory update counter.
            case PUT_METHOD:
                if (matchAlarmUriPattern(requestUri)) {
                    result = Optional.of(alarmUpdatedCounter);
                } else if (matchEventUriPattern(requestUri)) {
                    result = Optional.of(eventUpdatedCounter);
                } else if (matchInventoryUriPattern(requestUri)) {
                    result = Optional.of(inventoryUpdatedCounter);
                }
                break;
            // DELETE is counted only for child-device or child-asset references, as one inventory
            // update per request.
            case DELETE_METHOD:
                if (matchChildDeviceReference(requestUri)) {
                    result = Optional.of(inventoryUpdatedOnUpdatingChildDeviceCounter);
                }
                break;
            default:
                break;
            }
            return result;
        }

        private boolean matchUriPattern(String pattern, String requestUri) {
            return pathMatcher.match(pattern, requestUri);
        }

        private boolean matchMeasurementUriPattern(String requestUri) {
            return matchUriPattern(MEASUREMENT_URI_PATTERN, requestUri);
        }

        private boolean matchAlarmUriPattern(String requestUri) {
            return matchUriPattern(ALARM_URI_PATTERN, requestUri);
        }

        private boolean matchEventUriPattern(String requestUri) {
            return matchUriPattern(EVENT_URI_PATTERN, requestUri);
        }

        private boolean matchInventoryUriPattern(String requestUri) {
            return matchUriPattern(INVENTORY_URI_PATTERN, requestUri);
        }

        /**
         * True when the URI matches either child-reference pattern.
         */
        private boolean matchChildDeviceReference(final String requestUri) {
            return Iterables.any(Arrays.asList(INVENTORY_CREATE_CHILD_DEVICE_REFERENCES), new Predicate<String>() {

                @Override
                public boolean apply(String pattern) {
                    return matchUriPattern(pattern, requestUri);
                }
            });
        }

    }

}
