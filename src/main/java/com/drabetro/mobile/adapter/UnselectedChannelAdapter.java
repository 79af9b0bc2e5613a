package com.drabetro.mobile.adapter;

import android.content.Context;

import com.drabetro.mobile.model.ChannelInfo;

import java.util.List;

/**
 * Grid of the channels not selected; saveChannels stores them with selected flag 0.
 */
public class UnselectedChannelAdapter extends ChannelAdapter {

    /**
     * Stores these channels with flag 0; the category-0 entry is still skipped.
     */
    public UnselectedChannelAdapter(Context context, List<ChannelInfo> channels) {
        super(context, channels, 0);
    }
}
