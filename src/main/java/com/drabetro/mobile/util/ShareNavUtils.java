/*
 * Static helpers used by screens for transition animations, sliding a menu view in and out from
 * the top, routing an Intent to a detail activity by a numeric content style, refilling default
 * tab and channel lists, and share setup. Share setup takes two calls. applyShareDevInfo reads the
 * platform accounts from AppSettings and registers each one with ShareSDK through one of the
 * build*Info maps. sortAndSetPlatforms then reads ShareSDK's platform list, drops entries with id
 * 0, sorts the rest with PlatformComparator and hands the array to DrabeTro. The class keeps no
 * state of its own.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroActionDetail;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroArticleLinktoDetail;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.activity.DrabeTroLinktoDetail;
import com.drabetro.mobile.activity.DrabeTroSpTopicDetail;
import com.drabetro.mobile.activity.DrabeTroSurveyDetail;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;
import com.drabetro.mobile.activity.DrabeTroVoteDetail;
import com.drabetro.mobile.model.AppEntry;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.PlatformAccount;
import com.drabetro.mobile.model.PlatformComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareNavUtils {

    /**
     * Applies an activity transition animation.
     *
     * @param act     activity
     * @param anitype 0 open, 1 close, 2 slide left, 3 slide right
     */
    public static void applyTransition(Activity act, int anitype) {
        // Any value outside 0 to 3 matches no case, so no override is made and the platform's
        // default transition runs.
        switch (anitype) {
            case 0:
                // open activity animation
                act.overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_left_out);
                break;
            case 1:
                // close activity animation
                act.overridePendingTransition(R.anim.base_slide_left_in,
                        R.anim.base_slide_right_out);
                break;
            case 2:

                act.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_left_out);
                break;
            case 3:

                act.overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_right_out);
                break;
        }
    }

    public static void closeWithSlideOut(Activity activity) {
        // The override must come right after finish(), as Android requires, or the slide-out
        // animation does not apply to this close.
        activity.finish();
        ShareNavUtils.applyTransition(activity, 1);

    }

    /**
     * Builds the platform developer info for a share platform.
     *
     * @param sortId          sort id
     * @param platAppId       platform app id
     * @param platAppKey      platform app key
     * @param platAppSecret   platform app secret
     * @param platAppTokenUrl platform redirect url
     * @return platform info
     */
    public static HashMap<String, Object> buildAppKeyRedirectInfo(int sortId, String platAppId, String platAppKey, String platAppSecret, String platAppTokenUrl, boolean internetShare, boolean forceApiShare) {
        // Builds the key/value map ShareSDK reads for a platform, with AppKey, AppSecret and the
        // redirect address under "RedirectUrl". sortId is written under both Id and SortId.
        // ShareByAppClient and Enable are stored as the string "true", not as booleans.
        HashMap<String, Object> appdata = new HashMap<String, Object>();
        appdata.put("Id", sortId);
        appdata.put("SortId", sortId);
        appdata.put("AppKey", platAppKey);
        appdata.put("AppSecret", platAppSecret);
        appdata.put("RedirectUrl", platAppTokenUrl);
        appdata.put("ShareByAppClient", "true");
        appdata.put("Enable", "true");
        return appdata;
    }

    /**
     * Same shape as the map above, but it carries AppId and AppKey and has no secret or redirect
     * entry.
     */
    public static HashMap<String, Object> buildAppIdInfo(int sortId, String platAppId, String platAppKey, String platAppSecret, String platAppTokenUrl, boolean internetShare, boolean forceApiShare) {
        HashMap<String, Object> appdata = new HashMap<String, Object>();
        appdata.put("Id", sortId);
        appdata.put("SortId", sortId);
        appdata.put("AppId", platAppId);
        appdata.put("AppKey", platAppKey);
        appdata.put("ShareByAppClient", "true");
        appdata.put("Enable", "true");
        return appdata;
    }

    /**
     * Stores the key under "ApiKey" and the secret under "SecretKey", next to AppId.
     */
    public static HashMap<String, Object> buildApiKeyInfo(int sortId, String platAppId, String platApiKey, String platAppSecret, String platAppTokenUrl, boolean internetShare, boolean forceApiShare) {
        HashMap<String, Object> appdata = new HashMap<String, Object>();
        appdata.put("Id", sortId);
        appdata.put("SortId", sortId);
        appdata.put("AppId", platAppId);
        appdata.put("ApiKey", platApiKey);
        appdata.put("SecretKey", platAppSecret);
        appdata.put("ShareByAppClient", "true");
        appdata.put("Enable", "true");
        return appdata;
    }

    /**
     * Same entries as buildAppKeyRedirectInfo, except the redirect address goes under
     * "RedirectUri" instead of "RedirectUrl".
     */
    public static HashMap<String, Object> buildRedirectUriInfo(int sortId, String platAppId, String key, String platAppSecret, String platAppTokenUrl, boolean internetShare, boolean forceApiShare) {
        HashMap<String, Object> appdata = new HashMap<String, Object>();
        appdata.put("Id", sortId);
        appdata.put("SortId", sortId);
        appdata.put("AppKey", key);
        appdata.put("AppSecret", platAppSecret);
        appdata.put("RedirectUri", platAppTokenUrl);
        appdata.put("ShareByAppClient", "true");
        appdata.put("Enable", "true");
        return appdata;
    }

    /**
     * Stores the key as "ApiKey", the secret as "Secret" and the redirect address as
     * "RedirectUri".
     */
    public static HashMap<String, Object> buildSecretRedirectInfo(int sortId, String platAppId, String platAppKey, String platAppSecret, String platAppTokenUrl, boolean internetShare, boolean forceApiShare) {
        HashMap<String, Object> appdata = new HashMap<String, Object>();
        appdata.put("Id", sortId);
        appdata.put("SortId", sortId);
        appdata.put("ApiKey", platAppKey);
        appdata.put("Secret", platAppSecret);
        appdata.put("RedirectUri", platAppTokenUrl);
        appdata.put("ShareByAppClient", "true");
        appdata.put("Enable", "true");
        return appdata;
    }

    /**
     * Carries AppId and AppSecret, sets BypassApproval to the string "false", and has no
     * ShareByAppClient entry.
     */
    public static HashMap<String, Object> buildBypassApprovalInfo(int sortId, String platAppId, String platAppKey, String platAppSecret, String platAppTokenUrl, boolean internetShare, boolean forceApiShare) {
        HashMap<String, Object> appdata = new HashMap<String, Object>();
        appdata.put("Id", sortId);
        appdata.put("SortId", sortId);
        appdata.put("AppId", platAppId);
        appdata.put("AppSecret", platAppSecret);
        appdata.put("BypassApproval", "false");
        appdata.put("Enable", "true");
        return appdata;
    }

    /**
     * Shows the menu sliding in from the top.
     */
    public static void showFromTop(Context context, View view, Animation.AnimationListener animationListener) {
        // A null view is ignored, so callers may pass a view that may be absent.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            // Cancels any animation still running on the view, such as an unfinished hide, before
            // the entry animation starts.
            view.clearAnimation();
            Animation entry = AnimationUtils.loadAnimation(context,
                    R.anim.option_entry_from_top);
            // The listener is optional here; without it the animation plays with no callbacks.
            if (animationListener != null)
                entry.setAnimationListener(animationListener);

            view.startAnimation(entry);

        }
    }

    /**
     * hide menus
     */
    public static void hideToTop(Context context, View view, Animation.AnimationListener animationListener) {
        if (view != null) {
            // Clears any running entry animation so the leave animation starts from the view's
            // current state.
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
            Animation leave = AnimationUtils.loadAnimation(context,
                    R.anim.option_leave_from_top);
            leave.setAnimationListener(animationListener);
            view.startAnimation(leave);

        }
    }

    /**
     * Opens the detail screen matching the content style.
     */
    public static void openDetailByType(Context context, Intent intent, int style) {
        // Only the target class is set on the caller's Intent, so extras the caller added go
        // through unchanged. Styles 5 and 6, and any unknown value, fall to the default case and
        // open the article screen. For example, style 6 opens DrabeTroArticaleDetail.
        switch (style) {
            case 1: // article
                intent.setClass(context, DrabeTroArticaleDetail.class);
                break;
            case 2: {// picture group
                intent.setClass(context, DrabeTroGroupPicsDetail.class);
            }
            break;
            case 3: {// external link
                intent.setClass(context, DrabeTroLinktoDetail.class);
            }
            break;
            case 4: {// video
                intent.setClass(context, DrabeTroVideosDetail.class);
            }
            break;
            case 7: {// activity
                intent.setClass(context, DrabeTroActionDetail.class);
            }
            break;
            case 8: {// vote
                intent.setClass(context, DrabeTroVoteDetail.class);
            }
            break;
            case 9: {// survey
                intent.setClass(context, DrabeTroSurveyDetail.class);
            }
            break;
            case 10: {// special topic
                intent.setClass(context, DrabeTroSpTopicDetail.class);
            }
            break;
            case 11: {// article with external link
                intent.setClass(context, DrabeTroArticleLinktoDetail.class);
            }
            break;
            default:
                intent.setClass(context, DrabeTroArticaleDetail.class);
        }
        context.startActivity(intent);
    }

    /**
     * Default home page tabs.
     */
    public static ArrayList<AppEntry> buildHomeTabs(ArrayList<AppEntry> tabs) {
        // The caller's list is cleared and refilled in place, and the same instance is returned.
        // The second field of each entry is an "app:" type key of the kind
        // ThemeIconUtils.getAppIconRes maps to an icon.
        tabs.clear();
        tabs.add(new AppEntry("\u65b0\u95fb", "app:news"));
        tabs.add(new AppEntry("\u56fe\u7247", "app:picture"));

        tabs.add(new AppEntry("\u53d1\u73b0", "app:find"));
        tabs.add(new AppEntry("\u6211\u7684", "app:me"));
        return tabs;
    }

    /**
     * Default channel list.
     */
    public static ArrayList<AppEntry> buildDefaultChannels(
            ArrayList<AppEntry> channels) {
        // Clears and refills the caller's list in place with four fixed entries and returns that
        // same list.
        channels.clear();
        channels.add(new AppEntry("\u8d44\u8baf", "app:news"));
        channels.add(new AppEntry("\u56fe\u7247", "app:picture"));
        channels.add(new AppEntry("\u89c6\u9891", "app:video"));
        channels.add(new AppEntry("\u4e13\u9898", "app:special"));
        return channels;
    }

    /**
     * Registers the configured share platforms with ShareSDK.
     */
    public static void applyShareDevInfo(Activity mContext) {
        AppSettings settings = AppUtils.getAppSettings(mContext);
        ArrayList<PlatformAccount> platDevList = settings.getSharePlatforms();
        // nothing to register when no platform configuration is available
        if (!AppUtils.isNull(platDevList) && platDevList.size() != 0) {
            int plastformCount = platDevList.size();
            for (int i = 0; i < plastformCount; i++) {
                // Names are compared exactly and case-sensitively. An account whose name matches
                // no branch is skipped without error.
                PlatformAccount plat = platDevList.get(i);
                String platName = plat.getPlatformName();
                if ("SinaWeibo".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(SinaWeibo.NAME,
                            buildAppKeyRedirectInfo(3, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("TencentWeibo".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(TencentWeibo.NAME,
                            buildAppKeyRedirectInfo(4, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("QZone".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(QZone.NAME,
                            buildAppIdInfo(5, plat.getAppKey(), plat.getAppSecret(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("QQ".equals(platName)) {
                    // A "QQ" account registers QZone with sort id 5 as well as QQ with sort id 6,
                    // both from the same credentials.
                    ShareSDK.setPlatformDevInfo(QZone.NAME,
                            buildAppIdInfo(5, plat.getAppKey(), plat.getAppSecret(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                    ShareSDK.setPlatformDevInfo(QQ.NAME,
                            buildAppIdInfo(6, plat.getAppKey(), plat.getAppSecret(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("sms".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(ShortMessage.NAME,
                            buildAppKeyRedirectInfo(7, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("Weixitimeline".equals(platName)) {
                    // A "Weixitimeline" account registers WechatMoments (sort id 1) and Wechat
                    // (sort id 2) from the same credentials. A "Weixisession" account registers
                    // only Wechat.
                    ShareSDK.setPlatformDevInfo(WechatMoments.NAME,
                            buildBypassApprovalInfo(1, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                    ShareSDK.setPlatformDevInfo(Wechat.NAME,
                            buildBypassApprovalInfo(2, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("Weixisession".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(Wechat.NAME,
                            buildBypassApprovalInfo(2, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("Renren".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(Renren.NAME,
                            buildApiKeyInfo(8, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("Douban".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(Douban.NAME,
                            buildSecretRedirectInfo(10, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("Kaixin".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(KaiXin.NAME,
                            buildRedirectUriInfo(11, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                } else if ("email".equals(platName)) {
                    ShareSDK.setPlatformDevInfo(Email.NAME,
                            buildAppKeyRedirectInfo(12, plat.getAppId(), plat.getAppKey(), plat.getAppSecret(), plat.getRedirectUrl(), true, true));
                }
            }
        }
    }

    /**
     * Sorts the valid ShareSDK platforms and hands them to the main activity.
     *
     * @param mContext activity
     */
    public static void sortAndSetPlatforms(Activity mContext) {

        Platform[] platforms = null;
        List<Platform> shareplat = new ArrayList<Platform>();

        platforms = ShareSDK.getPlatformList(mContext);

        for (int i = 0, cnt = platforms.length; i < cnt; i++) {
            // Platforms whose id is 0 are left out of the list handed to DrabeTro.
            if (platforms[i].getId() == 0) {// skip invalid platforms
                continue;
            }

            shareplat.add(platforms[i]);
        }

        // Order comes from PlatformComparator. Without this sort, the array handed to DrabeTro
        // follows ShareSDK's list order.
        Collections.sort(shareplat,
                new PlatformComparator());
        // The array is sized to the filtered list, so it holds exactly the kept platforms in
        // sorted order.
        DrabeTro.setSharePlatforms(shareplat.toArray(new Platform[shareplat.size()]));
    }


}
