/*
 * Shows one article's content page inside a WebView and handles the toolbar, share popup,
 * favorites and comment entry around it. onCreate reads the content id from the intent, records
 * the read, sets the favorite icon from the database and calls loadArticle. loadArticle starts
 * ContentLoadThread, which fetches the article off the UI thread and reports through uiHandler;
 * message 1 then sets the title and loads the article's formatted content URL. Links tapped inside
 * the page pass through ArticleWebViewClient to handleLink, which opens other screens according to
 * markers in the URL. The article field is written by the worker thread and read by the handler
 * and the click and touch handlers, so most actions first check that it is non-empty.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comment.DrabeTroCyComment;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.model.FavoriteRecord;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;

public class DrabeTroArticleLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Self reference set in onCreate and used as the Context for every dialog, intent, database
     * helper and transition.
     */
    private Activity activity;
    private LoadingHelper loadingView;
    /**
     * Taken from the "contentid" intent extra and left at 0 when that extra is missing; 0 blocks
     * loading, favoriting, sharing and comments.
     */
    private int contentId;
    /**
     * Starts as an empty instance and is replaced in onCreate by the serialized
     * "mDrabeTroItemBase" extra; it seeds each FavoriteRecord.
     */
    DrabeTroItemBase itemBase = new DrabeTroItemBase();
    /**
     * Stays null until ContentLoadThread assigns it, so readers on the UI thread must allow for
     * null or an empty result.
     */
    ArticleItem article;
    private TextView titleView;
    private WebSettings webSettings;
    private WebView webView;
    /**
     * A single Toast created in onCreate whose text is replaced before each show, so repeated
     * messages reuse one toast.
     */
    Toast toast;

    private TextView favoriteButton;
    // share popup
    private PopupWindow sharePopup;
    private LayoutInflater layoutInflater;
    private View sharePopupView;

    private AppSettings settings;

    /**
     * File-chooser callbacks completed in onActivityResult, the single-Uri form under request code
     * 1 and the array form under code 2.
     */
    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> uploadCallbackArray;

    /**
     * Runs on the UI thread and turns the loader's result codes into view changes: 1 is success, 2
     * is empty data and 4 is a network or fetch failure.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The article is known to be non-null here, because the worker only sends 1
                    // after a non-empty result.
                    loadingView.hideLoading();
                    titleView.setText(article.getTitle());
                    AppUtils.log(AppUtils.formatUrl(article.getContentUrl()));
                    webView.loadUrl(AppUtils.formatUrl(article.getContentUrl()));
                    break;
                case 2:
                    // Code 2 also comes from onCreate when no content id was passed, so the error
                    // state appears without any fetch.
                    loadingView.showError(true);
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    break;
                case 4:
                    // Code 4 covers three cases: no network, a zero id, and an exception thrown
                    // during the fetch.
                    loadingView.showError(true);
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * load article detail
     *
     * @param contentId article id
     */
    public void loadArticle(int contentId) {
        // Fails fast without starting a thread; the retry button can call this with a zero id, and
        // that case lands here.
        if (contentId == 0 || !AppUtils.isNetworkAvailable(activity)) {
            AppUtils.sendMessage(uiHandler, 4);
        } else {
            // A new thread is started on each call; its only way back to the UI is a message to
            // uiHandler.
            ContentLoadThread thread = new ContentLoadThread(contentId);
            thread.start();
        }
    }

    /**
     * Routes a URL tapped in the page, testing its markers in this order: content link, "pic:",
     * "video:", "share:", then anything else. It returns the URL with the matched marker stripped.
     */
    private String handleLink(String url) {
        // Reuses this screen's own intent, so extras such as contentid and mDrabeTroItemBase carry
        // over, and putExtra changes that intent in place.
        Intent intent = getIntent();
        if (AppUtils.isContentLink(url) && url.contains("://")) {
            String[] paramsArray = url.split("//", 2)[1].split(",", 2);
            intent.putExtra("contentid", Integer.valueOf(paramsArray[0]));
            ShareNavUtils.openDetailByType(activity, intent, Integer.valueOf(paramsArray[1]));
            ShareNavUtils.applyTransition(activity, 0);
        } else if (url.contains("pic:")) {
            url = url.replace("pic:", "");
            if (!AppUtils.isEmpty(url)) {
                // file
                intent.setClass(activity, DrabeTroSingleImageShow.class);
                url = url.replace("file://", "");
                intent.putExtra("url", url);
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
            }
        }  else if (url.contains("video:")) {
            url = url.replace("video:", "");
            Uri videoFile = Uri.parse(url);
            Intent video = new Intent(Intent.ACTION_VIEW,videoFile);
            video.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Intent.setType clears any data, so the later setDataAndType is the call that leaves
            // both the Uri and the video type set.
            video.setType("video/*");
            video.setDataAndType(videoFile,"video/*");
            activity.startActivity(video);
            ShareNavUtils.applyTransition(activity, 0);

        } else if (url.contains("share:")) {
            url = url.replace("share:", "");
            // Expects "text|url". For example, "share:Hi|/a.html" gives the text "Hi" and the
            // formatted "/a.html"; with no "|" index 1 throws, and a null article throws at
            // getImageUrl.
            String[] shareStrArray = url.split("\\|", 2);
            String shareUrl = AppUtils.formatUrl(shareStrArray[1]);
            AppUtils.showShare(activity, false, null, shareStrArray[0], shareUrl, article.getImageUrl(),article.getTitle());
        } else {
            // Every other URL, plain http links included, opens the in-app link screen, with any
            // "link:" marker removed first.
            if (url.contains("link:")) {
                url = url.replace("link:", "");
            }
            intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
            intent.putExtra("vedioUrl", url);
            intent.putExtra("title", "内部跳转");
            activity.startActivity(intent);
            ShareNavUtils.applyTransition(activity, 0);
        }
        return url;
    }

    private boolean touchMoved = false;
    private float touchDownX;
    private float touchDownY;

    float touchStartX;

    /**
     * Once touchMoved is set it stays true until the next ACTION_DOWN resets it. Only horizontal
     * drift counts: a down at x=100 followed by a move to x=112 is 12 > 10, so it counts as moved.
     */
    private boolean isTouchMoved(MotionEvent event) {
        return touchMoved || (Math.abs(event.getX() - touchDownX) > 10);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_live;
    }

    /**
     * handler article back event
     */
    public void handleBack() {
        // Steps back through the WebView history before leaving. Transition 1 is used on exit,
        // while entering other screens uses 0.
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
            ShareNavUtils.applyTransition(activity, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or an empty result delivers null to the single-Uri callback and an
        // empty array to the array callback. Each callback is cleared after use so it receives
        // exactly one answer.
        if (requestCode == 1) {
            if (null == uploadCallback) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == 2) {
            if (null == uploadCallbackArray) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                uploadCallbackArray.onReceiveValue(new Uri[]{result});
            } else {
                uploadCallbackArray.onReceiveValue(new Uri[]{});
            }
            uploadCallbackArray = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The same intent object is reused for the comment and share screens, so it carries all of
        // this screen's extras.
        Intent intent = getIntent();
        String defaultContent = " ";
        // The text that ends up used is the article summary. If the article is null the exception
        // is swallowed and the single-space default stays.
        try {
            defaultContent = article.getTitle() + "###" + article.getShareUrl() + "###" + article.getSummary();
            defaultContent =article.getSummary();
        } catch (Exception e) {
        }
        switch (v.getId()) {
            case R.id.cancel_btn:
                handleBack();
                break;
            case R.id.tool_back_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                handleBack();
                break;
            case R.id.tool_favorite_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                // Toggles the saved state: an existing record is deleted and a missing one
                // inserted. The icon changes only when the database call succeeds, but the toast
                // is shown either way.
                if (contentId != 0 && !AppUtils.isEmpty(article)) {
                    FavoriteRecord fav = new FavoriteRecord(this.itemBase);
                    fav.setContentId(contentId);
                    fav.setType(11);
                    fav.setThumb(article.getThumb());
                    fav.setTitle(article.getTitle());
                    try {
                        // Current time in whole seconds, passed as a string to
                        // DateUtil.formatTime; if that throws, the record keeps no time.
                        long time = System.currentTimeMillis() / 1000;
                        String str = String.valueOf(time);
                        fav.setTime(DateUtil.formatTime(str));
                    } catch (Exception e) {
                    }
                    FavDBHelper favDB = new FavDBHelper(activity);
                    if (favDB.exists(contentId)) {
                        if (favDB.delete(contentId)) {
// cancel favorite success
                            toast.setText(R.string.UnFav);
                            ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
                        }
                    } else {
                        if (favDB.insert(fav)) {
// add favorite success
                            toast.setText(R.string.ToFav);
                            ThemeIconUtils.setIconTextWithColor(activity, favoriteButton,R.string.txicon_favorited, R.color.black);
                        }
                    }
                    favDB.close();
                    toast.show();
                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case R.id.tool_free_imgBtn:
                // Sharing needs both a non-zero id and a loaded article, because the share URL and
                // image come from the article.
                if (contentId == 0 || AppUtils.isEmpty(article)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                    break;
                }
                AppUtils.showShare(activity, false, null, defaultContent, article.getShareUrl(), article.getImageUrl(), article.getTitle());
                break;
            case R.id.tool_comment_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                if (contentId != 0 && !AppUtils.isEmpty(article)) {
                    // Comments open only when the article allows them, the app settings enable
                    // them and the article has a non-zero topic id; if any of these is 0, an alert
                    // is shown instead.
                    if (article.getAllowComment() == 0 || settings.getCommentEnabled() == 0 || article.getTopicId() == 0) {
                        AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.CantComment));
                    } else {
                        // A non-empty cy app id in the settings selects the DrabeTroCyComment
                        // screen; otherwise the built-in comment screen is used.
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

                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            // The Sina and QQ buttons differ only in the shareType extra passed to the
            // DrabeTroShare screen.
            case R.id.share_sina_btn:
                intent.setClass(activity, DrabeTroShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "sina");
                intent.putExtra("defaultContent", defaultContent);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            case R.id.share_qq_btn:
                intent.setClass(activity, DrabeTroShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "qq");
                intent.putExtra("defaultContent", defaultContent);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            case R.id.share_sms_btn:
                sharePopup.dismiss();
                try {
                    // "smsto:" with no number opens a blank message holding the summary; if no SMS
                    // app can take it, the exception becomes the "can't be used" toast.
                    Uri smsUri = Uri.parse("smsto:");
                    Intent sms = new Intent(Intent.ACTION_SENDTO, smsUri);
                    sms.putExtra("sms_body", defaultContent);
                    activity.startActivity(sms);
                } catch (Exception e) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case R.id.share_email_btn:
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                String[] emailReciver = new String[]{"editor@mail.example"};
                String[] emailReciverCC = new String[]{"editor@mail.example"};
                email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
                email.putExtra(android.content.Intent.EXTRA_CC, emailReciverCC);
                email.putExtra(android.content.Intent.EXTRA_TEXT, defaultContent);
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
                // The message/rfc822 type limits the chooser to apps that handle email.
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, activity.getString(R.string.Send)));
                sharePopup.dismiss();
                break;
            case R.id.re_content_with_imageView:
                // Retry from the error view: the loading state is shown again before the fetch
                // starts, so a later message 1, 2 or 4 replaces it.
                if (AppUtils.isNetworkAvailable(activity)) {
                    loadingView.showLoading();
                    loadArticle(contentId);
                } else {
                    AppUtils.sendMessage(uiHandler, 4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The fetch result is stored in the outer article field before the message is posted, so the
     * handler reads the new value when it runs.
     */
    public class ContentLoadThread extends Thread {
        int contentId;

        public ContentLoadThread(int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void run() {
            try {
                // The fetch reads the activity's contentId, not this thread's own field. The
                // outcome reaches the UI thread only as a message: 1 means the article loaded,
                // 2 means it came back empty and 4 that the fetch failed.
                article = DrabeTro.getApiClient().getEventLiveContent(DrabeTroArticleLinktoDetail.this.contentId);
                if (AppUtils.isEmpty(article)) {
                    AppUtils.sendMessage(DrabeTroArticleLinktoDetail.this.uiHandler, 2);
                } else {
                    AppUtils.sendMessage(DrabeTroArticleLinktoDetail.this.uiHandler, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.sendMessage(DrabeTroArticleLinktoDetail.this.uiHandler, 4);
            }
        }

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The spinner is shown first, so the screen shows loading until uiHandler reports a
        // result.
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        this.activity = this;
        this.settings = AppUtils.getAppSettings(activity);
        loadingView = new LoadingHelper(activity, this);
        loadingView.showLoading();
        ThemeIconUtils.applyTitleBarTheme(this);
        // The shared title bar's send button has no use on this screen and is hidden.
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        ThemeIconUtils.setIconText(activity, cancelButton, R.string.txicon_goback_btn);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("图文直播");
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        // popup
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen metrics are read only to size the share popup's width.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // load article content
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        try {
            // getSerializableExtra returns null when the extra is missing, so itemBase can end up
            // null; a wrong type throws inside the try, and the empty default is kept.
            itemBase = (DrabeTroItemBase) getIntent().getSerializableExtra("mDrabeTroItemBase");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // set webview to use javascript
        webView = (WebView) findViewById(R.id.news_content_webview);
        webView.setVisibility(View.VISIBLE);
        webView.setOnClickListener(this);
        // enable or disable cache
        webView.clearCache(true);
        AppUtils.init(activity);
        webSettings = webView.getSettings();
        // JavaScript is needed both by the page's own scripts and by the javascript:leave() call
        // made in onPause.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // add webview controller
        webView.setWebViewClient(new ArticleWebViewClient());
        webView.setWebChromeClient(new ArticleChromeClient());
        TextView commentButton = (TextView) findViewById(R.id.tool_comment_imgBtn);
        commentButton.setOnClickListener(this);
        TextView backButton = (TextView) findViewById(R.id.tool_back_imgBtn);
        backButton.setOnClickListener(this);
        favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
        favoriteButton.setOnClickListener(this);
        TextView shareButton = (TextView) findViewById(R.id.tool_free_imgBtn);
        shareButton.setOnClickListener(this);
        ThemeIconUtils.setIconTextWithColor(activity, backButton, R.string.txicon_goback_btn, R.color.black);
        ThemeIconUtils.setIconTextWithColor(activity, commentButton, R.string.txicon_comment_btn, R.color.black);
        // This first icon is only provisional; the database check below sets the real favorite
        // state.
        ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
        ThemeIconUtils.setIconTextWithColor(activity, shareButton, R.string.txicon_share_btn, R.color.black);
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharePopupView = layoutInflater.inflate(R.layout.share_pop_layout, null);
        // Height is a fixed 350 pixels and does not depend on the screen metrics.
        sharePopup = new PopupWindow(sharePopupView, metrics.widthPixels, 350);
        // set share popup button listener
        View shareToQQButton = sharePopupView.findViewById(R.id.share_qq_btn);
        shareToQQButton.setOnClickListener(this);
        View shareToMsgButton = sharePopupView.findViewById(R.id.share_sms_btn);
        shareToMsgButton.setOnClickListener(this);
        View shareToEmailButton = sharePopupView.findViewById(R.id.share_email_btn);
        shareToEmailButton.setOnClickListener(this);
        View shareToSinaButton = sharePopupView.findViewById(R.id.share_sina_btn);
        shareToSinaButton.setOnClickListener(this);
        // check is favored
        FavDBHelper favDB = new FavDBHelper(activity);
        // Checks the saved state even when contentId is 0, since this runs before the zero-id
        // branch below.
        if (favDB.exists(contentId)) {
            // is favored
            ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
        } else {
            ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
        }
        favDB.close();
        // load content
        if (contentId != 0) {
            /* read record */
            NewsDealRecord newsDealRecord = new NewsDealRecord();
            newsDealRecord.setContentId(contentId);
            newsDealRecord.setStatus(0);
            newsDealRecord.setType(1);

            NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(this);
            // Only the first visit inserts a read record, so opening the same content again adds
            // no duplicates.
            if (!newsDealDBHelper.exists(contentId)) {
                newsDealDBHelper.insert(newsDealRecord);
            }
            newsDealDBHelper.close();
            loadArticle(contentId);
        } else {
            // show error
            AppUtils.sendMessage(uiHandler, 2);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the activity registry and stops ShareSDK before the base teardown.
        ActivityRegistry.unregister(this);
        System.gc();
        ShareSDK.stopSDK(activity);
        super.onDestroy();
    }

    /**
     * Replaces the page's JavaScript alert, confirm and prompt with native dialogs. Each one
     * confirms the JsResult at once, before the user taps, so page scripts never wait: confirm
     * always reads as accepted, and prompt returns no typed value.
     */
    class ArticleChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(DrabeTroArticleLinktoDetail.this.activity).setTitle("提示").setMessage(message)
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
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(DrabeTroArticleLinktoDetail.this.activity).setTitle("提示").setMessage(message)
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
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            new AlertDialog.Builder(DrabeTroArticleLinktoDetail.this.activity).setTitle("提示"+defaultValue)
                    .setMessage(message)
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
            // Updates the activity's window title, not titleView. setProgress uses a 0 to 10000
            // scale, so progress 45 becomes 4500; at 100 the app name returns.
            setTitle("页面加载中，请稍候..." + newProgress + "%");
            AppUtils.log("进度"+newProgress+"%");
            setProgress(newProgress * 100);
            if (newProgress == 100) {
                setTitle(R.string.app_name);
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

    }

    class ArticleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // tel: links open the dialer. Returning true for every URL stops the WebView from
            // navigating itself, so pages load only through loadUrl and goBack; loadUrl does not
            // pass through this method.
            if(url.contains("tel:")) {
                //处理拨打电话的情况
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else {
                handleLink(url);
            }
            return true;
        }
    }

    @Override
    public void onPause() {
        // Calls a leave() function defined by the page before the activity pauses; this only works
        // while JavaScript is enabled.
        webView.loadUrl("javascript:leave()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // The back key follows handleBack's rule: web history first, then finish. Any other key
        // returns false without calling super.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            // go back
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            webView.goBack();
            isHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            activity.finish();
            ShareNavUtils.applyTransition(activity, 1);
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The result of the default touch handling is kept, and a recognized swipe below overrides
        // it.
        boolean flag = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchStartX =  event.getX();
                touchMoved = false;
                break;
            case MotionEvent.ACTION_UP:
                float newX =  event.getX();
                // Both the start and end points are measured. Example: down at (50,300) and up at
                // (300,340) give slideX 250 > 200 and slideY 40 < 100, and moving right means
                // back.
                float slideX = Math.abs(touchStartX - newX);
                float slideY = Math.abs(touchDownY - event.getY());
                if ((touchStartX < newX) && (slideX > 200) && (slideY<100)) {// swipe from left to right goes back
                    handleBack();
                    flag =  true;
                } else if ((touchStartX > newX) && (slideX > 200) && (slideY<100)) {// swipe from right to left opens comments
                    if (sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                    if (contentId != 0 && !AppUtils.isEmpty(article) // nav to comment
                            && !(article.getAllowComment() == 0 || settings.getCommentEnabled() == 0 || article.getTopicId() == 0)) {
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
                    flag = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:// move
                // Only records the movement; the swipe itself is decided on ACTION_UP.
                touchMoved = isTouchMoved(event);
                break;
        }

        return flag;
    }

}
