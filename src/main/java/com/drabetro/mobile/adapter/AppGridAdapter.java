package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroMessage;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

public class AppGridAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; getCount and getView read this list directly on each call.
     */
    private ArrayList<AppItem> items;
    private Activity activity;
    private int layoutId = R.layout.rightfrag_app_item_second;

    /**
     * The constructor always overwrites the field's initial layout, choosing
     * rightfrag_app_item_second when isCustomer is true and rightfrag_app_item_second1 otherwise.
     */
    public AppGridAdapter(ArrayList<AppItem> items, Activity activity, boolean isCustomer) {
        this.items = items;
        this.activity = activity;
        if (isCustomer) {
            layoutId = R.layout.rightfrag_app_item_second;
        } else {
            layoutId = R.layout.rightfrag_app_item_second1;
        }
    }

    /**
     * Switches a cell to text-icon mode: it hides the image view, shows the text view and lets
     * ThemeIconUtils fill it from the string resource resId. Both visibilities are set because a
     * recycled cell may still be in image mode.
     */
    private void showIconText(AppViewHolder holder, int resId) {
        holder.icon.setVisibility(View.GONE);
        holder.iconText.setVisibility(View.VISIBLE);
        ThemeIconUtils.setIconText(activity, holder.iconText, resId);
    }

    /**
     * Returns the item at the raw position with no wrap-around, unlike getView; a position outside
     * 0..size-1 throws from ArrayList.get.
     */
    public AppItem getAppItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppItem(position);
    }

    /**
     * Positions double as ids, so an id stays tied to an item only while the list order is
     * unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The modulo keeps the index inside the list; for any position below getCount it changes
        // nothing (size 8, position 3 gives index 3). The item is final so the click listener
        // below can capture it.
        final AppItem item = items.get(position % items.size());
        AppViewHolder holder;
        // A null convertView means there is no cell to recycle, so the layout is inflated and its
        // children are looked up once. They are stored in the tag, and later calls for a recycled
        // cell skip the lookups.
        if (convertView == null) {
            holder = new AppViewHolder();
            // Inflated without a parent, so the layout parameters declared on the XML root are not
            // applied.
            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.ivAppIcon_laytou);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.title = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.iconText = (TextView) convertView.findViewById(R.id.ivAppIcon_tv);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        // Theme styling runs on every bind, not only at inflation, so new and recycled cells are
        // styled alike.
        ThemeIconUtils.applyThemeToView(activity, holder.image);
        holder.title.setText(item.getName());
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The weather check comes first, so a weather item always gets a white text icon derived
        // from its icon value. This holds even when that value is 0, which would otherwise select
        // the image branch.
        if("app:weather".equals(item.getType())){
            holder.icon.setVisibility(View.GONE);
            holder.iconText.setVisibility(View.VISIBLE);
            ThemeIconUtils.setIconTextWithColor(activity, holder.iconText, ThemeIconUtils.weatherIconRes(item.getIcon()), R.color.white);
        }else if (item.getIcon() == 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.iconText.setVisibility(View.GONE);
            AppUtils.displayImage(AppUtils.getImageLoader(), item.getIconUrl(), holder.icon, AppUtils.getPlaceholder(R.drawable.select_no));
        } else {
            if ("app:favorite".equals(item.getType())) {
                showIconText(holder, R.string.txicon_to_favorite);
            } else if ("app:search".equals(item.getType())) {
                showIconText(holder, R.string.txicon_search);
            } else if ("app:message".equals(item.getType())) {
                showIconText(holder, R.string.txicon_setting_message);
            } else {
                showIconText(holder, ThemeIconUtils.getAppIconRes(item.getType()));
            }
        }
        // A new listener is set on each bind, replacing the one for the cell's previous item, so a
        // recycled cell always opens its current item.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every launch carries isTab=false and the item's name as titleName, and each
                // started screen is followed by applyTransition(activity, 0). Picture, special,
                // video, vote, activity and survey also pass their own type string under "type".
                Intent intent = new Intent();
                intent.putExtra("isTab", false);
                intent.putExtra("titleName", item.getName());
                if ("app:baoliao".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroBaoLiaoNew.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                } else if ("app:weather".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroWeatherActivity.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                } else if ("app:favorite".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroFavNews.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                } else if ("app:search".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroSearchNews.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                } else if ("app:message".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroMessage.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                } else if ("app:picture".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroHomePic.class);
                    intent.putExtra("type", "app:picture");
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }else if ("app:special".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroHomeSpecial.class);
                    intent.putExtra("type", "app:special");
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }
                else if ("app:live".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroLives.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }
                else if ("app:video".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroHomeVideo.class);
                    intent.putExtra("type", "app:video");
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }else if ("app:qrcode".equals(item.getType())) {
                    // The capture screen opens only when AppUtils reports a usable camera;
                    // otherwise a toast is shown and nothing starts.
                    if (AppUtils.isCameraAvailable(activity)) {
                        intent.setClass(activity, CaptureActivity.class);
                        activity.startActivity(intent);
                        ShareNavUtils.applyTransition(activity, 0);
                    } else {
                        AppUtils.showToast(activity, activity.getString(R.string.msg_check_camera));
                    }
                }
                else if ("app:vote".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroHomeVote.class);
                    intent.putExtra("type", "app:vote");
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }else if ("app:activity".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroHomeAction.class);
                    intent.putExtra("type", "app:activity");
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }else if ("app:survey".equals(item.getType())) {
                    intent.setClass(activity, DrabeTroHomeSurvey.class);
                    intent.putExtra("type", "app:survey");
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }else if ("app:weibo".equals(item.getType())) {
                    // Weibo is gated by app settings: the status must be exactly 1 and the key
                    // non-empty. For example, status 1 with an empty key, or status 0 with any
                    // key, shows the WeiboNotCanUse alert instead of opening the screen.
                    AppSettings settings = AppUtils.getAppSettings(activity);
                    int weiboStatus = settings.getWeiboStatus();
                    String weiboKey = settings.getWeiboKey();
                    if (weiboStatus != 1 || AppUtils.isEmpty(weiboKey)) {
                        AppUtils.showAlert(activity, activity.getString(R.string.WenXinTip),
                                activity.getString(R.string.WeiboNotCanUse));
                    } else {
                        intent.setClass(activity, DrabeTroWeibo.class);
                        activity.startActivity(intent);
                        ShareNavUtils.applyTransition(activity, 0);
                    }
                }
                else if (item.getType().contains("http://")) {
                    intent.putExtra("content", item.getType());
                    intent.setClass(activity, DrabeTroLinkErWeiMa.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                } else {
                    AppUtils.showAlert(activity, activity.getString(R.string.WenXinTip),
                            activity.getString(R.string.NotCanUse));
                }
            }

        });
        return convertView;
    }

    /**
     * Per-cell view cache stored as the cell's tag: container receives clicks, icon shows loaded
     * pictures, iconText shows text icons and image receives theme styling.
     */
    class AppViewHolder {
        RelativeLayout container;
        ImageView icon;
        ImageView image;
        TextView title;
        TextView iconText;
    }
}
