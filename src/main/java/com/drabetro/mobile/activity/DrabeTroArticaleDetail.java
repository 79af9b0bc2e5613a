/*
 * Shows one article in a WebView, with comment, favorite and share actions. onCreate reads the
 * launch extras, configures the WebView and toolbar, then calls loadArticle. loadArticle shows a
 * cached copy and starts an ArticleLoadThread to fetch a fresh one. The thread and other callers
 * report through `what` codes sent to the main-thread handler, which renders HTML, shows errors
 * or, when offline, parses the locally stored package. The fields article, offlineArticle, offline
 * and contentId are shared across these paths. ViewClient routes every tapped link to other
 * screens, and ChromeClient passes file-chooser requests to onActivityResult.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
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
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comment.DrabeTroCyComment;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.model.FavoriteRecord;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.OfflineArticle;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.ArticleWebView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻稿详情
 */
public class DrabeTroArticaleDetail extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {

    boolean enabled = true;
    // 话题 ID
    private int contentId = 0;
    // 文章内容
    Article article = null;
    // 离线文章
    OfflineArticle offlineArticle;
    // 是否是离线阅读
    boolean offline = false;
    /**
     * Replaced in onCreate by the "mDrabeTroItemBase" extra, which is null when that extra is
     * absent. It is later handed to the FavoriteRecord constructor.
     */
    DrabeTroItemBase itemBase = new DrabeTroItemBase();

    private ArticleWebView webView;

    /**
     * A single Toast is reused through setText, so a new message replaces the visible one instead
     * of queuing behind it.
     */
    Toast toast;
    private TextView back_btn, comment_btn, free_btn, commentcount_txt;
    private WebSettings webSettings;
    private Activity activity;
    private LoadingHelper loadingView;
    /**
     * touchStartX/Y, downX and downTime are captured on ACTION_DOWN and compared on ACTION_UP to
     * classify horizontal swipes in onTouch.
     */
    private float touchStartX;
    private float touchStartY;
    float downX;
    long downTime;
    /**
     * Once a move passes the 10px threshold, this stays true until the next ACTION_DOWN.
     */
    private boolean moved = false;

