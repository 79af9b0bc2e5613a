/*
 * Read-only adapter over the caller's CommentInfo list. It loads nothing; each getView builds a
 * new CommentItemView from the comment and its position, passing null and false for the other
 * arguments.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabetro.mobile.activity.comment.CommentItemView;
import com.drabetro.mobile.model.comment.CommentInfo;

import java.util.List;

/**
 * Rows of the Changyan comment list of one topic.
 */
public class CommentListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<CommentInfo> comments;

    public CommentListAdapter(Activity context, Activity activity, List<CommentInfo> comments, int topicId) {
        this.activity = activity;
        this.comments = comments;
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
        // convertView is ignored, so a row view is built on every call instead of being recycled.
        return new CommentItemView(activity, null, comments.get(position), position, false);
    }
}
