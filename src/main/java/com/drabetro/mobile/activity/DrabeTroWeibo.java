/*
 * Shows an official microblog account's feed: a header with the account's avatar, name and
 * audience and listen counts, above a pull-to-refresh list of posts, plus a button that starts as
 * refresh and after a load either disappears or becomes a follow button for the qq or sina
 * platform. The first load runs on a plain Thread, while later refreshes and extra pages run in an
 * AsyncTask. Their results reach the list only through the handler, by numeric code, because it
 * runs on the UI thread. The first successful load fills weiboData, weiboList and userInfo, and
 * the paging and follow paths depend on these fields being set.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.WeiboListAdapter;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.PlatformAccount;
import com.drabetro.mobile.model.WeiboItem;
import com.drabetro.mobile.model.WeiboResult;
import com.drabetro.mobile.model.WeiboUser;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.share.AuthTokenStore;
import com.drabetro.mobile.share.OAuthToken;
import com.drabetro.mobile.share.ShareHelper;
import com.drabetro.mobile.share.WeiboShareManager;
import com.drabetro.mobile.share.qq.QqShare;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 官方微薄
 */
public class DrabeTroWeibo extends DrabeTroAbscractActivity implements View.OnClickListener {

    /**
     * The refreshable view inside refreshListView. It carries the header view and, once code 1 has
     * run, the adapter.
     */
    private ListView listView;

    private Activity activity;
    private PullToRefreshListView refreshListView;

    private ProgressBar progressBar;

    private Button sendButton;

    /**
     * Latest page returned by the API. Paging passes it back to the adapter's fetch methods as the
     * position to continue from, so it must hold the most recent result.
     */
    private WeiboResult weiboData = null;

    /**
     * Copied from the loaded user in code 1 and handed to the adapter constructor.
     */
    private int audienceCount = 0, listenCount = 0;

    /**
     * The account to follow. It stays null until code 1 runs, and the follow paths read its name
     * or uid, so they are only usable after a successful load.
     */
    private WeiboUser userInfo = null;

    private WeiboListAdapter weiboAdapter;

    /**
     * The adapter is built on whatever list this field points to when code 1 runs. Later
     * reassignments do not reach an existing adapter until code 1 builds a new one.
     */
    List<WeiboItem> weiboList;

    /**
     * Platform name from ShareHelper. Only "qq" and "sina" enable a follow path; any other value
     * shows the wrong-data toast.
     */
    private String shareType;

    private ImageView headerImage;

    private TextView usernameView, audienceView, listenView;

