/*
 * Animates a FrameLayout between a rounded card and a full-width panel, driven by a single pixel
 * value that is both the corner radius and the progress. setProgress, or the ValueAnimator through
 * LayoutAnimatorListener, feeds applyExpansion. That method clamps the value to CollapseConfig's
 * max height, derives width, margins and state from it, notifies the listener and requests a
 * layout. dispatchDraw then erases child pixels outside a round rect of that radius and rebuilds
 * the path that ConvexPathOutlineProvider hands to the shadow. onMeasure and onSizeChanged must
 * run before the first expansion, because they capture the original margins and the max height.
 */
package app.ruler;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

public class CollapsingFrameLayout extends FrameLayout {
    Path outlinePath;
    CollapseConfig config;
    private CollapseListener listener;
    private ValueAnimator animator;
    private Path clipPath;
    private ExpandState state;
    /**
     * Current corner radius in pixels: 0 means screen width with no margins, and getMaxHeight()
     * means the original width and margins.
     */
    private float currentHeight;
    private int currentWidth;
    /**
     * Margins in left, top, right, bottom order. originalMargins holds the layout params seen on
     * the first measure; currentMargins holds their scaled copy.
     */
    private float[] originalMargins, currentMargins;
    private RectF bounds;
    private Paint clipPaint;
    private RoundRectOutlineProvider outlineProvider;

