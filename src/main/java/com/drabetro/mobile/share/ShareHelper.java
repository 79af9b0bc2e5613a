/*
 * Reads the app settings to tell which microblog platform is configured and whether it is switched
 * on. The type tencent_weibo maps to the name qq and the setting qqWeibo, and sina_weibo maps to
 * sina and sinaWeibo. Any other type is returned unchanged and counts as disabled.
 */
package com.drabetro.mobile.share;

import android.app.Activity;

import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.util.AppUtils;

public class ShareHelper {
	public static String getPlatformName(Activity activity) {
		AppSettings appSettings = AppUtils.getAppSettings(activity);
		String platformName = appSettings.getPlatformType();
		if ("tencent_weibo".equals(platformName)) {
			platformName = "qq";
		} else if ("sina_weibo".equals(platformName)) {
			platformName = "sina";
		}
		return platformName;
	}

	public static boolean isPlatformEnabled(Activity activity) {
		boolean enabled = false;
		AppSettings appSettings = AppUtils.getAppSettings(activity);
		String platformName = appSettings.getPlatformType();
		if ("tencent_weibo".equals(platformName)) {
			enabled = AppUtils.getBooleanSetting(activity, "qqWeibo");
		} else if ("sina_weibo".equals(platformName)) {
			enabled = AppUtils.getBooleanSetting(activity, "sinaWeibo");
		}
		return enabled;
	}
	
	public static boolean hasBoundAccount(Activity activity) {
		boolean hasBoundAccount = false;
		String[] boundAccountIds =  AppUtils.getBoundAccountIds(activity);
		// Index 0 is read as the Sina id and index 1 as the Tencent id; either one being non-empty
		// is enough.
		String sinaWeiboId = boundAccountIds[0];
		String tencentWeiboId = boundAccountIds[1];
		if (!AppUtils.isEmpty(sinaWeiboId) || !AppUtils.isEmpty(tencentWeiboId)) {
			hasBoundAccount = true;
		}
		return hasBoundAccount;
	}
}
