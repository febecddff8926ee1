package com.selvavel.opcua.client.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.opcfoundation.ua.builtintypes.DataValue;

/**
 * Stored values of a node, oldest first, and the continuation point to read more (null when there
 * are no more).
 */
@Data
@AllArgsConstructor
public class HistoricReadResult {

    private List<DataValue> values;

    private byte[] continuationPoint;
}
