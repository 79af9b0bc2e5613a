// Stands in for the Baidu map SDK's search task (used by DistrictSearch): answers each request sent with
// a result, handed to its callback on the main thread.
package com.baidu.platform.core.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.platform.base.SearchType;

public class SearchTask {

    /** What a search sends. */
    public interface Request {
    }

    private SearchCallback callback;

    /** One kind of search here: nothing to set. */
    public void setSearchType(SearchType searchType) {
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /** Nothing kept between requests: nothing to reset. */
    public void reset() {
    }

    public boolean send(Request request) {
        final SearchCallback cb = callback;
        // Any request gets an empty result; the SDK queries servers.
        return new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cb.onResult(new DistrictResult());
            }
        });
    }
}
