package com.selvavel.model.cep;

/**
 * How the platform handles incoming data: stored and processed, or processed only.
 */
public enum ProcessingMode {
    PERSISTENT, TRANSIENT
}
