package com.drabetro.mobile.adapter;

import android.widget.BaseAdapter;

import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ListItem;

import java.util.List;

/**
 * Base of the paged list adapters: page 1 comes from loadFirstPage, each later page from
 * loadNextPage.
 */
public abstract class BaseNewsAdapter extends BaseAdapter {

    /**
     * Page 1 of the list, used on a full reload.
     */
    public abstract List<ListItem> loadFirstPage(ListItem item) throws ApiException;

    /**
     * Fetches the page the subclass's counter points at.
     */
    public abstract List<ListItem> loadNextPage(ListItem item) throws ApiException;

    /** The page loadNextPage asks for next; set to 2 after page 1 is reloaded. */
    public abstract void setPage(int page);
}