    /**
     * The handler is created with no explicit Looper while the activity is constructed, so it runs
     * on the main thread. That lets the background loader update views by message code: 1 renders
     * article, 2 reports a missing content id, 3 hides the spinner after page load, 4 handles a
     * network failure (with offline fallback), 8 closes on an empty remote result, and 9 reports
     * no network on a link tap.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 数据为空
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    loadingView.showError(false);
                    break;
                case 3:
                    // 页面加载完成
                    loadingView.hideLoading();
                    break;
                case 1:
                    // 显示文章内容
                    if (AppUtils.isNull(article)) {
                        loadingView.showError(false);
                    } else {
                        int commentNum = article.getCommentCount();
                        commentcount_txt.setText(commentNum + "");
                        if (offline && !AppUtils.isNull(offlineArticle)) {
                            String parseContent = article.getContent();
                            parseContent = parseContent.replace("url(image/", "url(file://" + offlineArticle.getBaseDir() + "/image/");
                            parseContent = parseContent.replace("img src=\"image/", "img src=\"file://" + offlineArticle.getBaseDir() + "/image/");
                            parseContent = parseContent.replace("src=\"image/", "src=\"file://" + offlineArticle.getBaseDir() + "/image/");
                            parseContent = parseContent.replace("offline://image/", "file://" + offlineArticle.getBaseDir() + "/image/");
                            loadingView.hideLoading();
                            webView.loadDataWithBaseURL(null, parseContent, "text/html", "UTF-8", "about:blank");
                        } else {
                            loadingView.hideLoading();
                            // An empty base URL falls back to null; otherwise relative links in
                            // the content resolve against the article's own base URL.
                            if (AppUtils.isEmpty(article.getBaseUrl())) {
                                webView.loadDataWithBaseURL(null, article.getContent(), "text/html", "UTF-8", "about:blank");
                            } else {
                                webView.loadDataWithBaseURL(article.getBaseUrl(), article.getContent(), "text/html", "UTF-8", "about:blank");
                            }
                        }
                    }
                    break;
                case 4:
                    // 网络异常，离线阅读时读取本地内容
                    if (AppUtils.isNull(article)) {
                        toast.setText(R.string.net_isnot_response);
                        toast.show();
                        loadingView.showError(true);
                    } else {
                        loadingView.hideLoading();
                    }
                    if (offline) {
                        OfflineDBHelper offlineDBHelper = new OfflineDBHelper(activity);
                        offlineArticle = offlineDBHelper.getArticle(contentId);
                        offlineDBHelper.close();
                        try {
                            if (!AppUtils.isNull(offlineArticle)) {
                                String offlineContent = AppUtils.readText(offlineArticle.getContent());
                                JSONObject jsonObject = new JSONObject(offlineContent);
                                boolean state = jsonObject.getBoolean("state");
                                if (state) {
                                    int modelId = jsonObject.getJSONObject("data").getInt("modelid");
                                    switch (modelId) {
                                        case 1:
                                            article = new Article(jsonObject.getJSONObject("data"), offlineArticle.getBaseDir());
                                            if (!AppUtils.isNull(article)) {
                                                ChannelDao.saveArticle(activity, article);
                                            }
                                            AppUtils.sendMessage(handler, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (DataException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Sent by ArticleLoadThread when the remote fetch returns no article on a first
                // load; the screen closes instead of showing an empty page.
                case 8:
                    // 没有内容，关闭页面
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    ShareNavUtils.closeWithSlideOut(activity);
                    break;

                case 9:
                    // 无网络
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    };
    private ImageView favButton;
    private TextView favIcon;
    private AppSettings settings;
    private View bottomToolLayout;

    /**
     * Each pending WebView file callback must be answered exactly once, in onActivityResult, and
     * then cleared. Request code 1 pairs with uploadMessage and request code 2 with
     * uploadMessageArray.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Keeps the WebView's callback and opens a chooser for openable image content under request
     * code 2. onActivityResult completes the callback when the chooser returns.
     */
    private void openFileChooser(ValueCallback<Uri[]> uploadMsgs) {
        uploadMessageArray = uploadMsgs;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, 2);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    /**
     * A cache entry is treated as missing when it is null, has id 0 or has empty content. On a
     * miss, the thread runs with cacheOnly=false so its result gets drawn. On a hit in online
     * mode, the cached copy is drawn at once and the thread (cacheOnly=true) only refreshes the
     * cache, leaving the screen alone. In offline mode the cached copy is not drawn and the thread
     * draws the remote result. With no network, every path posts 4, which offline mode answers
     * from the local package.
     */
    public void loadArticle(int contentID) {
        Article cacheArticle = ChannelDao.getArticle(activity, contentID);

        if (AppUtils.isNull(cacheArticle) || cacheArticle.getContentId() == 0 || AppUtils.isEmpty(cacheArticle.getContent())) {
            //内容库中不存在该id的详情
            if (AppUtils.isNetworkAvailable(activity)) {
                ArticleLoadThread articleLoadThread = new ArticleLoadThread(contentID, false);
                articleLoadThread.start();
            } else {
                AppUtils.sendMessage(handler, 4);
            }

        } else {
            if (!offline) {
                article = cacheArticle;
                AppUtils.sendMessage(handler, 1);
            }
            //内容库中存在内容，检查是否需要更新
            if (AppUtils.isNetworkAvailable(activity)) {
                ArticleLoadThread articleLoadThread = new ArticleLoadThread(contentID, !offline);
                articleLoadThread.start();
            } else {
                AppUtils.sendMessage(handler, 4);
            }
        }
    }

    /**
     * Runs the blocking remote fetch off the main thread. It writes the shared article field
     * directly and hands UI work back to the handler by message code.
     */
    public class ArticleLoadThread extends Thread {
        int articleId;
        boolean cacheOnly;

        public ArticleLoadThread(int articleId, boolean cacheOnly) {
            this.articleId = articleId;
            this.cacheOnly = cacheOnly;
        }

