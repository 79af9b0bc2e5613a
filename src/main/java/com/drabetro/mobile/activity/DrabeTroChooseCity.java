/*
 * Shows a city picker. It loads province data from a local cache or from the API, flattens it into
 * city items, and groups them by first character into sorted sections. Both load paths end with a
 * message to the handler. Message 1 builds the section data and list adapters, and message 2
 * reports a failed load. The side letter bar jumps to the section start positions the handler
 * computes. The activity is registered with ActivityRegistry for its lifetime and reports pause
 * and resume to Umeng analytics.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.Province;
import com.drabetro.mobile.special.BladeView;
import com.drabetro.mobile.special.CityItem;
import com.drabetro.mobile.special.PinnedHeaderListView;
import com.drabetro.mobile.special.SectionListAdapter;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroChooseCity extends DrabeTroAbscractActivity implements View.OnClickListener {

    private Activity activity;
    /**
     * Filled either on the main thread from the cache or by CityListLoader on its own thread. It
     * is read only when the handler gets message 1.
     */
    private ArrayList<Province> cityList;
    private PinnedHeaderListView cityListView;
    /**
     * Section keys: single letters as they appear in city names, plus "#" for anything else,
     * sorted by the handler.
     */
    private List<String> letters;
    private BladeView letterView;
    private Map<String, List<String>> cityMap;
    /**
     * Start position of each section in list order, appended in sorted letter order.
     */
    private List<Integer> sectionPositions;
    /**
     * Maps a section key to its start position, for the letter bar.
     */
    private Map<String, Integer> letterPositions;
    private ProgressBar progressBar;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_choose_city;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                activity.finish();
                ShareNavUtils.applyTransition(activity, 1);
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        ActivityRegistry.register(this);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        ((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(DrabeTroChooseCity.this.activity);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.ChangeCity));
        TextView sendBtn = (TextView) findViewById(R.id.send_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        ThemeIconUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
        sendBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(this);
        cityListView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
        cityListView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        letters = new ArrayList<String>();
        cityMap = new HashMap<String, List<String>>();
        sectionPositions = new ArrayList<Integer>();
        letterPositions = new HashMap<String, Integer>();
        letterView = (BladeView) findViewById(R.id.friends_myletterlistview);
        letterView.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Letters that have no section give null and are ignored.
                if (letterPositions.get(s) != null)
                    cityListView.setSelection(letterPositions.get(s));
            }
        });
        //check if there's cached data
        progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        String cachedCityList = AppUtils.getCachedCityData(activity);
        // A fresh load happens when the cache is empty or expired. Without a network, the screen
        // shows a toast and no list.
        if (AppUtils.isEmpty(cachedCityList)||AppUtils.isCacheExpired(activity)) {
            if(AppUtils.isNetworkAvailable(activity)) {
                new CityListLoader().start();
            }else{
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(activity,getString(R.string.net_isnot_response));
            }
        } else {
            try {
                JSONObject responseJSON = new JSONObject(cachedCityList);
                cityList = new ArrayList<Province>();
                // If the cached reply has a false "state", the list stays empty and message 1
                // still builds an empty picker.
                if(responseJSON.getBoolean("state")){
                    JSONArray cityCache = responseJSON.getJSONArray("data");
                    int cityCount = cityCache.length();
                    for (int i = 0; i < cityCount; i++) {
                        JSONObject cityObject = cityCache.getJSONObject(i);
                        cityList.add(new Province(cityObject));
                    }
                }
                // Posting through the handler, even from the main thread, makes the cache path
                // build the list in the same place as the network path, after onCreate returns.
                AppUtils.sendMessage(handler,1);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (DataException dataException) {
                dataException.printStackTrace();
            }

        }

    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        // Requests a garbage collection before the normal teardown.
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            ShareNavUtils.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class CityListLoader extends Thread {
        public void run() {
            try {
                // The API client receives the activity along with the request.
                cityList = DrabeTro.getApiClient().getWeatherList(DrabeTroChooseCity.this.activity);
                // A refused reply gives no list (null): shown as a failed load, like an exception.
                AppUtils.sendMessage(handler, cityList != null ? 1 : 2);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.sendMessage(handler, 2);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Flattens provinces into one item per city, in province order, with each item
                    // carrying its province name.
                    List<CityItem> items = new ArrayList<CityItem>();
                    int count = cityList.size();
                    for (int j = 0; j < count; j++) {
                        int cityCount = cityList.get(j).getCityNames().size();
                        for (int i = 0; i < cityCount; i++) {
                            items.add(new CityItem(cityList.get(j).getCityNames().get(i),cityList.get(j).getProvinceName()));
                        }
                    }

                    for (int i = 0; i < items.size(); i++) {
                        // The first character decides the section: a letter starts or joins that
                        // letter's section, and anything else goes to "#".
                        String header = items.get(i).cityName.substring(0, 1);
                        if (header.matches("^[a-z,A-Z].*$")) {
                            if (letters.contains(header)) {
                                cityMap.get(header).add(items.get(i).cityName);
                            } else {
                                letters.add(header);
                                List<String> citys = new ArrayList<String>();
                                citys.add(items.get(i).toString());
                                cityMap.put(header, citys);
                            }
                        } else {
                            if (letters.contains("#")) {
                                cityMap.get("#").add(items.get(i).cityName);
                            } else {
                                letters.add("#");
                                List<String> citys = new ArrayList<String>();
                                citys.add(items.get(i).toString());
                                cityMap.put("#", citys);
                            }
                        }
                    }

                    // Natural String order puts "#" before letters, and uppercase letters before
                    // lowercase ones.
                    Collections.sort(letters);
                    int position = 0;
                    // Each section starts where the previous ones end. For example, "#" with 2
                    // cities starts at 0, "A" with 3 starts at 2, and "B" starts at 5.
                    for (int i = 0; i < letters.size(); i++) {
                        letterPositions.put(letters.get(i), position);
                        sectionPositions.add(position);
                        position += cityMap.get(letters.get(i)).size();
                    }
                    progressBar.setVisibility(View.GONE);
                    // The city item id is passed as the adapter's resource argument, along with
                    // the flat item list.
                    CityAdapter cityAdapter = new CityAdapter(activity, R.id.city_item, items);
                    SectionListAdapter totalAdapter = new SectionListAdapter(getLayoutInflater(), cityAdapter, activity);
                    // The same SectionListAdapter is both the list adapter and its scroll
                    // listener.
                    cityListView.setAdapter(totalAdapter);
                    cityListView.setOnScrollListener(totalAdapter);
                    // The header view is inflated against the list for layout parameters but not
                    // attached to it.
                    cityListView.setPinnedHeaderView(getLayoutInflater().inflate(
                            R.layout.special_list_section,
                            cityListView, false));
                    break;
                case 2:
                    // Any failed load, whether an exception or a null list, hides the progress bar
                    // and shows a load-failure toast.
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showToast(activity, getString(R.string.dataisfail));
                    break;
            }
        }
    };

    /**
     * Holds the flat city list and also exposes it publicly as cities. It is wrapped by
     * SectionListAdapter.
     */
    public class CityAdapter extends ArrayAdapter<CityItem> {
        public final List<CityItem> cities;

        public CityAdapter(Context context,
                           int textViewResourceId, List<CityItem> cities) {
            super(context, textViewResourceId, cities);
            this.cities = cities;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onResume call so Umeng analytics can track time spent on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

}
