/*
 * Theme colour and icon-font helpers for views. Theme colours are stored in AppSettings as "r,g,b"
 * strings. parseColor turns them into opaque colour ints, and the apply* methods set them as a
 * background or text colour on views, most of them looked up by id. weatherIconRes and
 * getAppIconRes map a weather code or an app type key to a string resource whose text is a glyph.
 * The setIconText* methods load iconfont/icomoon.ttf from assets on each call and show that glyph
 * with the typeface. showLoadingState switches the visibility of a hint layout, its progress bar
 * and its state image.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.AppSettings;

/**
 * Theme colour and icon font helpers.
 */
public class ThemeIconUtils {
    // default theme colour as "r,g,b"
    public static String defaultColorRgb = "10,120,255";

    /**
     * Returns the theme colour.
     */
    public static int getThemeColor(Context ctx) {
        // If the stored colour string is empty, parseColor returns 0, which Android reads as fully
        // transparent.
        return ThemeIconUtils.parseColor(AppUtils.getAppSettings(ctx)
                .getThemeColor());
    }

    /**
     * Returns the weather icon string resource for a weather code.
     */
    public static int weatherIconRes(int weatherCode) {
        // This resource is the fallback for every code without a case, such as 1, 4, 0x20 to 0x34,
        // values above 0x35 and negatives. Codes 0x3 and 0x7 share one resource, and so do 0x12
        // and 0x35.
        int snWeather = R.string.txicon_weather_duoyun;
        switch (weatherCode) {
            case 0:
                snWeather = R.string.txicon_weather_qing;
                break;
            case 0x2:
                snWeather = R.string.txicon_weather_yin;
                break;
            case 0x3:
                snWeather = R.string.txicon_weather_xiaoyu;
                break;
            case 0x5:
                snWeather = R.string.txicon_weather_leizhenyu;
                break;
            case 0x6:
                snWeather = R.string.txicon_weather_yujiaxue;
                break;
            case 0x7:
                snWeather = R.string.txicon_weather_xiaoyu;
                break;
            case 0x8:
                snWeather = R.string.txicon_weather_zhongyu;
                break;
            case 0x9:
                snWeather = R.string.txicon_weather_dayu;
                break;
            case 0xa:
                snWeather = R.string.txicon_baoyu;
                break;
            case 0xb:
                snWeather = R.string.txicon_weather_dabaoyu;
                break;
            case 0xc:
                snWeather = R.string.txicon_weather_tedabaoyu;
                break;
            case 0xd:
                snWeather = R.string.txicon_weather_xiaoxue;
                break;
            case 0xe:
                snWeather = R.string.txicon_weather_zhongxue;
                break;
            case 0xf:
                snWeather = R.string.txicon_weather_daxue;
                break;
            case 0x10:
                snWeather = R.string.txicon_baoxue;
                break;
            case 0x11:
                snWeather = R.string.txicon_weather_dabaoxue;
                break;
            case 0x12:
                snWeather = R.string.txicon_weather_wu;
                break;
            case 0x13:
                snWeather = R.string.txicon_weather_zhenyubanbingbao;
                break;
            case 0x14:
                snWeather = R.string.txicon_weather_shachen;
                break;
            case 0x15:
                snWeather = R.string.txicon_weather_xiaodaozhongxu;
                break;
            case 0x16:
                snWeather = R.string.txicon_weather_zhongdaodayu;
                break;
            case 0x17:
                snWeather = R.string.txicon_weather_dadaobaoyu;
                break;
            case 0x18:
                snWeather = R.string.txicon_weather_baoyudaodabaoyu;
                break;
            case 0x19:
                snWeather = R.string.txicon_weather_dabaoyudaotedabaoyu;
                break;
            case 0x1a:
                snWeather = R.string.txicon_xiaodaozhongxue;
                break;
            case 0x1b:
                snWeather = R.string.txicon_weather_zhongdaodaxue;
                break;
            case 0x1c:
                snWeather = R.string.txicon_weather_dadaobaoxue;
                break;
            case 0x1d:
                snWeather = R.string.txicon_weather_fuchen;
                break;
            case 0x1e:
                snWeather = R.string.txicon_weather_yangsha;
                break;
            case 0x1f:
                snWeather = R.string.txicon_weather_qiangshachen;
                break;

            case 0x35:
                snWeather = R.string.txicon_weather_wu;
                break;
        }
        return snWeather;
    }

