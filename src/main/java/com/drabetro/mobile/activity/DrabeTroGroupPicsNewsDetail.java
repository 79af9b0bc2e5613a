/*
 * Shows one picture-set article as a full-screen gallery you can swipe, and lets the user step on
 * to the next article in the list that PullToRefreshSampleActivity holds. onCreate wires the views
 * and reads the starting list index. refreshState then picks the article, updates the favorite
 * icon and calls loadContent, whose ImageLoadThread fetches the content on a worker thread and
 * posts message 1 to the handler. The handler builds PicturePagerAdapter, which adds a blank page
 * at each end of the picture list; onPageSelected treats the first blank page as exit and the last
 * as next article or bounce-back. Toolbar buttons in onClick favorite, comment on, share and save
 * the current picture, using the loaded content, the shared toast and the share popup.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comment.DrabeTroCyComment;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.DrabeTroContent;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.model.DrabeTroListItem;
import com.drabetro.mobile.model.FavoriteRecord;
import com.drabetro.mobile.model.PicItem;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.drabetro.mobile.photoview.PhotoView;
import com.drabetro.mobile.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.PictureChildViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;
import com.drabetro.mobile.group.Md5Util;

/**
 * 组图正文
 * 
 */
public class DrabeTroGroupPicsNewsDetail extends FragmentActivity implements
		OnClickListener {

	/**
	 * Id of the article shown, taken from itemList in refreshState and used for favorites,
	 * comments and loadContent; while it is 0, the toolbar actions show the unavailable message.
	 */
	private int contentId = 0;
	private String savedPath;
	private TextView favoriteButton;
	private PictureChildViewPager pager;
	/**
	 * Position of the current article in itemList; it stays -1 until the intent's contentid extra
	 * supplies one, and swiping onto the trailing page adds one to it when hasNext holds.
	 */
	private int currentIndex = -1;
	DrabeTroContent content = new DrabeTroContent();
	float touchStartX = 0;
	float touchStartY = 0;
	boolean isZoomed = false;
	float scale = 1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DrabeTroItemBase item = new DrabeTroItemBase();
	/**
	 * Article list shared from PullToRefreshSampleActivity; the trailing page reads the next
	 * entry's title from it.
	 */
	LinkedList<DrabeTroListItem> itemList = null;
	/**
	 * Set by refreshState from currentIndex and the size of itemList; hasNext decides whether the
	 * trailing page moves to the next article or bounces back.
	 */
	private boolean hasPrevious = false;
	private boolean hasNext = false;
	private Activity activity;

	/**
	 * One toast is reused for every message, so new text replaces the text already on screen
	 * instead of stacking a second toast.
	 */
	Toast toast;
	/** 显示图标逻辑 */
	DisplayImageOptions imageOptions;
	/**
	 * Popup with the Sina, QQ, SMS and email share buttons, all routed to onClick; back, comment
	 * and favorite dismiss it when it is showing.
	 */
	private PopupWindow sharePopup;
	private View sharePopupView;

	private LayoutInflater inflater;
	private View bottomToolLayout, bottomDownloadLayout;
	private RelativeLayout galleryLayout;
	private TextView titleView, numberView, noteView;
	/**
	 * Static, so it outlives this activity; onCreate decodes it from the raw loading drawable and
	 * passes it through MediaFileUtil.shrinkTo20.
	 */
	public static Bitmap loadingBitmap;

	/**
	 * Picture list of the loaded content, written by ImageLoadThread; once PicturePagerAdapter
	 * wraps it, it also holds the two padding items, so its indexes match pager positions.
	 */
	List<PicItem> pictures;

	/**
	 * Runs on the UI thread and does the view work that worker threads ask for through
	 * AppUtils.sendMessage.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes used by this handler: 1 content loaded, 2 no content id or none loaded,
			// 4 no network or a failed load, 5 bounce back from the trailing page, 6 show the save
			// result.
			case 1:

				// The adapter inserts a blank item at both ends of pictures, so 3 pictures become
				// 5 pages, with pages 0 and 4 as padding.
				PicturePagerAdapter adapter = new PicturePagerAdapter(pictures);
				pager.setAdapter(adapter);
				content.getContentId();
				// Moving to page 1 skips the leading padding page, which would finish the activity
				// if it were selected.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pager.setCurrentItem(1);
					}
				}, 100);
				break;
			case 4:
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			case 2:
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			case 5:
				// Returns from the trailing page to the last real picture: with 3 pictures the
				// padded size is 5, so this selects page 3.
				pager.setCurrentItem(pictures.size() - 2);
				break;
			case 6:
				// savedPath holds either the path MediaFileUtil returned or the failure text set
				// before the save started.
				toast.setText(savedPath);
				toast.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The activity's own intent is the base for the comment and share screens, so its existing
		// extras go along with the ones added below.
		Intent intent = this.getIntent();
		String defaultContent = " ";
		// The share text ends up as the content summary; if reading the content throws, it stays a
		// single space.
		try {
			defaultContent = content.getTitle() + "###"
					+ content.getUrl() + "###" + content.getSummary();
			defaultContent = content.getSummary();
		} catch (Exception e) {
		}
		switch (v.getId()) {
		case R.id.tool_back_imgBtn:
			if (sharePopup.isShowing())
				sharePopup.dismiss();
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		case R.id.tool_comment_imgBtn:
			if (sharePopup.isShowing())
				sharePopup.dismiss();
			// Comments need a loaded article, and 0 is the initial contentId.
			if (contentId == 0 || AppUtils.isNull(content)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			AppSettings setting = AppUtils.getAppSettings(activity);
			// A zero in any of these means commenting is off for the article or the app, or the
			// article has no topic, so an alert is shown in place of the comment screen.
			if (content.getAllowComment() == 0
					|| setting.getCommentEnabled() == 0
					|| content.getTopicId() == 0) {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip),
						activity.getString(R.string.CantComment));
				break;
			}
			// A non-empty Cy app id selects the DrabeTroCyComment screen; otherwise the built-in
			// comment screen is used.
			if (!AppUtils.isEmpty(setting.getCyAppId()))
				intent.setClass(activity, DrabeTroCyComment.class);
			else
				intent.setClass(activity, DrabeTroComment.class);
			intent.putExtra("title", content.getTitle());
			intent.putExtra("topicid", content.getTopicId());
			activity.startActivity(intent);
			ShareNavUtils.applyTransition(activity, 0);
			break;

		case R.id.tool_favorite_imgBtn:
			if (sharePopup.isShowing())
				sharePopup.dismiss();
			if (contentId == 0 || AppUtils.isNull(content)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			// The record is built from item with type 2 and the current time in seconds as
			// formatted by DateUtil; if formatting throws, setTime is skipped.
			FavoriteRecord record = new FavoriteRecord(
					item);
			record.setContentId(contentId);
			record.setType(2);
			try {
				record.setTime(DateUtil.formatTime(String
						.valueOf(System.currentTimeMillis() / 1000)));
			} catch (Exception e) {
			}
			FavDBHelper fd = new FavDBHelper(activity);
			// Each press toggles the favorite: an existing record is deleted, otherwise one is
			// inserted, and the icon and toast text change only when that database call returns
			// true.
			if (fd.exists(contentId)) {
				if (fd.delete(contentId)) {
					toast.setText(R.string.UnFav);
					ThemeIconUtils.setIconTextWithColor(activity, favoriteButton,
							R.string.txicon_to_favorite, R.color.black);
				}
			} else {
				if (fd.insert(record)) {
					toast.setText(R.string.ToFav);
					ThemeIconUtils.setIconTextWithColor(activity, favoriteButton,
							R.string.txicon_favorited, R.color.black);
				}
			}
			fd.close();
			toast.show();
			break;
		case R.id.tool_free_imgBtn:
			if (contentId == 0 || AppUtils.isNull(content)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			// Opens the share panel through AppUtils.showShare with the summary text, URL,
			// thumbnail and title of the content.
			AppUtils.showShare(activity, false, null, defaultContent,
					content.getUrl(), content.getThumb(), content.getTitle());
			break;
		case R.id.tool_comment_download_back:
			if (sharePopup.isShowing())
				sharePopup.dismiss();
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		case R.id.tool_comment_download:
			// Default message; the worker thread replaces it with the saved path when the save
			// succeeds.
			// Nothing to save until the content has loaded.
			if (AppUtils.isEmpty(pictures)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			savedPath = getString(R.string.saveFaliure);
			// currentPage is a pager position, which matches the padded pictures list; it starts
			// at 0, the blank padding item, until onPageSelected sets a picture page.
			final String picUrl = pictures.get(currentPage).getImageUrl();
			if (AppUtils.isNetworkAvailable(activity)) {
				// The download and file write run off the UI thread, and message 6 reports the
				// result both on success and on FileNotFoundException.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The file name is the MD5 of the URL followed by the URL's text from
							// its last dot, so a URL ending in /a.jpg is saved as that hash plus
							// .jpg.
							savedPath = MediaFileUtil.saveBitmap(
									Md5Util.md5(picUrl)
											+ picUrl.substring(picUrl
													.lastIndexOf(".")), MediaFileUtil
											.downloadBitmap(picUrl));
							AppUtils.sendMessage(handler, 6);
						} catch (FileNotFoundException e) {
							AppUtils.sendMessage(handler, 6);

						}
					}
				});
				t.start();
			} else {
				// With no network the save is not attempted and message 4 shows the no-network
				// toast.
				AppUtils.sendMessage(handler, 4);
			}
			break;
		case R.id.share_sina_btn:
			// Opens DrabeTroShare with the platform in shareType and transmitOrComent set to 0,
			// then closes the popup.
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", defaultContent);
			activity.startActivity(intent);
			sharePopup.dismiss();
			break;
		case R.id.share_qq_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", defaultContent);
			activity.startActivity(intent);
			sharePopup.dismiss();
			break;
		case R.id.share_sms_btn:
			sharePopup.dismiss();
			try {
				// smsto: with no number opens a message composer with the share text as its body;
				// if starting it throws, the unavailable toast is shown.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", defaultContent);
				activity.startActivity(mIntent);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.share_email_btn:
			// Sends the share text through a chooser of apps that handle message/rfc822, with
			// fixed To and CC recipients and a localized subject.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] emailAddress = { "editor@mail.example" };
			String[] emailAddressCC = { "editor@mail.example" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					emailAddress);
			emailIntent
					.putExtra(android.content.Intent.EXTRA_CC, emailAddressCC);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					defaultContent);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					activity.getString(R.string.ShareArticalLink));
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent,
					activity.getString(R.string.Send)));
			sharePopup.dismiss();
			break;
		default:
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature and the fullscreen flags come before setContentView, because
		// Android requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_groupitem_detail);
		// Pictures are cached in memory and on disk and decoded as RGB_565 at EXACTLY scale, and
		// the view is reset before each load.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.weibo_default_pic)// 设置图片加载/解码过程中错误时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading()
				.cacheOnDisc().cacheInMemory()
				.displayer(new SimpleBitmapDisplayer()).build();

		loadingBitmap = MediaFileUtil.shrinkTo20(BitmapFactory
				.decodeStream(getResources().openRawResource(R.drawable.loading)));
		ActivityRegistry.register(this);

		activity = this;

		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		// The screen width from these metrics gives the share popup its full width.
		DisplayMetrics dm = new DisplayMetrics();
		DrabeTroGroupPicsNewsDetail.this.getWindowManager()
				.getDefaultDisplay().getMetrics(dm);

		bottomToolLayout = findViewById(R.id.bottom_tool_layout);
		bottomDownloadLayout = findViewById(R.id.bottom_tool_layout_download);
		galleryLayout = (RelativeLayout) findViewById(R.id.grouppic_content_gallery_layout);
		titleView = (TextView) findViewById(R.id.image_title);
		numberView = (TextView) findViewById(R.id.image_number);
		noteView = (TextView) findViewById(R.id.image_note);
		pager = (PictureChildViewPager) findViewById(R.id.guidePages);
		// Keeps one page on each side alive, so the neighbouring padding page or picture is
		// already built when the user swipes.
		pager.setOffscreenPageLimit(1);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 is the leading padding page, so swiping back onto it closes the activity.
				if (position == 0) {
					activity.finish();
				} else if(position == pictures.size()-1){
					if(hasNext){
						hasPrevious = true;
						currentIndex +=1;
						refreshState();
					}else{
						AppUtils.sendMessage(handler, 5);
					}
				} else {
					AppUtils.log("arg0位置" + position);
					PicItem item = pictures.get(position);
					currentPage = position;
					titleView.setText(content.getTitle());
					// Subtracting 2 removes the padding pages when getPictures returns the padded
					// list, e.g. page 2 of 3 pictures reads 2/3.
					numberView.setText(position + "/" + (content.getPictures().size()-2));
					noteView.setText(item.getNote());
				}
			}
		});

		// Runs 100 ms after onCreate, before content has arrived; handler case 1 makes the same
		// move again once the adapter is set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(1);
			}
		}, 100);
		TextView backButton = (TextView) findViewById(R.id.tool_back_imgBtn);
		backButton.setOnClickListener(this);
		favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favoriteButton.setOnClickListener(this);
		TextView freeButton = (TextView) findViewById(R.id.tool_free_imgBtn);
		freeButton.setOnClickListener(this);
		TextView commentButton = (TextView) findViewById(R.id.tool_comment_imgBtn);
		commentButton.setOnClickListener(this);
		TextView downloadButton = (TextView) findViewById(R.id.tool_comment_download);
		downloadButton.setOnClickListener(this);
		TextView downloadBackButton = (TextView) findViewById(R.id.tool_comment_download_back);
		downloadBackButton.setOnClickListener(this);
		ThemeIconUtils.setIconText(activity, downloadBackButton, R.string.txicon_goback_btn);
		ThemeIconUtils.setIconText(activity, downloadButton, R.string.txicon_download_btn);
		ThemeIconUtils.setIconTextWithColor(activity, backButton, R.string.txicon_goback_btn, R.color.black);
		ThemeIconUtils.setIconTextWithColor(activity, commentButton, R.string.txicon_comment_btn, R.color.black);
		ThemeIconUtils.setIconTextWithColor(activity, favoriteButton,
				R.string.txicon_favorited, R.color.black);
		ThemeIconUtils.setIconTextWithColor(activity, freeButton, R.string.txicon_share_btn, R.color.black);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharePopupView = inflater.inflate(R.layout.share_pop_layout, null);
		// The popup spans the screen width and is a fixed 350 pixels high.
		sharePopup = new PopupWindow(sharePopupView, dm.widthPixels, 350);
		sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_sms_btn)
				.setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(
				this);
		sharePopupView.findViewById(R.id.share_sina_btn).setOnClickListener(
				this);
		// The contentid extra is used as an index into itemList, not as an article id; without the
		// extra, currentIndex stays -1.
		if (getIntent().getIntExtra("contentid", -1) != -1)
			currentIndex = getIntent().getIntExtra("contentid", -1);

		try {
			// Article passed by the caller; refreshState replaces it with the itemList entry when
			// it can index that list.
			item = (DrabeTroItemBase) getIntent()
					.getSerializableExtra("mDrabeTroItemBase");
		} catch (Exception e) {
			e.printStackTrace();
		}
		itemList = PullToRefreshSampleActivity.getItemList();
		refreshState();
	}

	int currentPage = 0;

	/**
	 * Selects the article at currentIndex, works out hasPrevious and hasNext from its place in
	 * itemList, syncs the favorite icon with FavDBHelper and starts the load. With a list of 5,
	 * index 0 gives next only, 4 gives previous only and 2 gives both; a one-item list gives
	 * neither.
	 */
	private void refreshState() {
		if (!AppUtils.isNull(itemList) && currentIndex != -1
				&& itemList.size() != 0) {
			contentId = itemList.get(currentIndex).getContentId();
			item = itemList.get(currentIndex);
		}
		int size = itemList.size();
		if (size == 1) {
			hasPrevious = false;
			hasNext = false;
		} else if (currentIndex == size - 1 && currentIndex - 1 >= 0) {
			hasPrevious = true;
			hasNext = false;
		} else if (currentIndex == 0 && currentIndex + 1 <= size - 1) {
			hasPrevious = false;
			hasNext = true;
		} else {
			hasPrevious = true;
			hasNext = true;
		}
		FavDBHelper fd = new FavDBHelper(activity);
		if (fd.exists(contentId)) {
			ThemeIconUtils.setIconTextWithColor(activity, favoriteButton,
					R.string.txicon_favorited, R.color.black);
		} else {
			ThemeIconUtils.setIconTextWithColor(activity, favoriteButton,
					R.string.txicon_to_favorite, R.color.black);
		}
		fd.close();
		// Only an id of -1 from itemList reports message 2; any other id, including the initial 0,
		// goes to loadContent.
		if (contentId != -1) {
			loadContent(contentId);
		} else {
			AppUtils.sendMessage(handler, 2);
		}
	}

	/**
	 * Pages over the content's pictures, with a blank page at each end that serves as the exit
	 * page and the next-article page.
	 */
	private class PicturePagerAdapter extends PagerAdapter {

		private List<PicItem> pictures;

		private LayoutInflater inflater;

		/**
		 * The items are added to the list passed in, not to a copy, so the activity's pictures
		 * field sees the padding too, and handler case 5 and the download button can index by
		 * pager position.
		 */
		PicturePagerAdapter(List<PicItem> pictures) {
			this.pictures = pictures;
			this.pictures.add(0, new PicItem());
			this.pictures.add(new PicItem());
			inflater = getLayoutInflater();
		}

		/**
		 * Removes the page view that instantiateItem added and returned as the page key.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		/**
		 * Inflates one page: padding pages show the centre text panel with the spinner hidden, and
		 * picture pages hide the panel and load their image asynchronously.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			imageView.setOnPhotoTapListener(new PhotoTapListener());
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			final PicItem item = pictures.get(position);

			RelativeLayout centerLayout = (RelativeLayout) imageLayout
					.findViewById(R.id.ceter_layout);
			TextView frontImagesText = (TextView) imageLayout
					.findViewById(R.id.front_images_text);
			TextView frontImagesName = (TextView) imageLayout
					.findViewById(R.id.front_images_name);
			if (position == 0) {
				centerLayout.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
				if (hasPrevious) {
				}

			} else if(position == pictures.size() - 1) {
				centerLayout.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
				// Names the next article from itemList at currentIndex + 1; that entry is read
				// only when hasNext is set.
				if (hasNext) {
					frontImagesText.setText(getString(R.string.next_images_text));
					frontImagesName.setText(""
							+ itemList.get(currentIndex + 1).getTitle());
				} else {
					frontImagesText
							.setText(getString(R.string.nonext_images_text));
					frontImagesName.setText("");
				}
			} else {
				centerLayout.setVisibility(View.GONE);
				imageLoader.displayImage(item.getImageUrl(), imageView, imageOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								// Turns the loader's failure type into a short English message for
								// the toast; any other type leaves the message null.
								String message = null;
								switch (failReason.getType()) {
								case IO_ERROR:
									message = "Input/Output error";
									break;
								case DECODING_ERROR:
									message = "Image can't be decoded";
									break;
								case NETWORK_DENIED:
									message = "Downloads are denied";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
								default:
									break;
								}
								Toast.makeText(activity, message,
										Toast.LENGTH_SHORT).show();
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, so a view belongs to an object only when the two are
			// equal.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No adapter state is saved, so pages are rebuilt from pictures after a restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * A tap on a picture switches between the full toolbar with the caption panel and the slim
		 * download bar.
		 */
		private class PhotoTapListener implements OnPhotoTapListener {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (bottomToolLayout.getVisibility() == View.VISIBLE) {
					bottomToolLayout.setVisibility(View.GONE);
					galleryLayout.setVisibility(View.GONE);
					bottomDownloadLayout.setVisibility(View.VISIBLE);
				} else {
					bottomToolLayout.setVisibility(View.VISIBLE);
					galleryLayout.setVisibility(View.VISIBLE);
					bottomDownloadLayout.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Removes the activity from ActivityRegistry, requests garbage collection and stops ShareSDK
	 * before the platform teardown.
	 */
	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		ShareSDK.stopSDK(activity);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the exit transition; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pause and resume are reported to MobclickAgent so the analytics can time this screen's
	 * session.
	 */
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

	/**
	 * Fetches the content on a worker thread, then hands the result to the UI thread through
	 * message 1; a failed fetch shows the no-data (2) or network (4) message.
	 */
	public class ImageLoadThread extends Thread {

		int contentId;

		public ImageLoadThread(int contentId) {
			this.contentId = contentId;
		}

		@Override
		public void run() {
			try {
				// content and pictures are written here on the worker thread, and the handler
				// builds the adapter from them after message 1.
				content = DrabeTro.getApiClient().getPictureContent(DrabeTroGroupPicsNewsDetail.this.contentId);
				pictures = content.getPictures();
				AppUtils.sendMessage(handler, 1);
			} catch (Exception e) {
				e.printStackTrace();
				// If the API call throws, content keeps its previous non-null value and 4 is sent;
				// a null result makes getPictures throw with content null, so 2 is sent.
				AppUtils.sendMessage(handler, content == null ? 2 : 4);
			}
		}
	}

	/**
	 * Starts the fetch when AppUtils reports a network; otherwise message 4 shows the no-network
	 * toast at once.
	 */
	public void loadContent(int contentId) {
		if (AppUtils.isNetworkAvailable(activity))
			new ImageLoadThread(contentId).start();
		else
			AppUtils.sendMessage(handler, 4);
	}
}
