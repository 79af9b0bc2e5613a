package com.drabetro.mobile.model;

/**
 * A text field of the tip-off form: its label, whether it is required and its kind ("email",
 * "phone", "text"), which is also the name it is submitted under.
 */
public class FormItem {
    private final String name;
    private final String validateType;
    private final boolean required;

    /**
     * All fields are final, so a form item cannot change once built.
     */
    public FormItem(String name, String validateType, boolean required) {
        this.name = name;
        this.validateType = validateType;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public String getValidateType() {
        return validateType;
    }

    public boolean isRequired() {
        return required;
    }
}
