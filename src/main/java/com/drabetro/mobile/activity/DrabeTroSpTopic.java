/*
 * Shows a list of special topics under a header gallery of slides, each filled first from cached
 * JSON and then from the network. onCreate sets up the title bar, the pull-to-refresh list and its
 * adapter, shows the cached page and starts a pull-down refresh; onStart fills the gallery from
 * the cached slides. Each refresh runs a LoadTopicsTask: its worker thread fetches slides or a
 * page, and its main-thread onResult folds that page into cachedTopics, the list the adapter
 * shows. Status changes are posted to the handler as numbered messages, which toggle the loading
 * bar and reload image, rebuild the gallery and its dots, or restart a refresh. A pause time saved
 * in onPause lets onResume start a new refresh after more than 300 seconds away.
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
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.SpecialPage_imagesAdapter;
import com.drabetro.mobile.adapter.TopicListAdapter;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.model.ImageItem;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.TopicGallery;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroSpTopic extends DrabeTroAbscractActivity implements
        View.OnClickListener {

    private PullToRefreshListView refreshList;
    private ListView listView;

    private TopicListAdapter adapter;
    /**
     * The list the adapter was built with; it is changed in place with clear and addAll, then the
     * adapter is notified, so it must not be reassigned after onCreate.
     */
    List<ListItem> cachedTopics;

    public TopicGallery gallery;
    /**
     * Slides shown by the gallery; initGallery and the handler replace it as a whole, and the
     * gallery's click and select listeners index into it by position.
     */
    List<ListItem> topics = new ArrayList<ListItem>();

    private LinearLayout pointLayout;

    /**
     * Index of the highlighted dot in pointLayout; selectPoint moves it, and message 1 resets it
     * to 0.
     */
    public int currentPosition = 0;

    private Activity activity;
    private RelativeLayout galleryTitleLayout;

    private View headerView;
    private TextView titleView;

    /**
     * True for a pull-down (slides plus first page), false for a pull-up (next page). It is set on
     * the main thread just before a task starts and read by that task's worker.
     */
    private boolean refreshing = true;
    /**
     * Written by the worker and handed to refreshList in onResult; a failed or empty load-more
     * sets it false.
     */
    private boolean hasMoreData = true;
    private ProgressBar loadingBar;
    private ImageView reloadImage;

    /**
     * Taken from the launching intent's "isTab" extra; it chooses the title bar mode, the back-key
     * rule and what the two title buttons do.
     */
    boolean isTab = false;

    /**
     * Built on the main thread with the activity, so messages sent from the task's worker (slides,
     * message 8) are handled on the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // the slides a refresh loaded come with its message 1 or 3
            if (msg.obj != null) {
                topics = (List<ListItem>) msg.obj;
            }
            switch (msg.what) {
                case 5:
                    loadingBar.setVisibility(View.GONE);
                    reloadImage.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    loadingBar.setVisibility(View.GONE);
                    reloadImage.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    // Message 8 settles the status views: with items in the list both are hidden,
                    // with none the reload image is offered.
                    if (cachedTopics.size() > 0) {
                        loadingBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.GONE);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1:
                    // A new adapter is built for each set of slides, so the gallery starts over at
                    // its first item.
                    SpecialPage_imagesAdapter sAdapter = new SpecialPage_imagesAdapter(activity, activity,
                            topics);
                    gallery.setAdapter(sAdapter);
                    if (topics.size() > 0) {
                        gallery.setVisibility(View.VISIBLE);
                        galleryTitleLayout.setVisibility(View.VISIBLE);
                    } else {
                        gallery.setVisibility(View.GONE);
                        galleryTitleLayout.setVisibility(View.GONE);
                    }
                    sAdapter.notifyDataSetChanged();
                    // The dots are rebuilt with one per slide, the first one highlighted to match
                    // the fresh adapter.
                    pointLayout.removeAllViews();
                    int count = topics.size();
                    for (int i = 0; i < count; i++) {
                        ImageView pointView = new ImageView(activity);
                        if (i == 0) {
                            pointView.setBackgroundResource(R.drawable.feature_point_cur);
                        } else {
                            pointView.setBackgroundResource(R.drawable.feature_point);
                        }
                        pointLayout.addView(pointView);
                    }
                    // The test is true only for exactly one slide; one slide hides the dots, while
                    // two or more show them.
                    if (topics.size() > 0 && topics.size() == 1) {
                        pointLayout.setVisibility(View.GONE);
                    } else {
                        pointLayout.setVisibility(View.VISIBLE);
                    }

                    // The new adapter starts at the first slide, as the dots above do, so the
                    // selection goes back to it; the list may be shorter than the old selection.
                    currentPosition = 0;
                    ImageItem slide = (ImageItem) topics.get(currentPosition);
                    titleView.setText(slide.getTitle());
                    break;
                case 2:
                    AppUtils.showToast(activity,
                            activity.getString(R.string.net_isnot_response));
                    // Both completions are called because message 2 is sent from either pull
                    // direction when there is no network.
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    updateLastUpdated();
                    break;
                case 3:
                    if (topics.size() > 0) {
                        gallery.setVisibility(View.VISIBLE);
                        galleryTitleLayout.setVisibility(View.VISIBLE);
                    } else {
                        gallery.setVisibility(View.GONE);
                        galleryTitleLayout.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    AppUtils.showToast(activity,
                            activity.getString(R.string.net_isnot_response));
                    // After the toast, message 8 decides between hiding the status views and
                    // showing the reload image, based on whether the list already has cached
                    // items.
                    AppUtils.sendMessage(handler, 8);
                    break;
                case 11:

                    // Starts a pull-down refresh after a 50 ms delay; onResume sends this message
                    // after a long pause.
                    refreshList.doPullRefreshing(true, 50);
                    break;
                default:
                    break;
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Seconds, not milliseconds; it holds the time of the last pause between onPause and the next
     * onResume.
     */
    private long lastPauseTime = 0;

    private void updateLastUpdated() {
        refreshList.setLastUpdatedLabel(DateUtil.formatTime(System.currentTimeMillis()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_videos;
    }

    /**
     * Moves the highlight from the dot at currentPosition to the dot at tag. If either index has
     * no dot (for example tag past the last slide), nothing changes and currentPosition keeps its
     * old value.
     */
    public void selectPoint(int tag) {
        ImageView currentPoint = (ImageView) pointLayout.getChildAt(currentPosition);
        ImageView selectedPoint = (ImageView) pointLayout.getChildAt(tag);
        if (currentPoint == null || selectedPoint == null) {
            return;
        } else {
            currentPoint.setBackgroundResource(R.drawable.feature_point);
            selectedPoint.setBackgroundResource(R.drawable.feature_point_cur);
            currentPosition = tag;
        }
    }

    /**
     * Runs on every onStart, so the views are looked up and the listeners set again each time, and
     * the slides are reloaded from cache and sent as message 1 (or 3 when there are none).
     */
    public void initGallery() {
        gallery = (TopicGallery) headerView.findViewById(R.id.image_wall_gallery);
        galleryTitleLayout = (RelativeLayout) headerView
                .findViewById(R.id.iamge_dec_layout);

        // A synthetic down and up event pair with fixed coordinates and a fixed velocity is passed
        // straight to the gallery's onFling.
        MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 89.333336f,
                265.33334f, 0);
        MotionEvent curEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300f,
                238.00003f, 0);
        gallery.onFling(downEvent, curEvent, -800f, 0);

        pointLayout = (LinearLayout) headerView
                .findViewById(R.id.gallery_point_linear);
        titleView = (TextView) headerView.findViewById(R.id.txt_gallerytitle);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent detailIntent = new Intent();
                // The tapped position indexes topics directly, because the gallery has no header;
                // the slide's content id goes to the detail screen.
                detailIntent.putExtra("contentid", ((ImageItem) topics.get(position)).getContentId());

                detailIntent.setClass(activity, DrabeTroSpTopicDetail.class);
                activity.startActivity(detailIntent);

                ShareNavUtils.applyTransition(activity, 0);
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view,
                                       int position, long id) {

                final ImageItem slide = (ImageItem) topics.get(position);
                titleView.setText(slide.getTitle());
                selectPoint(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        gallery.setVisibility(View.VISIBLE);
        galleryTitleLayout.setVisibility(View.VISIBLE);

        // topics is replaced before the message is sent, so the handler reads the cached slides
        // when it rebuilds the gallery.
        topics = loadSlideTopics();
        if (topics.size() > 0) {
            AppUtils.sendMessage(handler, 1);
        } else {
            AppUtils.sendMessage(handler, 3);
        }
    }

    /**
     * Reads the cached slide JSON, an object with a "time" string and a "data" array, and turns
     * each array element into an ImageItem stamped with that time. A missing or empty cache gives
     * an empty list. Any exception is swallowed, so a bad element ends the loop and returns the
     * items parsed before it.
     */
    public List<ListItem> loadSlideTopics() {
        List<ListItem> topics = new ArrayList<ListItem>();
        try {
            String cachedData = AppUtils.readCache(activity, "first_page_special_info_slide");
            if (!AppUtils.isEmpty(cachedData)) {
                JSONObject json = new JSONObject(cachedData);
                String time = json.getString("time");
                JSONArray array = json.getJSONArray("data");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ImageItem topic = new ImageItem(obj, time, 0);
                    topics.add(topic);
                }
            }
        } catch (Exception e) {
        }
        return topics;
    }

    /**
     * Same parsing as loadSlideTopics but from the cached topic page. Here a parse failure also
     * sends message 8. The task's worker calls this too, which works because the message goes
     * through the main-thread handler.
     */
    public List<ListItem> loadCachedTopics() {
        List<ListItem> topics = new ArrayList<ListItem>();
        try {
            String cachedData = AppUtils.readCache(activity, "first_page_special_info");
            if (!AppUtils.isEmpty(cachedData)) {
                JSONObject json = new JSONObject(cachedData);
                String time = json.getString("time");
                JSONArray array = json.getJSONArray("data");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ImageItem topic = new ImageItem(obj, time, 0);
                    topics.add(topic);
                }
            }
        } catch (Exception e) {
            AppUtils.sendMessage(handler, 8);
        }
        return topics;
    }

    private long lastBackPressTime = 0;

    /**
     * Two back presses within 2000 ms leave the screen. With lastBackPressTime at 0, the first
     * press always shows the toast and starts the window; a second press 1500 ms later finishes,
     * while one 2500 ms later shows the toast again and restarts the window.
     */
    public void handleBackPress() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > 2000) {
            AppUtils.showToast(activity, R.string.AgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                // In the other title bar modes this button is hidden or does nothing.
                if (isTab && AppUtils.isSlidingMenuEnabled()) {
                    DrabeTro.getSlidingMenu().showRightMenu();
                }
                break;


            // When this is a sliding-menu tab, the button opens the left menu instead of leaving, so
            // the break sits inside the if.
            case R.id.cancel_btn:
                if (isTab && AppUtils.isSlidingMenuEnabled()) {
                    DrabeTro.getSlidingMenu().showLeftMenu();
                    break;
                }
                finish();
                ShareNavUtils.applyTransition(activity, 1);
                break;

            // Retrying needs a network: with one, the loading bar replaces the reload image and a
            // pull-down refresh starts after 50 ms; without one, message 4 shows a toast and then
            // message 8 resets the status views.
            case R.id.reload_imageView:
                if (AppUtils.isNetworkAvailable(activity)) {
                    loadingBar.setVisibility(View.VISIBLE);
                    reloadImage.setVisibility(View.GONE);
                    refreshList.doPullRefreshing(true, 50);
                } else {
                    AppUtils.sendMessage(handler, 4);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, and the views are looked up
        // right after super.onCreate, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        this.activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);

        TextView titleTV = (TextView) this.findViewById(R.id.title_tv);
        Intent intent = activity.getIntent();
        final String titleName = intent.getStringExtra("titleName");
        if (AppUtils.isEmpty(titleName)) {
            titleTV.setText(getString(R.string.newsSpTopic));
        } else {
            titleTV.setText(titleName + "");
        }

        TextView send = (TextView) this.findViewById(R.id.send_btn);
        TextView cancel = (TextView) this.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(this);
        send.setOnClickListener(this);

        // There are three title bar modes: a sliding-menu tab shows both menu buttons, a tab without
        // the sliding menu shows neither, and a standalone screen shows only the back button.
        isTab = this.getIntent().getBooleanExtra("isTab", false);
        if (isTab && AppUtils.isSlidingMenuEnabled()) {
            send.setVisibility(View.VISIBLE);
            ThemeIconUtils.setIconText(activity, cancel, R.string.txicon_leftmenu_btn);
            ThemeIconUtils.setIconText(activity, send, R.string.txicon_rightmenu_btn);
        } else if (isTab && !AppUtils.isSlidingMenuEnabled()) {
            cancel.setVisibility(View.GONE);
            send.setVisibility(View.GONE);

        } else {
            MyRelativeLayout rootLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
            rootLayout.setActivity(activity);

            send.setVisibility(View.GONE);
            ThemeIconUtils.setIconText(activity, cancel, R.string.txicon_goback_btn);
        }

        loadingBar = (ProgressBar) this.findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        reloadImage = (ImageView) this.findViewById(R.id.reload_imageView);
        reloadImage.setOnClickListener(this);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);
        headerView = LayoutInflater.from(activity).inflate(
                R.layout.gallery_topic_image, null);

        // The header is added before setAdapter below. It takes list position 0, which shifts
        // every topic's position by one in the item click listener.
        listView.addHeaderView(headerView);
        // Pull-down sets refreshing true and pull-up sets it false before a fresh task is started.
        // Without a network either direction sends message 2, which ends both refresh indicators.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    refreshing = true;
                    new LoadTopicsTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    refreshing = false;
                    new LoadTopicsTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }
        });
        updateLastUpdated();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the gallery header; positions past the list are the footer
                if (position < 1 || position > cachedTopics.size()) {
                    return;
                }
                // The launching intent itself is reused, so its extras, such as titleName and
                // isTab, go along with contentid to the detail screen.
                Intent detailIntent = getIntent();
                detailIntent.putExtra("contentid", ((ImageItem) cachedTopics.get(position - 1)).getContentId());
                detailIntent.setClass(activity, DrabeTroSpTopicDetail.class);

                // The tapped row's title is recolored before the detail screen opens.
                ColorStateList colors = activity.getBaseContext().getResources()
                        .getColorStateList(R.color.text_secondtext_color);
                TextView itemTitle = (TextView) view
                        .findViewById(R.id.news_list_item_title);
                itemTitle.setTextColor(colors);
                activity.startActivity(detailIntent);
                ShareNavUtils.applyTransition(activity, 0);
            }

        });

        // The adapter is bound to an empty list first, so the list works even if the cache is
        // missing.
        cachedTopics = new ArrayList<ListItem>();
        adapter = new TopicListAdapter(activity, activity, cachedTopics, "");
        listView.setAdapter(adapter);

        // The cached page is shown at once; message 5 hides the status views and notifies the
        // adapter. Nothing is done when the cache is empty.
        try {
            List<ListItem> tempList = loadCachedTopics();
            if (tempList.size() > 0) {
                cachedTopics.clear();
                cachedTopics.addAll(tempList);
                AppUtils.sendMessage(handler, 5);
            }
        } catch (Exception e) {

        }

        // With a network, a pull-down refresh starts after 500 ms and loads the live slides and
        // first page. Without one, message 4 toasts and leaves the cached page, or the reload
        // image if there is none.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadingBar.setVisibility(View.VISIBLE);
            refreshList.doPullRefreshing(true, 500);

        } else {
            AppUtils.sendMessage(handler, 4);
        }
    }

    /**
     * One instance serves one refresh. doInBackground does the network and cache work, and
     * onPostExecute hands the results to the main thread through onResult. The String[] result is
     * always null and unused.
     */
    private class LoadTopicsTask extends AsyncTask<Void, Void, String[]> {
        // what the worker loaded, put into the adapter's list on the main thread (onResult)
        private List<ListItem> firstPage, nextPage;

        protected String[] loadTopics(Void... params) {
            // Pull-up branch: it fetches the next page only, and never touches slides or
            // firstPage.
            if (!refreshing) {
                try {
                    List<ListItem> tempList = adapter
                            .loadNextPage(null);
                    if (!AppUtils.isEmpty(tempList) && tempList.size() > 0) {
                        nextPage = tempList;
                        // The page info decides whether more pages remain; this is read only after
                        // a non-empty next page arrives.
                        PageInfo pageInfo = ChannelDao.getPageInfo(activity,
                                -5, "app:special");
                        hasMoreData = pageInfo.hasMore();
                    } else {
                        hasMoreData = false;
                    }

                } catch (ApiException ex) {

                    // On an API error nextPage stays null, so onResult leaves the list as it was
                    // and hasMoreData keeps its old value.
                    ex.printStackTrace();
                }

            } else {
                // Pull-down branch: slides first, then, in the finally block, the first page, so
                // the page still loads when the slide request fails.
                try {
                    // The slides go to the UI thread with the message, where the handler puts them
                    // in topics (read by the gallery's listeners); message 1 then rebuilds the
                    // gallery adapter from them.
                    List<ListItem> slides = DrabeTro.getApiClient().getSpecialSlides(activity, "");
                    if (slides.size() > 0) {
                        handler.obtainMessage(1, slides).sendToTarget();
                    } else {
                        handler.obtainMessage(3, slides).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cached page is read before the fresh one so their first items can be
                    // compared.
                    try {
                        List<ListItem> cachedPage = loadCachedTopics();
                        List<ListItem> freshPage = adapter.loadFirstPage(null);
                        PageInfo pageInfo = ChannelDao.getPageInfo(
                                activity, -5, "app:special");
                        if (!AppUtils.isEmpty(freshPage)
                                && freshPage.size() > 0) {
                            if (cachedPage.size() > 0) {
                                ImageItem newTopic = (ImageItem) freshPage
                                        .get(0);
                                ImageItem cachedTopic = (ImageItem) cachedPage
                                        .get(0);
                                // Only a changed first item replaces the list. If the fresh and
                                // cached first items share a content id, firstPage stays null, the
                                // page counter and hasMoreData are left alone, and onResult keeps
                                // the list. With an empty cache the fresh page is always taken.
                                if (newTopic.getContentId() != cachedTopic.getContentId()) {
                                    firstPage = freshPage;
                                    hasMoreData = pageInfo.hasMore();
                                    adapter.setPage(2);
                                }

                            } else {
                                firstPage = freshPage;
                                hasMoreData = pageInfo.hasMore();
                                adapter.setPage(2);
                            }
                        } else {
                            // An empty or missing first page changes nothing in the list; message
                            // 8 only settles the status views.
                            AppUtils.sendMessage(handler, 8);
                        }

                    } catch (ApiException ex) {
                        AppUtils.sendMessage(handler, 8);
                    }

                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String[] result) {

            onResult(result);

        }

        /**
         * Runs on the main thread. A pull-down swaps in firstPage, and a pull-up appends nextPage;
         * only one of them is set in a given run. Both refresh indicators are then ended, the
         * load-more state is updated and the time label is refreshed.
         */
        protected void onResult(String[] result) {
            if (firstPage != null) {
                cachedTopics.clear();
                cachedTopics.addAll(firstPage);
            }
            if (nextPage != null) {
                cachedTopics.addAll(nextPage);
            }
            adapter.notifyDataSetChanged();
            // Message 8 comes after the list update, so it sees the new size when it chooses
            // between hiding the status views and showing the reload image.
            AppUtils.sendMessage(handler, 8);
            refreshList.onPullDownRefreshComplete();
            refreshList.onPullUpRefreshComplete();
            refreshList.setHasMoreData(hasMoreData);
            updateLastUpdated();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return loadTopics(params);
        }

    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back either uses the double-press rule for a tab or leaves at once; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTab) {
                handleBackPress();
            } else {
                activity.finish();
                ShareNavUtils.applyTransition(activity, 1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log("保存");
        // Stored in seconds under "refresh_zt"/"time", so the value survives the activity being
        // recreated.
        lastPauseTime = System.currentTimeMillis() / 1000;
        AppUtils.saveLong(activity, "refresh_zt", "time", lastPauseTime);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The gallery is shown only when there are slides; topics may have changed while the
        // screen was away.
        if (topics.size() > 0) {
            gallery.setVisibility(View.VISIBLE);
            galleryTitleLayout.setVisibility(View.VISIBLE);
        } else {
            gallery.setVisibility(View.GONE);
            galleryTitleLayout.setVisibility(View.GONE);

        }
        long lastTime = AppUtils.getLong(activity, "refresh_zt", "time");
        // A stored value other than -1 replaces the in-memory pause time.
        if (lastTime != -1) {
            lastPauseTime = lastTime;
        }
        if (lastPauseTime != 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            // More than 300 seconds away triggers a refresh. For example, a pause at 1000 s and a
            // resume at 1400 s gives 400 > 300, so message 11 is sent; a resume at 1200 s gives
            // 200 and no refresh.
            if (currentTime - lastPauseTime > 300) {

                AppUtils.sendMessage(handler, 11);

            }
            // The pause time is cleared both in memory and in storage, so a later resume that did
            // not follow a new pause skips the check.
            lastPauseTime = 0;
            AppUtils.saveLong(activity, "refresh_zt", "time", lastPauseTime);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart comes before onResume, so topics is filled from the cached slides before
        // onResume sets the gallery's visibility.
        initGallery();
    }

}
