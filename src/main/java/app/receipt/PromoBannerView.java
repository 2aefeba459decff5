/*
 * Builds a transparent, horizontally padded banner holding one vertical card over a background
 * decoded from a base64 asset: a decoded image, a title line, a thin white rule, and a 48dp bar
 * with two equal-width buttons split by a 1px line. The constructor calls init, which sets up the
 * outer layout and then has buildContent create every child once. All four public fields are
 * non-null once the constructor returns, so callers fill titleText and attach handlers to the
 * buttons through them.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.BitmapCodec;
import app.codec.DimenUtil;
import app.codec.StringResources;
import app.images.PngAssetFour;
import app.images.PngAssetSix;
import app.ui.PressStateButton;
import app.ui.PressableIconButton;

public class PromoBannerView
    extends RelativeLayout
{
  public ImageView bannerImage = null;
  public TextView titleText = null;
  public PressStateButton rightButton = null;
  public PressableIconButton leftButton = null;

  public PromoBannerView(Context context)
  {
    super(context);
    init();
  }

  private void init()
  {
    setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    setGravity(Gravity.CENTER);
    setBackgroundColor(Color.TRANSPARENT);
    // The 20dp left and right padding insets the card from the banner's edges; top and bottom stay
    // at zero.
    setPadding(DimenUtil.dipToPx(20), DimenUtil.dipToPx(0), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0));

    buildContent();
  }

  private void buildContent()
  {
    LinearLayout container = new LinearLayout(getContext());

    container.setOrientation(LinearLayout.VERTICAL);
    container.setGravity(Gravity.CENTER_HORIZONTAL);

    // setBackground is only available from API 16 on
    if (Build.VERSION.SDK_INT >= 16) {
      container.setBackground(new BitmapDrawable(getResources(), BitmapCodec.decodeBase64(new PngAssetFour().base64)));
    } else {
      container.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapCodec.decodeBase64(new PngAssetFour().base64)));
    }

    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    imageLayoutParams.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(16), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
    imageLayoutParams.gravity = Gravity.CENTER;

    this.bannerImage = new ImageView(getContext());
    this.bannerImage.setLayoutParams(imageLayoutParams);
    this.bannerImage.setImageBitmap(BitmapCodec.decodeBase64(new PngAssetSix().base64));

    container.addView(this.bannerImage);

    // MATCH_PARENT width lets CENTER_HORIZONTAL center the text across the whole
    // banner.
    LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    textViewLayoutParams.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(6), DimenUtil.dipToPx(0), DimenUtil.dipToPx(10));

    this.titleText = new TextView(getContext());
    this.titleText.setLayoutParams(textViewLayoutParams);
    this.titleText.setGravity(Gravity.CENTER_HORIZONTAL);
    this.titleText.setPadding(DimenUtil.dipToPx(10), DimenUtil.dipToPx(0), DimenUtil.dipToPx(10), DimenUtil.dipToPx(0));
    this.titleText.setTextColor(Color.WHITE);
    this.titleText.setTextSize(DimenUtil.pxToFloat(15));

    container.addView(this.titleText);

    // Height is a literal 1, raw pixels rather than dp, so the rule stays one physical pixel thick
    // at any density; with the title's 10dp bottom margin and this rule's 16dp top margin, text
    // and rule sit 26dp apart, since LinearLayout margins add rather than collapse.
    LinearLayout.LayoutParams dividerLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

    dividerLineLayoutParams.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(16), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));

    View dividerLine = new View(getContext());
    dividerLine.setLayoutParams(dividerLineLayoutParams);
    dividerLine.setBackgroundColor(Color.WHITE);

    container.addView(dividerLine);

    LinearLayout bottomBar = new LinearLayout(getContext());
    bottomBar.setGravity(Gravity.CENTER_VERTICAL);
    bottomBar.setOrientation(LinearLayout.HORIZONTAL);

    // Zero width with weight 1 gives each button an equal share of the space left after the 1px
    // divider; for a 301px bar each button gets 150px. This one params object is reused for both
    // buttons, so changing its fields later affects both.
    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    buttonLayoutParams.weight = 1.0F;

    this.leftButton = new PressableIconButton(getContext());
    this.leftButton.setGravity(Gravity.CENTER);
    this.leftButton.setText(StringResources.getCancelLabel());

    this.leftButton.setTextColor(Color.WHITE);
    this.leftButton.setTextSize(DimenUtil.pxToFloat(15));
    this.leftButton.setLayoutParams(buttonLayoutParams);

    bottomBar.addView(this.leftButton);

    View buttonDivider = new View(getContext());
    buttonDivider.setBackgroundColor(Color.WHITE);

    // The 1px width and MATCH_PARENT height make the divider a vertical line through the bar's
    // full height, placed between the buttons by the add order.
    bottomBar.addView(buttonDivider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

    this.rightButton = new PressStateButton(getContext());
    this.rightButton.setGravity(Gravity.CENTER);
    this.rightButton.setText(StringResources.getConfirmLabel());

    this.rightButton.setTextColor(Color.WHITE);
    this.rightButton.setTextSize(DimenUtil.pxToFloat(15));
    this.rightButton.setLayoutParams(buttonLayoutParams);

    bottomBar.addView(this.rightButton);

    // The fixed 48dp height gives the MATCH_PARENT buttons and divider a definite height to fill.
    LinearLayout.LayoutParams bottomBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(48));

    container.addView(bottomBar, bottomBarLayoutParams);

    // The card takes the full banner width minus the 20dp padding and only as much height as its
    // children need, and the gravity set in init centers it.
    addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }
}
