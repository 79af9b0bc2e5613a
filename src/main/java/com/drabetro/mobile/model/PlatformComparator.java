package com.drabetro.mobile.model;

import java.util.Comparator;

import cn.sharesdk.framework.Platform;

/**
 * Orders share platforms by the sort id registered with their developer settings.
 */
public class PlatformComparator implements Comparator<Platform> {
    @Override
    public int compare(Platform a, Platform b) {
        // Integer.compare avoids the overflow that subtracting two sort ids could hit.
        return Integer.compare(a.getSortId(), b.getSortId());
    }
}
