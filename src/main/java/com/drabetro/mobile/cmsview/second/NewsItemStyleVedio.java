/*
 * A reusable row view for video items: it inflates one of two row layouts as its only child and
 * fills it from a NewsItem. bindData may be called again and again on the same view. It keeps the
 * inflated row and its child views, rebuilding them only when the requested layout side changes.
 * It sets every visibility on each call, so nothing carries over from a previous item.
 */
package com.drabetro.mobile.cmsview.second;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.NewsItem;
import com.drabetro.mobile.util.AppUtils;

/**
 * One row of a video list: thumbnail (left or right of the text) with a play mark, title and
 * summary.
 */
public class NewsItemStyleVedio extends FrameLayout {
    private final Activity activity;
    private View row;
    private boolean rowLeft;
    private TextView titleView, contentView, commentView, playView;
    private View headerLayout, playLayout;
    private ImageView imageView;

    public NewsItemStyleVedio(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void bindData(NewsItem item, boolean showImage, boolean showSummary, boolean leftLayout,
            boolean showPlayMark, boolean showCommentCount) {
        // Inflates on the first bind or when leftLayout differs from the current row: binding left
        // and then right drops the left row and inflates the other layout.
        if (row == null || rowLeft != leftLayout) {
            removeAllViews();
            row = LayoutInflater.from(activity).inflate(leftLayout ? R.layout.video_centerlist_imageview : R.layout.video_centerlist, this, false);
            addView(row);
            rowLeft = leftLayout;
            titleView = (TextView) row.findViewById(R.id.news_list_item_title);
            contentView = (TextView) row.findViewById(R.id.news_list_item_content);
            commentView = (TextView) row.findViewById(R.id.news_list_item_gentie);
            playView = (TextView) row.findViewById(R.id.playtime_tv);
            playLayout = row.findViewById(R.id.playtime_tv_layout);
            headerLayout = row.findViewById(R.id.news_content_header_layout);
            imageView = (ImageView) row.findViewById(R.id.news_content_header);
        }
        titleView.setText(item.getTitle());
        // Only a NewsArticle has a summary; other items clear the text, so a reused row shows
        // none.
        contentView.setText(item instanceof NewsArticle ? ((NewsArticle) item).getContent() : "");
        contentView.setVisibility(showSummary ? View.VISIBLE : View.GONE);
        // An image is shown only when it is wanted and the item has a path.
        boolean image = showImage && !AppUtils.isEmpty(item.getImagePath());
        headerLayout.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), imageView, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
        }
        // The play mark depends on the image: showPlayMark set to true with no image path still
        // hides it.
        playLayout.setVisibility(image && showPlayMark ? View.VISIBLE : View.GONE);
        playView.setText("\u25b6");
        commentView.setVisibility(showCommentCount ? View.VISIBLE : View.GONE);
        AppUtils.applyTextStyle(titleView, contentView);
    }

    /**
     * Returns null until bindData has run once.
     */
    public TextView getTextView() {
        return titleView;
    }
}