        @Override
        public void run() {
            try {
                //从远程读取数据
                article = DrabeTro.getApiClient().getArticleContent(contentId);
                if (cacheOnly) {
                    //写入本地缓存
                    ChannelDao.saveArticle(activity, article);
                } else {
                    // Only a first load (cacheOnly false) reacts to an empty result, by posting 8
                    // to close the screen.
                    if (AppUtils.isNull(article)) {
                        AppUtils.sendMessage(handler, 8);
                    } else {
                        //写入本地缓存
                        ChannelDao.saveArticle(activity, article);
                        //刷新ui
                        AppUtils.sendMessage(handler, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is on screen yet: message 4 shows the retry, or offline the package.
                if (!cacheOnly) {
                    AppUtils.sendMessage(handler, 4);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (null == uploadMessage) return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == 2) {
            if (null == uploadMessageArray) return;
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
            } else {
                uploadMessageArray.onReceiveValue(new Uri[]{});
            }
            uploadMessageArray = null;
        }
    }

    @Override
    public void onClick(View v) {
        // This is the activity's own launching intent, retargeted with setClass. The next screen
        // therefore receives every original extra, such as contentid, plus the ones added below.
        Intent intent = getIntent();
        // Defaults to a single space. The try block replaces it with the summary and swallows the
        // exception thrown when article is still null, so the share buttons always have text to
        // send.
        String shareContent = " ";
        try {
            String shareText = article.getTitle() + "###" + article.getUrl() + "###" + article.getSummary();
            shareContent = article.getSummary();
        } catch (Exception e) {
        }
        switch (v.getId()) {
            case R.id.newsdetail_top_back:
                ShareNavUtils.closeWithSlideOut(activity);
                break;
            case R.id.newsdetail_top_commentnum:
            case R.id.newsdetail_bottom_operation_write_layout:
            case R.id.tool_comment_imgBtn:
                if (contentId == 0 || AppUtils.isNull(article)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                } else {
                    // Comments require all three: the article allows them, the app settings enable
                    // them, and a topic id exists. If any is 0, an alert explains why the comment
                    // screen cannot open.
                    if (article.getAllowComment() == 0 || settings.getCommentEnabled() == 0 || article.getTopicId() == 0) {
                        AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.CantComment));
                    } else {
                        // A configured Cy app id switches to the DrabeTroCyComment screen; otherwise
                        // the built-in comment screen opens.
                        if (!AppUtils.isEmpty(settings.getCyAppId())) {
                            intent.setClass(activity, DrabeTroCyComment.class);
                        } else {
                            intent.setClass(activity, DrabeTroComment.class);
                        }
                        intent.putExtra("topicid", article.getTopicId());
                        intent.putExtra("title", article.getTitle());
                        activity.startActivity(intent);
                        ShareNavUtils.applyTransition(activity, 0);
                    }
                }
                break;
            case R.id.share_email_btn:
                // Opens a mail chooser with fixed recipient and CC addresses, the summary as body
                // and a localized subject. The message/rfc822 type limits the chooser to mail
                // apps.
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                /* 设置接收者 */
                String[] reciver = new String[]{"editor@mail.example"};
                String[] myCS = new String[]{"editor@mail.example"};
                email.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
                email.putExtra(android.content.Intent.EXTRA_CC, myCS);
                email.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
                /* 设置邮件文件类型 */
                email.setType("message/rfc822");
                /* 调用系统的邮件系统 */
                startActivity(Intent.createChooser(email, activity.getString(R.string.Send)));
                break;
            case R.id.share_sms_btn:
                // startActivity throws ActivityNotFoundException when no app handles "smsto:". The
                // catch turns that into a toast instead of a crash.
                try {
                    // 短信的智能接口
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    mIntent.putExtra("sms_body", shareContent);
                    activity.startActivity(mIntent);
                } catch (Exception e) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            // DrabeTroShare picks the target service from "shareType"; both the qq and sina
            // branches send "transmitOrComent" 0 and the summary as default text.
            case R.id.share_qq_btn:
                intent.setClass(activity, DrabeTroShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "qq");
                intent.putExtra("defaultContent", shareContent);
                activity.startActivity(intent);
                break;
            case R.id.share_sina_btn:
                intent.setClass(activity, DrabeTroShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "sina");
                intent.putExtra("defaultContent", shareContent);
                activity.startActivity(intent);
                break;
            case R.id.tool_back_imgBtn:
                ShareNavUtils.closeWithSlideOut(activity);
                break;

            // Toggles the favorite by content id. An existing row is deleted; otherwise a new
            // record is inserted. The icon and background change only when the database call
            // reports success, and the toast is shown after the helper is closed.
            case R.id.tool_favorite_imgBtn:
            case R.id.newsdetail_bottom_operation_collect:
                if (contentId == 0 || AppUtils.isNull(article)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                } else {
                    FavoriteRecord favoriteRecord = new FavoriteRecord(itemBase);
                    favoriteRecord.setContentId(contentId);
                    favoriteRecord.setType(1);
                    favoriteRecord.setThumb(article.getThumb());
                    favoriteRecord.setTitle(article.getTitle());
                    try {
                        // The time is passed as whole seconds; for example, 1700000000123 ms
                        // becomes "1700000000". A formatting exception leaves the record's time
                        // unset, and the favorite is still saved.
                        favoriteRecord.setTime(DateUtil.formatTime(String.valueOf(System.currentTimeMillis() / 1000)));
                    } catch (Exception e) {

                    }
                    FavDBHelper favDBHelper = new FavDBHelper(activity);
                    if (favDBHelper.exists(contentId)) {
                        if (favDBHelper.delete(contentId)) {
                            toast.setText(R.string.UnFav);
                            ThemeIconUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_to_favorite, R.color.black);
                            favButton.setBackgroundResource(R.drawable.second_un_fav);
                        }
                    } else {
                        if (favDBHelper.insert(favoriteRecord)) {
                            toast.setText(R.string.ToFav);
                            ThemeIconUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_favorited, R.color.black);
                            favButton.setBackgroundResource(R.drawable.second_fav);
                        }
                    }
                    favDBHelper.close();
                    toast.show();
                }
                break;

            case R.id.tool_free_imgBtn:
            case R.id.newsdetail_bottom_operation_share:
                if (contentId == 0 || AppUtils.isNull(article)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                } else {
                    // Passes the summary, link, share image and title to AppUtils.showShare; the
                    // false and null arguments are used as they stand.
                    AppUtils.showShare(activity, false, null, shareContent, article.getUrl(), article.getShareImage(), article.getTitle());
                }
                break;
            case R.id.re_content_with_imageView:
                // The retry tap (on the error view's image) reloads through the same
                // cache-then-network path as the first load.
                if (AppUtils.isNetworkAvailable(activity)) {
                    loadingView.showLoading();
                    loadArticle(contentId);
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
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        settings = AppUtils.getAppSettings(activity);
        AppUtils.init(activity);
        loadingView = new LoadingHelper(activity, this);
        loadingView.showLoading();
        bottomToolLayout = findViewById(R.id.bottom_tool_layout);
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // contentId stays 0 when the extra is missing. The else branch at the end then posts
        // message 2 instead of loading.
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        // The extra is read under the key "offlilne"; a launcher must use that exact spelling for
        // offline mode to turn on.
        if (getIntent().getBooleanExtra("offlilne", false)) {
            offline = getIntent().getBooleanExtra("offlilne", false);
        }
        try {
            itemBase = (DrabeTroItemBase) getIntent().getSerializableExtra("mDrabeTroItemBase");
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = (ArticleWebView) findViewById(R.id.news_content_webview);

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        webSettings = webView.getSettings();

        // On Lollipop and later, http resources inside a page are blocked from loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method m = webView.getSettings().getClass()
                        .getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        // LOAD_CACHE_ELSE_NETWORK serves page resources from cache whenever a copy exists, even a
        // stale one.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        /**返回按钮*/
        TextView back_top_btn = (TextView) findViewById(R.id.newsdetail_top_back);
        back_top_btn.setOnClickListener(this);
        ThemeIconUtils.setIconTextWithColor(activity, back_top_btn, R.string.txicon_app_return,
                R.color.color_999999);

        /**评论按钮*/
        comment_btn = (TextView) findViewById(R.id.tool_comment_imgBtn);
        comment_btn.setOnClickListener(this);

        /**返回按钮*/
        back_btn = (TextView) findViewById(R.id.tool_back_imgBtn);
        back_btn.setOnClickListener(this);

        /**收藏按钮*/
        favIcon = (TextView) findViewById(R.id.tool_favorite_imgBtn);
        favIcon.setOnClickListener(this);

        /**分享按钮*/
        free_btn = (TextView) findViewById(R.id.tool_free_imgBtn);
        free_btn.setOnClickListener(this);

        ThemeIconUtils.setIconTextWithColor(activity, back_btn, R.string.txicon_goback_btn, R.color.black);
        ThemeIconUtils.setIconTextWithColor(activity, comment_btn, R.string.txicon_comment_btn, R.color.black);
        ThemeIconUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_favorited, R.color.black);
        ThemeIconUtils.setIconTextWithColor(activity, free_btn, R.string.txicon_share_btn, R.color.black);
        favButton = (ImageView) findViewById(R.id.newsdetail_bottom_operation_collect);
        favButton.setOnClickListener(this);
        // Exactly one toolbar layout is visible. In the top-bar layout, the separate share and
        // write buttons also get click listeners, which the bottom-toolbar layout does not need.
        if (AppUtils.useBottomToolbar()) {
            bottomToolLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_tool_layout1).setVisibility(View.GONE);
            findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bottom_tool_layout1).setVisibility(View.VISIBLE);
            findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
            bottomToolLayout.setVisibility(View.GONE);
            TextView writeButton = (TextView) findViewById(R.id.newsdetail_bottom_operation_write);
            ThemeIconUtils.setIconTextWithColor(activity, writeButton, R.string.txicon_reply_btn, R.color.color_999999);
            findViewById(R.id.newsdetail_bottom_operation_share).setOnClickListener(this);
            findViewById(R.id.newsdetail_bottom_operation_write_layout).setOnClickListener(this);
        }
        commentcount_txt = (TextView) findViewById(R.id.newsdetail_top_commentnum);
        commentcount_txt.setOnClickListener(this);

