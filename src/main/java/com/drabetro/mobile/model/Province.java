/*
 * Parses a province and its city names for the weather city list, keeping the cities in the order
 * of the "cities" array.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A province and its cities, an entry of the weather city list (mobile/weather/index).
 */
public class Province {
    private final String provinceName;
    private final List<String> cityNames = new ArrayList<String>();

    public Province(JSONObject o) throws DataException {
        // The province name and the cities array are required; a missing key or a city entry that
        // getString rejects aborts with DataException, so one bad city rejects the whole province.
        try {
            provinceName = o.getString("province");
            JSONArray cities = o.getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                cityNames.add(cities.getString(i));
            }
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
    }

    public String getProvinceName() {
        return provinceName;
    }

    public List<String> getCityNames() {
        return cityNames;
    }
}
