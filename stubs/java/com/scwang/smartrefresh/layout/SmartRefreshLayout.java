// Stand-in for the SmartRefreshLayout library's view: pull the content down at its top to refresh, with a header above it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private RefreshHeader header;
    private View headerView;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts the header's view above the content, out of sight until pulled. */
    public void setRefreshHeader(RefreshHeader refreshHeader) {
        removeView(headerView);
        header = refreshHeader;
        headerView = header.getView();
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        listener = onRefreshListener;
    }

    @Override
    public void autoRefresh() {
        // The refresh starts at once with the header already in place; the library first slides
        // the header down with an animation.
        if (!refreshing) startRefresh();
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayedMs) {
        handler.postDelayed(() -> {
            if (!refreshing) return;
            refreshing = false;
            header.onFinish();
            moveTo(0);
        }, delayedMs);
    }

    private void startRefresh() {
        refreshing = true;
        moveTo(headerHeight());
        header.onRefreshing();
        if (listener != null) listener.onRefresh(this);
    }

    private int headerHeight() {
        return headerView.getMeasuredHeight();
    }

    private void moveTo(int y) {
        offset = y;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(y);
    }

    private boolean track(MotionEvent ev) {
        int threshold = Math.max(headerHeight(), touchSlop * 2);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (!dragging && !refreshing && dy > touchSlop && !getChildAt(0).canScrollVertically(-1)) {
                dragging = true;
            }
            if (dragging) {
                // Half the finger's travel becomes the offset, with no upper limit; the library
                // damps the pull and caps it at a multiple of the header height.
                moveTo(Math.max(0, (int) (dy / 2)));
                header.onPulling(offset >= threshold);
            }
        } else if (dragging) {
            // up or cancel: refresh if pulled far enough, else spring back
            dragging = false;
            if (offset >= threshold) {
                startRefresh();
            } else {
                moveTo(0);
                header.onPulling(false);
            }
            return true;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int mode = child == headerView ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, mode));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = child == headerView ? -child.getMeasuredHeight() : 0;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (refreshing) moveTo(headerHeight());
    }
}
