package com.selvavel.opcua.client.listener;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Told of each value that a monitored item of a subscription reports.
 */
public interface OpcuaSubscriptionNotificationListener {

    void onDataChange(UnsignedInteger subscriptionId, UnsignedInteger monitoredItemId, String nodeId, DataValue value);
}
