package com.prosysopc.ua.stack.core;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves.
 * How a monitored value must change before it is reported.
 */
public enum DeadbandType {
    None, Absolute, Percent
}
