package com.selvavel.opcua.common.model.mapping;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Limits the nodes that a device type is applied to.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApplyConstraints {

    private List<String> browsePathMatchesRegex;
}
