/*
 * ViewGroup that wraps its children into rows. onMeasure walks the visible children, adding up
 * widths, and starts a new row when the next child would overflow the available width. It reports
 * the widest row and the sum of the row heights. onLayout repeats the same wrapping with the
 * measured sizes to place each child. The two passes use the same break rule, so the placed rows
 * match the measured size. Children get no margins or spacing.
 */
package com.sydefen.custom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换到下一行。
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so every child stays on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // lineWidth > 0 keeps a child wider than the row on a row of its own instead of
            // leaving an empty row before it. Example: maxWidth 300 and children 120, 120, 100
            // give a first row of 240; 240 + 100 > 300, so the third child starts row two, and the
            // width is 240.
            if (!unbounded && lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            width = Math.max(width, lineWidth);
        }
        // The loop adds a row's height only when it breaks, so the last row is added here; with no
        // visible children the height stays 0.
        height += lineHeight;
        // resolveSize uses the exact size under EXACTLY and caps the wanted size under AT_MOST.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // This is the same rule as in onMeasure, measured against the inner right edge. left >
            // paddingLeft plays the part of lineWidth > 0.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
