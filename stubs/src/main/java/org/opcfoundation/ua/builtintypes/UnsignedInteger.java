package org.opcfoundation.ua.builtintypes;

import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * An unsigned 32-bit integer.
 */
public final class UnsignedInteger {

    private final UInteger milo;

    public UnsignedInteger(long value) {
        this.milo = Unsigned.uint(value);
    }

    /**
     * Throws NumberFormatException for a text that is not such a number.
     */
    public static UnsignedInteger parseUnsignedInteger(String text) {
        return new UnsignedInteger(Long.parseLong(text.trim()));
    }

    public UInteger toMilo() {
        return milo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnsignedInteger && milo.equals(((UnsignedInteger) o).milo);
    }

    @Override
    public int hashCode() {
        return milo.hashCode();
    }

    @Override
    public String toString() {
        return milo.toString();
    }
}
