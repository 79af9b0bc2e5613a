/*
 * Shows the comment list of one topic, whose id arrives as the "topicid" intent extra, and lets
 * the user post a comment, reply to one, upvote it or report it. Network calls run on plain worker
 * threads or in a CommentLoadTask, and each outcome reaches the main thread as a numbered message
 * to messageHandler, which changes the shared comments list and refreshes the adapter built on it.
 * Tapping a row stores that comment in the popup menu, and the menu's items then act on it by
 * message codes 17 and 18 or by setting replyId and replyTarget for the next post. A topic id of 0
 * shows an alert instead of loading.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.CommentAdapter;
import com.drabetro.mobile.model.CommentDetail;
import com.drabetro.mobile.model.CommentResult;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.activity.comment.CommentPopMenu;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.refresh.FooterLoadingLayout;
import com.drabetro.mobile.view.refresh.PullToRefreshBase;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroComment extends DrabeTroAbscractActivity implements View.OnClickListener{

	private ListView lv;
	private CommentAdapter adapter;
	/**
	 * The list given to CommentAdapter in onCreate, so the adapter shows whatever is put here. It
	 * is cleared and refilled in handler cases 0 and 5 and in onLoadFinished, all on the main
	 * thread, and each change is followed by notifyDataSetChanged.
	 */
	private List<ListItem> comments;
	private LoadingHelper loader;
	private ProgressBar progressBar;
	private PullToRefreshListView refreshList;
	/**
	 * Popup with the three labels set in onCreate. It holds the comment last tapped in the list,
	 * which handleMessage reads on every message and which the reply item reads for replyId and
	 * replyTarget.
	 */
	CommentPopMenu<CommentDetail> menu;
	private Activity activity;
	private int topicId;
	private EditText contentEdit;
	private View inputLayout,bottomLayout;
	/**
	 * Created once in onCreate and reused: most handler cases call setText and then show on it
	 * instead of making a new Toast.
	 */
	Toast toast;
	private ImageButton blankButton;
	/**
	 * Set to contentEdit in onCreate; the reply menu item focuses it.
	 */
	private EditText activeEditText;
	/**
	 * Comment id passed to postComment as the comment being answered; 0 posts a top-level comment.
	 * The reply menu item sets it, and opening the editor from the input field or blank button, or
	 * a successful post, sets it back to 0.
	 */
	private int replyId=0;
	/**
	 * Author id of the comment being answered, also passed to postComment. The send button sets it
	 * to 0 only when the comment login type is not 1.
	 */
	int replyTarget=0;

	public void setActiveEditText(EditText activeEditText) {
		this.activeEditText = activeEditText;
	}

	public EditText getActiveEditText() {
		return activeEditText;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes with the exit transition and returns true; other keys reach the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * inputLayout is the collapsed entry row and bottomLayout the editor with send and cancel; the
	 * branches below swap which of the two is visible.
	 */
	public void onClick(View v) {

		InputMethodManager imm =  (InputMethodManager)
		this.getSystemService(Context.INPUT_METHOD_SERVICE);

		switch (v.getId()) {
		/**
		 *退出当前Activity 
		 */
		case R.id.cancel_btn:
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			activity.finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
			/**
			 * 进入输入界面
			 */
		case R.id.input_comment_edit:
			inputLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			contentEdit.requestFocus();
			// Opening from the entry field discards a reply id left by an earlier reply choice, so
			// the post goes to the topic.
			replyId = 0;
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;

		case R.id.comment_blank_imageBtn:
			// Without network the editor stays closed, and message 2 shows the no-response toast.
			if (AppUtils.isNetworkAvailable(activity)) {
				inputLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				replyId = 0;
				contentEdit.requestFocus();
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}else {
				AppUtils.sendMessage(messageHandler, 2);
			}
			break;
			/**
			 * 取消发表
			 */
		case R.id.comment_bottom_cancel_btn:
			inputLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			// Only the text is cleared here; replyId keeps its value until the editor is reopened
			// or a post succeeds.
			contentEdit.setText("");
			break;
		case R.id.comment_bottom_send_btn:
			// With login type 1 an empty token sends the user to the login screen and nothing is
			// posted. The activity's own intent is retargeted, so its extras, such as topicid, go
			// along with isRegistActivity set to 0.
			if(AppUtils.getAppSettings(activity).getCommentLoginType()==1){
				if (AppUtils.isEmpty(AppUtils.getUserInfo(activity).getToken())) {
					Intent intent  = getIntent();
					intent.setClass(activity, DrabeTroLoginActivity.class);
					intent.putExtra("isRegistActivity", 0);
					activity.startActivity(intent);
					ShareNavUtils.applyTransition(activity, 0);
					break;
				}
			}else{
				replyTarget = 0;
			}
			//评论
			final String content = contentEdit.getText().toString();
			// Empty text gives a toast and returns before the progress bar is shown or any thread
			// is started.
			if (AppUtils.isEmpty(content)) {
				AppUtils.showToast(activity, R.string.CommentContentNotNull);
				contentEdit.requestFocus();
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
			// The post and the first-page reload run off the main thread; message 5 closes the
			// input and refreshes the list, and message 6 shows the failure, also after an
			// ApiException.
			new Thread(new Runnable() {
				public void run() {
					try {
						if(DrabeTro.getApiClient().postComment(activity, topicId, AppUtils.getUserInfo(activity).getToken(), replyId, content,replyTarget)){
							replyId = 0;
							// the shown list is replaced on the main thread, in case 5
							messageHandler.obtainMessage(5, adapter.loadFirstPage(null)).sendToTarget();
						}else {
							AppUtils.sendMessage(messageHandler, 6);
						}
					} catch (ApiException e) {
						e.printStackTrace();
						AppUtils.sendMessage(messageHandler, 6);
					}
				}
			}).start();
			break;
		// Retry view: runs loadComments again.
		case R.id.re_content_with_imageView:
			loadComments();
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it uses the main
	 * thread's looper and every case below runs on the UI thread even when the message comes from
	 * a worker thread.
	 */
	private Handler messageHandler = new Handler(){

		public void handleMessage(Message msg) {
			// Read on every message; the threads of cases 17 and 18 capture these values, so they
			// act on the comment stored in the menu when the message was handled.
			final CommentDetail detail = menu.getComment();
			final UserInfo userInfo= AppUtils.getUserInfo(activity);
			switch (msg.what) {
			//刷新评论列表
			case 0:
				// A message 0 with no list leaves the data unchanged but still updates the loader
				// and blank button; onLoadFinished and the first-page ApiException path send it
				// that way.
				if (msg.obj != null) {
					comments.clear();
					comments.addAll((List<ListItem>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				refreshFooterState();
				break;
				//网络无响应
			case 2:
				// Both refresh indicators are ended so the list does not stay in its loading state
				// when the network is down.
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				updateRefreshTime();
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			case 1 :
				refreshFooterState();
				break;
			case 19:
				toast.setText("没有更多数据");
				toast.show();

				break;
			case 3:
				toast.setText(R.string.CommentContentNotNull);
				toast.show();
				break;
			case 4:
				toast.setText(R.string.CommentContentNotNull);
				toast.show();
				break;
			case 5:
				// The object is the first page reloaded right after a successful post; it replaces
				// the whole list, and the editor is closed, emptied and hidden.
				comments.clear();
				comments.addAll((List<ListItem>) msg.obj);
				progressBar.setVisibility(View.GONE);
				InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				contentEdit.setText("");
				inputLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				refreshFooterState();
				toast.setText(R.string.CommentSuccess);
				toast.show();
				break;
				/***
				 * 评论失败
				 */
			case 6:
				// A non-empty failure message is shown and then cleared, so
				// it is shown only once. Cases 8 and 9 follow the same pattern.
				progressBar.setVisibility(View.GONE);
				String  postFailureMessage = DrabeTro.getFailureMessage();
				if (AppUtils.isEmpty(postFailureMessage)) {
					toast.setText(R.string.CommentFaliure);
				}else {
					toast.setText(postFailureMessage);
					DrabeTro.setFailureMessage("");
				}
				toast.show();
				progressBar.setVisibility(View.GONE);
				break;
				//顶
			case 7:
				toast.setText(R.string.SurportSuccess);
				toast.show();
				// After a successful upvote the first page is reloaded so the row shows the new
				// state. Without network message 2 is sent; an ApiException is only printed and
				// the list stays as it was.
				new Thread( new Runnable() {
					public void run() {
						try {
							if(AppUtils.isNetworkAvailable(activity)){
								messageHandler.obtainMessage(0, adapter.loadFirstPage(null)).sendToTarget();
							}else{
								AppUtils.sendMessage(messageHandler, 2);
							}
						} catch (ApiException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;

				//点亮顶失败
			case 8:
				String supportFailureMessage =  DrabeTro.getFailureMessage();
				if (AppUtils.isEmpty(supportFailureMessage)) {
					toast.setText(R.string.SurportFailure);
				}else {
					toast.setText(supportFailureMessage);
					DrabeTro.setFailureMessage("");
				}
				toast.show();
				adapter.notifyDataSetChanged();
				refreshFooterState();
				break;
				//举报
			case 9:
				String reportFailureMessage =  DrabeTro.getFailureMessage();
				if (AppUtils.isEmpty(reportFailureMessage)) {
					toast.setText(R.string.ReportJUFailure);
				}else {
					toast.setText(reportFailureMessage);
					DrabeTro.setFailureMessage("");
				}
				toast.show();
				break;
			case 10:
				toast.setText(R.string.ReportJUSuccess);
				toast.show();
				adapter.notifyDataSetChanged();
				refreshFooterState();
				break;
			case 11:
				toast.setText(R.string.HadSurportFailure);
				toast.show();
				adapter.notifyDataSetChanged();
				refreshFooterState();
				break;
			case 12:
				toast.setText(R.string.HadReportJUFailure);
				toast.show();
				break;
			case 13:
				loader.showError(false);
				blankButton.setVisibility(View.GONE);
				AppUtils.showAlert(activity, getString(R.string.WenXinTip), 
						activity.getString(R.string.wrong_data_null));
				break;
			case 14:
				// Case 14 has no break and falls into default, which does nothing more.
				toast.setText(R.string.net_isnot_response);
				toast.show();
			default:
				break;
			// Cases after default are still matched by value; label order does not change the
			// result.
			case 23: 
				adapter.notifyDataSetChanged();
				refreshBlankState();
				break;
			// Sent when a load is asked for without network: the refresh indicators are ended and
			// refreshBlankState shows the error view if the list is empty.
			case 22:
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				updateRefreshTime();
				refreshBlankState();
				break;
			case 15:
				toast.setText("请填写内容之后发表");
				toast.show();
				break;
			case 16:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				break;
			case 17: 
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				new Thread(new Runnable() {
					public void run() {
						try {
							// A null result or an ApiException posts 8 (failure), a success posts 7
							// and anything else posts 11 (already upvoted).
							CommentResult result  = DrabeTro.getApiClient().supportComment(activity, detail.getCommentId(), userInfo.getToken());
							if(AppUtils.isNull(result)){
								AppUtils.sendMessage(messageHandler, 8);
								return;
							}else{
								if (result.isSuccess()) {
									AppUtils.sendMessage(messageHandler, 7);
								}else {
									AppUtils.sendMessage(messageHandler, 11);
								}
							}
						} catch (ApiException e) {
							e.printStackTrace();
							AppUtils.sendMessage(messageHandler, 8);
						}
					}
				}).start();
				break;
			case 18:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				new Thread(new Runnable() {
					public void run() {
						try {
							// Null result or ApiException posts 9 (report failed), success posts
							// 10 and any other result posts 12.
							CommentResult result = DrabeTro.getApiClient().reportComment(activity, detail.getCommentId(), userInfo.getToken());
							if(AppUtils.isNull(result)){
								AppUtils.sendMessage(messageHandler, 9);
							}else{
								if(result.isSuccess()){
									AppUtils.sendMessage(messageHandler, 10);
								}else {
									AppUtils.sendMessage(messageHandler, 12);
								}
							}
						} catch (ApiException e) {
							AppUtils.sendMessage(messageHandler, 9);
						}
					}
				}).start();
				break;
			}
		};
	};

	AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		// Position indexes the labels set in onCreate: 0 posts 17 (support), 1 opens the editor as
		// a reply, 2 posts 18 (report). The menu is dismissed after every item, known or not.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			//顶
			case 0:
				AppUtils.sendMessage(messageHandler, 17);
				break;
				//回复
			case 1:
				inputLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				getActiveEditText().requestFocus();
				InputMethodManager imm =  (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);

				/**
				 * 切换软键盘的显示状态
				 */
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				/**
				 * 获取需要回复的评论的Id；
				 */
				replyId = menu.getComment().getCommentId();
				// Ids are copied now because the next list tap replaces the menu's comment before
				// the send button is pressed.
				replyTarget=menu.getComment().getAuthorId();
				break;

			case 2:
				//举报
				AppUtils.sendMessage(messageHandler, 18);
				break;

			default:
				break;
			}
			menu.dismiss();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_comments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ActivityRegistry.register(this);

		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		// Menu width is three quarters of the screen width, for example 1080 px gives 810 px.
		menu = new CommentPopMenu<CommentDetail>(activity, dm.widthPixels*3/4);
		String[] labels = new String[3];
		labels[0] = "顶";
		labels[1] = "回复";
		labels[2] = "举报";
		menu.setItems(labels);
		menu.setOnItemClickListener(this.menuItemClickListener);
		findViewById(R.id.input_comment_edit).setOnClickListener(this);
		bottomLayout = findViewById(R.id.bottom_comment_layout);
		inputLayout = findViewById(R.id.input_comment_edit_layout);
		
		TextView bottomCancelBtn = (TextView)findViewById(R.id.comment_bottom_cancel_btn);
		ThemeIconUtils.setIconTextOnly(activity, bottomCancelBtn, R.string.txicon_comment_cancel);
		bottomCancelBtn.setOnClickListener(this);

		TextView bottomSendBtn = (TextView)findViewById(R.id.comment_bottom_send_btn);
		ThemeIconUtils.setIconTextOnly(activity, bottomSendBtn, R.string.txicon_comment_sure);
		bottomSendBtn.setOnClickListener(this);
		contentEdit = (EditText)findViewById(R.id.comment_bottom_Content);
		setActiveEditText(contentEdit);
		MyRelativeLayout all = (MyRelativeLayout)findViewById(R.id.all_layout);
		all.setActivity(activity);
		all.setEditText(contentEdit);

		blankButton = (ImageButton)findViewById(R.id.comment_blank_imageBtn);
		blankButton.setVisibility(View.GONE);
		blankButton.setOnClickListener(this);

		TextView title = (TextView)findViewById(R.id.title_tv);
		title.setText(getString(R.string.CommentsList));

		TextView send = (TextView)findViewById(R.id.send_btn);
		TextView cancel = (TextView)findViewById(R.id.cancel_btn);
		send.setVisibility(View.GONE);
		ThemeIconUtils.setIconText(activity, cancel, R.string.txicon_goback_btn);
		cancel.setOnClickListener(this);

		loader = new LoadingHelper(activity, this);
		loader.showLoading();

		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		refreshList = (PullToRefreshListView)findViewById(R.id.lv_item_news);

		// Pull-up is turned off but scroll loading is on; onPullUpToRefresh below is what loads
		// the next page.
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		lv = refreshList.getRefreshableView();

		lv.setDivider(getResources().getDrawable(R.drawable.news_list_line));

		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkAvailable(activity)) {
					// refreshFromTop is set before execute and read by the task's worker thread to
					// choose first page or next page.
					refreshFromTop = true;
					new CommentLoadTask().execute();
				}else{
					AppUtils.sendMessage(messageHandler, 22);
				}
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtils.isNetworkAvailable(activity)) {
					refreshFromTop = false;
					new CommentLoadTask().execute();
				}else{
					AppUtils.sendMessage(messageHandler, 22);
				}
			}
		});
		updateRefreshTime();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position is used directly as an index into comments, and every item is
				// treated as a CommentDetail.
				CommentDetail detail = (CommentDetail)comments.get(position);
				menu.setComment(detail);
				// The first visible row passes 0 to showAt; any other row passes its list
				// position.
				if (lv.getFirstVisiblePosition()==position) {
					menu.showAt(view,0);
				}else {
					menu.showAt(view,position);
				}
			}
		});
		Intent intent = getIntent();
		// A missing extra gives 0, which sends message 13 below instead of loading.
		topicId = intent.getIntExtra("topicid", 0);
		comments = new ArrayList<ListItem>();
		adapter = new CommentAdapter(activity, activity, comments,topicId);
		lv.setAdapter(adapter);
		if (topicId !=0) {
			loadComments();
		}else {
			AppUtils.sendMessage(messageHandler, 13);
		}

	}

	/**
	 * With network it shows the loading view and starts a pull refresh on the list; without
	 * network it sends message 22.
	 */
	private void loadComments(){
		if(AppUtils.isNetworkAvailable(activity)){
			loader.showLoading();
			refreshList.doPullRefreshing(true, 50);
		}else{
			AppUtils.sendMessage(messageHandler, 22);
		}
	}
	private boolean refreshFromTop = true;
	private boolean hasMoreData = true;
	/**
	 * Each refresh makes a new task, so firstPage and nextPage start null and onLoadFinished adds
	 * only what this run loaded.
	 */
	private class CommentLoadTask extends AsyncTask<Void, Void, String[]> {
		// what the worker loaded, put into the adapter's list on the main thread (onLoadFinished)
		private List<ListItem> firstPage, nextPage;
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... args) {
			return fetchComments(args);
		}

		@Override
		protected void onPostExecute(String[] result) {
			onLoadFinished(result);
		}
		/**
		 * Runs on the worker thread and always returns null. A non-empty page is kept for
		 * onLoadFinished and hasMoreData is taken from the stored page info; a null or empty page
		 * sets hasMoreData to false.
		 */
		protected String[] fetchComments(Void... args) {
			if (!refreshFromTop) {
				try {
					List<ListItem> cs = adapter.loadNextPage(null);
					if (!AppUtils.isNull(cs)&&cs.size()>0) {
						nextPage = cs;
						PageInfo info = ChannelDao.getPageInfo(activity, -6, topicId+"", "app:comment");
						hasMoreData = info.hasMore();
					}else {
						hasMoreData = false;
					}

				} catch (ApiException e) {
					e.printStackTrace();
				}
			}else {
				try {
					List<ListItem> cs = adapter.loadFirstPage(null);
					if (!AppUtils.isNull(cs)&&cs.size()>0) {
						firstPage = cs;
						PageInfo info = ChannelDao.getPageInfo(activity, -6, topicId+"", "app:comment");
						// After a first-page load the adapter's page is set to 2, so the next
						// loadNextPage continues after the first page instead of loading it again.
						adapter.setPage(2);
						hasMoreData = info.hasMore();
					}else {
						hasMoreData = false;
					}

				} catch (ApiException e) {
					// On a first-page error message 0 carries no list, so the current rows stay;
					// onLoadFinished then sends 0 a second time.
					AppUtils.sendMessage(messageHandler, 0);
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread. A first page replaces the rows and a next page is appended; for
		 * example 10 rows plus a next page of 10 gives 20.
		 */
		protected void onLoadFinished(String[] result) {
			if (firstPage != null) {
				comments.clear();
				comments.addAll(firstPage);
			}
			if (nextPage != null) {
				comments.addAll(nextPage);
			}
			adapter.notifyDataSetChanged();
			AppUtils.sendMessage(messageHandler,0);
			refreshList.onPullDownRefreshComplete();
			refreshList.onPullUpRefreshComplete();
			// Passes the flag worked out in fetchComments, false after an empty page, to the list.
			refreshList.setHasMoreData(hasMoreData);
			updateRefreshTime();
			super.onPostExecute(result);
		}
	}

	private void updateRefreshTime() {
		// The refresh label shows the current time as formatted by DateUtil.
		String  s =  DateUtil.formatTime(System.currentTimeMillis());
		refreshList.setLastUpdatedLabel(s);
	}

	//刷新状态
	private void refreshBlankState() {
		// Empty list shows the loader's error view; otherwise the loader is hidden. The blank
		// button is hidden in both cases.
		blankButton.setVisibility(View.GONE);

		if (comments.size() > 0) {
			loader.hideLoading();
		} else {
			loader.showError(true);
		}
	}
	//刷新footer状态
	private void refreshFooterState() {
		// The loader is always hidden; with no rows the blank button is shown and the footer hint
		// is set to a single space so it shows no text.
		loader.hideLoading();
		if (comments.size()>0) {
			blankButton.setVisibility(View.GONE);
		}else {
			blankButton.setVisibility(View.VISIBLE);
			((FooterLoadingLayout)refreshList.getFooterLoadingLayout()).getmHintView().setText(" ");
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the entry added by ActivityRegistry.register in onCreate.
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	@Override
    public void onPause() {
	    super.onPause();
	    // Paired with MobclickAgent.onResume in onResume, so the analytics session covers the time
	    // this screen is in the foreground.
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
