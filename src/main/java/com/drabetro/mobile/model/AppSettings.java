package com.drabetro.mobile.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's settings: theme colours, app list, weibo and comment options, share platforms, list
 * layout, home page, tip-off limits, menu mode. Read from the settings JSON (the asset
 * app_settings.json by default); toJson() gives that JSON back.
 */
public class AppSettings {
    /**
     * This holds the passed object itself, not a copy. The getters read it on every call, so later
     * changes to that object show through.
     */
    private final JSONObject json;
    private final ArrayList<PlatformAccount> sharePlatforms = new ArrayList<PlatformAccount>();
    private final HomePageConfig homePageConfig;

    public AppSettings(JSONObject o) {
        json = o;
        JSONArray platforms = o.optJSONArray("shareplatforms");
        // A missing "shareplatforms" gives an empty list. Entries that are not JSON objects are
        // skipped.
        for (int i = 0; platforms != null && i < platforms.length(); i++) {
            JSONObject p = platforms.optJSONObject(i);
            if (p != null) {
                sharePlatforms.add(new PlatformAccount(p));
            }
        }
        JSONObject home = o.optJSONObject("homepage");
        // A missing "homepage" becomes an empty config with "" fields, so getHomePageConfig never
        // returns null.
        homePageConfig = new HomePageConfig(home == null ? new JSONObject() : home);
    }

    public JSONObject toJson() {
        try {
            // Going through text gives a deep copy, so callers may edit the result without
            // changing these settings.
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account of the named share platform; an empty account when it is not configured. */
    public static PlatformAccount getPlatformAccount(AppSettings settings, String platformName) {
        // Names are compared exactly and the first match wins if a name repeats. platformName must
        // not be null.
        for (PlatformAccount account : settings.getSharePlatforms()) {
            if (platformName.equals(account.getPlatformName())) {
                return account;
            }
        }
        // A new empty account is returned on every miss, never null, so callers need no null
        // check.
        return new PlatformAccount(new JSONObject());
    }

    /** Colour as "r,g,b" (ThemeIconUtils.parseColor). */
    public String getThemeColor() {
        return json.optString("themecolor");
    }

    public String getSecondThemeColor() {
        return json.optString("secondthemecolor");
    }

    /** The app list as JSON array text, "" when there is none. */
    public String getAppListJson() {
        JSONArray apps = json.optJSONArray("applist");
        // Returns "" rather than "[]" when there is no list, so callers must treat the empty
        // string as "no apps".
        return apps == null ? "" : apps.toString();
    }

    /** 1 when the official weibo is enabled. */
    public int getWeiboStatus() {
        return json.optInt("weibostatus");
    }

    public String getWeiboKey() {
        return json.optString("weibokey");
    }

    /** 1 when comments are switched on. */
    public int getCommentEnabled() {
        return json.optInt("commentenabled");
    }

    /** 1 when commenting requires a login. */
    public int getCommentLoginType() {
        return json.optInt("commentlogintype");
    }

    /** The Changyan app id; empty to use the built-in comments. */
    public String getCyAppId() {
        return json.optString("cyappid");
    }

    /** "sina_weibo" or "tencent_weibo": the weibo the app shares to. */
    public String getPlatformType() {
        return json.optString("platformtype");
    }

    /**
     * This is the live list, so changes by the caller alter these settings.
     */
    public ArrayList<PlatformAccount> getSharePlatforms() {
        return sharePlatforms;
    }

    /** "right" puts list pictures on the right, anything else on the left. */
    public String getImagePosition() {
        return json.optString("imageposition");
    }

    public HomePageConfig getHomePageConfig() {
        return homePageConfig;
    }

    /** 1 when the user centre asks for a phone number. */
    public int getPhoneMode() {
        return json.optInt("phonemode");
    }

    public int getMaxPicCount() {
        // Defaults to 10 when the key is absent.
        return json.optInt("maxpiccount", 10);
    }

    /** Largest tip-off picture in MB, 0 for the default. */
    public int getPicSizeLimit() {
        return json.optInt("picsizelimit");
    }

    /** Largest tip-off video in MB. */
    public int getVideoSizeLimit() {
        // Defaults to 100 MB when the key is absent.
        return json.optInt("videosizelimit", 100);
    }

    /** 1 when a tip-off needs contact details. */
    public int getContactRequired() {
        // Defaults to 1 (required) when the key is absent.
        return json.optInt("contactrequired", 1);
    }

    public String getVideoUploadUrl() {
        return json.optString("videouploadurl");
    }

    /** The sliding-menu home (single main activity) instead of the bottom tabs. */
    public boolean isSlidingMenu() {
        return json.optBoolean("slidingmenu", false);
    }

    /** Detail screens show their tools in one bottom bar. */
    public boolean isBottomToolbar() {
        // Defaults to true, while slidingmenu defaults to false.
        return json.optBoolean("bottomtoolbar", true);
    }

    /** The "my home" page pinned first among the news channels. */
    public static class HomePageConfig {
        private final String title;
        private final String url;
        private final String extra;

        HomePageConfig(JSONObject o) {
            title = o.optString("title");
            url = o.optString("url");
            extra = o.optString("extra");
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getExtra() {
            return extra;
        }
    }
}
