/*
 * Binds weibo posts to list rows and loads pages of posts from the API client. Each row shows
 * name, time, text, an optional image and two counters; clicking a counter starts DrabeTroShare
 * for that post, in mode 1 to repost and mode 2 to comment. fetchLatest asks for the first page
 * with an empty id and time, and fetchMore passes the last id and time of the page it is given.
 * Both wrap the result with asList. Neither adds posts to the shown list, which the adapter holds
 * by reference.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroShare;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.WeiboItem;
import com.drabetro.mobile.model.WeiboResult;
import com.drabetro.mobile.share.ShareHelper;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts of the official weibo, each with repost and comment (opening the share screen in mode 1
 * or 2). fetchLatest loads the newest page, fetchMore the page after the given one; both hand back
 * the page as the only element of the list.
 */
public class WeiboListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<WeiboItem> items;

    public WeiboListAdapter(Activity activity, List<WeiboItem> items, int audienceCount, int listenCount) {
        this.activity = activity;
        this.items = items;
    }

    public List<ListItem> fetchLatest(WeiboResult current) throws ApiException {
        return asList(DrabeTro.getApiClient().getWeiboList("", ""));
    }

    public List<ListItem> fetchMore(WeiboResult current) throws ApiException {
        // Pages by cursor: the last id and time of the current result select the page after it, so
        // current must not be null.
        return asList(DrabeTro.getApiClient().getWeiboList(current.getLastId(), current.getLastTime()));
    }

    /**
     * Returns a list with the result as its only element, or an empty list when the API returns
     * null, so callers can test for an empty page without a null check.
     */
    private List<ListItem> asList(WeiboResult result) {
        List<ListItem> list = new ArrayList<ListItem>();
        if (result != null) {
            list.add(result);
        }
        return list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_weibo_item, parent, false);
        }
        // Final so that the click listeners below capture the post of this binding.
        final WeiboItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.adapter_weibo_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.adapter_weibo_time)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.adapter_weibo_text)).setText(item.getText());
        ImageView image = (ImageView) convertView.findViewById(R.id.adapter_weibo_image);
        // Visibility is set both ways because a recycled row may come from a post with or without
        // an image.
        if (AppUtils.isEmpty(item.getImagePath())) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
        }
        TextView repost = (TextView) convertView.findViewById(R.id.adapter_weibo_repost);
        // The label is the localized word followed by the count in brackets; a post with 12
        // reposts shows the repost word and then "(12)".
        repost.setText(activity.getString(R.string.SubmitTransmit) + "(" + item.getRepostCount() + ")");
        // Listeners are replaced on every bind, so a recycled row opens the post it now shows, not
        // the one it was created for.
        repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare(item, 1);
            }
        });
        TextView comment = (TextView) convertView.findViewById(R.id.adapter_weibo_comment);
        comment.setText(activity.getString(R.string.SubmitComent) + "(" + item.getCommentCount() + ")");
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare(item, 2);
            }
        });
        return convertView;
    }

    /** mode 1 reposts, 2 comments on the post. */
    private void openShare(WeiboItem item, int mode) {
        Intent intent = new Intent(activity, DrabeTroShare.class);
        intent.putExtra("shareType", ShareHelper.getPlatformName(activity));
        intent.putExtra("transmitOrComent", mode);
        intent.putExtra("weiboid", item.getId());
        // Only a repost starts with the post's text filled in; a comment starts empty.
        intent.putExtra("defaultContent", mode == 1 ? item.getText() : "");
        activity.startActivity(intent);
        ShareNavUtils.applyTransition(activity, 0);
    }
}
