package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * An entry of the lives list (mobile/live/index).
 */
public class LiveItem extends DrabeTroItemBase {
    private static final long serialVersionUID = 1L;
    private final String summary;
    private final String published;

    public LiveItem(JSONObject o, String time) throws DataException {
        super(o);
        summary = o.optString("summary");
        published = o.optString("published");
    }

    public String getSummary() {
        return summary;
    }

    /** Identifies the entry when a fresh first page is compared with the cached one. */
    public String getKey() {
        // An entry without a published value keys as "42_" for id 42, so only the id tells such
        // entries apart.
        return contentId + "_" + published;
    }
}
