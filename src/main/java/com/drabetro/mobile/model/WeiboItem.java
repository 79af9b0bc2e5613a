/*
 * One weibo post read from JSON. Only "id" is required, and its absence raises DataException
 * before the other fields are read. The picture goes into ListItem's inherited imagePath, and both
 * counts default to 0. WeiboResult takes the last post's id and time to ask for the next page.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weibo post (mobile/weibo/content data, entries of mobile/weibo/index and /comments).
 */
public class WeiboItem extends ListItem {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String name;
    private final String text;
    private final String time;
    private final int commentCount;
    private final int repostCount;

    public WeiboItem(JSONObject o) throws DataException {
        try {
            id = o.getString("id");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        name = o.optString("name");
        text = o.optString("text");
        time = o.optString("time");
        // Assigns the field inherited from ListItem, read from the "image" key, rather than a
        // field of this class.
        imagePath = o.optString("image");
        commentCount = o.optInt("commentcount");
        repostCount = o.optInt("repostcount");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getRepostCount() {
        return repostCount;
    }
}
