/*
 * Checks that a district search delivers exactly one result to its listener. The listener appends
 * to a list, and the search starts with a default option. The main looper is then drained so that
 * any callback posted to it has run before the count is checked.
 */
package com.drabetro.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.platform.core.district.DistrictSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A district search hands its result to the listener. */
@RunWith(RobolectricTestRunner.class)
public class DistrictSearchTest {

    @Test
    public void resultReachesTheListener() {
        final List<DistrictResult> results = new ArrayList<>();
        DistrictSearch search = new DistrictSearch();
        search.setListener(results::add);
        search.searchDistrict(new DistrictSearchOption());
        // Robolectric's main looper is paused, so callbacks posted to the main thread run only
        // when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
    }
}
