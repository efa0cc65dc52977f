/*
 * Draws a wave-filled circle or square. When the view gets a positive size, buildShader paints two
 * shifted sine layers into a bitmap the size of the view and wraps it in a horizontally repeating
 * shader. Each draw then scales and moves that shader through a matrix built from scale,
 * frequency, shift and offset, so those need only a redraw. New colors need a new bitmap, and the
 * border paint exists only after setStroke.
 */
package app.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

	/**
	 * onDraw divides scale and frequency by these defaults, so at default values the shader matrix
	 * applies no stretch.
	 */
	private static final float defaultFrequency = 0.05f;
	private static final float defaultOffset = 0.5f;
	private static final float defaultScale = 1.0f;
	private static final float defaultShift = 0f;

	/**
	 * Default colors for the two wave layers, with the first painted first in buildShader and the
	 * second drawn over it.
	 */
	public static final int defaultFirstColor = Color.parseColor("#28FFFFFF");
	public static final int defaultSecondColor = Color.parseColor("#3CFFFFFF");

	public static final WaveShape defaultShape = WaveShape.CIRCLE;

	private float frequency = defaultFrequency;
	private float offset = defaultOffset;
	private float scale = defaultScale;
	private float shift = defaultShift;
	private int firstColor = defaultFirstColor;
	private int secondColor = defaultSecondColor;

	private Paint fillPaint;
	private Paint strokePaint;
	private WaveShape shape = defaultShape;

	/**
	 * Stays false with the Context-only constructor, while inflated views default to true through
	 * the wave_active attribute. When false, onDraw draws nothing.
	 */
	private boolean active;

	/**
	 * Radians per pixel, chosen so one sine period spans the view's width.
	 */
	private double angularStep;
	private float amplitude;
	private float viewWidth;

	/**
	 * Vertical middle of the view, used both as the sine baseline and as the pivot for the
	 * vertical scale in onDraw.
	 */
	private float centerY;

	private BitmapShader waveShader;

	private Matrix shaderMatrix;

	public WaveView(Context context) {
	    super(context);
	    initPaints();
	}

	public WaveView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    readAttributes(attrs);
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
	    // The paint and matrix are created before attributes are read, so every constructor leaves
	    // them non-null.
	    initPaints();
	    TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.WaveView, 0, 0);

	    this.frequency = a.getFloat(R.styleable.WaveView_wave_frequency, defaultFrequency);
	    this.offset = a.getFloat(R.styleable.WaveView_wave_offset, defaultOffset);
	    this.scale = a.getFloat(R.styleable.WaveView_wave_scale, defaultScale);
	    this.shift = a.getFloat(R.styleable.WaveView_wave_shift, defaultShift);
	    this.secondColor = a.getColor(R.styleable.WaveView_wave_second_color, defaultSecondColor);
	    this.firstColor = a.getColor(R.styleable.WaveView_wave_first_color, defaultFirstColor);
	    // Attribute value 0 maps to CIRCLE, and any other integer maps to SQUARE.
	    this.shape = a.getInt(R.styleable.WaveView_wave_shape, 0) == 0 ? WaveShape.CIRCLE : WaveShape.SQUARE;
	    this.active = a.getBoolean(R.styleable.WaveView_wave_active, true);
	    a.recycle();
	}

	private void initPaints() {
	    this.shaderMatrix = new Matrix();

	    this.fillPaint = new Paint();
	    this.fillPaint.setAntiAlias(true);
	}

	private void buildShader() {
	    // For a width of 200 the step is about 0.0314 rad per pixel, so x = 200 completes exactly
	    // one period.
	    this.angularStep = (2f * Math.PI / this.getWidth());
	    // Amplitude is 5% of the height around the middle, so for a height of 100 the curve spans
	    // y = 45 to 55.
	    this.amplitude = 0.05f * this.getHeight();
	    this.centerY = 0.5f * this.getHeight();
	    this.viewWidth = this.getWidth();

	    Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    Paint paint = new Paint();
	    paint.setStrokeWidth(2f);
	    paint.setAntiAlias(true);

	    // The loops cover columns 0 to getWidth() inclusive, and each line runs down to
	    // getHeight()+1.
	    int width = this.getWidth() + 1;
	    int height = this.getHeight() + 1;

	    float[] heights = new float[width];

	    float y;
	    paint.setColor(this.firstColor);
	    // A vertical line from each sine height to the bottom fills the area under the first
	    // curve, and the heights are kept for the second layer.
	    for (int x = 0; x < width; x++) {
	        y = (float) (this.centerY + this.amplitude * Math.sin(x * this.angularStep));
	        canvas.drawLine(x, y, x, height, paint);

	        heights[x] = y;
	    }

	    paint.setColor(this.secondColor);
	    // The second layer reuses the curve shifted by a quarter of the width. For width 200 the
	    // shift is 50 columns, so x = 180 reads heights[(180+50) % 201] = heights[29].
	    int offset = (int) (this.viewWidth / 4f);

	    for (int x = 0; x < width; x++) {
	        canvas.drawLine(x, heights[(x + offset) % width], x, height, paint);
	    }

	    // REPEAT tiles the bitmap horizontally so a translated wave keeps filling the width, while
	    // CLAMP extends the edge rows vertically.
	    this.waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
	    this.fillPaint.setShader(this.waveShader);
	}

	public float getShift() {
	    return shift;
	}

	public void setShift(float shift) {
	    // Redraws only on a real change, since shift is applied through the shader matrix and not
	    // baked into the bitmap.
	    if (this.shift != shift) {
	        this.shift = shift;

	        invalidate();
	    }
	}

	/**
	 * Creates the border paint on first use, and until then onDraw treats the stroke width as 0
	 * and draws no border.
	 */
	public void setStroke(int strokeWidth, int strokeColor) {
	    if (this.strokePaint == null) {
	        this.strokePaint = new Paint();
	        this.strokePaint.setAntiAlias(true);
	        this.strokePaint.setStyle(Paint.Style.STROKE);
	    }

	    this.strokePaint.setColor(strokeColor);
	    this.strokePaint.setStrokeWidth(strokeWidth);

	    invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);

	    // The bitmap and wave metrics depend on the size, so they are rebuilt on every size
	    // change that leaves a positive width and height.
	    if (w > 0 && h > 0) {
	        buildShader();
	    }
	}

	public void setShape(WaveShape newShape) {
	    this.shape = newShape;

	    invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    if (this.active && this.waveShader != null) {
	        // Puts the shader back because the inactive branch below removes it from the fill
	        // paint.
	        if (this.fillPaint.getShader() == null) {
	            this.fillPaint.setShader(waveShader);
	        }

	        // Scales around (0, centerY). A scale of 2 doubles the horizontal size, and a
	        // frequency of 0.1 doubles the vertical size.
	        this.shaderMatrix.setScale(this.scale / defaultScale, this.frequency / defaultFrequency, 0, this.centerY);
	        // shift moves the wave by that fraction of the width. An offset of 0.7 on a height of
	        // 100 moves it up 20 pixels, and 0.5 leaves it in place.
	        this.shaderMatrix.postTranslate(this.shift * getWidth(), (0.5f - this.offset) * getHeight());
	        this.waveShader.setLocalMatrix(this.shaderMatrix);

	        float strokeWidth = this.strokePaint == null ? 0 : this.strokePaint.getStrokeWidth();

	        switch (this.shape) {
	            case CIRCLE:
	                if (strokeWidth > 0) {
	                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - strokeWidth) / 2f - 1f, this.strokePaint);
	                }

	                // For width 200 and stroke 4, the border radius is (200-4)/2-1 = 97 and the
	                // fill radius is 100-4 = 96.
	                float radius = getWidth() / 2f - strokeWidth;
	                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, this.fillPaint);
	                break;
	            case SQUARE:
	                if (strokeWidth > 0) {
	                    // The border is inset by half the stroke so the line stays within bounds,
	                    // while the fill is inset by the whole stroke width.
	                    canvas.drawRect(strokeWidth / 2f, strokeWidth / 2f, getWidth() - strokeWidth / 2f - 0.5f, getHeight() - strokeWidth / 2f - 0.5f, this.strokePaint);
	                }
	                canvas.drawRect(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth, this.fillPaint);
	                break;
	        }
	    } else {
	        // When inactive or not yet sized nothing is drawn, and the shader is detached until an
	        // active draw attaches it again.
	        this.fillPaint.setShader(null);
	    }
	}

	public void setActive(boolean active) {
	    // No invalidate is called here, so the new state shows on the next redraw.
	    this.active = active;
	}

	public float getOffset() {
	    return offset;
	}

	public void setOffset(float offset) {
	    if (this.offset != offset) {
	        this.offset = offset;

	        invalidate();
	    }
	}

	/**
	 * Colors are baked into the bitmap, so the shader is rebuilt at once when the view is sized.
	 * Otherwise the next onSizeChanged builds it with these colors.
	 */
	public void setColors(int firstColor, int secondColor) {
	    this.firstColor = firstColor;
	    this.secondColor = secondColor;

	    if (getWidth() > 0 && getHeight() > 0) {
	        this.waveShader = null;

	        buildShader();

	        invalidate();
	    }
	}

	public float getFrequency() {
	    return frequency;
	}

	public void setFrequency(float frequency) {
	    if (this.frequency != frequency) {
	        this.frequency = frequency;

	        invalidate();
	    }
	}

	public float getScale() {
	    return scale;
	}

	public void setScale(float scale) {
	    // This setter does not invalidate, so the new scale shows on the next draw.
	    this.scale = scale;
	}

	public boolean isActive() {
	    return this.active;
	}

}
