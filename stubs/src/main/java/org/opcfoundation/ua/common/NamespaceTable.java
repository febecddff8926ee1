package org.opcfoundation.ua.common;

import java.util.Arrays;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The namespace URIs of a server by their index.
 */
public final class NamespaceTable {

    private final String[] uris;

    public NamespaceTable(String[] uris) {
        this.uris = uris.clone();
    }

    /**
     * -1 for a URI that the table lacks.
     */
    public int getIndex(String uri) {
        return Arrays.asList(uris).indexOf(uri);
    }

    @Override
    public String toString() {
        return Arrays.toString(uris);
    }
}
