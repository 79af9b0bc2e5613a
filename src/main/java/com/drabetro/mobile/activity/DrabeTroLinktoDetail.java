/*
 * Shows a linked article in a WebView. onCreate reads the content id and an optional base item
 * from the launching intent, sets up the WebView and toolbar, marks the favorite icon, records a
 * browse entry and starts loadContent. loadContent runs ContentThread off the main thread to fetch
 * a LinkContent into newsItem, and the thread reports back through handler codes 1, 2 or 4; code 1
 * shows the comment count and loads the content URL. onClick and onTouch then act on newsItem and
 * config, so the comment, favorite and main share actions show a toast or do nothing until a fetch
 * has filled newsItem. Web file chooser requests and their results are joined through
 * uploadMessageArray and onActivityResult.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comment.DrabeTroCyComment;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.model.FavoriteRecord;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.LinkContent;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Acts as its own click and touch listener: onClick branches on the id of the tapped view, and
 * onTouch turns horizontal swipes into close or comment actions.
 */
public class DrabeTroLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Pending file chooser callbacks: onActivityResult answers uploadMessage under request code 1
     * and uploadMessageArray under request code 2, then clears the one it answered.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;
    // 默认当前控件
    private Activity activity;
    // 缓存栏目
    private AppSettings config;
    // 吐司
    Toast toast;
    // 弹出进度框
    private LoadingHelper loadingView;
    // 评论总数
    private TextView commentCountView;
    // 收藏icon
    private TextView favoriteIcon;
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position to judge swipe
     * direction and distance.
     */
    float downX;
    // 传入参数
    private int contentId;
    private WebView webView;
    private WebSettings webSettings;

    // 重绘本地数据
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread with codes sent by ContentThread, loadContent and onCreate:
            // 1 after a non-empty fetch, 2 when the fetch came back empty or no content id was
            // passed, 4 on a fetch exception, a zero id or no network; other codes fall through
            // unhandled.
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();
                    // ContentThread sets newsItem before it sends code 1, so it is filled here;
                    // the count is concatenated with an empty string because setText(int) would
                    // read a bare int as a resource id.
                    int commentCount = newsItem.getCommentCount();
                    commentCountView.setText("" + commentCount);
                    // The page comes from the fetched content URL after AppUtils.formatUrl; links
                    // tapped inside it pass through the same formatting in CustomWebViewClient.
                    webView.loadUrl(AppUtils.formatUrl(newsItem.getContentUrl()));
                    break;
                case 2:
                    // Codes 2 and 4 differ only in the flag passed to showError and in the toast
                    // text.
                    loadingView.showError(false);
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    break;
                case 4:
                    loadingView.showError(true);
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
            }
        }
    };
    // 实体
    LinkContent newsItem;
    // 基础实体
    DrabeTroItemBase itemBase = new DrabeTroItemBase();

    /**
     * Keeps the page's callback and opens a system chooser over openable images; request code 2
     * matches the branch in onActivityResult that hands the pick back to the page.
     */
    @SuppressLint("NewApi")
    private void openImageChooser(ValueCallback<Uri[]> filePathCallback) {
        uploadMessageArray = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_INTENT, i);
        intent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(intent, 2);
    }

    /**
     * 返回选择的文件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or a null result intent delivers null to the single-Uri callback.
        if (requestCode == 1) {
            if (null == uploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            // Clearing the callback makes a repeated result for the same request return early at
            // the null check.
            uploadMessage = null;
        } else if (requestCode == 2) {
            if (null == uploadMessageArray)
                return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            // A cancelled or failed pick sends an empty array, so the page still gets an answer; a
            // successful pick sends a one-element array.
            if (result != null) {
                uploadMessageArray.onReceiveValue(new Uri[] { result });
            }
            else
            {
                uploadMessageArray.onReceiveValue(new Uri[]{});
            }

            uploadMessageArray = null;
        }
    }

    /**
     * 子线程取网络数据
     */
    public class ContentThread extends Thread {
        // 实体id
        int contentId;

        public ContentThread(int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void run() {
            try {
                // The fetch blocks on the network, which is why it runs on this thread; newsItem
                // is written here and read on the main thread once handler gets code 1.
                newsItem = DrabeTro.getApiClient().getLinkContent(DrabeTroLinktoDetail.this.contentId);
                // AppUtils.isEmpty chooses between codes 1 and 2; an exception from the client or
                // from the check sends code 4 instead.
                if (!AppUtils.isEmpty(newsItem)) {
                    AppUtils.sendMessage(handler, 1);
                } else {
                    AppUtils.sendMessage(handler, 2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.sendMessage(handler, 4);
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        Uri uri = null;
        // The launching intent is reused as the base for the comment and share screens, so its
        // extras, such as contentid, travel along with the ones added below.
        Intent send = getIntent();
        String sendContent = " ";
        String shareText = " ";
        // The share strings start as a single space and stay that way while newsItem is null,
        // since the getter calls throw and the exception is swallowed; the sina, qq and sms cases
        // then pass that space on.
        try {
            sendContent = newsItem.getTitle() + "###" + newsItem.getShareUrl() + "###" + newsItem.getShareContent();
            shareText = newsItem.getShareContent();
        } catch (Exception e) {

        }
        switch (v.getId()) {
            case R.id.tool_back_imgBtn:
                finish();
                // The transition is applied after finish with direction 1, the same pair used by
                // the top back button, the back key and a rightward swipe; opening comments uses
                // direction 0.
                ShareNavUtils.applyTransition(activity, 1);
                break;
            case R.id.tool_comment_imgBtn:
            case R.id.newsdetail_top_commentnum:
                // Commenting needs a content id and a fetched item; it is then refused with an
                // alert when the item's comment status, the app-wide comment setting or the topic
                // id is zero, so a topic id of 0 always shows CantComment.
                if (contentId != 0 && !AppUtils.isEmpty(newsItem)) {
                    if (newsItem.getCommentStatus() == 0 || config.getCommentEnabled() == 0 || newsItem.getTopicId() == 0) {
                        AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.CantComment));
                        break;
                    } else {
                        // A non-empty CyAppId in the settings opens DrabeTroCyComment, otherwise
                        // DrabeTroComment opens; both get the title and topic id as extras.
                        if (!AppUtils.isEmpty(config.getCyAppId())) {
                            send.setClass(activity, DrabeTroCyComment.class);
                        } else {
                            send.setClass(activity, DrabeTroComment.class);
                        }
                        send.putExtra("title", newsItem.getTitle());
                        send.putExtra("topicid", newsItem.getTopicId());
                        activity.startActivity(send);
                        ShareNavUtils.applyTransition(activity, 0);
                    }
                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            // 收藏
            case R.id.tool_favorite_imgBtn:
                if (contentId != 0 && !AppUtils.isEmpty(newsItem)) {
                    // The record is built from itemBase, which may have come from the intent
                    // extra, with type 3 and the current time in whole seconds formatted by
                    // DateUtil.
                    FavoriteRecord fRecord = new FavoriteRecord(itemBase);
                    fRecord.setContentId(contentId);
                    fRecord.setType(3);
                    fRecord.setTime(DateUtil.formatTime(String.valueOf(System.currentTimeMillis() / 1000)));
                    FavDBHelper favDBHelper = new FavDBHelper(activity);
                    // Favoriting toggles on the content id: an existing row is deleted and the
                    // icon switches to to_favorite, otherwise the record is inserted and the icon
                    // switches to favorited; when the database call returns false the icon and
                    // toast text are left as they were.
                    if (favDBHelper.exists(contentId)) {
                        if (favDBHelper.delete(contentId)) {
                            toast.setText(R.string.UnFav);
                            ThemeIconUtils.setIconTextWithColor(activity, favoriteIcon, R.string.txicon_to_favorite, R.color.black);
                        }
                    } else {
                        if (favDBHelper.insert(fRecord)) {
                            toast.setText(R.string.ToFav);
                            ThemeIconUtils.setIconTextWithColor(activity, favoriteIcon, R.string.txicon_favorited, R.color.black);
                        }
                    }
                    // The helper is closed on both toggle branches before the toast is shown.
                    favDBHelper.close();
                    toast.show();
                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            // 分享
            case R.id.tool_free_imgBtn:
            case R.id.newsdetail_top_share:
                if (contentId != 0 && !AppUtils.isEmpty(newsItem)) {
                    // The share sheet gets the fetched item's share text, share URL, share image
                    // and title.
                    AppUtils.showShare(activity, false, null, shareText, newsItem.getShareUrl(), newsItem.getShareImage(), newsItem.getTitle());
                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            // The sina and qq buttons open DrabeTroShare with the same extras, differing only in
            // shareType; transmitOrComent is 0 for both.
            case R.id.share_sina_btn:
                send.setClass(activity, DrabeTroShare.class);
                send.putExtra("transmitOrComent", 0);
                send.putExtra("shareType", "sina");
                send.putExtra("defaultContent", shareText);
                activity.startActivity(send);
                break;
            case R.id.share_qq_btn:
                send.setClass(activity, DrabeTroShare.class);
                send.putExtra("transmitOrComent", 0);
                send.putExtra("shareType", "qq");
                send.putExtra("defaultContent", shareText);
                activity.startActivity(send);
                break;
            case R.id.share_sms_btn:
                try {
                    // The smsto: URI carries no number, leaving the recipient to the messaging
                    // app; a failure to start it is caught and shown as FuntionCantBeUsed.
                    uri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", shareText);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case R.id.share_email_btn:
                // The message/rfc822 type and the chooser offer mail apps, with fixed recipient
                // and copy lists, the share text as body and a subject from resources.
                Intent mEmailIntent = new Intent(Intent.ACTION_SEND);
                String[] strReceiver = { "share@mail.example" };// 收件人
                String[] strCc = { "share@mail.example" };// 抄送人
                mEmailIntent.putExtra(Intent.EXTRA_EMAIL, strReceiver);
                mEmailIntent.putExtra(Intent.EXTRA_CC, strCc);
                mEmailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
                mEmailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(mEmailIntent, activity.getString(R.string.Send)));
                break;
            case R.id.newsdetail_top_back:
                activity.finish();
                ShareNavUtils.applyTransition(activity, 1);
                break;
            case R.id.re_content_with_imageView:
                // 点击按钮异步加载
                loadingView.showLoading();
                loadContent(contentId);
                break;
        }
    }

    private float touchStartX;
    private float touchStartY;
    private boolean isSwiping = false;

    /**
     * A move counts as a swipe once horizontal travel from the down point exceeds 10 pixels, and
     * stays one until the next ACTION_DOWN resets isSwiping; a move from x 100 to x 111 sets it,
     * one to x 110 does not.
     */
    private boolean isMoved(MotionEvent motionEvent) {
        return isSwiping || (Math.abs((motionEvent.getX() - touchStartX)) > 10);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    // 回调
    class CustomChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.log("test");
                        }
                    }).create().show();
            // The result is confirmed right after show(), before the button is tapped, so the
            // script carries on without waiting for the dialog.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.log("test");
                        }
                    }).create().show();
            // As with alerts, confirm() is called as soon as the dialog is shown, so the script
            // receives an accept without waiting for the button.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The default value appears only appended to the dialog title, and the result is
            // confirmed as soon as the dialog is shown.
            new AlertDialog.Builder(activity).setTitle("提示" + defaultValue).setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.log("test");
                        }
                    }).create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs 0 to 100 and is scaled by 100 for the window progress, whose full
            // range is 10000, so 45 percent becomes 4500; at 100 the title goes back to the app
            // name.
            DrabeTroLinktoDetail.this.setTitle("页面加载中，请稍候..." + newProgress + "%");
            AppUtils.log("进度" + newProgress + "%");
            DrabeTroLinktoDetail.this.setProgress(newProgress * 100);
            if (newProgress == 100) {
                DrabeTroLinktoDetail.this.setTitle(R.string.app_name);
            }
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }

        // 网页选择文件上传
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            // Returning true tells the WebView the callback is held here; it is answered later in
            // onActivityResult under request code 2.
            openImageChooser(filePathCallback);
            return true;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback cb) {
            super.onShowCustomView(view, cb);
        }
    }

    // 跳转网页
    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads in this same WebView after formatUrl; returning true keeps
            // the WebView from loading the unformatted URL itself.
            view.loadUrl(AppUtils.formatUrl(url));
            return true;
        }
    }

    /**
     * 主加载方法
     */
    public void loadContent(int contentId) {
        // A zero id or no network sends code 4 straight to the handler without starting a thread;
        // otherwise each call starts a new ContentThread.
        if (contentId != 0 && AppUtils.isNetworkAvailable(activity)) {
            ContentThread myThread = new ContentThread(contentId);
            myThread.start();
        } else {
            AppUtils.sendMessage(handler, 4);
        }

    }

    @SuppressLint("WrongViewCast")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with ActivityRegistry is paired with unregister in onDestroy.
        ActivityRegistry.register(this);
        // 默认当前
        activity = DrabeTroLinktoDetail.this;
        // 默认栏目
        config = AppUtils.getAppSettings(activity);
        // 吐司
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // contentId keeps its default 0 when the extra is missing, which later sends code 2
        // instead of loading.
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }

        try {
            // A missing extra leaves itemBase null; a failed cast is caught and keeps the instance
            // created at field initialisation.
            itemBase = (DrabeTroItemBase) getIntent().getSerializableExtra("mDrabeTroItemBase");
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = (WebView) findViewById(R.id.news_content_webview);
        webView.setVisibility(View.VISIBLE);
        webView.setOnClickListener(this);
        // 配置webview
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // 是否允许js自主动开启窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置是否允许访问文件
        webSettings.setAllowFileAccess(true);
        // 页面自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置页面布局为单栏分布
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMixedContentMode exists only from Lollipop, so mixed content is blocked only there
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setAllowUniversalAccessFromFileURLs is found by reflection from Jelly Bean on
                // and set to false; a missing method or failed call is logged and setup continues.
                Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
                if (m != null) {
                    m.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // 有网络时不使用缓存
        if (AppUtils.isNetworkAvailable(activity)) {
            // This overrides the cache mode set a few lines above: with a network the cache is
            // skipped, without one cached pages are used first.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomChromeClient());

        // 自定义字体
        TextView back_imgBtn = (TextView) findViewById(R.id.newsdetail_top_back);
        back_imgBtn.setOnClickListener(DrabeTroLinktoDetail.this);
        ThemeIconUtils.setIconTextWithColor(activity, back_imgBtn, R.string.txicon_app_return, R.color.color_999999);
        TextView newsdetail_top_share = (TextView) findViewById(R.id.newsdetail_top_share);

        TextView tool_comment_imgBtn = (TextView) findViewById(R.id.tool_comment_imgBtn);
        tool_comment_imgBtn.setOnClickListener(DrabeTroLinktoDetail.this);

        TextView tool_back_imgBtn = (TextView) findViewById(R.id.tool_back_imgBtn);
        tool_back_imgBtn.setOnClickListener(DrabeTroLinktoDetail.this);

        favoriteIcon = (TextView) findViewById(R.id.tool_favorite_imgBtn);
        favoriteIcon.setOnClickListener(DrabeTroLinktoDetail.this);
        TextView tool_fries_imgBtn = (TextView) findViewById(R.id.tool_free_imgBtn);
        tool_fries_imgBtn.setOnClickListener(DrabeTroLinktoDetail.this);

        ThemeIconUtils.setIconTextWithColor(activity, tool_back_imgBtn, R.string.txicon_goback_btn, R.color.black);
        ThemeIconUtils.setIconTextWithColor(activity, tool_comment_imgBtn, R.string.txicon_comment_btn, R.color.black);
        ThemeIconUtils.setIconTextWithColor(activity, favoriteIcon, R.string.txicon_favorited, R.color.black);
        ThemeIconUtils.setIconTextWithColor(activity, tool_fries_imgBtn, R.string.txicon_share_btn, R.color.black);

        commentCountView = (TextView) findViewById(R.id.newsdetail_top_commentnum);
        commentCountView.setOnClickListener(DrabeTroLinktoDetail.this);

        // useBottomToolbar picks one layout: the bottom toolbar with back, comment, favorite and
        // share buttons, or the top bar with back and share buttons and the comment count hidden.
        if (AppUtils.useBottomToolbar()) {
            // 显示底部工具栏
            this.findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
            this.findViewById(R.id.bottom_tool_layout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
            this.findViewById(R.id.bottom_tool_layout).setVisibility(View.GONE);
            this.findViewById(R.id.newsdetail_top_commentnum).setVisibility(View.GONE);
            newsdetail_top_share.setVisibility(View.VISIBLE);
            newsdetail_top_share.setOnClickListener(DrabeTroLinktoDetail.this);
            ThemeIconUtils.setIconTextWithColor(activity, newsdetail_top_share, R.string.txicon_share_btn, R.color.color_999999);
        }

        FavDBHelper favDBHelper = new FavDBHelper(activity);
        // The starting favorite icon follows the database, replacing the favorited icon set just
        // above.
        if (favDBHelper.exists(contentId)) {
            ThemeIconUtils.setIconTextWithColor(activity, favoriteIcon, R.string.txicon_favorited, R.color.black);
        } else {
            ThemeIconUtils.setIconTextWithColor(activity, favoriteIcon, R.string.txicon_to_favorite, R.color.black);
        }
        favDBHelper.close();

        // The loading state covers the page until the handler hides it on code 1 or shows an error
        // on code 2 or 4.
        loadingView = new LoadingHelper(activity, this);
        loadingView.showLoading();
        // 取得传递的文章id
        if (contentId != 0) {
            // 文章浏览记录
            NewsDealRecord newsDealRecord = new NewsDealRecord();
            newsDealRecord.setContentId(contentId);// 实体id
            newsDealRecord.setStatus(0);
            newsDealRecord.setType(1);// 内容类型
            NewsDealDBHelper readRecordDBHelper = new NewsDealDBHelper(this);
            // A browse record with status 0 and type 1 is inserted only the first time this id is
            // opened.
            if (!readRecordDBHelper.exists(contentId)) {
                readRecordDBHelper.insert(newsDealRecord);
            }
            readRecordDBHelper.close();
            // 加载内容
            loadContent(contentId);
        } else {
            AppUtils.sendMessage(handler, 2);
        }

    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        // Teardown unregisters the activity, asks for garbage collection and stops the share SDK
        // before the base class runs its own onDestroy.
        System.gc();
        ShareSDK.stopSDK(activity);
        super.onDestroy();
    }

    // 点击返回键

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back first walks the WebView history; only when there is none does it close the activity
        // with transition 1, and keys other than back return false so they are passed on.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            ShareNavUtils.applyTransition(activity, 1);
        } else {
            flag = false;
        }
        return flag;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume are paired across onPause and onResume around each visible
        // period.
        MobclickAgent.onPause(DrabeTroLinktoDetail.this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(DrabeTroLinktoDetail.this);
        super.onResume();
    }

    /**
     * 滑动事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The base activity's touch handling runs first, and its result is returned unless a swipe
        // below is recognised.
        boolean handled = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                downX = event.getX();
                isSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isSwiping = isMoved(event);
                break;
            case MotionEvent.ACTION_UP:
                // 获得此时的坐标值
                final float endX = event.getX();
                float endY = event.getY();
                // 相对位移
                float offsetX = Math.abs(downX - endX);
                float offsetY = Math.abs(touchStartY - endY);
                // A swipe needs more than 200 pixels of horizontal travel and under 100
                // vertically; rightward closes the page, leftward opens comments. Down at x 50 and
                // up at x 300 with 40 pixels of vertical travel closes the page, while up at x 240
                // does nothing since 190 is not over 200.
                if (downX < endX && offsetX > 200 && offsetY < 100) {
                    handled = true;
                    activity.finish();
                    ShareNavUtils.applyTransition(activity, 1);
                } else if (downX > endX && offsetX > 200 && offsetY < 100) {
                    handled = true;
                    if (contentId != 0 && !AppUtils.isEmpty(newsItem)) {
                        // The same three conditions as the comment button apply, but a refusal
                        // here shows no alert and the gesture is still reported handled.
                        if (newsItem.getCommentStatus() != 0 && config.getCommentEnabled() != 0 && newsItem.getTopicId() != 0) {
                            Intent send = getIntent();
                            if (!AppUtils.isEmpty(config.getCyAppId())) {
                                send.setClass(activity, DrabeTroCyComment.class);
                            } else {
                                send.setClass(activity, DrabeTroComment.class);
                            }
                            send.putExtra("title", newsItem.getTitle());
                            send.putExtra("topicid", newsItem.getTopicId());
                            activity.startActivity(send);
                            ShareNavUtils.applyTransition(activity, 0);
                        }
                    }
                }
                break;
            default:

                break;
        }
        return handled;
    }

}
