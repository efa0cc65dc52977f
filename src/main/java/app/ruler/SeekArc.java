/*
 * Draws a full-circle or partial-arc slider: a background arc across the whole sweep, a progress
 * arc covering progress / max of it, and a thumb at the progress end. init reads and clamps the
 * attributes. onMeasure fits a square arc into the view and computes the thumb offset and the
 * touch tolerance. onDraw paints both arcs starting from the top of the circle, shifted by the
 * start and rotation offsets. Touches go through angleFromTouch to an angle, then through
 * progressFromAngle to a progress value, and are applied by setProgressInternal, which notifies
 * the SeekArcListener and redraws. Counter-clockwise mode mirrors both the drawing and the touch
 * angles horizontally.
 */
package app.ruler;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * SeekArc.java
 * <p>
 * This is a class that functions much like a SeekBar but
 * follows a circle path instead of a straight line.
 */
public class SeekArc extends View {

    private final int startAngle = -90;
    /**
     * Sentinel returned by progressFromAngle for an angle outside the sweep; setProgressInternal
     * drops it, so such touches leave progress unchanged.
     */
    private static int INVALID_VALUE = -1;
    private static final String LOG_TAG = SeekArc.class.getSimpleName();
    private int max = 100;
    private int progress = 0;
    private int startOffset = 0;
    private int sweepAngle = 360;
    private int rotationOffset = 0;
    private boolean clockwise = true;
    private boolean touchable = true;
    private double touchAngle;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private RectF arcBounds = new RectF();
    private int backgroundWidth = 2;
    private int progressWidth = 4;
    private boolean roundedCaps = false;
    private Drawable thumb;
    private int thumbX;
    private int thumbY;
    /**
     * Distance from the centre below which touches are ignored; setThumbCentered sets it once the
     * radius is known.
     */
    private float touchTolerance;
    private boolean thumbCentered = true;
    private int centerX;
    private int centerY;
    private int radius = 0;
    /**
     * Degrees of the sweep covered by the progress arc, equal to progress / max * sweepAngle after
     * every progress set.
     */
    private float progressAngle = 0;
    private SeekArcListener listener;

    public SeekArc(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 1);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private int progressFromAngle(double angle) {
        // Multiplies the angle by units per degree and rounds: with max 100 and sweep 360, a 90
        // degree touch gives 25. Results below 0 or above max become INVALID_VALUE instead of
        // being clamped; for example, 350 degrees on a 270 degree sweep gives 130.
        int result = (int) Math.round(getScalePerDegree() * angle);
        if (result < 0) { result = INVALID_VALUE; }
        if (result > max) { result = INVALID_VALUE; }
        return result;
    }

    private void updateProgress(int progress, boolean fromUser) {
        setProgressInternal(progress, fromUser);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        Log.d(LOG_TAG, "Initialising SeekArc");

        Resources res = getResources();
        float density = context.getResources().getDisplayMetrics().density;

        int backgroundColor = res.getColor(R.color.drawer_background);
        int progressColor = res.getColor(R.color.icon_active);
        thumb = res.getDrawable(R.drawable.small_circle);
        // Only the default progress width is scaled by density, so 4 becomes 8 px at density 2. An
        // attribute value replaces it, and the background width default stays in raw pixels.
        progressWidth = (int) (progressWidth * density);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc, defStyle, 0);

            Drawable thumbDrawable = a.getDrawable(R.styleable.SeekArc_seekarc_thumb);
            if (thumbDrawable != null) {
                thumb = thumbDrawable;
            }
            // Bounds centred on the origin let onDraw place the thumb by translating the canvas to
            // the arc point; this step runs only when attributes are given.
            int thumbHalfHeight = thumb.getIntrinsicHeight() / 2;
            int thumbHalfWidth = thumb.getIntrinsicWidth() / 2;
            thumb.setBounds(-thumbHalfWidth, -thumbHalfHeight, thumbHalfWidth, thumbHalfHeight);
            max = a.getInteger(R.styleable.SeekArc_seekarc_max, max);
            progress = a.getInteger(R.styleable.SeekArc_seekarc_progress, progress);
            progressWidth = (int) a.getDimension(R.styleable.SeekArc_seekarc_progress_width, progressWidth);
            backgroundWidth = (int) a.getDimension(R.styleable.SeekArc_seekarc_background_width, backgroundWidth);
            startOffset = a.getInt(R.styleable.SeekArc_seekarc_start_offset, startOffset);
            sweepAngle = a.getInt(R.styleable.SeekArc_seekarc_sweep_angle, sweepAngle);
            rotationOffset = a.getInt(R.styleable.SeekArc_seekarc_rotation_offset, rotationOffset);
            roundedCaps = a.getBoolean(R.styleable.SeekArc_seekarc_rounded_caps, roundedCaps);
            thumbCentered = a.getBoolean(R.styleable.SeekArc_seekarc_thumb_centered, thumbCentered);
            clockwise = a.getBoolean(R.styleable.SeekArc_seekarc_clockwise, clockwise);
            touchable = a.getBoolean(R.styleable.SeekArc_seekarc_touchable, touchable);

