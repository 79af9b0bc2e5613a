// Stands in for the Baidu map SDK's district search request (used by DistrictSearch).
package com.baidu.platform.core.district;

import com.baidu.mapapi.search.district.DistrictSearchOption;

public class DistrictSearchRequest implements SearchTask.Request {

    public DistrictSearchRequest(DistrictSearchOption option) {
    }
}
