/*
 * Turns one JSON object of the comment list into an immutable comment, in which only the id is
 * required.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment of the built-in comment list (mobile/comment/index).
 */
public class CommentDetail extends ListItem {
    private static final long serialVersionUID = 1L;
    private final int commentId;
    private final int authorId;
    private final String nickname;
    private final String location;
    private final String content;
    private final String time;

    /**
     * getInt fails on a missing "commentid" or one not convertible to an int; the JSONException is
     * rewrapped as DataException with its message, so callers handle one checked type, while the
     * other keys use opt* and give "" or 0 when absent.
     */
    public CommentDetail(JSONObject o) throws DataException {
        try {
            commentId = o.getInt("commentid");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        authorId = o.optInt("authorid");
        nickname = o.optString("nickname");
        location = o.optString("location");
        content = o.optString("content");
        time = o.optString("time");
        // The avatar goes into the inherited imagePath, where list code reads it through
        // ListItem.getImagePath without knowing the subclass.
        imagePath = o.optString("avatar");
    }

    public int getCommentId() {
        return commentId;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
