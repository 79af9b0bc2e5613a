/*
 * Fetches comment pages for topicId through the shared API client and shows rows from the caller's
 * list. The load methods only return pages and never touch comments, the list that getCount and
 * getView read. Each row is a new CommentItemView built from the comment and its position.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.cmsview.CommentItemView;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.CommentDetail;
import com.drabetro.mobile.model.ListItem;

import java.util.List;

/**
 * Paged comments of one topic (built-in comments); page 1 from loadFirstPage, the counter starts
 * at 2 for later pages.
 */
public class CommentAdapter extends BaseNewsAdapter {
    private final Activity activity;
    private final List<ListItem> comments;
    private final int topicId;
    private int page = 2;

    public CommentAdapter(Activity context, Activity activity, List<ListItem> comments, int topicId) {
        this.activity = activity;
        this.comments = comments;
        this.topicId = topicId;
    }

    @Override
    public List<ListItem> loadFirstPage(ListItem item) throws ApiException {
        return DrabeTro.getApiClient().getCommentList(activity, topicId, 1, "");
    }

    @Override
    public List<ListItem> loadNextPage(ListItem item) throws ApiException {
        List<ListItem> list = DrabeTro.getApiClient().getCommentList(activity, topicId, page, "");
        // The counter moves on first and steps back on a null or empty page, so if page 2 returns
        // nothing it stays at 2 and the next call asks for 2 again.
        page++;
        if (list == null || list.size() == 0) {
            page--;
        }
        return list;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call builds a new row; the cast means the list may
        // hold only CommentDetail items.
        return new CommentItemView(activity, null, (CommentDetail) comments.get(position), position, false);
    }
}
