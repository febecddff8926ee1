/*
 * Holds an OPC UA subscription's settings and its monitored items, with Lombok-generated builder,
 * constructors and accessors, plus add for appending items one at a time.
 */
package com.selvavel.opcua.client.model;

import java.util.ArrayList;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.opcfoundation.ua.core.MonitoringMode;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubscriptionConfig {

    private Collection<MonitoredItemConfig> subscriptions;
    private MonitoringMode mode;
    private Long samplingIntervalMils;
    private Long publishingIntervalMils;
    private Long keepAliveCount;
    private Long lifetimeCount;
    private Integer notificationBufferSize;

    public void add(MonitoredItemConfig subscription) {
        // The no-args constructor, or a builder that never sets the collection, leaves it null, so
        // the first add creates an ArrayList.
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
        }
        subscriptions.add(subscription);
    }

}
