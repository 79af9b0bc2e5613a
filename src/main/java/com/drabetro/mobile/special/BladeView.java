/*
 * Draws its 27 labels in equal slots down its height and maps a touch's Y to the same slots. A
 * down or move reports a letter to the listener only when the slot changes; an up or cancel clears
 * the choice and the pressed background.
 */
package com.drabetro.mobile.special;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drabetro.mobile.R;

/**
 * Vertical letter bar ("#", A to Z); touching or sliding over a letter reports it.
 */
public class BladeView extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnItemClickListener {
        void onItemClick(String letter);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemClickListener mListener;
    /**
     * -1 means no slot is chosen, so the first down always reports.
     */
    private int mChosen = -1;

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.blade_text));
        mPaint.setTextSize(getResources().getDimension(R.dimen.blade_text_size));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) getHeight() / LETTERS.length;
        // Centres text in a slot: ascent is negative, e.g. slot 40, ascent −30, descent 8 give a
        // baseline 31 px below the slot top.
        float baseline = (slot - mPaint.ascent() - mPaint.descent()) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, i * slot + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setBackgroundColor(getResources().getColor(R.color.blade_pressed));
            // fall through: the letter under the finger is chosen at once
        case MotionEvent.ACTION_MOVE:
            // E.g. height 540, y 100: 100 / 540 × 27 truncates to 5, which is "E"; y at or below
            // the bottom fails the range check.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // Staying in the same slot reports nothing more.
            if (index >= 0 && index < LETTERS.length && index != mChosen) {
                mChosen = index;
                if (mListener != null) {
                    mListener.onItemClick(LETTERS[index]);
                }
            }
            return true;
        default:
            // Any other action, up or cancel, resets the choice so the next touch reports again.
            mChosen = -1;
            setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
    }
}
