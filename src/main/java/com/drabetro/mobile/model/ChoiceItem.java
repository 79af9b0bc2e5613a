package com.drabetro.mobile.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An option of a survey or sign-up choice field. An option with "other" 1 takes typed text
 * instead of its value.
 */
public class ChoiceItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String value;
    private final String title;
    private final Other other;
    /**
     * This is the only mutable field; it holds the text typed for an "other" option.
     */
    private String inputText;

    public ChoiceItem(JSONObject o) {
        value = o.optString("value");
        title = o.optString("title");
        // Only "other" equal to exactly 1 makes an Other. The Other's id is the option's own
        // value, which links the typed text to this option.
        other = o.optInt("other") == 1 ? new Other(value) : null;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    /** The free-text input of this option, or null for a plain option. */
    public Other getOther() {
        return other;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    /** The free-text input of an option: its option id. */
    public static class Other implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String id;

        public Other(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
