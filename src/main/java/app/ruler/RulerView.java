package app.ruler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical ruler: a column of dots with one stop per label, evenly spread from the top (the bottom
 * when reversed), and an icon that the user drags along it. Label i stands for the value
 * minValue + i * scale. On release the icon settles on the nearest label. The labels themselves are
 * drawn by the Refreshable (RulerLabelView), which reads their positions from here.
 */
public class RulerView extends View {
    /** Value of the first label. */
    float minValue;
    /** Value from the first label to the last. */
    float valueSpan;
    /** Pixels from the first label to the last; negative when reversed (the ruler runs upward). */
    float scaleLength;
    /** y of the first label. */
    float startOffset;
    /** y of the icon. */
    float animatedOffset;
    /**
     * Value at the icon, kept within minValue..minValue + valueSpan.
     */
    float currentValue;
    /**
     * Set when an animation starts; the hint is not drawn while it is true.
     */
    boolean animating;
    /**
     * False from touch-down on; startSettling() does nothing while it is true.
     */
    boolean settled = true;
    ProgressListener progressListener;

    private Refreshable refreshable;
    private int labelCount;
    private float scale = 1;
    private boolean reversed;
    private int boldThreshold;
    private int dotSize;
    private int dotPadding;
    private Drawable tickDrawable;
    private Drawable iconDrawable;
    private Drawable hintDrawable;
    /**
     * Empty until the view has a height that leaves room for the labels.
     */
    private final List<Float> labelPositions = new ArrayList<>();
    private final float labelHeight;
    private ValueAnimator animator;
    /**
     * Last index sent to onProgressChanged. It starts at 0, so a drag staying on label 0 reports
     * no change.
     */
    private int lastIndex;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Height of a label line at RulerLabelView's default text size of 14sp.
        Paint textPaint = new Paint();
        textPaint.setTextSize(DrawUtils.toSpPixels(14, context));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Line height from font top to font bottom.
        labelHeight = metrics.bottom - metrics.top;
        dotSize = ResourceUtils.dpToPx(context, 6);
        dotPadding = ResourceUtils.dpToPx(context, 6);
    }

    void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    float getLabelHeight() {
        return labelHeight;
    }

    /** y of each label, in label order. */
    List getLabelPositions() {
        return labelPositions;
    }

    /** Index of the label nearest to the icon. */
    public int getIndex() {
        // Fewer than two labels, or no length, means no division is possible.
        if (labelCount < 2 || scaleLength == 0) {
            return 0;
        }
        // Example: start 50, length 400, 5 labels, icon at 170 gives 120 / 400 * 4 = 1.2, so index
        // 1. When reversed, both differences are negative and the ratio stays positive.
        int index = Math.round((animatedOffset - startOffset) / scaleLength * (labelCount - 1));
        return Math.max(0, Math.min(labelCount - 1, index));
    }

    public float getValue() {
        return currentValue;
    }

    void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
        updateGeometry();
        // Clamps the value to the new range, then re-places the icon for it.
        currentValue = Math.max(minValue, Math.min(minValue + valueSpan, currentValue));
        animatedOffset = offsetOf(currentValue);
        notifyRefreshable();
        // The wanted height follows the label count.
        post(new RequestLayoutTask(this));
        invalidate();
    }

    /** Value between two neighbouring labels. */
    void setScale(float scale) {
        this.scale = scale;
        updateGeometry();
        if (scaleLength != 0) {
            // The icon stays in place and the value changes. Example: start 50, length 400, new
            // span 8, icon at 150 gives value minValue + 2.
            currentValue = (animatedOffset - startOffset) * valueSpan / scaleLength + minValue;
        }
        invalidate();
    }

    /** Reversed, the first label is at the bottom. A laid-out icon glides to its value's new place. */
    void setReversed(boolean reversed) {
        if (this.reversed == reversed) {
            return;
        }
        this.reversed = reversed;
        // Taken before the geometry flips.
        float from = animatedOffset;
        updateGeometry();
        notifyRefreshable();
        // Before layout there is nothing to animate; onSizeChanged() places the icon.
        if (scaleLength == 0) {
            return;
        }
        cancelAnimation();
        animator = ValueAnimator.ofFloat(from, offsetOf(currentValue));
        animator.setDuration(250);
        animator.addUpdateListener(new ValueUpdateListener(this));
        animator.addListener(new ProgressEndListener(this));
        animating = true;
        animator.start();
    }

    /** Dots of labels up to this index are drawn at full strength, the rest faded. */
    void setBoldThreshold(int boldThreshold) {
        this.boldThreshold = boldThreshold;
        invalidate();
    }

    void setDotSize(int dotSize) {
        this.dotSize = dotSize;
        requestLayout();
        invalidate();
    }

    /** Gap between two dots. */
    void setDotPadding(int dotPadding) {
        this.dotPadding = dotPadding;
        invalidate();
    }

    void setTickDrawable(Drawable tickDrawable) {
        // Mutated because drawCentered() sets alpha on it, which would otherwise reach other users
        // of the same drawable state.
        this.tickDrawable = tickDrawable == null ? null : tickDrawable.mutate();
        invalidate();
    }

    void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        requestLayout();
        invalidate();
    }

    /** Drawn behind the icon while it rests on a label. */
    void setHintDrawable(Drawable hintDrawable) {
        this.hintDrawable = hintDrawable;
        requestLayout();
        invalidate();
    }

    /** Moves the icon onto the nearest label; does nothing when already settled. */
    void startSettling() {
        // Nothing to settle on with no labels or no length.
        if (settled || labelCount == 0 || scaleLength == 0) {
            return;
        }
        cancelAnimation();
        // Target is the place of the nearest label's value. Example: index 2, scale 5 gives
        // minValue + 10.
        animator = ValueAnimator.ofFloat(animatedOffset, offsetOf(minValue + getIndex() * scale));
        animator.setDuration(200);
        animator.addUpdateListener(new ValueUpdateListener(this));
        animator.addListener(new ProgressFinishListener(this));
        animating = true;
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void notifyRefreshable() {
        if (refreshable != null) {
            refreshable.refreshLabels();
        }
    }

    private int sizeOf(Drawable drawable, boolean width) {
        int size = drawable == null ? 0 : (width ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight());
        // Falls back to three dot sizes when there is no drawable or it has no intrinsic size.
        return size > 0 ? size : dotSize * 3;
    }

    /** Lays the labels out over the height, half a label (or icon) in from each end. */
    private void updateGeometry() {
        // Half the larger of a label line and the icon height, so neither is cut at the ends.
        float margin = Math.max(labelHeight, sizeOf(iconDrawable, false)) / 2f;
        float top = getPaddingTop() + margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        // Before layout the length is 0, so no labels are placed and touches are ignored.
        float length = getHeight() > 0 ? Math.max(0, bottom - top) : 0;
        startOffset = reversed ? bottom : top;
        scaleLength = reversed ? -length : length;
        // Example: 5 labels at scale 2 span 8.
        valueSpan = Math.max(0, labelCount - 1) * scale;
        labelPositions.clear();
        if (length > 0) {
            for (int i = 0; i < labelCount; i++) {
                labelPositions.add(labelOffset(i));
            }
        }
    }

    private float labelOffset(int index) {
        return labelCount > 1 ? startOffset + index * scaleLength / (labelCount - 1) : startOffset;
    }

    private float offsetOf(float value) {
        // A zero span puts every value on the first label.
        return valueSpan != 0 ? startOffset + (value - minValue) * scaleLength / valueSpan : startOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide enough for the label stops (twice the dot size) or for the icon or hint, whichever
        // is widest.
        int width = Math.max(dotSize * 2, Math.max(sizeOf(iconDrawable, true), sizeOf(hintDrawable, true)))
                + getPaddingLeft() + getPaddingRight();
        // Two label lines per label, and at least one label's worth.
        int height = (int) (Math.max(labelCount, 1) * labelHeight * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry();
        // The icon is placed by value, so a resize keeps the value.
        animatedOffset = offsetOf(currentValue);
        post(this::notifyRefreshable);
        post(new ResetTask(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (labelCount == 0 || scaleLength == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                cancelAnimation();
                settled = false;
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept again once the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                startSettling();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void dragTo(float y) {
        float end = startOffset + scaleLength;
        // Clamps y between the two ends in either direction. Example: reversed, start 450 and end
        // 50, a y of 20 gives 50.
        animatedOffset = Math.max(Math.min(startOffset, end), Math.min(Math.max(startOffset, end), y));
        currentValue = (animatedOffset - startOffset) * valueSpan / scaleLength + minValue;
        invalidate();
        if (progressListener != null) {
            int index = getIndex();
            // onProgressChanged fires only when the index changes; onProgressUpdate fires on every
            // move.
            if (index != lastIndex) {
                lastIndex = index;
                progressListener.onProgressChanged(this, index, currentValue);
            }
            progressListener.onProgressUpdate(this, index, currentValue, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labelPositions.isEmpty()) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        if (tickDrawable != null) {
            float length = Math.abs(scaleLength);
            float direction = Math.signum(scaleLength);
            // Distance to the threshold label, capped at the last label.
            float boldLength = Math.abs(labelOffset(Math.min(boldThreshold, labelCount - 1)) - startOffset);
            // At least 1 pixel, so the loop always ends. Example: dot 6 and padding 6 step 12.
            float step = Math.max(1, dotSize + dotPadding);
            // The 0.5 slack keeps the dot at the far end despite float rounding.
            for (float distance = 0; distance <= length + 0.5f; distance += step) {
                drawCentered(canvas, tickDrawable, centerX, startOffset + direction * distance, dotSize, dotSize,
                        distance <= boldLength + 0.5f ? 255 : 96);
            }
            // The label stops are drawn at twice the dot size over the dot column.
            for (int i = 0; i < labelCount; i++) {
                drawCentered(canvas, tickDrawable, centerX, labelPositions.get(i), dotSize * 2, dotSize * 2,
                        i <= boldThreshold ? 255 : 96);
            }
        }
        // The hint shows only while the icon rests after settling.
        if (hintDrawable != null && settled && !animating) {
            drawCentered(canvas, hintDrawable, centerX, animatedOffset,
                    sizeOf(hintDrawable, true), sizeOf(hintDrawable, false), 255);
        }
        if (iconDrawable != null) {
            drawCentered(canvas, iconDrawable, centerX, animatedOffset,
                    sizeOf(iconDrawable, true), sizeOf(iconDrawable, false), 255);
        }
    }

    private static void drawCentered(Canvas canvas, Drawable drawable, float x, float y, int width, int height, int alpha) {
        int left = Math.round(x - width / 2f);
        int top = Math.round(y - height / 2f);
        drawable.setBounds(left, top, left + width, top + height);
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
    }
}
