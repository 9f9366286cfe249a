/*
 * Stand-in for the old Qiniu upload SDK, which can't be had here (see com.qiniu.io.IO).
 */
package com.qiniu.rs;

/**
 * The outcome of an upload: the HTTP status (0 when no answer came), the body, and the error.
 */
public class CallRet {

    private final int statusCode;
    private final String response;
    private final Exception exception;

    public CallRet(int statusCode, String response, Exception exception) {
        this.statusCode = statusCode;
        this.response = response;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{statusCode=" + statusCode + ", response=" + response
                + ", exception=" + exception + "}";
    }
}
