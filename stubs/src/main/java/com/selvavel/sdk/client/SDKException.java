package com.selvavel.sdk.client;

/**
 * Stand-in for the platform SDK's type of the same name: a failed platform call and its HTTP status.
 */
public class SDKException extends RuntimeException {

    private final int httpStatus;

    public SDKException(int httpStatus, String message) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