            backgroundColor = a.getColor(R.styleable.SeekArc_seekarc_background_color, backgroundColor);
            progressColor = a.getColor(R.styleable.SeekArc_seekarc_progress_color, progressColor);
            a.recycle();
        }

        // Progress is clamped to [0, max] and sweep to [0, 360]; a start offset outside [0, 360]
        // resets to 0 rather than to the nearest bound.
        progress = (progress > max) ? max : progress;
        progress = (progress < 0) ? 0 : progress;

        sweepAngle = (sweepAngle > 360) ? 360 : sweepAngle;
        sweepAngle = (sweepAngle < 0) ? 0 : sweepAngle;
        // For example, progress 25 with max 100 and sweep 270 gives 67.5 degrees.
        progressAngle = (float) progress / max * (float) sweepAngle;

        startOffset = (startOffset > 360) ? 0 : startOffset;
        startOffset = (startOffset < 0) ? 0 : startOffset;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundWidth);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);

        if (roundedCaps) {
            backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    /**
     * Measures the distance from the arc centre, not from the thumb; handleTouch acts only when
     * this returns false.
     */
    private boolean isTouchOnThumb(float xPos, float yPos) {
        float distX = xPos - centerX;
        float distY = yPos - centerY;
        float radius = (float) Math.sqrt((distX * distX) + (distY * distY));
        return radius < touchTolerance;
    }

    private double angleFromTouch(float xPos, float yPos) {
        float distX = xPos - centerX;
        float distY = yPos - centerY;
        // Mirroring x matches the canvas flip in onDraw, so counter-clockwise angles grow the
        // other way round.
        if (!clockwise) distX = -distX;

        // atan2 measures from the positive x axis and turns clockwise on screen because y grows
        // downward; adding 90 degrees puts 0 at the top. With no offsets, touches to the right of,
        // below and to the left of the centre give 90, 180 and 270.
        double angle = Math.toDegrees(Math.atan2(distY, distX) + Math.PI / 2 - Math.toRadians(rotationOffset));

        // Adding 360 once wraps a negative angle. Subtracting startOffset afterwards makes touches
        // before the arc's start negative, which progressFromAngle rejects.
        if (angle < 0) {
            angle = 360 + angle;
        }
        angle = angle - startOffset;

        return angle;
    }

    private void setProgressInternal(int progress, boolean fromUser) {
        // Values from rejected touches stop here; any other value is clamped to [0, max].
        if (progress == INVALID_VALUE) {
            return;
        }
        if (progress > max) { progress = max; }
        if (progress < 0) { progress = 0; }
        this.progress = progress;
        // The listener runs on every call, even when the value is unchanged, and before
        // progressAngle and the thumb are updated.
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        progressAngle = (float) progress / max * (float) sweepAngle;
        updateThumbPosition();
        invalidate();
    }

    private void handleTouch(MotionEvent event) {
        // Touches within touchTolerance of the centre are ignored; any other touch marks the view
        // pressed and jumps progress to the touched angle.
        if (!isTouchOnThumb(event.getX(), event.getY())) {
            setPressed(true);
            touchAngle = angleFromTouch(event.getX(), event.getY());
            updateProgress(progressFromAngle(touchAngle), true);
        }
    }

    private void notifyStartTracking() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    private void notifyStopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    private float getScalePerDegree() {
        // Progress units per degree of sweep; for example, 100 / 270 is about 0.37.
        return (float) max / (float) sweepAngle;
    }

    private void updateThumbPosition() {
        // The +90 pairs with onDraw drawing the thumb at the centre minus this offset, which is a
        // 180 degree turn, so the thumb lands at -90 plus the offsets. With no progress or
        // offsets, degrees is 90, the offset is (0, radius), and the thumb sits at the top, where
        // the arc starts.
        int degrees = (int) (startOffset + (progressAngle) + (float) rotationOffset + 90f);
        thumbX = (int) (radius * Math.cos(Math.toRadians(degrees)));
        thumbY = (int) (radius * Math.sin(Math.toRadians(degrees)));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes the pressed state and other view states to a stateful thumb so it can show them.
        if (thumb != null && thumb.isStateful()) {
            int[] state = getDrawableState();
            thumb.setState(state);
        }
        invalidate();
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The arc fits the smaller dimension, less only the left padding, and is centred in the
        // view: 400 x 300 with padding 20 gives a 280 diameter, radius 140 and bounds starting at
        // (60, 10).
        int newSize = Math.min(width, height);
        centerX = (int) (width * 0.50f);
        centerY = (int) (height * 0.50f);
        int arcDiameter = newSize - getPaddingLeft();
        radius = arcDiameter / 2;

        float arcTop = height / 2 - (arcDiameter / 2);
        float arcLeft = width / 2 - (arcDiameter / 2);
        arcBounds.set(arcLeft, arcTop, arcLeft + arcDiameter, arcTop + arcDiameter);

        // Same thumb offset as updateThumbPosition, recomputed because the radius changed; here
        // progressAngle is truncated before the offsets are added.
        int degrees = (int) progressAngle + startOffset + rotationOffset + 90;
        thumbX = (int) (radius * Math.cos(Math.toRadians(degrees)));
        thumbY = (int) (radius * Math.sin(Math.toRadians(degrees)));
        // Recomputes touchTolerance from the new radius.
        setThumbCentered(thumbCentered);

        // The measured size comes from the superclass, not from the square arc size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnSeekArcChangeListener(SeekArcListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!clockwise) {
            // Mirroring about the arc centre turns clockwise drawing into counter-clockwise; the
            // thumb translation below also happens in the mirrored space.
            canvas.scale(-1, 1, arcBounds.centerX(), arcBounds.centerY());
        }
        // -90 starts the arc at the top, matching angle 0 in angleFromTouch.
        int rotate = -90 + startOffset + rotationOffset;
        int sweep = sweepAngle;
        canvas.drawArc(arcBounds, rotate, sweep, false, backgroundPaint);
        canvas.drawArc(arcBounds, rotate, progressAngle, false, progressPaint);
        // The thumb is drawn only when the arc is touchable.
        if (touchable) {
            canvas.translate(centerX - thumbX, centerY - thumbY);
            thumb.draw(canvas);
        }
    }

    public void setRoundedCaps(boolean value) {
        roundedCaps = value;
        if (roundedCaps) {
            backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        } else {
            // Turning caps off sets SQUARE, which extends each end by half the stroke width,
            // rather than the BUTT cap the paints start with.
            backgroundPaint.setStrokeCap(Paint.Cap.SQUARE);
            progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchable) {
            // Stops parents from intercepting the gesture while it is on the arc; the hold is
            // released on up or cancel.
            getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    notifyStartTracking();
                    handleTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    notifyStopTracking();
                    setPressed(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    notifyStopTracking();
                    setPressed(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning true keeps the following MOVE and UP events coming to this view.
            return true;
        }
        return false;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
        progressPaint.setStrokeWidth(width);
    }

    public void setThumbCentered(boolean thumbCentered) {
        int thumbHalfHeight = thumb.getIntrinsicHeight() / 2;
        int thumbHalfWidth = thumb.getIntrinsicWidth() / 2;
        this.thumbCentered = thumbCentered;
        // With a centred thumb, touches closer to the centre than a quarter of the radius are
        // ignored. Otherwise the dead zone reaches the thumb's inner edge: radius 140 and a 24 px
        // thumb give 128, so only the outer 12 px ring moves progress.
        if (thumbCentered) {
            touchTolerance = radius / 4f;
        } else {
            touchTolerance = radius - Math.min(thumbHalfWidth, thumbHalfHeight);
        }
    }

    public int getProgressWidth() {
        return progressWidth;
    }

    public void setBackgroundWidth(int width) {
        backgroundWidth = width;
        backgroundPaint.setStrokeWidth(width);
    }

    public void setClockwise(boolean isClockwise) {
        clockwise = isClockwise;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public void setRotationOffset(int rotation) {
        rotationOffset = rotation;
        updateThumbPosition();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public int getRotationOffset() {
        return rotationOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        updateThumbPosition();
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setSweepAngle(int sweepAngle) {
        // progressAngle is not recomputed here, so the thumb and progress arc keep the old angle
        // until progress is set again.
        this.sweepAngle = sweepAngle;
        updateThumbPosition();
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setBackgroundArcColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public void setMax(int max) {
        // progress and progressAngle are not re-clamped against the new max until progress is next
        // set.
        this.max = max;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public int getProgressColor() {
        return progressPaint.getColor();
    }

    public int getBackgroundArcColor() {
        return backgroundPaint.getColor();
    }

    public int getMax() {
        return max;
    }

}
