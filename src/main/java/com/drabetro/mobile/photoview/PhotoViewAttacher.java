/*
 * Adds zoom, pan and tap handling to an ImageView by switching it to the matrix scale type and
 * taking its touch events. Each event goes first to a ScaleGestureDetector for pinches and a
 * GestureDetector for double and confirmed single taps; raw moves then pan the user matrix. Every
 * change passes through applyMatrix, which combines the fitting base matrix with the user matrix.
 * It then recentres or clamps the image to the view and installs the result. update() must run
 * after the drawable or the view size changes, because the base matrix depends on both.
 */
package com.drabetro.mobile.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gesture handling attached to an ImageView: pinch and double tap zoom, drag while zoomed, and
 * single taps handed to an OnPhotoTapListener. The image is drawn through a matrix: a base matrix
 * that fits it in the view, and a user matrix for zoom and pan.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /** x and y are the tap position as fractions of the displayed image's width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * A double tap steps through 1, MID_SCALE and MAX_SCALE; pinching is held between 1 and
     * MAX_SCALE.
     */
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mUserMatrix = new Matrix();
    /**
     * The base matrix followed by the user matrix. It is the matrix handed to the view, and
     * getDisplayRect maps through it.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused so getScale doesn't allocate on every touch
     * event.
     */
    private final float[] mValues = new float[9];
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaler;
    private OnPhotoTapListener mListener;
    /**
     * The previous pointer position, which turns each ACTION_MOVE into a delta.
     */
    private float mLastX;
    private float mLastY;

    public PhotoViewAttacher(ImageView view) {
        mView = view;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        mGestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    RectF r = getDisplayRect();
                    // The tap as fractions of the displayed image. For example, an image drawn
                    // from x 100 to 500 with a tap at 300 gives 0.5. A tap beside the image gives
                    // a value below 0 or above 1. Without a drawable both values are 0.
                    float x = r == null ? 0 : (e.getX() - r.left) / r.width();
                    float y = r == null ? 0 : (e.getY() - r.top) / r.height();
                    mListener.onPhotoTap(mView, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Picks the next step from the current user scale: 1.0 goes to 2, 2.5 goes to 3,
                // and 3 or more returns to 1. The applied factor is target over current (from 1.5
                // it is 2/1.5 ≈ 1.33) and is centred on the tap point.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : 1f;
                mUserMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
        mScaler = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so that scale × factor stays between 1 and MAX_SCALE. At scale
                // 2.8 a factor of 1.2 is cut to 3/2.8 ≈ 1.07. At scale 1 any shrinking factor
                // becomes 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                mUserMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mListener = listener;
    }

    /** Fits a new image or view size again, at scale 1. */
    public void update() {
        Drawable d = mView.getDrawable();
        int vw = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
        int vh = mView.getHeight() - mView.getPaddingTop() - mView.getPaddingBottom();
        mBaseMatrix.reset();
        // Skipped when the drawable has no intrinsic size (a colour drawable reports -1) or the
        // view is not yet laid out. The base matrix then stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            // CENTER keeps the aspect ratio. For example, a 1000×500 image in a 500×500 area is
            // scaled by 0.5 to 500×250 and placed at y 125.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        // Resetting the user matrix returns to scale 1 and drops any zoom or pan.
        mUserMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Both detectors see every event before the switch, so pinch and tap detection run
        // alongside the manual panning below.
        mScaler.onTouchEvent(ev);
        mGestures.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            mLastY = ev.getY();
            // a zoomed picture keeps the drag; at scale 1 a pager around it may take the swipe
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mLastX;
            float dy = ev.getY() - mLastY;
            mLastX = ev.getX();
            mLastY = ev.getY();
            // Pans only with a single finger, no pinch in progress and the image zoomed. At scale
            // 1, moves do nothing here.
            if (!mScaler.isInProgress() && ev.getPointerCount() == 1 && getScale() > 1f) {
                RectF r = getDisplayRect();
                // The parent is kept from intercepting only while the image can still move in the
                // drag direction. That means dragging right while its left edge is off-screen, or
                // dragging left while its right edge is past the view's width. At an edge the
                // parent may take the swipe.
                boolean canPan = r != null && ((dx > 0 && r.left < 0) || (dx < 0 && r.right > mView.getWidth()));
                v.getParent().requestDisallowInterceptTouchEvent(canPan);
                // The translation is applied even at an edge, and applyMatrix then pulls it back
                // within bounds.
                mUserMatrix.postTranslate(dx, dy);
                applyMatrix();
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger starts a pinch, so the parent must not take over the gesture.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            break;
        }
        // Consuming every event keeps the rest of the gesture, including its moves, coming to this
        // listener.
        return true;
    }

    /**
     * Reads only the user matrix's horizontal scale, so 1 means the fitted size whatever the base
     * matrix scales by. This holds because this class only scales and translates.
     */
    private float getScale() {
        mUserMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Maps the drawable's intrinsic bounds through the draw matrix to get the on-screen rectangle;
     * returns null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = mView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(r);
        return r;
    }

    /** Keeps the image centred where it is smaller than the view and edge to edge where larger. */
    private void applyMatrix() {
        // First builds the draw matrix to measure where the image would land. The user matrix is
        // then corrected and the draw matrix rebuilt from it.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mUserMatrix);
        RectF r = getDisplayRect();
        if (r != null) {
            int vw = mView.getWidth();
            int vh = mView.getHeight();
            // Works per axis. When the image fits, its centre moves to the view's; when it is
            // larger, it moves just enough that no gap shows at either edge. For a view 500 wide,
            // an image 400 wide at left 20 gets dx = 50 − 20 = 30, and one 800 wide at left 40
            // gets dx = −40.
            float dx = r.width() <= vw ? (vw - r.width()) / 2 - r.left
                    : r.left > 0 ? -r.left : r.right < vw ? vw - r.right : 0;
            float dy = r.height() <= vh ? (vh - r.height()) / 2 - r.top
                    : r.top > 0 ? -r.top : r.bottom < vh ? vh - r.bottom : 0;
            // The correction is stored in the user matrix, so the next gesture starts from the
            // clamped position.
            mUserMatrix.postTranslate(dx, dy);
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mUserMatrix);
        }
        mView.setImageMatrix(mDrawMatrix);
    }
}
