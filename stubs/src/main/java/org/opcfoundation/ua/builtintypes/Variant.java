package org.opcfoundation.ua.builtintypes;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A value of any OPC UA type; an array is an Object array.
 */
public final class Variant {

    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value instanceof Object[] ? java.util.Arrays.deepToString((Object[]) value) : String.valueOf(value);
    }
}
