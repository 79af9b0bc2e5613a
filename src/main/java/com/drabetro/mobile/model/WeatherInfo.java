/*
 * Today's weather for a city, parsed from one JSON object. "city" and "temperature" are required
 * and raise DataException when absent. Every other field is optional and defaults to "", or to 0
 * for the code. All fields are final and set only here.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's weather of a city (mobile/weather/weather data).
 */
public class WeatherInfo {
    private final String city;
    private final String date;
    private final String week;
    private final String lunarDate;
    private final String temperature;
    private final String weatherState;
    private final int weatherCode;
    private final String wind;
    private final String pm25;

    public WeatherInfo(JSONObject o) throws DataException {
        try {
            city = o.getString("city");
            temperature = o.getString("temperature");
        } catch (JSONException e) {
            throw new DataException(e.getMessage());
        }
        date = o.optString("date");
        week = o.optString("week");
        lunarDate = o.optString("lunar");
        weatherState = o.optString("weather");
        // A missing "code" reads as 0, the same value getWeatherCode's comment gives for sunny, so
        // the two cases look alike.
        weatherCode = o.optInt("code");
        wind = o.optString("wind");
        pm25 = o.optString("pm25");
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public String getLunarDate() {
        return lunarDate;
    }

    /** For example "8-12℃". */
    public String getTemperature() {
        return temperature;
    }

    public String getWeatherState() {
        return weatherState;
    }

    /** The weather code that picks the icon (0 sunny, ...). */
    public int getWeatherCode() {
        return weatherCode;
    }

    public String getWind() {
        return wind;
    }

    public String getPm25() {
        return pm25;
    }
}
