package com.drabetro.mobile.model;

/**
 * A list entry that opens a detail screen by its content type (the modelid: 1 article,
 * 2 pictures, 3 link, 4 video, ...).
 */
public class NewsItem extends DrabeTroItemBase {
    private static final long serialVersionUID = 1L;
    protected int contentType;

    public int getContentType() {
        return contentType;
    }
}
