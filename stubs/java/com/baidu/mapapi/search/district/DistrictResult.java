// Stands in for the Baidu map SDK's DistrictResult: what a district search hands its listener (no map
// data here, and nothing in the app reads one).
package com.baidu.mapapi.search.district;

public class DistrictResult {
}
