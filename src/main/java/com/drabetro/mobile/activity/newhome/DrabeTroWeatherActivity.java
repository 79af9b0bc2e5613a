/*
 * Loads and shows the weather for the city stored through AppUtils.getEndpoint. loadWeather hides
 * the panel and checks the network. It then fetches on a worker thread and posts 1 on success, or
 * 2 when the call throws or returns null. The handler drives LoadingHelper, and on 1 showWeather
 * fills the panel and makes it visible again. Picking a city through DrabeTroChooseCity saves a
 * new endpoint and then reloads. LoadingHelper is given this activity as its listener, and onClick
 * also reloads on re_content_with_imageView.
 */
package com.drabetro.mobile.activity.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAbscractActivity;
import com.drabetro.mobile.activity.DrabeTroChooseCity;
import com.drabetro.mobile.model.ApiRequest;
import com.drabetro.mobile.model.WeatherInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * Today's weather of the chosen city; "选择城市" opens the city picker and the weather of the
 * picked city is shown (and kept as the chosen city).
 */
public class DrabeTroWeatherActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
    /**
     * The request code for the city picker, matched in onActivityResult.
     */
    private static final int REQUEST_CITY = 1;
    private Activity activity;
    private LoadingHelper loadingView;
    /**
     * Written by the worker thread and read by showWeather only after message 1, which is posted
     * only when this field is non-null.
     */
    private WeatherInfo weatherInfo;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: // weather loaded
                loadingView.hideLoading();
                showWeather();
                break;
            case 2: // no weather for the city
                // The error view is shown with false here and with true in the no-network case
                // below.
                loadingView.showError(false);
                AppUtils.showToast(activity, getString(R.string.dataisfail));
                break;
            case 4: // no network
                loadingView.showError(true);
                break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        ((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
        String titleName = getIntent().getStringExtra("titleName");
        if (!AppUtils.isEmpty(titleName)) {
            ((TextView) findViewById(R.id.title_tv)).setText(titleName);
        }
        TextView backButton = (TextView) findViewById(R.id.cancel_btn);
        ThemeIconUtils.setIconText(activity, backButton, R.string.txicon_goback_btn);
        backButton.setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        loadingView = new LoadingHelper(activity, this);
        loadWeather();
    }

    private void loadWeather() {
        // The panel is hidden on every load, so stale weather never stays on screen during a
        // reload or after a failed one. INVISIBLE keeps its space in the layout.
        findViewById(R.id.weather_panel).setVisibility(View.INVISIBLE);
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.sendMessage(handler, 4);
            return;
        }
        loadingView.showLoading();
        // The endpoint is read on the UI thread before the thread starts, so the city is fixed for
        // this request.
        final ApiRequest.Endpoint city = AppUtils.getEndpoint(activity);
        new Thread() {
            @Override
            public void run() {
                try {
                    weatherInfo = DrabeTro.getApiClient().getWeather(activity, city.getKey(), city.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown exception is reduced to null, so it reaches the handler as message
                    // 2, the same as an empty reply.
                    weatherInfo = null;
                }
                AppUtils.sendMessage(handler, weatherInfo == null ? 2 : 1);
            }
        }.start();
    }

    private void showWeather() {
        ((TextView) findViewById(R.id.weather_city)).setText(weatherInfo.getCity());
        ((TextView) findViewById(R.id.weather_date)).setText(weatherInfo.getDate() + " " + weatherInfo.getWeek() + " " + weatherInfo.getLunarDate());
        // The icon glyph is chosen from the weather code through ThemeIconUtils.weatherIconRes and
        // drawn in a fixed colour.
        ThemeIconUtils.setIconTextWithColor(activity, (TextView) findViewById(R.id.weather_icon),
                ThemeIconUtils.weatherIconRes(weatherInfo.getWeatherCode()), R.color.color_262626);
        ((TextView) findViewById(R.id.weather_temperature)).setText(weatherInfo.getTemperature());
        ((TextView) findViewById(R.id.weather_state)).setText(weatherInfo.getWeatherState());
        ((TextView) findViewById(R.id.weather_wind)).setText(weatherInfo.getWind());
        ((TextView) findViewById(R.id.weather_pm)).setText("PM2.5  " + weatherInfo.getPm25());
        findViewById(R.id.weather_panel).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes the city; cancelling the picker leaves the stored endpoint and
        // the shown weather as they were.
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
            // the picker gives the city name; the server finds the weather by name when no area code is sent
            AppUtils.saveEndpoint(activity, new ApiRequest.Endpoint("", data.getStringExtra("cityName")));
            // The endpoint is saved first because loadWeather reads the city from storage, not
            // from the picker's result.
            loadWeather();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_btn:
            ShareNavUtils.closeWithSlideOut(activity);
            break;
        case R.id.send_btn:
            // The request code ties the picker's answer to the check in onActivityResult.
            startActivityForResult(new Intent(activity, DrabeTroChooseCity.class), REQUEST_CITY);
            ShareNavUtils.applyTransition(activity, 0);
            break;
        case R.id.re_content_with_imageView:
            loadWeather();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key keeps the default back handling from also running after the
            // slide-out close.
            ShareNavUtils.closeWithSlideOut(activity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        super.onDestroy();
    }
}
