/*
 * Ticks are kept in a static list that getSelected returns, not in the rows. Each constructor call
 * starts that list afresh, so only the most recently built adapter's choices can be read. getView
 * draws each option's optional thumbnail, its title and a checkbox that mirrors the list. A tap on
 * the row adds or removes the option, within the maxCount limit.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.VoteItem;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;

/**
 * Vote options to tick, at most maxCount of them; nothing can be ticked once the vote has
 * stopped. The ticked options are read through the static getSelected.
 */
public class VoteChoiceAdapter extends BaseAdapter {
    /**
     * Static, so it outlives any one adapter and can be read without an instance; it holds the
     * same VoteItem objects as items.
     */
    private static ArrayList<VoteItem> selected = new ArrayList<VoteItem>();
    private final ArrayList<VoteItem> items;
    private final Activity activity;
    private final int maxCount;
    private final boolean stopped;
    private final boolean thumb;

    public VoteChoiceAdapter(ArrayList<VoteItem> items, Activity activity, int maxCount, boolean stopped, boolean thumb) {
        this.items = items;
        this.activity = activity;
        this.maxCount = maxCount;
        this.stopped = stopped;
        this.thumb = thumb;
        // Replacing the list here drops the ticks of any earlier adapter, and a list obtained from
        // getSelected before this call is no longer updated.
        selected = new ArrayList<VoteItem>();
    }

    public static ArrayList<VoteItem> getSelected() {
        return selected;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_vote_choice_item, parent, false);
        }
        final VoteItem item = items.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.adapter_vote_image);
        image.setVisibility(thumb ? View.VISIBLE : View.GONE);
        if (thumb) {
            AppUtils.displayImage(AppUtils.getImageLoader(), item.getThumb(), image, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
        }
        ((TextView) convertView.findViewById(R.id.adapter_vote_title)).setText(item.getTitle());
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.adapter_vote_check);
        // Set on every bind, so a recycled row shows this item's tick and not the previous item's.
        check.setChecked(selected.contains(item));
        check.setEnabled(!stopped);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached even after the vote has stopped, so taps are ignored
                // here.
                if (stopped) {
                    return;
                }
                if (selected.contains(item)) {
                    selected.remove(item);
                } else if (selected.size() < maxCount) {
                    selected.add(item);
                } else {
                    AppUtils.showToast(activity, R.string.OverItemNumber);
                }
                // The checkbox is set again from the list, so it matches whether the item was
                // added, removed or refused.
                check.setChecked(selected.contains(item));
            }
        });
        return convertView;
    }
}
