/*
 * Shows, in a configured WebView, the web page whose address comes from the launching intent's
 * "content" extra, with a title bar, back and cancel buttons and a loading/error view. onCreate
 * sets up the views and WebView settings, then posts a code to the handler: 1 loads the page, 3
 * reports empty content and 4 reports no network. The retry view posts 1 or 4 the same way.
 * Cancel, the back key, the back button when the WebView has no history and a rightward swipe all
 * leave through navigateHome. Image uploads requested by the page go through a system chooser
 * whose result onActivityResult hands back to the stored WebView callback.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 二维码【首页广告】
 * 详情
 */
public class DrabeTroLinkHomeAd extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {
    private WebView webView;
    private LoadingHelper loadingView;
    private WebSettings webSettings;
    private Activity activity;
    /**
     * Overwritten in onCreate by the "content" extra, which is null if the extra is missing;
     * onCreate checks it with AppUtils.isEmpty before any load is posted.
     */
    String content = "";
    private TextView titleView;
    private Button backButton;
    // 侧滑返回首页
    private float startX, startY;
    /**
     * Becomes true on ACTION_MOVE once the finger drifts more than 10 px horizontally from startX,
     * and stays true until the next ACTION_DOWN resets it.
     */
    private boolean moved = false;

    // 选择图片
    public ValueCallback<Uri> uploadMessage;
    /**
     * Callback the WebView passed to onShowFileChooser; held until onActivityResult answers
     * request code 2, then cleared.
     */
    public ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Every load and error report is routed through this handler, so onCreate and the retry click
     * share one path: code 1 hides the loader and loads the formatted URL, 3 shows the error view
     * for missing content, 4 shows it for no network.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();
                    webView.loadUrl(AppUtils.formatUrl(content));
                    break;

                case 3:
                    loadingView.showError(false);
                    AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
                    break;

                case 4:
                    loadingView.showError(true);
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_erweima_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;

        // icon font
        ThemeIconUtils.getThemeColor(activity);

        // define views
        final TextView sendView = (TextView) this.findViewById(R.id.send_btn);

        final TextView cancelView = (TextView) this.findViewById(R.id.cancel_btn);

        sendView.setVisibility(View.GONE);
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        // back button
        backButton = (Button) this.findViewById(R.id.backbtn);
        backButton.setOnClickListener(this);
        sendView.setVisibility(View.GONE);
        ThemeIconUtils.setIconText(activity, cancelView, R.string.txicon_goback_btn);

        loadingView = new LoadingHelper(activity, this);
        loadingView.showLoading();

        titleView = (TextView) this.findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.app_name));
        content = getIntent().getStringExtra("content");
        webView = (WebView) this.findViewById(R.id.news_content_webview);
        webView.setOnClickListener(this);
        webView.clearCache(true);
        // 屏幕适配
        AppUtils.init(activity);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 是否允许执行javascript脚本
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Provisional: the network check further down replaces this cache mode before any page is
        // loaded.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setUseWideViewPort(true);// 用于设置webview是否为webview设置广视图模式
        webSettings.setLoadWithOverviewMode(true);// 是否使用预览模式加载界面。
        // 自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The setter is looked up by reflection on API 16 and later; if lookup or invocation
        // fails, the trace is printed and setup continues with the default setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Class<?> clazz = webView.getSettings().getClass();
            Method method;
            try {
                method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // With a network, pages are always fetched fresh; without one, cached copies are
        // preferred.
        if (AppUtils.isNetworkAvailable(activity)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new FileChooserChromeClient());
        // Only one code is posted here, so exactly one of load, empty-content error or offline
        // error runs after setup.
        if (!AppUtils.isEmpty(content)) {
            if (AppUtils.isNetworkAvailable(activity)) {
                AppUtils.sendMessage(handler, 1);
            } else {
                AppUtils.sendMessage(handler, 4);
            }
        } else {
            AppUtils.sendMessage(handler, 3);
        }
    }

    /**
     * With startX = 100, a move to x = 111 gives a distance of 11 > 10, so it counts as moved; a
     * move to 108 does not, unless moved was already set.
     */
    private boolean isMoved(MotionEvent e) {
        if (moved || Math.abs(e.getX() - startX) > 10) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // The base activity's touch result is returned unless a home swipe is detected, which
        // forces true.
        boolean res = super.onTouchEvent(e);

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = e.getX();
                startY = e.getY();
                downX = e.getX();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = isMoved(e);
                break;
            case MotionEvent.ACTION_UP:
                float x = e.getX(), y = e.getY();
                float diffX = Math.abs(downX - x);
                float diffY = Math.abs(startY - y);
                // 向右滑动返回首页
                if (downX < x && diffX > 200 && diffY < 100) {
                    res = true;
                    navigateHome();
                    overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                }
                break;
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        super.onDestroy();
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

    /**
     * 返回首页
     */
    public void navigateHome() {
        Intent intent = new Intent();
        // The home screen depends on the app's navigation mode: the sliding-menu activity when
        // enabled, otherwise the tab activity.
        if (AppUtils.isSlidingMenuEnabled()) {
            intent.setClass(this, DrabeTroActivity.class);
        } else {
            intent.setClass(this, DrabeTroTabActivity.class);
        }
        this.startActivity(intent);
        // Finishing here removes this screen from the back stack, so returning from home does not
        // reopen the ad page.
        finish();
        ShareNavUtils.applyTransition(activity, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // cancel
            case R.id.cancel_btn:
                navigateHome();
                break;
            case R.id.backbtn:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    navigateHome();
                }
                break;
            // Retry from the error view re-checks connectivity and posts the same codes as
            // onCreate.
            case R.id.re_content_with_imageView:
                if (AppUtils.isNetworkAvailable(activity)) {
                    AppUtils.sendMessage(handler, 1);
                } else {
                    AppUtils.sendMessage(handler, 4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Horizontal start of the current gesture, recorded on ACTION_DOWN and compared with the
     * ACTION_UP position to detect a swipe.
     */
    float downX;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes home without stepping through WebView history; other keys get the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                navigateHome();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form resubmission is always accepted without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is reloaded in this same WebView through AppUtils.formatUrl;
            // returning true cancels the WebView's own handling of the original URL.
            view.loadUrl(AppUtils.formatUrl(url));
            return true;
        }
    }

    class FileChooserChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView a chooser is shown, so the callback must later be
            // answered in onActivityResult.
            DrabeTroLinkHomeAd.this.openFileChooser(filePathCallback);
            return true;
        }
    }

    /**
     * Stores the callback before launching so onActivityResult can find it; only images from
     * openable sources are offered, under request code 2.
     */
    private void openFileChooser(ValueCallback<Uri[]> uploadMsg) {
        uploadMessageArray = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        DrabeTroLinkHomeAd.this.startActivityForResult(chooser, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 delivers one Uri, or null on cancel or failure, to uploadMessage if one is
        // pending.
        if (requestCode == 1) {
            if (null == uploadMessage) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;

        } else if (requestCode == 2) {
            if (null == uploadMessageArray) {
                return;
            }

            // A cancelled chooser or a missing data intent yields null here, which is passed on as
            // an empty array rather than a one-element array.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
            } else {
                uploadMessageArray.onReceiveValue(new Uri[]{});
            }
            // Clearing the field ensures each stored callback is answered only once and lets the
            // next chooser store a new one.
            uploadMessageArray = null;
        }

    }
}
