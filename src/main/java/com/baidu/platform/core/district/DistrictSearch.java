/*
 * Starts district searches through the shared base request machinery. Each searchDistrict call
 * replaces the search task with a new one marked as a district search, gives it a callback holding
 * this object, and sends a request built from the option.
 */
package com.baidu.platform.core.district;

import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.platform.base.BaseSearch;
import com.baidu.platform.base.SearchType;

public class DistrictSearch extends BaseSearch
  implements DistrictSearchInterface
{
  OnGetDistricSearchResultListener listener;
  boolean searchEnabled = true;
  DistrictResult lastResult = null;

  /**
   * Resets the current task, then sends an error request carrying the query, and returns whatever
   * sendRequest reports.
   */
  private boolean reportError(String query)
  {
    this.searchTask.reset();
    return sendRequest(new SearchException(query));
  }

  @Override
  public void clearListener()
  {
    this.listener = null;
  }

  @Override
  public void setListener(OnGetDistricSearchResultListener listener)
  {
    this.listener = listener;
  }

  @Override
  public boolean searchDistrict(DistrictSearchOption option)
  {
    this.searchTask = new SearchTask();
    this.searchTask.setSearchType(SearchType.DISTRICT_SEARCH);
    this.searchTask.setCallback(new SearchCallback(this));
    return sendRequest(new DistrictSearchRequest(option));
  }
}
