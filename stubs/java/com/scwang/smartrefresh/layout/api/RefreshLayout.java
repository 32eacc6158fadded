// Stand-in for SmartRefreshLayout's RefreshLayout interface: the calls the app makes on the refresh view.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void autoRefresh();

    void finishRefresh();

    void finishRefresh(int delayedMs);
}
