package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chosen article text size: its index in the size list and the size itself. Stored as
 * toJson() text; the default is the second size, 16.
 */
public class TextSizeSetting {
    private int index = 1;
    private int fontSize = 16;

    public TextSizeSetting() {
    }

    public TextSizeSetting(JSONObject o) {
        // A missing key keeps its default (index 1, size 16), so stored text with only one key
        // still gives a full setting.
        index = o.optInt("index", index);
        fontSize = o.optInt("fontsize", fontSize);
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("index", index).put("fontsize", fontSize);
        } catch (JSONException e) {
            // put only fails on a null key, which cannot occur here.
            throw new IllegalStateException(e);
        }
        return o;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
