package com.drabetro.mobile.exception;

/**
 * A JSON reply lacks a field a model needs.
 */
public class DataException extends Exception {
    /**
     * Checked, and not an AppException, so callers catch it separately.
     */
    public DataException(String message) {
        super(message);
    }
}
