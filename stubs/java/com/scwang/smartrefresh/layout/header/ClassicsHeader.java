// Stand-in for SmartRefreshLayout's ClassicsHeader: a header that shows the refresh state as text.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Shows the state only as text, unlike the library's header, which also draws an arrow and a
 * progress icon.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    protected TextView titleView;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        titleView = new TextView(context);
        titleView.setText("下拉刷新");
        addView(titleView);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(boolean releaseToRefresh) {
        titleView.setText(releaseToRefresh ? "释放立即刷新" : "下拉刷新");
    }

    @Override
    public void onRefreshing() {
        titleView.setText("正在刷新...");
    }

    @Override
    public void onFinish() {
        titleView.setText("刷新完成");
    }
}
