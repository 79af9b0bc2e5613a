/*
 * Shows one vote and lets the user cast it. onCreate reads a content id from the launching intent,
 * records it in a local table, then loads the vote on a background thread. The vote is drawn into
 * one of two lists: a choice list with a submit footer, or a result list. Each list has its own
 * copy of the same header. Background threads never touch views; they store results in fields and
 * post a numbered message to the handler: 1 loaded, 2 voted, 0 empty or bad data, 6 server
 * message, 4 no network or failed load. Submitting goes through a captcha dialog whose callback
 * sends the vote on another thread.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.VoteChoiceAdapter;
import com.drabetro.mobile.adapter.VoteResultAdapter;
import com.drabetro.mobile.callback.VoteCodeCallback;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.VoteInfo;
import com.drabetro.mobile.model.VoteItem;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.DensityUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.VoteCodeDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroVoteDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	VoteInfo voteInfo;
	private View headView, resultHeadView;
	private Button submitButton;
	private LoadingHelper loadingHelper;
	private TextView titleTv, totalTv, whatTv, endTimeTv, descTv;
	private TextView resultTitleTv, resultTotalTv, resultWhatTv, resultEndTimeTv, resultDescTv;
	private ListView choiceList, resultList;
	private LinearLayout listLayout;
	private Activity activity;
	/**
	 * Zero means no id was given; onCreate then posts message 0, and sharing is refused.
	 */
	private int contentId = 0;
	/**
	 * Set by the submit thread only after the reply has been parsed; once set, further taps on
	 * submit only show an alert.
	 */
	private boolean submitted = false;
	private boolean stopped = false;
	/**
	 * Starts true and becomes false only when message 1 finds a start time still in the future.
	 */
	private boolean started = true;
	/**
	 * Bracketed id list such as "[3,7]", built in onClick before the captcha dialog opens and read
	 * later by the submit thread.
	 */
	private String selectedIds = "";
	private VoteChoiceAdapter choiceAdapter = null;
	private VoteResultAdapter resultAdapter = null;
	ArrayList<VoteItem> selected = null;
	private ArrayList<VoteItem> itemList;
	/**
	 * Written by the submit thread just before it posts message 6, which shows it as a toast.
	 */
	private String errorMessage = "";
	boolean showThumb = false;
	int screenWidth;
	/** Handler 根据加载及投票结果更新界面 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				loadingHelper.hideLoading();
				listLayout.setVisibility(View.VISIBLE);
				// Start and end times are seconds since the epoch, with 0 meaning unset, so the
				// current time is divided down from milliseconds to compare.
				long startTime = voteInfo.getStartTime();
				long endTime = voteInfo.getEndTime();
				long now = System.currentTimeMillis() / 1000;
				// Example: start 1000 and now 900 gives started false. Every later branch requires
				// started, so the not-started text stays in both headers.
				if (0 != startTime && now < startTime) {
					// 活动未开始
					started = false;
					endTimeTv.setText(getString(R.string.TouPiaoAppNotStart));
					resultEndTimeTv.setText(getString(R.string.TouPiaoAppNotStart));
				}
				if (started == true && 0 == endTime) {
					// 活动开始且未设置结束时间
					endTimeTv.setText(" ");
					resultEndTimeTv.setText(" ");
				}
				// Example: end 2000 and now 1500 shows the end date, converted back to
				// milliseconds for Date, followed by the ended-at suffix.
				if (started == true && now <= endTime && 0 != endTime) {
					// 活动进行中
					endTimeTv.setText(DateUtil.formatDate(new Date(endTime * 1000)) + getString(R.string.HadEnd));
					resultEndTimeTv.setText(DateUtil.formatDate(new Date(endTime * 1000)) + getString(R.string.HadEnd));
					started = true;
					stopped = false;
				}
				// Example: end 2000 and now 2500 sets stopped. This block must run before the
				// adapter is built below, because the adapter receives stopped.
				if (started == true && now > endTime && 0 != endTime) {
					endTimeTv.setText(getString(R.string.TouPiaoAppHadStop));
					resultEndTimeTv.setText(getString(R.string.TouPiaoAppHadStop));
					stopped = true;
				}
				titleTv.setText(voteInfo.getTitle());
				resultTitleTv.setText(voteInfo.getTitle());
				totalTv.setText(String.valueOf(voteInfo.getJoinCount()));
				resultTotalTv.setText(String.valueOf(voteInfo.getJoinCount()));
				descTv.setText(voteInfo.getDescription());
				resultDescTv.setText(voteInfo.getDescription());
				titleTv.setText(voteInfo.getTitle());
				resultTitleTv.setText(voteInfo.getTitle());
				itemList = voteInfo.getItems();
				// When the server says to show results, only the result list appears, and the
				// submit button is hidden.
				if (voteInfo.isShowResult()) {
					submitButton.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					choiceList.setVisibility(View.GONE);
					resultAdapter = new VoteResultAdapter(itemList, activity);
					resultList.setAdapter(resultAdapter);
				} else {
					submitButton.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					choiceList.setVisibility(View.VISIBLE);
					if (AppUtils.isEqual("thumb", voteInfo.getType())) {
						showThumb = true;
						// A maximum of 0 means no limit, so the item count is used instead: 5
						// items allow up to 5 choices. The last argument is true only for the
						// thumb type.
						if (voteInfo.getMaxSelect() == 0) {
							choiceAdapter = new VoteChoiceAdapter(itemList, activity, itemList.size(), stopped, true);
						} else {
							choiceAdapter = new VoteChoiceAdapter(itemList, activity, voteInfo.getMaxSelect(), stopped, true);
						}

					} else {
						if (voteInfo.getMaxSelect() == 0) {
							choiceAdapter = new VoteChoiceAdapter(itemList, activity, itemList.size(), stopped, false);
						} else {
							choiceAdapter = new VoteChoiceAdapter(itemList, activity, voteInfo.getMaxSelect(), stopped, false);
						}
					}
					choiceList.setAdapter(choiceAdapter);
				}
				break;
			}
			// By now the submit thread has replaced voteInfo with the reply data, so the headers
			// show the updated join count.
			case 2: {
				AppUtils.showToast(activity, getString(R.string.TouPiaoAppSuccess));
				titleTv.setText(voteInfo.getTitle());
				resultTitleTv.setText(voteInfo.getTitle());
				totalTv.setText(String.valueOf(voteInfo.getJoinCount()));
				resultTotalTv.setText(String.valueOf(voteInfo.getJoinCount()));
				descTv.setText(voteInfo.getDescription());
				resultDescTv.setText(voteInfo.getDescription());
				titleTv.setText(voteInfo.getTitle());
				resultTitleTv.setText(voteInfo.getTitle());
				submitButton.setClickable(false);
				submitButton.setVisibility(View.GONE);
				itemList = voteInfo.getItems();
				// If the reply carries no items, the choice list stays visible, but its button is
				// already hidden.
				if (!AppUtils.isEmpty(itemList)) {
					resultList.setVisibility(View.VISIBLE);
					choiceList.setVisibility(View.GONE);
					resultAdapter = new VoteResultAdapter(itemList, activity);
					resultList.setAdapter(resultAdapter);
				}
				break;
			}
			case 0: {
				loadingHelper.showError(false);
				AppUtils.showToast(activity, getString(R.string.wrong_data_null));
				break;
			}
			case 6: {
				AppUtils.showToast(activity, errorMessage);
				break;
			}
			// Hides the vote content while the retry view is shown; tapping it reloads through
			// onClick.
			case 4: {
				loadingHelper.showError(true);
				listLayout.setVisibility(View.GONE);
				AppUtils.showToast(activity, R.string.net_isnot_response);
				break;
			}
			}
		}
	};

	/**
	 * 加载投票列表子线程
	 * */
	public class LoadVoteThread extends Thread {
		@Override
		public void run() {
			try {
				voteInfo = DrabeTro.getApiClient().getVoteContent(contentId);
				if (!AppUtils.isNull(voteInfo)) {
					AppUtils.sendMessage(handler, 1);
				} else {
					AppUtils.sendMessage(handler, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// a failed load (timeout, server error) offers the retry view, as without a network
				AppUtils.sendMessage(handler, 4);
			}
		}
	}

	/**
	 * Carries the user info captured when submit was tapped through the captcha dialog. When a
	 * code is entered, it runs the parent's handling first and then sends the vote.
	 */
	public class VoteSubmitCallback extends VoteCodeCallback

	{
		private UserInfo userInfo;

		public VoteSubmitCallback(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

		@Override
		public void onCodeSubmit(String captchaId, String captchaCode) {
			super.onCodeSubmit(captchaId, captchaCode);
			submitVote(userInfo, captchaId, captchaCode);
		}
	}

	/**
	 * 点击确定按钮 提交投票
	 */
	private void submitVote(final UserInfo userInfo, final String captchaId, final String captchaCode) {
		// The reply's state flag picks the branch. When true, its data object becomes the new
		// voteInfo. When false, its message is shown, or message 0 is posted if the message is
		// empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses selectedIds as onClick left it, and the token of the user captured at
					// tap time.
					JSONObject response = DrabeTro.getApiClient().vote(contentId, selectedIds, userInfo.getToken(), captchaId, captchaCode);
					if (response.getBoolean("state")) {
						voteInfo = new VoteInfo(response.getJSONObject("data"));

						if (!AppUtils.isNull(voteInfo)) {
							submitted = true;
							AppUtils.sendMessage(handler, 2);
						} else {
							AppUtils.sendMessage(handler, 0);
						}
					} else {
						errorMessage = response.getString("message");
						if (!AppUtils.isEmpty(errorMessage)) {
							AppUtils.sendMessage(handler, 6);
						} else {
							AppUtils.sendMessage(handler, 0);
						}
					}
				} catch (ApiException e) {
					AppUtils.sendMessage(handler, 0);
				} catch (JSONException e) {
					AppUtils.sendMessage(handler, 0);
				} catch (DataException e) {
					AppUtils.sendMessage(handler, 0);
				}
			}
		}).start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vote_detail;
	}

	@Override
	public void onClick(View v) {
		// The share text ends up as the vote description. If reading voteInfo throws, it stays a
		// single space.
		String text = " ";
		try {
			text = voteInfo.getTitle() + "###" + voteInfo.getUrl() + "###" + voteInfo.getDescription();
			text = voteInfo.getDescription();
		} catch (Exception e) {
		}
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		case R.id.signSendBtn:
			UserInfo userInfo = AppUtils.getUserInfo(activity);
			// Checks run in order: already voted, not yet started, already stopped, then whether
			// anything is selected. Each of the first three shows an alert and stops.
			if (submitted) {
				AppUtils.showAlert(activity, this.getString(R.string.WenXinTip), this.getString(R.string.TouPiaoAppHadSuccess));
				break;
			}
			if (!started) {
				AppUtils.showAlert(activity, this.getString(R.string.WenXinTip), this.getString(R.string.TouPiaoAppNotStart));
				break;
			}
			if (stopped) {
				AppUtils.showAlert(activity, this.getString(R.string.WenXinTip), this.getString(R.string.TouPiaoAppHadStop));
				break;
			}
			// The selection is read through a static method on the adapter class, after checking
			// that an adapter exists. Before the vote loads there is no adapter, so the toast is
			// shown.
			if (AppUtils.isNull(choiceAdapter) || VoteChoiceAdapter.getSelected().size() == 0) {
				AppUtils.showToast(activity, R.string.HadNotChooseItem);
			} else {
				selected = VoteChoiceAdapter.getSelected();
				// Example: one id 4 gives "[4]". Ids 3, 7 and 9 append "[3", ",7", ",9]" to give
				// "[3,7,9]".
				if (selected.size() == 1) {
					selectedIds = "[" + selected.get(0).getId() + "]";
				} else {
					StringBuilder builder = new StringBuilder();
					int size = selected.size();
					for (int i = 0; i < size; i++) {
						if (i == 0) {
							builder.append("[" + selected.get(i).getId());
						} else {
							if (i == selected.size() - 1) {
								builder.append("," + selected.get(i).getId() + "]");
							} else {
								builder.append("," + selected.get(i).getId());
							}
						}
					}
					selectedIds = builder.toString();
				}
				if (AppUtils.isEmpty(selectedIds)) {
					AppUtils.showToast(activity, R.string.HadNotChooseItem);
					break;
				}
				// The vote is sent only from the dialog's callback, after a captcha code is
				// entered. The dialog's code input is then passed to AppUtils.showDialog.
				VoteCodeDialog voteCodeDialog = new VoteCodeDialog(this, new VoteSubmitCallback(userInfo), contentId);
				voteCodeDialog.show();
				AppUtils.showDialog(activity, voteCodeDialog.codeInput);
			}
			break;
		case R.id.send_btn:
			// Sharing needs both a content id and a vote object. It passes the vote's url, thumb
			// and title along with the text.
			if (contentId == 0 || AppUtils.isNull(voteInfo)) {
				AppUtils.showToast(activity, R.string.FuntionCantBeUsed);
			} else {
				AppUtils.showShare(activity, false, null, text, voteInfo.getUrl(), voteInfo.getThumb(), voteInfo.getTitle());
			}
			break;
		// Tap on the retry view shown after a failed load.
		case R.id.re_content_with_imageView:
			loadingHelper.showLoading();
			loadVoteDetail();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		activity = DrabeTroVoteDetail.this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		screenWidth = DensityUtil.getScreenWidth(this);
		MyRelativeLayout allLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		allLayout.setActivity(activity);
		// An empty vote object is put in place so that onClick can read it before the load
		// finishes.
		voteInfo = new VoteInfo();
		TextView share = (TextView) findViewById(R.id.send_btn);
		TextView goBackBtn = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity, goBackBtn, R.string.txicon_goback_btn);
		ThemeIconUtils.setIconText(activity, share, R.string.txicon_share_btn);
		share.setOnClickListener(this);
		goBackBtn.setOnClickListener(this);
		TextView pageTitleTv = (TextView) findViewById(R.id.title_tv);
		pageTitleTv.setText(getString(R.string.TouPiaoApp));
		// Two separate header views are inflated from the same layout, because one view can sit in
		// only one list. The handler fills both copies.
		headView = LayoutInflater.from(DrabeTroVoteDetail.this).inflate(R.layout.activity_vote_head_detail, null);
		choiceList = (ListView) findViewById(R.id.vote_choiceList);
		choiceList.setSelector(R.color.transparent);
		choiceList.setCacheColorHint(0);
		choiceList.setVisibility(View.VISIBLE);
		choiceList.addHeaderView(headView);
		choiceList.setDivider(null);
		choiceList.setDividerHeight(0);
		View buttonView = LayoutInflater.from(activity).inflate(R.layout.vote_item_button, null);
		submitButton = (Button) buttonView.findViewById(R.id.signSendBtn);
		submitButton.setOnClickListener(this);
		submitButton.setText(getString(R.string.SubmitBaoliao));
		// The submit button sits in the choice list's footer and cannot be selected as a list
		// item.
		choiceList.addFooterView(buttonView, null, false);
		ThemeIconUtils.applySecondaryThemeToView(activity, R.id.signSendBtn);
		resultHeadView = LayoutInflater.from(DrabeTroVoteDetail.this).inflate(R.layout.activity_vote_head_detail, null);
		resultList = (ListView) findViewById(R.id.show_result_choiceList);
		resultList.setVisibility(View.GONE);
		resultList.setSelector(R.color.transparent);
		resultList.setCacheColorHint(0);
		resultList.addHeaderView(resultHeadView);
		titleTv = (TextView) headView.findViewById(R.id.news_title);
		totalTv = (TextView) headView.findViewById(R.id.jion_total);
		whatTv = (TextView) headView.findViewById(R.id.jion_what);
		whatTv.setText(getString(R.string.jionVote));
		endTimeTv = (TextView) headView.findViewById(R.id.endtime);
		descTv = (TextView) headView.findViewById(R.id.description_tv);
		resultTitleTv = (TextView) resultHeadView.findViewById(R.id.news_title);
		resultTotalTv = (TextView) resultHeadView.findViewById(R.id.jion_total);
		resultWhatTv = (TextView) resultHeadView.findViewById(R.id.jion_what);
		resultWhatTv.setText(getString(R.string.jionVote));
		resultEndTimeTv = (TextView) resultHeadView.findViewById(R.id.endtime);
		resultDescTv = (TextView) resultHeadView.findViewById(R.id.description_tv);

		loadingHelper = new LoadingHelper(activity, this);
		listLayout = (LinearLayout) findViewById(R.id.listview_layout);
		// A missing extra or a value of 0 leaves contentId at 0.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		loadingHelper.showLoading();
		if (contentId != 0) {
			// A record is inserted only if none exists yet for this id, so reopening the same vote
			// adds no duplicate. The helper is closed right after.
			NewsDealRecord record = new NewsDealRecord();
			record.setContentId(contentId);
			record.setStatus(0);
			record.setType(1);
			NewsDealDBHelper helper = new NewsDealDBHelper(this);
			if (!helper.exists(contentId)) {
				helper.insert(record);
			}
			helper.close();
			loadVoteDetail();
		} else {
			AppUtils.sendMessage(handler, 0);
		}

	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 加载投票详细信息的方法
	 */
	private void loadVoteDetail() {
		// Without a network, message 4 is posted at once and no thread starts. Otherwise the list
		// is hidden until message 1 shows it again.
		if (AppUtils.isNetworkAvailable(activity)) {
			listLayout.setVisibility(View.GONE);
			new LoadVoteThread().start();
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the shared exit transition; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The same exit path as the cancel button: finish, then apply the shared transition.
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume so each visit is counted as a session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
