package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel (column) of a home screen: its category id for the API, name, optional page url and
 * extra, and whether it is among the selected channels (columnType 1) or not (0). The type is the
 * home screen it belongs to ("news", "picture", "video", "special"). Stored as toJson() text.
 */
public class ChannelInfo {
    private final int id;
    private final int categoryId;
    private final String name;
    private final String url;
    private final String extra;
    private final int parentId;
    private final int orderId;
    private final int modelId;
    private final int columnType;
    private final String type;

    /**
     * The parameters follow the order of the JSON keys read in the JSON constructor.
     */
    public ChannelInfo(int id, int categoryId, String name, String url, String extra, int parentId, int orderId,
                       int modelId, int columnType, String type) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.url = url;
        this.extra = extra;
        this.parentId = parentId;
        this.orderId = orderId;
        this.modelId = modelId;
        this.columnType = columnType;
        this.type = type;
    }

    public ChannelInfo(JSONObject o) {
        // Every key is optional, so an empty object gives zeros and "". The "selected" key becomes
        // columnType.
        this(o.optInt("id"), o.optInt("catid"), o.optString("name"), o.optString("url"), o.optString("extra"),
                o.optInt("parentid"), o.optInt("orderid"), o.optInt("modelid"), o.optInt("selected"), o.optString("type"));
    }

    /**
     * This writes exactly the keys the JSON constructor reads, so the stored text reloads into the
     * same channel. id, parentId, orderId and modelId are kept so they come back on that round
     * trip.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", id).put("catid", categoryId).put("name", name).put("url", url).put("extra", extra)
                    .put("parentid", parentId).put("orderid", orderId).put("modelid", modelId)
                    .put("selected", columnType).put("type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    /** 1 when the channel is among the selected ones. */
    public int getColumnType() {
        return columnType;
    }

    public String getType() {
        return type;
    }
}
