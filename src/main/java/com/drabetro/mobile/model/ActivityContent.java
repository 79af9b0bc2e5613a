/*
 * Holds one event parsed from a JSON object. contentid is required, and its absence ends
 * construction with DataException. Every other field falls back to the org.json default, an empty
 * string or 0. All fields are final and are read only through getters.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event (mobile/activity/content data): its page, place, times and sign-up period.
 */
public class ActivityContent {
    private final int contentId;
    private final String title;
    private final String thumb;
    private final String content;
    private final String address;
    private final String url;
    private final long startTime;
    private final long endTime;
    private final long signStart;
    private final long signEnd;
    private final int joinCount;

    public ActivityContent(JSONObject o) throws DataException {
        try {
            contentId = o.getInt("contentid");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        thumb = o.optString("thumb");
        content = o.optString("content");
        address = o.optString("address");
        url = o.optString("url");
        // optLong also accepts numbers given as strings; a missing or unparsable value gives 0.
        startTime = o.optLong("starttime");
        endTime = o.optLong("endtime");
        signStart = o.optLong("signstart");
        signEnd = o.optLong("signend");
        // A missing count reads as 0, the same as an event nobody has joined.
        joinCount = o.optInt("joincount");
    }

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    /** The event's description (HTML). */
    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public String getUrl() {
        return url;
    }

    /** Times in seconds since the epoch, 0 when not set. */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getSignStart() {
        return signStart;
    }

    public long getSignEnd() {
        return signEnd;
    }

    public int getJoinCount() {
        return joinCount;
    }
}
