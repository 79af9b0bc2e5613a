package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * A news, vote or survey list entry; also carries a pushed item (content id, model id, open flag).
 */
public class NewsArticle extends NewsItem {
    private static final long serialVersionUID = 1L;
    private String content;
    private String published;
    private boolean open;

    /**
     * This constructor fills only the ids and the flag, so content and published stay null and the
     * compare key reads "42_null".
     */
    public NewsArticle(int contentId, int modelId, boolean open) {
        this.contentId = contentId;
        this.contentType = modelId;
        this.open = open;
    }

    public NewsArticle(JSONObject o, String time) throws DataException {
        this(o, 0, time);
    }

    public NewsArticle(JSONObject o, int catId, String time) throws DataException {
        // An entry naming no modelid is treated as type 1.
        super(o, 1);
        content = o.optString("summary");
        published = o.optString("published");
    }

    public String getContent() {
        return content;
    }

    /** Identifies the entry when a fresh first page is compared with the cached one. */
    public String getCompareKey() {
        return contentId + "_" + published;
    }

    /** True when a pushed item is waiting to be opened. */
    public boolean isOpen() {
        return open;
    }
}
