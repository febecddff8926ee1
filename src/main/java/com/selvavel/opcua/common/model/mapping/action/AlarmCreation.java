package com.selvavel.opcua.common.model.mapping.action;

import org.svenson.AbstractDynamicProperties;

/**
 * Raises an alarm from a mapped node's value. Its settings are kept as dynamic properties.
 */
public class AlarmCreation extends AbstractDynamicProperties {
}
