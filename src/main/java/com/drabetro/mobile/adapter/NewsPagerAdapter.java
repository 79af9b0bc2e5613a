package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.view.ChannelListFragment;

import java.util.List;

/**
 * One news list page per channel; the page title is the channel name. The picture, video and
 * special-column pagers are the same with their own list type.
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {
    private final List<ChannelInfo> channels;
    private final String listType;

    /**
     * activity is not kept; the default list type is TYPE_NEWS.
     */
    public NewsPagerAdapter(FragmentManager fm, Activity activity, List<ChannelInfo> channels) {
        this(fm, channels, ChannelListFragment.TYPE_NEWS);
    }

    protected NewsPagerAdapter(FragmentManager fm, List<ChannelInfo> channels, String listType) {
        super(fm);
        this.channels = channels;
        this.listType = listType;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call. The state pager may drop off-screen pages and call this
        // again for them.
        return ChannelListFragment.newInstance(listType, channels.get(position));
    }

    @Override
    public int getCount() {
        // Read live from the shared list, so the owner must call notifyDataSetChanged after
        // editing it.
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).getName();
    }
}
