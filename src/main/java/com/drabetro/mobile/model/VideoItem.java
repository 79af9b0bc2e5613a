/*
 * A video list entry whose parsing is done by NewsArticle. The time and classify id are passed on
 * in the order the superclass constructor takes them.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * A video list entry (mobile/video/index).
 */
public class VideoItem extends NewsArticle {
    private static final long serialVersionUID = 1L;

    public VideoItem(JSONObject o, String time, int classifyId) throws DataException {
        super(o, classifyId, time);
    }
}
