/*
 * Holds an externally linked article parsed from JSON. url is required and becomes the content
 * url, the share picture comes from shareimage, and the other fields default to an empty string or
 * 0.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article shown from an external link (style 11; mobile/eventlive/content data).
 */
public class ArticleItem {
    private final String title;
    private final String contentUrl;
    private final String shareUrl;
    private final String imageUrl;
    private final String summary;
    private final String thumb;
    private final int allowComment;
    private final int topicId;

    public ArticleItem(JSONObject o) throws DataException {
        try {
            // A missing url ends construction with DataException carrying the JSONException
            // message.
            contentUrl = o.getString("url");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        shareUrl = o.optString("shareurl");
        // The imageUrl field is filled from shareimage, not from a key of its own name.
        imageUrl = o.optString("shareimage");
        summary = o.optString("summary");
        thumb = o.optString("thumb");
        // allowcomment and topicid read as 0 when absent.
        allowComment = o.optInt("allowcomment");
        topicId = o.optInt("topicid");
    }

    public String getTitle() {
        return title;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumb() {
        return thumb;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public int getTopicId() {
        return topicId;
    }
}
