// Stands in for the Baidu map SDK's SearchType (com.baidu.platform.base): the kinds of search.
package com.baidu.platform.base;

public enum SearchType {
    DISTRICT_SEARCH
}