    public CollapsingFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CollapsingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CollapsingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CollapsingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Acts only on API 21 and up with a positive elevation; outlineProvider itself is created only
     * on API 21 and up.
     */
    private void applyOutline(int height, int width, float radius) {
        if (Build.VERSION.SDK_INT >= 21 && ViewCompat.getElevation(this) > 0) {
            try {
                outlineProvider.setHeight(height);
                outlineProvider.setWidth(width);
                outlineProvider.setRadius(radius);
                setOutlineProvider(outlineProvider);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Preconditions: onMeasure must have allocated currentMargins, onSizeChanged must have set the
     * max height, and the layout params must be MarginLayoutParams.
     */
    final void applyExpansion(float progress) {
        // Negative input returns with nothing changed; values above the max height are clamped by
        // updateHeight.
        if (progress < 0) {
            return;
        }
        updateHeight(progress);
        // Width, margins and state all read the clamped currentHeight, so updateHeight must run
        // first.
        updateWidth(currentHeight);
        updateMargins(currentHeight);
        updateState(currentHeight);

        updateElevation();

        // Width and margins are written straight into the existing layout params and only take
        // effect through the requestLayout below.
        getLayoutParams().width = currentWidth;
        MarginLayoutParams p = ((MarginLayoutParams) getLayoutParams());
        p.setMargins((int) currentMargins[0], (int) currentMargins[1], (int) currentMargins[2], (int) currentMargins[3]);
        requestLayout();
    }

    private void updateHeight(float progress) {
        currentHeight = !(progress < config.getMaxHeight()) ? config.getMaxHeight() : progress;
    }

    // Interpolates the width between the initial view width and the screen width.
    private void updateWidth(float currentHeight) {
        // Width shrinks linearly as the radius grows. With screen width 1080, start width 800, max
        // 100 and radius 25, this gives 280 - 70 = 210, so 1010 px.
        float arcWidth = (config.getScreenWidth() - config.getWidth());
        float progressWidth = arcWidth - arcWidth * currentHeight / config.getMaxHeight();
        float calculatedwidth = progressWidth + config.getWidth();
        // The clamp keeps the width between the first measured width and the screen width.
        if (calculatedwidth > config.getScreenWidth()) {
            currentWidth = config.getScreenWidth();
        } else if (calculatedwidth < config.getWidth()) {
            currentWidth = config.getWidth();
        } else {
            currentWidth = (int) calculatedwidth;
        }
    }

    private void updateMargins(float currentHeight) {
        // Each margin scales with the radius: an original 40 px margin at radius 25 of 100 becomes
        // 10, and all four reach 0 at radius 0.
        currentMargins[0] = originalMargins[0] * currentHeight / config.getMaxHeight();
        currentMargins[1] = originalMargins[1] * currentHeight / config.getMaxHeight();
        currentMargins[2] = originalMargins[2] * currentHeight / config.getMaxHeight();
        currentMargins[3] = originalMargins[3] * currentHeight / config.getMaxHeight();
    }

    private void updateElevation() {
        // Elevation is reapplied on every step from the value captured in init. The round-rect
        // provider is then replaced by the convex-path one, which reads outlinePath from the most
        // recent draw.
        ViewCompat.setElevation(this, config.getElevation());
        if (Build.VERSION.SDK_INT >= 21 && ViewCompat.getElevation(this) > 0) {
            try {
                setOutlineProvider(createOutlineProvider());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateState(float newValue) {
        // Exact float comparisons work here because updateHeight returns getMaxHeight() itself for
        // any value at or above it, and setProgress(1) produces exactly 0.
        if (newValue == 0) {
            state = ExpandState.EXPANDED;
        } else if (newValue == config.getMaxHeight()) {
            state = ExpandState.COLLAPSED;
        } else {
            state = ExpandState.PROGRESSING;
        }
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            if (state == ExpandState.COLLAPSED) {
                listener.onCollapsed();
            } else if (state == ExpandState.EXPANDED) {
                listener.onExpanded();
            } else {
                // Reports the fraction of the way toward the COLLAPSED end: setProgress(0.75) with
                // max 100 gives radius 25 and reports 0.25.
                listener.onProgress(currentHeight / config.getMaxHeight());
            }
        }
    }

    public CollapseConfig getConfig() {
        return config;
    }

    /**
     * Maps the value onto the radius in reverse: 0 gives the max height (original width and
     * margins), and 1 gives 0 (screen width, no margins). Values outside 0..1 are ignored.
     */
    public void setProgress(float value) {
        if (value > 1f) {
            return;
        }
        if (value < 0f) {
            return;
        }
        applyExpansion(config.getMaxHeight() - config.getMaxHeight() * value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Margins are captured on the first measure only, before any expansion changes them;
        // margins later set by applyExpansion are never read back as originals.
        if (originalMargins == null) {
            originalMargins = new float[4];
            currentMargins = new float[4];
            MarginLayoutParams layoutParams = ((MarginLayoutParams) getLayoutParams());
            currentMargins[0] = originalMargins[0] = layoutParams.leftMargin;
            currentMargins[1] = originalMargins[1] = layoutParams.topMargin;
            currentMargins[2] = originalMargins[2] = layoutParams.rightMargin;
            currentMargins[3] = originalMargins[3] = layoutParams.bottomMargin;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Config sizes are frozen on the first size change, and the radius starts at its maximum,
        // matching the COLLAPSED state set in init.
        if (!config.isInitialized()) {
            config.initSize(w, h);
            currentWidth = w;
            currentHeight = config.getMaxHeight();

            if (Build.VERSION.SDK_INT >= 21) {
                outlineProvider = new RoundRectOutlineProvider(w, h, currentHeight);
            }
        }
        // Bounds follow every size change so the clip path and the outline match the laid-out
        // view.
        bounds.set(0, 0, w, h);
        applyOutline(h, currentWidth, currentHeight);
        invalidate();
    }

    public void setListener(CollapseListener listener) {
        this.listener = listener;
    }

    public void init(Context context, AttributeSet attrs) {
        config = new CollapseConfig(context, attrs);
        // Elevation is read once here; updateElevation keeps restoring this value on every step.
        config.setElevation(ViewCompat.getElevation(this));
        state = ExpandState.COLLAPSED;

        outlinePath = new Path();
        clipPath = new Path();
        // The inverse fill type makes drawing this path cover the outside of the rect rather than
        // its inside.
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
        bounds = new RectF(0, 0, 0, 0);

        // Clears the parts of the children that lie outside the rounded rect drawn later.
        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // The hardware layer gives DST_OUT its own buffer, so the mask clears only this view's
        // pixels, not what lies beneath.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // The start and end values are placeholders that collapse and expand replace before each
        // start; every frame reaches applyExpansion through LayoutAnimatorListener.
        animator = ValueAnimator.ofFloat(0, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new LayoutAnimatorListener(this));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The canvas is restored to this checkpoint so that any state change made while children
        // draw does not shift the mask.
        int checkpoint = canvas.save();
        super.dispatchDraw(canvas);
        canvas.restoreToCount(checkpoint);

        outlinePath.reset();
        // The corner radius equals currentHeight, so at radius 0 the rect has square corners and
        // nothing inside bounds is erased.
        outlinePath.addRoundRect(bounds, currentHeight, currentHeight, Path.Direction.CCW);
        clipPath.reset();
        clipPath.addRoundRect(bounds, currentHeight, currentHeight, Path.Direction.CCW);
        canvas.drawPath(clipPath, clipPaint);
    }

    public ExpandState getState() {
        return state;
    }

    public void collapse() {
        // Runs the radius from the max height down to 0, which widens the view to screen width,
        // removes its margins and ends in state EXPANDED.
        animator.setFloatValues(config.getMaxHeight(), 0);
        animator.start();
    }

    public void expand() {
        // Runs the radius from 0 up to the max height, returning to the first measured width and
        // margins and ending in state COLLAPSED.
        animator.setFloatValues(0, config.getMaxHeight());
        animator.start();
    }

    @TargetApi(21)
    public ViewOutlineProvider createOutlineProvider() {
        // Returns a new provider on each call. It holds no geometry of its own and reads
        // outlinePath only when the outline is queried.
        return new ConvexPathOutlineProvider(this);
    }

}
