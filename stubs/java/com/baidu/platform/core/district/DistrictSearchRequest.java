// Stands in for the Baidu map SDK's district search request (used by DistrictSearch): the result
// names the city and district asked.
package com.baidu.platform.core.district;

import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearchOption;

public class DistrictSearchRequest implements SearchTask.Request {

    private final DistrictSearchOption option;

    public DistrictSearchRequest(DistrictSearchOption option) {
        this.option = option;
    }

    public DistrictResult answer() {
        return new DistrictResult(option.mCityName, option.mDistrictName, null);
    }
}
