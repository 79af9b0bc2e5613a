/*
 * Screen that shows one of three web pages in a WebView, chosen by the intent's aboutType extra:
 * about us, the disclaimer, or a more-apps page. On the more-apps page, a WebView download is
 * handed to an AsyncTask that fetches the file over HTTP into external storage and then opens it
 * with an ACTION_VIEW intent whose MIME type comes from the file extension. File names are checked
 * so they resolve inside the storage root before anything is deleted or written. The back key, the
 * cancel button and a rightward swipe all close the screen with the same exit transition.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <p>
 关于我们
 </p>
 */
public class DrabeTroAboutUs extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {
    private WebView webView;
    /**
     * X position where the current gesture started, set on ACTION_DOWN and compared with the
     * lift-off x to detect a swipe.
     */
    float startX;
    private Activity activity;
    private int aboutType;
    private float downX, downY;
    private String moreAppUrl;
    /**
     * Sticky flag for the current gesture: reset on ACTION_DOWN and, once set, kept true until the
     * next down.
     */
    private boolean moved = false;

    /**
     * Horizontal movement of more than 10 pixels from the down point counts as moved; vertical
     * movement is ignored here.
     */
    private boolean isTouchMoved(MotionEvent event) {
        return moved || Math.abs(event.getX() - downX) > 10;
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links, so a name like '../x' that
     * escapes the directory fails. The separator is appended before the prefix test so that
     * '/sdcard' does not also accept '/sdcard2/x'. Any IOException while resolving counts as
     * outside.
     */
    private boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private String getMimeType(File f) {
        String type = "";
        String fileName = f.getName();
        String end = fileName.substring(
                fileName.lastIndexOf(".") + 1, fileName.length())
                .toLowerCase();

        if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
                || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*/*";
        }
        return type;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_about;
    }

    public Intent createOpenFileIntent(File file) {
        Uri uri = Uri.fromFile(file);
        String type = getMimeType(file);
        Log.i("tag", "type=" + type);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        return intent;
    }


    /**
     * Writes the stream, in 2048-byte chunks, to a file named filename directly under external
     * storage. Does nothing when storage is not mounted or the name resolves outside the storage
     * root. The input stream is left open for the caller to close, and I/O errors are printed and
     * swallowed.
     */
    public void saveToStorage(String filename, InputStream stream) {
        if (MediaFileUtil.isSdCardMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();
            File file = new File(sdcard, filename);
            if (!isInsideDirectory(sdcard, file)) {
                return;
            }

            try {
                FileOutputStream outstream = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = stream.read(buffer)) != -1) {
                    outstream.write(buffer, 0, len);
                }
                outstream.flush();
                outstream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Raw AsyncTask: execute() receives a String[] that doInBackground casts back
    private class DownloadTask extends AsyncTask {
        /**
         * Runs on the UI thread before the background work, telling the user the file is
         * downloading and will install when done.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showToast(activity, "下载中，下载完毕会自动安装");
        }

        /**
         * The params arrive as the String[] passed to execute, so this cast holds only while
         * callers pass a String array.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile((String[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onDownloadProgress((Void[]) values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread with the file name from downloadFile, or null on failure.
         */
        @Override
        protected void onPostExecute(Object result) {
            onDownloadFinished((String) result);
        }

        /**
         * The file name is the last path segment, URL-decoded: '.../dl/My%20App.apk' becomes 'My
         * App.apk'. An existing file with that name is deleted first, and the body is written only
         * on HTTP 200; any other status or an exception yields null, which the finish step turns
         * into an error toast.
         */
        protected String downloadFile(String... params) {
            String url = params[0];
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            fileName = URLDecoder.decode(fileName);

            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard, fileName);
            // Rejects decoded names that leave storage, such as '..%2Fx.apk', which decodes to
            // '../x.apk', before anything is deleted or written.
            if (!isInsideDirectory(sdCard, file)) {
                return null;
            }
            if (file.exists()) {
                Log.i("tag", "The file has already exists.");
                file.delete();
            }

            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse response;
            try {
                response = client.execute(get);
                if (200 == response.getStatusLine().getStatusCode()) {
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    // saveToStorage does not close the stream, so it is closed here after the
                    // copy.
                    saveToStorage(fileName, is);
                    is.close();
                } else {
                    fileName = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileName = null;
            }

            return fileName;
        }

        protected void onDownloadProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * On success rebuilds the same path under external storage and opens it with the viewer
         * matching its extension, which hands an .apk to the package installer.
         */
        protected void onDownloadFinished(String fileName) {
            super.onPostExecute(fileName);
            if (fileName == null) {
                AppUtils.showToast(activity, "连接错误！请稍后再试！");
                return;
            }

            File sdcard = Environment.getExternalStorageDirectory();
            File file = new File(sdcard, fileName);
            Log.i("tag", "Path=" + file.getAbsolutePath());
            Intent i = createOpenFileIntent(file);
            startActivity(i);
        }
    }

    /**
     * Only the URL is used: storage is checked before network availability, and each download runs
     * in a new DownloadTask.
     */
    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (!MediaFileUtil.isSdCardMounted()) {
                AppUtils.showToast(activity, activity.getString(R.string.InsertSD));
                return;
            }

            if (AppUtils.isNetworkAvailable(activity)) {//判断网络是否可用
                new DownloadTask().execute(new String[]{url});
            } else {
                AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
            }
        }
    }

    /**
     * 增加自定义的WebViewClient
     */
    class AboutWebViewClient extends WebViewClient {
        /**
         * Loads the formatted URL in this same WebView and returns true, so link taps stay in the
         * page instead of opening another browser app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(AppUtils.formatUrl(url));
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Shows the WebView once any page finishes loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        /**
         * A 404 is only logged; every error then goes on to the default handling.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (errorCode == 404) {
                AppUtils.log("error");
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

    }

    /**
     * Registers the activity, themes the title bar with the back icon, hides the send button, then
     * picks the page from aboutType, which defaults to 0. Values other than 0, 1 and 2 leave the
     * title as laid out and load nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        TextView cancel_btn = (TextView) this.findViewById(R.id.cancel_btn);
        TextView send_btn = (TextView) this.findViewById(R.id.send_btn);
        send_btn.setVisibility(View.GONE);
        cancel_btn.setOnClickListener(this);
        ThemeIconUtils.setIconText(activity, cancel_btn, R.string.txicon_goback_btn);
        ThemeIconUtils.setIconText(activity, send_btn, R.string.txicon_rightmenu_btn);
        TextView title_tv = (TextView) this.findViewById(R.id.title_tv);
        webView = (WebView) this.findViewById(R.id.news_content_webview);
        webView.setWebViewClient(new AboutWebViewClient());
        aboutType = this.getIntent().getIntExtra("aboutType", 0);
        switch (aboutType) {
            case 0:
                // The gray overlay is set GONE, so its click handler, which opens
                // DrabeTroLinkErWeiMa with the vendor address as its content extra, can fire only
                // if the view is made visible again.
                findViewById(R.id.float_gray).setVisibility(View.GONE);
                findViewById(R.id.float_gray).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        String address = "http://www.cms-vendor.example";
                        intent.putExtra("content", address);
                        intent.setClass(activity, DrabeTroLinkErWeiMa.class);
                        activity.startActivity(intent);
                        ShareNavUtils.applyTransition(activity, 0);
                    }
                });
                title_tv.setText(getString(R.string.aboutUs));

                webView.loadUrl("http://api.news-portal.example/mobile/index.php?app=mobile&controller=index&action=page&page=about");
                break;
            case 1:
                title_tv.setText(getString(R.string.disclaimer));
                webView.loadUrl("http://api.news-portal.example/mobile/index.php?app=mobile&controller=index&action=page&page=declare");
                break;
            case 2:
                title_tv.setText(getString(R.string.moreApp));
                // The request URL carries the app's version name and 'Android' as query
                // parameters.
                moreAppUrl = "http://api.news-portal.example/mobile/index.php?app=mobile&controller=index&action=moreapp&app_version="
                        + AppUtils.getVersionName(this) + "&system_name=Android";
                // The download listener is attached only for this page, so the other pages never
                // start the download task.
                webView.setDownloadListener(new DownloadStartListener());
                webView.loadUrl(moreAppUrl);
                break;
        }

    }

    /**
     * Unregisters before super.onDestroy so the registry no longer lists the activity while it is
     * torn down.
     */
    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * Back finishes the screen and consumes the event, playing the same exit transition as the
     * cancel button and the swipe.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ShareNavUtils.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                ShareNavUtils.applyTransition(activity, 1);
                break;
        }
    }

    /**
     * A swipe closes the screen when it moves right by more than 200 pixels and drifts less than
     * 100 vertically. Down at (50, 300) and up at (300, 340) gives 250 > 200 and 40 < 100, so the
     * screen finishes. Otherwise the result from super.onTouchEvent is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startX = event.getX();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = isTouchMoved(event);
                break;
            case MotionEvent.ACTION_UP: {
                float endX = event.getX();
                float stopX = Math.abs(startX - endX);
                float stopY = Math.abs(downY - event.getY());
                if (startX < endX && stopX > 200 && stopY < 100) {
                    finish();
                    ShareNavUtils.applyTransition(activity, 1);
                    ret = true;
                }
                break;
            }

            default:
                break;
        }
        return ret;
    }

    /**
     * Umeng analytics session tracking pairs this pause with the onResume call below.
     */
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
}
