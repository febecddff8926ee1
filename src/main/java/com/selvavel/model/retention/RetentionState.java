package com.selvavel.model.retention;

/**
 * The state of the data retention manager.
 */
public class RetentionState {

    public enum RetentionStateType {
        IDLE, RUNNING
    }
}
