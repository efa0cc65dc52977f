/*
 * Creates the fragment for a tab from its position and TabInfo.
 */
package com.dallerel.android.center.base;

import androidx.fragment.app.Fragment;

public interface PageFactory {
    Fragment newInstance(int position, TabInfo tabInfo);
}
