package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An entry of the app list that makes the bottom tabs: its title and its type ("app:news", ...).
 */
public class AppEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String title;
    private final String type;

    public AppEntry(String title, String type) {
        this.title = title;
        this.type = type;
    }

    /**
     * type is required and a missing one rejects the entry with DataException. The title comes
     * from the "name" key and is "" when that key is absent.
     */
    public AppEntry(JSONObject o) throws DataException {
        try {
            type = o.getString("type");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        title = o.optString("name");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
