/*
 * Holds one mapping from an event type id and browse path to attributes, optional alarm and event
 * creation actions and a target device id; Lombok generates accessors, equality, the builder and
 * both constructors.
 */
package com.selvavel.opcua.common.model.mapping;

import c8y.ua.data.BrowsePathProperty;
import com.selvavel.opcua.common.model.mapping.action.AlarmCreation;
import com.selvavel.opcua.common.model.mapping.action.EventCreation;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * toBuilder lets callers derive an adjusted copy without changing this mapping.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class UaEventMapping implements BrowsePathProperty {
    /**
     * Null is rejected only when a Bean Validation validator checks this object; setters and the
     * builder accept it.
     */
    @NotNull(message = "Event type id must not be empty")
    private String eventTypeId;

    @NotNull(message = "Browse path must not be empty")
    private List<String> browsePath;
    private List<String> attributes;

    private AlarmCreation alarmCreation;
    private EventCreation eventCreation;
    private String targetDeviceId;
}
