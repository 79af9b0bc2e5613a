package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cell of the app grid: name, type ("app:weather", ...) and either a built-in icon (a string
 * resource of the icon font, or the weather code for "app:weather") or an icon URL (icon 0).
 */
public class AppItem {
    private String name;
    private final String type;
    private int icon;
    private String iconUrl;

    /**
     * The built-in-icon constructor leaves iconUrl null.
     */
    public AppItem(String name, String type, int icon) {
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    /**
     * type is required. Built from JSON, icon stays 0, which marks iconUrl (the "icon" key, "" if
     * absent) as the icon to draw.
     */
    public AppItem(JSONObject o) throws DataException {
        try {
            type = o.getString("type");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        name = o.optString("name");
        iconUrl = o.optString("icon");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * A non-zero icon set here takes over from iconUrl.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
