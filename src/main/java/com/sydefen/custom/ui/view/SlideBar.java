/*
 * Vertical index bar that divides its height equally among the strings in letters and draws each
 * one centred in its slot. On every touch event it maps the finger's y to a slot and passes the
 * event and that letter to the listener.
 */
package com.sydefen.custom.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排的字母索引条，手指按下或滑动时回调手指下的字母。
 */
public class SlideBar extends View {
    public List<String> letters = new ArrayList<String>();

    private OnTouchLetterChangeListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 density-independent pixels, converted to pixels.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.size() == 0) {
            return;
        }
        // For example, a height of 260 with 26 letters gives 10 px slots.
        float itemHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            // The baseline sits a quarter slot above the slot's bottom; with 10 px slots, the
            // first letter is drawn at y 7.5.
            canvas.drawText(letters.get(i), getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4,
                    mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.size() == 0 || getHeight() == 0) {
            return true;
        }
        // y 95 on a height of 260 with 26 letters gives 9.5, which truncates to index 9.
        int index = (int) (event.getY() / getHeight() * letters.size());
        // Clamping keeps a finger dragged above or below the bar on the first or last letter.
        index = Math.max(0, Math.min(letters.size() - 1, index));
        if (mListener != null) {
            mListener.onTouchLetterChange(event, letters.get(index));
        }
        // Returning true for every action keeps the move and up events coming after a down. The
        // listener gets each action and tells them apart by the event.
        return true;
    }

    public interface OnTouchLetterChangeListener {
        void onTouchLetterChange(MotionEvent event, String letter);
    }
}
