/*
 * Shows picture groups in a two-column waterfall that grows page by page and loads images lazily.
 * loadFirstPageData fills groupPics from the cache when offline, or asks the server for page 1 on
 * a worker thread; handler receives either outcome on the UI thread. The first result builds the
 * columns through initColumns, initLayout and loadPage, and later results append to groupPics and
 * lay out another page. addFlowItem puts each item in the shorter column and records each row's
 * bottom edge. ScrollListener compares those edges with the scroll position to load or recycle
 * images, and at the bottom it fetches or lays out more items.
 */
package com.drabetro.mobile.group;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.DrabeTroListItem;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterPullActivity extends BtBaseActivity implements
		View.OnClickListener {
	private Display display;
	/**
	 * Fixed at two. columnWidth, every per-column array and the column list are sized from it.
	 */
	private final int columnCount = 2;
	/**
	 * Display width divided by columnCount, e.g. 1080 px gives 540; every cell is scaled to this
	 * width.
	 */
	private int columnWidth;
	// 存放每列的所有视图。
	private ArrayList<LinearLayout> columns;
	/**
	 * Per column, the first and last row of the window whose images are loaded; onScrollChanged
	 * moves both ends.
	 */
	private int[] startRows;
	private int[] endRows;
	/**
	 * Per column, the index of the last row added; it starts at -1, so the first row is 0.
	 */
	private int[] rowCounts;
	// 两列存放的每列高度。
	private int[] columnHeights;
	int scrollHeight;
	private Context context;
	/**
	 * idToTitle and viewsById are keyed by view id, which is itemCounter, while flowNums is keyed
	 * by content id as a string, so a repeated content id replaces the earlier caption.
	 */
	private HashMap<Integer, String> idToTitle;
	private HashMap<Integer, FlowView> viewsById;
	private HashMap<String, FlowNum> flowNums;

	private ScrollListener scrollListener;

	private LazyScrollView scrollView;
	private LinearLayout container;
	/**
	 * Holds whether the last item laid out closed a page; at the bottom it chooses between a
	 * server request and the next local page.
	 */
	boolean reachedEnd = false;
	/**
	 * pageIndex is the zero-based local page. itemCounter counts the items laid out and becomes
	 * each cell's view id, starting at 1.
	 */
	private int pageSize = 10, pageIndex = 0,itemCounter = 0;
	private ImageView bgImage;
	/**
	 * While refreshing is false, a server result builds the columns; once it is true, the result
	 * is laid out as another page. reloadFromStart makes that page 0.
	 */
	private boolean refreshing = false, reloadFromStart = false;
	private ProgressBar progressBar;

	/**
	 * Per column, maps a row index to the column's total height after that row, which is the row's
	 * bottom edge in pixels.
	 */
	private HashMap<Integer, Integer>[] rowHeightsByColumn = null;

	/**
	 * Every item received so far, in arrival order; loadPage reads pages out of it.
	 */
	private List<DrabeTroListItem> groupPics = new ArrayList<DrabeTroListItem>();

	public WaterPullActivity() {
	}

	/**
	 * Turns scroll callbacks into lazy image loading and paging; only reaching the bottom and
	 * scroll changes do anything.
	 */
	private class ScrollListener implements LazyScrollView.OnScrollListener {

		@Override
		public void onScrollStop() {
		}

		@Override
		public void onScrollStart() {
		}

		@Override
		public void onReachBottom() {
			// Without a network the bottom is ignored, so no page is fetched or laid out.
			if (AppUtils.isNetworkAvailable(WaterPullActivity.this)) {
				// After a full page has been laid out, more items come from the server: the
				// request uses the stored page number plus one and the stored time, with
				// refreshing set so the result is laid out as a page.
				if (reachedEnd) {
					refreshing = true;
					showLoading(getString(R.string.loading),true,null);
					AppUtils.recordRequestTime(WaterPullActivity.this,
							"last_request_group_pic_time");
					PageInfo last = AppUtils.loadPageInfo(WaterPullActivity.this, "last_request_group_pic_time");
					loadServerPage(last.getPage() + 1, last.getTime());
				} else {
					// Otherwise the next pageSize items already in groupPics are laid out, and
					// pageIndex advances before the call.
					loadPage(++pageIndex, pageSize);
				}
			}
		}

		@Override
		public void onScrollChanged(int x, int y, int oldx, int oldy) {
			scrollHeight = scrollView.getMeasuredHeight();
			// Twice the view's height; it is both the band size and the scroll offset below which
			// the window logic does not run.
			int bottomBuffer = scrollHeight * 2;
			int columnIndex,yPosition ;
			FlowView cellView;
			LinearLayout column;
			if (y > oldy) {
				//滑杆向下滚动
				if (y > bottomBuffer) {
					for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
						// Each row adds two children (the cell and its caption), so row r's cell is
						// child r*2.
						yPosition = rowHeightsByColumn[columnIndex].get(endRows[columnIndex]);
						column = columns.get(columnIndex);
						// The end row's bottom lies inside the band below y, so its image is
						// loaded and the window grows by one row, never past the last row.
						if (yPosition <= bottomBuffer + y
								&& columns.get(columnIndex).getChildAt(
										endRows[columnIndex] * 2) instanceof FlowView) {
							cellView = (FlowView) (columns.get(columnIndex)
									.getChildAt(endRows[columnIndex] * 2));
							cellView.loadImage();
							endRows[columnIndex] = Math.min(
									endRows[columnIndex] + 1,
									rowCounts[columnIndex]);
						}
						// The start row's bottom lies above the band, so its image is recycled and
						// the window's top moves down one row.
						if (rowHeightsByColumn[columnIndex]
								.get(startRows[columnIndex]) < (y - bottomBuffer)
								&& column.getChildAt(startRows[columnIndex] * 2) instanceof FlowView) {
							cellView = (FlowView) column.getChildAt(startRows[columnIndex] * 2);
							cellView.recycle();
							startRows[columnIndex] += 1;
						}
					}
				}
			} else {
				//滑杆向上滚动
				if (y > bottomBuffer) {
					for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
						yPosition = rowHeightsByColumn[columnIndex]
								.get(endRows[columnIndex]);
						column = columns.get(columnIndex);
						// Scrolling up: the end row's bottom lies beyond the band below y, so it
						// is recycled and the window shrinks by one row.
						if (yPosition > bottomBuffer + y
								&& column.getChildAt(endRows[columnIndex] * 2) instanceof FlowView) {
							cellView = (FlowView) column.getChildAt(endRows[columnIndex] * 2);
							cellView.recycle();
							endRows[columnIndex] -= 1;
						}
						// The start row's bottom is back inside the band above y, so it is
						// reloaded and the window's top moves up one row, never below row 0.
						if (rowHeightsByColumn[columnIndex]
								.get(startRows[columnIndex]) >= (y - bottomBuffer)
								&& column.getChildAt(startRows[columnIndex] * 2) instanceof FlowView) {
							cellView = (FlowView) column.getChildAt(startRows[columnIndex] * 2);
							cellView.loadImage();
							startRows[columnIndex] = Math.max(
									startRows[columnIndex] - 1, 0);
						}
					}
				}
			}
			// Within one view height of the top, the first three rows of each column get loadImage
			// on every event; between one and two heights neither branch acts.
			if (y < scrollHeight) {
				for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
					column = columns.get(columnIndex);
					for (int row = 0; row < 3; row++) {
						if (column.getChildAt(row * 2) instanceof FlowView) {
							cellView = (FlowView) column.getChildAt(row * 2);
							cellView.loadImage();
						}
					}

				}
			}
		}

	}

	/**
	 * Returns the first index holding the smallest value, so tied columns fill from the left:
	 * {300, 300} gives 0 and {500, 300} gives 1.
	 */
	private int findMinIndex(int[] array) {
		int minIndex = 0, length = array.length;
		for (int i = 0; i < length; i++) {
			if (array[i] < array[minIndex]) {
				minIndex = i;
			}
		}
		return minIndex;
	}

	/**
	 * Lays out indexes pageIndex*pageSize up to pageIndex*pageSize+pageSize-1 of groupPics,
	 * stopping at the list's end; page 2 of size 10 covers 20 to 29. A page starting past the end
	 * adds nothing and leaves reachedEnd as it was.
	 */
	private void loadPage(int pageIndex, int pageSize) {
		int start = pageIndex * pageSize;
		int size = groupPics.size();
		for (int index = start; index < (pageIndex + 1) * pageSize
				&& index < size; index++) {
			itemCounter++;
			DrabeTroListItem pic = groupPics.get(index);
			// The row is the item's ordinal halved and rounded up: items 1 and 2 get row 1, and
			// items 3 and 4 get row 2.
			addFlowItem(pic,(int) Math.ceil(itemCounter / 2.0),itemCounter);
			// Each item sets or clears the flag, so only the last one laid out counts: it is true
			// when that item fills the page's last slot, or when the page starts at the list's
			// last index.
			if (index == (pageIndex + 1) * pageSize - 1 || start == size - 1) {
				reachedEnd = true;
				refreshing = true;
			} else {
				reachedEnd = false;
			}
		}
	}

	/**
	 * Builds a cell and its caption view, scales the cell to the column width, adds both to the
	 * shortest column and records that column's new height as the row's bottom edge.
	 */
	private void addFlowItem(DrabeTroListItem pic, int rowIndex, int viewId) {
		FlowView cellView;

		cellView = new FlowView(context);
		cellView.setRowIndex(rowIndex);
		cellView.setId(viewId);
		FlowTag tag = new FlowTag();
		tag.setIndex(viewId);
		tag.setTitle(pic.getTitle());
		tag.setPic(pic);
		tag.setWidth(columnWidth);
		cellView.setFlowTag(tag);
		int imgHeight = pic.getHeight();
		int imgWidth = pic.getWidth();
		// An item without a size is treated as 140 wide and 105 high, so the division below never
		// divides by zero.
		if (imgWidth == 0 || imgHeight == 0) {
			imgHeight = 105;
			imgWidth = 140;
		}
		android.view.ViewGroup.LayoutParams para = cellView.getLayoutParams();
		// Keeps the picture's aspect ratio at column width, using integer division: a width of 540
		// and a 1000x600 picture give 540*600/1000 = 324.
		int imgHeightofWidth = cellView.getFlowTag().getWidth()
				* imgHeight / imgWidth;
		if (para == null) {
			para = new android.view.ViewGroup.LayoutParams(
					cellView.getFlowTag().getWidth(), imgHeightofWidth);
		} else {
			para.height = imgHeightofWidth;
			para.width = cellView.getFlowTag().getWidth();
		}
		cellView.setAdjustViewBounds(true);
		cellView.setLayoutParams(para);
		String title = cellView.getFlowTag().getTitle();
		int columnIndex = findMinIndex(columnHeights);
		cellView.setColumnIndex(columnIndex);
		// Adds the height the cell is shown at, so balancing and scrolling compare screen pixels.
		columnHeights[columnIndex] += imgHeightofWidth;
		
		// The caption gets its own tag, with the same picture and title, plus the company text and
		// a link to the cell.
		FlowNum flowNum = new FlowNum(this);
		FlowTag flowNumTag = new FlowTag();
		flowNumTag.setIndex(itemCounter);
		flowNumTag.setTitle(pic.getTitle());
		flowNumTag.setPic(pic);
		flowNumTag.setWidth(columnWidth);
		flowNum.setFlowTag(flowNumTag);
		flowNum.setText_company(pic.getCompany());
		flowNum.setLogo(cellView);
		flowNums.put(String.valueOf(pic.getContentId()), flowNum);
		columnHeights[columnIndex] += flowNum.getMeasuredHeight();
		
		columns.get(columnIndex).addView(cellView);
		columns.get(columnIndex).addView(flowNum);
		idToTitle.put(cellView.getId(), title);
		viewsById.put(cellView.getId(), cellView);

		// rowCounts goes from -1 to 0 on a column's first item. The map stores the bottom edge of
		// this row, and the window's end moves to it.
		rowCounts[columnIndex]++;
		rowHeightsByColumn[columnIndex].put(rowCounts[columnIndex],
				columnHeights[columnIndex]);
		endRows[columnIndex] = rowCounts[columnIndex];
		cellView.start();
	}

	/**
	 * Clears refreshing so the next result builds the columns, and starts a fresh caption map.
	 */
	private void loadFirstPageData() {
		refreshing = false;
		scrollView.getView();
		flowNums = new HashMap<String, FlowNum>();
		
		// The cached first page is only read when offline; with a network page 1 comes from the server
		if (!AppUtils.isNetworkAvailable(WaterPullActivity.this)) {
			try {
				String firstPageGroupInfoJsonString = AppUtils.readCache(this,
						"first_page_group_info");
				if (!AppUtils.isEmpty(firstPageGroupInfoJsonString)) {
					JSONObject firstPageGroupInfo = new JSONObject(
							firstPageGroupInfoJsonString);
					String cacheTime = firstPageGroupInfo.getString("time");
					JSONArray jsons = firstPageGroupInfo
							.getJSONArray("data");
					// Cached items replace anything already held, and each is stamped with the
					// cache's time.
					groupPics.clear();
					for (int i = 0, len = jsons.length(); i < len; i++) {
						groupPics.add(new DrabeTroListItem(jsons.getJSONObject(i),
								cacheTime));
					}
					// Message 2 builds the columns from groupPics. An empty or missing cache shows
					// the background image instead, which can be tapped to retry, and sends
					// message 3.
					if (groupPics.size() > 0) {
						bgImage.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						AppUtils.sendMessage(handler, 2);
					} else {
						hideLoading();
						bgImage.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						scrollView.setVisibility(View.GONE);
						AppUtils.sendMessage(handler, 3);
					}
				}else {
					hideLoading();
					bgImage.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					AppUtils.sendMessage(handler, 3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadServerPage(1, "");
		}
	}

	/** Asks the server for a page of picture groups on a worker thread: the groups go to message 1, none on page 1 to message 3 (a later empty page only ends the loading, the shown groups stay). */
	private void loadServerPage(final int page, final String time) {
		// The API call runs off the UI thread. Its result reaches handler, which was created with
		// the activity and so runs on the UI thread.
		new Thread() {
			@Override
			public void run() {
				List<DrabeTroListItem> list = null;
				try {
					list = DrabeTro.getApiClient().getPictureList(WaterPullActivity.this, page, time);
				} catch (ApiException e) {
					e.printStackTrace();
				}
				if (AppUtils.isEmpty(list) && page == 1) {
					AppUtils.sendMessage(handler, 3);
				} else {
					handler.obtainMessage(1, list).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Takes the column width from the display and creates all per-column state before initLayout
	 * adds the views and lays out page pageIndex.
	 */
	private void initColumns() {
		display = getWindowManager().getDefaultDisplay();
		columnWidth = display.getWidth() / columnCount;
		columnHeights = new int[columnCount];
		context = this;
		viewsById = new HashMap<Integer, FlowView>();
		idToTitle = new HashMap<Integer, String>();
		// One per column; the loop below fills every slot.
		rowHeightsByColumn = new HashMap[columnCount];
		rowCounts = new int[columnCount];
		endRows = new int[columnCount];
		startRows = new int[columnCount];
		for (int i = 0; i < columnCount; i++) {
			// -1 marks a column with no rows; startRows stays at 0.
			rowCounts[i] = -1;
			endRows[i] = -1;
			rowHeightsByColumn[i] = new HashMap<Integer, Integer>();
		}
		initLayout();
	}

	/**
	 * Adds columnCount vertical columns of columnWidth to the container, then lays out the current
	 * page.
	 */
	private void initLayout() {
		container = (LinearLayout) findViewById(R.id.waterfall_container);
		columns = new ArrayList<LinearLayout>();
		for (int i = 0; i < columnCount; i++) {
			LinearLayout column = new LinearLayout(this);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
					columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			column.setPadding(2, 2, 2, 2);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setLayoutParams(par);
			columns.add(column);
			container.addView(column);
		}
		// 加载第一页数据
		loadPage(pageIndex, pageSize);
	}

	/**
	 * Set from the isTab extra; it changes the title buttons, the cancel button's action and the
	 * back key.
	 */
	boolean fromTab = false;

	private long lastBack = 0;

	/**
	 * Exiting needs two presses within 2000 ms. Presses at t and t+1500 finish the activity; at
	 * t+2500 the second press only shows the toast again and restarts the window.
	 */
	public void handleBackPress() {
		if (System.currentTimeMillis() - lastBack > 2000) {
			Toast.makeText(this, getString(R.string.AgainToExit),
					Toast.LENGTH_SHORT).show();
			lastBack = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_fall_activity_index);
		showLoading("正在加载...",true,null);

		TextView title = (TextView) findViewById(R.id.title_tv);
		String titleName = getIntent().getStringExtra("titleName");
		if(AppUtils.isEmpty(titleName)){
			title.setText(getString(R.string.newsPics));
		}else{
			title.setText(titleName);
		}
		TextView menuButton = (TextView) findViewById(R.id.send_btn);
		TextView cancel = (TextView) findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		ThemeIconUtils.applyTitleBarTheme(this);

		fromTab = getIntent().getBooleanExtra("isTab", false);
		// From a tab with the sliding menu enabled, both buttons show as icons. From a tab without
		// it, both are hidden. Otherwise only the back button shows, and the root layout is given
		// this activity.
		if (fromTab && AppUtils.isSlidingMenuEnabled()) {
			menuButton.setVisibility(View.VISIBLE);

			ThemeIconUtils.setIconText(this, cancel, R.string.txicon_goback_btn);
			ThemeIconUtils.setIconText(this, menuButton,
					R.string.txicon_rightmenu_btn);

		} else if (fromTab && !AppUtils.isSlidingMenuEnabled()) {
			cancel.setVisibility(View.GONE);
			menuButton.setVisibility(View.GONE);
		} else {
			MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
			allLayout.setActivity(this);
			menuButton.setVisibility(View.GONE);

			ThemeIconUtils.setIconText(this, cancel, R.string.txicon_goback_btn);
		}
		scrollListener = new ScrollListener();
		scrollView = (LazyScrollView) findViewById(R.id.waterfall_scroll);
		progressBar = (ProgressBar) findViewById(R.id.addHeadProgress);
		bgImage = (ImageView) findViewById(R.id.image_bg);
		progressBar.setVisibility(View.VISIBLE);
		bgImage.setVisibility(View.VISIBLE);
		bgImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading("正在加载...", true, null);
				loadFirstPageData();
			}
		});

		loadFirstPageData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cancel_btn:
			if (fromTab && AppUtils.isSlidingMenuEnabled()) {
				DrabeTro.getSlidingMenu().showLeftMenu();

			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromTab) {
				handleBackPress();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static boolean isForeground = false;

	/**
	 * Each message first hides the loading indicators. Message 1 carries a server list, 2 means
	 * groupPics was filled from the cache, and 3 means there is no data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				List<DrabeTroListItem> groupPicList = (List<DrabeTroListItem>) msg.obj;
				// Items are appended to groupPics. Before the columns exist (refreshing false)
				// they build them; afterwards the handler lays out page 0 on reload, or else the
				// next page.
				if (!AppUtils.isEmpty(groupPicList) && groupPicList.size() > 0) {
					for (int i = 0, len = groupPicList.size(); i < len; i++) {
						groupPics.add(groupPicList.get(i));
					}
					progressBar.setVisibility(View.GONE);
					bgImage.setVisibility(View.GONE);
					if (!refreshing) {
						initColumns();
						scrollView.setVisibility(View.VISIBLE);
						scrollView.setOnScrollListener(scrollListener);
					} else {
						if (reloadFromStart) {
							pageIndex = 0;
							loadPage(pageIndex, pageSize);
						} else {
							pageIndex++;
							loadPage(pageIndex, pageSize);
						}
					}
				}
				break;

			case 2:
				initColumns();
				progressBar.setVisibility(View.GONE);
				bgImage.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				scrollView.setOnScrollListener(scrollListener);
				break;

			case 3:
				// The background image stays visible, so tapping it retries the first load.
				bgImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);

				AppUtils.showToast(WaterPullActivity.this,
						getString(R.string.wrong_data_null));
				break;

			default:
				break;
			}
		};
	};
}