    /**
     * Returns the icon font string resource for an app type.
     */
    public static int getAppIconRes(String appTypes) {
        // The default icon is returned for "app:more" and for any key that matches no branch.
        int iconRes = R.string.txicon_default_app;
        if ("app:baoliao".equals(appTypes)) {
            iconRes = R.string.txicon_baoliao_app;
        } else if ("app:news".equals(appTypes)) {
            iconRes = R.string.txicon_news_app;
        } else if ("app:picture".equals(appTypes)) {
            iconRes = R.string.txicon_pics_app;
        } else if ("app:special".equals(appTypes)) {
            iconRes = R.string.txicon_special_app;
        } else if ("app:video".equals(appTypes)) {
            iconRes = R.string.txicon_video_app;

        } else if ("app:live".equals(appTypes)) {
            iconRes = R.string.txicon_live_app;
        } else if ("app:vote".equals(appTypes)) {
            iconRes = R.string.txicon_vote_app;
        } else if ("app:activity".equals(appTypes)) {
            iconRes = R.string.txicon_activities_app;
        } else if ("app:survey".equals(appTypes)) {
            iconRes = R.string.txicon_survery_app;
        } else if ("app:weibo".equals(appTypes)) {
            iconRes = R.string.txicon_weibo_app;
        } else if ("app:more".equals(appTypes)) {
            iconRes = R.string.txicon_default_app;
        } else if (appTypes.contains("http://")) {
            iconRes = R.string.txicon_link_app;
        }
        // This guards against a zero resource id by falling back to the default icon.
        return iconRes != 0 ? iconRes : R.string.txicon_default_app;
    }

    /**
     * Parses an "r,g,b" string into an opaque colour.
     */
    public static int parseColor(String colorStr) {
        // Stays 0, which is transparent, when AppUtils.isEmpty reports the string empty.
        int color = 0;
        if (!AppUtils.isEmpty(colorStr)) {
            // The limit of 3 keeps any further commas inside the third part. The input must hold
            // three decimal integers, otherwise Integer.valueOf or the array index throws. For
            // example, "10,120,255" becomes Color.argb(255, 10, 120, 255), with alpha always fully
            // opaque.
            String[] argb = colorStr.split(",", 3);
            color = Color.argb(255, Integer.valueOf(argb[0]),
                    Integer.valueOf(argb[1]), Integer.valueOf(argb[2]));
        }
        return color;
    }

    /**
     * Sets the theme colour on the title bar.
     */
    public static void applyTitleBarTheme(Activity act) {
        AppSettings appSet = AppUtils.getAppSettings(act);
        // The activity's layout must contain R.id.titleBar, otherwise findViewById returns null
        // and this call throws.
        act.findViewById(R.id.titleBar).setBackgroundColor(
                ThemeIconUtils.parseColor(appSet.getThemeColor()));
    }

    /**
     * Sets the theme colour on the given title view.
     */
    public static void applyTitleBarThemeId(Activity act, int titleId) {
        AppSettings appSet = AppUtils.getAppSettings(act);
        // Same as applyTitleBarTheme, but for any view id the caller supplies.
        act.findViewById(titleId).setBackgroundColor(
                ThemeIconUtils.parseColor(appSet.getThemeColor()));
    }

    /**
     * Sets the theme colour as the view background.
     */
    public static void applyThemeToView(Activity act, View vw) {
        AppSettings appSet = AppUtils.getAppSettings(act);
        vw.setBackgroundColor(ThemeIconUtils.parseColor(appSet
                .getThemeColor()));
    }

    /**
     * Sets the secondary theme colour as the view background.
     */
    public static void applySecondaryThemeToView(Activity act, int viewId) {
        AppSettings appSet = AppUtils.getAppSettings(act);

        // Reads getSecondThemeColor rather than the main theme colour. The same "r,g,b" rules
        // apply.
        act.findViewById(viewId).setBackgroundColor(ThemeIconUtils.parseColor(appSet
                .getSecondThemeColor()));
    }

