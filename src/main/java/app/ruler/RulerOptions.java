/*
 * Mutable set of ruler display settings, built with chained setters and handed to an
 * OptionsApplier by apply(). Several setters write more than one field: setScale also sets
 * baseline, setMinorTickLength also sets majorTickSize, and setTickLength also overwrites
 * tickSpacing, markerOffset and startPadding. Call order therefore decides which value wins. The
 * enable methods only switch flags on, and the color and some size setters store values passed
 * through RulerUtils helpers rather than the raw argument.
 */
package app.ruler;

import java.text.NumberFormat;

public class RulerOptions {
   /**
    * Padding before the first tick. setTickLength overwrites it, so set it after that call to keep
    * a distinct value.
    */
   int startPadding;
   /**
    * Stored through RulerUtils.resolveSize, unlike startPadding, which keeps its raw value.
    */
   int endPadding;
   int labelPadding;
   boolean wrapText;
   /**
    * The array passed to setLabels is kept and returned as is, not copied, so later edits to that
    * array show here.
    */
   String[] labels;
   /**
    * tickHeight and tickWidth are floats kept exactly as given, while the tick length, spacing and
    * offset fields are ints.
    */
   float tickHeight;
   float tickWidth;
   boolean showGrid;
   String title;
   int titleSize;
   /**
    * titleSize and subtitleSize are stored raw, without resolveSize.
    */
   int subtitleSize;
   int labelWidth;
   int labelSpacing;
   int gravity;
   int alignment;
   boolean clip;
   boolean reverse;
   /**
    * No bound is checked: any int, including a negative one, is stored.
    */
   int maxLength;
   /**
    * Null until setNumberFormat is called; no default format is created here.
    */
   NumberFormat numberFormat;
   boolean fixedRange;
   float scale;
   float offset;
   /**
    * setScale sets this equal to scale, so setBaseline must come afterwards for the two to differ.
    */
   float baseline;
   boolean dashed;
   int color;
   int gridColor;
   int textColor;
   int accentColor;
   int minorTickLength;
   int tickLength;
   int tickSpacing;
   int tickOffset;
   /**
    * highlighted, like dashed, fixedRange, hidden, visible, rounded, filled, animated, smooth and
    * wrapText, can only be switched on, through its enable method. hidden and visible are separate
    * flags, and enabling one does not clear the other.
    */
   boolean highlighted;
   boolean hidden;
   boolean visible;
   int labelSize;
   /**
    * Also written by setMinorTickLength, so a later setMinorTickLength replaces an earlier
    * setMajorTickSize.
    */
   int majorTickSize;
   int minorTickSize;
   int markerSize;
   boolean rounded;
   int markerInset;
   int markerOffset;
   boolean filled;
   long duration;
   boolean animated;
   boolean smooth;
   /**
    * Receives this object when apply() runs; it is set once, by the constructor.
    */
   OptionsApplier applier;

   /**
    * Package-private, so instances come from code in this package. Every other field keeps the
    * Java default of zero, false or null until set.
    */
   RulerOptions(OptionsApplier applier) {
      this.applier = applier;
   }

   public int getMajorTickSize() {
      return this.majorTickSize;
   }

   public int getMinorTickSize() {
      return this.minorTickSize;
   }

   public int getMarkerSize() {
      return this.markerSize;
   }

   public boolean isRounded() {
      return this.rounded;
   }

   public int getMarkerInset() {
      return this.markerInset;
   }

   public int getMarkerOffset() {
      return this.markerOffset;
   }

   public boolean isFilled() {
      return this.filled;
   }

   public long getDuration() {
      return this.duration;
   }

   public boolean isAnimated() {
      return this.animated;
   }

   public boolean isSmooth() {
      return this.smooth;
   }

   public String[] getLabels() {
      return this.labels;
   }

   public float getTickHeight() {
      return this.tickHeight;
   }

   public float getTickWidth() {
      return this.tickWidth;
   }

   public boolean isShowGrid() {
      return this.showGrid;
   }

   public int getStartPadding() {
      return this.startPadding;
   }

   public int getEndPadding() {
      return this.endPadding;
   }

