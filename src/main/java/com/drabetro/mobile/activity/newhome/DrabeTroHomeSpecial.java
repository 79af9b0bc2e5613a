/*
 * Shows the "special" channels as swipeable pages in a ViewPager with a tab indicator, and lets
 * the user edit which channels appear through a drop-down panel holding two grids. onCreate sets
 * things up in a fixed order: screen metrics and the intent's "type" extra, then the views, then
 * channel lists from the channel store, then the pager. Selected channels (type 1) become pages
 * through ColumnPagerAdapter and unselected ones (type 0) fill the second grid. Tapping a channel
 * moves it between the grids, and hiding the panel saves both lists and rebuilds the pages if the
 * selected list changed. When the screen is opened as a tab with sliding menus, the page position
 * sets the menu's mode and touch mode; otherwise the cancel button and Back close the screen.
 */
package com.drabetro.mobile.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.adapter.ChannelAdapter;
import com.drabetro.mobile.adapter.UnselectedChannelAdapter;
import com.drabetro.mobile.adapter.ColumnPagerAdapter;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DensityUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.drag.DragHelper;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.view.DragGrid;
import com.drabetro.mobile.view.OtherGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页栏目容器
 */
public class DrabeTroHomeSpecial extends FragmentActivity implements OnClickListener, OnTouchListener, OnItemClickListener
{
	/**
	 * Helper calls such as the channel query and theme setup receive it, so it must be assigned in
	 * initWindow before initAll runs.
	 */
	Activity activity;

	private RelativeLayout columnListLayout;
	private TextView titleText;

	private TextView cancelButton;
	private TextView sendButton;

	private RelativeLayout headLayout;

	private DragGrid useGrid;
	private ChannelAdapter useAdapter;

	private OtherGridView unuseGrid;
	private UnselectedChannelAdapter unuseAdapter;

	private TabPageIndicator tabIndicator;
	private ViewPager newsPager;
	private ColumnPagerAdapter pagerAdapter;

	private View aboveContainer;
	private View titleBar;
	private TextView changeColumnDownButton;

	public static ViewPager pager;
	private SlidingMenu slidingMenu;
	private AppSettings appSettings;

	private DisplayMetrics metrics;
	private final int initialValue = 0;

	private String currentColumnName;
	/**
	 * Selected channels (type 1 in the channel store) that become pager pages; unselected ones
	 * (type 0) go to unuseColumns. Both stay empty unless the launching intent carried a "type"
	 * extra.
	 */
	List<ChannelInfo> useColumns = new ArrayList<ChannelInfo>();
	List<ChannelInfo> unuseColumns = new ArrayList<ChannelInfo>();

	/**
	 * Position of the page shown; refreshPages resets it to 0, and onPageSelected advances it only
	 * when intentType is set.
	 */
	private int currentIndex = 0;
	private int currentColumnType = 0;

	/**
	 * Time of the last Back press that showed the exit toast; starting at 0 means the first press
	 * always toasts.
	 */
	private long lastBackTime = 0;

	/**
	 * 栏目分类标识
	 */
	public String channelType = "special";

	/**
	 * Read from the launch intent's "type" extra; when null, no channels are loaded and no pager
	 * adapter is built.
	 */
	private String intentType = null;

	/**
	 * Sliding menu mode and touch-above mode are remembered so restoreMenuMode can reapply them
	 * after setMenuLocked overrides both with 2.
	 */
	private int menuMode = 2;
	private int touchMode = 1;

	/**
	 * Set from the intent's "isTab" extra. It selects the tab layout with menus or an exit toast
	 * on Back, versus the sub-page layout that simply finishes.
	 */
	boolean isTab = false;

