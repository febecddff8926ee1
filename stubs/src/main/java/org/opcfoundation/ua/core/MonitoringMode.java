package org.opcfoundation.ua.core;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * Whether a monitored item samples and reports.
 */
public enum MonitoringMode {
    Disabled, Sampling, Reporting
}
