/*
 * Lists the stored push messages and opens the one tapped. onResume reloads the list from
 * ChannelDao each time the screen comes forward, so messages that arrived while it was away appear
 * on return. The adapter reads the messages field directly, so assigning a new list to that field
 * and then calling notifyDataSetChanged is how a reload reaches the ListView. A tap writes the
 * content status through ChannelDao first, then passes navigation to ShareNavUtils by the
 * message's model id. The back key and the back button close the screen in the same way.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.model.PushPayload;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed messages received so far, the latest first; a tap opens the content the message
 * names (marked as read, as a tap on its notification does).
 */
public class DrabeTroMessage extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	/**
	 * Starts empty so the adapter has something to count before the first onResume. onResume
	 * assigns a fresh list rather than refilling this one, so no other object should keep a
	 * reference to it.
	 */
	private List<PushPayload> messages = new ArrayList<PushPayload>();
	private MessageAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with ActivityRegistry.unregister in onDestroy; the two calls must stay matched.
		ActivityRegistry.register(this);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.message_list);
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		// Created here but first filled in onResume, which runs after onCreate, so the list is
		// empty until then.
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes messages directly because no header view is added to this list.
				PushPayload push = messages.get(position);
				// The status write runs on the UI thread before navigation begins.
				ChannelDao.updateContentStatus(activity, 1, push.getContentId());
				Intent intent = new Intent();
				intent.putExtra("contentid", push.getContentId());
				intent.putExtra("modelid", push.getModelId());
				intent.putExtra("offlilne", false);
				// The target screen is chosen by the model id, which is also passed as the modelid
				// extra.
				ShareNavUtils.openDetailByType(activity, intent, push.getModelId());
				ShareNavUtils.applyTransition(activity, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A reload replaces the whole list, so it also picks up order changes and newly stored
		// messages.
		messages = ChannelDao.getPushList(activity);
		adapter.notifyDataSetChanged();
		// The empty view is recomputed after every reload, so it hides again once any message
		// exists.
		findViewById(R.id.message_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so an id does not stay with its message across
			// reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when the list offers none to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(messages.get(position).getTitle());
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			ShareNavUtils.closeWithSlideOut(activity);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default back handling does not also run
			// after the slide-out close.
			ShareNavUtils.closeWithSlideOut(activity);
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
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		super.onDestroy();
	}
}
