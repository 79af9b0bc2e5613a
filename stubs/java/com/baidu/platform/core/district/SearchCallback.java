// Stands in for the Baidu map SDK's search callback (used by DistrictSearch): keeps the result and
// hands it to the search's listener.
package com.baidu.platform.core.district;

import com.baidu.mapapi.search.district.DistrictResult;

public class SearchCallback {

    private final DistrictSearch search;

    public SearchCallback(DistrictSearch search) {
        this.search = search;
    }

    void onResult(DistrictResult result) {
        search.lastResult = result;
        if (search.listener != null)
            search.listener.onGetDistrictResult(result);
    }
}
