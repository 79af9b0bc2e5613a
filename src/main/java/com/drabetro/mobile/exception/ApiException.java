package com.drabetro.mobile.exception;

/**
 * An API call failed: no connection, an HTTP error or an unreadable reply; the message is shown to the user.
 */
public class ApiException extends UploadException {
    /**
     * No-message form; getMessage() then returns null, so nothing is shown to the user.
     */
    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }
}
