/*
 * Parses a live broadcast, requiring only "contentid"; the other fields take "" or 0 when absent,
 * and the no-argument constructor leaves every field at its default.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live broadcast (mobile/live/content data).
 */
public class LiveDetail {
    private int contentId;
    private String title;
    private String description;
    private String source;
    private String thumb;
    private String videoUrl;
    /**
     * Raw "status" from the server, read only through isPlayable; an absent key gives 0, so the
     * broadcast counts as not playable.
     */
    private int status;

    public LiveDetail() {
    }

    public LiveDetail(JSONObject o) throws DataException {
        try {
            // A missing or non-integer contentid is rewrapped from JSONException into
            // DataException with the same message.
            contentId = o.getInt("contentid");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        description = o.optString("description");
        source = o.optString("source");
        thumb = o.optString("thumb");
        videoUrl = o.optString("videourl");
        status = o.optInt("status");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getThumb() {
        return thumb;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** Status 1: the broadcast is on and can be played. */
    public boolean isPlayable() {
        return status == 1;
    }
}
