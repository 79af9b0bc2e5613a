/*
 * A vote captcha read from JSON. Both "seccodeid" and "image" are required; if either is missing,
 * the JSONException becomes a DataException. A built object therefore always holds both strings.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A captcha for a vote (mobile/vote/vote_seccode data): its id and picture.
 */
public class VoteSeccode {
    private final String id;
    private final String imageUrl;

    public VoteSeccode(JSONObject o) throws DataException {
        try {
            id = o.getString("seccodeid");
            imageUrl = o.getString("image");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
