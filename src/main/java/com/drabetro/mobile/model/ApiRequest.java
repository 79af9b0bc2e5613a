package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters the app keeps for a request it repeats.
 */
public class ApiRequest {

    /** The chosen weather city: key = weather area code, value = city name. */
    public static class Endpoint {
        private final String key;
        private final String value;

        /** The default city, Beijing. */
        public Endpoint() {
            // The key and the value must describe the same city, because both are stored and read
            // back together.
            this("101010100", "北京");
        }

        public Endpoint(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public Endpoint(JSONObject o) {
            // A missing key reads as "", so an Endpoint built from incomplete JSON holds empty
            // strings, never null.
            this(o.optString("key"), o.optString("value"));
        }

        public JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("key", key).put("value", value);
            } catch (JSONException e) {
                // Both keys are constant strings, so a failure here is treated as a programming
                // error and not passed to the caller.
                throw new IllegalStateException(e);
            }
            return o;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
