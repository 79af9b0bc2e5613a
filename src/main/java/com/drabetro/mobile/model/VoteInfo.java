package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A vote with its options and counts (mobile/vote/content data; also the data of a vote reply).
 */
public class VoteInfo {
    private String title;
    private String description;
    private String url;
    private String thumb;
    private String type;
    private long startTime;
    private long endTime;
    private int joinCount;
    private int maxSelect;
    private boolean showResult;
    private ArrayList<VoteItem> items = new ArrayList<VoteItem>();

    /**
     * An empty vote with no options and zero counts.
     */
    public VoteInfo() {
    }

    public VoteInfo(JSONObject o) throws DataException {
        try {
            // The options array is required. One entry that is not an object fails the whole vote.
            JSONArray array = o.getJSONArray("options");
            for (int i = 0; i < array.length(); i++) {
                items.add(new VoteItem(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("title");
        description = o.optString("description");
        url = o.optString("url");
        thumb = o.optString("thumb");
        // A missing type reads "", so the options are shown without pictures.
        type = o.optString("type");
        startTime = o.optLong("starttime");
        endTime = o.optLong("endtime");
        joinCount = o.optInt("joincount");
        maxSelect = o.optInt("maxselect");
        // Only 1 shows the results. A missing or any other value reads false.
        showResult = o.optInt("showresult") == 1;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    /** "thumb" when the options are shown with pictures. */
    public String getType() {
        return type;
    }

    /** Seconds since the epoch, 0 when not set. */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 0 when not set, like the start time.
     */
    public long getEndTime() {
        return endTime;
    }

    public int getJoinCount() {
        return joinCount;
    }

    /** Most options one vote may pick, 0 for no limit. */
    public int getMaxSelect() {
        return maxSelect;
    }

    /** True when the results are shown instead of the choices. */
    public boolean isShowResult() {
        return showResult;
    }

    public ArrayList<VoteItem> getItems() {
        return items;
    }
}
