// Stands in for the Baidu map SDK's search error (used by DistrictSearch): sent instead of a request.
package com.baidu.platform.core.district;

public class SearchException extends Exception implements SearchTask.Request {

    public SearchException(String message) {
        super(message);
    }
}
