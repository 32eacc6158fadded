// Stand-in for SmartRefreshLayout's RefreshHeader interface: a view shown above the content that follows the refresh state.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /** releaseToRefresh: letting go now would refresh. */
    void onPulling(boolean releaseToRefresh);

    void onRefreshing();

    void onFinish();
}
