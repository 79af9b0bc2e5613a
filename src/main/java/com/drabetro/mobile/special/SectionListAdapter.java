package com.drabetro.mobile.special;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the cities of a linked adapter grouped in sections by first letter ("#" for names that
 * don't start with a Latin letter), the sections in sorted order and each section's title above
 * its first row. Drives the pinned header while scrolling; a tap returns the chosen city to the
 * activity's opener (extras "cityName", "provinceName") and closes the picker.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private final LayoutInflater inflater;
    private final Activity activity;
    private final List<CityItem> items = new ArrayList<CityItem>();

    public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter, Activity activity) {
        this.inflater = inflater;
        this.activity = activity;
        for (int i = 0; i < linkedAdapter.getCount(); i++) {
            // The linked adapter must hold CityItems, or this cast throws.
            items.add((CityItem) linkedAdapter.getItem(i));
        }
        // stable sort: within a section the cities keep the linked adapter's order
        Collections.sort(items, new Comparator<CityItem>() {
            @Override
            public int compare(CityItem a, CityItem b) {
                // "#" sorts before the letters, and upper and lower case letters form separate
                // sections.
                return sectionOf(a).compareTo(sectionOf(b));
            }
        });
    }

    private static String sectionOf(CityItem item) {
        // An empty city name throws here.
        String first = item.cityName.substring(0, 1);
        return first.matches("^[a-z,A-Z].*$") ? first : "#";
    }

    private boolean isSectionStart(int position) {
        // This depends on the items being sorted, so that every section forms one run.
        return position == 0 || !sectionOf(items.get(position)).equals(sectionOf(items.get(position - 1)));
    }

    boolean isSectionEnd(int position) {
        // The last row of the list never counts as a section end, so the header is not pushed off
        // at the bottom.
        return position + 1 < items.size() && isSectionStart(position + 1);
    }

    void configurePinnedHeader(View header, int position) {
        // the pinned header layout (special_list_section) is a single TextView
        ((TextView) header).setText(sectionOf(items.get(position)));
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
        View row = convertView != null ? convertView : inflater.inflate(R.layout.city_item, parent, false);
        CityItem item = items.get(position);
        TextView section = (TextView) row.findViewById(R.id.city_section);
        section.setText(sectionOf(item));
        // A recycled row resets its visibility here, so it keeps no title from an earlier
        // position.
        section.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.city_name)).setText(item.cityName);
        ((TextView) row.findViewById(R.id.city_province)).setText(item.provinceName);
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityItem item = items.get(position);
        Intent data = new Intent();
        data.putExtra("cityName", item.cityName);
        data.putExtra("provinceName", item.provinceName);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
        // The transition is applied right after finish so it governs the picker's closing.
        ShareNavUtils.applyTransition(activity, 1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header can only be driven on a PinnedHeaderListView; other lists are left alone.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