   public int getLabelPadding() {
      return this.labelPadding;
   }

   public boolean isWrapText() {
      return this.wrapText;
   }

   public String getTitle() {
      return this.title;
   }

   public int getTitleSize() {
      return this.titleSize;
   }

   public int getSubtitleSize() {
      return this.subtitleSize;
   }

   public int getLabelWidth() {
      return this.labelWidth;
   }

   public int getLabelSpacing() {
      return this.labelSpacing;
   }

   public int getGravity() {
      return this.gravity;
   }

   public int getAlignment() {
      return this.alignment;
   }

   public boolean isClip() {
      return this.clip;
   }

   public RulerOptions setScale(float scale) {
      this.scale = scale;
      // Resets baseline to the new scale, discarding any earlier setBaseline. Call setBaseline
      // after this to keep a separate baseline.
      this.baseline = scale;
      return this;
   }

   public RulerOptions setColor(int color) {
      // Stores whatever RulerUtils.resolveColor returns for the argument, as setGridColor,
      // setTextColor and setAccentColor also do.
      this.color = RulerUtils.resolveColor(color);
      return this;
   }

   public RulerOptions setDuration(long duration) {
      this.duration = duration;
      return this;
   }

   public RulerOptions setTitle(String title) {
      this.title = title;
      return this;
   }

   public RulerOptions setNumberFormat(NumberFormat numberFormat) {
      this.numberFormat = numberFormat;
      return this;
   }

   public RulerOptions setShowGrid(boolean showGrid) {
      this.showGrid = showGrid;
      return this;
   }

   public RulerOptions setLabels(String[] labels) {
      this.labels = labels;
      return this;
   }

   public void apply() {
      // Hands this same object to the applier, which then reads every field as currently set.
      this.applier.apply(this);
   }

   public int getMaxLength() {
      return this.maxLength;
   }

   public boolean isReverse() {
      return this.reverse;
   }

   public NumberFormat getNumberFormat() {
      return this.numberFormat;
   }

   public boolean isFixedRange() {
      return this.fixedRange;
   }

   public RulerOptions enableFixedRange() {
      this.fixedRange = true;
      return this;
   }

   public RulerOptions enableDashed() {
      this.dashed = true;
      return this;
   }

   public RulerOptions setOffset(float offset) {
      this.offset = offset;
      return this;
   }

   public RulerOptions setGridColor(int gridColor) {
      this.gridColor = RulerUtils.resolveColor(gridColor);
      return this;
   }

   public RulerOptions setClip(boolean clip) {
      this.clip = clip;
      return this;
   }

   public RulerOptions enableHighlighted() {
      this.highlighted = true;
      return this;
   }

   public RulerOptions setBaseline(float baseline) {
      this.baseline = baseline;
      return this;
   }

   public RulerOptions setTextColor(int color) {
      this.textColor = RulerUtils.resolveColor(color);
      return this;
   }

   public RulerOptions setReverse(boolean reverse) {
      this.reverse = reverse;
      return this;
   }

   public RulerOptions enableHidden() {
      this.hidden = true;
      return this;
   }

   public RulerOptions setTickHeight(float tickHeight) {
      this.tickHeight = tickHeight;
      return this;
   }

   public RulerOptions setAccentColor(int accentColor) {
      this.accentColor = RulerUtils.resolveColor(accentColor);
      return this;
   }

   public RulerOptions enableVisible() {
      this.visible = true;
      return this;
   }

   public RulerOptions setTickWidth(float tickWidth) {
      this.tickWidth = tickWidth;
      return this;
   }

   public RulerOptions setMinorTickLength(int minorTickLength) {
      this.minorTickLength = minorTickLength;
      // Copies the value into majorTickSize as well, replacing any earlier setMajorTickSize. Call
      // setMajorTickSize afterwards for a different major size.
      this.majorTickSize = minorTickLength;
      return this;
   }

   public RulerOptions enableRounded() {
      this.rounded = true;
      return this;
   }

