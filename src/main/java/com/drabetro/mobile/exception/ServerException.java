package com.drabetro.mobile.exception;

/**
 * A failure reported by, or on the way to, the content server.
 */
public class ServerException extends AppException {
    /**
     * The subclasses' no-message constructors chain through here, leaving the message null.
     */
    public ServerException() {
    }

    public ServerException(String message) {
        super(message);
    }
}
