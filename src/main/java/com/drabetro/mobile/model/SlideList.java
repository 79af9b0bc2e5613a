/*
 * Collects a channel's slides from the reply's "data" array, keeping their order.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The slides of one channel (mobile/content/slide reply: "time" and a "data" array).
 */
public class SlideList {
    private final List<NewsSlide> slides = new ArrayList<NewsSlide>();

    public SlideList(JSONObject o, int catId, String cacheName, String type) throws DataException {
        JSONArray array = o.optJSONArray("data");
        // A missing data array yields an empty list and non-object entries are skipped; each kept
        // entry still needs a contentid, or NewsSlide throws DataException.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                slides.add(new NewsSlide(item));
            }
        }
    }

    public List<NewsSlide> getSlides() {
        return slides;
    }
}
