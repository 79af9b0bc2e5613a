package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * A list entry that opens a detail screen by its content type (the modelid: 1 article,
 * 2 pictures, 3 link, 4 video, ...).
 */
public class NewsItem extends DrabeTroItemBase {
    private static final long serialVersionUID = 1L;
    protected int contentType;

    /**
     * This is for subclasses that fill their fields themselves; contentType stays 0 until they do.
     */
    protected NewsItem() {
    }

    /** The entry's fields, with defaultType when it names no modelid. */
    protected NewsItem(JSONObject o, int defaultType) throws DataException {
        super(o);
        // A missing or non-numeric modelid falls back to defaultType.
        contentType = o.optInt("modelid", defaultType);
    }

    public int getContentType() {
        return contentType;
    }
}
