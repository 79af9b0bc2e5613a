/*
 * Runs the user's "me" settings screen. It shows the logged-in user's name and avatar, sends taps
 * on its rows to other screens, saves the push and offline-download toggles, starts or stops the
 * offline DownloadService, clears the on-device cache, and lets the user shoot, pick or clear an
 * avatar. Work on files or the network runs on plain threads, which report back by sending integer
 * codes to the shared Handler; the Handler then updates views on the main thread. onCreate must
 * set activity, toast and avatarListener, then run initIcons and initViews, before any click,
 * message or broadcast reads those fields. Avatar changes go from AvatarOptionsListener through
 * startActivityForResult (request code 0 for the camera, 1 for the gallery) to onActivityResult,
 * which uploads the file and shows an 80 by 80 copy.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.AppException;
import com.drabetro.mobile.exception.AuthException;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.service.DownloadService;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 我的
 */
public class DrabeTroMe extends DrabeTroAbscractActivity implements View.OnClickListener {
    /**
     * Their checked state is reset from the saved preferences in AppUtils on every onResume, so
     * what is on screen follows the stored values.
     */
    private ToggleButton pushAlertToggle, offlineAlertToggle;
    /**
     * Static, so every instance of this screen uses the same icon color and size in initIcons;
     * changing them affects screens created afterwards.
     */
    public static int iconColor = R.color.black;
    public static int iconSize = 20;
    /**
     * A single Toast, made in onCreate, is reused: each setText then show replaces the shown
     * message instead of queuing a new toast.
     */
    Toast toast;
    /**
     * Set to this in onCreate and used as the Context by the inner classes and worker threads.
     */
    private Activity activity;
    private TextView loginText, progressText, columnNameText, cacheSizeText, offlineText;
    private ProgressBar progressBar;
    private ImageView headerImage;
    private RelativeLayout offlineSettingLayout, offlineProgressLayout;
    // 下载进度接收器
    private DownloadProgressReceiver progressReceiver;
    /**
     * Created once in onCreate. Its imagePath carries the camera output path from openCamera
     * across startActivityForResult to onActivityResult.
     */
    private AvatarOptionsListener avatarListener;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Size in MB, written by the worker thread started in initViews and read by the handler only
     * after code 6 arrives.
     */
    float cacheSize = 0;
    /**
     * Set true when onActivityResult shows a new avatar; set false when the avatar is cleared or
     * no user is logged in.
     */
    private boolean hasAvatar = false;
    /**
     * Reply codes from worker threads: 1 upload succeeded, 2 upload failed, 3 refresh the user
     * view, 4 network failure, 5 cache clear finished, 6 cache size ready. The Handler is built on
     * the thread that creates the activity, which is the main thread, so it may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //上传头像成功
                    AppUtils.showToast(activity, activity.getString(R.string.UpLoadHeadImageSuccess));
                    // On success the saved user already holds the new avatar path, so
                    // refreshUserInfo reloads it from storage.
                    refreshUserInfo();
                    break;
                case 2://上传头像失败
                    AppUtils.showToast(activity, activity.getString(R.string.UpLoadHeadImagefaliure));
                    break;
                case 3://刷新视图
                    refreshUserInfo();
                    break;
                case 4://网络连接失败
                    AppUtils.showToast(activity, getString(R.string.net_isnot_response));
                    break;
                case 5://清空缓存结果
                    // The worker thread only runs AppUtils.clearAppCache. The media root itself is
                    // deleted here, on the main thread. If the root does not exist, nothing
                    // changes and no toast is shown.
                    File file = new File(MediaFileUtil.getRootPath());
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            // On success the label goes back to "0.0M", which is also the text the
                            // clear-cache click checks to skip the work next time.
                            if (AppUtils.deleteDir(file)) {
                                cacheSizeText.setText("0.0M");
                                toast.setText(R.string.clearChacheSuccess);
                            } else {
                                toast.setText(R.string.clearChacheFail);
                            }
                            toast.show();
                        } else {
                            // The root can also be a single file rather than a folder, so a plain
                            // delete covers that case with the same messages.
                            if (file.delete()) {
                                cacheSizeText.setText("0.0M");
                                toast.setText(R.string.clearChacheSuccess);
                            } else {
                                toast.setText(R.string.clearChacheFail);
                            }
                            toast.show();
                        }
                    }
                    break;
                case 6://显示缓存大小
                    // cacheSize is the sum computed in initViews, for example 10.2 + 0.5 + 1.3 =
                    // 12.0. It is passed through MediaFileUtil.roundToOneDecimal and shown with an
                    // "M" suffix.
                    cacheSizeText.setText(MediaFileUtil.roundToOneDecimal(cacheSize) + "M");
                    break;
            }
        }
    };

    /**
     * 用户头像选择项监听器：处理选择项点击事件
     */
    private class AvatarOptionsListener implements DialogInterface.OnClickListener {

