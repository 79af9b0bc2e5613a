// Stands in for the Baidu map SDK's DistrictSearchOption: what a district search asks for (the app
// only passes it on).
package com.baidu.mapapi.search.district;

public class DistrictSearchOption {
}
