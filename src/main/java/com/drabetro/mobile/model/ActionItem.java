package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * An entry of the event, survey or vote lists by category (mobile/&lt;type&gt;/index).
 */
public class ActionItem extends NewsItem {
    private static final long serialVersionUID = 1L;
    private final long endTime;

    public ActionItem(JSONObject o, String time, int classifyId, String appType) throws DataException {
        super(o, 7);
        // optLong gives 0 when endtime is absent, which means the item has no end.
        endTime = o.optLong("endtime");
    }

    /** The "ended" mark shows once the end time (seconds, 0 = open-ended) has passed. */
    public boolean isTitleEndVisible() {
        // endtime is in seconds, e.g. an endtime of 1000 has passed once the clock reaches
        // 1,001,000 ms.
        return endTime != 0 && endTime < System.currentTimeMillis() / 1000;
    }
}
