package com.selvavel.opcua.client.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * A subscription created on the server and the ids of its monitored items, in the order of their
 * configs.
 */
@Data
@AllArgsConstructor
public class SubscriptionResult {

    private UnsignedInteger subscriptionId;

    private List<UnsignedInteger> monitoredItemIds;
}
