package com.drabetro.mobile.special;

/**
 * A city of the city picker, with the province it belongs to.
 */
public class CityItem {
    public final String cityName;
    public final String provinceName;

    public CityItem(String cityName, String provinceName) {
        this.cityName = cityName;
        this.provinceName = provinceName;
    }

    @Override
    public String toString() {
        // Only the city name, for adapters that show items with toString.
        return cityName;
    }
}
