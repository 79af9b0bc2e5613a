package com.drabetro.mobile.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.model.ApiRequest;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.model.TextSizeSetting;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.service.DelayedLaunchTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.UUID;

/**
 * The app's general helper: settings, user, caches, preferences, messages, dialogs, images,
 * sharing, files and links.
 */
public class AppUtils {
    private static final String TAG = "DrabeTro";
    /** Cached city list older than this is fetched again. */
    private static final long CITY_CACHE_MILLIS = 7L * 24 * 3600 * 1000;

    /**
     * Private mode: only this app can read these preference files.
     */
    private static SharedPreferences prefs(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- settings

    /** The stored app settings, else the ones shipped in assets/app_settings.json. */
    public static AppSettings getAppSettings(Context ctx) {
        // The configuration held by the application object wins over both the stored and the
        // bundled settings.
        if (DrabeTro.getConfig() != null) {
            return DrabeTro.getConfig();
        }
        String json = prefs(ctx, "settings").getString("app_settings", null);
        try {
            // With nothing stored, the bundled asset is used; it is not written back to
            // preferences.
            if (json == null) {
                json = readStream(ctx.getAssets().open("app_settings.json"));
            }
            return new AppSettings(new JSONObject(json));
        } catch (Exception e) {
            // Unreadable settings are fatal: callers never get a default AppSettings.
            throw new IllegalStateException("app settings unreadable", e);
        }
    }

    /** Sliding-menu home (single main activity) rather than bottom tabs. */
    public static boolean isSlidingMenuEnabled() {
        // Unlike getAppSettings, there is no stored or bundled fallback here when
        // DrabeTro.getConfig() is null.
        return DrabeTro.getConfig().isSlidingMenu();
    }

    /** Detail screens show their tools in one bottom bar rather than a top bar and a bottom bar. */
    public static boolean useBottomToolbar() {
        return DrabeTro.getConfig().isBottomToolbar();
    }

    /** Records the screen size: height in DrabeTro.screenHeight, width in DrabeTro.screenWidth. */
    public static void init(Context ctx) {
        // These are the pixel sizes for the current orientation, so call again after a rotation to
        // refresh them.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        DrabeTro.setScreenHeight(dm.heightPixels);
        DrabeTro.setScreenWidth(dm.widthPixels);
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns empty text rather than throwing when the package cannot be found.
            return "";
        }
    }

    // ---------------------------------------------------------------- user

    /** The logged-in user; an empty UserInfo (id 0) when nobody is logged in. */
    public static UserInfo getUserInfo(Context ctx) {
        String json = prefs(ctx, "user").getString("user", null);
        if (json != null) {
            try {
                return new UserInfo(new JSONObject(json));
            } catch (Exception e) {
                // A stored user that cannot be parsed falls through to the empty user, as if
                // nobody were logged in.
                log("stored user unreadable: " + e);
            }
        }
        return new UserInfo();
    }

    public static void saveUserInfo(Context ctx, UserInfo user) {
        // Replaces the whole stored user; apply() writes in the background.
        prefs(ctx, "user").edit().putString("user", user.toJson().toString()).apply();
    }

    /** This install's key, sent as mobileuserkey with the SMS code requests and their checks. */
    public static String getSessionId(Context ctx) {
        SharedPreferences sp = prefs(ctx, "settings");
        String id = sp.getString("session_id", null);
        if (id == null) {
            // Generated once per install: a UUID is 36 characters, and dropping its four dashes
            // leaves 32 hex digits.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("session_id", id).apply();
        }
        return id;
    }

    /** The user ids of the signed-in Sina and Tencent weibo accounts ("" when none). */
    public static String[] getBoundAccountIds(Activity activity) {
        // Index 0 is Sina and index 1 is Tencent.
        return new String[]{new SinaWeibo(activity).getDb().getUserId(), new TencentWeibo(activity).getDb().getUserId()};
    }

    // ---------------------------------------------------------------- caches

    public static void saveCache(Context ctx, String json, String key) {
        prefs(ctx, "cache").edit().putString(key, json).apply();
    }

    public static String readCache(Context ctx, String key) {
        // A missing key reads as "", so callers cannot tell an absent cache from an empty one.
        return prefs(ctx, "cache").getString(key, "");
    }

    public static void saveAppList(Context ctx, String json) {
        saveCache(ctx, json, "app_list");
    }

    public static String getCachedAppList(Context ctx) {
        return readCache(ctx, "app_list");
    }

    public static void saveWeather(Context ctx, String json) {
        saveCache(ctx, json, "weather");
    }

    public static void saveWeatherTime(Context ctx, long millis) {
        prefs(ctx, "cache").edit().putLong("weather_time", millis).apply();
    }

