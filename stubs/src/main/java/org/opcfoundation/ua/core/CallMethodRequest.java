package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A call of a method of an object with its input arguments.
 */
public final class CallMethodRequest {

    private final NodeId objectId;
    private final NodeId methodId;
    private final Variant[] inputArguments;

    public CallMethodRequest(NodeId objectId, NodeId methodId, Variant[] inputArguments) {
        this.objectId = objectId;
        this.methodId = methodId;
        this.inputArguments = inputArguments;
    }

    public NodeId getObjectId() {
        return objectId;
    }

    public NodeId getMethodId() {
        return methodId;
    }

    public Variant[] getInputArguments() {
        return inputArguments;
    }
}
