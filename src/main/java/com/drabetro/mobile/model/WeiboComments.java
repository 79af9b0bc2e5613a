/*
 * Collects the comments of a weibo post from the reply's "data" array. A missing array gives an
 * empty list and non-object entries are skipped. One entry without an "id" makes the whole
 * constructor throw DataException.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one weibo post (mobile/weibo/comments reply: a "data" array of posts).
 */
public class WeiboComments {
    private final List<WeiboItem> items = new ArrayList<WeiboItem>();

    public WeiboComments(JSONObject o) throws DataException {
        JSONArray array = o.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new WeiboItem(item));
            }
        }
    }

    public List<WeiboItem> getItems() {
        return items;
    }
}
