// Stands in for the Baidu map SDK's district search interface (used by DistrictSearch).
package com.baidu.platform.core.district;

import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;

public interface DistrictSearchInterface {

    void clearListener();

    void setListener(OnGetDistricSearchResultListener listener);

    boolean searchDistrict(DistrictSearchOption option);
}
