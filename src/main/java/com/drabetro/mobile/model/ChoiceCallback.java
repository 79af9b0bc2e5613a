package com.drabetro.mobile.model;

import java.io.Serializable;

/**
 * The answer a form row collects for one field: submitted as key=value, plus a second pair for the
 * typed text of an "other" option (survey/answer, activity/add).
 */
public class ChoiceCallback implements Serializable {
    /**
     * All fields are strings or ints, so the answer serializes as a whole. Changing this value
     * rejects earlier serialized forms.
     */
    private static final long serialVersionUID = 1L;
    private String fieldId;
    private String fieldType;
    private String name;
    private int required;
    private int maxLength;
    private int maxSize;
    private int viewType;
    private String value;
    private String otherOptionId;
    private String otherContent;

    /** The form parameter name: the field id. */
    public String getKey() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value set here is submitted under getKey().
     */
    public void setAnswer(String value) {
        this.value = value;
    }

    /** Parameter name of the "other" text: the field id + "_other"; empty when none is chosen. */
    public String getExtraKey() {
        // The extra pair exists only when an "other" option is chosen; a null or empty option id
        // gives "". For example, field id "f3" gives "f3_other".
        return otherOptionId == null || otherOptionId.length() == 0 ? "" : fieldId + "_other";
    }

    /**
     * This may be non-null even when getExtraKey() is "", so callers should check the key first.
     */
    public String getExtraValue() {
        return otherContent;
    }

    public void setOtherOptionId(String otherOptionId) {
        this.otherOptionId = otherOptionId;
    }

    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }

    public String getType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Largest file in MB, 0 for no limit. */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Sets the size limit in MB read back by getMaxSize().
     */
    public void setLimit(int maxSize) {
        this.maxSize = maxSize;
    }

    /** 1 text, 2 image, 3 choice list, 4 choice list with typed input. */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
