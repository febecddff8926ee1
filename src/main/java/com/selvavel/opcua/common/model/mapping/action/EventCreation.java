package com.selvavel.opcua.common.model.mapping.action;

import org.svenson.AbstractDynamicProperties;

/**
 * Creates an event from a mapped node's value. Its settings are kept as dynamic properties.
 */
public class EventCreation extends AbstractDynamicProperties {
}
