/*
 * Pairs a mapping action with the id of the device it came from, as a Lombok data holder with
 * builder and constructors.
 */
package com.selvavel.opcua.common.model.mapping;

import com.selvavel.model.idtype.GId;
import com.selvavel.opcua.common.model.mapping.action.MappingAction;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExecutableMappingAction {
    private GId sourceDeviceId;
    private MappingAction mappingAction;
}
