// Stands in for the Baidu map SDK's search task (used by DistrictSearch): answers a request and hands
// the result to its callback on the main thread.
package com.baidu.platform.core.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.platform.base.SearchType;

public class SearchTask {

    /** A request the task can answer. */
    public interface Request {
        DistrictResult answer();
    }

    private SearchType searchType;
    private SearchCallback callback;

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /** Forgets the search type: what is sent next is no longer that search. */
    public void reset() {
        searchType = null;
    }

    public boolean send(Request request) {
        final DistrictResult result = request.answer();
        final SearchCallback cb = callback;
        return new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cb.onResult(result);
            }
        });
    }
}
