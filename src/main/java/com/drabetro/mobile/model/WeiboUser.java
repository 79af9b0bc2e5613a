/*
 * The official weibo account's profile, read leniently: every field is optional and defaults to ""
 * or 0, and the constructor declares no exception. "fans" becomes the audience count and "follows"
 * becomes the listen count.
 */
package com.drabetro.mobile.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The official weibo account shown above the weibo list.
 */
public class WeiboUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String uid;
    private final String name;
    private final String avatarUrl;
    private final int audienceCount;
    private final int listenCount;

    public WeiboUser(JSONObject o) {
        uid = o.optString("uid");
        name = o.optString("name");
        avatarUrl = o.optString("avatar");
        audienceCount = o.optInt("fans");
        listenCount = o.optInt("follows");
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getAudienceCount() {
        return audienceCount;
    }

    public int getListenCount() {
        return listenCount;
    }
}
