package com.drabetro.mobile.exception;

/**
 * An upload to the API failed (file missing or transfer error).
 */
public class ApiException2 extends ServerException {
    public ApiException2() {
    }

    public ApiException2(String message) {
        super(message);
    }
}
