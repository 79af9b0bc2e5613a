/*
 * One vote option read with optInt and optString, so a missing key gives 0 or "" instead of an
 * error. The option id comes from "optionid". All fields are final, so a changed count needs a new
 * object.
 */
package com.drabetro.mobile.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An option of a vote with its vote count.
 */
public class VoteItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int id;
    private final String title;
    private final String thumb;
    private final int count;

    public VoteItem(JSONObject o) {
        id = o.optInt("optionid");
        title = o.optString("title");
        thumb = o.optString("thumb");
        count = o.optInt("count");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public int getCount() {
        return count;
    }
}
