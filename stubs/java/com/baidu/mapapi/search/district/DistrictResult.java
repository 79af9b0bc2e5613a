// Stands in for the Baidu map SDK's DistrictResult: the district found (no map data here), or the error.
package com.baidu.mapapi.search.district;

public class DistrictResult {

    private final String cityName;
    private final String districtName;
    /** null when the search went through, else what failed. */
    public final String error;

    public DistrictResult(String cityName, String districtName, String error) {
        this.cityName = cityName;
        this.districtName = districtName;
        this.error = error;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }
}
