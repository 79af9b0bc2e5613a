/*
 * Reads every favourite record from FavDBHelper in onResume into the favorites field. The inner
 * adapter reads that same field on each call, so replacing the list and calling
 * notifyDataSetChanged is all a refresh needs. A row tap sends the record's content id to
 * ShareNavUtils, which picks the detail screen from the record's type. An empty view is shown
 * while there are no records.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.model.FavoriteRecord;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites, latest first (title and the time it was added); a tap opens the detail screen
 * of its type. The list is read again each time the screen shows, so removals made in a detail
 * screen are seen.
 */
public class DrabeTroFavNews extends DrabeTroAbscractActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * Starts empty so the adapter has a list to count before the first onResume.
     */
    private List<FavoriteRecord> favorites = new ArrayList<FavoriteRecord>();
    private FavoriteAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fav_news;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets the content view here, so the lookups below depend on this call
        // coming first.
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        ((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
        // The title in the layout is kept unless a non-empty titleName extra is given.
        String titleName = getIntent().getStringExtra("titleName");
        if (!AppUtils.isEmpty(titleName)) {
            ((TextView) findViewById(R.id.title_tv)).setText(titleName);
        }
        TextView backButton = (TextView) findViewById(R.id.cancel_btn);
        ThemeIconUtils.setIconText(activity, backButton, R.string.txicon_goback_btn);
        backButton.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.fav_list);
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        // The adapter holds no copy; it reads the favorites field each time it is asked.
        adapter = new FavoriteAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the list index because the adapter serves the same field.
                FavoriteRecord record = favorites.get(position);
                Intent intent = new Intent();
                intent.putExtra("contentid", record.getContentId());
                ShareNavUtils.openDetailByType(activity, intent, record.getType());
                ShareNavUtils.applyTransition(activity, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The helper is opened, read and closed on every resume, so changes made while the screen
        // was away are picked up.
        FavDBHelper dbHelper = new FavDBHelper(activity);
        // The field is replaced, not changed in place, and the adapter sees the new list because
        // it reads the field on each call.
        favorites = dbHelper.getAll();
        dbHelper.close();
        adapter.notifyDataSetChanged();
        // The empty view is shown only when there are no records, and hidden again otherwise.
        findViewById(R.id.fav_empty).setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class FavoriteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public Object getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is offered.
            if (convertView == null) {
                // The platform's two-line row: text1 holds the title and text2 the time it was
                // added.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            FavoriteRecord record = favorites.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(record.getTitle());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(record.getTime());
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            // Cancel closes with the slide-out animation, like the back key.
            ShareNavUtils.closeWithSlideOut(activity);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key, so the slide-out close replaces the default finish.
            ShareNavUtils.closeWithSlideOut(activity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removed from the registry before the activity is torn down.
        ActivityRegistry.unregister(this);
        super.onDestroy();
    }
}