    public static String getCachedWeather(Context ctx) {
        return readCache(ctx, "weather");
    }

    public static void saveWeatherCities(Context ctx, String json) {
        saveCache(ctx, json, "weather_cities");
        // The list and its save time go in two separate edits; isCacheExpired reads only the time.
        prefs(ctx, "cache").edit().putLong("weather_cities_time", System.currentTimeMillis()).apply();
    }

    public static String getCachedCityData(Context ctx) {
        return readCache(ctx, "weather_cities");
    }

    /** Whether the cached city list is too old. */
    public static boolean isCacheExpired(Context ctx) {
        // With no time stored, the default 0 makes the age the whole epoch, so a missing list
        // counts as expired. A list saved at T expires once now exceeds T + 604,800,000.
        return System.currentTimeMillis() - prefs(ctx, "cache").getLong("weather_cities_time", 0) > CITY_CACHE_MILLIS;
    }

    /** The city the weather is asked for (first: area code, second: city name). */
    public static ApiRequest.Endpoint getEndpoint(Context ctx) {
        String json = prefs(ctx, "settings").getString("endpoint", null);
        try {
            // A missing endpoint and an unparsable one both give the default Endpoint.
            return json == null ? new ApiRequest.Endpoint() : new ApiRequest.Endpoint(new JSONObject(json));
        } catch (Exception e) {
            return new ApiRequest.Endpoint();
        }
    }

    public static void saveEndpoint(Context ctx, ApiRequest.Endpoint endpoint) {
        prefs(ctx, "settings").edit().putString("endpoint", endpoint.toJson().toString()).apply();
    }

    // ---------------------------------------------------------------- page infos

    /** Paging of the survey (type 0) or vote (type 1) list. */
    public static PageInfo getPageInfo(Context ctx, int type) {
        // Surveys and votes use the fixed ids -3 and -2; any type other than 0 is treated as vote.
        return type == 0 ? ChannelDao.getPageInfo(ctx, -3, "app:survey") : ChannelDao.getPageInfo(ctx, -2, "app:vote");
    }

    public static PageInfo loadPageInfo(Context ctx, String key) {
        // Group page infos all use id 0 and are told apart only by key.
        return ChannelDao.getPageInfo(ctx, 0, key, "app:group");
    }

    public static void savePageInfo(Context ctx, PageInfo pageInfo, String key) {
        ChannelDao.savePageInfo(ctx, 0, pageInfo, key, "app:group");
    }

    /** Stores now (in seconds) as the time of the page info under key. */
    public static void recordRequestTime(Context ctx, String key) {
        PageInfo pageInfo = loadPageInfo(ctx, key);
        // Seconds since the epoch as text, the same unit that DateUtil.formatTime(String) expects.
        pageInfo.setTime(System.currentTimeMillis() / 1000 + "");
        savePageInfo(ctx, pageInfo, key);
    }

    // ---------------------------------------------------------------- preferences

    public static void savePreference(Context ctx, String file, String key, String value) {
        prefs(ctx, file).edit().putString(key, value).apply();
    }

    public static void saveLong(Context ctx, String file, String key, long value) {
        prefs(ctx, file).edit().putLong(key, value).apply();
    }

    /** -1 when nothing is stored. */
    public static long getLong(Context ctx, String file, String key) {
        // -1 is also the default for an absent key, so a stored -1 cannot be told from nothing.
        return prefs(ctx, file).getLong(key, -1);
    }

    public static void saveFlag(Context ctx, String key, boolean value) {
        prefs(ctx, "settings").edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanSetting(Context ctx, String key) {
        return prefs(ctx, "settings").getBoolean(key, false);
    }

    public static void setPushEnabled(Context ctx, boolean enabled) {
        saveFlag(ctx, "push", enabled);
    }

    public static boolean isPushEnabled(Context ctx) {
        // Push defaults to on, while flags read through getBooleanSetting default to off.
        return prefs(ctx, "settings").getBoolean("push", true);
    }

    /** Offline download also over 2G/3G. */
    public static void setMobileDownloadEnabled(Context ctx, boolean enabled) {
        saveFlag(ctx, "mobile_download", enabled);
    }

    public static boolean isMobileDownloadEnabled(Context ctx) {
        return getBooleanSetting(ctx, "mobile_download");
    }

    /** The article text size chosen in the settings (index 1, the normal size, by default). */
    public static TextSizeSetting getTextSizeSetting(Context ctx) {
        String json = prefs(ctx, "settings").getString("text_size", null);
        if (json != null) {
            try {
                return new TextSizeSetting(new JSONObject(json));
            } catch (Exception e) {
                log("stored text size unreadable: " + e);
            }
        }
        return new TextSizeSetting();
    }

    public static void saveTextSizeSetting(Context ctx, TextSizeSetting setting) {
        prefs(ctx, "settings").edit().putString("text_size", setting.toJson().toString()).apply();
    }

    /** Draws a list row's title at the chosen text size and its summary a little smaller. */
    public static void applyTextStyle(TextView title, TextView content) {
        int size = getTextSizeSetting(title.getContext()).getFontSize();
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // The summary is 2 sp smaller: a size of 16 gives a 14 sp summary.
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size - 2);
    }

