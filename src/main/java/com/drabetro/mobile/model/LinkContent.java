/*
 * Parses a link item in which only "url", the page to load, is required; title, sharing fields,
 * comment count, comment permission and topic id fall back to "" or 0.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link item (style 3; mobile/link/content data): the page to show and how to share it.
 */
public class LinkContent {
    private final String title;
    private final String contentUrl;
    private final String shareUrl;
    private final String shareContent;
    private final String shareImage;
    private final int commentCount;
    private final int commentStatus;
    private final int topicId;

    /**
     * getString fails on a missing url; the JSONException is rewrapped as DataException with its
     * message.
     */
    public LinkContent(JSONObject o) throws DataException {
        try {
            contentUrl = o.getString("url");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        shareUrl = o.optString("shareurl");
        // The share text comes from the item's "summary" key, not from a share-specific key.
        shareContent = o.optString("summary");
        shareImage = o.optString("shareimage");
        commentCount = o.optInt("commentcount");
        // commentStatus mirrors "allowcomment"; an absent key reads as 0, which getCommentStatus
        // reports as not commentable.
        commentStatus = o.optInt("allowcomment");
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

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImage() {
        return shareImage;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /** 1 when the item may be commented on. */
    public int getCommentStatus() {
        return commentStatus;
    }

    public int getTopicId() {
        return topicId;
    }
}
