package com.drabetro.mobile.adapter;

import android.app.Activity;

import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ListItem;

import java.util.List;

/**
 * Paged news list of one channel, shown with the NewsItemAdapter rows; page 1 is cached per
 * channel by the API.
 */
public class NewsListAdapter extends NewsItemAdapter {
    /**
     * Starts at 2 because page 1 comes from loadFirstPage.
     */
    private int page = 2;

    public NewsListAdapter(Activity activity, List<ListItem> items, int catId) {
        super(activity, items, catId);
    }

    @Override
    public List<ListItem> loadFirstPage(ListItem item) throws ApiException {
        // channelId and apiService are inherited from NewsItemAdapter; the list type is fixed to
        // news.
        return apiService.getContentListPaged(activity, channelId, 1, "", "", "news");
    }

    @Override
    public List<ListItem> loadNextPage(ListItem item) throws ApiException {
        List<ListItem> list = apiService.getContentListPaged(activity, channelId, page, "", "", "news");
        page++;
        // A null or empty page steps the counter back so the same page is asked for again.
        if (list == null || list.size() == 0) {
            page--;
        }
        return list;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }
}
