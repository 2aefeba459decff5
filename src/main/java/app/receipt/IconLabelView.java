/*
 * Builds a full-size vertical LinearLayout that centers an ImageView showing an IconDrawable above
 * a fixed-width TextView; the constructor runs init once, after which callers reach the child
 * views and the drawable through the public fields.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.codec.DimenUtil;
import app.widget.IconDrawable;

/**
 * Centered vertical stack of a 68dp icon above a single-line white label.
 */
public class IconLabelView
    extends LinearLayout
{
  public ImageView icon = null;
  public TextView label = null;
  /**
   * Same instance the icon displays, so callers changing this drawable change what the icon shows
   * without replacing it.
   */
  public IconDrawable iconDrawable = null;

  public IconLabelView(Context context)
  {
    super(context);
    init();
  }

  private void init()
  {
    iconDrawable = new IconDrawable();
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER);

    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(DimenUtil.dipToPx(68), DimenUtil.dipToPx(68));

    icon = new ImageView(getContext());
    icon.setId(524290);
    icon.setLayoutParams(imageLayoutParams);
    icon.setImageDrawable(iconDrawable);

    addView(icon);

    // A fixed 400dp width rather than WRAP_CONTENT keeps the centered single-line label the same
    // width whatever its text.
    LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(DimenUtil.dipToPx(400), LinearLayout.LayoutParams.WRAP_CONTENT);

    label = new TextView(getContext());
    label.setId(524289);
    label.setLayoutParams(textViewLayoutParams);
    label.setTextColor(Color.WHITE);
    label.setGravity(Gravity.CENTER);
    label.setSingleLine(true);
    label.setTextSize(DimenUtil.pxToFloat(17));

    addView(label);
  }
}
