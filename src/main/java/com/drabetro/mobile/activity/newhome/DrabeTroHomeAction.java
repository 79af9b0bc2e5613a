/*
 * Shows a paged list of events whose paging state lives in ActionListAdapter. load(true) asks the
 * adapter for the first page and load(false) for the next one, each inside an ActionLoader
 * AsyncTask. onPostExecute runs on the UI thread. It replaces items after a first page and resets
 * the adapter's page to 2, appends after any other page, then posts handler message 3. Message 3
 * hides the spinner and shows the reload image only while the list is empty. With no network,
 * handler message 2 shows a toast, ends refreshing and chains to 3. The isTab extra chooses the
 * title-bar buttons and how the back key behaves.
 */
package com.drabetro.mobile.activity.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.activity.DrabeTroActionDetail;
import com.drabetro.mobile.adapter.ActionListAdapter;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ActionItem;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Event (activity) list home: pull down reloads page 1, scrolling to the end loads the next page,
 * a tap opens the event detail.
 */
public class DrabeTroHomeAction extends DrabeTroAbscractActivity implements View.OnClickListener {
    private Activity activity;
    private PullToRefreshListView refreshList;
    private ProgressBar loadingBar;
    private ImageView reloadImage;
    private final List<ListItem> items = new ArrayList<ListItem>();
    private ActionListAdapter adapter;
    private boolean isTab;
    /**
     * The time of the last back press in tab mode. Because it starts at 0, the first press always
     * shows the exit toast.
     */
    private long lastBackTime = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Both refresh states are ended so the pull indicator does not hang, then the handler
            // chains to 3 through the message queue.
            case 2: // no network
                AppUtils.showToast(activity, getString(R.string.net_isnot_response));
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                AppUtils.sendMessage(handler, 3);
                break;
            case 3: // loading done: the reload image only when nothing is shown
                loadingBar.setVisibility(View.GONE);
                // Hiding the image whenever rows exist means a failed reload keeps the old rows
                // and no reload prompt appears.
                reloadImage.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_videos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        String titleName = getIntent().getStringExtra("titleName");
        ((TextView) findViewById(R.id.title_tv)).setText(AppUtils.isEmpty(titleName) ? getString(R.string.action_title) : titleName);
        TextView leftButton = (TextView) findViewById(R.id.cancel_btn);
        TextView rightButton = (TextView) findViewById(R.id.send_btn);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        isTab = getIntent().getBooleanExtra("isTab", false);
        // There are three title-bar setups. In tab mode with sliding menus, both buttons become
        // menu icons. In tab mode without them, both buttons are hidden. As a standalone screen,
        // only a back button is shown.
        if (isTab && AppUtils.isSlidingMenuEnabled()) {
            ThemeIconUtils.setIconText(activity, leftButton, R.string.txicon_leftmenu_btn);
            ThemeIconUtils.setIconText(activity, rightButton, R.string.txicon_rightmenu_btn);
        } else if (isTab) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            ((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
            rightButton.setVisibility(View.GONE);
            ThemeIconUtils.setIconText(activity, leftButton, R.string.txicon_goback_btn);
        }
        loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        reloadImage = (ImageView) findViewById(R.id.reload_imageView);
        reloadImage.setOnClickListener(this);
        refreshList = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        ListView listView = refreshList.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        adapter = new ActionListAdapter(activity, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past items.size() are not events and are ignored.
                if (position >= items.size()) {
                    return;
                }
                // The item is read through the adapter rather than items.get.
                ActionItem item = adapter.getAction(position);
                Intent intent = new Intent(activity, DrabeTroActionDetail.class);
                intent.putExtra("contentid", item.getContentId());
                intent.putExtra("mDrabeTroItemBase", item);
                startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
            }
        });
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(false);
            }
        });
        refreshList.setLastUpdatedLabel(DateUtil.formatTime(System.currentTimeMillis()));
        // Opens with a pull-down refresh, so the first load goes through onPullDownToRefresh and
        // load(true).
        refreshList.doPullRefreshing(true, 500);
    }

    /**
     * The network check happens here, so no task starts while offline.
     */
    private void load(boolean firstPage) {
        if (AppUtils.isNetworkAvailable(activity)) {
            new ActionLoader(firstPage).execute();
        } else {
            AppUtils.sendMessage(handler, 2);
        }
    }

    private class ActionLoader extends AsyncTask<Void, Void, List<ListItem>> {
        private final boolean firstPage;

        ActionLoader(boolean firstPage) {
            this.firstPage = firstPage;
        }

        @Override
        protected List<ListItem> doInBackground(Void... params) {
            try {
                // Both loaders receive null. An ApiException becomes a null result, which
                // onPostExecute treats as a failure.
                return firstPage ? adapter.loadFirstPage(null) : adapter.loadNextPage(null);
            } catch (ApiException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ListItem> result) {
            // On failure the rows already shown are kept and only the refresh state and labels are
            // updated.
            if (result != null) {
                if (firstPage) {
                    items.clear();
                    // Resets the adapter's page counter after a first page. For example, a
                    // pull-down on a list showing three pages drops them, and the counter goes
                    // back to 2.
                    adapter.setPage(2);
                }
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }
            refreshList.onPullDownRefreshComplete();
            refreshList.onPullUpRefreshComplete();
            // A null or empty result marks the end of the data. A later first page that returns
            // items marks more data again.
            refreshList.setHasMoreData(result != null && result.size() > 0);
            refreshList.setLastUpdatedLabel(DateUtil.formatTime(System.currentTimeMillis()));
            // Posted for every outcome, so the spinner is always hidden once a load ends.
            AppUtils.sendMessage(handler, 3);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.reload_imageView:
            loadingBar.setVisibility(View.VISIBLE);
            reloadImage.setVisibility(View.GONE);
            // The reload image starts the same pull-down path as the first load, with the spinner
            // shown meanwhile.
            refreshList.doPullRefreshing(true, 50);
            break;
        case R.id.cancel_btn:
            // In tab mode with sliding menus, the left button opens the menu instead of closing
            // the screen.
            if (isTab && AppUtils.isSlidingMenuEnabled()) {
                DrabeTro.getSlidingMenu().showLeftMenu();
            } else {
                ShareNavUtils.closeWithSlideOut(activity);
            }
            break;
        case R.id.send_btn:
            if (isTab && AppUtils.isSlidingMenuEnabled()) {
                DrabeTro.getSlidingMenu().showRightMenu();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A standalone screen closes at once. In tab mode a second press within 2000 ms
            // finishes the screen. For example, presses 1.5 s apart exit, while presses 2.5 s
            // apart show the toast again and restart the window.
            if (!isTab) {
                ShareNavUtils.closeWithSlideOut(activity);
            } else if (System.currentTimeMillis() - lastBackTime > 2000) {
                AppUtils.showToast(activity, R.string.AgainToExit);
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // The key is consumed in all three branches, so the default back handling never runs.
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
        ActivityRegistry.unregister(this);
        super.onDestroy();
    }
}
