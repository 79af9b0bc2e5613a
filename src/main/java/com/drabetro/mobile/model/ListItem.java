package com.drabetro.mobile.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * An entry of a paged list; the lists and their caches hold any of its subclasses.
 */
public class ListItem implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String imagePath;
    /**
     * Transient, so it is left out of serialized caches and reads null after an item is
     * deserialized.
     */
    protected transient Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
