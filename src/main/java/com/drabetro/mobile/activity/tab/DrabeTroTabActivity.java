/*
 * Builds the bottom-tab home screen from the app list in the app settings and hosts one embedded
 * activity per tab. onCreate parses the list into appList, with later entries going to moreList.
 * It then builds a RadioGroup and a TabItemGroup from appList and adds one TabHost tab per entry,
 * tagged with the entry type. A TabItemGroup selection checks the radio button at that position.
 * Checking a button switches the TabHost to the tab tagged with that entry's type. Lifecycle calls
 * and selected activity results are forwarded to the embedded activities through a
 * LocalActivityManager.
 */
package com.drabetro.mobile.activity.tab;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroFind;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.tab.view.TabItemGroup;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.AppEntry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DrabeTroTabActivity extends Activity implements TabItemGroup.OnItemChangeListener {

    private Display display;

    private TabHost tabHost;

    public static RadioGroup tabRadioGroup;

    /**
     * Owns the embedded tab activities. It needs dispatchCreate before TabHost.setup, and the
     * later lifecycle calls from this activity.
     */
    private LocalActivityManager localActivityManager;

    private Activity activity;

    private ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
    private ArrayList<AppEntry> moreList = new ArrayList<AppEntry>();

    /**
     * Every intent carries isTab=true and the label as titleName. Most types also pass themselves
     * as the type extra, but app:baoliao and app:live do not. A type that matches no branch gets
     * an intent with no target class.
     */
    private Intent createTabIntent(String item, String label) {
        Intent intent = new Intent();
        intent.putExtra("isTab", true);
        intent.putExtra("titleName", label);
        if ("app:baoliao".equals(item))
            intent.setClass(this, DrabeTroBaoLiaoNew.class);
        else if ("app:news".equals(item)) {
            intent.setClass(this, DrabeTroHome.class);
            intent.putExtra("type", "app:news");
        } else if ("app:picture".equals(item)) {
            intent.setClass(this, DrabeTroHomePic.class);
            intent.putExtra("type", "app:picture");
        } else if ("app:special".equals(item)) {
            intent.setClass(this, DrabeTroHomeSpecial.class);
            intent.putExtra("type", "app:special");
        } else if ("app:find".equals(item)) {
            intent.setClass(this, DrabeTroFind.class);
            intent.putExtra("type", "app:find");
        } else if ("app:me".equals(item)) {
            intent.setClass(this, DrabeTroMe.class);
            intent.putExtra("type", "app:me");
        } else if ("app:video".equals(item)) {
            intent.setClass(this, DrabeTroHomeVideo.class);
            intent.putExtra("type", "app:video");
        } else if ("app:live".equals(item))
            intent.setClass(this, DrabeTroLives.class);
        else if ("app:vote".equals(item)) {
            intent.setClass(this, DrabeTroHomeVote.class);
            intent.putExtra("type", "app:vote");
        } else if ("app:activity".equals(item)) {
            intent.setClass(this, DrabeTroHomeAction.class);
            intent.putExtra("type", "app:activity");
        } else if ("app:survey".equals(item)) {
            intent.setClass(this, DrabeTroHomeSurvey.class);
            intent.putExtra("type", "app:survey");
        } else if ("app:weibo".equals(item)) {
            // The weibo tab only gets a target when weibo status is 1 and a weibo key is set.
            AppSettings configset = AppUtils.getAppSettings(this);
            if (configset.getWeiboStatus() == 1) {
                if (!AppUtils.isEmpty(configset.getWeiboKey())) {
                    intent.setClass(this, DrabeTroWeibo.class);
                }
            }
        } else if (item.contains("http://")) {
            intent.putExtra("content", item);
            intent.setClass(activity, DrabeTroLinkErWeiMa.class);
        }

        return intent;
    }

    private TabHost.TabSpec createTabSpec(String type, int labelId, int iconId, Intent intent) {
        // The tag is the entry type, which setCurrentTabByTag looks up. Every tab gets the same
        // label and icon resources.
        return tabHost.newTabSpec(type).setIndicator(getString(labelId), getResources().getDrawable(iconId)).setContent(intent);
    }

    /**
     * Reads appList and display, so it must run after both are set. Each button carries its
     * AppEntry as its tag, which the checked-change listener reads back.
     */
    private void buildTabRadioButtons() {
        tabRadioGroup.removeAllViews();
        tabRadioGroup.setGravity(Gravity.CENTER);
        int count = appList.size();
        for (int i = 0; i < count; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText(appList.get(i).getTitle());
            rb.setTag(appList.get(i));
            rb.setGravity(Gravity.CENTER);
            if (i == 0)
                rb.setBackgroundResource(R.drawable.bottom_news_btn);
            else
                rb.setBackgroundResource(R.drawable.bottom_news_btn);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setTextColor(getResources().getColor(R.color.home_bottom_bg_checked));
            rb.setPadding(0, 2, 0, 0);
            rb.setSingleLine(true);
            // Each button gets an equal share of the screen width with weight 1. For example, a
            // 720 pixel display with 5 entries gives 144 pixels each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(display.getWidth() / appList.size(), LinearLayout.LayoutParams.MATCH_PARENT, 1);
            rb.setGravity(Gravity.CENTER);
            tabRadioGroup.addView(rb, i, params);
        }
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Shows the tab tagged with the checked entry's type. If that throws, the news tab
                // is shown instead and a toast reports the function as unusable.
                AppEntry item = (AppEntry) ((RadioButton) findViewById(checkedId)).getTag();
                try {
                    tabHost.setCurrentTabByTag(item.getType());
                } catch (Exception e) {
                    tabHost.setCurrentTabByTag("app:news");
                    AppUtils.showToast(activity, R.string.FuntionCantUse);

                }

            }
        });
        // The radio group is published through DrabeTro so that onItemChanged can check buttons by
        // position.
        DrabeTro.setTabGroup(tabRadioGroup);
        //为手机端，赋值自定义底部控件
        TabItemGroup tabItemGroup = (TabItemGroup) findViewById(R.id.hometab_itemgroup);
        // The listener is attached before the items are added and the first is selected, so a
        // change reported during that selection reaches onItemChanged.
        tabItemGroup.setOnItemChangeListener(this);
        tabItemGroup.removeAllViews();
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                tabItemGroup.addTab(appList.get(i));
            }
        }
        tabItemGroup.selectTab(0);
    }

    private void addTabs() {
        int count = appList.size();
        for (int i = 0; i < count; i++) {
            tabHost.addTab(createTabSpec(appList.get(i).getType(), R.string.info, R.drawable.ic_menu_home, createTabIntent(appList.get(i).getType(), appList.get(i).getTitle())));
        }
    }

    /**
     * Of the parsed entries, the first three go to appList and the rest to moreList, and app:weibo
     * entries are dropped from both. For example, types news, weibo, video and vote give appList
     * news and video, and moreList vote.
     */
    private void loadTabItems() {
        appList.clear();
        AppSettings configSet = AppUtils.getAppSettings(this);
        try {
            JSONArray jsonArray = new JSONArray(configSet.getAppListJson());
            int count = jsonArray.length();
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    AppEntry item = new AppEntry(jsonArray.getJSONObject(i));
                    if (i < 3) {
                        if (!"app:weibo".equals(item.getType()))
                            appList.add(item);
                    } else {
                        if (!"app:weibo".equals(item.getType()))
                            moreList.add(item);
                    }
                }

            }
            DrabeTro.setFavoriteList(moreList);

            // With no usable entries the defaults are used. Otherwise find and me are appended as
            // the last two tabs before the list is published.
            if (appList.size() < 1) {
                loadDefaultTabItems();
            } else {
                appList.add(new AppEntry("发现", "app:find"));
                appList.add(new AppEntry("我的", "app:me"));
                DrabeTro.setChannelList(appList);
            }
        } catch (JSONException e) {
            loadDefaultTabItems();
        } catch (DataException e) {
            loadDefaultTabItems();
        }
    }

    private void loadDefaultTabItems() {
        // The list returned by buildHomeTabs replaces appList and is published as the channel
        // list.
        appList = ShareNavUtils.buildHomeTabs(appList);
        DrabeTro.setChannelList(appList);
    }

    /**
     * The thread is neither kept nor joined, and any exception it throws is only printed.
     */
    private void preloadInBackground() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareNavUtils.sortAndSetPlatforms(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //监听切换底部tab事件
    @Override
    public void onItemChanged(LinearLayout v, int position, AppEntry value) {
        // Checks the radio button at the tapped position, which in turn switches the tab. The
        // position wraps modulo the tab count, so position 6 with 5 tabs checks button 1. An empty
        // appList makes the modulo throw, and the catch only prints it.
        try {
            ((RadioButton) DrabeTro.getTabGroup().getChildAt(position % appList.size())).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for requests started by embedded tab activities arrive here. They go on to the
        // app:baoliao tab activity only when such a tab exists and the code is one of those
        // listed. That activity is found by its tab tag, and for this type createTabIntent always
        // opens DrabeTroBaoLiaoNew.
        boolean found = false;
        for (int i = 0, count = appList.size(); i < count; i++) {

            if ("app:baoliao".equals(appList.get(i).getType())) {
                found = true;
                break;
            }
        }
        if (found && (requestCode == 0 ||
                requestCode == 1 ||
                requestCode == 2 ||
                requestCode == 3 ||
                requestCode == 101 ||
                requestCode == 103 ||
                requestCode == 104 ||
                requestCode == 106)) {
            ((DrabeTroBaoLiaoNew) localActivityManager.getActivity("app:baoliao")).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The tab list and display must exist before the buttons are built,
        // and the LocalActivityManager must be dispatched before TabHost.setup, which intent-based
        // tabs need before addTabs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        activity = this;
        appList = new ArrayList<AppEntry>();
        // Get tab items
        loadTabItems();

        // Get screen's density based on DisplayMetrics.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ShareNavUtils.applyShareDevInfo(this);
        display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        tabHost = (TabHost) findViewById(R.id.mytabhost);
        localActivityManager = new LocalActivityManager(this, false);
        localActivityManager.dispatchCreate(savedInstanceState);
        tabHost.setup(localActivityManager);
        tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);

        // Build tab buttons and add to tab host for each app
        buildTabRadioButtons();
        addTabs();

        tabHost.setCurrentTab(0);
        // Use background thread to initialize share platforms.
        preloadInBackground();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // ShareSDK stops together with this activity. The embedded activities are destroyed next,
        // with isFinishing passed on.
        ShareSDK.stopSDK(this);
        localActivityManager.dispatchDestroy(isFinishing());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle step of this host is repeated for the embedded activities.
        localActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

}
