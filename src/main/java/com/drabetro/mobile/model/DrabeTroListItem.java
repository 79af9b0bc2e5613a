/*
 * A picture-list entry: the base class supplies the required content id, title and thumbnail, and
 * this class adds width, height and the source name.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * A picture group of the picture lists and the waterfall (mobile/picture/index).
 */
public class DrabeTroListItem extends DrabeTroItemBase {
    private static final long serialVersionUID = 1L;
    private final int width;
    private final int height;
    private final String company;

    public DrabeTroListItem(JSONObject o, String time) throws DataException {
        this(o, time, 0);
    }

    public DrabeTroListItem(JSONObject o, String time, int classifyId) throws DataException {
        super(o);
        // Width and height are 0 when the entry omits them.
        width = o.optInt("width");
        height = o.optInt("height");
        // The server key is "source", exposed through getCompany.
        company = o.optString("source");
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCompany() {
        return company;
    }
}
