package com.drabetro.mobile.exception;

/**
 * The API replied with an empty data list.
 */
public class ApiEmptyDataException extends ApiException {
    /**
     * Carries no message, so getMessage() returns null for this case.
     */
    public ApiEmptyDataException() {
    }
}