    private TextView titleView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_weibo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setBackgroundResource(R.drawable.btn_blue_status);
        sendButton.setOnClickListener(this);
        sendButton.setText(getString(R.string.refresh));
        TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        // Any exception while reading the intent or the menu state falls back to the plain go-back
        // icon.
        try {
            fromTab = getIntent().getBooleanExtra("isTab", false);
            // There are three cases. From a tab with the sliding menu, the button toggles the
            // menu. From a tab without it, the button is hidden. Otherwise it is a back button,
            // and the root layout is given this activity.
            if (fromTab && AppUtils.isSlidingMenuEnabled()) {
                cancelButton.setBackgroundResource(R.drawable.top_navi_btn);
            } else if (fromTab && !AppUtils.isSlidingMenuEnabled()) {
                cancelButton.setVisibility(View.GONE);
            } else {
                ((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
                ThemeIconUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
            }

        } catch (Exception ex) {
            ThemeIconUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
        }

        titleView = (TextView) findViewById(R.id.title_tv);
        String titleName = activity.getIntent().getStringExtra("titleName");
        if (AppUtils.isEmpty(titleName)) {
            titleView.setText(getString(R.string.officWeibo));
        } else {
            // Concatenating "" keeps the extra as a String.
            titleView.setText(titleName + "");
        }

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
        // Pull-up loading is off and scroll loading is on, so older pages are requested by
        // scrolling to the end rather than by an upward pull.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);

        listView = refreshListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        listView.setSelector(R.color.transparent);
        // A zero cache colour hint makes the list's scrolling cache transparent, so the background
        // shows through.
        listView.setCacheColorHint(0);


        View headerView = LayoutInflater.from(this).inflate(R.layout.weibo_header_view, null);
        headerView.setClickable(false);

        // The header is added before any adapter is set. The adapter arrives later, in code 1.
        listView.addHeaderView(headerView);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (weiboAdapter == null) {
                    // no list yet (the first load failed or was empty): loaded as the refresh button does
                    refreshListView.onPullDownRefreshComplete();
                    loadData();
                } else if (AppUtils.isNetworkAvailable(activity)) {
                    isRefreshing = true;
                    new LoadWeiboTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without an adapter there is nothing to page from, so the loading indicator is
                // simply closed.
                if (weiboAdapter == null) {
                    refreshListView.onPullUpRefreshComplete();
                } else if (AppUtils.isNetworkAvailable(activity)) {
                    isRefreshing = false;
                    new LoadWeiboTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 2);
                }
            }
        });

        updateRefreshTime();

        // Starts empty, so the refresh task's size check works before any load. LoadWeiboThread
        // replaces it with the API's list.
        weiboList = new ArrayList<WeiboItem>();

        progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
        headerImage = (ImageView) findViewById(R.id.weibo_header_image);
        usernameView = (TextView) findViewById(R.id.username_tv);
        audienceView = (TextView) findViewById(R.id.user_audience_tv);
        listenView = (TextView) findViewById(R.id.user_listen_tv);
        shareType = ShareHelper.getPlatformName(activity);
        // Starts the first load. Results arrive later as handler code 1, or code 6 on failure or
        // an empty list.
        loadData();
    }

    /**
     * 为界面提供微博名单数据
     */
    public class LoadWeiboThread extends Thread {
        @Override
        public void run() {
            try {
                // Runs off the UI thread, so results only reach the views through the handler. An
                // exception sends code 6 like an empty result, so the user can tap refresh again.
                weiboData = DrabeTro.getApiClient().getWeiboList("", "");

                // A null result and an empty item list both end as code 6, which makes the button
                // clickable again.
                if (AppUtils.isNull(weiboData)) {
                    AppUtils.sendMessage(handler, 6);
                } else {
                    // The API's own list becomes weiboList, and code 1 builds the adapter on it.
                    weiboList = weiboData.getItems();
                    if (weiboList.size() > 0) {
                        AppUtils.sendMessage(handler, 1);
                    } else {
                        AppUtils.sendMessage(handler, 6);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.sendMessage(handler, 6);
            }
        }
    }


    /**
     * Disables the button while a load is in flight so repeated taps don't start parallel threads.
     * Code 1 hides the button, code 6 re-enables it, and with no network it is re-enabled at once
     * before code 4 shows the toast.
     */
    private void loadData() {
        if (AppUtils.isNetworkAvailable(this)) {
            sendButton.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            new LoadWeiboThread().start();
        } else {
            sendButton.setClickable(true);
            AppUtils.sendMessage(handler, 4);
        }
    }

    /**
     * 更新最后刷新时间
     */
    private void updateRefreshTime() {
        // Stamps the pull-to-refresh label with the current time. It is called at start and after
        // every finished or failed refresh.
        String label = DateUtil.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(label);
    }

    /**
     * Created as a field on the UI thread, so handleMessage runs there. Background threads and the
     * AsyncTask pass all view work through these codes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Each code hides the load spinner first, whatever it means.
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    final AppSettings settings = AppUtils.getAppSettings(activity);
                    // The refresh button is hidden after any successful load. It only comes back
                    // as a follow button when the share type's platform account is bound.
                    sendButton.setVisibility(View.GONE);
                    if (("qq".equals(shareType)) && isPlatformBound(settings, "TencentWeibo")
                            || ("sina".equals(shareType)) && isPlatformBound(settings, "SinaWeibo")) {//判断当前分享设置,并与是否绑定该平台账号合起来判断
                        updateListenButton();//显示收听按钮
                    }

                    AppUtils.displayImage(AppUtils.getImageLoader(), weiboData.getUser().getAvatarUrl(), headerImage, AppUtils.getPlaceholder(R.drawable.tx));
                    usernameView.setText(weiboData.getUser().getName());
                    audienceView.setText(weiboData.getUser().getAudienceCount() + "听众");
                    listenView.setText(weiboData.getUser().getListenCount() + "收听");

                    audienceCount = weiboData.getUser().getAudienceCount();
                    listenCount = weiboData.getUser().getListenCount();
                    userInfo = weiboData.getUser();
                    // Building a new adapter on the current weiboList is how both the first load
                    // and a pull-down refresh replace the list's contents.
                    weiboAdapter = new WeiboListAdapter(DrabeTroWeibo.this, weiboList, audienceCount, listenCount);
                    listView.setAdapter(weiboAdapter);
                    weiboAdapter.notifyDataSetChanged();
                    break;

                case 2:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));//网络出错
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    updateRefreshTime();
                    break;
                case 3:
                    // An empty responseJson means the follow call returned nothing and is reported
                    // as a failure.
                    if (AppUtils.isEmpty(responseJson)) {
                        AppUtils.showToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));//提示订阅失败
                        break;
                    } else {

                        try {
                            JSONObject jsonObject = new JSONObject(responseJson);
                            // Success needs msg equal to "ok" and a true boolean under the account
                            // name inside data. For example, {"msg":"ok","data":{name:true}}
                            // succeeds. A missing key makes getBoolean throw, which lands in the
                            // failure branch below.
                            if (("ok").equals(jsonObject.get("msg")) && jsonObject.getJSONObject("data").getBoolean(userInfo.getName())) {//判断是否收听成功
                                AppUtils.showToast(DrabeTroWeibo.this, getString(R.string.DoneWell));//提示订阅成功
                                AppUtils.saveFlag(DrabeTroWeibo.this, "qqWeibo", true);//该标识用于判断是否已经订阅
                                sendButton.setText(getString(R.string.AlreadyTolisten));
                                sendButton.setClickable(false);
                                break;
                            } else {
                                AppUtils.showToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));//提示订阅失败
                                break;
                            }
                        } catch (JSONException e) {
                            AppUtils.showToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));//提示订阅失败
                            break;
                        }
                    }

                case 4:
                    // 网络不可用
                    AppUtils.showToast(activity, R.string.net_isnot_response);

                    break;

                // Code 6 means a load failed or found nothing, so the user may tap refresh again.
                case 6://恢复按钮可点击
                    sendButton.setClickable(true);
                    break;

                // Code 7 is sent after a successful sina follow, from the click path or from code
                // 20.
                case 7://提示收听完成
                    sendButton.setText(getString(R.string.AlreadyTolisten));
                    sendButton.setClickable(false);
                    break;

                case 8:
                    // a page the loader fetched is added here, on the UI thread that draws the list
                    if (msg.obj != null) weiboList.addAll((List<WeiboItem>) msg.obj);
                    // Also runs with a null obj, as sent from onPostExecute after a page, to
                    // redraw after the earlier code 8 added the items.
                    weiboAdapter.notifyDataSetChanged();
                    break;

                case 20://sina分享返回
                    // A success flag from the share manager is saved and turned into code 7, so
                    // the button shows the already-following state.
                    if (WeiboShareManager.isShareSucceeded()) {
                        AppUtils.saveFlag(activity, "sinaWeibo", true);
                        AppUtils.sendMessage(handler, 7);
                    }
                    break;

            }
        }

        ;
    };

    /**
     * 判断是否绑定
     */
    public boolean isPlatformBound(AppSettings settings, String platformName) {
        // The platform counts as bound only when its account has both a non-empty app key and a
        // non-empty app secret.
        PlatformAccount account = AppSettings.getPlatformAccount(settings, platformName);
        return !(AppUtils.isEmpty(account.getAppKey()) || AppUtils.isEmpty(account.getAppSecret()));
    }

    /**
     * Shows the button as a follow action unless ShareHelper already reports the platform enabled.
     * In that case it is shown as already followed and made unclickable.
     */
    public void updateListenButton() {
        sendButton.setVisibility(View.VISIBLE);

        if (ShareHelper.isPlatformEnabled(activity)) {
            sendButton.setText(getString(R.string.AlreadyTolisten));
            sendButton.setClickable(false);
        } else {
            sendButton.setClickable(true);
            sendButton.setText(getString(R.string.tolisten));
        }

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                if (fromTab && AppUtils.isSlidingMenuEnabled()) {
                    DrabeTro.getSlidingMenu().toggle();
                } else {
                    this.finish();
                    ShareNavUtils.applyTransition(activity, 1);
                }
                break;
            case R.id.send_btn://刷新，如需要登陆，改为收听

                // The network check comes first, so neither refresh nor follow starts offline.
                if (!AppUtils.isNetworkAvailable(this)) {
                    AppUtils.sendMessage(handler, 4);
                    break;
                }

                // The button's label decides its role. While it reads refresh it reloads, and any
                // other label means a follow action.
                if (getString(R.string.refresh).equals(sendButton.getText().toString())) {
                    loadData();
                    break;
                }

                if (("qq").equals(shareType)) {
                    // Network calls cannot run on the UI thread, so the follow runs on its own
                    // thread. Failures are only printed, and no code is sent.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (ShareHelper.hasBoundAccount(activity)) {
                                    // Marks the follow as pending so onResume can send it when the
                                    // activity returns and hasBoundAccount reports false.
                                    qqSharePending = true;
                                    QqShare.authorize(activity);
                                } else {
                                    // The raw reply is left in responseJson for code 3 to parse on
                                    // the UI thread.
                                    responseJson = QqShare.follow(activity, userInfo.getName());
                                    AppUtils.sendMessage(handler, 3);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }).start();

                } else if ("sina".equals(shareType)) {

                    // The share SDK is set up once before any token or follow call.
                    if (WeiboShareManager.isSdkNotInitialized()) {
                        WeiboShareManager.initSdk(this);
                    }

                    // A stored token lets the follow go ahead directly. Without one,
                    // authorizeAndShare runs and reports back through this handler.
                    final OAuthToken oauthToken = AuthTokenStore.getInstance(this).getTokenInfo();

                    if (oauthToken != null) {
                        // The spinner dialog is kept in a static field of WeiboShareManager rather
                        // than in this activity.
                        WeiboShareManager.progressDialog = new ProgressDialog(this);
                        WeiboShareManager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        WeiboShareManager.progressDialog.setMessage(getString(R.string.sharing));
                        WeiboShareManager.progressDialog.setCancelable(true);
                        WeiboShareManager.progressDialog.show();

                        new Thread() {
                            @Override
                            public void run() {
                                //update share data
                                WeiboShareManager.setToken(oauthToken.getAccessToken(), oauthToken.getUid(), oauthToken.getExpiresIn());
                                // The stored token object is cleared after its values are handed
                                // to the share manager.
                                oauthToken.clear();
                                // Only a successful follow saves the flag and sends code 7. A
                                // failed follow sends nothing.
                                if (WeiboShareManager.followUser(DrabeTroWeibo.this, userInfo.getUid())) {
                                    AppUtils.saveFlag(DrabeTroWeibo.this, "sinaWeibo", true);
                                    AppUtils.sendMessage(handler, 7);
                                }
                            }
                        }.start();
                    }else {
                        WeiboShareManager.authorizeAndShare(activity,"",10,userInfo.getUid(),handler);
                    }
                } else {
                    AppUtils.showToast(activity, R.string.wrong_data_null);
                }
                break;
        }
    }

    /**
     * 加载数据的异步类
     */
    private class LoadWeiboTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * isRefreshing, set by the pull listener before execute, picks the path. True fetches the
         * latest items after weiboData, and false fetches the next page.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            //加载数据
            if (!isRefreshing) {
                try {
                    // The adapter fetches the page following weiboData. The first element of the
                    // returned list is taken as the new WeiboResult.
                    List<ListItem> weiboDataList = weiboAdapter.fetchMore(weiboData);
                    // With no page returned, hasMoreData keeps its previous value.
                    if (AppUtils.isNull(weiboDataList) || weiboDataList.size() <= 0) {
                        //没有更多了
                    } else {
                        weiboData = (WeiboResult) weiboDataList.get(0);
                        if (!AppUtils.isNull(weiboData) && !AppUtils.isNull(weiboData.getItems()) && weiboData.getItems().size() > 0) {
                            // weiboList is the adapter's: code 8 adds the page on the UI thread.
                            handler.obtainMessage(8, weiboData.getItems()).sendToTarget();//添加获取的微博数据
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while paging is only printed. onPostExecute still closes the
                    // indicators.
                    ex.printStackTrace();
                }
            } else {
                try {
                    // Only ApiException is caught on this path. The refresh indicators still close
                    // in onPostExecute once the task ends normally.
                    List<ListItem> weiboDataList = weiboAdapter.fetchLatest(weiboData);
                    if (AppUtils.isNull(weiboDataList) || weiboDataList.size() <= 0) {
                        //当前不可用
                        AppUtils.sendMessage(handler, 6);
                    } else {
                        WeiboResult latest = (WeiboResult) weiboDataList.get(0);
                        if (AppUtils.isNull(latest) || AppUtils.isNull(latest.getItems()) || latest.getItems().size() <= 0) {//如果没有更多内容了
                            //没有最新的
                        } else {
                            // Both branches do the same thing: a new list takes the fresh items, so a
                            // refresh never appends; the adapter's list is left as it is until code 1
                            // builds the adapter on the new one.
                            if (weiboList.size()>0){
                                weiboList = new ArrayList<WeiboItem>();
                                weiboData = latest;
                                weiboList.addAll(weiboData.getItems());
                            }else {
                                weiboList = new ArrayList<WeiboItem>();
                                weiboData = latest;
                                weiboList.addAll(weiboData.getItems());
                            }
                            if (weiboList.size()>0){
                                // weiboList was just filled from a non-empty page, so this branch
                                // always sets hasMoreData to true.
                                hasMoreData = true;
                            }else {
                                hasMoreData = false;
                            }
                        }
                    }
                } catch (ApiException ex) {
                    ex.printStackTrace();
                }
            }
            // The result is never used. All output goes through the shared fields and the handler.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Both indicators are closed, since either pull direction could have started this
            // task.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMoreData);
            updateRefreshTime();
            // A refresh sends code 1 to rebuild the adapter on the new weiboList. A page sends
            // code 8 to redraw after the items were added.
            if (isRefreshing) {
                AppUtils.sendMessage(handler,1);

            } else {
                AppUtils.sendMessage(handler, 8);
            }

            super.onPostExecute(result);
        }
    }

    boolean firstLoad = true;
    boolean qqSharePending = false;
    @Override
    protected void onDestroy() {
        // Removes this activity from the registry it joined in onCreate.
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

    private boolean isRefreshing = true;//是否是刷新
    private boolean hasMoreData = true;//是否有更多数据

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. From a tab it needs a second press, and otherwise it
        // closes with the same transition as the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromTab) {
                exitOnSecondBack();
            } else {
                this.finish();
                ShareNavUtils.applyTransition(activity, 1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    boolean fromTab = false;

    public void exitOnSecondBack() {
        // A press more than 2000 ms after the last one only shows the toast and restarts the
        // window. Since lastBackPressTime starts at 0, the first press always does this. A press
        // at 1500 ms closes the activity, while one at 2500 ms shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            AppUtils.showToast(activity, R.string.AgainToExit);//再按一次退出程序
            lastBackPressTime = System.currentTimeMillis();
        } else {
            this.finish();
        }
    }

    //两次点击退出标志
    private long lastBackPressTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Analytics resume and pause are paired with onPause.
        MobclickAgent.onResume(this);
        super.onResume();
        // Re-checked on every resume, so returning from authorization updates the button. A
        // pending qq follow is sent only when the platform is not yet enabled and hasBoundAccount
        // reports false.
        if (ShareHelper.isPlatformEnabled(activity)) {
            sendButton.setText(getString(R.string.AlreadyTolisten));
            sendButton.setClickable(false);
        } else if (qqSharePending && !ShareHelper.hasBoundAccount(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        responseJson = QqShare.follow(activity, userInfo.getName());
                        AppUtils.sendMessage(handler, 3);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }).start();
        }
    }

    /**
     * Written by the follow threads and read by code 3. It starts empty so an unanswered follow
     * reads as a failure.
     */
    private String responseJson = "";

}
