/*
 * Downloads, on a background thread, the first page of each channel that
 * ChannelDao.getChannels(this, 1, "news") returns, and keeps each listed item of model 1, 2, 4 or
 * 10 as a directory holding data.json, with its web files stored under image/, plus a row in
 * OfflineDBHelper. onStartCommand starts one worker unless the network is not Wi-Fi and mobile
 * download is off. onDestroy sets stopped, so the loops quit between items. publish reports
 * progress as a broadcast and a notification. When the worker ends, for any reason, it posts
 * stopSelf to the main thread.
 */
package com.drabetro.mobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroSetting;
import com.drabetro.mobile.api.DrabeTroApi;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.group.Md5Util;
import com.drabetro.mobile.http.HttpRequestBuilder;
import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.OfflineArticle;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Offline download: the first page of each selected news channel and its contents, kept as
 * offline packages (data.json plus pictures under image/, a row in OfflineDBHelper).
 */
public class DownloadService extends Service {
    /**
     * Receivers filter on this action; each broadcast carries the extras "progress" (percent
     * within the channel), "columnName" and "rate" (overall percent).
     */
    public static final String ACTION_PROGRESS = "android.intent.action.MY_RECEIVER";
    /**
     * Group 1 is an http or https URL, up to the closing quote of a src attribute.
     */
    private static final Pattern IMG_SRC = Pattern.compile("src=\"(https?://[^\"]+)\"");
    /**
     * Every publish uses this id, so each update replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 20;
    public static boolean isRunning = false;
    public static boolean isCompleted = false;
    /**
     * Volatile because onDestroy writes it on the main thread while the worker's loops read it.
     */
    private volatile boolean stopped = false;
    /**
     * Set once and never cleared, so later start commands to this instance start no second
     * download.
     */
    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            // With no Wi-Fi and the mobile setting off, the service stops without creating a
            // worker.
            if (!isWifi() && !AppUtils.isMobileDownloadEnabled(this)) {
                AppUtils.showToast(this, R.string.offline_wifi_only);
                stopSelf();
                return START_NOT_STICKY;
            }
            // The flags are set before the thread starts, so other classes see the run at once.
            isRunning = true;
            isCompleted = false;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            });
            worker.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The worker is not interrupted: a package that is being fetched still finishes before the
        // loops check this flag.
        stopped = true;
        isRunning = false;
        // A finished run keeps its final notification; an unfinished one removes the progress
        // notification.
        if (!isCompleted) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
        super.onDestroy();
    }

    private boolean isWifi() {
        // With no active network, info is null and the method counts that as not Wi-Fi.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void download() {
        List<ChannelInfo> channels = ChannelDao.getChannels(this, 1, "news");
        OfflineDBHelper dbHelper = new OfflineDBHelper(this);
        try {
            for (int i = 0; i < channels.size() && !stopped; i++) {
                ChannelInfo channel = channels.get(i);
                // Overall rate at the start of a channel, e.g. with 4 channels, i = 2 gives 50;
                // progress within it starts at 0.
                publish(channel.getName(), 0, i * 100 / channels.size());
                List<ListItem> list = DrabeTro.getApiClient().getContentList(null, channel.getCategoryId(), 1, "", "");
                // Only a non-empty page is written to the list cache.
                if (list.size() > 0) {
                    ChannelDao.saveListCache(this, list, channel.getCategoryId(), "news");
                }
                for (int j = 0; j < list.size() && !stopped; j++) {
                    // The cast sits outside the inner try, so a list entry of another type ends
                    // the whole download through the outer catch.
                    NewsArticle item = (NewsArticle) list.get(j);
                    // A failed package is logged and skipped; the loop moves on to the next item.
                    try {
                        savePackage(dbHelper, item.getContentId(), item.getContentType());
                    } catch (Exception e) {
                        AppUtils.log("offline package " + item.getContentId() + " failed: " + e);
                    }
                    // E.g. 8 items, j = 1 gives 25 %; rate stays at the channel's start value
                    // until the next channel.
                    publish(channel.getName(), (j + 1) * 100 / list.size(), i * 100 / channels.size());
                }
            }
            if (!stopped) {
                // Set before the last publish, so the final notification is dismissable and its
                // tap carries completed=yes.
                isCompleted = true;
                publish(getString(R.string.offlineDataDownSuccess), 100, 100);
            }
        } catch (Exception e) {
            // A failure fetching a channel list ends the remaining channels; isCompleted stays
            // false, so onDestroy removes the notification.
            AppUtils.log("offline download failed: " + e);
        } finally {
            dbHelper.close();
            isRunning = false;
            // stopSelf runs on the main thread; onDestroy follows and clears the flags again.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            });
        }
    }

    /** Fetches the content of a list entry and keeps it as an offline package. */
    private void savePackage(OfflineDBHelper dbHelper, int contentId, int modelId) throws Exception {
        // Model id to API path segment: 1 article, 2 picture, 4 video, 10 special; any other id
        // stores nothing.
        String kind = modelId == 1 ? "article" : modelId == 2 ? "picture" : modelId == 4 ? "video" : modelId == 10 ? "special" : null;
        if (kind == null) {
            return;
        }
        HttpRequestBuilder request = new HttpRequestBuilder();
        request.setUri(DrabeTroApi.buildUri("mobile", kind, "content"));
        request.addParam("contentid", contentId);
        JSONObject json = new JSONObject(request.send());
        // When state is false, nothing is written and no directory is created.
        if (!json.getBoolean("state")) {
            return;
        }
        // One directory per content id, so a repeat download reuses it and overwrites data.json.
        File dir = new File(MediaFileUtil.getOfflinePath(), String.valueOf(contentId));
        dir.mkdirs();
        JSONObject data = json.getJSONObject("data");
        // The stored data records its model id, so a reader can tell which layout to expect.
        data.put("modelid", modelId);
        if (modelId == 1) {
            // pictures of the article text become image/... as the article screen resolves them
            Matcher m = IMG_SRC.matcher(data.optString("content"));
            StringBuffer html = new StringBuffer();
            while (m.find()) {
                // quoteReplacement keeps any $ or \ in the path or URL literal; a failed download
                // leaves the web URL in place.
                m.appendReplacement(html, Matcher.quoteReplacement("src=\"" + store(dir, m.group(1)) + "\""));
            }
            m.appendTail(html);
            data.put("content", html.toString());
        } else if (modelId == 2) {
            // getJSONArray throws when "pictures" is missing, which fails the whole package.
            JSONArray pictures = data.getJSONArray("pictures");
            for (int i = 0; i < pictures.length(); i++) {
                pictures.getJSONObject(i).put("image", store(dir, pictures.getJSONObject(i).optString("image")));
            }
        } else if (modelId == 4) {
            data.put("videourl", store(dir, data.getString("videourl")));
        } else {
            // This branch is model 10: the cover thumb plus each item thumb in every group; a
            // group without items is skipped.
            data.put("thumb", store(dir, data.optString("thumb")));
            JSONArray groups = data.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray items = groups.getJSONObject(i).optJSONArray("items");
                for (int k = 0; items != null && k < items.length(); k++) {
                    items.getJSONObject(k).put("thumb", store(dir, items.getJSONObject(k).optString("thumb")));
                }
            }
        }
        File dataFile = new File(dir, "data.json");
        OutputStream out = new FileOutputStream(dataFile);
        try {
            // The whole response, state and data, is written as UTF-8.
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // The row is inserted only after data.json has been written.
        dbHelper.insert(new OfflineArticle(contentId, modelId, dir.getAbsolutePath(), dataFile.getAbsolutePath()));
    }

    /**
     * Downloads a web file into the package's image directory and gives its path relative to the
     * package; anything else (or a failed download) stays as it is.
     */
    private String store(File dir, String url) {
        // Values that are not web URLs, such as the empty string from optString, are returned
        // unchanged.
        if (!url.startsWith("http")) {
            return url;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        String path = "image/" + Md5Util.md5(url) + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "");
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which stops the copy.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return path;
        } catch (Exception e) {
            // A partial file is deleted and the original URL is kept, so the content still points
            // to the web.
            file.delete();
            return url;
        }
    }

    /** Tells the screens (broadcast) and the user (notification) how far the download is. */
    private void publish(String columnName, int progress, int rate) {
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra("progress", progress);
        intent.putExtra("columnName", columnName);
        intent.putExtra("rate", rate);
        sendBroadcast(intent);
        // A tap opens the settings screen, with completed=yes once finished and isloading=true
        // before that.
        Intent open = new Intent(this, DrabeTroSetting.class);
        if (isCompleted) {
            open.putExtra("completed", "yes");
        } else {
            open.putExtra("isloading", true);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating the "offline" channel again on each
        // call is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("offline", getString(R.string.offline_title), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "offline");
        } else {
            builder = new Notification.Builder(this);
        }
        // The text shows the overall rate, not the in-channel progress. Request code 0 with
        // FLAG_UPDATE_CURRENT refreshes the same PendingIntent's extras, and FLAG_IMMUTABLE is
        // required from API 31.
        builder.setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.offline_title))
                .setContentText(columnName + " " + rate + "%").setOngoing(!isCompleted).setAutoCancel(isCompleted)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
