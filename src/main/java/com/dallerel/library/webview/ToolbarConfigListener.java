/*
 * Toolbar callbacks that an activity implements so BaseJsApi can change its title and right
 * button.
 */
package com.dallerel.library.webview;

/**
 * 作用主要是让BaseJsApi 去调修该数据，回调给 H5
 */
public interface ToolbarConfigListener {
    void setTitleText(String title);

    void setTitleAndColorText(String title, String color);

    void setRightBtn(String title, String img, String color, int size, BaseJsApi mListener);

    void clearRightBtn();
}
