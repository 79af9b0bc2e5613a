/*
 * Parses a survey: its questions, built with SignUpField as sign-up forms are, plus title, texts,
 * images, time window, join count and login flag. Only the "fields" array is required; the other
 * keys take "" or 0 when absent, and the no-argument constructor yields an empty survey.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A survey with its questions (mobile/survey/content data).
 */
public class SurveyInfo {
    private String title;
    private String description;
    private String url;
    private String thumb;
    private String imageUrl;
    private long startTime;
    private long endTime;
    private int joinCount;
    private int needLogin;
    private ArrayList<SignUpField> fields = new ArrayList<SignUpField>();

    public SurveyInfo() {
    }

    public SurveyInfo(JSONObject o) throws DataException {
        try {
            // The questions are parsed before the optional keys, so a missing fields array or a
            // non-object entry throws DataException before anything else is read.
            JSONArray array = o.getJSONArray("fields");
            for (int i = 0; i < array.length(); i++) {
                fields.add(new SignUpField(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        description = o.optString("description");
        url = o.optString("url");
        thumb = o.optString("thumb");
        // imageUrl comes from the "image" key, separate from "thumb" above.
        imageUrl = o.optString("image");
        // optLong gives 0 for an absent start or end time, which the getters treat as unset.
        startTime = o.optLong("starttime");
        endTime = o.optLong("endtime");
        joinCount = o.optInt("joincount");
        needLogin = o.optInt("needlogin");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** Seconds since the epoch, 0 when not set. */
    public long getStartTime() {
        return startTime;
    }

    /** Seconds since the epoch, 0 when not set. */
    public long getEndTime() {
        return endTime;
    }

    public int getJoinCount() {
        return joinCount;
    }

    /** 1 when only a logged-in user may answer. */
    public int getNeedLogin() {
        return needLogin;
    }

    public ArrayList<SignUpField> getFields() {
        return fields;
    }
}
