/*
 * Builds a white, vertical receipt-confirmation view entirely in code. It stacks a title bar, then
 * a detail block, then a row of two equal-width buttons. The detail block holds five label/value
 * rows followed by a signature area. The constructor fixes this order by adding each part in turn,
 * and the helper methods need bannerLayout to exist first. The value TextViews, the flipper, its
 * image and the buttons are public fields; nothing here sets receipt values or click listeners.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import app.codec.ColorPalette;
import app.codec.DimenUtil;
import app.info.TitleBar;
import app.ui.PressButton;

public class ReceiptPanel extends LinearLayout {

	/* 详情容器 */
	public LinearLayout bannerLayout = null;

	/* Title bar, and the signature area: child 0 asks to sign (tap: 536580), child 1 shows the signature. */
	public TitleBar topBar = null;
	public ViewFlipper flipper = null;
	public TextView titleLabel = null;
	public ImageView iconView = null;

	/**
	 * Order matters here. bannerLayout must exist before buildDetailRows adds to it. The flipper
	 * joins bannerLayout after the rows, so the signature area sits below them. buildActionButtons
	 * runs last, so its row is the bottom child of this panel.
	 */
	public ReceiptPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		topBar = new TitleBar(context);
		addView(topBar);
		bannerLayout = new LinearLayout(context);
		bannerLayout.setOrientation(VERTICAL);
		bannerLayout.setBackgroundColor(Color.WHITE);
		addView(bannerLayout);
		buildDetailRows();
		flipper = new ViewFlipper(context);
		// The flipper and its prompt label get fixed numeric ids; apart from the two buttons, they
		// are the only views here given ids.
		flipper.setId(536580);
		titleLabel = new TextView(context);
		titleLabel.setId(536577);
		titleLabel.setText("请持卡人在此签名");
		titleLabel.setGravity(Gravity.CENTER);
		titleLabel.setTextColor(Color.GRAY);
		// Both flipper children are full width and 120 dp tall, so switching between prompt and
		// image keeps the height unchanged; child 0, the prompt, is shown first.
		flipper.addView(titleLabel, new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(120)));
		iconView = new ImageView(context);
		flipper.addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(120)));
		bannerLayout.addView(flipper);
		buildActionButtons();
	}

	/**
	 * Declared after the constructor, yet Java runs field initializers before the constructor
	 * body, so these null assignments never wipe the views the helpers create.
	 */
	private TextView merchantNameLabel = null;
	/**
	 * Names do not match contents: amountView holds the card-number label, nameView the status
	 * label, priceView the time label and noteView the time value.
	 */
	private TextView amountView = null;
	private TextView amountLabel = null;
	private TextView nameView = null;
	private TextView priceView = null;
	/**
	 * Value views get colour and layout but no text here, so each row shows only its label until
	 * these public views are set.
	 */
	public TextView merchantNameValue = null;
	public TextView cardNumberValue = null;
	public TextView amountValue = null;
	public TextView statusValue = null;
	public TextView noteView = null;

	/**
	 * Puts five alike rows into one wrapper, which is then appended to bannerLayout. Each row is a
	 * horizontal layout with a grey label and a darker value beside it. This must run after
	 * bannerLayout is created, or the final addView throws a NullPointerException.
	 */
	private void buildDetailRows() {
		/* 设置detail的详情布局 */
		LinearLayout banner = new LinearLayout(this.getContext());
		banner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		banner.setOrientation(VERTICAL);

		/* 所有行共用同一份布局参数 */
		LayoutParams layoutParamsRow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Each row is inset 20 dp from the left with 5 dp above and below; LinearLayout margins
		// add up, so neighbouring rows sit 10 dp apart.
		layoutParamsRow.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(5), 0, DimenUtil.dipToPx(5));

		LayoutParams layoutParamsLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams layoutParamsRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The value sits 5 dp after its label; the left and right params are also shared by every
		// row, so editing either moves all five alike.
		layoutParamsRight.setMargins(DimenUtil.dipToPx(5), 0, 0, 0);

		/* 设置详情第1行 商户名称 */
		LinearLayout merchantNameLayout = new LinearLayout(this.getContext());
		merchantNameLayout.setLayoutParams(layoutParamsRow);
		merchantNameLayout.setGravity(Gravity.CENTER_VERTICAL);

		merchantNameLayout.setOrientation(HORIZONTAL);
		merchantNameLabel = new TextView(this.getContext());
		merchantNameLabel.setLayoutParams(layoutParamsLeft);
		merchantNameLabel.setText("商户名称:");
		merchantNameLabel.setTextColor(ColorPalette.silverGray());
		merchantNameValue = new TextView(this.getContext());
		merchantNameValue.setLayoutParams(layoutParamsRight);
		merchantNameValue.setTextColor(ColorPalette.charcoalGray());
		merchantNameLayout.addView(merchantNameLabel);
		merchantNameLayout.addView(merchantNameValue);
		banner.addView(merchantNameLayout);

		/* 设置详情第2行 付款卡号 */
		LinearLayout cardNumberLayout = new LinearLayout(this.getContext());
		cardNumberLayout.setLayoutParams(layoutParamsRow);
		cardNumberLayout.setGravity(Gravity.CENTER_VERTICAL);

		cardNumberLayout.setOrientation(HORIZONTAL);
		amountView = new TextView(this.getContext());
		amountView.setLayoutParams(layoutParamsLeft);
		amountView.setText("付款卡号:");
		amountView.setTextColor(ColorPalette.silverGray());
		cardNumberLayout.addView(amountView);
		cardNumberValue = new TextView(this.getContext());
		cardNumberValue.setLayoutParams(layoutParamsRight);
		cardNumberValue.setTextColor(ColorPalette.charcoalGray());
		cardNumberLayout.addView(cardNumberValue);
		banner.addView(cardNumberLayout);

		/* 设置详情第3行 交易金额 */
		LinearLayout amountLayout = new LinearLayout(this.getContext());
		amountLayout.setLayoutParams(layoutParamsRow);
		amountLayout.setGravity(Gravity.CENTER_VERTICAL);

		amountLayout.setOrientation(HORIZONTAL);
		amountLabel = new TextView(this.getContext());
		amountLabel.setLayoutParams(layoutParamsLeft);
		amountLabel.setText("交易金额:");
		amountLabel.setTextColor(ColorPalette.silverGray());
		amountLayout.addView(amountLabel);
		amountValue = new TextView(this.getContext());
		amountValue.setLayoutParams(layoutParamsRight);
		amountValue.setTextColor(ColorPalette.charcoalGray());
		amountLayout.addView(amountValue);
		banner.addView(amountLayout);

		/* 设置详情第4行 交易状态 */
		LinearLayout nameLayout = new LinearLayout(this.getContext());
		nameLayout.setLayoutParams(layoutParamsRow);
		nameLayout.setGravity(Gravity.CENTER_VERTICAL);

		nameLayout.setOrientation(HORIZONTAL);
		nameView = new TextView(this.getContext());
		nameView.setLayoutParams(layoutParamsLeft);
		nameView.setText("交易状态:");
		nameView.setTextColor(ColorPalette.silverGray());
		nameLayout.addView(nameView);
		statusValue = new TextView(this.getContext());
		statusValue.setLayoutParams(layoutParamsRight);
		statusValue.setTextColor(ColorPalette.charcoalGray());
		nameLayout.addView(statusValue);
		banner.addView(nameLayout);

		/* 设置详情第5行 交易时间 */
		LinearLayout priceLayout = new LinearLayout(this.getContext());
		priceLayout.setLayoutParams(layoutParamsRow);
		priceLayout.setGravity(Gravity.CENTER_VERTICAL);

		priceLayout.setOrientation(HORIZONTAL);
		priceView = new TextView(this.getContext());
		priceView.setLayoutParams(layoutParamsLeft);
		priceView.setText("交易时间:");
		priceView.setTextColor(ColorPalette.silverGray());
		priceLayout.addView(priceView);
		noteView = new TextView(this.getContext());
		noteView.setLayoutParams(layoutParamsRight);
		noteView.setTextColor(ColorPalette.charcoalGray());
		priceLayout.addView(noteView);
		banner.addView(priceLayout);

		// Only this one wrapper goes into bannerLayout, so the flipper the constructor adds next
		// lands after all five rows.
		bannerLayout.addView(banner);
	}

	/**
	 * Despite its name, leftRow is the 重签 (re-sign) button, placed first in the button row.
	 */
	public PressButton leftRow = null;

	public PressButton completeButton = null;

	/**
	 * The button row is added to this panel directly, not to bannerLayout, so it follows the whole
	 * detail block including the signature area.
	 */
	private void buildActionButtons() {
		LayoutParams layoutParamavariable = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout rowLeft = new LinearLayout(this.getContext());
		rowLeft.setOrientation(HORIZONTAL);
		rowLeft.setLayoutParams(layoutParamavariable);

		/* 两个按钮共用同一份布局参数，按权重平分宽度 */
		LayoutParams layoutParamsLeft = new LayoutParams(0, DimenUtil.dipToPx(50));
		layoutParamsLeft.weight = 1.0F;
		// Width 0 with weight 1 on both buttons splits the free width evenly. On a 360 dp row each
		// gets (360 − 4×10)/2 = 160 dp, and the touching margins leave a 20 dp gap.
		layoutParamsLeft.setMargins(DimenUtil.dipToPx(10), DimenUtil.dipToPx(10), DimenUtil.dipToPx(10), DimenUtil.dipToPx(10));
		leftRow = new PressButton(this.getContext());
		leftRow.setId(536579);
		leftRow.setLayoutParams(layoutParamsLeft);
		leftRow.setText("重签");
		leftRow.setTextColor(Color.WHITE);
		leftRow.setTextSize(DimenUtil.pxToFloat(18));

		completeButton = new PressButton(this.getContext());
		// Only id, params, text, colour and size are set on either button here; no background or
		// listener is assigned in this class.
		completeButton.setId(536578);
		completeButton.setLayoutParams(layoutParamsLeft);
		completeButton.setText("完成");
		completeButton.setTextColor(Color.WHITE);
		completeButton.setTextSize(DimenUtil.pxToFloat(18));

		rowLeft.addView(leftRow);
		rowLeft.addView(completeButton);
		this.addView(rowLeft);
	}
}