   public RulerOptions setTickLength(int tickLength) {
      this.tickLength = tickLength;
      // One value feeds four fields: tickLength 12 also sets tickSpacing, markerOffset and
      // startPadding to 12. setTickSpacing, setMarkerOffset and setStartPadding must come after
      // this call for those fields to differ.
      this.tickSpacing = tickLength;
      this.markerOffset = tickLength;
      this.startPadding = tickLength;
      return this;
   }

   public RulerOptions enableFilled() {
      this.filled = true;
      return this;
   }

   public RulerOptions setTickSpacing(int tickSpacing) {
      // A later setTickLength call overwrites this value.
      this.tickSpacing = tickSpacing;
      return this;
   }

   public RulerOptions enableAnimated() {
      this.animated = true;
      return this;
   }

   public RulerOptions setTickOffset(int tickOffset) {
      this.tickOffset = tickOffset;
      return this;
   }

   public RulerOptions enableSmooth() {
      this.smooth = true;
      return this;
   }

   public RulerOptions setLabelSize(int labelSize) {
      // Passed through RulerUtils.resolveSize, as markerInset and endPadding also are.
      this.labelSize = RulerUtils.resolveSize(labelSize);
      return this;
   }

   public RulerOptions enableWrapText() {
      this.wrapText = true;
      return this;
   }

   public RulerOptions setMajorTickSize(int majorTickSize) {
      this.majorTickSize = majorTickSize;
      return this;
   }

   public float getScale() {
      return this.scale;
   }

   public RulerOptions setMinorTickSize(int minorTickSize) {
      this.minorTickSize = minorTickSize;
      return this;
   }

   public float getOffset() {
      return this.offset;
   }

   public RulerOptions setMarkerSize(int markerSize) {
      this.markerSize = markerSize;
      return this;
   }

   public float getBaseline() {
      return this.baseline;
   }

   public RulerOptions setMarkerInset(int markerInset) {
      this.markerInset = RulerUtils.resolveSize(markerInset);
      return this;
   }

   public RulerOptions setMarkerOffset(int markerSize) {
      // Stores the argument in markerOffset only; setTickLength also writes this field.
      this.markerOffset = markerSize;
      return this;
   }

   public boolean isDashed() {
      return this.dashed;
   }

   public int getColor() {
      return this.color;
   }

   public RulerOptions setStartPadding(int startPadding) {
     // Stores the raw value, while setEndPadding resolves its argument through
     // RulerUtils.resolveSize.
     this.startPadding = startPadding;
      return this;
   }

   public int getGridColor() {
      return this.gridColor;
   }

   public RulerOptions setEndPadding(int endPadding) {
      this.endPadding = RulerUtils.resolveSize(endPadding);
      return this;
   }

   public int getTextColor() {
      return this.textColor;
   }

   public RulerOptions setLabelPadding(int labelPadding) {
      this.labelPadding = labelPadding;
      return this;
   }

   public int getAccentColor() {
      return this.accentColor;
   }

   public RulerOptions setTitleSize(int titleSize) {
      this.titleSize = titleSize;
      return this;
   }

   public int getMinorTickLength() {
      return this.minorTickLength;
   }

   public RulerOptions setSubtitleSize(int subtitleSize) {
      this.subtitleSize = subtitleSize;
      return this;
   }

   public int getTickLength() {
      return this.tickLength;
   }

   public RulerOptions setLabelWidth(int labelWidth) {
      this.labelWidth = labelWidth;
      return this;
   }

   public int getTickSpacing() {
      return this.tickSpacing;
   }

   public RulerOptions setLabelSpacing(int labelSpacing) {
      this.labelSpacing = labelSpacing;
      return this;
   }

   public int getTickOffset() {
      return this.tickOffset;
   }

   public RulerOptions setGravity(int gravity) {
      this.gravity = gravity;
      return this;
   }

   public RulerOptions setAlignment(int alignment) {
      this.alignment = alignment;
      return this;
   }

   public boolean isHighlighted() {
      return this.highlighted;
   }

   public RulerOptions setMaxLength(int maxLength) {
      this.maxLength = maxLength;
      return this;
   }

   public boolean isHidden() {
      return this.hidden;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public int getLabelSize() {
      return this.labelSize;
   }
}
