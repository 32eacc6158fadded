// Stand-in for FlycoTabLayout's SegmentTabLayout: a row of equal text tabs, one selected.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {

    private int current;
    private OnTabSelectListener listener;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** A tap on another tab selects it, a tap on the current one reselects it. */
    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (position == current) {
                    // With no listener set, a tap here throws, while the library checks for null
                    // and skips the call.
                    listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setCurrentTab(current);
    }

    public void setCurrentTab(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            // Colours are fixed here, where the library reads them from its tl_ layout attributes.
            tab.setTextColor(selected ? 0xFFFFFFFF : 0xFFD32F2F);
            tab.setBackgroundColor(selected ? 0xFFD32F2F : 0xFFFFFFFF);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        listener = onTabSelectListener;
    }
}
