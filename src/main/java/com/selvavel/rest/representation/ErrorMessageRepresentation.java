package com.selvavel.rest.representation;

import org.svenson.JSONProperty;

/**
 * The body of an error response: an error code, a message, a link to the documentation and,
 * when enabled, the details of the exception.
 */
public class ErrorMessageRepresentation extends BaseResourceRepresentation {

    private String error;
    private String message;
    private String info;
    private ErrorDetails details;

    @JSONProperty(ignoreIfNull = true)
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @JSONProperty(ignoreIfNull = true)
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @JSONProperty(ignoreIfNull = true)
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @JSONProperty(ignoreIfNull = true)
    public ErrorDetails getDetails() {
        return details;
    }

    public void setDetails(ErrorDetails details) {
        this.details = details;
    }

    @Override
    public String toString() {
        return "ErrorMessageRepresentation{error=" + error + ", message=" + message + ", info=" + info + '}';
    }
}
