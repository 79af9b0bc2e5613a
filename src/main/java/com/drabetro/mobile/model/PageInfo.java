package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state of a list: the server time of its first page, the last page loaded and whether
 * more pages follow (also as the first page reported it). Stored as toJson() text.
 */
public class PageInfo {
    /**
     * This starts as "" because JSONObject.put with a null value removes the key, and toJson would
     * then drop "time".
     */
    private String time = "";
    private int page;
    private boolean more;
    private boolean firstPageMore;

    public PageInfo() {
    }

    /**
     * Missing keys read as "", 0 and false.
     */
    public PageInfo(JSONObject o) {
        time = o.optString("time");
        page = o.optInt("page");
        more = o.optBoolean("more");
        firstPageMore = o.optBoolean("firstpagemore");
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("time", time).put("page", page).put("more", more).put("firstpagemore", firstPageMore);
        } catch (JSONException e) {
            // put only fails on a null key or a non-finite number, and neither can occur here.
            throw new IllegalStateException(e);
        }
        return o;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean hasMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setFirstPageMore(boolean firstPageMore) {
        this.firstPageMore = firstPageMore;
    }
}
