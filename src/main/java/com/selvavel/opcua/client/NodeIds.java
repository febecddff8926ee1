package com.selvavel.opcua.client;

/**
 * Rules for the node ids and browse names in browse paths.
 */
public final class NodeIds {

    /**
     * Marks a browse path segment whose rest is a regular expression that browse names are matched
     * against, e.g. "regex:Sensor[0-9]+".
     */
    public static final String REGEX_PREFIX = "regex:";

    private NodeIds() {
    }

    public static boolean isRegexUsed(String browsePathSegment) {
        return browsePathSegment != null && browsePathSegment.startsWith(REGEX_PREFIX);
    }
}
