/*
 * Shows each vote option as a row with its title, a progress bar and a label of votes and percent.
 * The share is recomputed from all items each time a row is bound. The list is kept by reference,
 * so changes the caller makes to it appear on the next redraw.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.VoteItem;

import java.util.ArrayList;

/**
 * Vote results: each option with its votes and its share of all votes as a bar.
 */
public class VoteResultAdapter extends BaseAdapter {
    private final ArrayList<VoteItem> items;
    private final Activity activity;

    public VoteResultAdapter(ArrayList<VoteItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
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
        // Inflates a row only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_vote_result_item, parent, false);
        }
        // Sums every option's count on each call, so a row's percent always reflects the whole
        // list as it is now.
        int total = 0;
        for (VoteItem vi : items) {
            total += vi.getCount();
        }
        VoteItem item = items.get(position);
        // Integer division truncates: counts 1, 1 and 1 give a total of 3 and 33 each, so the
        // shares may add up to less than 100. A total of zero shows 0 instead of dividing by zero.
        int percent = total == 0 ? 0 : item.getCount() * 100 / total;
        ((TextView) convertView.findViewById(R.id.adapter_vote_result_title)).setText(item.getTitle());
        ((ProgressBar) convertView.findViewById(R.id.adapter_vote_result_bar)).setProgress(percent);
        ((TextView) convertView.findViewById(R.id.adapter_vote_result_count))
                .setText(activity.getString(R.string.adapter_vote_result, item.getCount(), percent));
        return convertView;
    }
}
