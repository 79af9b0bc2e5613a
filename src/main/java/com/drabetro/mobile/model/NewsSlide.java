package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * A slide of a channel's slide show: content id, model id, title and picture.
 */
public class NewsSlide extends NewsItem {
    private static final long serialVersionUID = 1L;

    public NewsSlide(JSONObject o) throws DataException {
        // A slide naming no modelid opens as type 1.
        super(o, 1);
    }
}
