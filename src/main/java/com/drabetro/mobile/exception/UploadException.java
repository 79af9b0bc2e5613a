package com.drabetro.mobile.exception;

/**
 * An upload to the API failed (file missing or transfer error).
 */
public class UploadException extends ServerException {
    /**
     * ApiException's no-message constructor reaches AppException() through here.
     */
    public UploadException() {
    }

    public UploadException(String message) {
        super(message);
    }
}
