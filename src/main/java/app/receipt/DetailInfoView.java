package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.ColorPalette;
import app.codec.DimenUtil;
import app.codec.StringResources;
import app.ui.PressButton;

/**
 * Detail page made of a title bar, a fixed-height summary panel, a body area and a confirm button
 * at the bottom. The code uses the literal ids 400–404, which must stay equal to the constants
 * declared here.
 */
public class DetailInfoView extends PageContainerView {
    public TitleBarView headerBar = null;
    private RelativeLayout detailPanel = null;
    public PressButton confirmButton = null;
    private TextView keyLabel = null;
    private TextView statusLabel = null;
    public TextView valueText = null;
    public TextView extraText = null;
    private final int panelId = 400;
    private final int keyLabelId = 401;
    private final int valueId = 402;
    private final int statusId = 403;
    private final int extraId = 404;
    public StatusFlipper bodyView = null;

    public DetailInfoView(Context context) {
        super(context);
        init();
    }

    /**
     * The title bar is added first. The panel and body refer to ids 524291 and 524294, and those
     * rules only take effect when views with those ids are in this container.
     */
    private void init() {
        this.headerBar = new TitleBarView(getContext());
        addView(this.headerBar);
        initDetailPanel();
        initConfirmButton();
        initBodyView();
    }

    private void initBodyView() {
        // The body fills the space between the summary panel (BELOW 400) and the confirm button
        // (ABOVE 524294). It is added last, so it draws over earlier siblings where they overlap.
        RelativeLayout.LayoutParams bodyLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bodyLayout.addRule(RelativeLayout.ABOVE, 524294);
        bodyLayout.addRule(RelativeLayout.BELOW, 400);
        this.bodyView = new StatusFlipper(getContext());
        this.bodyView.setLayoutParams(bodyLayout);
        addView(this.bodyView);
    }

    private void initConfirmButton() {
        // The button is 50dp tall, and its width wraps its text. It is anchored at bottom
        // centre, with 20dp above and below.
        RelativeLayout.LayoutParams confirmLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DimenUtil.dipToPx(50));
        confirmLayout.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0), DimenUtil.dipToPx(20));
        confirmLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        confirmLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        this.confirmButton = new PressButton(getContext());
        this.confirmButton.setId(524294);
        this.confirmButton.setLayoutParams(confirmLayout);
        this.confirmButton.setGravity(Gravity.CENTER);
        this.confirmButton.setTextColor(Color.WHITE);
        this.confirmButton.setTextSize(DimenUtil.pxToFloat(13));
        this.confirmButton.setText(StringResources.getConfirmLabel());
        addView(this.confirmButton);
    }

    private void initDetailPanel() {
        // The panel has a fixed height of 110dp. Its two rows each take a 20dp top margin on top
        // of 10dp top padding, leaving little room for wrapped text.
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(110));
        detailParams.addRule(RelativeLayout.BELOW, 524291);
        this.detailPanel = new RelativeLayout(getContext());
        this.detailPanel.setId(400);
        this.detailPanel.setBackgroundColor(Color.WHITE);
        this.detailPanel.setLayoutParams(detailParams);
        this.detailPanel.setPadding(DimenUtil.dipToPx(0), DimenUtil.dipToPx(10), DimenUtil.dipToPx(0), DimenUtil.dipToPx(5));
        RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        keyParams.setMargins(DimenUtil.dipToPx(10), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        this.keyLabel = new TextView(getContext());
        this.keyLabel.setId(401);
        this.keyLabel.setLayoutParams(keyParams);
        this.keyLabel.setText(StringResources.getMerchantNameLabel());
        this.keyLabel.setTextColor(ColorPalette.mediumGray());
        this.keyLabel.setTextSize(DimenUtil.pxToFloat(13));
        this.detailPanel.addView(this.keyLabel);
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        valueParams.setMargins(DimenUtil.dipToPx(10), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        // The value follows the merchant-name label on the same row.
        valueParams.addRule(RelativeLayout.RIGHT_OF, 401);
        this.valueText = new TextView(getContext());
        this.valueText.setId(402);
        this.valueText.setTextColor(ColorPalette.gray153());
        this.valueText.setTextSize(DimenUtil.pxToFloat(13));
        this.valueText.setLayoutParams(valueParams);
        this.detailPanel.addView(this.valueText);
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusParams.setMargins(DimenUtil.dipToPx(10), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        statusParams.addRule(RelativeLayout.BELOW, 401);
        this.statusLabel = new TextView(getContext());
        this.statusLabel.setId(403);
        this.statusLabel.setTextColor(ColorPalette.mediumGray());
        this.statusLabel.setTextSize(DimenUtil.pxToFloat(13));
        this.statusLabel.setText(StringResources.getSettlementAccountLabel());
        this.statusLabel.setLayoutParams(statusParams);
        this.detailPanel.addView(this.statusLabel);
        RelativeLayout.LayoutParams extendParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        extendParams.setMargins(DimenUtil.dipToPx(10), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        // This view sits below the value (402) and right of the settlement label (403). If the
        // value wraps to more lines than the name label, this text drops below the settlement
        // label's row.
        extendParams.addRule(RelativeLayout.BELOW, 402);
        extendParams.addRule(RelativeLayout.RIGHT_OF, 403);
        this.extraText = new TextView(getContext());
        this.extraText.setId(404);
        this.extraText.setTextColor(ColorPalette.mediumGray());
        this.extraText.setTextSize(DimenUtil.pxToFloat(13));
        this.extraText.setLayoutParams(extendParams);
        this.detailPanel.addView(this.extraText);
        addView(this.detailPanel);
    }
}
