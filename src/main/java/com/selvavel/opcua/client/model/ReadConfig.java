package com.selvavel.opcua.client.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.opcfoundation.ua.core.TimestampsToReturn;

/**
 * What to read: for each node id, the attribute ids (as decimal texts) with their index ranges
 * (blank for the whole value); the maximum age of cached values; the timestamps to return.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReadConfig {

    private Map<String, Map<String, String>> nodeAttributesMap;

    private Double maxAge;

    private TimestampsToReturn timestampsToReturn;
}
