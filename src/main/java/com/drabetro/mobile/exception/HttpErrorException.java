/*
 * Checked HTTP error type built on HttpException, with or without a message.
 */
package com.drabetro.mobile.exception;

import org.apache.http.HttpException;

public class HttpErrorException extends HttpException {
    public HttpErrorException() {
        super();
    }

    public HttpErrorException(String message) {
        super(message);
    }
}
