/*
 * Reads a video's detail from JSON. Only "videourl" is required, and its absence raises
 * DataException before any other field is read. The one-argument constructor passes a null base
 * directory, so the URL stays as sent. With a base directory, a URL not starting with "http" is
 * joined to it as a local path. Other fields default to "" or 0.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video (mobile/video/content data, or the data of an offline package).
 */
public class VideoDetail {
    private String title;
    private String description;
    private String publishTime;
    private String source;
    private String shareUrl;
    private String thumbUrl;
    private String videoUrl;
    private int allowComment;
    private int topicId;

    /**
     * This constructor leaves every String field null and both ints 0.
     */
    public VideoDetail() {
    }

    public VideoDetail(JSONObject o) throws DataException {
        this(o, null);
    }

    /** From an offline package: a relative video path resolves against its base directory. */
    public VideoDetail(JSONObject o, String baseDir) throws DataException {
        try {
            videoUrl = o.getString("videourl");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        // For example, baseDir "/sd/pkg" and "v/1.mp4" give "/sd/pkg/v/1.mp4". An "https" URL also
        // starts with "http", so it is kept.
        if (baseDir != null && !videoUrl.startsWith("http")) {
            videoUrl = baseDir + "/" + videoUrl;
        }
        title = o.optString("title");
        description = o.optString("description");
        publishTime = o.optString("published");
        source = o.optString("source");
        shareUrl = o.optString("shareurl");
        thumbUrl = o.optString("thumb");
        allowComment = o.optInt("allowcomment");
        topicId = o.optInt("topicid");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Publication time in seconds since the epoch, as text ("" when unknown). */
    public String getPublishTime() {
        return publishTime;
    }

    public String getSource() {
        return source;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public int getTopicId() {
        return topicId;
    }
}
