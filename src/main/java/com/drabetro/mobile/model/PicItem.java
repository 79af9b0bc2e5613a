package com.drabetro.mobile.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One picture of a picture group with its caption.
 */
public class PicItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String imageUrl;
    private String note;

    public PicItem() {
    }

    /** baseDir (offline packages) resolves a relative image path to a local file. */
    public PicItem(JSONObject o, String baseDir) {
        imageUrl = o.optString("image");
        if (baseDir != null && !imageUrl.startsWith("http")) {
            imageUrl = "file://" + baseDir + "/" + imageUrl;
        }
        note = o.optString("note");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNote() {
        return note;
    }
}
