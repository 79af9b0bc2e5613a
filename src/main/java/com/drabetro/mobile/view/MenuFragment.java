/*
 * Builds the menu rows from the entries' titles, in order. On a tap, it hands the matching entry
 * to the hosting activity.
 */
package com.drabetro.mobile.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroActivity;
import com.drabetro.mobile.model.AppEntry;

import java.util.ArrayList;

/**
 * Left sliding menu: the app's home entries (DrabeTro.getChannelList()). A tap shows that home in
 * the main activity and closes the menu.
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ArrayList<AppEntry> entries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The entries are kept so a tapped position maps back to its entry. Names are added in the
        // same order.
        entries = DrabeTro.getChannelList();
        ArrayList<String> names = new ArrayList<String>();
        for (AppEntry entry : entries) {
            names.add(entry.getTitle());
        }
        ListView list = (ListView) inflater.inflate(R.layout.menu_list, container, false);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.menu_item, names));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host must be a DrabeTroActivity, or this cast fails with ClassCastException.
        DrabeTroActivity activity = (DrabeTroActivity) getActivity();
        activity.switchContent(entries.get(position));
        // Showing the content slides the menu shut after the switch.
        activity.getSlidingMenu().showContent();
    }
}
