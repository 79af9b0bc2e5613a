/*
 * Hosts the home screen: a ViewPager of per-channel fragments under a tab indicator, with an
 * optional sliding menu and a drop-down panel for editing which channels are shown. onCreate reads
 * the launch type and screen metrics, then builds the title bar, the channel panel and the pager
 * in that order, because each later step uses fields set by the earlier ones. The list of selected
 * channels is shared by the pager adapter, the editing grids and the page listener. Closing the
 * panel saves any changes and rebuilds the pager. Page changes update the title through a handler
 * and switch the sliding menu's modes by page.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.tab.WeatherPopupWindow;
import com.drabetro.mobile.adapter.ChannelAdapter;
import com.drabetro.mobile.adapter.NewsPagerAdapter;
import com.drabetro.mobile.adapter.PicturePagerAdapter;
import com.drabetro.mobile.adapter.UnselectedChannelAdapter;
import com.drabetro.mobile.adapter.VideoPagerAdapter;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.DragGrid;
import com.drabetro.mobile.view.OtherGridView;
import com.drabetro.mobile.view.drag.DragHelper;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroHome extends FragmentActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener {
    Activity activity;

    private TextView changeDownButton;
    private TextView titleView, cancelButton, sendButton;
    private View titleBar;
    private DisplayMetrics metrics;
    private SlidingMenu slidingMenu;

    private ViewPager viewPager;
    private NewsPagerAdapter newsAdapter;
    private PicturePagerAdapter pictureAdapter;
    private VideoPagerAdapter videoAdapter;
    private RelativeLayout headLayout;

    private View aboveLayout;
    private RelativeLayout columnListLayout;
    private ChannelAdapter selectedAdapter;
    private UnselectedChannelAdapter unselectedAdapter;
    private DragGrid useGrid;
    private OtherGridView unuseGrid;

    private TabPageIndicator indicator;

    List<ChannelInfo> useChannels = new ArrayList<ChannelInfo>();
    List<ChannelInfo> unuseChannels = new ArrayList<ChannelInfo>();

    private AppSettings settings;

    private int currentIndex = 0;
    private int currentCategoryId = 0;

    private long lastBackPressTime = 0;
    /**
     * The field is static so other classes can reach the pager through getSharedPager. It holds
     * the pager set most recently by any instance.
     */
    public static ViewPager sharedPager;
    private String titleText;
    private String myPageTitle = "";
    // 侧滑菜单模式与上层触摸模式
    private int menuMode = 2;
    /**
     * These values go to SlidingMenu.setMode and setTouchModeAbove. restoreTouchMode reapplies
     * them after lockSlidingMenu has set both to 2.
     */
    private int aboveTouchMode = 1;

    /**
     * This value is passed to ChannelDao and to each ChannelInfo to choose which channel set is
     * loaded. It stays "news" whatever appType is.
     */
    public String contentType = "news";
    private String appType = null;
    private WeatherPopupWindow tabPopupMenu;

    private final int startOffset = 0;

    /**
     * Only message 0 is handled: it stores the pending title and moves the pager to currentIndex,
     * which lets onPageSelected defer these steps to the main loop.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                setTitle(titleText);
                viewPager.setCurrentItem(currentIndex);
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.centerview_layout_pic_tabindicator);

        // initData must run first, because it sets activity, appType, settings and slidingMenu,
        // which every view setup step reads.
        initData();
        initViews();

        updateTitle();

        AppUtils.handleLaunchIntent(activity, getIntent());
    }

    private void initData() {
        // The intent must carry extras. The "type" value chooses the adapter and the title; when
        // it is absent, no channel panel and no pager adapter are built.
        appType = getIntent().getExtras().getString("type");
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen height and width are passed into DrabeTro.
        DrabeTro.setScreenHeight(metrics.heightPixels);
        DrabeTro.setScreenWidth(metrics.widthPixels);

        ActivityRegistry.register(this);
        activity = DrabeTroHome.this;
        DrabeTro.setContext(this);
        DragHelper.init(activity);

        // slidingMenu is assigned only when the feature is on, so every later use is guarded by
        // the same check.
        if (AppUtils.isSlidingMenuEnabled()) {
            slidingMenu = DrabeTro.getSlidingMenu();
        }

        settings = AppUtils.getAppSettings(activity);
    }

    private void initViews() {
        initTitleBar();
        setupColumnPanel();
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.newViewPager);
        setSharedPager(viewPager);
        viewPager.setOffscreenPageLimit(0);
        // The touch listener restores the sliding menu's modes whenever the pager is touched; see
        // onTouch.
        viewPager.setOnTouchListener(this);
        // Adapter setup reads useChannels, so setupColumnPanel has to run before this.
        setupPagerAdapter();
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void setupColumnPanel() {
        // Without a launch type, useChannels stays the empty list it was created with, and the
        // editing panel is never inflated.
        if (appType != null) {
            // The selected channels (flag 1) come back with the home channel inserted at index 0;
            // the unselected ones (flag 0) do not.
            useChannels = loadChannels(1);
            unuseChannels = loadChannels(0);
            headLayout.setVisibility(View.VISIBLE);
            // The ViewStub is inflated once, here. The panel starts hidden and is later shown with
            // a slide animation from ShareNavUtils.
            aboveLayout = ((ViewStub) findViewById(R.id.view_newscontainer_above)).inflate();

            aboveLayout.findViewById(R.id.page_above_balnk).setOnClickListener(this);

            aboveLayout.findViewById(R.id.above_back).setOnClickListener(this);
            TextView changeColumnUp = (TextView) aboveLayout.findViewById(R.id.change_column_up);
            changeColumnUp.setOnClickListener(this);
            ThemeIconUtils.setIconTextWithColor(activity, changeColumnUp, R.string.txicon_app_up_jian, R.color.black);

            useGrid = (DragGrid) aboveLayout.findViewById(R.id.gridview_use);
            unuseGrid = (OtherGridView) aboveLayout.findViewById(R.id.gridview_unuse);

            selectedAdapter = new ChannelAdapter(this, useChannels);
            useGrid.setAdapter(selectedAdapter);

            unselectedAdapter = new UnselectedChannelAdapter(this, unuseChannels);
            unuseGrid.setAdapter(unselectedAdapter);
            // Both grids share this activity as their listener, and onItemClick tells them apart
            // by grid id.
            useGrid.setOnItemClickListener(this);

            unuseGrid.setOnItemClickListener(this);

            headLayout.setVisibility(View.VISIBLE);
            aboveLayout.setVisibility(View.GONE);
            setTitle(titleText);
        }
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.titleBar);
        titleView = (TextView) findViewById(R.id.title_tv);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        sendButton = (TextView) findViewById(R.id.send_btn);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        headLayout = (RelativeLayout) findViewById(R.id.head_layout);

        if (AppUtils.isSlidingMenuEnabled()) {
            // The tab header is excluded from the sliding menu's drag handling, so swipes on it
            // stay with the tabs.
            slidingMenu.addIgnoredView(headLayout);
        }

        columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);

        changeDownButton = (TextView) findViewById(R.id.change_column_down);
        ThemeIconUtils.setIconTextWithColor(activity, changeDownButton, R.string.txicon_app_down_jian,
                R.color.color_262626);
        changeDownButton.setBackgroundColor(getResources().getColor(R.color.white));
        changeDownButton.setOnClickListener(this);
        changeDownButton.setVisibility(View.VISIBLE);
    }

    private void updateTitle() {
        // With the sliding menu on, the left title button toggles the left menu and the right one
        // toggles the secondary menu. Otherwise they open search and the add popup.
        if (AppUtils.isSlidingMenuEnabled()) {

            ThemeIconUtils.setIconText(activity, sendButton, R.string.txicon_rightmenu_btn);
            slidingMenu.addIgnoredView(titleBar);
            ThemeIconUtils.setIconText(activity, cancelButton, R.string.txicon_leftmenu_btn);
        } else {
            ThemeIconUtils.setIconText(activity, sendButton, R.string.txicon_app_add);
            ThemeIconUtils.setIconText(activity, cancelButton, R.string.txicon_search);
        }
        ThemeIconUtils.applyTitleBarTheme(activity);

        // An unknown or missing type leaves titleText null, which clears the title view.
        if ("app:news".equals(appType)) {
            titleText = getString(R.string.app_name);
        } else if ("app:picture".equals(appType)) {
            titleText = getString(R.string.newsPics);
        } else if ("app:video".equals(appType)) {
            titleText = getString(R.string.newsVideos);
        }
        titleView.setText(titleText);
    }

    private void setupPagerAdapter() {
        // Every rebuild starts on the first page, so after the panel is edited the pager shows the
        // home channel.
        currentIndex = 0;
        if (useChannels != null) {
            if (appType != null) {
                if ("app:news".equals(appType)) {
                    newsAdapter = new NewsPagerAdapter(getSupportFragmentManager(), activity, useChannels);
                    viewPager.setAdapter(newsAdapter);
                } else if ("app:picture".equals(appType)) {
                    pictureAdapter = new PicturePagerAdapter(getSupportFragmentManager(), activity, useChannels);
                    viewPager.setAdapter(pictureAdapter);
                } else if ("app:video".equals(appType)) {
                    videoAdapter = new VideoPagerAdapter(getSupportFragmentManager(), activity, useChannels);
                    viewPager.setAdapter(videoAdapter);
                }
            }

            if (AppUtils.isSlidingMenuEnabled()) {
                // With at most one channel the mode is 2. With more channels it starts at 0, which
                // matches the first-page case in onPageSelected.
                if (useChannels.size() <= 1) {
                    menuMode = 2;
                    aboveTouchMode = 1;
                } else {
                    menuMode = 0;
                    aboveTouchMode = 1;
                }
                slidingMenu.setMode(menuMode);
                slidingMenu.setTouchModeAbove(aboveTouchMode);
            }

            // The indicator is bound again on every rebuild so that its tabs follow the new
            // adapter.
            indicator = (TabPageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);
            indicator.setCurrentItem(currentIndex);
            indicator.notifyDataSetChanged();

            viewPager.setCurrentItem(currentIndex);

        }
    }

    /**
     * 获取栏目列表
     */
    public List<ChannelInfo> loadChannels(int selected) {
        // Each call returns the list from ChannelDao. For the selected set (any nonzero flag), a
        // home channel is prepended and myPageTitle is updated.
        List<ChannelInfo> list = ChannelDao.getChannels(activity, selected, contentType);
        if (selected != 0) {
            String tmpMyPageTitle = settings.getHomePageConfig().getTitle();
            // A configured home title, with its URL and extra, takes precedence. Otherwise the
            // home channel uses the string-resource title with an empty URL and extra.
            if (!AppUtils.isEmpty(tmpMyPageTitle)) {
                myPageTitle = tmpMyPageTitle;
                // 我的首页
                list.add(0, new ChannelInfo(0, 0, tmpMyPageTitle, settings.getHomePageConfig().getUrl(), settings.getHomePageConfig()
                        .getExtra(), 0, 0, 0, 1, contentType));
            } else {
                myPageTitle = getString(R.string.myFirstPage);
                // 我的首页
                list.add(0, new ChannelInfo(0, 0, getString(R.string.myFirstPage), "", "", 0, 0, 0, 1,
                        contentType));
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

    public void exitApp() {
        // Back must be pressed twice within 2000 ms to exit. A first press at time t shows a
        // toast. A second press at t+1500 saves the refresh preference and finishes, while one at
        // t+2500 only shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            AppUtils.showToast(activity, R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AppUtils.savePreference(activity, "refresh", "key", "0");
            finish();
        }
    }

    public static ViewPager getSharedPager() {
        return sharedPager;
    }

    /**
     * This is an instance setter for the static field, so every instance writes the same slot.
     */
    public void setSharedPager(ViewPager vp) {
        sharedPager = vp;
    }

    /**
     * This only stores the text and does not update the title view. It takes a String, so it
     * overloads Activity's setTitle(CharSequence) rather than replacing it.
     */
    public void setTitle(String title) {
        titleText = title;
    }

    /**
     * Reapplies the modes last chosen by setupPagerAdapter or onPageSelected, which undoes
     * lockSlidingMenu.
     */
    public void restoreTouchMode() {
        if (AppUtils.isSlidingMenuEnabled()) {
            slidingMenu.setTouchModeAbove(aboveTouchMode);
            slidingMenu.setMode(menuMode);
        }
    }

    /**
     * 锁定slidingMenu
     */
    public void lockSlidingMenu() {
        if (AppUtils.isSlidingMenuEnabled()) {
            // Both modes are set to 2 while a menu opens, and restoreTouchMode undoes this.
            slidingMenu.setTouchModeAbove(2);
            slidingMenu.setMode(2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.send_btn:
            if (AppUtils.isSlidingMenuEnabled()) {
                // If the secondary menu is showing, this click closes it, so the saved modes are
                // restored first. Otherwise the menu is about to open, and the modes are locked.
                if (slidingMenu.getSecondaryMenu().isShown()) {
                    restoreTouchMode();
                } else {
                    lockSlidingMenu();
                }
                slidingMenu.toggleSecondaryMenu();
            } else {
                // The popup is created lazily and dropped again when the closing rotation ends, so
                // each opening makes a new instance with a fresh dismiss listener.
                if (tabPopupMenu == null) {
                    tabPopupMenu = new WeatherPopupWindow(activity);
                    tabPopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            rotateSendButton(0, -135);
                        }
                    });
                }
                // Clicks while the popup is showing do nothing. It closes through its own dismiss,
                // which rotates the button back.
                if (!tabPopupMenu.isShowing()) {
                    rotateSendButton(0, 135);
                    tabPopupMenu.show(sendButton);
                }
            }
            break;
        case R.id.cancel_btn:
            if (AppUtils.isSlidingMenuEnabled()) {
                if (slidingMenu.getMenu().isShown()) {
                    restoreTouchMode();
                } else {
                    lockSlidingMenu();
                }
                slidingMenu.toggle();
            } else {
                // 搜索页面
                Intent intent = new Intent(activity, DrabeTroSearchNews.class);
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 1);
            }

            break;
        case R.id.change_column_down:// 打开，栏目控制
            // Once shown, both grids are refreshed; once hidden, the changes are saved and applied.
            ShareNavUtils.showFromTop(activity, aboveLayout, showAnimationListener);
            break;
        case R.id.change_column_up:// 关闭，栏目控制
            ShareNavUtils.hideToTop(activity, aboveLayout, hideAnimationListener);
            break;
        case R.id.page_above_balnk:// 空白处，关闭栏目控制
            ShareNavUtils.hideToTop(activity, aboveLayout, hideAnimationListener);
            break;

        default:
            break;
        }
    }

    private void rotateSendButton(float startAngle, float endAngle) {
        // Rotates the button about its centre over 500 ms and keeps the final angle. Opening turns
        // it from 0 to 135 degrees, and the dismiss listener turns it from 0 to -135.
        RotateAnimation animation = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon comes from the popup's state when the animation ends, not from the
                // rotation direction: a showing popup gives the cancel icon, and a closed one
                // gives the add icon and releases the popup. clearAnimation then drops the kept
                // angle.
                if (tabPopupMenu.isShowing()) {
                    ThemeIconUtils.setIconText(activity, sendButton, R.string.txicon_comment_cancel);
                } else {
                    tabPopupMenu = null;
                    ThemeIconUtils.setIconText(activity, sendButton, R.string.txicon_app_add);
                }
                sendButton.clearAnimation();
            }
        });
        sendButton.startAnimation(animation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and sent to exitApp's double-press check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
        case R.id.gridview_use:
            // Index 0 is the home channel that loadChannels prepends, so it can never be moved out
            // of the selected grid.
            if (position != 0) {
                // The channel is handed to the other grid before it is removed here, so it is read
                // while it is still present.
                ChannelInfo item = ((ChannelAdapter) parent.getAdapter()).getChannel(position);
                unselectedAdapter.addChannel(item);
                selectedAdapter.markRemoved(position);
                selectedAdapter.removeMarked();
            }
            break;
        case R.id.gridview_unuse:
            // Any unselected channel, including the first, can be moved into the selected grid.
            ChannelInfo item = ((UnselectedChannelAdapter) parent.getAdapter()).getChannel(position);
            selectedAdapter.addChannel(item);
            unselectedAdapter.markRemoved(position);
            unselectedAdapter.removeMarked();
            break;
        }
    }

    // 改变栏目完成关闭后回掉事件
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the selected adapter's change flag is checked. When it is set, both lists are
            // saved and the pager is rebuilt, which resets currentIndex to 0, so the title comes
            // from useChannels at index 0.
            if (selectedAdapter.isListChanged()) {
                selectedAdapter.saveChannels();
                unselectedAdapter.saveChannels();
                setupPagerAdapter();
                titleText = useChannels.get(currentIndex).getName();
                currentCategoryId = useChannels.get(currentIndex).getCategoryId();
                setTitle(titleText);
            }
            // The flag is cleared whether or not anything was saved, so the next close starts
            // fresh.
            selectedAdapter.setListChanged(false);
        }
    };

    // 开启栏目编辑完成后回调时间
    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Both grids are refreshed after the panel has finished sliding in.
            unselectedAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the pager still handle the touch. The call only undoes any lock
        // left over from opening a menu.
        restoreTouchMode();
        return false;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            AppUtils.log("arg0+arg0", state + "");
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Selecting the page that is already current does nothing.
                if (currentIndex != position) {
                    if (appType != null) {
                        if ("app:news".equals(appType)) {
                            // The old page's fragment is told it is hidden before currentIndex
                            // moves, and the new page's fragment is told it is visible afterwards.
                            newsAdapter.getItem(currentIndex).setUserVisibleHint(false);
                        } else if ("app:picture".equals(appType)) {
                            pictureAdapter.getItem(currentIndex).setUserVisibleHint(false);
                        } else if ("app:video".equals(appType)) {
                            videoAdapter.getItem(currentIndex).setUserVisibleHint(false);
                        }
                    }
                    currentIndex = position;

                    if (appType != null) {
                        if ("app:news".equals(appType)) {
                            newsAdapter.getItem(currentIndex).setUserVisibleHint(true);
                        } else if ("app:picture".equals(appType)) {
                            pictureAdapter.getItem(currentIndex).setUserVisibleHint(true);
                        } else if ("app:video".equals(appType)) {
                            videoAdapter.getItem(currentIndex).setUserVisibleHint(true);
                        }

                    }
                    indicator.setCurrentItem(currentIndex);

                    if (useChannels != null) {
                        titleText = useChannels.get(position).getName();
                        // The title and pager position are applied later by the handler's message
                        // 0.
                        AppUtils.sendMessage(handler, 0);

                        // 左右滑动控制
                        if (AppUtils.isSlidingMenuEnabled()) {
                            // The mode follows the page: the first page gives mode 0, the last
                            // gives mode 1, and the others give 2 with touch mode 2. With 5
                            // channels, countIndex is decremented to 4, so position 4 takes the
                            // second branch. With one channel, position 0 takes the first branch.
                            int countIndex = useChannels.size();
                            if (position == 0) {
                                menuMode = 0;
                                aboveTouchMode = 1;
                            } else if (position == --countIndex) {
                                menuMode = 1;
                                aboveTouchMode = 1;
                            } else {
                                menuMode = 2;
                                aboveTouchMode = 2;
                            }
                            AppUtils.log("defaultTouchMode" + aboveTouchMode);
                            slidingMenu.setTouchModeAbove(aboveTouchMode);
                            slidingMenu.setMode(menuMode);
                        }

                    }
                }

            } catch (Exception e) {
                // Any failure while switching pages resets to the first page and brings the
                // indicator back in step.
                currentIndex = 0;
                indicator.setCurrentItem(currentIndex);
                indicator.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex);
            }

        }
    }

}
