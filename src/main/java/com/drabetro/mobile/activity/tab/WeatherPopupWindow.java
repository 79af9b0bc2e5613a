/*
 * Shows a full-width popup with the current weather for the configured endpoint, plus a grid of
 * two action items. The constructor inflates the view, starts the weather request at once and
 * builds the PopupWindow, so show only needs an anchor. The loading flag and the visibility of two
 * layouts track the request. The load layout shows a spinner or an error image, and tapping it
 * retries when no request is pending. Once data arrives the weather layout replaces it, and
 * tapping that opens the weather activity. Tapping the root view or outside the popup dismisses
 * it.
 */
package com.drabetro.mobile.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.adapter.ToolAdapter;
import com.drabetro.mobile.model.WeatherInfo;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.ApiRequest;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.network.callback.ApiCallbacks;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherPopupWindow implements View.OnClickListener {

    /**
     * Its key and value are sent with every weather request.
     */
    private ApiRequest.Endpoint endpoint;
    /**
     * True from the start of a request until its callback runs. While it is true, taps on the load
     * layout start nothing.
     */
    private boolean loading;

    private ArrayList<AppItem> listapp;
    private Activity activity;
    private GridView gridView;
    private TextView locationText;
    private TextView degreeText;
    private TextView temperatureText;
    private TextView temperatureDifference;
    private TextView icon;
    private TextView date;
    private TextView pm;
    private TextView state;
    private TextView wind;

    private PopupWindow popupWindow;

    private RelativeLayout weatherLayout;

    private ToolAdapter gridViewAdapter;
    private RelativeLayout loadLayout;
    private ImageView imageView;
    private TextView textView;
    private ProgressBar progressBar;

    public WeatherPopupWindow(Activity activity) {

        this.activity = activity;
        endpoint = AppUtils.getEndpoint(activity);

        initWeatherView();
    }

    /**
     * The loading drawable is never drawn itself; passing it shows the progress bar instead. Any
     * other drawable hides the bar and is shown as the image.
     */
    private void showLoadState(int image, int text) {
        textView.setText(text);
        if (image == R.drawable.loading) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(image);
        }
    }

    /**
     * All views are looked up before loadWeather, which changes several of them at once. The
     * adapter is created in initActionItems before the grid uses it.
     */
    private void initWeatherView() {

        View view = LayoutInflater.from(activity).inflate(R.layout.ppw_weather, null);

        // A tap on the root view closes the popup. The weather and load layouts have their own
        // listeners, so taps on them go to onClick instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        degreeText = (TextView) view.findViewById(R.id.pop_weather_c);
        ThemeIconUtils.applyThemeTextColor(activity, degreeText);
        temperatureText = (TextView) view.findViewById(R.id.pop_weather_size);
        ThemeIconUtils.applyThemeTextColor(activity, temperatureText);
        temperatureDifference = (TextView) view.findViewById(R.id.pop_weather_temperature_difference);

        date = (TextView) view.findViewById(R.id.pop_weather_date);
        pm = (TextView) view.findViewById(R.id.pop_weather_pm);
        state = (TextView) view.findViewById(R.id.pop_weather_state);
        wind = (TextView) view.findViewById(R.id.pop_weather_wind);
        locationText = (TextView) view.findViewById(R.id.pop_weather_location);
        locationText.setOnClickListener(this);
        icon = (TextView) view.findViewById(R.id.pop_weather_icon);
        gridView = (GridView) view.findViewById(R.id.pop_weather_gridview);
        weatherLayout = (RelativeLayout) view.findViewById(R.id.pop_view_weather);
        loadLayout = (RelativeLayout) view.findViewById(R.id.news_content_BigImageView);
        loadLayout.setOnClickListener(this);
        imageView = (ImageView) view.findViewById(R.id.add_load_image);
        textView = (TextView) view.findViewById(R.id.add_load_text);
        progressBar = (ProgressBar) view.findViewById(R.id.add_load_progress);
        weatherLayout.setOnClickListener(this);
        loadWeather();

        initActionItems();
        gridView.setAdapter(gridViewAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow = new PopupWindow(view, dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);

        // A background drawable together with outside touch and focus lets a touch outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }


    private void initActionItems() {

        listapp = new ArrayList<AppItem>();
        AppItem appItem = new AppItem("收藏", "app:favorite", R.string.txicon_to_favorite);
        listapp.add(appItem);
        appItem = new AppItem("二维码", "app:qrcode", R.string.txicon_erweima_app);
        listapp.add(appItem);

        // This popup is passed to the adapter as a click listener. onClick reacts only to the two
        // layout ids.
        gridViewAdapter = new ToolAdapter(listapp, activity, true, this);
    }

    /**
     * Switches to the loading state and sends the request. The callback later shows either the
     * data or the failure image.
     */
    private void loadWeather() {

        loading = true;

        weatherLayout.setVisibility(View.INVISIBLE);
        loadLayout.setVisibility(View.VISIBLE);
        showLoadState(R.drawable.loading, R.string.loading);
        ApiCallbacks.ResponseCallback callback = new ApiCallbacks.ResponseCallback() {

            @Override
            public void onFailure(VolleyError error, int statusCode) {
                AppUtils.showToast(activity, activity.getString(R.string.dataisfail));
                loading = false;
                // The load layout shows the failure image, and a tap on it retries because loading
                // is now false.
                weatherLayout.setVisibility(View.INVISIBLE);
                showLoadState(R.drawable.loading_cup, R.string.load_fail);

            }

            @Override
            public <T> void onSuccess(T data, int statusCode) {
                AppUtils.log("加载后" + System.currentTimeMillis());
                try {
                    // loading is cleared before parsing. A malformed or unsuccessful reply
                    // therefore leaves the spinner showing with no toast, but a tap can still
                    // retry.
                    loading = false;
                    String json = (String) data;
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("state")) {
                        // Only a reply whose state is true is cached, together with the current
                        // time, and then shown.
                        AppUtils.saveWeather(activity, json);
                        AppUtils.saveWeatherTime(activity, System.currentTimeMillis());
                        WeatherInfo weatherInfo = new WeatherInfo(jsonObject.getJSONObject("data"));
                        showWeather(weatherInfo);
                    }
                } catch (JSONException e) {
                } catch (DataException e) {
                }
            }
        };
        ApiClient.requestWeather(activity, callback, endpoint.getKey(), endpoint.getValue());
    }


    /**
     * Does nothing when the popup is missing or already hidden, so repeated calls are harmless.
     */
    public void dismiss() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private View anchorView;

    /**
     * The anchor only supplies the window the popup is centred in. A popup that is already showing
     * is not shown again.
     */
    public void show(View anchorView) {
        this.anchorView = anchorView;
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.update();
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }

    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {

        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Null data shows the no-data image in the load layout. Otherwise the ℃ sign is removed for
     * the main temperature, so 26℃ shows as 26, and the full text goes to a view kept invisible.
     */
    public void showWeather(WeatherInfo weatherInfo) {
        if (weatherInfo != null) {
            locationText.setText(weatherInfo.getCity());

            weatherLayout.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.GONE);
            date.setText(weatherInfo.getDate() + " " + weatherInfo.getWeek() + " " + weatherInfo.getLunarDate());
            temperatureText.setText(weatherInfo.getTemperature().replace("℃", ""));
            temperatureDifference.setText(weatherInfo.getTemperature());
            temperatureDifference.setVisibility(View.INVISIBLE);
            state.setText(weatherInfo.getWeatherState());
            wind.setText(weatherInfo.getWind());

            ThemeIconUtils.setIconTextWithColor(activity, icon, ThemeIconUtils.weatherIconRes(weatherInfo.getWeatherCode()), R.color.color_262626);
            pm.setText("PM2.5" + "  " + weatherInfo.getPm25());
        } else {
            weatherLayout.setVisibility(View.INVISIBLE);
            showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
        }
    }

    public boolean isShowing() {

        // Reports false instead of failing when the popup was never built.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //加载图
            case R.id.news_content_BigImageView:
                if (!loading) {
                    loadWeather();
                }
                break;
            //天气
            case R.id.pop_view_weather:
                // Acts only while weather data is shown. The popup closes first, then the weather
                // screen opens with the transition applied after startActivity.
                if (weatherLayout.getVisibility() == View.VISIBLE) {
                    dismiss();
                    Intent intent = new Intent(activity, DrabeTroWeatherActivity.class);
                    activity.startActivity(intent);
                    ShareNavUtils.applyTransition(activity, 0);
                }
                break;

        }
    }
}
