package com.xl.basic.xlui.dialog;

/**
 * Implemented by an activity to hear when a PlayerTopDialog opens or closes.
 */
public interface OnDialogStateChangeListener {
    /**
     * On Dialog Show
     */
    void onDialogShow();

    /**
     * On Dialog Dismiss
     */
    void onDialogDismiss();

    /**
     * is Dialog on top
     * @return true if dialog is on top
     */
    boolean isDialogOnTop();
}
