/*
 * Parses an event's sign-up form into its fields in server order; the no-argument constructor
 * gives an empty form.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The sign-up form of an event (mobile/activity/signup data).
 */
public class SignUpDetailData {
    private ArrayList<SignUpField> fields = new ArrayList<SignUpField>();

    public SignUpDetailData() {
    }

    public SignUpDetailData(JSONObject o) throws DataException {
        try {
            // The "fields" array is required and each entry must be an object; otherwise the
            // JSONException becomes DataException and no form is built.
            JSONArray array = o.getJSONArray("fields");
            for (int i = 0; i < array.length(); i++) {
                fields.add(new SignUpField(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
    }

    public ArrayList<SignUpField> getFields() {
        return fields;
    }
}
