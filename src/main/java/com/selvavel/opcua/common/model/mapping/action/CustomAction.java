package com.selvavel.opcua.common.model.mapping.action;

/**
 * A mapping action that a user defines, such as an HTTP call.
 */
public class CustomAction extends MappingAction {

    @Override
    public CustomAction copy() {
        return copyTo(new CustomAction());
    }
}
