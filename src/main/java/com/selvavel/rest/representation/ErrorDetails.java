/*
 * Holds the message, class name and stack trace text of an exception as plain strings. Every
 * getter is marked so that svenson leaves the property out of the JSON when it is null.
 */
package com.selvavel.rest.representation;

import org.svenson.JSONProperty;

/**
 * The exception behind an error, for debugging.
 */
public class ErrorDetails {

    private String exceptionMessage;
    private String expectionClass;
    private String expectionStackTrace;

    @JSONProperty(ignoreIfNull = true)
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    /**
     * The JSON property name follows the getter, so it is written as expectionClass.
     */
    @JSONProperty(ignoreIfNull = true)
    public String getExpectionClass() {
        return expectionClass;
    }

    public void setExpectionClass(String expectionClass) {
        this.expectionClass = expectionClass;
    }

    @JSONProperty(ignoreIfNull = true)
    public String getExpectionStackTrace() {
        return expectionStackTrace;
    }

    public void setExpectionStackTrace(String expectionStackTrace) {
        this.expectionStackTrace = expectionStackTrace;
    }
}
