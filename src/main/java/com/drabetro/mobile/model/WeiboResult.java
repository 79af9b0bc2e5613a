package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the official weibo (mobile/weibo/index reply: "user" and a "data" array); the next
 * page is asked for after the last post's id and time.
 */
public class WeiboResult extends ListItem {
    private static final long serialVersionUID = 1L;
    private final WeiboUser user;
    private final List<WeiboItem> items = new ArrayList<WeiboItem>();

    public WeiboResult(JSONObject o) throws DataException {
        JSONObject u = o.optJSONObject("user");
        // The user block is optional; without it getUser returns null rather than an empty user.
        user = u == null ? null : new WeiboUser(u);
        JSONArray array = o.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new WeiboItem(item));
            }
        }
    }

    public WeiboUser getUser() {
        return user;
    }

    public List<WeiboItem> getItems() {
        return items;
    }

    /**
     * The last post's id and time ask for the next page. An empty page gives empty strings for
     * both.
     */
    public String getLastId() {
        return items.isEmpty() ? "" : items.get(items.size() - 1).getId();
    }

    public String getLastTime() {
        return items.isEmpty() ? "" : items.get(items.size() - 1).getTime();
    }
}