    // ---------------------------------------------------------------- checks

    /** Null, a text that is blank once trimmed, or an empty collection. */
    public static boolean isEmpty(Object o) {
        // Text made only of spaces counts as empty. Other types, such as arrays or maps, count as
        // empty only when null.
        return o == null || (o instanceof CharSequence && o.toString().trim().length() == 0)
                || (o instanceof Collection && ((Collection<?>) o).isEmpty());
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; null never equals a non-null string.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isValidEmail(String s) {
        // Local part of word characters, dots, plus and minus; the domain needs at least one dot.
        return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static boolean isValidPhone(String s) {
        // A 1 followed by exactly ten digits, eleven digits in all.
        return s != null && s.matches("^1\\d{10}$");
    }

    public static boolean isValidQq(String s) {
        // 5 to 11 digits, with no leading zero.
        return s != null && s.matches("^[1-9]\\d{4,10}$");
    }

    public static boolean isNetworkAvailable(Context ctx) {
        // The application object must be DrabeTro, or this cast throws ClassCastException.
        return ((DrabeTro) ctx.getApplicationContext()).isNetworkAvailable();
    }

    /** Whether the camera can be opened (it is released again at once). */
    public static boolean isCameraAvailable(Context ctx) {
        try {
            // A camera in use throws RuntimeException. With no back-facing camera, open() gives
            // null, and the NullPointerException on release is caught as well.
            Camera camera = Camera.open();
            // Released at once, so the screen that really needs the camera can open it.
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Whether a task of this app is running. */
    public static boolean isAppRunning(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the 20 most recent tasks are looked at. On newer systems getRunningTasks may report
        // only this app's own tasks.
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(20)) {
            if (ctx.getPackageName().equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- messages, logs, dialogs

    /** Posts an empty message to the handler (none when the handler is null). */
    public static void sendMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // The tag argument is only a prefix of the message; the log tag is always DrabeTro.
        Log.d(TAG, tag + msg);
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Context ctx, String title, String msg) {
        // The button's listener is null, so it only dismisses the dialog.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.lib_sureTitle, null).show();
    }

    /** Brings up the keyboard for a dialog's input field. */
    public static void showDialog(Context ctx, EditText input) {
        // Focus comes first because showSoftInput acts on the focused view.
        input.requestFocus();
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    // ---------------------------------------------------------------- images

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /** Display options showing the given drawable while loading, for no URL and on failure. */
    public static DisplayImageOptions getPlaceholder(int resId) {
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, halving memory, but it has no
        // transparency.
        return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
                .showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static void displayImage(ImageLoader loader, String url, ImageView view, DisplayImageOptions options) {
        loader.displayImage(url, view, options);
    }

    /** A local file path as a file:// URL; a web URL as it is. */
    public static String getImageUrl(String path) {
        // Only paths starting with / are prefixed; null is returned as null.
        return path != null && path.startsWith("/") ? "file://" + path : path;
    }

    // ---------------------------------------------------------------- share, launch

    /**
     * One-key share through the share SDK: the named platform, else the first of the app's
     * platforms. The result is shown as a toast.
     */
    public static void showShare(final Activity activity, boolean silent, String platform, final String text, final String url, final String imageUrl, final String title) {
        // Platforms set on the application take precedence over every platform the SDK knows.
        Platform[] platforms = DrabeTro.getSharePlatforms();
        if (platforms == null || platforms.length == 0) {
            platforms = ShareSDK.getPlatformList(activity);
        }
        // The first platform is the default. A later name match replaces it, and with duplicate
        // names the last match wins.
        Platform target = platforms[0];
        for (Platform p : platforms) {
            if (p.getName().equals(platform)) {
                target = p;
            }
        }
        // Silent with no name shares straight to the first platform.
        if (!silent && platform == null) {
            // Not silent: the user picks the platform, as in a one-key share.
            final Platform[] choices = platforms;
            String[] names = new String[choices.length];
            for (int i = 0; i < choices.length; i++) {
                // Looks for a string resource named ssdk_ plus the lowercased platform name.
                // Without one, the raw platform name is listed.
                int res = activity.getResources().getIdentifier("ssdk_" + choices[i].getName().toLowerCase(), "string", activity.getPackageName());
                names[i] = res == 0 ? choices[i].getName() : activity.getString(res);
            }
            new AlertDialog.Builder(activity).setTitle(R.string.ChooseShareWay).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls back with silent true and the chosen name, so the dialog is not shown
                    // a second time.
                    showShare(activity, true, choices[which].getName(), text, url, imageUrl, title);
                }
            }).show();
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        params.setImageUrl(imageUrl);
        target.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                showToast(activity, R.string.DoneWell);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                showToast(activity, R.string.DoneFaliuer);
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        target.share(params);
    }

    /** Keeps the content a push asked to open until the app's home screen starts. */
    public static void dispatchArticle(Context ctx, NewsArticle article) {
        // Only stored here; handleLaunchIntent reads these three keys later.
        prefs(ctx, "settings").edit().putInt("push_contentid", article.getContentId())
                .putInt("push_modelid", article.getContentType()).putBoolean("push_open", article.isOpen()).apply();
    }

    /** Opens, a moment after the home screen starts, the content a push handed over. */
    public static void handleLaunchIntent(Activity activity, Intent intent) {
        SharedPreferences sp = prefs(activity, "settings");
        // Acts only when the last dispatched article asked to be opened.
        if (sp.getBoolean("push_open", false)) {
            // Runs after 1000 ms. It is handed a copy of the intent and the application context,
            // not the activity itself.
            new Timer().schedule(new DelayedLaunchTask(new Intent(intent), activity.getApplicationContext(),
                    sp.getInt("push_modelid", 0), sp.getInt("push_contentid", 0)), 1000);
        }
    }

    // ---------------------------------------------------------------- files, links

    /** The text of a file (offline packages are plain JSON text). */
    public static String readText(String path) {
        try {
            // A missing or unreadable file gives "" and a log line instead of an exception.
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            log("unreadable file " + path + ": " + e);
            return "";
        }
    }

    /** Reads a stream to its end as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read gives -1 at the end and, with a non-empty buffer, never gives 0. So the loop
            // stops only at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded all at once, so a multi-byte character split across two reads
            // stays whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails, so callers must not use it afterwards.
            in.close();
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isVideoFile(String path) {
        // Matching is done on the lowercased path, so .MP4 counts too; only the extension is
        // checked.
        return path.toLowerCase().matches(".*\\.(mp4|3gp|3gpp|avi|mkv|mov|wmv|flv|rmvb|mpg|mpeg|m4v)$");
    }

    /** Deletes a file or a directory with everything in it. */
    public static boolean deleteDir(File dir) {
        // listFiles gives null for a plain file, so a file goes straight to delete().
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Children go first because delete() fails on a non-empty directory. Only the result for
        // dir itself is returned.
        return dir.delete();
    }

    /** Clears the cached JSON and the app's cache and files directories. */
    public static void clearAppCache(Context ctx) {
        prefs(ctx, "cache").edit().clear().apply();
        // The cache and files directories themselves are deleted too, not only their contents.
        deleteDir(ctx.getCacheDir());
        deleteDir(ctx.getFilesDir());
    }

    /** The file path behind a content or file Uri (picked or taken pictures and videos). */
    public static String getPathFromUri(Uri uri, Context ctx) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Uri target = uri;
        String selection = null;
        String[] args = null;
        // Media document ids look like image:42 or video:42, and the part after the colon is the
        // row _id. Anything that is not video is looked up among images.
        if (DocumentsContract.isDocumentUri(ctx, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            target = "video".equals(typeAndId[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = "_id=?";
            args = new String[]{typeAndId[1]};
        }
        // Other content Uris are queried as they are, for their DATA column.
        Cursor cursor = ctx.getContentResolver().query(target, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when no row matches.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Sizes a list that sits in a scrolling layout to show all its rows. */
    public static void fixListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView means every row is inflated fresh just to be measured.
            View item = adapter.getView(i, null, listView);
            // Unspecified width and height let each row take its natural size.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers: 3 rows of 100 px with 2 px dividers give 304 px.
        params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** A loadable web address: trimmed, with http:// when it names no scheme. */
    public static String formatUrl(String url) {
        url = url.trim();
        return url.contains(":") ? url : "http://" + url;
    }

    /** A link to content of the app: scheme://contentid,modelid. */
    public static boolean isContentLink(String url) {
        return url.matches("[a-zA-Z][a-zA-Z0-9+.-]*://\\d+,\\d+");
    }
}
