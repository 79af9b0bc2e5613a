/*
 * Parses an article from a JSON object that must have contentid and content, and writes it back
 * with toJson under the same keys. Reading its own toJson output therefore gives the same article,
 * except that a package base directory has already been turned into baseurl.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article (mobile/article/content data, or the data of an offline package). Kept in the
 * article cache as its toJson() text.
 */
public class Article {
    private final int contentId;
    private final String title;
    private final String content;
    private final String baseUrl;
    private final String url;
    private final String summary;
    private final String thumb;
    private final String shareImage;
    private final int commentCount;
    private final int allowComment;
    private final int topicId;

    public Article(JSONObject o) throws DataException {
        // A null base directory makes the base url come from the JSON's baseurl field.
        this(o, null);
    }

    /** From an offline package: relative resources resolve against its base directory. */
    public Article(JSONObject o, String baseDir) throws DataException {
        try {
            contentId = o.getInt("contentid");
            // Both fields are required: if either is missing, DataException is thrown before any
            // other field is read.
            content = o.getString("content");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        baseUrl = baseDir == null ? o.optString("baseurl") : "file://" + baseDir + "/";
        url = o.optString("url");
        summary = o.optString("summary");
        thumb = o.optString("thumb");
        shareImage = o.optString("shareimage");
        commentCount = o.optInt("commentcount");
        allowComment = o.optInt("allowcomment");
        topicId = o.optInt("topicid");
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            // The keys match the ones the constructor reads, so new Article(toJson()) rebuilds the
            // same values.
            o.put("contentid", contentId).put("title", title).put("content", content).put("baseurl", baseUrl)
                    .put("url", url).put("summary", summary).put("thumb", thumb).put("shareimage", shareImage)
                    .put("commentcount", commentCount).put("allowcomment", allowComment).put("topicid", topicId);
        } catch (JSONException e) {
            // JSONException is a checked exception, so it is rewrapped to keep toJson free of a
            // throws clause.
            throw new IllegalStateException(e);
        }
        return o;
    }

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumb() {
        return thumb;
    }

    public String getShareImage() {
        return shareImage;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public int getTopicId() {
        return topicId;
    }
}
