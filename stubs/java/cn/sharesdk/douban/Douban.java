// Stands in for ShareSDK's Douban platform.
package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {

    public static final String NAME = "Douban";

    public Douban(Context context) {
        super(context);
    }

    public String getName() {
        return NAME;
    }
}
