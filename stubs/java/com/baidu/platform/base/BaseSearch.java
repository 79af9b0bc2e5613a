// Stands in for the Baidu map SDK's BaseSearch (com.baidu.platform.base): a search that sends its
// requests through its search task.
package com.baidu.platform.base;

import com.baidu.platform.core.district.SearchTask;

public abstract class BaseSearch {

    protected SearchTask searchTask;

    protected boolean sendRequest(SearchTask.Request request) {
        return searchTask.send(request);
    }
}