    /**
     * Sets the theme colour as the text colour.
     */
    public static void applyThemeTextColor(Activity act, TextView vw) {
        AppSettings appSet = AppUtils.getAppSettings(act);
        // Sets the theme colour as text colour. An empty setting gives transparent text.
        vw.setTextColor(ThemeIconUtils.parseColor(appSet
                .getThemeColor()));
    }

    /**
     * Shows an icon font glyph in white.
     *
     * @param ctx   context
     * @param tv    target view
     * @param resId icon string resource
     */
    public static void setIconText(Context ctx, TextView tv, int resId) {
        // The typeface is created from the asset on every call, so each call pays the asset load.
        // The text colour is fixed to the white colour resource.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "iconfont/icomoon.ttf");
        tv.setTextColor(ctx.getResources().getColorStateList(R.color.white));
        tv.setText(ctx.getString(resId));
        tv.setTypeface(typeFace);
    }

    /**
     * Shows an icon font glyph in the given colour.
     *
     * @param ctx      context
     * @param tv       target view
     * @param resId    icon string resource
     * @param colorRes colour resource
     */
    public static void setIconTextWithColor(Context ctx, TextView tv, int resId, int colorRes) {
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "iconfont/icomoon.ttf");
        // Like setIconText, but the caller chooses the colour resource instead of white.
        tv.setTextColor(ctx.getResources().getColorStateList(colorRes));
        tv.setText(ctx.getString(resId));
        tv.setTypeface(typeFace);
    }

    public static void setIconTextWithColorSize(Context ctx, TextView tv, int resId, int colorRes, int textSize) {
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "iconfont/icomoon.ttf");
        tv.setTextColor(ctx.getResources().getColorStateList(colorRes));
        // TextView.setTextSize with a single number takes the size in scaled pixels (sp).
        tv.setTextSize(textSize);
        tv.setText(ctx.getString(resId));
        tv.setTypeface(typeFace);
    }

    /**
     * Text colour for a selected or unselected tab.
     */
    public static void setTextColorBySelection(Context context, boolean isSelect, TextView viTabs) {
        // A selected tab gets text_secondtext_color and an unselected tab gets black.
        if (isSelect) {
            viTabs.setTextColor(context.getResources().getColorStateList(R.color.text_secondtext_color));
        } else {
            viTabs.setTextColor(context.getResources().getColorStateList(R.color.black));
        }

    }

    public static void showLoadingState(RelativeLayout rlHint, TextView tvHint, ImageView ivState, ProgressBar progress, int stateRes, int msgRes) {
        rlHint.setVisibility(View.VISIBLE);
        // The progress bar is hidden on every call. When stateRes is R.drawable.loading the state
        // image is hidden too, so only the hint text stays visible. msgRes is a string resource
        // id.
        progress.setVisibility(View.GONE);
        tvHint.setText(msgRes);
        if (stateRes != R.drawable.loading) {
            ivState.setVisibility(View.VISIBLE);
            ivState.setImageResource(stateRes);
        } else {
            ivState.setVisibility(View.GONE);
        }

    }

    public static void hideTitleBar(Activity act) {
        // Uses GONE, so the title bar also gives up its layout space.
        act.findViewById(R.id.titleBar).setVisibility(View.GONE);
    }

    /**
     * Sets a drawable as the title bar background.
     */
    public static void setTitleBarBackground(Activity act, int resId) {
        // Replaces any colour background set by the theme helpers with the given drawable.
        Drawable draw = act.getResources().getDrawable(resId);
        act.findViewById(R.id.titleBar).setBackgroundDrawable(draw);
    }

    /**
     * Shows an icon font glyph without changing the colour.
     *
     * @param ctx   context
     * @param tv    target view
     * @param resId icon string resource
     */
    public static void setIconTextOnly(Context ctx, TextView tv, int resId) {
        // Unlike the other icon helpers, this leaves the view's current text colour unchanged.
        Typeface typeFace = Typeface.createFromAsset(
                ctx.getAssets(), "iconfont/icomoon.ttf");
        tv.setText(ctx.getString(resId));
        tv.setTypeface(typeFace);
    }
}
