/*
 * Holds one mapping entry for a browse path, linking it to optional measurement, event, alarm and
 * HTTP post actions; Lombok generates accessors, builder and constructors.
 */
package com.selvavel.opcua.common.model.mapping;

import c8y.ua.data.BrowsePathProperty;
import com.selvavel.opcua.common.model.mapping.action.AlarmCreation;
import com.selvavel.opcua.common.model.mapping.action.EventCreation;
import com.selvavel.opcua.common.model.mapping.action.HttpPostAction;
import com.selvavel.opcua.common.model.mapping.action.MeasurementCreation;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.svenson.AbstractDynamicProperties;

@Data
@EqualsAndHashCode(of = "browsePath")
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class DeviceTypeMappingEntry extends AbstractDynamicProperties implements BrowsePathProperty {

    /**
     * Checked only when a validator runs; only null is rejected, so an empty list passes.
     */
    @NotNull(message = "Browse path must not be empty")
    private List<String> browsePath;

    private String name;

    private String referencedNodeId;

    private MeasurementCreation measurementCreation;

    private EventCreation eventCreation;

    private AlarmCreation alarmCreation;

    private HttpPostAction customAction;

}
