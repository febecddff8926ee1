/*
 * Holds a node id string together with a parent Node, with getters, setters, an empty constructor
 * and one that sets both fields.
 */
package com.selvavel.opcua.client.model;

import c8y.ua.Node;

public class ScanData {

    private String nodeId;
    private Node parentNode;

    public String getNodeId() {
        return nodeId;
    }

    public Node getParentNode() {
        return parentNode;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setParentNode(Node parentNode) {
        this.parentNode = parentNode;
    }

    public ScanData() {
    }

    public ScanData(String nodeId, Node parentNode) {
        this.nodeId = nodeId;
        this.parentNode = parentNode;
    }
}
