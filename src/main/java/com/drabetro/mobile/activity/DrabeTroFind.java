/*
 * Builds the grid list once in onCreate and hands it to AppGridAdapter. The list holds DrabeTro's
 * favourite app entries, then a weather entry filled from cached JSON, then the favourites, search
 * and messages entries. The isTab extra, which DrabeTroActivity sets when it hosts this screen,
 * decides what back does. Outside a tab, a back button closes the screen; inside one, back must be
 * pressed twice within two seconds to finish it.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.AppGridAdapter;
import com.drabetro.mobile.model.AppEntry;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.WeatherInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Discover tab: the grid of the apps that are not bottom tabs, then the weather, favourites,
 * search and messages tools. A tap opens the app.
 */
public class DrabeTroFind extends DrabeTroAbscractActivity implements View.OnClickListener {
    private Activity activity;
    private boolean isTab;
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the toast.
     */
    private long lastBackTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        String titleName = getIntent().getStringExtra("titleName");
        ((TextView) findViewById(R.id.title_tv)).setText(AppUtils.isEmpty(titleName) ? getString(R.string.find_title) : titleName);
        TextView backButton = (TextView) findViewById(R.id.cancel_btn);
        isTab = getIntent().getBooleanExtra("isTab", false);
        // As a tab, the screen has no back button, and only the back key can leave it.
        if (isTab) {
            backButton.setVisibility(View.GONE);
        } else {
            ThemeIconUtils.setIconText(activity, backButton, R.string.txicon_goback_btn);
            backButton.setOnClickListener(this);
        }
        ((GridView) findViewById(R.id.find_grid)).setAdapter(new AppGridAdapter(buildApps(), activity, true));
    }

    private ArrayList<AppItem> buildApps() {
        ArrayList<AppItem> apps = new ArrayList<AppItem>();
        // When no favourite list is set, the grid holds only the fixed entries.
        if (DrabeTro.getFavoriteList() != null) {
            for (AppEntry entry : DrabeTro.getFavoriteList()) {
                apps.add(new AppItem(entry.getTitle(), entry.getType(), ThemeIconUtils.getAppIconRes(entry.getType())));
            }
        }
        // Default label and icon, replaced only when the cached JSON has "state" set to true.
        AppItem weather = new AppItem(getString(R.string.weather_title), "app:weather", R.string.txicon_weather_duoyun);
        try {
            // A missing cache, bad JSON or a missing field all throw and are caught below, which
            // keeps the defaults.
            JSONObject cached = new JSONObject(AppUtils.getCachedWeather(activity));
            if (cached.getBoolean("state")) {
                WeatherInfo info = new WeatherInfo(cached.getJSONObject("data"));
                weather.setName(info.getTemperature());
                weather.setIcon(info.getWeatherCode());
            }
        } catch (Exception e) {
            // no cached weather yet: the plain weather entry
        }
        apps.add(weather);
        // These three fixed entries come after the weather entry in this order.
        apps.add(new AppItem("收藏", "app:favorite", R.string.txicon_to_favorite));
        apps.add(new AppItem("搜索", "app:search", R.string.txicon_search));
        apps.add(new AppItem("消息", "app:message", R.string.txicon_setting_message));
        return apps;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            ShareNavUtils.closeWithSlideOut(activity);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Worked example: a press at 10000 ms, with lastBackTime 0, shows the toast and stores
            // 10000. A press at 11500 is 1500 ms later, so the screen finishes. A press at 13000
            // instead is 3000 ms later, so the toast shows again.
            if (!isTab) {
                ShareNavUtils.closeWithSlideOut(activity);
            } else if (System.currentTimeMillis() - lastBackTime > 2000) {
                AppUtils.showToast(activity, R.string.AgainToExit);
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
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
