/*
 * Adapter over a ChannelInfo list shared with the caller; adding, removing and dragging change
 * that list directly and set listChanged before redrawing. Removing takes two calls: markRemoved
 * stores a position, then removeMarked takes that channel out and clears the mark. The caller
 * reads isListChanged to decide when to call saveChannels, and can reset the flag with
 * setListChanged.
 */
package com.drabetro.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the selected channels. It edits the caller's list in place (add, remove, drag) and
 * marks it changed; saveChannels stores order and selected flag. The home's pinned "my home"
 * entry (category 0) is neither moved nor saved.
 */
public class ChannelAdapter extends BaseAdapter {
    protected Context context;
    protected List<ChannelInfo> channels;
    /**
     * The flag that ChannelDao.saveChannels stores for every channel saved here: 1 from the public
     * constructor, 0 from the unselected subclass.
     */
    private final int selected;
    /**
     * -1 means no channel is marked.
     */
    private int removedPosition = -1;
    private boolean listChanged = false;

    public ChannelAdapter(Context context, List<ChannelInfo> channels) {
        this(context, channels, 1);
    }

    protected ChannelAdapter(Context context, List<ChannelInfo> channels, int selected) {
        this.context = context;
        this.channels = channels;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after every add, remove or drag.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_channel_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.adapter_channel_name)).setText(getChannel(position).getName());
        return convertView;
    }

    public ChannelInfo getChannel(int position) {
        return channels.get(position);
    }

    public void addChannel(ChannelInfo channel) {
        channels.add(channel);
        listChanged = true;
        notifyDataSetChanged();
    }

    /** Marks the channel that removeMarked takes out. */
    public void markRemoved(int position) {
        removedPosition = position;
    }

    public void removeMarked() {
        // A mark that is unset or out of range removes nothing, but the mark is still cleared and
        // the grid refreshed.
        if (removedPosition >= 0 && removedPosition < channels.size()) {
            channels.remove(removedPosition);
            listChanged = true;
        }
        removedPosition = -1;
        notifyDataSetChanged();
    }

    /** Drag reorder: the channel at from moves to to. */
    public void exchange(int from, int to) {
        // A drag from or onto a category-0 entry is ignored, so that entry keeps its place.
        if (from == to || isPinned(from) || isPinned(to)) {
            return;
        }
        // The channel is removed, then inserted: from 1 to 3 in [A,B,C,D] gives [A,C,D] and then
        // [A,C,D,B].
        channels.add(to, channels.remove(from));
        listChanged = true;
        notifyDataSetChanged();
    }

    public boolean isListChanged() {
        return listChanged;
    }

    public void setListChanged(boolean changed) {
        listChanged = changed;
    }

    public void saveChannels() {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        for (ChannelInfo channel : channels) {
            // Category-0 entries are left out; the rest keep their list order.
            if (channel.getCategoryId() != 0) {
                list.add(channel);
            }
        }
        ChannelDao.saveChannels(context, list, selected);
    }

    private boolean isPinned(int position) {
        return getChannel(position).getCategoryId() == 0;
    }
}
