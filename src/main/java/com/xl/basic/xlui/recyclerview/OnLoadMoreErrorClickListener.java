/*
 * Callback run when the user taps the load-error footer row.
 */
package com.xl.basic.xlui.recyclerview;

public interface OnLoadMoreErrorClickListener {
    void onClick();
}
