package com.prosysopc.ua.client;

import java.math.BigInteger;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.milo.opcua.stack.core.BuiltinDataType;
import org.eclipse.milo.opcua.stack.core.types.builtin.DateTime;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UByte;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.ULong;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * Parses the text of a value into the built-in data type that a node id names.
 */
public class DataTypeConverter {

    private static final Map<Class<?>, Function<String, Object>> PARSERS = Map.ofEntries(
            Map.entry(Boolean.class, Boolean::valueOf),
            Map.entry(Byte.class, Byte::valueOf),
            Map.entry(UByte.class, text -> Unsigned.ubyte(Short.parseShort(text))),
            Map.entry(Short.class, Short::valueOf),
            Map.entry(UShort.class, text -> Unsigned.ushort(Integer.parseInt(text))),
            Map.entry(Integer.class, Integer::valueOf),
            Map.entry(UInteger.class, text -> Unsigned.uint(Long.parseLong(text))),
            Map.entry(Long.class, Long::valueOf),
            Map.entry(ULong.class, text -> Unsigned.ulong(new BigInteger(text))),
            Map.entry(Float.class, Float::valueOf),
            Map.entry(Double.class, Double::valueOf),
            Map.entry(String.class, text -> text),
            Map.entry(DateTime.class, text -> new DateTime(Date.from(Instant.parse(text)))),
            Map.entry(org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText.class, text -> new LocalizedText(text, null)));

    /**
     * Throws IllegalArgumentException for a type that is not a built-in scalar type, and for a text
     * that is not a value of the type.
     */
    public Variant parseVariant(String value, NodeId dataTypeId) {
        Class<?> type = BuiltinDataType.getBackingClass(dataTypeId.toMilo());
        Function<String, Object> parser = type == null ? null : PARSERS.get(type);
        if (parser == null) {
            throw new IllegalArgumentException("Unsupported data type " + dataTypeId);
        }
        try {
            return new Variant(parser.apply(value.trim()));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("'" + value + "' is not a value of " + dataTypeId, e);
        }
    }
}
