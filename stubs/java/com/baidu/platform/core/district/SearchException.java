// Stands in for the Baidu map SDK's search error (used by DistrictSearch): sent instead of a request,
// its result carries the error.
package com.baidu.platform.core.district;

import com.baidu.mapapi.search.district.DistrictResult;

public class SearchException extends Exception implements SearchTask.Request {

    public SearchException(String message) {
        super(message);
    }

    public DistrictResult answer() {
        return new DistrictResult(null, null, getMessage());
    }
}
