package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * A special-topic entry of the topic list or its gallery (mobile/special/index, /slide).
 */
public class ImageItem extends DrabeTroItemBase {
    private static final long serialVersionUID = 1L;

    /**
     * A missing contentid throws DataException from the base constructor. Only the base fields are
     * kept.
     */
    public ImageItem(JSONObject o, String time, int classifyId) throws DataException {
        super(o);
    }
}
