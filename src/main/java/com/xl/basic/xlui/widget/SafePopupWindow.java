/*
 * Wraps PopupWindow so that showing and repositioning a popup do not pass exceptions on to the
 * caller. The two show methods first read the context of the anchor or parent view. They return
 * without showing when that context is null or is an Activity that is finishing or destroyed.
 * Otherwise they call the platform method and discard any exception. Every update overload
 * forwards its arguments unchanged and prints, rather than throws, whatever the platform call
 * raises. The constructors only forward to the matching PopupWindow constructor.
 */
package com.xl.basic.xlui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class SafePopupWindow extends PopupWindow {

    public SafePopupWindow(Context context) {
        super(context);
    }

    public SafePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SafePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SafePopupWindow() {
    }


    public SafePopupWindow(View contentView) {
        super(contentView);
    }

    public SafePopupWindow(int width, int height) {
        super(width, height);
    }

    public SafePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public SafePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Any Exception from the platform update is printed and swallowed, so a caller never sees a
     * failed update; the five overloads below follow the same pattern.
     */
    @Override
    public void update() {
        try {
            super.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y) {
        try {
            super.update(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y, int width, int height) {
        try {
            super.update(x, y, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        try {
            super.update(x, y, width, height, force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(View anchor, int width, int height) {
        try {
            super.update(anchor, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        try {
            super.update(anchor, xoff, yoff, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // A context that is not an Activity instance, such as a wrapper around one, gets only the
        // null check and skips the finishing or destroyed test.
        Context context = anchor.getContext();

        if (context == null){
            return;
        }
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()){
                return;
            }
        }

        // Exceptions from the platform call are dropped with no log, unlike in the update
        // overloads, so a failed show leaves no trace.
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } catch (Exception e) {
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Same checks as showAsDropDown, taken from the parent view's context.
        Context context = parent.getContext();

        if (context == null){
            return;
        }
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()){
                return;
            }
        }

        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
        }
    }
}
