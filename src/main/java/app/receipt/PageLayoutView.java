/*
 * Builds a full-screen vertical page with two parts. The top is a content area that takes all
 * leftover height and stacks a prompt TextView over a SignatureView. The bottom is a gray bar of
 * three equal-width buttons labelled cancel, clear and confirm. init sets the page's params and
 * background, then builds the content area before the bar, so the bar is added second and sits
 * below it. The signature view, prompt and buttons are public fields for callers to use.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.codec.DimenUtil;
import app.codec.StringResources;
import app.ui.PressButton;
import app.ui.SignatureView;

public class PageLayoutView extends LinearLayout {

    public TextView         contentText = null;
    public SignatureView    contentView = null;
    public PressButton      leftButton  = null;
    public PressButton      middleButton= null;
    public PressButton      rightButton = null;

    public PageLayoutView(Context context)
    {
        super(context);

        init();
    }
    private void init()
    {
        setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#ffd2d6d7"));

        // 中间内容区域
        buildContentArea();
        // 底部按钮栏
        buildBottomBar();
    }

    private void buildContentArea()
    {
        // Height 0 with weight 1 makes LinearLayout give this area all the vertical space left
        // after the wrap_content bottom bar is measured, which keeps the bar on screen at its
        // natural height.
        LayoutParams contentAreaParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentAreaParams.weight = 1.0f;
        FrameLayout contentArea = new FrameLayout(getContext());
        contentArea.setLayoutParams(contentAreaParams);

        // Both children share this one params object and both fill the frame, so the prompt covers
        // the whole signature surface.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView = new SignatureView(getContext());
        contentView.setLayoutParams(contentParams);

        contentText = new TextView(getContext());
        contentText.setLayoutParams(contentParams);
        contentText.setGravity(Gravity.CENTER);
        contentText.setText(StringResources.getSignHerePrompt());
        contentText.setTextSize( DimenUtil.pxToFloat(20) );

        // FrameLayout draws later children on top, so adding contentText second draws the prompt
        // over the signature view.
        contentArea.addView(contentView);
        contentArea.addView(contentText);
        addView(contentArea);
    }
    private void buildBottomBar()
    {
        LayoutParams bottomLParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

        LinearLayout bottomBar = new LinearLayout(getContext());
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setBackgroundColor(Color.GRAY);

        // This one params object is shared by all three buttons, so changing it later changes all
        // of them. Width 0 with weight 1 splits the bar's width equally after margins. For
        // example, a 312dp bar loses 3 × 4dp of margin, leaving 300dp, so each button is 100dp.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        buttonParams.setMargins(DimenUtil.dipToPx(2), 0, DimenUtil.dipToPx(2), 0);
        buttonParams.weight = 1.0f;

        //左边按钮
        leftButton = new PressButton(getContext());
        // Each button gets a distinct fixed id, so it can be told apart with getId() or found with
        // findViewById.
        leftButton.setId(532481);
        leftButton.setText(StringResources.getCancelLabel());
        leftButton.setLayoutParams(buttonParams);

        //中间按钮
        middleButton = new PressButton(getContext());
        middleButton.setId(532482);
        middleButton.setText(StringResources.getClearLabel());
        middleButton.setLayoutParams(buttonParams);

        //右边按钮
        rightButton = new PressButton(getContext());
        rightButton.setId(532483);
        rightButton.setText(StringResources.getConfirmLabel());
        rightButton.setLayoutParams(buttonParams);

        bottomBar.addView(leftButton);
        bottomBar.addView(middleButton);
        bottomBar.addView(rightButton);
        addView(bottomBar, bottomLParams);
    }
}
