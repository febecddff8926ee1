package org.opcfoundation.ua.builtintypes;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves.
 * An OPC UA status code: its two highest bits give the severity (00 good, 01 uncertain, 10 bad).
 */
public class StatusCode {

    private final long value;

    public StatusCode(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public boolean isNotGood() {
        return (value & 0xC0000000L) != 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatusCode && ((StatusCode) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.format("StatusCode(0x%08X)", value);
    }
}
