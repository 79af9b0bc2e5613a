/*
 * Shows a pull-to-refresh list of live items, first filling it from a cached JSON page and then
 * reloading it from the network. Pull-down and pull-up each start a LoadTask, which fetches a page
 * on a worker thread and then, on the main thread, merges it into the items list that the adapter
 * also holds. Network failures and load results reach the views as numbered messages to the
 * handler, which switches the loading indicator. The activity can be opened as a tab, which
 * changes the title-bar buttons and the back behaviour, and it refreshes itself on resume after a
 * pause longer than 300 seconds.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.VideoCenterAdapter;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.LiveItem;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播
 */
public class DrabeTroLives extends DrabeTroAbscractActivity implements View.OnClickListener {

	private Activity activity;
	private ListView lv;
	private LoadingHelper loadingIndicator;

	private boolean loadFirstPage = true;
	List<ListItem> items;
	VideoCenterAdapter adapter;
	private PullToRefreshListView refreshListView;
	private boolean hasMoreData = true;
	boolean isTab = false;
	/**
	 * Message codes sent by this class: 0 when an item is tapped offline, 2 when a pull starts
	 * offline, 3 after a load or a failed cache read, 4 when the first or retry load finds no
	 * network, 5 after cached items are copied in, and 11 to start a refresh after a long pause.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:    // net not available
					AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
					updateViewState(true);
					break;
				case 2:    // net not available while refreshing
					AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
					updateViewState(true);
					// Both pull directions are ended because code 2 is sent from either refresh
					// callback.
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					updateLastUpdatedLabel();
					break;
				case 3: // hide the loading indicator after data loaded
					updateViewState(false);
					break;
				case 4:
					AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
					updateViewState(true);
					break;
				case 5:
					adapter.notifyDataSetChanged();
					updateViewState(false);
					break;
				case 6:
					updateViewState(false);
					break;
				case 11:
					refreshListView.doPullRefreshing(true, 50L);
					break;
				default:
					break;
			}
		}
	};

	private void updateLastUpdatedLabel() {
		refreshListView.setLastUpdatedLabel(DateUtil.formatTime(System.currentTimeMillis()));

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_zhibos;
	}

	/**
	 * Only an empty list during a first-page load keeps the indicator visible, in its error or
	 * normal form; once any items exist, or a later page is loading, the indicator is hidden even
	 * on error, so the existing rows stay on screen.
	 */
	public void updateViewState(boolean error) {
		if (loadFirstPage && (AppUtils.isNull(items) || items.size() == 0)) {
			if (error) {// load error
				loadingIndicator.showError(true);
			} else {
				loadingIndicator.showError(false);
			}
		} else {
			loadingIndicator.hideLoading();
		}
	}

