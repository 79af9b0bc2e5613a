package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a file upload (mobile/upload/upload, also the video upload): the stored file's
 * id and URL. A reply with state false has neither and is refused.
 */
public class UploadResult {
    private final int id;
    private final String url;

    public UploadResult(JSONObject o) throws DataException {
        try {
            // state is checked before data, so a failed reply without data reports the server's
            // message instead of a missing key.
            if (!o.getBoolean("state")) {
                throw new DataException(o.optString("message"));
            }
            JSONObject data = o.getJSONObject("data");
            // id is required; url may be empty.
            id = data.getInt("id");
            url = data.optString("url");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
    }

    public int getId() {
        return id;
    }

    /**
     * This returns the stored file's URL for any upload, not only videos.
     */
    public String getVideoUrl() {
        return url;
    }
}
