package com.drabetro.mobile.exception;

/**
 * Any failure of the app's own operations (base of the server/API exceptions).
 */
public class AppException extends Exception {
    /**
     * No-message form; the whole exception chain below reaches Exception() through here.
     */
    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }
}
