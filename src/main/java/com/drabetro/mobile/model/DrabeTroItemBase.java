package com.drabetro.mobile.model;

/**
 * A content entry of a list: content id, title and thumbnail (imagePath). Handed to the detail
 * screens as the Serializable extra "mDrabeTroItemBase" and stored as a favourite from there.
 */
public class DrabeTroItemBase extends ListItem {
    private static final long serialVersionUID = 1L;
    protected int contentId;
    protected String title;

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }
}
