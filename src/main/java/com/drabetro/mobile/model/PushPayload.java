package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONObject;

/**
 * A pushed message: JSON text {"contentid":..,"modelid":..,"title":..} with the content it opens.
 * Stored with its status in the push table; toJson() gives the message back.
 */
public class PushPayload {
    private final JSONObject json;
    private int contentId;
    private int modelId;
    private String title;
    private int status;

    public PushPayload(JSONObject json) {
        this.json = json;
    }

    /**
     * Call this before the getters, which read 0 and null until then. Missing keys give 0 and "".
     */
    public void parseFields() {
        contentId = json.optInt("contentid");
        modelId = json.optInt("modelid");
        title = json.optString("title");
    }

    /** A message must name its content id and model id. */
    public void validate() throws DataException {
        // This checks presence only. A non-numeric value passes here, and parseFields then reads
        // it as 0.
        if (!json.has("contentid") || !json.has("modelid")) {
            throw new DataException("push without contentid/modelid: " + json);
        }
    }

    public JSONObject toJson() {
        // This returns the object passed to the constructor, not a copy.
        return json;
    }

    public int getContentId() {
        return contentId;
    }

    public int getModelId() {
        return modelId;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