	// 消息 0：保存当前栏目并切换到当前页
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Other codes are ignored. Code 0 reapplies the stored name and page index, using the
			// field values current when the message is handled, not when it was sent.
			switch (msg.what)
			{
			case 0:
				DrabeTroHomeSpecial.this.setCurrentColumnName(currentColumnName);
				DrabeTroHomeSpecial.this.newsPager.setCurrentItem(currentIndex);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Returns the pager last passed to setPager; the field is static, so it holds the pager of the
	 * most recently initialised instance.
	 */
	public static ViewPager getPager()
	{
		return pager;
	}

	private void initWindow()
	{

		// Screen size is read once here and pushed to DrabeTro's static setters before any layout
		// work in initAll.
		metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DrabeTro.setScreenHeight(metrics.heightPixels);
		DrabeTro.setScreenWidth(metrics.widthPixels);
		ActivityRegistry.register(this);
		activity = this;

		DragHelper.init(this);
		appSettings = AppUtils.getAppSettings(activity);

		// Requires the launching intent to carry extras; a bundle without a "type" key leaves
		// intentType null.
		intentType = getIntent().getExtras().getString("type");

	}

	/**
	 * Order matters: bindViews finds the header views that initUseColumns shows or hides, and
	 * initUseColumns fills useColumns before initPager builds pages from it.
	 */
	private void initAll()
	{
		bindViews();
		initUseColumns();
		initPager();
	}

	private void initPager()
	{

		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		newsPager = (ViewPager) findViewById(R.id.newViewPager);

		DrabeTro.setContext(this);

		LayoutParams params = (LayoutParams) columnListLayout.getLayoutParams();

		// The params object is changed in place by the branches below and applied once after them,
		// so the 44 dp tab height replaces this 32 dp default.
		params.height = DensityUtil.dip2px(this, 32.0f);

		ThemeIconUtils.setIconTextWithColor(activity, changeColumnDownButton, R.string.txicon_app_down_jian, R.color.color_262626);
		changeColumnDownButton.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));

		// Any exception while configuring the header falls back to the go-back icon used by
		// sub-pages.
		try
		{

			Intent intent = getIntent();
			isTab = intent.getBooleanExtra("isTab", false);

			// 支持左右滑动菜单
			if (isTab && AppUtils.isSlidingMenuEnabled())
			{

				// Must be assigned before refreshPages runs, because refreshPages sets this menu's
				// mode from the column count.
				slidingMenu = DrabeTro.getSlidingMenu();
				slidingMenu.addIgnoredView(headLayout);
				slidingMenu.addIgnoredView(titleBar);
				
				ThemeIconUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
				sendButton.setVisibility(View.VISIBLE);
				
				ThemeIconUtils.setIconText(activity, sendButton, R.string.txicon_rightmenu_btn);

			}
			else if (isTab && !AppUtils.isSlidingMenuEnabled())
			{// 主页栏目

				// With at least one selected channel, the app title bar is hidden and the tab
				// strip takes its place at 44 dp.
				if (getChannelsByType(1).size() > 0) {
					ThemeIconUtils.hideTitleBar(activity);
				}
				params.height = DensityUtil.dip2px(this, 44.0f);
				ThemeIconUtils.applyThemeToView(activity,columnListLayout);
								
				ThemeIconUtils.applyThemeToView(activity, changeColumnDownButton);
				
				tabIndicator.setTop(true);
				
				ThemeIconUtils.setIconTextWithColor(activity, changeColumnDownButton, R.string.txicon_app_down_jian, R.color.white);

			}
			else
			{// 子栏目
				ThemeIconUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
			}

		}
		catch (Exception e)
		{
			ThemeIconUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
			
		}

		columnListLayout.setLayoutParams(params);

