/*
 * Converts values between Milo's types and the stack's types, both ways. The stack's QualifiedName
 * is not used here: a QualifiedName read here comes back as its parseable string. A LocalizedText
 * written here keeps its text, but its locale is always replaced by English.
 */
package com.prosysopc.ua.client;

import java.lang.reflect.Array;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Argument;

/**
 * Part of the stand-in for the OPC UA SDK, which no registry serves; it hands on to Eclipse Milo.
 * Turns values read with Milo into the stack's types, and back for writes and calls. Structures are
 * decoded; arrays become Object arrays.
 */
final class Values {

    private Values() {
    }

    static Object fromMilo(Object value, OpcUaClient client) {
        if (value instanceof ExtensionObject) {
            return fromMilo(((ExtensionObject) value).decode(client.getStaticSerializationContext()), client);
        } else if (value instanceof org.eclipse.milo.opcua.stack.core.types.structured.Argument) {
            org.eclipse.milo.opcua.stack.core.types.structured.Argument argument = (org.eclipse.milo.opcua.stack.core.types.structured.Argument) value;
            UInteger[] dimensions = argument.getArrayDimensions();
            return new Argument(argument.getName(), new NodeId(argument.getDataType()),
                    dimensions == null ? null : java.util.Arrays.stream(dimensions).map(d -> new UnsignedInteger(d.longValue())).toArray(UnsignedInteger[]::new),
                    (LocalizedText) fromMilo(argument.getDescription(), client));
        } else if (value instanceof org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText) {
            org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText text = (org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText) value;
            return new LocalizedText(text.getText(), text.getLocale());
        } else if (value instanceof org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName) {
            return ((org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName) value).toParseableString();
        } else if (value instanceof org.eclipse.milo.opcua.stack.core.types.builtin.NodeId) {
            return new NodeId((org.eclipse.milo.opcua.stack.core.types.builtin.NodeId) value);
        } else if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
            Object[] result = new Object[Array.getLength(value)];
            for (int i = 0; i < result.length; i++) {
                result[i] = fromMilo(Array.get(value, i), client);
            }
            return result;
        }
        return value;
    }

    static Object toMilo(Object value) {
        if (value instanceof NodeId) {
            return ((NodeId) value).toMilo();
        } else if (value instanceof UnsignedInteger) {
            return ((UnsignedInteger) value).toMilo();
        } else if (value instanceof LocalizedText) {
            return org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText.english(((LocalizedText) value).getText());
        }
        return value;
    }
}
