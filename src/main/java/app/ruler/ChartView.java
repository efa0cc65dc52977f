package app.ruler;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Line chart of RulerUnit series. Each series (one entry of the data map, drawn in key order) is
 * drawn with the paint of the same index, or the last paint when there are fewer paints. A unit's
 * factor scales its height above the bottom edge, so an animated draw reveals the units one after
 * another from the first. A touch highlights the nearest unit, which then fades out.
 */
public class ChartView extends View {
    /** Range animations started so far. */
    int animationCount;
    /** Interpolator of each unit's reveal. */
    TimeInterpolator animationFactor = new DecelerateInterpolator();
    /**
     * Fills the circle drawn over the touched unit, three dot radii wide, in a blue grey.
     */
    Paint highlightPaint;
    /**
     * Unit nearest the last touch. Null draws no highlight, and resetData() clears it.
     */
    RulerUnit highlightTarget;

    /**
     * A TreeMap, so series are drawn, and matched to paints by index, in ascending key order. Each
     * value holds RulerUnit items.
     */
    private final Map<Integer, List> data = new TreeMap<>();
    private List<Paint> paints = new ArrayList<>();
    /**
     * Tasks given to runWhenReady() before the chart had a size. They are posted once it has one.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();
    private final Path linePath = new Path();
    /**
     * Reused by refresh() to stretch every 0..1 gradient over the drawing height.
     */
    private final Matrix shaderMatrix = new Matrix();
    private ValueAnimator highlightAnimator;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.rgb(0x60, 0x7D, 0x8B));
    }

    /** Paint for one series line. */
    Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DrawUtils.dpToPixels(3));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * Vertical gradient over the colors, from top to bottom. It spans 0..1 and refresh() stretches
     * it over the chart's height, so it may be made before the chart has a size.
     */
    Shader createShader(int[] colors) {
        // A LinearGradient built from a color array needs at least two colors, so a single color
        // becomes a flat gradient of itself.
        if (colors.length == 1) {
            return new LinearGradient(0, 0, 0, 1, colors[0], colors[0], Shader.TileMode.CLAMP);
        }
        return new LinearGradient(0, 0, 0, 1, colors, null, Shader.TileMode.CLAMP);
    }

    /** Runs the task now when the chart has a size, else once it gets one. */
    void runWhenReady(Runnable task) {
        if (getWidth() > 0 && getHeight() > 0) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new RefreshTask(this));
        // A zero size keeps the tasks waiting for a later size change.
        if (w > 0 && h > 0 && !pendingTasks.isEmpty()) {
            // Posted after the refresh above, so the tasks run once the units have positions.
            List<Runnable> tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
            for (Runnable task : tasks) {
                post(task);
            }
        }
    }

    /** Takes the series and their paints; animated, the units are revealed from the first. */
    void applyData(Map dataMap, List<Paint> paints, boolean animate) {
        data.clear();
        data.putAll(dataMap);
        // The chart keeps its own copy, so later changes to the caller's list don't alter drawing.
        this.paints = new ArrayList<>(paints);
        // Positions come first, because onDraw skips units that have none.
        refresh();
        if (animate) {
            // Units start hidden at the bottom edge before the reveal begins.
            resetData();
            startDrawing();
        } else {
            for (List units : data.values()) {
                for (Object unit : units) {
                    ((RulerUnit) unit).resetFactor();
                }
            }
            invalidate();
        }
    }

    /** Places every unit for the current size: x by index, y by value between the extremes. */
    void refresh() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no units, max stays below min, so the y fallback below is used.
        int longest = 0;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (List units : data.values()) {
            longest = Math.max(longest, units.size());
            for (Object unit : units) {
                min = Math.min(min, ((RulerUnit) unit).getValue());
                max = Math.max(max, ((RulerUnit) unit).getValue());
            }
        }
        // Example: width 300 and 4 units give stepX 100, so x is left + 0, 100, 200, 300. A single
        // unit is centred.
        float stepX = longest > 1 ? width / (longest - 1) : 0;
        for (List units : data.values()) {
            for (int i = 0; i < units.size(); i++) {
                RulerUnit unit = (RulerUnit) units.get(i);
                float x = longest > 1 ? left + i * stepX : left + width / 2;
                // Larger values sit higher. Example: min 10, max 30, height 200, value 20 gives
                // top + 100. When all values are equal, the units sit mid-height.
                float y = max > min ? top + (max - unit.getValue()) * height / (max - min) : top + height / 2;
                unit.setPosition(new PointF(x, y));
            }
        }
        // Keeps the scale above zero when the view has no drawing height.
        shaderMatrix.setScale(1, Math.max(height, 1));
        // Translating after scaling maps the gradient's 0..1 onto top..top+height.
        shaderMatrix.postTranslate(0, top);
        for (Paint paint : paints) {
            if (paint.getShader() != null) {
                paint.getShader().setLocalMatrix(shaderMatrix);
            }
        }
        invalidate();
    }

    /** Stops running reveals and hides every unit, so nothing old shows before a new reveal. */
    void resetData() {
        // A factor of 0 draws the unit at the bottom edge.
        for (List units : data.values()) {
            for (Object unit : units) {
                ((RulerUnit) unit).resetFactor();
                ((RulerUnit) unit).setFactor(0);
            }
        }
        highlightTarget = null;
        invalidate();
    }

    /** Reveals all units, from the first index to the last of the longest series. */
    void startDrawing() {
        int longest = 0;
        for (List units : data.values()) {
            longest = Math.max(longest, units.size());
        }
        // An empty chart starts no reveal.
        if (longest > 0) {
            // Covers the longest series; animateRange clips the range for shorter ones.
            post(new IndexedTask(this, 0, longest - 1));
        }
    }

    /** Starts, in every series, the reveal of the units from start to end in turn. */
    void animateRange(int start, int end) {
        for (List units : data.values()) {
            // A series shorter than start has nothing in this range.
            if (start >= units.size()) {
                continue;
            }
            // Example: end 9 on a series of 5 units animates indices 0..4.
            int last = Math.min(end, units.size() - 1);
            // One animator per series, stepping the index from start to last over the unit
            // duration.
            ValueAnimator animator = ValueAnimator.ofInt(start, last);
            animator.setDuration(RulerUnit.animationDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ItemAlphaListener(this, start, units));
            animator.addUpdateListener(animation -> invalidate());
            animator.addListener(new RangeEndListener(this, start, last, units));
            animator.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch-down picks a unit; other events go to the default handling.
        if (event.getAction() != MotionEvent.ACTION_DOWN || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        RulerUnit nearest = null;
        float distance = Float.MAX_VALUE;
        for (List units : data.values()) {
            for (Object item : units) {
                RulerUnit unit = (RulerUnit) item;
                // Distance is measured along x only. With the strict "<", ties keep the first unit
                // found, in the lowest series key. Units without a position are ignored.
                if (unit.getPosition() != null && Math.abs(unit.getPosition().x - event.getX()) < distance) {
                    distance = Math.abs(unit.getPosition().x - event.getX());
                    nearest = unit;
                }
            }
        }
        highlightTarget = nearest;
        // Only one fade runs at a time; a new touch restarts it at full alpha.
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
        }
        // Fades from 255 to 0 over one second.
        highlightAnimator = ValueAnimator.ofInt(255, 0);
        highlightAnimator.setDuration(1000);
        highlightAnimator.addUpdateListener(new AlphaUpdateListener(this));
        highlightAnimator.start();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without paints nothing is drawn; the paint lookup below needs at least one.
        if (paints.isEmpty()) {
            return;
        }
        float bottom = getHeight() - getPaddingBottom();
        float dotRadius = DrawUtils.dpToPixels(3);
        boolean revealing = false;
        int index = 0;
        for (List units : data.values()) {
            // Series past the last paint reuse the last paint.
            Paint paint = paints.get(Math.min(index++, paints.size() - 1));
            linePath.reset();
            for (int i = 0; i < units.size(); i++) {
                RulerUnit unit = (RulerUnit) units.get(i);
                if (unit.getPosition() == null) {
                    continue;
                }
                // Any unit not fully revealed asks for another frame.
                revealing |= unit.getFactor() < 1;
                float x = unit.getPosition().x;
                // Example: bottom 400, position y 100, factor 0.5 gives y 250.
                float y = bottom - (bottom - unit.getPosition().y) * unit.getFactor();
                // The first positioned unit starts the line, and a skipped unit is bridged.
                if (linePath.isEmpty()) {
                    linePath.moveTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                }
                // The paints are stroke style, so the dots draw as rings.
                canvas.drawCircle(x, y, dotRadius, paint);
            }
            canvas.drawPath(linePath, paint);
        }
        if (highlightTarget != null && highlightTarget.getPosition() != null) {
            // The highlight follows the same reveal factor as its unit.
            float y = bottom - (bottom - highlightTarget.getPosition().y) * highlightTarget.getFactor();
            canvas.drawCircle(highlightTarget.getPosition().x, y, dotRadius * 3, highlightPaint);
        }
        if (revealing) {
            // Keeps redrawing until every unit reaches factor 1.
            postInvalidateOnAnimation();
        }
    }
}
