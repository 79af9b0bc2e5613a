/*
 * Application subclass that holds process-wide state in static fields for the rest of the app:
 * configuration, channel and favorite lists, the home-screen fragments, the sliding menu, tab
 * group, share platforms, screen size and a bitmap cache, each reached through plain static
 * accessors. It installs multidex when its base context is attached, then in onCreate starts
 * location, ShareSDK, Tencent statistics, the component initializer and the image loader. Because
 * the fields are static, a value set by one screen is seen by every other until replaced, and
 * fields without an initializer stay null (or 0 for the screen size) until some caller sets them.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.RadioGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.pic.location.LocationHelper;
import com.drabetro.mobile.api.DrabeTroApi;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.AppEntry;
import com.drabetro.mobile.component.init.ComponentInitializer;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class DrabeTro extends Application {
    public static AppSettings config;
    private static Context appContext;
    public static String failureMessage;
    private static DrabeTroApi apiClient;
    public static ArrayList<AppEntry> channelList;
    public static ArrayList<AppEntry> favoriteList;
    /**
     * Keys are held weakly, so an entry disappears once its String key is no longer strongly
     * reachable elsewhere; the Bitmap values are held strongly while their entry lives.
     */
    private static WeakHashMap<String, Bitmap> bitmapCache;
    private static com.drabetro.mobile.activity.newhome.DrabeTroHome homeFragment;
    private static DrabeTroHomeSpecial specialFragment;
    private static DrabeTroHomePic picFragment;
    private static DrabeTroHomeVideo videoFragment;
    private static DrabeTroHomeAction actionFragment;
    private static DrabeTroHomeSurvey surveyFragment;
    private static DrabeTroHomeVote voteFragment;
    /**
     * Public, mutable list shared by all callers; nothing in this class adds to it or removes from
     * it.
     */
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();
    private static SlidingMenu slidingMenu;
    /**
     * Screen size stays 0 until a caller stores measured values through the setters.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static RadioGroup tabGroup;
    public static Platform[] sharePlatforms;

    /**
     * Assigns the static cache from the instance constructor, so getBitmapCache returns null only
     * before the Application object has been created.
     */
    public DrabeTro() {
        bitmapCache = new WeakHashMap<String, Bitmap>();
    }

    /**
     * Returns whatever setContext stored; this class never stores its own context, so it is null
     * until a caller sets it.
     */
    public static Context getContext() {
        return appContext;
    }

    public static void setScreenHeight(int screenHeight) {
        DrabeTro.screenHeight = screenHeight;
    }

    public static void setContext(Context context) {
        DrabeTro.appContext = context;
    }

    public static void setTabGroup(RadioGroup tabGroup) {
        DrabeTro.tabGroup = tabGroup;
    }

    public static void setHomeFragment(com.drabetro.mobile.activity.newhome.DrabeTroHome homeFragment) {
        DrabeTro.homeFragment = homeFragment;
    }

    public static void setActionFragment(DrabeTroHomeAction actionFragment) {
        DrabeTro.actionFragment = actionFragment;
    }

    public static void setPicFragment(DrabeTroHomePic picFragment) {
        DrabeTro.picFragment = picFragment;
    }

    public static void setSpecialFragment(DrabeTroHomeSpecial specialFragment) {
        DrabeTro.specialFragment = specialFragment;
    }

    public static void setSurveyFragment(DrabeTroHomeSurvey surveyFragment) {
        DrabeTro.surveyFragment = surveyFragment;
    }

    public static void setVideoFragment(DrabeTroHomeVideo videoFragment) {
        DrabeTro.videoFragment = videoFragment;
    }

    public static void setVoteFragment(DrabeTroHomeVote voteFragment) {
        DrabeTro.voteFragment = voteFragment;
    }

    public static void setConfig(AppSettings config) {
        DrabeTro.config = config;
    }

    public static void setSlidingMenu(SlidingMenu slidingMenu) {
        DrabeTro.slidingMenu = slidingMenu;
    }

    public static void setFailureMessage(String failureMessage) {
        DrabeTro.failureMessage = failureMessage;
    }

    public static void setChannelList(ArrayList<AppEntry> channelList) {
        DrabeTro.channelList = channelList;
    }

    public static void setSharePlatforms(Platform[] sharePlatforms) {
        DrabeTro.sharePlatforms = sharePlatforms;
    }

    public static AppSettings getConfig() {
        return config;
    }

    public static void setScreenWidth(int screenWidth) {
        DrabeTro.screenWidth = screenWidth;
    }

    /**
     * Configures the shared ImageLoader: worker threads run at NORM_PRIORITY - 2 (5 - 2 = 3), only
     * one decoded size per image is kept in memory, disk-cache file names are MD5 hashes of the
     * image URI, and the most recently queued task runs first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void setFavoriteList(ArrayList<AppEntry> favoriteList) {
        DrabeTro.favoriteList = favoriteList;
    }

    /**
     * Falls back lazily to DrabeTroApi.getInstance() when initApiClient has not stored a client
     * yet; later calls return the cached field.
     */
    public static DrabeTroApi getApiClient() {
        if (apiClient == null) {
            apiClient = DrabeTroApi.getInstance();
        }
        return apiClient;
    }

    public static WeakHashMap<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    public static String getFailureMessage() {
        return failureMessage;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static com.drabetro.mobile.activity.newhome.DrabeTroHome getHomeFragment() {
        return homeFragment;
    }

    public static DrabeTroHomeSpecial getSpecialFragment() {
        return specialFragment;
    }

    public static SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public static DrabeTroHomePic getPicFragment() {
        return picFragment;
    }

    public static DrabeTroHomeVideo getVideoFragment() {
        return videoFragment;
    }

    public static DrabeTroHomeAction getActionFragment() {
        return actionFragment;
    }

    public static DrabeTroHomeSurvey getSurveyFragment() {
        return surveyFragment;
    }

    public static DrabeTroHomeVote getVoteFragment() {
        return voteFragment;
    }

    public static Platform[] getSharePlatforms() {
        return sharePlatforms;
    }

    public static RadioGroup getTabGroup() {
        return tabGroup;
    }

    public static ArrayList<AppEntry> getChannelList() {
        return channelList;
    }

    public static ArrayList<AppEntry> getFavoriteList() {
        return favoriteList;
    }

    /**
     * MultiDex must be installed here, before onCreate, so classes in secondary dex files can load
     * during startup on platforms without native multidex support.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo returns null); otherwise
     * it reports that network's isAvailable flag.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo() != null ? manager
                .getActiveNetworkInfo().isAvailable() : false;
    }

    /**
     * Replaces any client obtained lazily by getApiClient with one initialised from the
     * application context.
     */
    public void initApiClient() {
        apiClient = DrabeTroApi.init(getApplicationContext(), false, null);
    }

    /**
     * Startup order: location tracking, ShareSDK, Tencent statistics (context first, then activity
     * lifecycle callbacks), the component initializer, and the image loader last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LocationHelper.getInstance().startLocating(this);
        ShareSDK.initSDK(this);
        StatService.setContext(this);
        StatService.registerActivityLifecycleCallbacks(this);
        ComponentInitializer.initialize(this);
        initImageLoader(getApplicationContext());
    }
}
