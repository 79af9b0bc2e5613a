/*
 * Holds one share platform's credentials, read with optString so every missing key becomes an
 * empty string and parsing raises no DataException.
 */
package com.drabetro.mobile.model;

import org.json.JSONObject;

/**
 * The developer account of one share platform ("SinaWeibo", "TencentWeibo", "QQ", ...).
 */
public class PlatformAccount {
    private final String platformName;
    private final String appId;
    private final String appKey;
    private final String appSecret;
    private final String redirectUrl;

    public PlatformAccount(JSONObject o) {
        // The platform name comes from the "name" key and tells which platform the other values
        // belong to.
        platformName = o.optString("name");
        appId = o.optString("appid");
        appKey = o.optString("appkey");
        appSecret = o.optString("appsecret");
        redirectUrl = o.optString("redirecturl");
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
