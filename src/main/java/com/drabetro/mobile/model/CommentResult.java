package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a like or report of a comment (mobile/comment/support, /report data).
 */
public class CommentResult {
    private final int count;
    private boolean state;

    /**
     * count is required. state is not read from JSON and stays false until setState is called.
     */
    public CommentResult(JSONObject o) throws DataException {
        try {
            count = o.getInt("count");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
    }

    /**
     * isSuccess reports only what was set here.
     */
    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isSuccess() {
        return state;
    }
}
