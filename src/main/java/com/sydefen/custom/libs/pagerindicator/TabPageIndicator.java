/*
 * Horizontal tab strip bound to a ViewPager. setViewPager creates one equally weighted TextView
 * per adapter page, titled with that page's title; clicking a tab switches the pager, and a
 * page-change listener keeps the highlight in step. setCurrentItem marks the tab whose index
 * matches as selected and blue, and each other tab as unselected and grey.
 */
package com.sydefen.custom.libs.pagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签，文字是该页的标题；当前页的标签为选中状态，点击标签翻到该页。
 */
public class TabPageIndicator extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#1ca1ec");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The pager's adapter must already be set, because the tab count and titles come from it. The
     * tabs are rebuilt from scratch on each call.
     */
    public void setViewPager(final ViewPager viewPager) {
        removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // The index is copied into a final local so each click listener keeps its own page
            // number.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip equally; with three pages, each tab
            // takes a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        // Highlights the pager's current page right away, because onPageSelected fires only on
        // later changes.
        setCurrentItem(viewPager.getCurrentItem());
    }

    private void setCurrentItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast and index matching depend on the children being exactly the tabs added
            // above, in page order.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
