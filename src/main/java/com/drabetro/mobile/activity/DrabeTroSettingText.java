/*
 * Shows a list of font-size choices, and each row is drawn in the size it offers. A check mark
 * sits on the row whose position matches the saved setting's index. Tapping a row saves that
 * position and its size through AppUtils and closes the screen. initViews queues message 0, and
 * the handler attaches the adapter when that message is handled. The back button and the hardware
 * back key both close the screen with transition 1.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.api.FontConfig;
import com.drabetro.mobile.model.TextSizeSetting;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

public class DrabeTroSettingText extends DrabeTroAbscractActivity implements OnClickListener {

	private ListView listView;
	/**
	 * Assigned in onCreate before initViews runs, because initViews passes it to ThemeIconUtils
	 * and MyRelativeLayout.
	 */
	private Activity activity;
	private TextView titleView;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_textsize;
	}

	public void initViews() {
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		sendBtn.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.SettingTextSize));
		sendBtn.setText(getString(R.string.finish));
		ThemeIconUtils.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		sendBtn.setBackgroundResource(R.drawable.btn_blue_status);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.setting_textfont_listview);
		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
		layout.setActivity(activity);
		// The adapter is not set here. Message 0 is queued, and the handler sets the adapter on a
		// later pass of the main looper.
		AppUtils.sendMessage(handler, 0);
	}

	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity, and setAdapter runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				listView.setAdapter(new TextSizeAdapter());
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		// The send button is hidden in initViews, but it is handled the same way as cancel.
		case R.id.send_btn:
			activity.finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		// Must come before initViews, which reads this field.
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		initViews();
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	class TextSizeAdapter extends BaseAdapter {

		/**
		 * getCount uses only fontNames.length, while getView indexes fontSizes at the same
		 * position, so fontSizes needs at least as many entries.
		 */
		String[] fontNames = FontConfig.FONT_NAMES;
		int[] fontSizes = FontConfig.FONT_SIZES;
		TextSizeSetting settings;
		private ImageView checkIcon;

		public String getFontName(int position) {
			return fontNames[position];
		}

		@Override
		public int getCount() {
			return fontNames.length;
		}

		@Override
		public Object getItem(int position) {
			return getFontName(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call. The recycled convertView passed in is never
			// reused.
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_setting_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.setting_selectd_text);
			checkIcon = (ImageView) convertView.findViewById(R.id.setting_selectd_btn);

			tv.setText(fontNames[position]);
			tv.setTextSize(fontSizes[position]);

			// The stored setting is read again for each row, so the check mark shows whatever was
			// saved when that row was drawn.
			settings = AppUtils.getTextSizeSetting(activity);

			// For example, a saved index of 2 shows the check only on the third row and hides it
			// on every other row.
			if (position == settings.getIndex())
				checkIcon.setVisibility(View.VISIBLE);
			else
				checkIcon.setVisibility(View.GONE);

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The size and index are taken from the tapped row, saved, and then the screen
					// finishes at once. No transition is applied here, unlike the back paths.
					settings.setFontSize(fontSizes[position]);
					settings.setIndex(position);
					AppUtils.saveTextSizeSetting(activity, settings);
					checkIcon.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					activity.finish();
				}
			});
			return convertView;
		}
	}

	

}
