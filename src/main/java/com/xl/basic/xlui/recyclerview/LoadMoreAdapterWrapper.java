/*
 * Adapter that wraps another RecyclerView adapter, adding an optional header row at position 0 and
 * an optional footer row after the inner items. Both the footer's presence and its view type come
 * from mState: any value other than VIEW_TYPE_LOAD_NORMAL adds one row whose type equals that
 * state. Inner change notifications pass through an observer, with positions shifted by the header
 * count. Binding and lifecycle calls for holders that are not InnerViewHolder go to the inner
 * adapter. When attached to a GridLayoutManager, it installs a span lookup that makes the header
 * and footer fill a whole row.
 */
package com.xl.basic.xlui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the middle rows; an inner position is this adapter's position minus the header
     * count.
     */
    private RecyclerView.Adapter mInnerAdapter;
    /**
     * Last footer holder created; overwritten each time any footer type is inflated.
     */
    private LoadMoreViewHolder mLoadMoreViewHolder;
    private OnLoadMoreErrorClickListener mOnLoadMoreErrorClickListener;
    /**
     * Span lookup for inner items only, called with header-adjusted positions by the grid lookup
     * installed in onAttachedToRecyclerView.
     */
    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup;
    /**
     * Holds one of the VIEW_TYPE_LOAD_* values and doubles as the footer's view type; NORMAL means
     * no footer row.
     */
    private int mState = VIEW_TYPE_LOAD_NORMAL;
    private View mHeaderView;

    /**
     * The wrapper's own view types are negative and checked first in onCreateViewHolder, so the
     * inner adapter must not return these values as its types.
     */
    public static final int VIEW_TYPE_LOAD_MORE = -10000;
    public static final int VIEW_TYPE_LOAD_ERROR = -10001;
    public static final int VIEW_TYPE_LOAD_NORMAL = -10002;
    public static final int VIEW_TYPE_LOAD_NO_MORE = -10003;
    public static final int VIEW_TYPE_HEADER_VIEW = -10010;

    public LoadMoreAdapterWrapper(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        // Stable ids follow the inner adapter; this has to happen before any observer is
        // registered on the wrapper, since RecyclerView's Adapter rejects the change once
        // observers exist.
        setHasStableIds(mInnerAdapter.hasStableIds());
        try {
            // Inner notifications reach the RecyclerView only through this observer; an
            // IllegalStateException, which RecyclerView raises for an observer already registered,
            // is ignored.
            mInnerAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        } catch (IllegalStateException e) {
        }
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    private int getHeaderViewCount() {
        // At most one header is supported.
        return (mHeaderView == null) ? 0 : 1;
    }

    public void setHeaderView(View content) {
        this.mHeaderView = content;
        // A full refresh is used because adding or removing the header shifts every position by
        // one.
        notifyDataSetChanged();
    }

    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Positions are shifted past the header before being passed on.
            notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Example: with a header, three rows inserted at inner position 5 are announced at
            // position 6.
            notifyItemRangeInserted(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition + getHeaderViewCount(), toPosition + getHeaderViewCount());
        }
    };

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Does not notify; callers follow it with notifyDataSetChanged so the footer row appears,
        // disappears or changes type.
        mState = state;
    }

    public void setOnLoadMoreErrorClickListener(OnLoadMoreErrorClickListener listener) {
        mOnLoadMoreErrorClickListener = listener;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (VIEW_TYPE_LOAD_MORE == viewType) {
            // Each footer state has its own view type and therefore its own holder.
            mLoadMoreViewHolder = LoadMoreViewHolder.createLoadMoreViewHolder(parent);
            return mLoadMoreViewHolder;
        }
        if (VIEW_TYPE_LOAD_ERROR == viewType) {
            mLoadMoreViewHolder = LoadMoreViewHolder.createLoadErrorViewHolder(parent);
            // Tapping the error footer informs the listener, then switches the footer to the
            // loading type and rebuilds the list.
            mLoadMoreViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLoadMoreErrorClickListener != null) {
                        mOnLoadMoreErrorClickListener.onClick();
                    }
                    // 当加载更多出错时，加载更多View需要更换状态为loading,修改成VIEW_TYPE_LOAD_MORE
                    setState(VIEW_TYPE_LOAD_MORE);
                    notifyDataSetChanged();
                }
            });
            return mLoadMoreViewHolder;
        }
        if (VIEW_TYPE_LOAD_NO_MORE == viewType) {
            mLoadMoreViewHolder = LoadMoreViewHolder.createLoadNoMoreViewHolder(parent);
            return mLoadMoreViewHolder;
        }
        if (VIEW_TYPE_HEADER_VIEW == viewType) {
            // Wraps the view given to setHeaderView instead of inflating one, so that same view
            // becomes the header row.
            return LoadMoreViewHolder.createHeaderViewHolder(mHeaderView);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Wrapper-built rows, header and footer included, bind themselves; every other holder is
        // bound by the inner adapter at the header-adjusted position.
        if (holder instanceof InnerViewHolder) {
            ((InnerViewHolder) holder).onBindViewHolder(position);
        } else {
            mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeaderViewCount() != 0) {
            if (position == 0) {
                return VIEW_TYPE_HEADER_VIEW;
            } else {
                // Example: with a header and 4 inner items, position 5 gives realPosition 4, which
                // is past the inner items, so the footer's state is returned.
                int realPosition = position - getHeaderViewCount();
                if (realPosition < mInnerAdapter.getItemCount()) {
                    return mInnerAdapter.getItemViewType(realPosition);
                }
                return mState;
            }
        }

        if (position < mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemViewType(position);
        } else {
            return mState;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        // With a header, position 0 gives realPosition -1 and, like the footer, falls back to the
        // base class id, RecyclerView.NO_ID.
        if (getHeaderViewCount() != 0) {
            int realPosition = position - getHeaderViewCount();
            if (realPosition >= 0 && realPosition < mInnerAdapter.getItemCount()) {
                return mInnerAdapter.getItemId(realPosition);
            } else {
                return super.getItemId(position);
            }
        }

        if (position < mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemId(position);
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 inner items, a header and the LOAD_MORE state give 10 + 1 + 1 = 12 rows; in
        // the NORMAL state the count is 11.
        return mInnerAdapter.getItemCount() + ((mState != VIEW_TYPE_LOAD_NORMAL) ? 1 : 0) + getHeaderViewCount();
    }

    /**
     * Lifecycle callbacks are split the same way as binding: wrapper rows stay with this adapter,
     * and all other holders go to the inner adapter.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            super.onViewRecycled(holder);
        } else {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            return super.onFailedToRecycleView(holder);
        } else {
            return mInnerAdapter.onFailedToRecycleView(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            mInnerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The inner adapter sees the same attach and detach as the wrapper.
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        super.onAttachedToRecyclerView(recyclerView);

        // Wrap GridLayoutManager's SpanSizeLookup to full span new LoadMoreView
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Installed only if the layout manager is already set at attach time, and it replaces any
        // lookup already on the manager, so an inner lookup has to come through setSpanSizeLookup.
        if (lm instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) lm);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with span count 3, a header, 5 inner items and a footer, positions
                    // 0 and 6 take 3 spans, while positions 1 to 5 ask the inner lookup with 0 to
                    // 4, or take 1 span when there is none.
                    if (position < getHeaderViewCount()) {
                        return gridLayoutManager.getSpanCount();
                    } else if (position >= mInnerAdapter.getItemCount() + getHeaderViewCount() &&
                            VIEW_TYPE_LOAD_NORMAL != getItemViewType(position)) {
                        //非正常态底部view都占满一行
                        return gridLayoutManager.getSpanCount();
                    } else if (mSpanSizeLookup != null) {
                        return mSpanSizeLookup.getSpanSize(position - getHeaderViewCount());
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
