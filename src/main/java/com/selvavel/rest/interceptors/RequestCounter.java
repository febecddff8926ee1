/*
 * Keeps named counters for requests and created or updated resources. Each public method bumps one
 * fixed name through increment, which logs and returns the new value, and getCounts gives a sorted
 * snapshot of all counters.
 */
package com.selvavel.rest.interceptors;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts requests and the resources that they create or update; each new value is logged.
 */
public class RequestCounter {

    private static final Logger log = LoggerFactory.getLogger(RequestCounter.class);

    /**
     * Counters are created on demand, so a name shows up in getCounts only after its first
     * increment.
     */
    private final Map<String, AtomicLong> counts = new ConcurrentHashMap<>();

    public long incrementRequestCount() {
        return increment("requests");
    }

    public long incrementDeviceRequestCount() {
        return increment("deviceRequests");
    }

    public long incrementMeasurementsCreatedCount() {
        return increment("measurementsCreated");
    }

    public long incrementInventoriesCreatedCount() {
        return increment("inventoriesCreated");
    }

    public long incrementInventoriesUpdatedCount() {
        return increment("inventoriesUpdated");
    }

    public long incrementAlarmsCreatedCount() {
        return increment("alarmsCreated");
    }

    public long incrementAlarmsUpdatedCount() {
        return increment("alarmsUpdated");
    }

    public long incrementEventsCreatedCount() {
        return increment("eventsCreated");
    }

    public long incrementEventsUpdatedCount() {
        return increment("eventsUpdated");
    }

    /**
     * The current value of each counter that was incremented at least once, by name.
     */
    public Map<String, Long> getCounts() {
        // The TreeMap orders names alphabetically. Each counter is read separately, so a snapshot
        // taken during increments can mix values from different moments.
        Map<String, Long> result = new TreeMap<>();
        counts.forEach((name, count) -> result.put(name, count.get()));
        return result;
    }

    private long increment(String name) {
        // computeIfAbsent on the concurrent map creates at most one AtomicLong per name, and
        // incrementAndGet returns the value after adding, so the first call for a name gives 1.
        long value = counts.computeIfAbsent(name, n -> new AtomicLong()).incrementAndGet();
        log.info("{} = {}", name, value);
        return value;
    }
}