        /**
         * Starts as "". openCamera sets it before the camera starts, loadBitmapFromIntent sets it
         * after a gallery pick, and onActivityResult reads it for request code 0.
         */
        private String imagePath = "";

        /**
         * 打开照相机
         */
        private void openCamera() {
            // The camera writes to a cache path on the SD card, so without a mounted card only a
            // toast is shown and no camera starts.
            if (MediaFileUtil.isSdCardMounted()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The current time in milliseconds makes a new file name for each photo, so
                // earlier photos are not overwritten.
                String fileName = System.currentTimeMillis() + ".jpg";
                try {
                    String path = MediaFileUtil.getCachePath(fileName);//得到缓存图片存放的路径
                    Uri imageUri = Uri.fromFile(new File(path));//指定照片保存路径（SD卡），
                    // 同时也可作为头像存放的位置
                    avatarListener.setImagePath(path);
                    // With EXTRA_OUTPUT the camera writes the full image to this file. That is why
                    // onActivityResult reads the path from avatarListener instead of from the
                    // result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                } catch (FileNotFoundException e) {
                    // 可能是没有找到SD卡根路径
                }
                // If getCachePath throws, the camera still starts, without EXTRA_OUTPUT, and
                // imagePath keeps whatever value it had before.
                startActivityForResult(intent, 0);
            } else {
                AppUtils.showToast(activity, R.string.InsertSD);
            }
        }

