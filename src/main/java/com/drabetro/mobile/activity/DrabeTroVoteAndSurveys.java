/*
 * Shows a pull-to-refresh list of votes or surveys, chosen by the "isVote" extra. On start it
 * fills the list from a cached first page, then fetches fresh data through VoteDataLoader.
 * Pull-down reloads page 1 and pull-up appends the next page. Both paths share the items list,
 * which the adapter also holds, and the loadFirstPage and hasMoreData flags. UI updates reach the
 * main thread through integer codes sent to the handler, and a resume after more than five minutes
 * away triggers a refresh.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.drabetro.mobile.adapter.NewsItemAdapter;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroVoteAndSurveys extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private PullToRefreshListView refreshList;
	private ListView listView;
	private Activity activity;
	/**
	 * Read by VoteDataLoader when it runs: true reloads page 1, false appends the next page.
	 */
	private boolean loadFirstPage = true;
	/**
	 * Written on the loader's worker thread and passed to the list in onPostExecute to enable or
	 * stop scroll loading.
	 */
	private boolean hasMoreData = true;
	List<ListItem> items;
	boolean isTab = false;
	private ProgressBar loadingBar;
	private ImageView reloadImage;
	/**
	 * 0 means survey, and 1 (the default when the extra is missing) means vote; it picks the
	 * title, cache key, detail screen and adapter mode.
	 */
	private int type;
	NewsItemAdapter adapter;

	/**
	 * Created while the activity is built, so its messages run on the main thread; workers and
	 * callbacks send it codes 11, 2, 3, 4 and 5.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// start a refresh
			case 11:
				refreshList.doPullRefreshing(true, 50);
				break;
			// network unavailable while pulling
			case 2:
				AppUtils.showToast(activity,
						activity.getString(R.string.net_isnot_response));
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				updateLastUpdatedLabel();
				break;
			// hide loading, show reload button when the list is empty
			case 3:
				// Needs items to be set already; if the list is still empty after loading, the
				// reload button is the only way to retry.
				if (items.size() > 0) {
					loadingBar.setVisibility(View.GONE);
					reloadImage.setVisibility(View.GONE);
				} else {
					loadingBar.setVisibility(View.GONE);
					reloadImage.setVisibility(View.VISIBLE);
				}
				break;
			// network unavailable on start or reload
			case 4:
				AppUtils.showToast(activity, getString(R.string.net_isnot_response));
				// Reuses code 3 so the spinner is hidden and the empty list shows the reload
				// button.
				AppUtils.sendMessage(handler, 3);
				break;
			// cached data shown
			case 5:
				loadingBar.setVisibility(View.GONE);
				reloadImage.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private void updateLastUpdatedLabel() {
		String label = DateUtil.formatTime(System.currentTimeMillis());
		refreshList.setLastUpdatedLabel(label);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, because window features must be requested before content is
		// added; the views found below are already there once super returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 将activity添加到容器，以便有需要的时候将其干掉
		ActivityRegistry.register(this);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		TextView title = (TextView) findViewById(R.id.title_tv);
		type = getIntent().getIntExtra("isVote", 1);
		String titleName = activity.getIntent().getStringExtra("titleName");
		// An explicit "titleName" extra wins; otherwise type 0 shows the survey title and any
		// other value shows the vote title.
		if (AppUtils.isEmpty(titleName)) {
			switch (type) {
			case 0:
				title.setText(getString(R.string.SurveyApp));
				break;
			case 1:
				title.setText(getString(R.string.TouPiaoApp));
				break;
			default:
				title.setText(getString(R.string.TouPiaoApp));
				break;
			}
		} else {
			title.setText(titleName + "");
		}
		TextView rightMenuButton = (TextView)findViewById(R.id.send_btn);
		TextView leftMenuButton = (TextView) findViewById(R.id.cancel_btn);
		leftMenuButton.setOnClickListener(this);
		rightMenuButton.setOnClickListener(this);
		isTab = getIntent().getBooleanExtra("isTab", false);
		// As a tab with the sliding menu, both buttons open side menus; as a tab without it, both
		// are hidden; as a pushed screen, only a back button shows.
		if (isTab && AppUtils.isSlidingMenuEnabled()) {
			rightMenuButton.setVisibility(View.VISIBLE);
			ThemeIconUtils.setIconText(activity, leftMenuButton, R.string.txicon_leftmenu_btn);
			ThemeIconUtils.setIconText(activity, rightMenuButton, R.string.txicon_rightmenu_btn);
		} else if(isTab && !AppUtils.isSlidingMenuEnabled()) {
			leftMenuButton.setVisibility(View.GONE);
			rightMenuButton.setVisibility(View.GONE);
		} else {
			MyRelativeLayout rootLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
			rootLayout.setActivity(activity);
			rightMenuButton.setVisibility(View.GONE);
			ThemeIconUtils.setIconText(activity, leftMenuButton, R.string.txicon_goback_btn);	
		}
		loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loadingBar.setVisibility(View.VISIBLE);
		reloadImage = (ImageView) findViewById(R.id.reload_imageView);
		reloadImage.setVisibility(View.GONE);
		reloadImage.setOnClickListener(this);
		refreshList = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Pull-up loading is off, so more pages load only by scrolling to the end of the list.
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		listView = refreshList.getRefreshableView();
		listView
				.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);
		refreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							loadFirstPage = true;
							new VoteDataLoader().execute();
						} else {
							AppUtils.sendMessage(handler, 2);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (AppUtils.isNetworkAvailable(activity)) {
							// Not resetting the adapter page makes the loader fetch the page after
							// the last one loaded.
							loadFirstPage = false;
							new VoteDataLoader().execute();
						} else {
							AppUtils.sendMessage(handler, 2);
						}
					}
				});
		updateLastUpdatedLabel();
		items = new ArrayList<ListItem>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reuses this screen's own intent, so the detail screen gets every incoming extra
				// plus "contentid"; for a type other than 0 or 1 no target class is set.
				Intent intent = activity.getIntent();
				intent.putExtra("contentid", ((NewsArticle)items.get(position)).getContentId());
				switch (type) {
				case 0:
					intent.setClass(activity, DrabeTroSurveyDetail.class);
					break;
				case 1:
					intent.setClass(activity, DrabeTroVoteDetail.class);
					break;
				}
				// Recolors the tapped title with the secondary text color so it looks already
				// read.
				ColorStateList color = activity
						.getBaseContext()
						.getResources()
						.getColorStateList(R.color.text_secondtext_color);
				((TextView) view.findViewById(R.id.news_list_item_title))
						.setTextColor(color);
				activity.startActivity(intent);
				ShareNavUtils.applyTransition(activity, 0);
			}
		});
		// Replaces the earlier list, and the click listener reads the field when a tap happens, so
		// clicks index into the same list the adapter shows.
		items = new ArrayList<ListItem>();
		adapter = new NewsItemAdapter(activity, items, type);
		listView.setAdapter(adapter);
		// Cached entries appear at once, before the network load; any error while reading is
		// ignored and the list stays empty.
		try {
			List<ListItem> localItems = loadLocalData();
			if (localItems.size() > 0) {
				items.clear();
				items.addAll(localItems);
				AppUtils.sendMessage(handler, 5);
			}
		} catch (Exception e) {

		}
		// Offline with no cache, code 4 ends in the reload button showing.
		if (AppUtils.isNetworkAvailable(activity)) {
			loadingBar.setVisibility(View.VISIBLE);
			refreshList.doPullRefreshing(true, 500);
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	/**
	 * Parses the cached page for the current type; the shared "time" value is passed to every
	 * NewsArticle. A parse error sends code 3 and returns whatever was parsed before it.
	 */
	public List<ListItem> loadLocalData() {
		String result = "";
		List<ListItem> items = new ArrayList<ListItem>();
		try {
			// A type other than 0 or 1 leaves result empty, so an empty list is returned.
			switch (type) {
			case 0:
				result = AppUtils.readCache(activity, "first_page_survey_info");
				break;
			case 1:
				result = AppUtils.readCache(activity, "first_page_vote_info");
				break;
			}
			if (!AppUtils.isEmpty(result)) {
				JSONObject cache = new JSONObject(result);
				String time = cache.getString("time");
				JSONArray articles = cache.getJSONArray("data");
				int length = articles.length();
				for (int i = 0; i < length; i++) {
					NewsArticle item = new NewsArticle(
							articles.getJSONObject(i), time);
					items.add(item);
				}
			}
		} catch (Exception e) {
			AppUtils.sendMessage(handler, 3);
		}
		return items;
	}

	/**
	 * Runs one page load off the main thread and applies the result to items in onPostExecute.
	 */
	private class VoteDataLoader extends AsyncTask<Void, Void, String[]> {
		// what the worker loaded, put into the adapter's list on the main thread (onPostExecute)
		private List<ListItem> firstPage, nextPage;
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The flag is read once, when the worker starts, so a later change does not affect
			// this load.
			if (!loadFirstPage) {
				try {
					List<ListItem> nextItems = adapter.loadNextPage(null);
					if (!AppUtils.isEmpty(nextItems) && nextItems.size() > 0) {
						nextPage = nextItems;
						PageInfo info = AppUtils.getPageInfo(activity, type);
						hasMoreData = info.hasMore();
					} else {
						// An empty next page ends scroll loading; an ApiException leaves nextPage
						// null and hasMoreData unchanged.
						hasMoreData = false;
					}
				} catch (ApiException e) {
					e.printStackTrace();
				}
			} else {
				try {
					List<ListItem> localItems = loadLocalData();
					List<ListItem> newItems = adapter.loadFirstPage(null);
					PageInfo pageInfo = AppUtils.getPageInfo(activity, type);
					int size = newItems.size();
					// An empty first page or an ApiException leaves firstPage null, so the shown
					// list stays as it was.
					if (!AppUtils.isEmpty(newItems) && size > 0) {
						if (localItems.size() > 0) {
							NewsArticle newFirstItem = (NewsArticle) newItems
									.get(0);
							NewsArticle oldFirstItem = (NewsArticle) localItems
									.get(0);
							// only replace the list when the first item changed
							if (!newFirstItem.getCompareKey().equals(
									oldFirstItem.getCompareKey())) {
								// When the first items match, firstPage stays null: the cached
								// list stays and hasMoreData and the page number are left alone.
								firstPage = newItems;
								hasMoreData = pageInfo.hasMore();
								// Page 1 has just been loaded, so the next onPullUpToRefresh asks for
								// page 2.
								adapter.setPage(2);
							}
						} else {
							firstPage = newItems;
							hasMoreData = pageInfo.hasMore();
							adapter.setPage(2);
						}
					} else {
						AppUtils.sendMessage(handler, 3);
					}
				} catch (ApiException e) {
					AppUtils.sendMessage(handler, 3);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread: a new first page replaces the list, and a next page is
			// added to its end.
			if (firstPage != null) {
				items.clear();
				items.addAll(firstPage);
			}
			if (nextPage != null) {
				items.addAll(nextPage);
			}
			refreshList.onPullDownRefreshComplete();
			refreshList.onPullUpRefreshComplete();
			refreshList.setHasMoreData(hasMoreData);
			updateLastUpdatedLabel();
			adapter.notifyDataSetChanged();
			// Hides the spinner; if items is still empty, the reload button appears.
			AppUtils.sendMessage(handler, 3);
			super.onPostExecute(result);
		}
	}

	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// Retrying starts the same pull-down refresh that the refresh listener handles.
		case R.id.reload_imageView:
			if (AppUtils.isNetworkAvailable(activity)) {
				loadingBar.setVisibility(View.VISIBLE);
				reloadImage.setVisibility(View.GONE);
				refreshList.doPullRefreshing(true, 50);
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		case R.id.cancel_btn:
			// The left button opens the menu in tab mode; otherwise it closes the screen with
			// transition 1.
			if (isTab && AppUtils.isSlidingMenuEnabled()) {
				DrabeTro.getSlidingMenu().showLeftMenu();
			} else {
				finish();
				ShareNavUtils.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			if (isTab && AppUtils.isSlidingMenuEnabled()) {
				DrabeTro.getSlidingMenu().showRightMenu();
			}
			break;
		}
	}

	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	private long lastBackTime = 0;

	/**
	 * Needs two back presses within 2000 ms. A first press at time t shows the toast; a second at
	 * t+1500 finishes, while one at t+2500 only shows the toast again.
	 */
	public void exitApp() {
		if (System.currentTimeMillis() - lastBackTime > 2000L
				) {
			AppUtils.showToast(activity,
					R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Back is always consumed: in tab mode it goes through the double-press check, otherwise the
	 * screen closes with transition 1.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				exitApp();
			} else {
				activity.finish();
				ShareNavUtils.applyTransition(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onPause() {
		super.onPause();
		AppUtils.log("保存");
		// Stores the pause time in seconds under a key shared by the vote and survey modes, so
		// onResume can tell how long the screen was away.
		lastPauseTime = System.currentTimeMillis() / 1000L;
		AppUtils.saveLong(activity, "refresh_survey", "time", lastPauseTime);
	}
	
	private long lastPauseTime = 0;
	
	protected void onResume() {
		// A stored value other than -1 replaces the in-memory one.
		long time = AppUtils.getLong(activity, "refresh_survey", "time");
		if (time != -1) {
			lastPauseTime = time;
		}
		// Paused at second 1000 and resumed at 1400, the gap of 400 is over 300, so code 11 starts
		// a refresh.
		if (lastPauseTime != 0) {
			// refresh when paused for more than five minutes
			if ((System.currentTimeMillis() / 1000L - lastPauseTime) >
					300L) {
				AppUtils.sendMessage(handler, 11);
			}
			// The stored time is reset to 0, so the same pause does not trigger another refresh.
			lastPauseTime = 0;
			AppUtils.saveLong(activity, "refresh_survey", "time", lastPauseTime);
		}
		super.onResume();
	}
}
