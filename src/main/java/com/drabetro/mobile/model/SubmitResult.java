/*
 * Reads the reply to a submitted form, where "state" is required and must read as a boolean and
 * "message" defaults to an empty string.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a submitted form ("state" and "message").
 */
public class SubmitResult {
    private final boolean success;
    private final String message;

    public SubmitResult(JSONObject o) throws DataException {
        try {
            // A missing or non-boolean state is rewrapped as DataException.
            success = o.getBoolean("state");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        message = o.optString("message");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