        /**
         * 打开相册
         */
        private void openGallery() {
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setType("image/*");
            // From API 19 the picker uses ACTION_OPEN_DOCUMENT; older versions use
            // ACTION_GET_CONTENT. Either way the returned URI is turned into a file path by
            // AppUtils.getPathFromUri in loadBitmapFromIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            // CATEGORY_OPENABLE limits results to URIs that can be opened as streams.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            /* 取得相片后返回本画面 */
            startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)), 1);
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String path) {
            this.imagePath = path;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the position of the tapped option: 0 camera, 1 gallery, 2 clear avatar. Any
            // other value closes the dialog.
            switch (which) {
                case 0:
                    openCamera();
                    break;
                case 1:
                    openGallery();
                    break;
                case 2://清除头像
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.WenXinTip));
                    builder.setMessage(activity.getString(R.string.SureToClearPhoto));
                    builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing only changes the locally saved user (avatar set to ""); no
                            // server call is made. Afterwards refreshUserInfo also shows an empty
                            // image, because the avatar is empty.
                            hasAvatar = false;
                            UserInfo loginUser = AppUtils.getUserInfo(activity);
                            loginUser.setAvatar("");
                            AppUtils.saveUserInfo(activity, loginUser);
                            headerImage.setImageBitmap(null);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        // Cancel does nothing more; the dialog closes on its own.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                    break;
                default:
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * 根据上传的Intent 获取上传的bitmap
     */
    private Bitmap loadBitmapFromIntent(Intent data) {
        /*得到选取图片的文件路径*/
        String path = "";
        // When the result carries no data URI, path stays "" and the size check and decoding below
        // run on an empty path.
        Uri uri = data.getData();
        // A content URI from the picker is turned into a file path here. The size check, thumbnail
        // lookup and upload below all work on that path.
        if (uri != null) {
            path = AppUtils.getPathFromUri(uri, activity);
        }
        Bitmap bitmap = null;
        final File uploadFile = new File(path);
        float fileSize = MediaFileUtil.getFileSizeMb(path);
        // The 3 MB cap is inclusive: a 3.0 MB file goes on, while a 3.1 MB file only shows
        // FileIsTooBig and returns null, so onActivityResult leaves the header image as it was.
        if (fileSize <= 3) {
            // Tries the media thumbnail first and falls back to a sampled decode of the file only
            // when no thumbnail comes back.
            Bitmap imageThumbnail = MediaFileUtil.getImageThumbnail(activity, path);
            boolean noThumbnail = false;
            noThumbnail = AppUtils.isNull(imageThumbnail);
            if (noThumbnail) {
                bitmap = MediaFileUtil.decodeSampledBitmap(uploadFile);
            } else {
                bitmap = imageThumbnail;
            }
            if (bitmap != null) {
                // Records the picked path on the listener only when a bitmap was obtained.
                avatarListener.setImagePath(path);
            }
            // The upload starts whenever the size check passes, whether or not a bitmap was
            // decoded. The bitmap returned is then the sampled decode of the file, so the
            // thumbnail above only decides whether the path is recorded.
            uploadAvatar(uploadFile);
            bitmap = MediaFileUtil.decodeSampledBitmap(uploadFile);
        } else {
            AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
        }
        return bitmap;
    }

    /**
     * Runs the upload off the main thread. On success, the server's user object gets the local
     * file path as its avatar and is saved, then code 1 refreshes the view; a null reply, or an
     * auth, API or app exception, sends code 2.
     */
    private void uploadAvatar(final File uploadFile) {
        // Each call starts its own thread, so two quick picks start two uploads, and the order in
        // which their replies arrive is not fixed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo loginUser = AppUtils.getUserInfo(activity);
                    // 上传用户头像
                    boolean uploadAvatarSucess = false;
                    // Uses the token from the saved login user and blocks this worker thread until
                    // the API client returns.
                    UserInfo uploadedUser = DrabeTro.getApiClient().uploadAvatar(
                            uploadFile, loginUser.getToken());
                    // A null reply from the API client counts as a failed upload.
                    uploadAvatarSucess = !AppUtils.isNull(uploadedUser);
                    if (uploadAvatarSucess) {
                        // The stored avatar becomes the local absolute path, not a value from the
                        // server, so refreshUserInfo later passes this local path to
                        // AppUtils.getImageUrl.
                        uploadedUser.setAvatar(uploadFile.getAbsolutePath());
                        AppUtils.saveUserInfo(activity, uploadedUser);
                        // Views are not touched here; the code goes to the handler, which shows
                        // the toast and refreshes on the main thread.
                        AppUtils.sendMessage(handler, 1);
                    } else {
                        AppUtils.sendMessage(handler, 2);
                    }

                } catch (AuthException e) {
                    // 用户认证失败
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                } catch (ApiException e) {
                    // Api异常
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                } catch (AppException e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                }
            }
        }).start();

    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Reads the stored user each time. It is called from onResume and for handler codes 1 and
        // 3, so a login or logout done on another screen shows up here.
        UserInfo loginUser = AppUtils.getUserInfo(activity);
        // A user id of 0 counts as logged out; in that case the fixed "点击登录" label and an empty
        // header image are shown.
        if (loginUser.getUserId() == 0 || "".equals(loginUser.getUserId())) {
            loginText.setText("点击登录");
            hasAvatar = false;
            headerImage.setImageBitmap(null);
        } else {
            loginText.setText(loginUser.getUserName());
            if (!AppUtils.isEmpty(loginUser.getAvatar())) {
                // The image loader fetches the avatar without blocking the UI and shows
                // default_user_image while it loads.
                AppUtils.displayImage(AppUtils.getImageLoader(), AppUtils.getImageUrl(loginUser.getAvatar()), headerImage, AppUtils.getPlaceholder(R.drawable.default_user_image));
            } else {
                headerImage.setImageBitmap(null);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_me;
    }

    /**
     * One dispatcher for every view registered in initViews. The saved user is read once per
     * click, and a fresh Intent is filled in by whichever case matches.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        UserInfo loginUser = AppUtils.getUserInfo(activity);
        switch (v.getId()) {
            // The title bar, header image and login label all do the same thing: when logged out
            // they open the login screen with isRegistActivity 0, and when logged in they open
            // DrabeTroCenterMessage.
            case R.id.titleBar://登录
                if (loginUser.getUserId() == 0 || "".equals(loginUser.getUserId())) {
                    intent.setClass(activity, DrabeTroLoginActivity.class);
                    intent.putExtra("isRegistActivity", 0);
                    activity.startActivity(intent);
                } else {
                    intent.setClass(activity, DrabeTroCenterMessage.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.cancel_btn://取消
                activity.finish();
                // Closing uses transition 1 and opening other screens uses 0; onKeyDown uses the
                // same value 1 for the back key.
                ShareNavUtils.applyTransition(activity, 1);
                break;
            case R.id.textsetting_layout://字体设置
                // 设置字体大小
                intent.setClass(activity, DrabeTroSettingText.class);
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
                break;
            case R.id.setting_push_alert://设置推送提醒
                // A ToggleButton flips its checked state before onClick runs, so isChecked already
                // holds the new state; the setChecked calls only set it again.
                if (pushAlertToggle.isChecked()) {//开启推送
                    pushAlertToggle.setChecked(true);
                    AppUtils.log("start push");
                    // The registration result is only logged; the preference below is saved as
                    // enabled whether or not registration succeeds.
                    XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
                        @Override
                        public void onSuccess(Object data, int flag) {
                            AppUtils.log("+++ register push sucess. token:" + data);
                        }

                        @Override
                        public void onFail(Object data, int errCode, String msg) {
                            AppUtils.log("+++ register push fail. token:" + data
                                    + ", errCode:" + errCode + ",msg:"
                                    + msg);
                        }
                    });
                    XGPushManager.onActivityStarted(activity);
                    AppUtils.setPushEnabled(activity, true);
                } else {
                    pushAlertToggle.setChecked(false);
                    AppUtils.setPushEnabled(activity, false);
                    AppUtils.log("stop push");
                }
                break;
            case R.id.lixianSetting_layout://下载离线数据
                // Checks run in this order: SD card, then network, then whether the service is
                // running. The same row stops a running download and starts one otherwise.
                if (!MediaFileUtil.isSdCardMounted()) {
                    toast.setText(R.string.InsertSD);
                    toast.show();
                } else if (!AppUtils.isNetworkAvailable(DrabeTroMe.this)) {
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                } else if (isDownloadServiceRunning()) {
                    // The progress layout and the setting row are swapped so that only one is
                    // visible. Every branch that starts or stops the service keeps this pairing.
                    offlineProgressLayout.setVisibility(View.GONE);
                    offlineSettingLayout.setVisibility(View.VISIBLE);
                    stopService(new Intent(DrabeTroMe.this,
                            DownloadService.class // 停止下载
                    ));
                    toast.setText(R.string.isstopping_serverce);
                    toast.show();
                } else {
                    offlineProgressLayout.setVisibility(View.VISIBLE);
                    offlineSettingLayout.setVisibility(View.GONE);
                    startService(new Intent(DrabeTroMe.this,
                            DownloadService.class// 下载服务
                    ));
                }
                break;
            case R.id.smallCancelBtn:
                offlineProgressLayout.setVisibility(View.GONE);
                offlineSettingLayout.setVisibility(View.VISIBLE);
                // stopService on a service that is not running just returns false, so the cancel
                // button needs no running check.
                stopService(new Intent(DrabeTroMe.this,
                        DownloadService.class // 停止下载
                ));
                break;
            case R.id.setting_offline_alert:
                // Saves the toggle's new state through AppUtils.setMobileDownloadEnabled; the log
                // lines only tag which state was chosen.
                if (offlineAlertToggle.isChecked()) {
                    offlineAlertToggle.setChecked(true);
                    AppUtils.setMobileDownloadEnabled(activity, true);
                    AppUtils.log("2g3g");
                } else {
                    offlineAlertToggle.setChecked(false);
                    AppUtils.setMobileDownloadEnabled(activity, false);
                    AppUtils.log("wifi");
                }
                break;
            case R.id.qcSetting_layout://清除缓存
                toast.setText(R.string.InDealing);
                toast.show();
                // The image loader's memory and disc caches are cleared on every tap, even when
                // the label then reports nothing to clear.
                imageLoader.clearMemoryCache();
                imageLoader.clearDiscCache();
                // Decides from the label text, not from cacheSize. The label starts as "0.0M" in
                // initViews until code 6 arrives, so a tap before then reports NoChacheToClear.
                if ("0.0M".equals(cacheSizeText.getText().toString())) {
                    toast.setText(R.string.NoChacheToClear);
                    toast.show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Exceptions are caught so that code 5 is always sent; the handler
                                // then deletes the media root.
                                AppUtils.clearAppCache(activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AppUtils.sendMessage(handler, 5);
                        }
                    }).start();
                }
                break;
            case R.id.backfeedSetting_layout://意见反馈
                intent.setClass(activity, DrabeTroFeedBack.class);
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
                break;
            case R.id.tuijianSetting_layout://推荐
                // aboutType selects the page DrabeTroAboutUs shows: 2 here, 1 for the disclaimer,
                // 0 for about. The recommend row is hidden in initViews, so this case is not
                // reached by a tap.
                intent.putExtra("aboutType", 2);
                intent.setClass(activity, DrabeTroAboutUs.class);
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);

                break;
            case R.id.smSetting_layout://免责声明
                intent.putExtra("aboutType", 1);
                intent.setClass(activity, DrabeTroAboutUs.class);
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
                break;
            case R.id.guanyuSetting_layout://关于
                intent.putExtra("aboutType", 0);
                intent.setClass(activity, DrabeTroAboutUs.class);
                activity.startActivity(intent);
                ShareNavUtils.applyTransition(activity, 0);
                break;
            case R.id.user_header_image://头像
                if (loginUser.getUserId() != 0 && !"".equals(loginUser
                        .getUserId())) {
                    intent.setClass(activity,
                            DrabeTroCenterMessage.class);
                    activity.startActivity(intent);
                } else {
                    intent.setClass(activity, DrabeTroLoginActivity.class);
                    intent.putExtra("isRegistActivity", 0);
                    activity.startActivity(intent);
                }
                break;
            case R.id.user_login_tv://登录
                if (loginUser.getUserId() != 0 && !"".equals(loginUser
                        .getUserId())) {
                    intent.setClass(activity, DrabeTroCenterMessage.class);
                    activity.startActivity(intent);
                } else {
                    intent.setClass(activity, DrabeTroLoginActivity.class);
                    intent.putExtra("isRegistActivity", 0);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 下载进度广播接收器
     */
    private class DownloadProgressReceiver extends BroadcastReceiver {

        /**
         * Receives broadcasts with the action registered in initViews. Registered without a
         * handler, it runs on the main thread, so it may update views directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The progress extra drives both the percent text and the bar, for example 45 gives
            // "45%" and a bar at 45.
            int number = bundle.getInt("progress");
            progressText.setText(number + "%");
            String columnName = bundle.getString("columnName");
            columnNameText.setText(columnName);
            progressBar.setProgress(number);
            // 已下载到100%
            if (bundle.getInt("rate") >= 100 && number >= 100) {
                offlineText.setText(activity.getString(R.string.offlineDataDownSuccess));
                offlineProgressLayout.setVisibility(View.GONE);
                offlineSettingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks through at most 30 entries returned by ActivityManager.getRunningServices for
     * DownloadService, and returns false if it is not among them.
     */
    public boolean isDownloadServiceRunning() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> arrayServiceInfos = (ArrayList<ActivityManager.RunningServiceInfo>) manager
                .getRunningServices(30);
        int size = arrayServiceInfos.size();
        for (int i = 0; i < size; i++) {
            // Matches on the fully qualified class name string, so moving or renaming
            // DownloadService also needs this literal changed.
            if (arrayServiceInfos.get(i).service.getClassName()
                    .equals("com.drabetro.mobile.service.DownloadService")) {
                return true;
            }
        }
        return false;
    }

    /*
     * 初始化 views 对象
     */
    public void initViews() {
        findViewById(R.id.titleBar).setOnClickListener(this);
        offlineText = (TextView) findViewById(R.id.lixian_text);
        cacheSizeText = (TextView) findViewById(R.id.qingchu_text);
        // The cache size is worked out off the main thread by adding the MB sizes of the media
        // root, the files dir and the cache dir, and is then handed over with code 6.
        new Thread(new Runnable() {

            @Override
            public void run() {
                cacheSize = MediaFileUtil.getFileSizeMb(MediaFileUtil.getRootPath())
                        + MediaFileUtil.getFileSizeMb(activity.getFilesDir().getAbsolutePath())
                        + MediaFileUtil.getFileSizeMb(activity.getCacheDir().getAbsolutePath());
                AppUtils.sendMessage(handler, 6);
            }
        }).start();
        // Both this method and the handler run on the main thread, so the code 6 message cannot be
        // handled before this placeholder is set.
        cacheSizeText.setText("0.0M");
        //字体设置
        ((RelativeLayout) findViewById(R.id.textsetting_layout)).setOnClickListener(this);
        // 推送提醒
        ((RelativeLayout) findViewById(R.id.tuisongsetting_layout)).setOnClickListener(this);
        pushAlertToggle = (ToggleButton) findViewById(R.id.setting_push_alert);
        pushAlertToggle.setOnClickListener(this);
/*
 * 离线栏目 
 */
        //下载离线栏目
        offlineSettingLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout);
        offlineProgressLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout_show);
        offlineSettingLayout.setOnClickListener(this);
        offlineAlertToggle = (ToggleButton) findViewById(R.id.setting_offline_alert);
        offlineAlertToggle.setOnClickListener(this);
        // 推荐给好友

        RelativeLayout tuijianSetting_layout = (RelativeLayout) findViewById(R.id.tuijianSetting_layout);
        tuijianSetting_layout.setOnClickListener(this);
        // The recommend row keeps its listener but is hidden, so it takes no taps.
        tuijianSetting_layout.setVisibility(View.GONE);

        // 清除缓存
        ((RelativeLayout) findViewById(R.id.qcSetting_layout)).setOnClickListener(this);
        //意见反馈
        ((RelativeLayout) findViewById(R.id.backfeedSetting_layout)).setOnClickListener(this);
        //关于我们
        ((RelativeLayout) findViewById(R.id.guanyuSetting_layout)).setOnClickListener(this);
        //免责声明
        ((RelativeLayout) findViewById(R.id.smSetting_layout)).setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.textShowProgress);
        columnNameText = (TextView) findViewById(R.id.column_name_show);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        Button smallCancelBtn = (Button) findViewById(R.id.smallCancelBtn);
        smallCancelBtn.setOnClickListener(this);
        //判断是否离线完成
        String completed = getIntent().getStringExtra("completed");
        // The launching intent may carry "completed" set to "yes" and an "isloading" flag; both
        // only choose which offline layout is visible.
        if ("yes".equals(completed)) {
            progressBar.setProgress(100);
            offlineProgressLayout.setVisibility(View.GONE);
            offlineSettingLayout.setVisibility(View.VISIBLE);
        }
        //判断是否离线 中
        boolean isOfflineLoad = getIntent().getBooleanExtra("isloading", false);
        if (isOfflineLoad) {
            offlineProgressLayout.setVisibility(View.VISIBLE);
            offlineSettingLayout.setVisibility(View.GONE);
        } else {
            offlineProgressLayout.setVisibility(View.GONE);
            offlineSettingLayout.setVisibility(View.VISIBLE);
        }
        //判断是否离线中 --离线服务执行 中
        if (DownloadService.isCompleted || !DownloadService.isRunning) {
            offlineProgressLayout.setVisibility(View.GONE);
            offlineSettingLayout.setVisibility(View.VISIBLE);
        } else {
            offlineProgressLayout.setVisibility(View.VISIBLE);
            offlineSettingLayout.setVisibility(View.GONE);
        }
        // 离线进度接收器广播
        progressReceiver = new DownloadProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MY_RECEIVER");
        // Registered once per instance here and unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(progressReceiver, intentFilter);
        // The view is cast to RoundImageView but stored as an ImageView, because only ImageView
        // methods are used on it.
        headerImage = (RoundImageView) findViewById(R.id.user_header_image);
        headerImage.setOnClickListener(this);
        loginText = (TextView) findViewById(R.id.user_login_tv);
        loginText.setOnClickListener(this);
    }

    /**
     * 初始化 Icon对象
     */
    public void initIcons() {
        // Each icon is a TextView given its string resource, iconColor and iconSize by
        // ThemeIconUtils; the two offline rows share the same download icon.
        TextView textSettingImageText = (TextView) findViewById(R.id.textSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, textSettingImageText, R.string.txicon_setting_fontsize, iconColor, iconSize);
        TextView tuisongSettingImageText = (TextView) findViewById(R.id.tuisongSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, tuisongSettingImageText, R.string.txicon_zan, iconColor, iconSize);
        TextView lixianSettingImage = (TextView) findViewById(R.id.lixianSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, lixianSettingImage, R.string.txicon_download_btn, iconColor, iconSize);
        TextView lixianSettingImage1 = (TextView) findViewById(R.id.lixianSettingImage1);
        ThemeIconUtils.setIconTextWithColorSize(activity, lixianSettingImage1, R.string.txicon_download_btn, iconColor, iconSize);
        TextView notDownSettingImage = (TextView) findViewById(R.id.notDownSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, notDownSettingImage, R.string.txicon_setting_web, iconColor, iconSize);
        TextView qcSettingImage = (TextView) findViewById(R.id.qcSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, qcSettingImage, R.string.txicon_setting_delete, iconColor, iconSize);
        TextView backfeedSettingImage = (TextView) findViewById(R.id.backfeedSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, backfeedSettingImage, R.string.txicon_setting_email, iconColor, iconSize);
        TextView tuijianSettingImage = (TextView) findViewById(R.id.tuijianSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, tuijianSettingImage, R.string.txicon_setting_recommend, iconColor, iconSize);
        TextView smSettingImage = (TextView) findViewById(R.id.smSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, smSettingImage, R.string.txicon_setting_statement, iconColor, iconSize);
        TextView guanyuSettingImage = (TextView) findViewById(R.id.guanyuSettingImage);
        ThemeIconUtils.setIconTextWithColorSize(activity, guanyuSettingImage, R.string.txicon_setting_about, iconColor, iconSize);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same transition as the cancel button; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ShareNavUtils.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: activity must be set before the listener, theme, toast and views use
        // it, and toast must exist before initViews wires up clicks that show it.
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        // A new instance always starts with a null field, so this creates exactly one listener per
        // activity.
        if (avatarListener == null) {
            avatarListener = new AvatarOptionsListener();
        }
        ThemeIconUtils.applyTitleBarTheme(activity);
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        initIcons();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        unregisterReceiver(progressReceiver);
        ActivityRegistry.unregister(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume shows a login, logout or avatar change made on another
        // screen.
        MobclickAgent.onResume(this);
        refreshUserInfo();
        super.onResume();
        // setChecked does not fire the OnClickListener, so syncing from the preferences here does
        // not register or unregister push again.
        if (AppUtils.isPushEnabled(activity)) {
            pushAlertToggle.setChecked(true);
        } else {
            pushAlertToggle.setChecked(false);
        }
        if (AppUtils.isMobileDownloadEnabled(activity)) {
            offlineAlertToggle.setChecked(true);
        } else {
            offlineAlertToggle.setChecked(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the analytics session closes when the screen leaves
        // the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        // Cancelled or failed results are ignored, and the header image keeps its current state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // 拍照获取图片
                    final File file = new File(
                            avatarListener.getImagePath());
                    // The camera path comes from avatarListener, because EXTRA_OUTPUT sent the
                    // photo there. The same inclusive 3 MB cap as the gallery path applies.
                    float fileSize = MediaFileUtil.getFileSizeMb(avatarListener
                            .getImagePath());
                    if (fileSize <= 3) {
                        // A missing file shows FileIsNotExist, and no upload starts.
                        if (file.exists()) {
                            uploadAvatar(file);
                            bitmap = MediaFileUtil.decodeSampledBitmap(file);
                        } else {
                            AppUtils.showAlert(activity,
                                    getString(R.string.WenXinTip),
                                    getString(R.string.FileIsNotExist));
                        }
                    } else {
                        AppUtils.showAlert(activity, getString(R.string.WenXinTip),
                                getString(R.string.FileIsTooBig));
                    }
                    break;
                case 1: // 选取图片
                    bitmap = loadBitmapFromIntent(data);
                    break;
            }
            if (bitmap != null) {
                // Scales to exactly 80 by 80 whatever the source shape, so a 400 by 300 image is
                // squeezed into a square.
                bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                headerImage.setImageBitmap(bitmap);
                hasAvatar = true;
            }
        }
        // The super call runs after local handling for every request code, including results this
        // method does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
