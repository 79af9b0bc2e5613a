/*
 * Shows a group of pictures as a swipeable full-screen pager with a resizable caption panel, a
 * page counter and toolbar actions for comments, favorites, sharing and saving the current
 * picture. onCreate reads the content id and flags from the launching intent, wires views and
 * listeners, and stores a record for the id. It then fills groupData and pictures from a stored
 * offline article or from a background GroupLoadThread. Load results reach the main thread as
 * numbered messages to the handler, which installs the pager adapter on success or shows a toast.
 * The adapter pads the picture list with a blank page at each end, and the page listener uses
 * those blanks to close the screen or bounce back to the last picture.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comment.DrabeTroCyComment;
import com.drabetro.mobile.model.DrabeTroContent;
import com.drabetro.mobile.model.PicItem;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.OfflineArticle;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.model.FavoriteRecord;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.photoview.PhotoViewAttacher;
import com.drabetro.mobile.photoview.PhotoView;
import com.drabetro.mobile.view.PictureChildViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.drabetro.mobile.group.Md5Util;

public class DrabeTroGroupPicsDetail extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Pager over the padded picture list: for n pictures, pages 1..n show pictures and pages 0 and
     * n+1 are blanks.
     */
    private PictureChildViewPager picturePager;
    Toast toast;
    /**
     * Id of the group to show, from the "contentid" extra. 0 means none was given, which blocks
     * the comment, favorite and share actions and leads to the no-data message.
     */
    private int contentId = 0;
    /**
     * Starts as an empty object, so it is non-null before any load; the load thread and the
     * offline path replace it.
     */
    DrabeTroContent groupData = new DrabeTroContent();
    DisplayImageOptions displayOptions;
    /**
     * Set from groupData once loaded. After the adapter is built it also holds the two blank
     * pages, so its size is the picture count plus two.
     */
    List<PicItem> pictures;
    private LayoutInflater layoutInflater;
    private View sharePopupView;
    private TextView currentSizeText;
    private TextView bottomCurrentSizeText;
    private TextView sizeText;
    private TextView bottomSizeText;
    private TextView titleText;
    private TextView noteText;
    private TextView commentCountText;
    private TextView favoriteButton;
    private View dividerView;
    /**
     * Read from the default display in onCreate; screenHeight caps how far the caption panel can
     * grow.
     */
    public static int screenWidth, screenHeight;
    /**
     * Decoded from the loading drawable in each onCreate and shared statically.
     */
    public static Bitmap loadingBitmap;
    private LinearLayout galleryLayout ;
    private LinearLayout titleLayout;
    private LinearLayout bottomSizeLayout ;
    private View bottomToolLayout;
    /**
     * Recomputed from the gallery layout's visibility at each toggleChrome call rather than kept
     * in step with it.
     */
    private boolean toolbarVisible;
    /**
     * Collapsed caption height set by updateTitleHeight; any laid-out height above it counts as
     * expanded.
     */
    private int collapsedTitleHeight;
    /**
     * Text for message 6: reset to the failure text before each save and replaced by the save
     * call's result.
     */
    private String downloadMessage;
    /**
     * Raw Y of the previous touch event on the caption panel, so each event yields the finger's
     * movement since the last one.
     */
    private float lastTouchY;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
            .getInstance();
    /**
     * Pager position of the shown page. It indexes pictures directly because both count the
     * leading blank.
     */
    int currentIndex = 0;

    /**
     * Item summary from the "mDrabeTroItemBase" extra, used to build the favorite record.
     */
    DrabeTroItemBase itemBase = new DrabeTroItemBase();
    /**
     * Set from the "offlilne" extra; true loads the group from the offline database instead of the
     * network.
     */
    boolean fromOffline = false;
    private Activity activity;

    float dragStartY = 0;
    float dragEndY = 0;
    boolean isDragging = false;
    float dragScale = 1;

    /**
     * Runs on the main thread and receives results from worker threads by code: 1 loaded, 2 no
     * data, 4 no network, 5 bounced from the trailing blank, 6 save finished.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Building the adapter pads pictures with a blank first and last page.
                    PicturePagerAdapter guidePageAdapter = new PicturePagerAdapter(
                            pictures);
                    picturePager.setAdapter(guidePageAdapter);
                    int commentCount = groupData.getCommentCount();
                    commentCountText.setText("" + commentCount);
                    // Moves off the leading blank page 0 to the first picture after a short delay,
                    // once the pager holds the new adapter.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            picturePager.setCurrentItem(1);
                        }
                    }, 100);
                    break;
                case 5:
                    // The trailing blank sits at size - 1, so this returns to the last real
                    // picture: with 5 pictures the list holds 7 entries and page 6 bounces to page
                    // 5.
                    picturePager.setCurrentItem(pictures.size() - 2);
                    break;
                case 2:
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    break;
                case 6:
                    toast.setText(downloadMessage);
                    toast.show();
                    break;
                case 4:
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
            }
        }

        ;
    };

    /**
     * Resizes the caption panel by a finger movement deltaY in raw pixels, positive when moving
     * down. Heights are checked against the panel's size from its last layout pass, not the params
     * changed here. Example: deltaY -12.7 truncates to -12 and, below the limit, lp.height grows
     * by 12.
     */
    private void scrollTitleByDelta(float deltaY) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        int adjustment = (int) deltaY;
        if (deltaY > 0) {
            /* Dragging down shrinks an expanded title, or snaps it back to the collapsed height. */
            if (titleLayout.getHeight() > collapsedTitleHeight) {
                if (!(adjustment > deltaY)) {
                    int rounded = adjustment + 1;
                }
                // Subtracting a positive delta shrinks the panel by the distance dragged.
                lp.height -= adjustment;
                // While expanded, the divider spans the full laid-out title and note text.
                dividerView.setLayoutParams(new LinearLayout.LayoutParams(dividerView.getWidth(), noteText.getLayout().getHeight() + titleText.getLayout().getHeight()));
            } else {
                // At or below collapsed, the panel snaps to exactly collapsedTitleHeight and the
                // divider to at most four note lines plus the title, matching the collapsed
                // height.
                lp.height = collapsedTitleHeight;
                if (noteText.getLineCount() < 4) {
                    dividerView.setLayoutParams(new LinearLayout.LayoutParams(dividerView.getWidth(), noteText.getLineHeight() * noteText.getLineCount() + titleText.getLayout().getHeight()));
                } else {
                    dividerView.setLayoutParams(new LinearLayout.LayoutParams(dividerView.getWidth(), noteText.getLineHeight() * 4 + titleText.getLayout().getHeight()));
                }
            }
        } else if (deltaY < 0 && titleLayout.getHeight() < (screenHeight / 2 - bottomToolLayout.getHeight() * 3)) {
            /* Dragging up grows the title while it is below half the screen minus the toolbar. */
            if (adjustment > deltaY) {
                int rounded = adjustment - 1;
            }
            // adjustment is negative here, so subtracting it enlarges the panel.
            lp.height -= adjustment;
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(dividerView.getWidth(), noteText.getLayout().getHeight() + titleText.getLayout().getHeight()));
        }
        // Applied after either branch; when neither branch runs, lp is unchanged.
        titleLayout.setLayoutParams(lp);
        // Dims the pictures once the panel is expanded.
        updatePictureAlpha();
    }

    /**
     * position is the pager position, which equals the 1-based picture number thanks to the
     * leading blank. The total subtracts the two blanks, so page 3 of a 7-entry list reads "3 /
     * 5".
     */
    private void showPageInfo(int position, String noteText) {
        titleText.setText("" + groupData.getTitle());
        currentSizeText.setText("" + position);
        bottomCurrentSizeText.setText("" + position);
        sizeText.setText(" / " + (groupData.getPictures().size() - 2));
        bottomSizeText.setText(" / " + (groupData.getPictures().size() - 2));
        setNoteText(noteText);
    }

    private void setNoteText(String s) {
        noteText.setText(s);
        // Posted so the line count is read after the new text has been laid out.
        noteText.post(new Runnable() {
            @Override
            public void run() {
                dividerView.setLayoutParams(new LinearLayout.LayoutParams(dividerView.getWidth(), noteText.getLineHeight() * noteText.getLineCount() + titleText.getLayout().getHeight()));
            }
        });
    }

    /* Slide the page info to be in or out. */
    private void slideView(final boolean out, final View view, float start_position, float end_position) {
        // Y offsets are fractions of the view's own height: 0 to 1 slides it down by its full
        // height, and 1 to 0 slides it back into place. X stays fixed.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, start_position, Animation.RELATIVE_TO_SELF, end_position);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                // Made visible at the start so a view sliding in shows during the motion.
                view.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                // Without fill-after the view returns to its layout position at the end, so hiding
                // it there keeps a slid-out view gone.
                if (out) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        view.startAnimation(anim);
    }

    /**
     * With a 30 px note line the spacing is 10 and the height 4 × 30 + 10 = 130.
     * scrollTitleByDelta and onPageSelected snap back to the stored value.
     */
    private void updateTitleHeight() {
        // Collapsed title height: four lines of the note plus a third of a line.
        int lineSpacing = noteText.getLineHeight() / 3;
        int size = noteText.getLineHeight() * 4 + lineSpacing;
        collapsedTitleHeight = size;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        lp.height = size;
        titleLayout.setLayoutParams(lp);
    }

    /* Fading the view. */
    private void fadeView(final boolean out, final View view, float start_pos, float end_pos) {
        // Animates alpha from start_pos to end_pos over 500 ms.
        Animation anim = new AlphaAnimation(start_pos, end_pos);
        anim.setDuration(500);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Resets the view's own alpha to 1 because view alpha and animation alpha multiply; a
            // pager left at 0.5 by updatePictureAlpha would otherwise fade between a quarter and a
            // half.
            view.setAlpha(1);
        }
        // Keeps the final alpha after the animation ends. updatePictureAlpha and onPageSelected
        // drop it again with clearAnimation.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Pictures are half transparent while the caption is expanded and opaque otherwise.
     * clearAnimation first drops any alpha held by fadeView. View.setAlpha exists only from API
     * 11, so older devices skip it.
     */
    private void updatePictureAlpha() {
        picturePager.clearAnimation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (titleLayout.getHeight() > collapsedTitleHeight) {
                picturePager.setAlpha((float) 0.5);
            } else {
                picturePager.setAlpha((float) 1);
            }
        }
    }

    /**
     * Called on each picture tap. When the gallery layout is visible, it slides down out of view
     * and the bottom counter slides in; when hidden, the reverse happens. Hiding always removes
     * the top bar, and showing brings it back only when bottom-toolbar mode is off.
     */
    public void toggleChrome() {
        toolbarVisible = (galleryLayout.getVisibility() == View.VISIBLE);
        float start_icon_alpha = 0.5f;
        float end_icon_alpha = 1.0f;

        /* Toggle the toolbar. */
        if (toolbarVisible) {
            slideView(toolbarVisible, galleryLayout, 0, 1);
            slideView(!toolbarVisible, bottomSizeLayout, 1, 0);
            if (AppUtils.useBottomToolbar()) {
                this.findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
            }
        } else {
            if (AppUtils.useBottomToolbar()) {
                this.findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
            }
            // Showing the chrome fades the pictures from 1 to 0.5; hiding it fades them from 0.5
            // back to 1.
            start_icon_alpha = 1.0f;
            end_icon_alpha = 0.5f;
            slideView(toolbarVisible, galleryLayout, 1, 0);
            slideView(!toolbarVisible, bottomSizeLayout, 0, 1);
        }

        // Only a tall caption gets the fade; the threshold is the DIMEN_300PX resource in pixels.
        if (titleLayout.getHeight() > getResources().getDimension(R.dimen.DIMEN_300PX)) {
            /* Fade the pictures behind a tall title. */
            fadeView(toolbarVisible, picturePager, start_icon_alpha, end_icon_alpha);
        }
    }

    /**
     * With no network it sends message 4 at once; otherwise the result arrives through messages
     * from GroupLoadThread.
     */
    public void loadGroup(int contentId) {
        if (AppUtils.isNetworkAvailable(activity)) {
            new GroupLoadThread(contentId).start();
        } else {
            AppUtils.sendMessage(handler, 4);
        }
    }

    @Override
    public void onClick(View v) {
        // Reuses the launching intent, so its extras, such as contentid, travel to the comment and
        // share screens along with the extras added below.
        Intent mIntent = getIntent();
        AppSettings settings;
        String shareInfo = " ";
        // Any exception, such as missing group fields, leaves shareInfo at the single-space
        // default.
        try {
            shareInfo = groupData.getTitle() + "###" + groupData.getUrl() + "###"
                    + groupData.getSummary();
            shareInfo = groupData.getSummary();
        } catch (Exception e) {
        }
        switch (v.getId()) {
            case R.id.newsdetail_top_back:
            case R.id.tool_back_imgBtn:
                this.finish();
                // Transition code 1 is used when closing and 0 when opening a screen.
                ShareNavUtils.applyTransition(activity, 1);
                break;
            case R.id.tool_comment_imgBtn:
            case R.id.newsdetail_top_commentnum:
                // Guard shared by the comment, favorite and share buttons: each needs a content id
                // and loaded group data.
                if (contentId == 0 || AppUtils.isEmpty(groupData)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                    break;
                }
                settings = AppUtils.getAppSettings(activity);
                // Commenting needs the group to allow it, the app setting to enable it and a
                // non-zero topic id; any zero shows an alert instead.
                if (groupData.getAllowComment() == 0
                        || settings.getCommentEnabled() == 0
                        || groupData.getTopicId() == 0) {
                    AppUtils.showAlert(activity, getString(R.string.WenXinTip),
                            activity.getString(R.string.CantComment));
                } else {
                    // A non-empty Cy app id selects the DrabeTroCyComment screen; otherwise
                    // DrabeTroComment opens.
                    if (!AppUtils.isEmpty(settings.getCyAppId())) {
                        mIntent.setClass(activity, DrabeTroCyComment.class);
                    } else {
                        mIntent.setClass(activity, DrabeTroComment.class);
                    }
                    mIntent.putExtra("title", this.groupData.getTitle());
                    mIntent.putExtra("topicid", groupData.getTopicId());
                    activity.startActivity(mIntent);
                    ShareNavUtils.applyTransition(activity, 0);
                }
                break;
            case R.id.tool_comment_download:
                // Nothing to save until the group has loaded.
                if (AppUtils.isEmpty(pictures)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                    break;
                }
                // Preset so that a save throwing FileNotFoundException still reports failure.
                downloadMessage = this.getString(R.string.saveFaliure);
                // currentIndex is a pager position, which lines up with the padded list, so this
                // is the picture on screen.
                final String url = pictures.get(currentIndex).getImageUrl();
                if (AppUtils.isNetworkAvailable(activity)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Saves under Md5Util.md5 of the URL plus its extension from the
                                // last dot, so a URL ending "a.jpg" gives the hash followed by
                                // ".jpg". This runs off the main thread, and the result text
                                // reaches the toast through message 6.
                                downloadMessage = MediaFileUtil.saveBitmap(Md5Util.md5(url) + url.substring(url.lastIndexOf("."))
                                        , MediaFileUtil.downloadBitmap(url));
                                AppUtils.sendMessage(handler, 6);
                            } catch (FileNotFoundException e) {
                                AppUtils.sendMessage(handler, 6);
                            }
                        }
                    }).start();
                } else {
                    AppUtils.sendMessage(handler, 4);
                }
                break;
            case R.id.tool_favorite_imgBtn:
                if (contentId == 0 || AppUtils.isEmpty(groupData)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                    break;
                }
                // Built before the existence check but stored only when the item is not yet a
                // favorite; type 2 is the value used for picture groups here.
                FavoriteRecord favoriteRecord = new FavoriteRecord(itemBase);
                favoriteRecord.setContentId(contentId);
                favoriteRecord.setType(2);
                try {
                    // Current time in whole seconds, formatted by DateUtil; a failure leaves the
                    // time unset.
                    favoriteRecord.setTime(DateUtil.formatTime(String.valueOf(System.currentTimeMillis() / 1000)));
                } catch (Exception e) {
                }
                FavDBHelper favDBHelper = new FavDBHelper(activity);
                // Toggles the favorite. An existing one is deleted and the icon shows the add
                // state; otherwise the record is inserted and the icon shows the favorited state.
                if (favDBHelper.exists(contentId)) {
                    if (favDBHelper.delete(contentId)) {
                        toast.setText(R.string.UnFav);
                        ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.gray_dark_bg);
                    }
                } else if (favDBHelper.insert(favoriteRecord)) {
                    toast.setText(R.string.ToFav);
                    ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.gray_dark_bg);
                }
                favDBHelper.close();
                // Shown after the helper is closed, whichever branch ran.
                toast.show();
                break;
            case R.id.tool_free_imgBtn:
                if (contentId == 0 || AppUtils.isEmpty(groupData)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                    break;
                }
                // Opens the general share panel with the share text, URL, thumbnail and title.
                AppUtils.showShare(activity, false, null,
                        shareInfo, groupData.getUrl(),
                        groupData.getThumb(), groupData.getTitle());
                break;
            case R.id.share_sina_btn:
                mIntent.setClass(activity, DrabeTroShare.class);
                // Share screen extras: transmitOrComent 0, the target network name and the text to
                // prefill.
                mIntent.putExtra("transmitOrComent", 0);
                mIntent.putExtra("shareType", "sina");
                mIntent.putExtra("defaultContent", shareInfo);
                activity.startActivity(mIntent);
                break;
            case R.id.share_qq_btn:
                mIntent.setClass(activity, DrabeTroShare.class);
                mIntent.putExtra("transmitOrComent", 0);
                mIntent.putExtra("shareType", "qq");
                mIntent.putExtra("defaultContent", shareInfo);
                activity.startActivity(mIntent);
                break;
            case R.id.share_sms_btn:
                Intent smsIntent;
                try {
                    // "smsto:" with no number lets the user pick the recipient; if starting the
                    // activity throws, the unavailable toast shows instead.
                    Uri smsToUri = Uri.parse("smsto:");
                    smsIntent = new Intent(Intent.ACTION_SENDTO,
                            smsToUri);
                    smsIntent.putExtra("sms_body", shareInfo);
                    activity.startActivity(smsIntent);
                } catch (Exception e) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case R.id.share_email_btn:
                Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                String[] tos = {"share@mail.example"};
                String[] ccs = {"share@mail.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
                emailIntent.putExtra(Intent.EXTRA_CC, ccs);
                emailIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.ShareArticalLink));
                // The rfc822 type limits the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent,
                        activity.getString(R.string.Send)));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so the no-title and
        // full-screen settings come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_groupitem_detail_second);
        // Images fill the view exactly, decode as RGB_565 at two bytes per pixel, clear the view
        // before each load, and cache in memory and on disk; empty URLs and failures show the
        // default picture.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.weibo_default_pic)
                .showImageOnFail(R.drawable.weibo_default_pic)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading()
                .cacheOnDisc().cacheInMemory()
                .displayer(new SimpleBitmapDisplayer()).build();
        loadingBitmap = MediaFileUtil.shrinkTo20(BitmapFactory.decodeStream(getResources()
                .openRawResource(R.drawable.loading)));
        ActivityRegistry.register(this);
        activity = this;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Only a non-zero id replaces the default 0; the extra keys are used as they stand.
        if (this.getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = (this.getIntent().getIntExtra("contentid", 0));
        }
        if (this.getIntent().getBooleanExtra("offlilne", false)) {
            fromOffline = (this.getIntent().getBooleanExtra("offlilne", false));
        }
        // A missing or mismatched extra is logged and leaves the default empty item.
        try {
            itemBase = (DrabeTroItemBase) this.getIntent().getSerializableExtra(
                    "mDrabeTroItemBase");
        } catch (Exception e) {
            e.printStackTrace();
        }

        bottomToolLayout = this.findViewById(R.id.bottom_tool_layout);
        galleryLayout = (LinearLayout)this.findViewById(R.id.grouppic_content_gallery_layout);

        titleText = (TextView) this.findViewById(R.id.image_title);
        sizeText = (TextView) this.findViewById(R.id.photo_size);
        currentSizeText = (TextView) this
                .findViewById(R.id.photo_current_size);
        bottomSizeText = (TextView) this.findViewById(R.id.photo_bottom_size);
        bottomCurrentSizeText = (TextView) this
                .findViewById(R.id.photo_bottom_current_size);
        noteText = (TextView) this.findViewById(R.id.image_note);
        dividerView = this.findViewById(R.id.viewline);

        bottomSizeLayout = (LinearLayout) this.findViewById(R.id.photo_bottom_size_layout);
        // The bottom counter starts hidden and appears when toggleChrome hides the gallery.
        bottomSizeLayout.setVisibility(View.INVISIBLE);
        titleLayout = (LinearLayout) this.findViewById(R.id.image_title_layout);
        // Consumes every touch on the caption panel. ACTION_DOWN only records the start point, and
        // each MOVE and the final UP resize by the distance since the previous event.
        titleLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scrollTitleByDelta(event.getRawY() - lastTouchY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scrollTitleByDelta(event.getRawY() - lastTouchY);
                        break;
                }
                lastTouchY = event.getRawY();
                return true;
            }
        });
        picturePager = (PictureChildViewPager) this
                .findViewById(R.id.guidePages);
        // Keeps one page alive on each side, so at most three page views exist at once.
        picturePager.setOffscreenPageLimit(1);
        picturePager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int index) {
                        // While the caption is shown, a page change collapses it and makes the
                        // pictures opaque again.
                        if (galleryLayout.getVisibility() == View.VISIBLE) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
                            lp.height = collapsedTitleHeight;
                            titleLayout.setLayoutParams(lp);
                            picturePager.clearAnimation();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                picturePager.setAlpha((float) 1);
                            }
                        }

                        // Swiping onto the leading blank closes the screen, and landing on the
                        // trailing blank bounces back through message 5. Any other page becomes
                        // current and updates the counter and note.
                        if (index == 0) {
                            activity.finish();
                        } else if (index == pictures.size() - 1) {
                            AppUtils.sendMessage(handler, 5);
                        } else {
                            currentIndex = index;
                            showPageInfo(currentIndex,
                                    pictures.get(index).getNote());
                        }

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

        // Also asks for page 1 at start; message 1 repeats this once the adapter is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                picturePager.setCurrentItem(1);
            }
        }, 100);

        // These calls report the full display size in pixels.
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

        TextView barBackBtn = (TextView) this.findViewById(R.id.newsdetail_top_back);
        barBackBtn.setOnClickListener(this);
        ThemeIconUtils.setIconTextWithColor(activity, barBackBtn, R.string.txicon_app_return, R.color.gray_dark_bg);
        this.findViewById(R.id.divide_line).setVisibility(View.GONE);
        this.findViewById(R.id.tool_comment_imgBtn).setOnClickListener(this);
        TextView commonToolBack = (TextView) this.findViewById(R.id.tool_back_imgBtn);
        commonToolBack.setOnClickListener(this);
        favoriteButton = (TextView) this.findViewById(R.id.tool_favorite_imgBtn);
        favoriteButton.setOnClickListener(this);
        TextView commonToolFree = (TextView) this.findViewById(R.id.tool_free_imgBtn);
        commonToolFree.setOnClickListener(this);
        TextView commonToolDownload = (TextView) this.findViewById(R.id.tool_comment_download);
        commonToolDownload.setOnClickListener(this);
        ThemeIconUtils.setIconTextWithColor(activity, commonToolDownload, R.string.txicon_download_btn, R.color.gray_dark_bg);
        ThemeIconUtils.setIconTextWithColor(activity, commonToolBack, R.string.txicon_goback_btn, R.color.gray_dark_bg);
        ThemeIconUtils.setIconTextWithColor(activity, commonToolFree, R.string.txicon_share_btn, R.color.gray_dark_bg);
        commentCountText = ((TextView) this.findViewById(R.id.newsdetail_top_commentnum));
        commentCountText.setOnClickListener(this);
        // The share layout is inflated with no parent, and its four buttons route clicks to
        // onClick.
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        sharePopupView = layoutInflater.inflate(R.layout.share_pop_layout,
                null);

        sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_sina_btn).setOnClickListener(this);

        // Sets the favorite icon to match whether this id is already stored.
        FavDBHelper favDBHelper = new FavDBHelper(activity);
        if (favDBHelper.exists(contentId)) {
            ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.gray_dark_bg);
        } else {
            ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.gray_dark_bg);
        }

        // Bottom-toolbar mode hides the top bar and shows the toolbar back button. Otherwise the
        // top bar shows on a transparent background and the toolbar back button is hidden.
        if (AppUtils.useBottomToolbar()) {
            this.findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
            commonToolBack.setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.top_bar_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
            commonToolBack.setVisibility(View.GONE);
        }
        favDBHelper.close();

        // Must run after noteText is bound, since it reads the note's line height.
        this.updateTitleHeight();

        // Stores a record for this id with status 0 and type 1 unless one already exists, so
        // repeat visits keep the first record.
        if (contentId != 0) {
            NewsDealRecord newsDealRecord = new NewsDealRecord();
            newsDealRecord.setContentId(contentId);
            newsDealRecord.setStatus(0);
            newsDealRecord.setType(1);
            NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
            if (!newsDealDBHelper.exists(contentId)) {
                newsDealDBHelper.insert(newsDealRecord);
            }
            newsDealDBHelper.close();
            // Offline items parse the stored article text as JSON on the main thread and build the
            // group from its "data" object and the article's base directory. JSON or data errors
            // send message 2.
            if (fromOffline) {
                try {
                    OfflineDBHelper offlineDBHelper = new OfflineDBHelper(
                            DrabeTroGroupPicsDetail.this);
                    OfflineArticle offlineArticle = offlineDBHelper
                            .getArticle(contentId);
                    offlineDBHelper.close();
                    String offlineContent = AppUtils.readText(offlineArticle.getContent());

                    JSONObject jsonObject = new JSONObject(offlineContent);
                    groupData = new DrabeTroContent(
                            jsonObject.getJSONObject("data"),
                            offlineArticle.getBaseDir());

                    pictures = groupData.getPictures();
                    AppUtils.sendMessage(handler, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                } catch (DataException e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 2);
                }
            } else {
                loadGroup(contentId);
            }

        } else {
            // With no id, the no-data message shows and the pager stays empty.
            AppUtils.sendMessage(handler, 2);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the activity from the registry, requests garbage collection and stops the
        // sharing SDK before the framework teardown.
        ActivityRegistry.unregister(this);
        System.gc();
        ShareSDK.stopSDK(activity);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            ShareNavUtils.applyTransition(activity, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pads the given list in place, so the caller's list also gains the blank first and last
     * entries; getCount includes both blanks.
     */
    private class PicturePagerAdapter extends PagerAdapter {
        private List<PicItem> items;
        private LayoutInflater layoutInflater;

        PicturePagerAdapter(List<PicItem> items) {
            this.items = items;
            // Blank pages at both ends detect swiping past the first or last picture.
            PicItem emptyPic = new PicItem();
            // Inserting at 0 shifts each picture up one place, so pager positions match 1-based
            // picture numbers.
            this.items.add(0, emptyPic);
            emptyPic = new PicItem();
            this.items.add(emptyPic);
            layoutInflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching; the page is added to the pager at the end of this
            // method.
            View imageLayout = layoutInflater.inflate(
                    R.layout.item_pager_image, view, false);
            PhotoView imageView = (PhotoView) imageLayout
                    .findViewById(R.id.image);
            // Each tap on a picture toggles the toolbars.
            imageView.setOnPhotoTapListener(new ChromeToggleTapListener());
            final ProgressBar spinner = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);

            PicItem pic = this.items.get(position);

            // The blank end pages load nothing and hide their spinner, so they appear empty.
            if ((position == 0) || position == (items.size() - 1)) {
                spinner.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(pic.getImageUrl(), imageView, displayOptions,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                spinner.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Maps the loader's failure reason to a toast message, then hides
                                // the spinner.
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
                                }
                                Toast.makeText(activity, message,
                                        Toast.LENGTH_SHORT).show();

                                spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        }
                );
            }

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so equality with the view
            // is the test.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the pager keeps no adapter state across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        private class ChromeToggleTapListener implements
                PhotoViewAttacher.OnPhotoTapListener {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                toggleChrome();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the analytics agent's onResume call in onResume.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        com.umeng.analytics.MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * Loads the group over the network off the main thread.
     */
    public class GroupLoadThread extends Thread {
        int groupId;

        public GroupLoadThread(int groupId) {
            this.groupId = groupId;
        }

        @Override
        public void run() {
            try {
                // Runs off the main thread and writes groupData and pictures, which the UI reads
                // only after message 1 arrives. A failure shows the no-data (2) or network (4)
                // message and the pager stays empty. The request uses the field contentId, not
                // groupId.
                groupData = DrabeTro.getApiClient().getPictureContent(contentId);
                pictures = groupData.getPictures();
                AppUtils.sendMessage(handler, 1);
            } catch (Exception e) {
                e.printStackTrace();
                // If the request throws, groupData still holds its earlier non-null value and
                // message 4 follows. Only a null result, which makes getPictures throw, leads to
                // message 2.
                AppUtils.sendMessage(handler, groupData == null ? 2 : 4);
            }
        }
    }

}
