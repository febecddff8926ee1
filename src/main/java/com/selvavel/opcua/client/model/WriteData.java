package com.selvavel.opcua.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Values to write, as texts by node id; each is parsed into its node's data type.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WriteData {

    private Map<String, String> values = new LinkedHashMap<>();
}
