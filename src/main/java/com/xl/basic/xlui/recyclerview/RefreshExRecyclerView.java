/*
 * RecyclerView that detects scrolling near the end of the list and asks a listener to load more,
 * with a footer row showing the loading, error or no-more state. setAdapter wraps any non-null
 * adapter in a LoadMoreAdapterWrapper, so the header, span lookup and error listener setters act
 * only after an adapter is set. Scroll state changes compare the last visible position with the
 * item count. Triggering sets the refreshing flag, switches the footer to loading and calls
 * onLoadMoreRefresh. The caller ends a load with setLoadMoreRefreshing(false), which also removes
 * the footer; setLoadErrorShowing and setNoMoreData change only the footer.
 */
package com.xl.basic.xlui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RefreshExRecyclerView extends RecyclerView {

    private OnRefreshListener mOnRefreshListener;
    private boolean mLoadMoreRefreshEnabled = false;
    /**
     * True from a trigger until the caller resets it, blocking further triggers meanwhile.
     */
    private boolean mLoadMoreRefreshing = false;
    /**
     * How close to the end, in rows, the last visible row must be to trigger loading; kept at 1 or
     * more by its setter.
     */
    private int mRestCountForLoadMore = 3;
    private LoadMoreAdapterWrapper mAdapterWrapper;
    /**
     * When true, load-more is checked on every scroll state change, not only on reaching idle.
     */
    private boolean mIsCheckLoadMoreInAllState = false;

    public RefreshExRecyclerView(@NonNull Context context) {
        super(context);
    }

    public RefreshExRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshExRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoadMoreRefreshing() {
        return mLoadMoreRefreshing;
    }

    public void setLoadMoreRefreshing(boolean loadMoreRefreshing) {
        setLoadMoreRefreshingInner(loadMoreRefreshing);
        // The footer follows the flag: LOAD_MORE while refreshing, no footer otherwise; the full
        // refresh is needed because the row count changes.
        if (mAdapterWrapper != null) {
            if (loadMoreRefreshing) {
                mAdapterWrapper.setState(LoadMoreAdapterWrapper.VIEW_TYPE_LOAD_MORE);
            } else {
                mAdapterWrapper.setState(LoadMoreAdapterWrapper.VIEW_TYPE_LOAD_NORMAL);
            }
            mAdapterWrapper.notifyDataSetChanged();
        }
    }

    private void setLoadMoreRefreshingInner(boolean isRefreshing) {
        this.mLoadMoreRefreshing = isRefreshing;
    }

    public boolean isLoadMoreRefreshEnabled() {
        return mLoadMoreRefreshEnabled;
    }

    public void setLoadMoreRefreshEnabled(boolean supportLoadMoreRefresh) {
        this.mLoadMoreRefreshEnabled = supportLoadMoreRefresh;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    @Override
    public Adapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter != null) {
            // A new wrapper is built for each adapter, so a header, span lookup or error listener
            // set earlier does not carry over and must be set again.
            mAdapterWrapper = new LoadMoreAdapterWrapper(adapter);
        } else {
            mAdapterWrapper = null;
        }
        super.setAdapter(mAdapterWrapper);
    }

    public void setHeaderView(View view) {
        if (mAdapterWrapper != null) {
            mAdapterWrapper.setHeaderView(view);
        }
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        if (mAdapterWrapper != null) {
            mAdapterWrapper.setSpanSizeLookup(spanSizeLookup);
        }
    }

    public void setCheckLoadMoreInAllState(boolean checkLoadMoreInAllState) {
        this.mIsCheckLoadMoreInAllState = checkLoadMoreInAllState;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        boolean checkLoadMore = false;
        if (mIsCheckLoadMoreInAllState || state == SCROLL_STATE_IDLE) {
            checkLoadMore = true;
        }

        if (checkLoadMore && isLoadMoreRefreshEnabled() && !isLoadMoreRefreshing()) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPosition;
            // Grid is tested before linear because GridLayoutManager is a subclass of
            // LinearLayoutManager.
            if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int[] into = new int[gridLayoutManager.getSpanCount()];
                gridLayoutManager.findLastVisibleItemPositions(into);
                lastVisibleItemPosition = findMaxPosition(into);
            } else {
                // Any other manager must be a LinearLayoutManager for this cast to succeed.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            // GridLayoutManager extends LinearLayoutManager, so all three managers handled above
            // take mRestCountForLoadMore in the test below.
            int restCountForLoadMore = 1;
            if (layoutManager instanceof StaggeredGridLayoutManager || layoutManager instanceof LinearLayoutManager) {
                restCountForLoadMore = mRestCountForLoadMore;
            }

            int itemCount = layoutManager.getItemCount();
            // Example: with 20 rows, header and footer included, and a rest count of 3, loading
            // triggers once the last visible position is 17 or more; an empty layout with no
            // children never triggers.
            if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= itemCount - restCountForLoadMore &&
                    itemCount >= layoutManager.getChildCount()) {
                triggerLoadMoreRefreshing();
            }
        }
    }

    public void setRestCountForLoadMore(int restCountForLoadMore) {
        // Zero or negative values become 1, so reaching the last row always counts.
        mRestCountForLoadMore = (restCountForLoadMore <= 0) ? 1 : restCountForLoadMore;
    }

    private int findMaxPosition(int[] positions) {
        // Needs a non-empty array; the caller sizes it by the span count.
        int maxPosition = positions[0];
        for (int position : positions) {
            if (position > maxPosition) {
                maxPosition = position;
            }
        }
        return maxPosition;
    }
    private void triggerLoadMoreRefreshing() {
        // Re-checked so a load never starts while one is running or when the feature is off.
        if (isLoadMoreRefreshing() || !isLoadMoreRefreshEnabled()) {
            return;
        }
        // The flag and the loading footer are set before the listener runs, so a listener that
        // finishes at once can reset them.
        setLoadMoreRefreshing(true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onLoadMoreRefresh();
        }
    }

    public void setLoadErrorShowing(boolean show) {
        if (mAdapterWrapper == null) {
            return;
        }
        if (show) {
            // Unlike setLoadMoreRefreshing, this leaves the refreshing flag as it is, so triggers
            // stay blocked until that flag is cleared.
            mAdapterWrapper.setState(LoadMoreAdapterWrapper.VIEW_TYPE_LOAD_ERROR);
        } else {
            mAdapterWrapper.setState(LoadMoreAdapterWrapper.VIEW_TYPE_LOAD_NORMAL);
        }
        mAdapterWrapper.notifyDataSetChanged();
    }

    public void setNoMoreData() {
        if (mAdapterWrapper == null) {
            return;
        }
        // The no-more footer stays until another state is set; scroll triggers still depend only
        // on the enabled and refreshing flags.
        mAdapterWrapper.setState(LoadMoreAdapterWrapper.VIEW_TYPE_LOAD_NO_MORE);
        mAdapterWrapper.notifyDataSetChanged();
    }

    public void setOnLoadMoreErrorClickListener(OnLoadMoreErrorClickListener listener) {
        // Ignored before setAdapter and not carried over when a later setAdapter builds a new
        // wrapper.
        if (mAdapterWrapper == null) {
            return;
        }
        mAdapterWrapper.setOnLoadMoreErrorClickListener(listener);
    }

    public interface OnRefreshListener {
        void onLoadMoreRefresh();
    }
}
