// Stands in for ShareSDK's Kaixin platform.
package cn.sharesdk.kaixin;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class KaiXin extends Platform {

    public static final String NAME = "KaiXin";

    public KaiXin(Context context) {
        super(context);
    }

    public String getName() {
        return NAME;
    }
}
