// Stands in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): keeps each platform's
// developer settings and hands out the platforms.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.douban.Douban;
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

public class ShareSDK {

    private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<String, HashMap<String, Object>>();

    public static void initSDK(Context context) {
        // nothing to load: the platforms get their settings through setPlatformDevInfo
    }

    public static void stopSDK(Context context) {
        // nothing runs in the background
    }

    public static synchronized void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
        devInfos.put(platformName, info);
    }

    static synchronized HashMap<String, Object> getDevInfo(String platformName) {
        return devInfos.get(platformName);
    }

    public static Platform[] getPlatformList(Context context) {
        return new Platform[]{new SinaWeibo(context), new TencentWeibo(context), new QZone(context),
                new QQ(context), new Wechat(context), new WechatMoments(context), new ShortMessage(context),
                new Email(context), new Renren(context), new Douban(context), new KaiXin(context)};
    }
}
