/*
 * A Changyan comment read from JSON. "id" is required and raises DataException when missing, while
 * content and create time default to "" and 0. The author's nickname comes from a nested "user"
 * object. A missing object gives an empty nickname, not a null user.
 */
package com.drabetro.mobile.model.comment;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Changyan comment: id, text, creation time (ms) and author.
 */
public class CommentInfo {
    private final long id;
    public String content;
    public long createTime;
    public User user;

    public CommentInfo(JSONObject o) throws DataException {
        try {
            id = o.getLong("id");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        content = o.optString("content");
        createTime = o.optLong("createtime");
        user = new User();
        JSONObject u = o.optJSONObject("user");
        user.nickname = u == null ? "" : u.optString("nickname");
    }

    public long getId() {
        return id;
    }

    /** The comment's author. */
    public static class User {
        public String nickname;
    }
}
