package app.ruler;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Vertical ruler with TextView labels laid over it. The ruler calls refreshLabels through
 * Refreshable whenever label positions change.
 */
public class RulerLabelView extends LinearLayout implements Refreshable {
  /** Defines the bold threshold */
  private int boldThreshold;

  /** Defines the color of labels. */
  private int textColor;

  /** Defines the text size of labels. */
  private int textSize;

  /** Defines the color of the highlighted labels */
  private int highlightColor;

  private RulerView ruler;

  private RelativeLayout labelContainer;

  private TextView currentLabel;

  private List labelTexts;

  public RulerLabelView(Context context) {
    this(context, null);
  }

  public RulerLabelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RulerLabelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    textColor = ContextCompat.getColor(getContext(), R.color.blue_light);
    highlightColor = ContextCompat.getColor(getContext(), android.R.color.white);
    textSize = 14;

    initViews();
  }

  /** Inflates the layout and wires up the ruler and the label container. */
  private void initViews() {

    View view =
        LayoutInflater.from(getContext())
            .inflate(R.layout.layout_dialer_view, this);
    ruler = view.findViewById(R.id.arc_ruler);
    // Registering here lets the ruler ask this view to rebuild its labels.
    ruler.setRefreshable(this);
    labelContainer = view.findViewById(R.id.layout_dialer_labels);
  }

  /*
   |--------------------------------------------------------------------------
   | Variable modifiers
   |--------------------------------------------------------------------------
   */

  /** Call this method to modify the scale of the ruler. */
  public RulerLabelView setScale(float scale) {
    ruler.setScale(scale);
    return this;
  }

  /** Call this method to apply boldThreshold defined by the user for Labels. */
  public RulerLabelView setBoldThreshold(int boldThreshold) {
    this.boldThreshold = boldThreshold;
    ruler.setBoldThreshold(boldThreshold);
    return this;
  }

  /** Sets the dot drawable. */
  public RulerLabelView setTickDrawable(Drawable tickDrawable) {
    ruler.setTickDrawable(tickDrawable);
    return this;
  }

  /** Call this method to modify the labels of the dialer. */
  public RulerLabelView setLabels(List labels) {
    // Only the count reaches the ruler; the texts are kept here and drawn in refreshLabels. Null
    // is treated as zero labels.
    labelTexts = labels;
    if (labelTexts != null) {
      ruler.setLabelCount(labelTexts.size());
    } else {
      ruler.setLabelCount(0);
    }
    return this;
  }

  /** Defines whether the ruler is reversed or not. */
  public RulerLabelView setReversed(boolean isReversed) {
    ruler.setReversed(isReversed);
    return this;
  }

  /** Call this method to modify the color of the labels of the dialer. */
  public RulerLabelView setTextColor(int textColor) {
    this.textColor = textColor;
    return this;
  }

  /** Call this method to modify the text size of the labels of the dialer. */
  public RulerLabelView setTextSize(int textSize) {
    // Zero and negative sizes are ignored and the current size is kept.
    if (textSize > 0) {
      this.textSize = textSize;
    }
    return this;
  }

  /** Call this method to change the dot size that is used by the ruler. */
  public RulerLabelView setDotSize(int size) {
    ruler.setDotSize(size);
    return this;
  }

  public RulerLabelView setDotPadding(int padding) {
    ruler.setDotPadding(padding);
    return this;
  }

  /** Call this method to change the icon drawable of the ruler. */
  public RulerLabelView setIconDrawable(Drawable iconDrawable) {
    ruler.setIconDrawable(iconDrawable);
    return this;
  }

  /** Call this method to change the hint drawable of the ruler. */
  public RulerLabelView setHintDrawable(Drawable hintDrawable) {
    ruler.setHintDrawable(hintDrawable);
    return this;
  }

  /** Call this method to modify the hl color of the labels of the dialer. */
  public RulerLabelView setHighlightColor(int highlightColor) {
    this.highlightColor = highlightColor;

    return this;
  }


  @Override
  public void refreshLabels() {
    // Rebuilds every label from scratch on each call, placing each label's vertical center on the
    // position the ruler reports.
    if (labelContainer == null) return;

    // Remove all views.
    labelContainer.removeAllViews();

    List labelPositions = ruler.getLabelPositions();

    // Nothing is drawn until both texts and positions exist. The positions list must hold at least
    // as many entries as there are texts, or get(i) throws.
    if (labelTexts == null || labelPositions == null || labelPositions.size() <= 0) return;

    for (int i = 0; i < labelTexts.size(); i++) {
      currentLabel = new TextView(getContext());
      currentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
      currentLabel.setText((CharSequence) labelTexts.get(i));
      // Subtracts half the ruler's label height so the label is centered on its position.
      currentLabel.setY(((Float) labelPositions.get(i)) - ruler.getLabelHeight() / 2.0F);
      currentLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      // Labels with an index up to and including boldThreshold are bold and highlighted; with the
      // default of 0 the first label is always highlighted.
      if (i <= boldThreshold) {
        currentLabel.setTypeface(null, Typeface.BOLD);
        currentLabel.setTextColor(highlightColor);

      } else {
        currentLabel.setTextColor(textColor);
      }

      labelContainer.addView(currentLabel);
    }
  }

  /** Measures this view with the default LinearLayout measuring. */
  protected void superMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