	/**
	 * The cache holds an object with a "time" string, which is passed to every LiveItem, and a
	 * "data" array of items. No cache gives an empty list; a parse error keeps the items parsed
	 * before it and sends message 3.
	 */
	public List<ListItem> loadCachedItems() {
		List<ListItem> items = new ArrayList<>();
		try {
			String jsonStr = AppUtils.readCache(this.activity, "first_page_live_info");
			if (!AppUtils.isEmpty(jsonStr)) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String date = jsonObject.getString("time");
				JSONArray liveArray = jsonObject.getJSONArray("data");
				int len = liveArray.length();
				for (int j = 0; j < len; j++) {
					LiveItem live = new LiveItem(liveArray.getJSONObject(j), date);
					items.add(live);
				}
			}
		} catch (Exception e) {
			AppUtils.sendMessage(handler, 3);
		}
		return items;
	}

	/**
	 * One task runs per pull. loadFirstPage is set by the refresh listener just before execute and
	 * is read on the worker, so it chooses between the first and the next page.
	 */
	private class LoadTask extends AsyncTask<Void, Void, String[]> {
		// what the worker loaded, put into the adapter's list on the main thread (onLoadComplete)
		private List<ListItem> firstPage, nextPage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String[] doInBackground(Void... params) {

			return loadData(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			onLoadComplete(result);
		}

		/**
		 * Runs on the background thread; the page it loads goes into the shared items list in
		 * onLoadComplete, on the main thread.
		 */
		protected String[] loadData(Void... params) {
			List<ListItem> tmps = null;
			int size;
			if (loadFirstPage) {

				List<ListItem> cache = null;
				try {
					cache = loadCachedItems();
					List<ListItem> items = adapter.loadFirstPage(null);
					PageInfo page = ChannelDao.getPageInfo(activity, -7, "app:live");
					size = items.size();
					if (!AppUtils.isNull(items) && size > 0) {
						// The list is replaced only when the newest fetched item's key differs
						// from the first cached item's. For example, a cached key k1 and a fetched
						// key k1 leave firstPage null, so onLoadComplete keeps the current rows
						// and hasMoreData is not changed.
						if (cache.size() > 0) {
							LiveItem newLive = (LiveItem) items.get(0);
							LiveItem cachedLive = (LiveItem) cache.get(0);
							if (!newLive.getKey().equals(cachedLive.getKey())) {
								// add new data
								firstPage = items;
								hasMoreData = page.hasMore();
								// Resets the adapter's page counter to 2 once a fresh first page
								// is taken.
								adapter.setPage(2);
							}
						} else {
							firstPage = items;
							hasMoreData = page.hasMore();
							adapter.setPage(2);
						}
					} else {
						// An empty first page only clears the loading indicator.
						AppUtils.sendMessage(handler, 3);
					}
				} catch (ApiException e) {
					AppUtils.sendMessage(handler, 3);
				}
			} else {
				try {
					tmps = adapter.loadNextPage(null);

					if (!AppUtils.isNull(tmps) && tmps.size() > 0) {
						nextPage = tmps;
						PageInfo pageInfo = ChannelDao.getPageInfo(activity, -7, "app:live");
						hasMoreData = pageInfo.hasMore();
					} else {
						// An empty next page ends paging, because onLoadComplete passes false to
						// setHasMoreData.
						hasMoreData = false;
					}
				} catch (ApiException e) {
					// A failed next page leaves hasMoreData as it was, and nothing is appended.
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread. A new first page replaces all rows and a next page is appended.
		 * Both pull indicators are ended whichever direction started the task.
		 */
		protected void onLoadComplete(String[] result) {
			if (firstPage != null) {
				items.clear();
				items.addAll(firstPage);
			}
			if (nextPage != null) {
				items.addAll(nextPage);
			}
			adapter.notifyDataSetChanged();
			AppUtils.sendMessage(handler, 3);
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			updateLastUpdatedLabel();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_btn:
				// The menu buttons act only when the activity is opened as a tab with the sliding
				// menu enabled; otherwise send does nothing.
				if (isTab && AppUtils.isSlidingMenuEnabled()) {
					DrabeTro.getSlidingMenu().showRightMenu();
				}
				break;
			case R.id.cancel_btn:
				// Back
				if (isTab && AppUtils.isSlidingMenuEnabled()) {
					DrabeTro.getSlidingMenu().showLeftMenu();
				} else {
					finish();
					ShareNavUtils.applyTransition(activity, 1);
				}
				break;
			// Tapping the error view retries: it shows the loading indicator and triggers a
			// pull-down refresh, which runs LoadTask.
			case R.id.re_content_with_imageView:
				if (AppUtils.isNetworkAvailable(activity)) {
					loadingIndicator.showLoading();
					refreshListView.doPullRefreshing(true, 50L);
				} else {
					AppUtils.sendMessage(handler, 4);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById works straight after super.onCreate, so the layout is set there, and the
		// no-title feature has to be requested before that.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ActivityRegistry.register(this);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		TextView title = (TextView) findViewById(R.id.title_tv);
		String titleName = activity.getIntent().getStringExtra("titleName");
		if (AppUtils.isEmpty(titleName)) {
			title.setText(getString(R.string.newsLives));
		} else {
			title.setText("" + titleName);
		}

		TextView send = (TextView) findViewById(R.id.send_btn);
		TextView cancel = (TextView) findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);

		// isTab decides the buttons here and the back-key handling in onKeyDown.
		isTab = getIntent().getBooleanExtra("isTab", false);
		// If is Tab, enter from sliding menu
		if (isTab && AppUtils.isSlidingMenuEnabled()) {
			send.setVisibility(View.VISIBLE);
			ThemeIconUtils.setIconText(activity, cancel,
					R.string.txicon_leftmenu_btn);
			ThemeIconUtils.setIconText(activity, send,
					R.string.txicon_rightmenu_btn);
		} else if (isTab && !AppUtils.isSlidingMenuEnabled()) {
			// Tab without sliding menu, hide both buttons
			cancel.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
		} else {
			// Not tab
			MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
			layout.setActivity(activity);
			send.setVisibility(View.GONE);
			ThemeIconUtils.setIconText(activity, cancel,
					R.string.txicon_goback_btn);
		}

		loadingIndicator = new LoadingHelper(activity, this);
		loadingIndicator.showLoading();
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Paging comes from scrolling to the end of the list, not from a pull-up gesture.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		lv = refreshListView.getRefreshableView();
		lv.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		lv.setSelector(R.color.transparent);
		lv.setCacheColorHint(Color.TRANSPARENT);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkAvailable(activity)) {
					loadFirstPage = true;
					new LoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkAvailable(activity)) {
					loadFirstPage = false;
					new LoadTask().execute();
				} else {
					AppUtils.sendMessage(handler, 2);
				}
			}
		});
		updateLastUpdatedLabel();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				if (AppUtils.isNetworkAvailable(activity)) {
					// Reuses this activity's own intent, so its extras, such as titleName and
					// isTab, travel to the detail screen along with contentid.
					Intent homeNewsDetail = activity.getIntent();
					LiveItem newsItem = ((LiveItem) items.get(position));
					homeNewsDetail.putExtra("contentid", newsItem.getContentId());
					homeNewsDetail.setClass(activity, DrabeTroLivesDetail.class);
					ColorStateList newsdetailColor = activity
							.getBaseContext().getResources()
							.getColorStateList(R.color.text_secondtext_color);
					TextView newsTitle = (TextView) v
							.findViewById(R.id.news_list_item_title);
					// Recolours the tapped row's title to the secondary text colour before the
					// detail screen opens.
					newsTitle.setTextColor(newsdetailColor);
					activity.startActivity(homeNewsDetail);
					ShareNavUtils.applyTransition(activity, 0);
				} else {
					AppUtils.sendMessage(handler, 0);
				}
			}
		});
		// items is the list the adapter displays. LoadTask and the cache code below change it in
		// place and then notify the adapter, so it must not be swapped for a new list.
		items = new ArrayList<ListItem>();
		adapter = new VideoCenterAdapter(activity, items);
		lv.setAdapter(adapter);
		try {
			// Cached rows appear at once, and message 5 refreshes the adapter and hides the
			// indicator.
			List<ListItem> cache = loadCachedItems();
			if (cache.size() > 0) {
				items.clear();
				items.addAll(cache);
				AppUtils.sendMessage(handler, 5);
			}
		} catch (Exception e) {
		}
		if (AppUtils.isNetworkAvailable(activity)) {
			// Starts the pull-down refresh after 500 ms, which runs onPullDownToRefresh and a
			// first-page LoadTask.
			refreshListView.doPullRefreshing(true, 500L);
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Handle click back btn event. First click shows the "press again to exit"
	 * toast; second click exits, if click time minus last click time is smaller
	 * than 2 seconds.
	 */
	public void handleBackExit() {
		// Example: a back press at 10000 ms shows the toast and sets lastBackTime. A second press
		// at 11500 ms is 1500 ms later, not over 2000, so the activity finishes; a second press at
		// 12500 ms shows the toast again instead.
		if ((System.currentTimeMillis() - lastBackTime) > 2000) {
			AppUtils.showToast(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// As a tab, back needs the double press; otherwise it closes the screen with the exit
			// transition.
			if (isTab) {
				handleBackExit();
			} else {
				activity.finish();
				ShareNavUtils.applyTransition(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private long lastBackTime = 0;
	private long lastPauseTime = 0;

	@Override
	public void onPause() {
		super.onPause();
		// Stored in seconds under "refresh_lives"/"time", so the value is still there when
		// onResume reads it.
		lastPauseTime = System.currentTimeMillis() / 1000;
		AppUtils.saveLong(activity, "refresh_lives", "time", lastPauseTime);
	}

	@Override
	protected void onResume() {
		// A stored value other than -1 overrides the field. Example: paused at 1000 s and resumed
		// at 1400 s gives 400 > 300, so message 11 starts a pull-down refresh; resuming at 1200 s
		// does nothing.
		long pauseTime = AppUtils.getLong(activity, "refresh_lives", "time");
		if (pauseTime != -1) {
			lastPauseTime = pauseTime;
		}
		if (lastPauseTime != 0) {
			if (System.currentTimeMillis() / 1000 - lastPauseTime > 300L) {
				AppUtils.sendMessage(handler, 11);
			}
			// Resetting the stored time to 0 makes the check run once per pause.
			lastPauseTime = 0;
			AppUtils.saveLong(activity, "refresh_lives", "time", lastPauseTime);
		}
		super.onResume();
	}

}
