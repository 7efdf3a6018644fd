/*
 * Supplies a RecyclerView to the refresh base class and turns the list's scroll events into the
 * base's end-reached and scrolled-back callbacks. Emptiness is judged from the adapter, and the
 * layout manager and adapter setters pass straight through to the list.
 */
package com.zh.sdx.uiPlugin.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull to refresh and load more around a RecyclerView. Scrolling down to the last row asks for the
 * next page.
 */
public class SwipeRefreshRecyclerView extends SwipeRefreshAdapterView<RecyclerView> {

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getScrollView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll that can go no further counts as reaching the end. A dy
                // of 0 triggers neither callback.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    onScrolledToEnd();
                } else if (dy < 0) {
                    onScrolledBack();
                }
            }
        });
    }

    @Override
    protected RecyclerView createScrollView(Context context) {
        return new RecyclerView(context);
    }

    @Override
    protected boolean isEmpty() {
        // Having no adapter yet counts as empty, so the empty view can show before any data is
        // attached.
        RecyclerView.Adapter adapter = getScrollView().getAdapter();
        return adapter == null || adapter.getItemCount() == 0;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getScrollView().setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        getScrollView().setAdapter(adapter);
    }
}
