package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A slide of a channel's slide show: content id, model id, title and picture.
 */
public class NewsSlide extends NewsItem {
    private static final long serialVersionUID = 1L;

    public NewsSlide(JSONObject o) throws DataException {
        try {
            contentId = o.getInt("contentid");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        contentType = o.optInt("modelid", 1);
        title = o.optString("title");
        imagePath = o.optString("thumb");
    }
}
