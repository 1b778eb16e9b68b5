/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by the registries
 * the build uses): the refresh container's interface, with only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** Ends the running pull-to-refresh. */
    RefreshLayout finishRefresh();

    /** Ends the running pull-to-refresh, saying whether it succeeded. */
    RefreshLayout finishRefresh(boolean success);

    /** Told when the user pulls the content down and lets go. */
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);
}
