package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content entry of a list: content id, title and thumbnail (imagePath). Handed to the detail
 * screens as the Serializable extra "mDrabeTroItemBase" and stored as a favourite from there.
 */
public class DrabeTroItemBase extends ListItem {
    /**
     * Instances cross screens in serialized form, and changing this value rejects previously
     * serialized entries.
     */
    private static final long serialVersionUID = 1L;
    protected int contentId;
    protected String title;

    /**
     * Leaves contentId 0 and title and image path unset, for code that fills the fields itself.
     */
    public DrabeTroItemBase() {
    }

    /** Reads a list entry's contentid (required), title and thumb. */
    protected DrabeTroItemBase(JSONObject o) throws DataException {
        try {
            contentId = o.getInt("contentid");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        // The thumbnail goes into the inherited image path, which FavoriteRecord later copies as
        // its thumb.
        imagePath = o.optString("thumb");
    }

    public int getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }
}