		// Same default title as bindViews; a page selection later replaces it with that channel's
		// name.
		currentColumnName = getString(R.string.newsSpTopic);
		newsPager.setOffscreenPageLimit(0);
		newsPager.setOnTouchListener(this);
		setPager(newsPager);
		// refreshPages needs newsPager, slidingMenu and useColumns ready; the page listener is
		// attached afterwards, so the initial move to page 0 happens before it exists.
		refreshPages();
		newsPager.setOnPageChangeListener(new PageChangeListener());

	}

	private void initUseColumns()
	{

		// Without a "type" extra, both lists stay empty and the channel editor is never inflated.
		if (intentType != null)
		{
			useColumns = getChannelsByType(1);
			unuseColumns = getChannelsByType(0);

			changeColumnDownButton.setVisibility(View.VISIBLE);

			// With no selected channels, one channel named currentColumnName with this screen's
			// channelType is added so the pager still has a page, and the editor button and header
			// are hidden.
			if (useColumns == null || useColumns.size() == 0)
			{
				changeColumnDownButton.setVisibility(View.GONE);
				useColumns.add(0, new ChannelInfo(0, 0, currentColumnName, "", "", 0, 0, 0, 1, channelType));
				headLayout.setVisibility(View.GONE);
			}
			else
			{

				// The editor panel is inflated from its ViewStub only in this branch, so
				// aboveContainer stays null when there are no selected channels.
				aboveContainer = ((ViewStub) findViewById(R.id.view_newscontainer_above)).inflate();
				aboveContainer.findViewById(R.id.page_above_balnk).setOnClickListener(this);
				aboveContainer.findViewById(R.id.above_back).setOnClickListener(this);
				

				TextView changeColumnUp = (TextView) aboveContainer.findViewById(R.id.change_column_up);
				changeColumnUp.setOnClickListener(this);

				ThemeIconUtils.setIconTextWithColor(activity, changeColumnUp, R.string.txicon_app_up_jian, R.color.black);
				
				useGrid = (DragGrid) aboveContainer.findViewById(R.id.gridview_use);
				unuseGrid = (OtherGridView) aboveContainer.findViewById(R.id.gridview_unuse);

				// The adapters are fed the lists loaded above; onItemClick moves entries between
				// them.
				useAdapter = new ChannelAdapter(this, useColumns);
				useGrid.setAdapter(useAdapter);

				unuseAdapter = new UnselectedChannelAdapter(this, unuseColumns);

				unuseGrid.setAdapter(unuseAdapter);

				useGrid.setOnItemClickListener(this);
				unuseGrid.setOnItemClickListener(this);

				headLayout.setVisibility(View.VISIBLE);
				// The panel starts hidden; change_column_down slides it in from the top.
				aboveContainer.setVisibility(View.GONE);

			}
			setCurrentColumnName(currentColumnName);

		}
	}

	private void bindViews()
	{

		titleText = (TextView) findViewById(R.id.title_tv);
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		sendButton = (TextView) findViewById(R.id.send_btn);
		sendButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		currentColumnName = getString(R.string.newsSpTopic);
		titleText.setText(currentColumnName);
		titleBar = findViewById(R.id.titleBar);

		headLayout = (RelativeLayout) findViewById(R.id.head_layout);

		columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		changeColumnDownButton = (TextView) findViewById(R.id.change_column_down);
		changeColumnDownButton.setOnClickListener(this);

	}

	private void initStatus()
	{
		ThemeIconUtils.applyTitleBarTheme(activity);
	}

	/**
	 * 初始化栏目的tab
	 */
	private void refreshPages()
	{
		// Always returns to the first page, so after the editor saves changes the view jumps back
		// to page 0.
		currentIndex = 0;
		if (useColumns != null)
		{

			// A new ColumnPagerAdapter is built on each call from the current useColumns.
			if (intentType != null)
			{
				pagerAdapter = new ColumnPagerAdapter(getSupportFragmentManager(), activity, useColumns);
				newsPager.setAdapter(pagerAdapter);

			}

			// 主页栏目，根据栏目数设置 slidingmenu 模式
			if (isTab && AppUtils.isSlidingMenuEnabled())
			{
				// A single page gets menu mode 2. With more pages, the first page is shown, so
				// mode 0 applies, matching what onPageSelected uses for position 0.
				if (useColumns.size() <= 1)
				{
					this.menuMode = 2;
					this.touchMode = 1;
				}
				else
				{
					this.menuMode = 0;
					this.touchMode = 1;
				}

				slidingMenu.setMode(this.menuMode);
				slidingMenu.setTouchModeAbove(this.touchMode);

			}

			// The indicator is bound again and refreshed after the adapter change, so the tabs
			// match the new page list.
			tabIndicator.setViewPager(newsPager);
			tabIndicator.setCurrentItem(currentIndex);
			tabIndicator.notifyDataSetChanged();
			newsPager.setCurrentItem(currentIndex);
		}
	}

	/**
	 * 获取首页栏目
	 */
	public List<ChannelInfo> getChannelsByType(int columnType)
	{

		// Reads channels of this screen's channelType ("special") from the channel store;
		// initUseColumns uses columnType 1 for the selected set and 0 for the unselected set.
		return com.drabetro.mobile.db.ChannelDao.getChannels(activity, columnType, channelType);

	}

	/**
	 * Reapplies the mode pair last chosen by refreshPages or onPageSelected, undoing
	 * setMenuLocked.
	 */
	public void restoreMenuMode()
	{
		slidingMenu.setTouchModeAbove(this.touchMode);
		slidingMenu.setMode(this.menuMode);

	}

	/**
	 * save current column name
	 */
	public void setCurrentColumnName(String columnName)
	{
		this.currentColumnName = columnName;
	}

	public void setPager(ViewPager pager)
	{
		this.pager = pager;
	}

	/**
	 * Keeps currentIndex, the tab indicator, the saved column name and the sliding menu modes in
	 * step with the visible page.
	 */
	private class PageChangeListener implements OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
			AppUtils.log("arg0+arg0", "" + state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{}

		@Override
		public void onPageSelected(int position)
		{
			try
			{
				// Reselecting the current page does nothing.
				if (currentIndex != position)
				{
					if (intentType != null)
					{
						// The outgoing fragment is marked not visible and the incoming one
						// visible; currentIndex is updated only in this branch.
						pagerAdapter.getItem(currentIndex).setUserVisibleHint(false);

						currentIndex = position;
						pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);
					}
					tabIndicator.setCurrentItem(currentIndex);

					if (useColumns != null)
					{
						// position indexes useColumns directly, which relies on the pages matching
						// that list one to one.
						currentColumnName = useColumns.get(position).getName();
						// Message 0 stores currentColumnName and moves newsPager to currentIndex on
						// the handler's turn, after this callback has returned.
						AppUtils.sendMessage(handler, 0);
						if (isTab && AppUtils.isSlidingMenuEnabled())
						{
							int size = useColumns.size();
							// The edges choose which menu may open. For 5 pages, position 0 gives
							// mode 0, position 4 gives mode 1, and positions 1 to 3 give mode 2
							// with touch mode 2, the same pair setMenuLocked uses.
							if (position == 0)
							{

								menuMode = 0;
								touchMode = 1;

							}
							else if (position == size - 1)
							{
								menuMode = 1;
								touchMode = 1;
							}
							else
							{
								menuMode = 2;
								touchMode = 2;
							}

							AppUtils.log("defaultTouchMode" + touchMode);

							slidingMenu.setTouchModeAbove(touchMode);

							slidingMenu.setMode(menuMode);

						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, such as a position past the list, resets both the pager and the
				// indicator to the first page.
				currentIndex = 0;
				tabIndicator.setCurrentItem(currentIndex);
				tabIndicator.notifyDataSetChanged();
				newsPager.setCurrentItem(currentIndex);
			}
		}
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.cancel_btn:

			// With menus, the button toggles the left menu. If the menu is already shown, the
			// saved modes are restored before it closes; otherwise the modes are locked while it
			// opens.
			if (isTab && AppUtils.isSlidingMenuEnabled())
			{
				if (slidingMenu.getMenu().isShown())
				{
					restoreMenuMode();
				}
				else
				{
					setMenuLocked();
				}

				slidingMenu.toggle();

			}
			else
			{
				// Without menus, the button closes the screen the same way Back does on a non-tab
				// screen.
				finish();

				ShareNavUtils.applyTransition(activity, 1);

			}

			break;
		case R.id.send_btn:

			if (isTab && AppUtils.isSlidingMenuEnabled())
			{
				if (slidingMenu.getSecondaryMenu().isShown())
				{
					restoreMenuMode();
				}
				else
				{
					setMenuLocked();
				}

				slidingMenu.toggleSecondaryMenu();

			}
			break;

		// Slides the editor in; once the animation ends, both grids are redrawn.
		case R.id.change_column_down:
			ShareNavUtils.showFromTop(activity, aboveContainer, showAnimationListener);
			break;
		case R.id.change_column_up:
		case R.id.page_above_balnk:
			// The up arrow and the blank area both hide the panel; hideAnimationListener then
			// saves any changes.
			ShareNavUtils.hideToTop(activity, aboveContainer, hideAnimationListener);

			break;
		}
	}

	/**
	 * 锁定slidingmenu 新闻页面左右滑动
	 */
	public void setMenuLocked()
	{

		// Mode 2 with touch mode 2 is also what onPageSelected sets for middle pages.
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setMode(2);

	}

	/**
	 * 返回退出
	 */
	public void exitOnBack()
	{

		// Two Back presses within 2000 ms exit. A press at 10,000 ms toasts and is stored; a press
		// at 11,500 ms (gap 1,500) finishes, while one at 12,500 ms (gap 2,500) toasts again.
		if (System.currentTimeMillis() - lastBackTime > (2 * 1000))
		{

			AppUtils.showToast(activity, R.string.AgainToExit);

			lastBackTime = System.currentTimeMillis();
		}
		else
		{
			finish();
		}
	}

	/*
	 * Hide animation listener ( the TOP channel list is removed from display)
	 */
	private AnimationListener hideAnimationListener = new AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Runs only if the selected grid was edited: both lists are saved and the pages
			// rebuilt. Because refreshPages resets currentIndex to 0, the stored name and type
			// come from the first channel.
			if (useAdapter.isListChanged())
			{
				useAdapter.saveChannels();
				unuseAdapter.saveChannels();

				refreshPages();
				// Get current category (name) to display Tab correctly
				currentColumnName = useColumns.get(currentIndex).getName();
				currentColumnType = useColumns.get(currentIndex).getColumnType();
				// We save the category
				setCurrentColumnName(currentColumnName);

			}
			// Cleared even when nothing changed, so the next panel session starts unflagged.
			useAdapter.setListChanged(false);

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{}

		@Override
		public void onAnimationStart(Animation animation)
		{}
	};

	/*
	 * Show animation listener ( the TOP channel list appears )
	 */
	private AnimationListener showAnimationListener = new AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Redraws both grids once the panel is fully shown.
			unuseAdapter.notifyDataSetChanged();
			useAdapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{}

		@Override
		public void onAnimationStart(Animation animation)
		{}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android requires window features to be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.centerview_layout_pic_tabindicator);

		initWindow();
		initAll();

		initStatus();

		AppUtils.handleLaunchIntent(activity, getIntent());

	}

	@Override
	protected void onDestroy()
	{
		// Removes the registry entry added in initWindow.
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	/** 监听栏目网格点击 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (parent.getId())
		{
		case R.id.gridview_use:// 已选栏目

			// The first selected channel is fixed and cannot be moved to the unselected grid.
			if (position != 0)
			{

				ChannelAdapter adapter = (ChannelAdapter) parent.getAdapter();
				ChannelInfo channelInfo = adapter.getChannel(position);
				// A channel moves by being added to the other adapter first, then marked and
				// removed from the source adapter.
				unuseAdapter.addChannel(channelInfo);

				useAdapter.markRemoved(position);
				useAdapter.removeMarked();

			}
			break;
		case R.id.gridview_unuse:// 未选栏目

			// Any unselected channel may be picked; it is added to useAdapter and leaves this
			// grid.
			UnselectedChannelAdapter adapter = (UnselectedChannelAdapter) parent.getAdapter();
			ChannelInfo channelInfo = adapter.getChannel(position);
			useAdapter.addChannel(channelInfo);
			unuseAdapter.markRemoved(position);
			unuseAdapter.removeMarked();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			if (isTab)
			{
				exitOnBack();
			}
			else
			{
				finish();

				ShareNavUtils.applyTransition(activity, 1);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * 不响应触摸事件
	 */

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the touch unconsumed, so the pager still handles its own swipes.
		return false;
	}

}
