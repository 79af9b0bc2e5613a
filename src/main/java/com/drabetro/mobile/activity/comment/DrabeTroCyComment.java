/*
 * Shows a topic's comment list and lets the user post, reply to and upvote comments through a
 * comment SDK, with an optional sign-in through a sharing SDK platform before posting. onCreate
 * builds the views and loads the topic by the intent's numeric id. The returned topic id then
 * drives paging, which LoadCommentsTask fetches in the background in pages of pageSize, replacing
 * the list on pull-down and appending on pull-up. Most UI updates and SDK calls go through
 * numbered messages to one handler, so SDK callbacks and the worker thread hand their work back to
 * it. Posting runs from the send button, through an optional platform login in loginAndComment, to
 * message 18, whose success reloads the list through message 7.
 */
package com.drabetro.mobile.activity.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.adapter.CommentListAdapter;
import com.drabetro.mobile.model.comment.CommentInfo;
import com.drabetro.mobile.model.changyan.CommentListResp;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.FooterLoadingLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.mob.tools.utils.ResHelper;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and also as the listener that receives a sharing
 * platform's authorization result in onComplete, onError and onCancel.
 */
public class DrabeTroCyComment extends DrabeTroAbscractActivity implements OnClickListener, PlatformActionListener {
    private Activity activity;
    private EditText inputEditText;
    private EditText commentEditText;
    private PullToRefreshListView refreshListView;
    private TextView cancelPopView;
    private ListView listView;
    private View emptyView;
    private GridView shareGridView;
    private View popLayout;
    private View loadingView;
    /**
     * Numeric topic id taken from the intent extra "topicid"; a value of 0 makes onCreate close
     * the screen.
     */
    private int topicId;
    /**
     * Topic id returned by the comment SDK's topic load; it is 0 until that load succeeds, and the
     * list, submit and upvote calls all use it.
     */
    private long cyanTopicId;
    /**
     * Last page loaded, counting from 1: a refresh sets it to 1, and each pull-up request that
     * returns raises it by one.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Id of the comment being replied to, sent with each submission; it is 0 for a top-level
     * comment, set by the popup's reply item and reset by the input box and the empty view.
     */
    private long replyToId = 0;
    private View bottomLayout;
    private View inputLayout;
    /**
     * 0 sends the comment anonymously in message 18; 1 sends it under the account set in
     * loginAndComment.
     */
    int loggedIn = 0;
    /**
     * Shared list the adapter shows; a refresh replaces it with a new list object instead of
     * clearing it.
     */
    List<CommentInfo> comments = new ArrayList<CommentInfo>();
    private CommentListAdapter adapter;
    CommentPopMenu<CommentInfo> commentPopup;
    private LoadingHelper loadingHelper;
    private AppSettings accountSettings;
    private CyanSdk cyanSdk;
    Toast toast;
    /**
     * 当前列表是否处于刷新状态，true 刷新状态, false 上拉状态
     */
    private boolean refreshing = true;
    /**
     * Whether the last load returned a full page; it is passed to the refresh view after each
     * load.
     */
    private boolean hasMore = true;

