/*
 * Base view holder for rows the wrapper adapter builds itself; LoadMoreAdapterWrapper binds these
 * through their own hook instead of the wrapped adapter.
 */
package com.xl.basic.xlui.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class InnerViewHolder extends RecyclerView.ViewHolder {

    public InnerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void onBindViewHolder(final int realPosition) {
        //如果content view需要绑定position,请重写当前方法
    }
}
