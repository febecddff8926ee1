package com.selvavel.opcua.common.model.mapping.action;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.svenson.AbstractDynamicProperties;

/**
 * What is done with a mapped node's value. Properties that no subclass declares are kept as
 * dynamic properties.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
public class MappingAction extends AbstractDynamicProperties {

    private String type;

    /**
     * A new action with the same type and dynamic properties.
     */
    public MappingAction copy() {
        return copyTo(new MappingAction());
    }

    /**
     * Gives the copy this action's type and dynamic properties.
     */
    protected <T extends MappingAction> T copyTo(T copy) {
        copy.setType(type);
        for (String name : propertyNames()) {
            copy.setProperty(name, getProperty(name));
        }
        return copy;
    }
}
