/*
 * Holds one background drawable per view state (default, pressed, focused, disabled, checked, and
 * checked plus focused) along with a tint list, each behind a plain getter and setter. The class
 * does no work with these values: it applies nothing and keeps no link between the fields, so
 * whatever reads them decides how they combine.
 */
package app.ruler;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class BackgroundTintHolder {
    private Drawable background;
    private Drawable backgroundPressed;
    private Drawable backgroundFocused;
    private Drawable backgroundDisabled;
    private Drawable backgroundChecked;
    private Drawable backgroundCheckedFocused;
    /**
     * Stored exactly as given and null until set; nothing here applies it to the drawables above.
     */
    private ColorStateList tintList;

    protected ColorStateList getTintList() {
        return tintList;
    }

    protected void setTintList(ColorStateList tintList) {
        this.tintList = tintList;
    }

    protected void setBackground(Drawable background) {
        this.background = background;
    }

    protected Drawable getBackground() {
        return background;
    }

    protected void setBackgroundPressed(Drawable backgroundPressed) {
        this.backgroundPressed = backgroundPressed;
    }

    protected Drawable getBackgroundPressed() {
        return backgroundPressed;
    }

    protected void setBackgroundFocused(Drawable backgroundFocused) {
        this.backgroundFocused = backgroundFocused;
    }

    protected Drawable getBackgroundFocused() {
        return backgroundFocused;
    }

    protected void setBackgroundDisabled(Drawable backgroundDisabled) {
        this.backgroundDisabled = backgroundDisabled;
    }

    protected Drawable getBackgroundDisabled() {
        return backgroundDisabled;
    }

    /**
     * The two checked pairs are public, while the other accessors are protected, so outside the
     * package and subclasses only these two pairs can be reached.
     */
    public void setBackgroundChecked(Drawable backgroundChecked) {
        this.backgroundChecked = backgroundChecked;
    }

    public Drawable getBackgroundChecked() {
        return backgroundChecked;
    }

    public void setBackgroundCheckedFocused(Drawable backgroundCheckedFocused) {
        this.backgroundCheckedFocused = backgroundCheckedFocused;
    }

    public Drawable getBackgroundCheckedFocused() {
        return backgroundCheckedFocused;
    }
}
