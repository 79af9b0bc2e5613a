package com.drabetro.mobile.model;

/**
 * A favourite: content id, type (the detail style that opens it: 1 article, 2 pictures, 3 link,
 * 4 video, 11 article link), title, thumbnail and the time it was added.
 */
public class FavoriteRecord {
    private int contentId;
    private int type;
    /**
     * Strings start as "" so a record made from a null item has no null text. contentId and type
     * stay 0 until set.
     */
    private String title = "";
    private String thumb = "";
    private String time = "";

    /** Starts from the list entry the detail screen was opened with (may be null). */
    public FavoriteRecord(DrabeTroItemBase item) {
        if (item != null) {
            contentId = item.getContentId();
            title = item.getTitle();
            // The copied title and thumb can be null if the item's fields were never filled, for
            // example after its no-argument constructor.
            thumb = item.getImagePath();
        }
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
