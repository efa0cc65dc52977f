/*
 * Factory for the footer and header holders used by LoadMoreAdapterWrapper. The no-more footer
 * reuses the error layout and swaps in the no-more-data text, while the header wraps a view
 * supplied by the caller. Because they are InnerViewHolder instances, these holders bind
 * themselves and the inner adapter never sees them.
 */
package com.xl.basic.xlui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xl.basic.xlui.R;

public class LoadMoreViewHolder extends InnerViewHolder {

    static LoadMoreViewHolder createLoadMoreViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.layout_recycler_view_load_more, viewGroup, false);
        return new LoadMoreViewHolder(view);
    }

    static LoadMoreViewHolder createLoadErrorViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.layout_recycler_view_load_error, viewGroup, false);
        return new LoadMoreViewHolder(view);
    }

    static LoadMoreViewHolder createLoadNoMoreViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.layout_recycler_view_load_error, viewGroup, false);
        TextView tv = view.findViewById(R.id.tv_content);
        tv.setText(R.string.view_refresh_recycler_no_more_data);
        return new LoadMoreViewHolder(view);
    }

    static LoadMoreViewHolder createHeaderViewHolder(View view) {
        return new LoadMoreViewHolder(view);
    }


    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }
}