    /**
     * Created on the main thread together with the activity, so every message runs there,
     * including ones sent from SDK callbacks and from the worker's catch block. The message number
     * alone picks the action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A refresh swaps in a new comments list, so on page 1 the adapter is rebuilt
                    // over it. After a pull-up the page was appended to the same list, so a notify
                    // is enough.
                    if (pageIndex == 1) {
                        adapter = new CommentListAdapter(activity, activity, comments, topicId);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    refreshEmptyView();

                    break;
                case 1:
                    refreshEmptyView();
                    break;
                case 2:
                    // Both the pull-down and pull-up states are ended, whichever gesture started
                    // the load.
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    updateRefreshTime();
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
                case 3:
                    toast.setText(R.string.CommentContentNotNull);
                    toast.show();
                    break;
                case 4:
                    toast.setText(R.string.CommentContentNotNull);
                    toast.show();
                    break;
                case 5:// 评论成功
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0); // 强制隐藏键盘
                    commentEditText.setText("");
                    adapter.notifyDataSetChanged();
                    refreshEmptyView();

                    toast.setText(R.string.CommentSuccess);
                    toast.show();
                    loadingView.setVisibility(View.GONE);
                    break;
                case 6:// 评论失败
                    // Failure text may be carried in the shared failure message. When it is not empty
                    // it is shown as the message and then cleared, so it is not shown again for a
                    // later failure.
                    String postFailureMessage = DrabeTro.getFailureMessage();
                    if (AppUtils.isEmpty(postFailureMessage))
                        toast.setText(R.string.CommentFaliure);
                    else {
                        toast.setText(postFailureMessage);
                        DrabeTro.setFailureMessage("");
                    }
                    toast.show();
                    loadingView.setVisibility(View.GONE);
                    break;
                case 7:
                    loadComments();
                    break;
                case 8: // 点赞失败
                    // Same pattern as case 6: a non-empty failure message is used as the error text and
                    // then reset to "".
                    String supportFailureMessage = DrabeTro.getFailureMessage();
                    if (AppUtils.isEmpty(supportFailureMessage))
                        toast.setText(R.string.SurportFailure);
                    else {
                        toast.setText(supportFailureMessage);
                        DrabeTro.setFailureMessage("");
                    }
                    toast.show();
                    adapter.notifyDataSetChanged();
                    refreshEmptyView();
                    break;
                case 9: // 举报失败
                    // Same pattern as cases 6 and 8, with the report failure text as the default.
                    String reportFailureMessage = DrabeTro.getFailureMessage();
                    if (AppUtils.isEmpty(reportFailureMessage))
                        toast.setText(R.string.ReportJUFailure);
                    else {
                        toast.setText(reportFailureMessage);
                        DrabeTro.setFailureMessage("");
                    }
                    toast.show();
                    break;
                case 10: // 举报成功
                    toast.setText(R.string.ReportJUSuccess);
                    toast.show();
                    adapter.notifyDataSetChanged();
                    refreshEmptyView();
                    break;
                case 11:
                    toast.setText(R.string.HadSurportFailure);
                    toast.show();
                    adapter.notifyDataSetChanged();
                    refreshEmptyView();
                    break;
                case 12:
                    toast.setText(R.string.HadReportJUFailure);
                    toast.show();
                    break;
                case 13:
                    // Ends loading, hides the progress bar and hides the empty view before the
                    // alert, so the alert is left as the only feedback.
                    loadingHelper.showError(false);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    AppUtils.showAlert(activity, getString(R.string.WenXinTip),
                            activity.getString(R.string.wrong_data_null));
                    break;
                case 14:
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
                case 15:
                    toast.setText("请填写内容之后发表");
                    toast.show();
                    break;
                case 16:
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEditText.getWindowToken(), 0); // 强制隐藏键盘
                    break;
                case 17:
                    try {
                        // The local record is keyed by the comment id narrowed to int; a comment
                        // already marked there is not sent again.
                        if (ChannelDao.isContentRead(activity, (int) commentPopup.getComment()
                                .getId())) {
                            AppUtils.showToast(activity, "已经顶过");
                        } else {
                            AppUtils.log("id    ", commentPopup.getComment()
                                    .getId()
                                    + "");
                            // On success the comment is marked with status 1 locally, so the check
                            // above stops a second upvote, and message 7 reloads the list to show
                            // the new count.
                            cyanSdk.commentAction(cyanTopicId, commentPopup.getComment()
                                    .getId(), CyanSdk.CommentActionType.DING, new CyanRequestListener<CommentActionResp>() {
                                public void onDingResult(CommentActionResp resp) {
                                    AppUtils.showToast(activity, "顶数" + resp.count);
                                    ChannelDao.updateContentStatus(activity, 1,
                                            (int) commentPopup.getComment().getId());
                                    AppUtils.sendMessage(handler, 7);
                                }

                                public void onRequestFailed(CyanException e) {
                                    AppUtils.showToast(activity, "不能顶了");
                                }

                                public void onRequestSucceeded(CommentActionResp commentActionResp) {
                                    onDingResult(commentActionResp);
                                }
                            });
                        }

                    } catch (Exception e) {
                        // Any exception while reading the selected comment or starting the request
                        // gets the same toast as a failed request.
                        AppUtils.showToast(activity, "不能顶了");
                    }
                    break;
                case 18:
                    // The text is read when this message runs, so it is whatever the input holds
                    // after any login step has finished.
                    String commentText = commentEditText.getText().toString();

                    try {
                        CyanRequestListener<SubmitResp> submitListener = new CyanRequestListener<SubmitResp>() {

                            public void onSubmitResult(SubmitResp resp) {
                                AppUtils.showToast(activity, "发表成功,id:" + resp.id);

                                // On success the share popup and the bottom input are hidden, the
                                // one-line input is shown again, and message 7 reloads the list
                                // from the first page.
                                popLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                inputLayout.setVisibility(View.VISIBLE);
                                commentEditText.setText("");
                                AppUtils.sendMessage(handler, 7);

                            }

                            public void onRequestFailed(CyanException e) {
                                AppUtils.showToast(activity, e.j);

                            }

                            public void onRequestSucceeded(SubmitResp submitResp) {
                                onSubmitResult(submitResp);
                            }
                        };
                        // loggedIn is set before every message 18 is sent, so this picks either an
                        // anonymous post or one under the account set in loginAndComment. Both
                        // kinds of post pass replyToId, which makes the post a reply or a
                        // top-level comment.
                        if (loggedIn == 0) {
                            cyanSdk.anonymousSubmitComment(cyanTopicId, commentText, replyToId,
                                    "", 42, 0.0f, "metadata", "", submitListener);
                        } else {
                            cyanSdk.submitComment(cyanTopicId, commentText, replyToId, "", 42,
                                    0.0f, "metadata", submitListener);
                        }
                    } catch (CyanException e) {
                        // Errors raised while starting the request are shown the same way as
                        // failed requests.
                        AppUtils.showToast(activity, e.j);
                    }

                    break;

                case 19:

                    toast.setText("没有更多数据");
                    toast.show();
                    break;

                case 22:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));

                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    updateRefreshTime();
                    // After a network failure the refresh view is ended, and when nothing is
                    // listed updateEmptyState shows the error view in place of the empty view.
                    updateEmptyState();
                    break;

                case 23:

                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    break;

                case 24:

                    // Same end-of-load steps as LoadCommentsTask.showResult, without adding a next
                    // page.
                    AppUtils.sendMessage(handler, 0);// 刷新列表

                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.setHasMoreData(hasMore);
                    updateRefreshTime();
                    break;
            }
        }
    };

    /**
     * 初始化各选项支持的平台
     */
    public List<Platform> getPlatforms() {
        List<Platform> supportPlatforms = new ArrayList<Platform>();

        Platform[] platforms = DrabeTro.getSharePlatforms();
        // Returns null when there are no sharing platforms at all, but an empty list when none of
        // the three accepted names is present, so callers check for both.
        if (AppUtils.isNull(platforms) || platforms.length == 0) {
            return null;
        }
        // Keeps only the platforms whose names match the three checked constants, in the order
        // DrabeTro returns them.
        for (Platform pl : platforms) {
            if (TencentWeibo.NAME.equals(pl.getName()) || SinaWeibo.NAME.equals(pl.getName())
                    || QQ.NAME.equals(pl.getName()))
                supportPlatforms.add(pl);
        }

        return supportPlatforms;
    }

