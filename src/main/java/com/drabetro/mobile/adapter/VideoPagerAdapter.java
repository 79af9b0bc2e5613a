/*
 * Same channel pager as NewsPagerAdapter but with the video list type, so each channel's page is a
 * ChannelListFragment of videos.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.view.ChannelListFragment;

import java.util.List;

/**
 * One list page of videos per channel.
 */
public class VideoPagerAdapter extends NewsPagerAdapter {

    public VideoPagerAdapter(FragmentManager fm, Activity activity, List<ChannelInfo> channels) {
        super(fm, channels, ChannelListFragment.TYPE_VIDEO);
    }
}
