package com.drabetro.mobile.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A field of a survey or of an event sign-up form. The type is text, textarea, radio, select,
 * checkbox, file or photo; fieldId is the name the answer is submitted under.
 */
public class SignUpField {
    private final String fieldId;
    private final String fieldType;
    private final String name;
    private final int required;
    private final int maxLength;
    private final int maxSelect;
    private final int limit;
    private final ArrayList<ChoiceItem> options = new ArrayList<ChoiceItem>();

    /**
     * Every key is optional. Missing numbers read 0, which here means not required or no limit.
     */
    public SignUpField(JSONObject o) {
        fieldId = o.optString("fieldid");
        fieldType = o.optString("type");
        name = o.optString("name");
        required = o.optInt("required");
        maxLength = o.optInt("maxlength");
        maxSelect = o.optInt("maxselect");
        limit = o.optInt("sizelimit");
        JSONArray array = o.optJSONArray("options");
        // A missing options array leaves the list empty, and entries that are not objects are
        // skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                options.add(new ChoiceItem(item));
            }
        }
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getName() {
        return name;
    }

    /** 1 when an answer is required. */
    public int getRequired() {
        return required;
    }

    /** Longest text accepted, 0 for no limit. */
    public int getMaxLength() {
        return maxLength;
    }

    /** Most options a checkbox field may pick, 0 for no limit. */
    public int getMaxSelect() {
        return maxSelect;
    }

    /** Largest file in MB for file and photo fields, 0 for no limit. */
    public int getLimit() {
        return limit;
    }

    public ArrayList<ChoiceItem> getOptions() {
        return options;
    }
}
