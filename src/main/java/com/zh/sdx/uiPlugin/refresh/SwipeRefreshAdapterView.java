package com.zh.sdx.uiPlugin.refresh;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zh.sdx.uiPlugin.refresh.internal.ISwipeRefresh;

/**
 * A SwipeRefreshLayout around one scrolling child T, with an empty view under it and a "load
 * completed" line at its bottom. Reaching the end of T asks the OnListLoadListener for more,
 * unless a load is running or everything is loaded.
 */
public abstract class SwipeRefreshAdapterView<T extends View> extends FrameLayout implements ISwipeRefresh<T> {

    public interface OnListLoadListener {
        void onListLoad();
    }

    /**
     * The text shown at the end of the list once setLoadCompleted(true) was called.
     */
    public class LoadConfig {
        public void setLoadCompletedText(CharSequence text) {
            loadCompletedView.setText(text);
        }
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final T scrollView;
    private final TextView loadCompletedView;
    private final LoadConfig loadConfig = new LoadConfig();
    private View emptyView;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private OnListLoadListener onListLoadListener;
    private boolean loading;
    private boolean loadCompleted;

    public SwipeRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        scrollView = createScrollView(context);
        swipeRefreshLayout.addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadCompletedView = new TextView(context);
        loadCompletedView.setGravity(Gravity.CENTER);
        loadCompletedView.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        loadCompletedView.setPadding(padding, padding, padding, padding);
        loadCompletedView.setVisibility(GONE);
        addView(loadCompletedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    protected abstract T createScrollView(Context context);

    /**
     * Whether the list has no items, which shows the empty view.
     */
    protected abstract boolean isEmpty();

    /**
     * Called by the subclass when the user has scrolled to the end of the list.
     */
    protected void onScrolledToEnd() {
        if (loadCompleted) {
            loadCompletedView.setVisibility(VISIBLE);
        } else if (!loading && !swipeRefreshLayout.isRefreshing() && onListLoadListener != null) {
            loading = true;
            onListLoadListener.onListLoad();
        }
    }

    /**
     * Called by the subclass when the user scrolls back up.
     */
    protected void onScrolledBack() {
        loadCompletedView.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Checked on every measure, so the empty view follows each data change and layout.
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty() ? VISIBLE : GONE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void autoRefresh() {
        autoRefresh(new int[0]);
    }

    /**
     * Shows the spinner in the given colours and fires the refresh listener, as a pull would.
     */
    @Override
    public void autoRefresh(@ColorRes int... colorRes) {
        if (colorRes.length > 0) {
            swipeRefreshLayout.setColorSchemeResources(colorRes);
        }
        swipeRefreshLayout.setRefreshing(true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * clearView hides the empty view while refreshing; the colour levels are not used.
     */
    @Override
    public void autoRefresh(boolean clearView, int maxColorLevel, int minColorLevel, @ColorRes int... colorRes) {
        if (clearView && emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        autoRefresh(colorRes);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        onRefreshListener = listener;
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setOnListLoadListener(OnListLoadListener listener) {
        onListLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadCompleted(boolean loadCompleted) {
        this.loadCompleted = loadCompleted;
        if (!loadCompleted) {
            loadCompletedView.setVisibility(GONE);
        }
    }

    public LoadConfig getLoadConfig() {
        return loadConfig;
    }

    @Override
    public T getScrollView() {
        return scrollView;
    }

    /**
     * The empty view sits under the list, so a pull on it still reaches the refresh layout.
     */
    @Override
    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) {
            removeView(this.emptyView);
        }
        this.emptyView = emptyView;
        addView(emptyView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(isEmpty() ? VISIBLE : GONE);
    }

    @Override
    public void setEmptyText(int resId) {
        setEmptyText(getResources().getText(resId));
    }

    /**
     * Replaces the empty view with a plain text view unless it already is one.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        if (!(emptyView instanceof TextView)) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            setEmptyView(textView);
        }
        ((TextView) emptyView).setText(text);
    }

    @Override
    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
