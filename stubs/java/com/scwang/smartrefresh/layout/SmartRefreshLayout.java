// Stand-in for the pull-to-load frame around a list: when the RecyclerView inside is scrolled to
// its end while load-more is on, it asks its listener to load more once, until finishLoadMore.
// Unless loading more when the content is not full is on, a list that never scrolls asks nothing.
// It has no pull-to-refresh and no pull gestures: reaching the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean loadMoreWhenContentNotFull = true;
    private boolean loading;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView list = findList(this);
        if (list != null) {
            // Only the first RecyclerView found is watched; the library also works with other
            // scrollable content.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    checkLoadMore(recyclerView);
                }
            });
        }
    }

    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void checkLoadMore(RecyclerView list) {
        if (!enableLoadMore || loading || loadMoreListener == null || list.canScrollVertically(1)) {
            return;
        }
        if (!loadMoreWhenContentNotFull && !list.canScrollVertically(-1)) {
            return;
        }
        loading = true;
        // No footer or loading animation is shown, unlike the library, which displays its footer
        // while loading.
        loadMoreListener.onLoadMore(this);
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    // pull-to-refresh is not offered by this stand-in, so there is nothing to turn off
    public void setEnableRefresh(boolean enabled) {
    }

    // loading more always starts on its own once the end is reached
    public void setEnableAutoLoadMore(boolean enabled) {
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void finishLoadMore() {
        loading = false;
    }
}