    /**
     * 加载图标
     */
    private Bitmap loadPlatformIcon(Platform platform) {
        Bitmap icon = null;
        if (platform != null && platform.getName() != null) {
            // The icon resource name is this prefix plus the lowercased platform name; with a null
            // platform or a null name the method returns null and the grid shows no image.
            String keyIcon = "ssdk_oks_classic_" + platform.getName().toLowerCase();
            int resID = ResHelper.getBitmapRes(activity, keyIcon);
            icon = BitmapFactory.decodeResource(getResources(), resID);
        }
        return icon;
    }

    /**
     * 加载名称
     */
    private String getPlatformName(Platform platform) {
        String name = "";
        if (platform == null)
            return name;

        if (platform.getName() == null)
            return name;
        // Same naming scheme as the icon, with the "ssdk_" prefix; an empty string comes back for
        // a null platform or a null name.
        String keyName = "ssdk_" + platform.getName().toLowerCase();

        int resID = ResHelper.getStringRes(activity, keyName);
        name = activity.getString(resID);
        return name;
    }

    /**
     * 加载评论列表
     */
    private void loadComments() {
        // With a network, the loading view is shown and the refresh view is asked to start a
        // pull-down refresh, with argument 50, instead of fetching directly. Without a network,
        // message 22 ends loading and shows the error state.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadingHelper.showLoading();
            refreshListView.doPullRefreshing(true, 50);// 数据请求

        } else {
            AppUtils.sendMessage(handler, 22);

        }
    }

    /**
     * 更新下拉刷新控件的时间
     */
    private void updateRefreshTime() {
        String label = DateUtil.formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(label);

    }

    /**
     * 更新加载控制状态
     */
    private void updateEmptyState() {
        // Unlike refreshEmptyView, this always hides the empty view; an empty list shows the
        // loading helper's error state instead.
        emptyView.setVisibility(View.GONE);

        if (comments.size() > 0) {
            loadingHelper.hideLoading();
        } else {
            loadingHelper.showError(true);
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_home_cy_comments;
    }

    /**
     * 刷新空视图
     */
    private void refreshEmptyView() {
        // Used after successful loads. When there are comments the empty view is hidden; otherwise
        // it is shown and the footer hint is blanked to a space, so no load-more text sits under
        // it.
        loadingHelper.hideLoading();

        if (comments.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);

            FooterLoadingLayout footLoad = (FooterLoadingLayout) refreshListView
                    .getFooterLoadingLayout();
            footLoad.getmHintView().setText(" ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Title removal must be requested before any content is set, so it comes before
        // super.onCreate. The findViewById calls after super.onCreate rely on the layout from
        // getLayoutId being set by then.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        this.activity = this;

        ThemeIconUtils.applyTitleBarTheme(activity);
        accountSettings = AppUtils.getAppSettings(this);
        // 实例化弹出菜单
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Paired with the unregister call in onDestroy.
        ActivityRegistry.register(this);
        // One long toast object is reused by the handler, which changes its text before each show.
        toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);

        // The popup width is half the screen, for example 540 pixels on a 1080-pixel-wide screen.
        // The items at positions 0 and 1 map to upvote and reply in itemClickListener.
        commentPopup = new CommentPopMenu(this, metrics.widthPixels * 1 / 2);
        commentPopup.setItems(new String[]{"顶", "回复"});
        commentPopup.setOnItemClickListener(itemClickListener);

        View shareCommentEdit = findViewById(R.id.input_comment_edit);
        shareCommentEdit.setOnClickListener(this);

        final MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
        layout.setActivity(activity);
        emptyView = findViewById(R.id.comment_blank_imageBtn);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.title_tv);

        titleTextView.setText(getString(R.string.CommentsList));
        TextView sendBtn = (TextView) findViewById(R.id.send_btn);

        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        sendBtn.setVisibility(View.GONE);
        ThemeIconUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
        cancelBtn.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottom_comment_layout);
        inputLayout = findViewById(R.id.input_comment_edit_layout);
        TextView bottomCancel = (TextView) findViewById(R.id.comment_bottom_cancel_btn);
        ThemeIconUtils.setIconTextOnly(activity, bottomCancel, R.string.txicon_comment_cancel);
        bottomCancel.setOnClickListener(this);
        TextView bottomSend = (TextView) findViewById(R.id.comment_bottom_send_btn);
        ThemeIconUtils.setIconTextOnly(activity, bottomSend, R.string.txicon_comment_sure);
        bottomSend.setOnClickListener(this);

        commentEditText = (EditText) findViewById(R.id.comment_bottom_Content);

        // The bottom edit text also serves as the reply input that itemClickListener focuses
        // through getInputEditText.
        setInputEditText(commentEditText);
        layout.setEditText(commentEditText);

        popLayout = findViewById(R.id.pop_comment_layout);
        popLayout.setVisibility(View.GONE);

        shareGridView = (GridView) findViewById(R.id.pop_comment_gridview);
        cancelPopView = (TextView) findViewById(R.id.cancel_pop);
        popLayout.setOnClickListener(this);
        cancelPopView.setOnClickListener(this);
        loadingView = findViewById(R.id.loading_progressBar);
        loadingHelper = new LoadingHelper(activity, this);
        // The loading view stays shown until the topic load and the first list load have ended.
        loadingHelper.showLoading();
        // 下拉刷新
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);

        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setDivider((getResources().getDrawable(R.drawable.news_list_line)));
        // 下拉刷新、上拉加载
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    // 下拉刷新
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // refreshing is set before the task starts; it tells fetchComments to
                            // reload page 1 and replace the list.
                            refreshing = true;
                            new LoadCommentsTask().execute();
                        } else {
                            AppUtils.sendMessage(handler, 22);
                        }
                    }

                    // 上拉加载更多
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // false makes fetchComments ask for page pageIndex + 1 and append it.
                            refreshing = false;
                            new LoadCommentsTask().execute();// 加载更多数据
                        } else {
                            AppUtils.sendMessage(handler, 22);
                        }
                    }

                });
        updateRefreshTime();
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped comment is stored in the popup, so the upvote and reply actions act
                // on it.
                CommentInfo comment = comments.get(position);
                commentPopup.setComment(comment);
                // The first visible row passes 0 as the popup's second argument; any other row
                // passes its own position.
                if (listView.getFirstVisiblePosition() == position) {
                    commentPopup.showAt(view, 0);
                } else {
                    commentPopup.showAt(view, position);
                }

            }
        });

        Intent intent = getIntent();
        topicId = intent.getIntExtra("topicid", 0);
        // Without a topic id nothing can be loaded, so the screen closes with the exit transition.
        if (topicId == 0) {
            AppUtils.showToast(activity, "数据有误，无法评论");
            finish();
            ShareNavUtils.applyTransition(activity,1);
        }
        // An empty list and adapter are in place before the topic loads, so the list view has an
        // adapter while the first load runs.
        comments = new ArrayList<CommentInfo>();

        adapter = new CommentListAdapter(activity, activity, comments, topicId);
        listView.setAdapter(adapter);

        ShareNavUtils.applyShareDevInfo(activity);
        cyanSdk = CyanSdk.getInstance(this);
        String title = getIntent().getStringExtra("title");

        // Comments can only be listed or posted after the topic is loaded, because cyanTopicId
        // comes from this response. Until it arrives, cyanTopicId stays 0. When the load fails,
        // message 22 ends the loading and shows the failure with the retry view, whose tap loads
        // the topic again.
        cyanSdk.loadTopic("" + topicId, " ", title, "", pageSize, 1, " ", " ", 1, 10,
                new CyanRequestListener<TopicLoadResp>() {
                    // pageIndex goes back to 1 before the topic id is stored, and message 7 then
                    // starts the first list load.
                    public void onTopicLoaded(TopicLoadResp topicLoadResp) {
                        pageIndex = 1;
                        cyanTopicId = topicLoadResp.topic_id;
                        AppUtils.log("topicId" + cyanTopicId);
                        AppUtils.sendMessage(handler, 7);// 更新列表数据
                    }

                    public void onRequestFailed(CyanException e) {
                        AppUtils.sendMessage(handler, 22);
                    }

                    public void onRequestSucceeded(TopicLoadResp topicLoadResp) {
                        onTopicLoaded(topicLoadResp);
                    }
                });

    }

    /**
     * Loads one page of comments on a worker thread. refreshing decides between reloading page 1
     * and appending the next page, and onPostExecute finishes the refresh view's state on the main
     * thread.
     */
    private class LoadCommentsTask extends AsyncTask<Void, Void, String[]> {
        // a next page the worker loaded, put into the adapter's list on the main thread (showResult)
        private List<CommentInfo> nextPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // The result is always null; what the load produced is passed through fields instead.
            return fetchComments(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            showResult(result);
        }

        protected void showResult(String[] result) {
            // Only a pull-up request that returns comments sets nextPage. A refresh has already
            // put its page into comments, so nothing is added here, and each task is a new object,
            // so an earlier page is not added twice.
            if (nextPage != null) {
                comments.addAll(nextPage);
                adapter.notifyDataSetChanged();
            }
            // Message 0 runs after this method returns, and on page 1 it rebuilds the adapter over
            // the refreshed list.
            AppUtils.sendMessage(handler, 0);// 刷新列表

            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            // hasMore from fetchComments tells the refresh view whether more pages can be loaded.
            refreshListView.setHasMoreData(hasMore);
            updateRefreshTime();
            super.onPostExecute(result);
        }

        /**
         * Runs on a background thread and writes pageIndex, hasMore and, on refresh, a new comments
         * list; a next page is added in showResult on the main thread, which then posts message 0.
         */
        protected String[] fetchComments(Void... params) {
            // 上拉加载下一页
            if (!refreshing) {

                try {
                    // The next page is asked for and the page number goes up only after the
                    // request, so a failed page is asked for again. For example, the first pull-up
                    // asks for page 2, and with pageSize 10 the request covers comments 11 to 20.
                    CommentListResp listResp = DrabeTro.getApiClient().getChangyanComments(activity,
                            accountSettings.getCyAppId(), cyanTopicId, pageSize, pageIndex + 1);
                    pageIndex++;
                    // An empty or missing page ends paging but still counts as asked, because
                    // pageIndex was already raised above.
                    if (AppUtils.isNull(listResp) || AppUtils.isNull(listResp.commentList)
                            || listResp.commentList.size() <= 0) {
                        hasMore = false;// 无更多数据

                    } else {
                        nextPage = listResp.commentList;// 更新列表数据

                        // A page counts as full when it has pageSize or pageSize + 1 items. With
                        // pageSize 10, a page of 10 or 11 comments keeps paging on, while a page
                        // of 7 ends it.
                        if (listResp.commentList.size() == pageSize
                                || listResp.commentList.size() == pageSize + 1) {
                            hasMore = true;// true-->有更多数据
                        } else {
                            hasMore = false;// false-->无更多数据

                        }
                    }
                } catch (Exception e) {
                    // On a failed page load, pageIndex keeps its value and the list is redrawn
                    // unchanged.
                    AppUtils.sendMessage(handler, 0);// 刷新列表

                }

            } else {
                try {
                    // Every pull-down asks for page 1.
                    pageIndex = 1;
                    CommentListResp listResp = DrabeTro.getApiClient().getChangyanComments(activity,
                            accountSettings.getCyAppId(), cyanTopicId, pageSize, pageIndex);
                    // The new list is made only after the request returns, so a request that
                    // throws leaves the old list in place.
                    comments = new ArrayList<CommentInfo>();
                    if (AppUtils.isNull(listResp) || AppUtils.isNull(listResp.commentList)
                            || listResp.commentList.size() <= 0) {
                        // An empty response leaves comments empty, so message 0 then shows the
                        // empty view.
                        hasMore = false;// 下拉刷新-->无更多数据
                    } else {
                        comments.addAll(listResp.commentList);// 更新列表数据
                        if (listResp.commentList.size() == pageSize
                                || listResp.commentList.size() == pageSize + 1) {
                            hasMore = true;// true-->有更多数据
                        } else {
                            hasMore = false;// false-->无更多数据
                        }
                    }

                } catch (ApiException e) {
                    // On an API error the list is kept, and onPostExecute still ends the refresh
                    // state.
                    e.printStackTrace();
                }

            }
            return null;
        }

    }

    /**
     * Handles the comment popup's two items; the popup is dismissed after any item is tapped.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    // 支持
                    AppUtils.sendMessage(handler, 17);// 为评论顶
                    break;


                case 1:
                    // 回复
                    getInputEditText().requestFocus();
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                    bottomLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                    commentEditText.requestFocus();
                    replyToId = commentPopup.getComment().getId();
                    break;
                default:
                    break;
            }
            commentPopup.dismiss();
        }
    };

    public void setInputEditText(EditText inputEditText) {

        this.inputEditText = inputEditText;
    }

    /**
     * isv_refer_id and nickname come from the chosen platform's stored user id and name. When the
     * SDK already holds an account with both values equal, the comment is sent at once. Otherwise
     * the account is set first and the comment is sent only on success; on failure an error toast
     * shows and nothing is posted. Both arguments must be non-null, since equals is called on
     * them.
     */
    public void loginAndComment(String isv_refer_id, String nickname) {
        AccountInfo info = cyanSdk.getAccountInfo();

        if (!AppUtils.isNull(info) && isv_refer_id.equals(info.isv_refer_id)
                && nickname.equals(info.nickname)) {
            loggedIn = 1;
            AppUtils.sendMessage(handler, 18);

        } else {
            final AccountInfo accountInfo = new AccountInfo();
            accountInfo.isv_refer_id = isv_refer_id;
            accountInfo.nickname = nickname;
            cyanSdk.setAccountInfo(accountInfo, new CallBack() {

                public void error(CyanException e) {
                    AppUtils.showToast(activity, e.j);

                }

                public void success() {
                    AppUtils.showToast(activity, "登录成功");

                    // loggedIn is set before message 18 is sent, so the handler posts under the
                    // account rather than anonymously.
                    loggedIn = 1;
                    AppUtils.sendMessage(handler, 18);
                }
            });
        }
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    /**
     * A cancelled authorization only logs the stored user id and name; the popup is already closed
     * and nothing is posted.
     */
    public void onCancel(Platform platform, int what) {
        System.out.println(platform.getDb().getUserId());
        System.out.println(platform.getDb().getUserName());
    }

    public void onClick(View view) {

        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.cancel_btn:
                // The keyboard is hidden before the screen closes, and the exit transition is
                // applied after finish.
                inputMgr.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                activity.finish();
                ShareNavUtils.applyTransition(activity, 1);
                break;

            case R.id.input_comment_edit:

                inputLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                commentEditText.requestFocus();
                // A new comment from the input box is top-level, so any reply target chosen
                // earlier is cleared.
                replyToId = 0;
                inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                break;

            case R.id.comment_bottom_cancel_btn:
                inputLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                commentEditText.setText("");
                break;
            case R.id.comment_bottom_send_btn:
                String content = commentEditText.getText().toString();
                // Whitespace-only text counts as empty and keeps the bottom input focused.
                if (content == null || content.trim().equals("")) {

                    AppUtils.showToast(activity, R.string.CommentContentNotNull);
                    commentEditText.requestFocus();
                    break;
                } else {
                    // Unless the settings' comment login type is 1, comments are posted
                    // anonymously. With type 1 and no usable platform they are also posted
                    // anonymously. Otherwise the keyboard is hidden and the platform grid opens,
                    // so the user signs in first.
                    if (accountSettings.getCommentLoginType() != 1) {
                        loggedIn = 0;
                        AppUtils.sendMessage(handler, 18);
                    } else {
                        List<Platform> platforms = getPlatforms();
                        if (AppUtils.isNull(platforms) || platforms.size() == 0) {
                            loggedIn = 0;
                            AppUtils.sendMessage(handler, 18);
                        } else {
                            inputMgr.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0); // 强制隐藏键盘

                            popLayout.setVisibility(View.VISIBLE);
                            shareGridView.setAdapter(new PlatformAdapter(platforms));
                            // A transparent selector stops grid taps from drawing a highlight.
                            shareGridView.setSelector(new ColorDrawable(0));
                        }

                    }

                }
                break;
            case R.id.pop_comment_layout:
                // close pop layout
                popLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel_pop:
                popLayout.setVisibility(View.GONE);
                break;
            case R.id.re_content_with_imageView: // 重新加载页面
                if (cyanTopicId == 0) {
                    recreate(); // the topic never loaded: the screen starts again, which loads it and then its list
                    break;
                }
                loadComments();
                break;
            case R.id.comment_blank_imageBtn: // 点击空评论  跳转到输入界面

                // Tapping the empty view needs a network. Without one, message 2 shows the
                // no-response toast and ends the refresh state; with one, the input opens for a
                // top-level comment.
                if (!AppUtils.isNetworkAvailable(activity)) {

                    AppUtils.sendMessage(handler, 2);// 无网络提示
                } else {

                    inputLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    replyToId = 0;

                    commentEditText.requestFocus();
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Fills the share grid with one icon and one name for each platform returned by getPlatforms.
     */
    public class PlatformAdapter extends BaseAdapter {
        List<Platform> platforms;

        public PlatformAdapter(List<Platform> platforms) {
            this.platforms = platforms;
        }

        public int getCount() {
            return platforms.size();
        }

        public Object getItem(int position) {
            return platforms.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused through the holder stored as the view's tag, so only new rows are
            // inflated and searched.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(activity).inflate(R.layout.pop_cy_comment_item, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
                holder.name = (TextView) convertView.findViewById(R.id.tvAppName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Platform platform = platforms.get(position);
            holder.name.setText(getPlatformName(platform));
            holder.icon.setImageBitmap(loadPlatformIcon(platform));

            // The click listener is set again on each bind, so a reused row acts for its current
            // platform.
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // This activity is set as the platform's listener before any authorization, so
                    // onComplete can continue the post.
                    platform.setPlatformActionListener(DrabeTroCyComment.this);
                    String userName = platform.getDb().getUserName();
                    String userId = platform.getDb().getUserId();
                    // Without a stored user id and name, the platform is asked to authorize
                    // through showUser and the post continues in onComplete. With both stored, the
                    // post goes on at once.
                    if (AppUtils.isEmpty(userId) || AppUtils.isEmpty(userName)) {
                        platform.showUser(null);
                        popLayout.setVisibility(View.GONE);
                    } else {

                        popLayout.setVisibility(View.GONE);
                        loginAndComment(userId, userName);

                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    /**
     * An authorization error only logs the stored user; the comment is not posted.
     */
    public void onError(Platform platform, int what, Throwable throwable) {
        System.out.println(platform.getDb().getUserId());
        System.out.println(platform.getDb().getUserName());
    }

    /**
     * After a successful authorization the popup closes, and the stored id and name are used to
     * sign in and post. Joining them with "" turns a null value into the text "null".
     */
    public void onComplete(Platform platform, int what, HashMap<String, Object> hashMap) {
        System.out.println(platform.getDb().getUserId());
        System.out.println(platform.getDb().getUserName());
        popLayout.setVisibility(View.GONE);
        loginAndComment("" + platform.getDb().getUserId(), "" + platform.getDb().getUserName());
    }

    protected void onResume() {

        super.onResume();

    }

    public void onPause() {

        super.onPause();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same exit transition as the cancel button and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ShareNavUtils.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        // Removes the entry added in onCreate.
        ActivityRegistry.unregister(this);
        System.gc();

        super.onDestroy();
    }

}
