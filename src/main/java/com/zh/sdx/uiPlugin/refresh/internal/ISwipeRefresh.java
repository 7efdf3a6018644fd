/*
 * Contract for a pull-to-refresh wrapper around a scrollable view of type T. It lets callers
 * trigger and observe refreshing, reach the underlying SwipeRefreshLayout and the scroll view, and
 * supply an empty view whose text can be set from a resource or a CharSequence.
 */
package com.zh.sdx.uiPlugin.refresh.internal;

import android.support.annotation.ColorRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

public interface ISwipeRefresh<T> {
    void setEnabled(boolean enable);

    void autoRefresh();

    void autoRefresh(@ColorRes int... colorRes);

    void autoRefresh(boolean clearView, int maxColorLevel, int minColorLevel, @ColorRes int... colorRes);

    void setRefreshing(boolean refreshing);

    void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener);

    T getScrollView();

    void setEmptyView(View emptyView);

    void setEmptyText(int resId);

    View getEmptyView();

    void setEmptyText(CharSequence text);

    SwipeRefreshLayout getSwipeRefreshLayout();
}