        // The favorite icon starts out reflecting whether this content id is already saved,
        // matching the toggle in onClick.
        FavDBHelper favHelper = new FavDBHelper(this.activity);
        if (favHelper.exists(contentId)) {
            ThemeIconUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_favorited, R.color.black);
            favButton.setBackgroundResource(R.drawable.second_fav);
        } else {
            ThemeIconUtils.setIconTextWithColor(activity, favIcon, R.string.txicon_to_favorite, R.color.black);
            favButton.setBackgroundResource(R.drawable.second_un_fav);
        }
        favHelper.close();
        ShareNavUtils.applyShareDevInfo(activity);
        // Inserts a read record (status 0, type 1) only if none exists for this id, so reopening
        // an article adds no duplicate row.
        if (contentId != 0) {
            NewsDealRecord newsDealRecord = new NewsDealRecord();
            newsDealRecord.setContentId(contentId);
            newsDealRecord.setStatus(0);
            newsDealRecord.setType(1);
            NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
            if (!newsDealDBHelper.exists(contentId)) {
                newsDealDBHelper.insert(newsDealRecord);
            }
            newsDealDBHelper.close();
            loadArticle(contentId);
        } else {
            AppUtils.sendMessage(handler, 2);
        }
    }


    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        // Stops ShareSDK before the activity finishes tearing down.
        ShareSDK.stopSDK(this);
        System.gc();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the WebView's own history, such as pages opened inside the
        // article. Only when there is no history left does it close the screen with the slide-out
        // animation.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断是否是返回键
            ShareNavUtils.closeWithSlideOut(activity);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean flag = super.onTouchEvent(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // This logs the previous gesture's start X before it is overwritten.
                AppUtils.log("lastTouchX" + touchStartX);
                touchStartX = event.getX();
                touchStartY = event.getY();
                downX = event.getX();
                downTime = event.getEventTime();
                moved = false;

                break;

            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                long upTime = event.getEventTime();
                float deltaX = Math.abs(downX - upX);
                float deltaY = Math.abs(touchStartY - event.getY());
                AppUtils.log("Touch Event========Distance: " + deltaX + "px Time: " + (upTime - downTime) + "ms");
                if (downX < upX
                        && deltaX > 200
                        && deltaY < 100) {
                    ShareNavUtils.closeWithSlideOut(activity);
                    return true;
                }
                if (downX > upX
                        && deltaX > 200
                        && deltaY < 100) {
                    // 向左滑动进入评论页面
                    if (contentId != 0 && !AppUtils.isNull(article) && article.getAllowComment() != 0
                            && settings.getCommentEnabled() != 0 && article.getTopicId() != 0) {
                        Intent intent = getIntent();
                        if (!AppUtils.isEmpty(settings.getCyAppId())) {
                            intent.setClass(activity, DrabeTroCyComment.class);
                        } else {
                            intent.setClass(activity, DrabeTroComment.class);
                        }
                        intent.putExtra("title", article.getTitle());
                        intent.putExtra("topicid", article.getTopicId());
                        activity.startActivity(intent);
                        ShareNavUtils.applyTransition(activity, 0);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moved = isTouchMoved(event);
                break;
            default:
                break;
        }
        return flag;
    }

    private boolean isTouchMoved(MotionEvent event) {
        // Sticky once set. For example, a start at x=100 and a move to x=111 exceeds 10px, so
        // later small moves keep moved true.
        return moved || Math.abs(event.getX() - touchStartX) > 10;
    }

    /**
     * Each JS dialog shows a native AlertDialog and calls result.confirm() right away, so the
     * script resumes before the user taps. Confirm dialogs therefore report OK, and prompts
     * confirm with no entered value.
     */
    class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AppUtils.log("test");
                                }
                            }).create().show();

            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AppUtils.log("test");
                                }
                            }).create().show();

            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示" + defaultValue)
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AppUtils.log("test");
                                }
                            }).create().show();

            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Activity.setProgress uses a 0–10000 scale, so the WebView's 0–100 progress is
            // multiplied by 100; 45% becomes 4500. At 100 the title returns to the app name.
            DrabeTroArticaleDetail.this.setTitle("页面加载中，请稍候..." + newProgress + "%");
            AppUtils.log("进度" + newProgress + "%");
            DrabeTroArticaleDetail.this.setProgress(newProgress * 100);
            if (newProgress == 100) {
                DrabeTroArticaleDetail.this.setTitle(R.string.app_name);
            }
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            DrabeTroArticaleDetail.this.openFileChooser(filePathCallback);
            return true;
        }
    }

    private class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The saved text-size index 0–3 selects a font-size function that must exist in the
            // page's script. Any other index leaves the page's default size. Message 3 then hides
            // the spinner.
            switch (AppUtils.getTextSizeSetting(activity).getIndex()) {
                case 0:
                    webView.loadUrl("javascript:$.controlFontSize.small()");
                    break;
                case 1:
                    webView.loadUrl("javascript:$.controlFontSize.normal()");
                    break;
                case 2:
                    webView.loadUrl("javascript:$.controlFontSize.big()");
                    break;
                case 3:
                    webView.loadUrl("javascript:$.controlFontSize.superbig()");
                    break;
                default:
                    break;
            }
            AppUtils.sendMessage(handler, 3);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A 404 is only logged; the default error handling still runs.
            if (errorCode == 404) {
                AppUtils.log("error");
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView wv, SslErrorHandler sslerrorhandler, SslError ssl) {
            // 证书无效时不继续加载
            sslerrorhandler.cancel();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            handleUrl(url);
            return true;
        }

        /**
         * Checks are ordered: content links first, then "pic:", ".mp4", "link:", and finally any
         * other URL. Without a network, nothing opens and message 9 shows a toast. The shared
         * launching intent is reused, so its extras travel along.
         */
        private String handleUrl(String url) {
            if (!AppUtils.isNetworkAvailable(activity)) {
                AppUtils.sendMessage(handler, 9);
                return null;
            }
            Intent intent = getIntent();
            if (AppUtils.isContentLink(url) && url.contains("://")) {
                // 格式: scheme://contentid,modelid
                String[] schemeAndIds = url.split("//", 2);
                String[] ids = schemeAndIds[1].split(",", 2);
                intent.putExtra("contentid", Integer.valueOf(ids[0]));
                ShareNavUtils.openDetailByType(activity, intent, Integer.valueOf(ids[1]));
                ShareNavUtils.applyTransition(activity, 0);
                return url;
            }
            if (url.contains("pic:")) {
                url = url.replace("pic:", "");
                if (!AppUtils.isEmpty(url)) {
                    intent.setClass(activity, DrabeTroSingleImageShow.class);
                    url = url.replace("file://", "");
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }
                return url;
            } else if (url.contains(".mp4")) {
                Uri uri = Uri.parse(url);
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setType("video/*");
                in.setDataAndType(uri, "video/*");
                activity.startActivity(in);
                ShareNavUtils.applyTransition(activity, 0);
            } else if (url.contains("link:")) {
                // Splits once on the first colon, so "link:page.html" passes "page.html" to the
                // in-app link screen.
                String[] urls = url.split(":", 2);
                intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
                intent.putExtra("vedioUrl", urls[1]);
                intent.putExtra("title", "内部跳转");
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
            } else {
                // Any other URL opens in the in-app link screen unchanged.
                intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
                intent.putExtra("vedioUrl", url);
                intent.putExtra("title", "内部跳转");
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
            }

            return url;
        }
    }
}
