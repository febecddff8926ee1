package com.selvavel.opcua.client.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A node whose value a subscription monitors. Unset values take the subscription's sampling
 * interval, a queue of one, and discarding the oldest value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitoredItemConfig {

    private String nodeId;

    private Long samplingIntervalMils;

    private Integer queueSize;

    private Boolean discardOldest;

    public MonitoredItemConfig(String nodeId) {
        this.nodeId = nodeId;
    }
}
