package com.drabetro.mobile.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that zooms (pinch, double tap), pans when zoomed and reports taps; the gestures are
 * handled by a PhotoTapDispatcher.
 */
public class PhotoView extends ImageView {
    private PhotoTapDispatcher mDispatcher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDispatcher = new PhotoTapDispatcher(this);
    }

    public void setOnPhotoTapListener(PhotoTapDispatcher.OnPhotoTapListener listener) {
        mDispatcher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor sets a src drawable before the dispatcher exists
        if (mDispatcher != null) {
            mDispatcher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDispatcher.update();
    }
}
