/*
 * Drives a slide-out menu with a user header (image, login and register links) and a grid of app
 * shortcuts. On start the grid is filled from a cached JSON app list, then a worker thread reloads
 * it from the server. Results reach the main thread as numbered handler messages: 8 delivers a
 * server list and 6 renders the grid, appending the fixed weather, favorite, search and message
 * entries when none are present. The header image can be replaced from the camera (request code 0)
 * or the gallery (request code 1) and is then uploaded in the background. Every change to appList
 * happens on the main thread, and the adapter reads that same list.
 */
package com.drabetro.mobile.view.drag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroCenterMessage;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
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
import com.drabetro.mobile.model.ApiRequest;
import com.drabetro.mobile.model.AppItem;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.WeatherInfo;
import com.drabetro.mobile.exception.ApiEmptyDataException;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.ServerException;
import com.drabetro.mobile.exception.AuthException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.RoundImageView;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightMenuFragment extends Fragment implements OnClickListener {
	/**
	 * Assigned in onActivityCreated, so it is null before then; refreshApps and updateLoginState
	 * read it only from onStart and onResume, which come later.
	 */
	private Activity activity;
	private View rootView;
	private ImageView headerImage;
	private TextView registerText,loginText;
	private GridView appGrid;
	/**
	 * The adapter is given this exact instance, so the grid reflects clear and addAll calls after
	 * notifyDataSetChanged; assigning a new list to the field would detach it from the adapter.
	 */
	private ArrayList<AppItem> appList = new ArrayList<AppItem>();
	private AppGridAdapter adapter;
	/**
	 * Created once and reused, so the camera output path it stores lives from openCamera until
	 * onActivityResult reads it.
	 */
	private HeadImagePicker photoPicker;
	private boolean headerChanged = false;
	
	
	/**
	 * Each of the three header views sends its clicks to this fragment's onClick. The transparent
	 * selector hides the grid's press highlight.
	 */
	private void bindViews(View view){
		appGrid = (GridView) view.findViewById(R.id.app_square_gridview);
		appGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		headerImage = (RoundImageView) view.findViewById(R.id.user_header_image);
		headerImage.setOnClickListener(this);
		loginText = (TextView) view.findViewById(R.id.user_login_tv);
		registerText = (TextView) view.findViewById(R.id.user_register_tv);
		loginText.setOnClickListener(this);
		registerText.setOnClickListener(this);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.menu_right_fragment_layout, null);
		bindViews(rootView);
		// The guard keeps the existing picker, and any stored photo path, when the view is
		// recreated on the same fragment instance.
		if(photoPicker == null){
			photoPicker = new HeadImagePicker();
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// The adapter is built here rather than in onCreateView because it needs the activity for
		// inflating cells.
		adapter = new AppGridAdapter(appList, activity);
		appGrid.setAdapter(adapter);
		ThemeIconUtils.applyThemeToView(activity, rootView);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// true reads the cache first so the grid has content before the network answers; onResume
		// passes false and only reloads from the server.
		refreshApps(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh start runs onStart and then onResume, so loadAppsFromServer is reached from
		// both.
		refreshApps(false);
		// Run on every resume so returning from the login, register or message screens shows the
		// current user.
		updateLoginState();
	}
	
	/**
	 * Expects cached text shaped as {"state": true, "data": [...]}; "app:weibo" entries are
	 * dropped. Example: three cached items, one of them weibo, give 2 items plus 4 fixed entries,
	 * 6 in all, and message 6 then finds the weather entry and adds nothing more. A parse error, a
	 * false state or an empty array leaves appList unchanged.
	 */
	private void refreshApps(boolean firstLaunch) {
		if (firstLaunch) {
			String dataStr = AppUtils.getCachedAppList(activity);
			if (!AppUtils.isEmpty(dataStr)) {
				try {
					JSONObject jsonObj = new JSONObject(dataStr);
					boolean success = jsonObj.getBoolean("state");
					if (success) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						int count = jsonArray.length();
						if(count == 0){
							// Caught by the catch below, so an empty cached array skips to the
							// server load without clearing appList.
							throw new ApiEmptyDataException();
						}

						if (count != 0) {
							appList.clear();
						}
						for (int i = 0; i < count; i++) {
							AppItem appItem = new AppItem(jsonArray.getJSONObject(i));
							if(!"app:weibo".equals(appItem.getType())){
								appList.add(appItem);
							}
						}
						// Fixed entries are appended only when a usable cached item remains, and
						// message 6 then asks the handler to redraw the grid.
						if(appList.size() > 0 && !AppUtils.isNull(appList)){
							appList.addAll(buildDefaultApps());
							AppUtils.sendMessage(handler, 6);
						}
					}
				} catch (Exception e) {

				}
			}
		}
		// Reached whether or not the cache could be used.
		loadAppsFromServer();
	}

	/**
	 * Returns four entries in the order weather, favorite, search, message. The weather entry
	 * starts with a placeholder label and the cloudy glyph. When cached weather parses with state
	 * true, its temperature and weather code replace them. The weather icon therefore holds a
	 * weather code that getView maps through weatherIconRes, while the other three hold string
	 * resource ids shown as text glyphs. Any parse failure keeps the placeholder.
	 */
	public ArrayList<AppItem> buildDefaultApps() {
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		AppItem weatherApp = new AppItem("8-12°C", "app:weather", R.string.txicon_weather_duoyun);
		try{
			String weatherStr = AppUtils.getCachedWeather(activity);
			if(!AppUtils.isEmpty(weatherStr)){
				JSONObject weatherObj = new JSONObject(weatherStr);
				boolean success = weatherObj.getBoolean("state");
				if(success){
					WeatherInfo weatherInfo = new WeatherInfo(weatherObj.getJSONObject("data"));
					if(!AppUtils.isNull(weatherInfo)){
						weatherApp.setName(weatherInfo.getTemperature());
						weatherApp.setIcon(weatherInfo.getWeatherCode());
					}
				}
			}
		}catch(Exception e){
			
		}
		apps.add(weatherApp);
		apps.add(new AppItem("收藏", "app:favorite", R.string.txicon_to_favorite));
		apps.add(new AppItem("搜索", "app:search", R.string.txicon_search));
		apps.add(new AppItem("消息", "app:message", R.string.txicon_setting_message));
		return apps;
	}
	
	
	/**
	 * The parameter shadows the field of the same name. It returns false as soon as any one fixed
	 * type is found. Example: [app:live, app:search] gives false, so nothing is appended although
	 * weather is absent, while [app:live] gives true.
	 */
	public boolean shouldReplaceAppList(ArrayList<AppItem> appList) {
		if (AppUtils.isNull(appList) || appList.size() < 1) {
			return true;
		}else{
			for (AppItem appItem : appList) {
				if (AppUtils.isEqual(appItem.getType(), "app:weather")
						|| AppUtils.isEqual(appItem.getType(),
								"app:favorite")
						|| AppUtils.isEqual(appItem.getType(), "app:search")
						|| AppUtils.isEqual(appItem.getType(), "app:message")) {
					return false;
				}
			}
			return true;
		}
	}

	public void loadAppsFromServer() {
		if (AppUtils.isNetworkAvailable(activity)) {
			// Results come back only through message 8.
			new AppListLoader().start();
		} else {
			// Without a network, message 4 is posted instead of starting the loader; no server
			// list arrives, so the grid keeps whatever the cache put in appList.
			AppUtils.sendMessage(handler, 4);
		}
	}
	
	private void updateLoginState(){
		UserInfo userInfo = AppUtils.getUserInfo(activity);
		// A user id of 0 is treated as logged out; the labels are reset and the header image is
		// cleared.
		if (userInfo.getUserId() == 0 || "".equals(userInfo.getUserId())) {
			loginText.setText("点击登录");
			registerText.setText("立即注册");
			headerChanged = false;
			headerImage.setImageBitmap(null);
		} else {
			loginText.setText(userInfo.getUserName());
			// This label is what onClick relies on: while logged in, a tap on the register text
			// logs the user out.
			registerText.setText("注销");
			if(!AppUtils.isEmpty(userInfo.getAvatar())){
				// The avatar is loaded through the shared image loader, showing the default user
				// image as a placeholder.
				AppUtils.displayImage(AppUtils.getImageLoader(), AppUtils.getImageUrl(userInfo.getAvatar()), headerImage, AppUtils.getPlaceholder(R.drawable.default_user_image));
			}else{
				headerImage.setImageBitmap(null);
			}
		}
	}

	/**
	 * Handles the gallery result. The content URI is resolved to a file path, and files over 3 MB
	 * get an alert and return null (2.5 MB passes, 3.2 MB is rejected). A thumbnail is tried
	 * first, with a sampled decode as the fallback. The path is stored in the picker once a bitmap
	 * exists. The upload starts, and the bitmap that is returned comes from a fresh sampled
	 * decode.
	 */
	private Bitmap decodeImageResult(Intent data){
		String path = "";
		Uri uri = data.getData();
		if(uri != null){
			path = AppUtils.getPathFromUri(uri, activity);
		}
		File imgFile = new File(path);
		Bitmap photo = null;
		if (MediaFileUtil.getFileSizeMb(path) <= 3) {
			photo = MediaFileUtil.getImageThumbnail(activity, path);
			if (AppUtils.isNull(photo)) {
				photo = MediaFileUtil.decodeSampledBitmap(imgFile);
			}
			if (photo != null) {
				photoPicker.setPhotoPath(path);
			}
			uploadHeadImage(imgFile);
			photo = MediaFileUtil.decodeSampledBitmap(imgFile);
		}else{
			AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
		}
		return photo;
	}
	
	/**
	 * Runs the upload on a plain worker thread and reports back only through the handler: 1 on
	 * success, 2 when the server returns no user or the upload throws an auth, API or server
	 * exception. On success the saved avatar is set to the local file path.
	 */
	private void uploadHeadImage(final File imgFile){
		// The worker never touches views; it only saves the user info and posts 1 or 2, so the
		// handler shows the result on the main thread.
		new Thread(new Runnable(){
			public void run(){
				try{
					UserInfo userInfo =  AppUtils.getUserInfo(activity);
					UserInfo retUserInfo = DrabeTro.getApiClient().uploadAvatar(
							imgFile, userInfo.getToken());
					if(!AppUtils.isNull(retUserInfo)){
						retUserInfo.setAvatar(imgFile.getAbsolutePath());
						AppUtils.saveUserInfo(activity, retUserInfo);
						AppUtils.sendMessage(handler, 1);
					}else{
						AppUtils.sendMessage(handler, 2);
					}
				}catch(AuthException e){
					e.printStackTrace();
					AppUtils.sendMessage(handler, 2);
				}catch(ApiException e){
					e.printStackTrace();
					AppUtils.sendMessage(handler, 2);
				}catch(ServerException e){
					e.printStackTrace();
					AppUtils.sendMessage(handler, 2);
				}
			}
			
		}).start();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = null;
		File imgFile;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0: // taken with the camera
				imgFile = new File(photoPicker.getPhotoPath());
				if (MediaFileUtil.getFileSizeMb(photoPicker.getPhotoPath()) <= 3) {
					if(imgFile.exists()){
						// The upload starts before decoding, so showing the preview never waits on
						// the server.
						uploadHeadImage(imgFile);
						photo = MediaFileUtil.decodeSampledBitmap(imgFile);
					}else{
						AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.FileIsNotExist));
					}
				}else{
					AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
				}
				break;
			case 1: // picked from the gallery
				photo = decodeImageResult(data);
				break;
			}
			if (photo != null) {
				// The bitmap is scaled to exactly 80 by 80 with filtering, whatever its aspect
				// ratio, before it replaces the header image.
				Bitmap scaled = Bitmap.createScaledBitmap(photo, 80, 80, true);
				headerImage.setImageBitmap(scaled);
				headerChanged = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Fetches the app list on a background thread and posts message 8 with it, or with null when
	  * the server returns none; message 8 replaces appList on the main thread, re-renders the grid
	  * and adds the fixed entries.
	  */
	 public class AppListLoader extends Thread {
			@Override
			public void run() {
				try {
					ArrayList<AppItem> list = DrabeTro.getApiClient().getAppIndex(activity);
					// An empty result is sent as null, so message 8 keeps the current appList
					// rather than clearing it. A thrown exception is only printed and sends no
					// message, so the grid stays as it was.
					handler.obtainMessage(8, list.size() > 0 && !AppUtils.isNull(list) ? list : null).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	 
	 

	private class AppGridAdapter extends BaseAdapter {
		private Activity context;
		private ArrayList<AppItem> items;

		public AppGridAdapter(ArrayList<AppItem> items, Activity context) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count follows appList directly, since the adapter holds the same list instance.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getApp(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public AppItem getApp(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AppItem item = items.get(position % items.size());
			AppViewHolder holder;
			// Views are inflated once and their child lookups are cached in a holder stored in the
			// tag. A recycled cell keeps the previous item's visibility, so every branch below
			// sets both icon views explicitly.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.rightfrag_app_item,null);
				holder = new AppViewHolder();
				holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.ivAppIcon_laytou);
				holder.iconView = (ImageView) convertView.findViewById(R.id.ivAppIcon);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvAppName);
				holder.iconText = (TextView) convertView.findViewById(R.id.ivAppIcon_tv);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			holder.nameView.setText(item.getName());
			holder.iconView.setScaleType(ScaleType.FIT_XY);
			// There are four icon modes. Weather uses a white text glyph picked from its weather
			// code. Icon 0 means a remote image from getIconUrl, with a placeholder. Favorite,
			// search and message use text glyphs. Any other nonzero icon is applied as a drawable
			// background.
			if ("app:weather".equals(item.getType())) {
				holder.iconView.setVisibility(View.GONE);
				holder.iconText.setVisibility(View.VISIBLE);
				ThemeIconUtils.setIconTextWithColor(context, holder.iconText,
						ThemeIconUtils.weatherIconRes(item.getIcon()), R.color.white);
			}else{
				if(item.getIcon() == 0){
					holder.iconView.setVisibility(View.VISIBLE);
					holder.iconText.setVisibility(View.GONE);
					AppUtils.displayImage(AppUtils.getImageLoader(), item.getIconUrl(), holder.iconView, AppUtils.getPlaceholder(R.drawable.select_no));
				}else{
					if ("app:favorite".equals(item.getType())) {
						bindTextIcon(holder, R.string.txicon_to_favorite);
					} else if ("app:search".equals(item.getType())) {
						bindTextIcon(holder, R.string.txicon_search);
					} else if ("app:message".equals(item.getType())) {
						bindTextIcon(holder, R.string.txicon_setting_message);
					} else {
						holder.iconView.setVisibility(View.VISIBLE);
						holder.iconText.setVisibility(View.GONE);
						holder.iconView.setBackgroundResource(item.getIcon());
					}
				}
			}
			// A new listener is set on every bind and captures this call's item, so a recycled
			// cell opens the entry it currently shows. Every target receives "isTab" false and the
			// item name as "titleName". The list, special, video, vote, activity and survey
			// screens also receive "type" equal to their own type string.
			holder.iconLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("isTab", false);
					intent.putExtra("titleName", item.getName());
					if ("app:baoliao".equals(item.getType())) {
						intent.setClass(context, DrabeTroBaoLiaoNew.class);
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					}else if("app:weather".equals(item.getType())){
						intent.setClass(context, DrabeTroWeatherActivity.class);
						startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:favorite".equals(item.getType())) {
						intent.setClass(context, DrabeTroFavNews.class);
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:search".equals(item.getType())) {
						intent.setClass(context, DrabeTroSearchNews.class);
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:message".equals(item.getType())) {
						intent.setClass(context, DrabeTroMessage.class);
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:picture".equals(item.getType())) {
						intent.setClass(context, DrabeTroHomePic.class);
						intent.putExtra("type", "app:picture");
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:special".equals(item.getType())) {
						intent.setClass(context, DrabeTroHomeSpecial.class);
						intent.putExtra("type", "app:special");
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:live".equals(item.getType())) {
						intent.setClass(context, DrabeTroLives.class);
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:video".equals(item.getType())) {
						intent.setClass(context, DrabeTroHomeVideo.class);
						intent.putExtra("type", "app:video");
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:qrcode".equals(item.getType())) {
						// The scanner is opened only when a camera is available; otherwise a toast
						// explains why.
						if (AppUtils.isCameraAvailable(context)) {
							intent.setClass(context, CaptureActivity.class);
							context.startActivity(intent);
							ShareNavUtils.applyTransition(context, 0);
						}else{
							AppUtils.showToast(context, context.getString(R.string.msg_check_camera));
						}
					} else if ("app:vote".equals(item.getType())) {
						intent.setClass(context, DrabeTroHomeVote.class);
						intent.putExtra("type", "app:vote");
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:activity".equals(item.getType())) {
						intent.setClass(context, DrabeTroHomeAction.class);
						intent.putExtra("type", "app:activity");
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:survey".equals(item.getType())) {
						intent.setClass(context, DrabeTroHomeSurvey.class);
						intent.putExtra("type", "app:survey");
						context.startActivity(intent);
						ShareNavUtils.applyTransition(context, 0);
					} else if ("app:weibo".equals(item.getType())) {
						AppSettings appSettings = AppUtils.getAppSettings(context);
						// Weibo opens only when the saved settings give status 1 and a non-empty
						// key; otherwise an alert is shown.
						if(appSettings.getWeiboStatus() == 1 && !AppUtils.isEmpty(appSettings.getWeiboKey())){
							intent.setClass(context, DrabeTroWeibo.class);
							context.startActivity(intent);
							ShareNavUtils.applyTransition(context, 0);
						}else{
							AppUtils.showAlert(context, context.getString(R.string.WenXinTip), context.getString(R.string.WeiboNotCanUse));
						}
					} else {
						if(item.getType().contains("http://")){
							intent.putExtra("content",item.getType());
							intent.setClass(context, DrabeTroLinkErWeiMa.class);
							context.startActivity(intent);
							ShareNavUtils.applyTransition(context, 0);
						}else{
							AppUtils.showAlert(context, context.getString(R.string.WenXinTip), context.getString(R.string.NotCanUse));
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Switches the cell to text-glyph mode using ThemeIconUtils' default color, unlike the
		 * white used for weather.
		 */
		private void bindTextIcon(AppViewHolder holder, int iconResId) {
			holder.iconView.setVisibility(View.GONE);
			holder.iconText.setVisibility(View.VISIBLE);
			ThemeIconUtils.setIconText(context, holder.iconText, iconResId);
		}

		class AppViewHolder {
			RelativeLayout iconLayout;
			ImageView iconView;
			TextView nameView;
			TextView iconText;
		}
	}
	
	
	
	/**
	 * Answers a choice dialog by index: 0 starts the camera, 1 opens the gallery, 2 asks before
	 * clearing the avatar, and any other index dismisses the dialog. Its photoPath holds the
	 * camera target or the decoded gallery file for onActivityResult.
	 */
	private class HeadImagePicker implements DialogInterface.OnClickListener {
		private String photoPath = "";

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: // take a picture
				openCamera();
				break;
			case 1: // choose a picture
				openGallery();
				break;
			case 2: // clear the picture
				AlertDialog.Builder builder = new Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								// Clearing only blanks the saved avatar and the header image
								// locally; no server request is made.
								headerChanged = false;
								UserInfo userInfo = AppUtils.getUserInfo(activity);
								userInfo.setAvatar("");
								AppUtils.saveUserInfo(activity, userInfo);
								headerImage.setImageBitmap(null);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {

							}

						});
				builder.create().show();
				break;
			default:
				dialog.dismiss();
				break;
			}
		}

		public String getPhotoPath() {
			return photoPath;
		}

		public void setPhotoPath(String photoPath) {
			this.photoPath = photoPath;
		}

		private void openCamera(){
			// Camera capture needs a mounted SD card, because the output file is placed in the
			// media cache path.
			if(!MediaFileUtil.isSdCardMounted()){
				Toast.makeText(activity, getString(R.string.InsertSD), Toast.LENGTH_LONG).show();
			}else{
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// A millisecond timestamp name gives each capture its own file.
				String fileName = System.currentTimeMillis() + ".jpg";
				try {
					String cachePath = MediaFileUtil.getCachePath(fileName);
					Uri outputUri = Uri.fromFile(new File(cachePath));
					// Stored before launch because the camera writes to EXTRA_OUTPUT and the
					// result intent carries no path. If getCachePath throws, the intent goes out
					// without an output and photoPath keeps its earlier value.
					photoPicker.setPhotoPath(cachePath);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				} catch (FileNotFoundException e) {
				}
				startActivityForResult(cameraIntent, 0);
			}
		}
		
		private void openGallery(){
			// Openable image content is requested through a chooser; the result arrives with
			// request code 1 and goes to decodeImageResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent,activity.getString(R.string.ChoosePhoto)),
					1);
		}
	}
	
	

	/**
	 * Fetches the weather for one area code and city name in the background when a network is
	 * available (getWeather caches it for the weather entry). Any failure is
	 * ignored.
	 */
	public class PostThread extends Thread {
		String key;
		String value;

		public PostThread(String key,String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public void run() {
			try {
				if (AppUtils.isNetworkAvailable(activity)) {
					DrabeTro.getApiClient().getWeather(activity,key,value);
				}
			} catch (Exception e) {
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The user info is read on every click so the logged-in check reflects the latest saved
		// state.
		UserInfo userInfo = AppUtils.getUserInfo(activity);
		// The header image and login text share one rule: a logged-in user opens the message
		// center, and anyone else opens login with "isRegistActivity" 0. The register text logs a
		// logged-in user out (it reads 注销) and opens the registration form for anyone else.
		switch (v.getId()) {
		case R.id.cancel_btn:
			DrabeTro.getSlidingMenu().showContent();
			break;
		case R.id.user_header_image:
			if (userInfo.getUserId() != 0
					&& !"".equals(userInfo.getUserId())) {
				intent.setClass(activity, DrabeTroCenterMessage.class);
				activity.startActivity(intent);
			} else {
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			}
			break;
		case R.id.user_login_tv:
			if (userInfo.getUserId() != 0
					&& !"".equals(userInfo.getUserId())) {
				intent.setClass(activity, DrabeTroCenterMessage.class);
				activity.startActivity(intent);
			} else {
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			}
			break;
		case R.id.user_register_tv:
			if (userInfo.getUserId() != 0
					&& !"".equals(userInfo.getUserId())) {
				// Logging out saves a fresh UserInfo, and updateLoginState then re-reads it to
				// redraw the header.
				AppUtils.saveUserInfo(activity, new UserInfo());
				updateLoginState();
			} else {
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 1);
				activity.startActivity(intent);
			}
			break;
		
		}
	}
	
	/**
	 * Message codes: 6 renders the grid, 3 refreshes the login state, 1 and 2 report the upload
	 * result, and 8 marks a finished server load. Code 8 puts the loaded list in appList, forwards
	 * to 6 and then posts the endpoint key and value.
	 */
	private Handler handler = new Handler() {
		// Handler() binds to the looper of the thread that creates the fragment, so worker threads
		// post here rather than touching views themselves.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6: // render the app grid
				// Once defaults are present, nothing is appended again. A server list that has its
				// own fixed entry is not doubled, and a list the cache already extended is left as
				// it is.
				if(shouldReplaceAppList(appList)){
					appList.addAll(buildDefaultApps());
				}
				adapter.notifyDataSetChanged();
				break;
			case 3: // refresh the login state
				updateLoginState();
				break;
			case 1: // head image uploaded
				AppUtils.showToast(activity, activity
						.getString(R.string.UpLoadHeadImageSuccess));
				updateLoginState();
				break;
			case 2: // head image upload failed
				AppUtils.showToast(activity, activity
						.getString(R.string.UpLoadHeadImagefaliure));
				break;
			case 8: // app list loaded from the server
				if (msg.obj != null) {
					appList.clear();
					appList.addAll((ArrayList<AppItem>) msg.obj);
				}
				// The weather fetch starts only after the list arrives and is posted for
				// rendering. The grid's weather entry is built from cached weather at render time,
				// so a new fetch shows only on a later render.
				AppUtils.sendMessage(handler, 6);
				ApiRequest.Endpoint endpoint = AppUtils.getEndpoint(activity);
				if (AppUtils.isNetworkAvailable(activity)) {
					new PostThread(endpoint
							.getKey(), endpoint.getValue()
							).start();
				}
				break;
			}
		}
	};
}
