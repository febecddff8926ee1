/*
 * Keeps, per client, a map from subscription id to the listener, monitoring mode and default
 * sampling interval chosen at subscribe time. addMonitoredItems looks these up, so a subscription
 * must be created through subscribe before items can be added to it. The outer map is weakly keyed
 * on the client, so its entries can go once a client is no longer referenced elsewhere; the inner
 * maps are concurrent. Each monitored item's callback passes its value to the subscription's
 * listener, along with the item's node id text as configured.
 */
package com.selvavel.opcua.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.client.UaClient;
import com.selvavel.opcua.client.exception.OpcuaClientException;
import com.selvavel.opcua.client.listener.OpcuaSubscriptionNotificationListener;
import com.selvavel.opcua.client.model.MonitoredItemConfig;
import com.selvavel.opcua.client.model.SubscriptionConfig;
import com.selvavel.opcua.client.model.SubscriptionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.MonitoringMode;
import org.springframework.stereotype.Component;

/**
 * Creates subscriptions and their monitored items; every value that an item reports goes to the
 * listener given with its subscription. Unset settings take the defaults below.
 */
@Component
public class OpcuaSubscriber extends NodeIdConvertible {

    /**
     * The two intervals are in milliseconds; the lifetime and keep-alive counts are in publishing
     * intervals.
     */
    private static final long DEFAULT_PUBLISHING_INTERVAL = 1000;
    private static final long DEFAULT_SAMPLING_INTERVAL = 1000;
    private static final long DEFAULT_LIFETIME_COUNT = 60;
    private static final long DEFAULT_KEEP_ALIVE_COUNT = 10;

    /**
     * Wrapped in a synchronized map because WeakHashMap alone is not safe for concurrent use; the
     * wrapper also synchronizes computeIfAbsent.
     */
    private final Map<UaClient, Map<UnsignedInteger, Subscription>> subscriptions = Collections.synchronizedMap(new WeakHashMap<>());

    SubscriptionResult subscribe(UaClient client, SubscriptionConfig config, OpcuaSubscriptionNotificationListener listener)
            throws OpcuaClientException {
        UnsignedInteger subscriptionId;
        try {
            // Null settings fall back to the defaults. For example, a config with only a
            // publishing interval of 500 gets lifetime 60 and keep-alive 10.
            subscriptionId = client.createSubscription(valueOr(config.getPublishingIntervalMils(), DEFAULT_PUBLISHING_INTERVAL),
                    valueOr(config.getLifetimeCount(), DEFAULT_LIFETIME_COUNT), valueOr(config.getKeepAliveCount(), DEFAULT_KEEP_ALIVE_COUNT));
        } catch (ServiceException e) {
            throw new OpcuaClientException("Couldn't create subscription", e);
        }
        // The subscription is registered before items are added, because addMonitoredItems reads
        // the listener, mode and sampling interval from here. The mode defaults to Reporting.
        subscriptions.computeIfAbsent(client, c -> new ConcurrentHashMap<>()).put(subscriptionId, new Subscription(listener,
                Objects.requireNonNullElse(config.getMode(), MonitoringMode.Reporting),
                valueOr(config.getSamplingIntervalMils(), DEFAULT_SAMPLING_INTERVAL)));
        // A null item list means no items.
        List<MonitoredItemConfig> items = config.getSubscriptions() == null ? List.of() : new ArrayList<>(config.getSubscriptions());
        // If an item fails, the exception propagates, and the subscription stays created on the
        // server and registered here.
        return new SubscriptionResult(subscriptionId, addMonitoredItems(client, subscriptionId, items));
    }

    void unsubscribe(UaClient client, UnsignedInteger subscriptionId) throws OpcuaClientException {
        try {
            client.deleteSubscription(subscriptionId);
            // The local entry is removed only after the server delete succeeds.
            subscriptions.getOrDefault(client, Map.of()).remove(subscriptionId);
        } catch (ServiceException e) {
            throw new OpcuaClientException("Couldn't delete subscription " + subscriptionId, e);
        }
    }

    List<UnsignedInteger> addMonitoredItems(UaClient client, UnsignedInteger subscriptionId, List<MonitoredItemConfig> configs)
            throws OpcuaClientException {
        // An unknown client or subscription id is rejected before anything reaches the server;
        // this includes a subscription created outside subscribe.
        Subscription subscription = subscriptions.getOrDefault(client, Map.of()).get(subscriptionId);
        if (subscription == null) {
            throw new OpcuaClientException("No subscription " + subscriptionId);
        }
        List<UnsignedInteger> ids = new ArrayList<>();
        for (MonitoredItemConfig item : configs) {
            try {
                // Unless the item sets them, it takes the subscription's sampling interval, queue
                // size 1 and discard-oldest true. The callback captures the subscription id and
                // the node id text, not the parsed NodeId.
                ids.add(client.createMonitoredItem(subscriptionId, toNodeId(client, item.getNodeId()), subscription.mode,
                        valueOr(item.getSamplingIntervalMils(), subscription.samplingInterval),
                        Objects.requireNonNullElse(item.getQueueSize(), 1), Objects.requireNonNullElse(item.getDiscardOldest(), true),
                        (itemId, value) -> subscription.listener.onDataChange(subscriptionId, itemId, item.getNodeId(), value)));
            } catch (ServiceException | IllegalArgumentException e) {
                // A failure stops at that item; items created before it remain on the server, and
                // their ids are not returned.
                throw new OpcuaClientException("Couldn't monitor " + item.getNodeId() + ": " + e.getMessage(), e);
            }
        }
        return ids;
    }

    void removeMonitoredItems(UaClient client, UnsignedInteger subscriptionId, List<UnsignedInteger> monitoredItemIds)
            throws OpcuaClientException {
        try {
            // Only the server call is made, because no local state tracks monitored items.
            client.deleteMonitoredItems(subscriptionId, monitoredItemIds);
        } catch (ServiceException e) {
            throw new OpcuaClientException("Couldn't remove monitored items of subscription " + subscriptionId, e);
        }
    }

    /**
     * Falls back for a nullable setting: valueOr(null, 1000) is 1000, and valueOr(250L, 1000) is
     * 250.
     */
    private static long valueOr(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Settings fixed at subscribe time. Later items reuse the listener and mode, and take the
     * sampling interval unless they set their own.
     */
    private static class Subscription {

        private final OpcuaSubscriptionNotificationListener listener;
        private final MonitoringMode mode;
        private final long samplingInterval;

        Subscription(OpcuaSubscriptionNotificationListener listener, MonitoringMode mode, long samplingInterval) {
            this.listener = listener;
            this.mode = mode;
            this.samplingInterval = samplingInterval;
        }
    }
}
