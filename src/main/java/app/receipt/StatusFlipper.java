package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.codec.ColorPalette;

/**
 * The steps of a card payment on the reader screen: 0 searching (spinner), 1 the list of readers
 * found, 2 connected / waiting (status text), 3 ready.
 */
public class StatusFlipper extends ViewFlipper {
    public ImageView loadingView;
    public Animation loadingAnimation;
    public ListView itemList;
    public TextView statusLabel;
    public TextView readyLabel;

    public StatusFlipper(Context context) {
        super(context);
        LinearLayout searching = new LinearLayout(context);
        searching.setOrientation(LinearLayout.VERTICAL);
        searching.setGravity(Gravity.CENTER);
        loadingView = new ImageView(context);
        loadingView.setBackgroundColor(ColorPalette.mediumGray());
        searching.addView(loadingView, new LinearLayout.LayoutParams(60, 60));
        TextView searchText = new TextView(context);
        searchText.setText("正在搜索刷卡器");
        searchText.setTextColor(Color.BLACK);
        searching.addView(searchText);
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        addView(searching);

        itemList = new ListView(context);
        addView(itemList);

        statusLabel = new TextView(context);
        statusLabel.setGravity(Gravity.CENTER);
        statusLabel.setTextColor(Color.BLACK);
        statusLabel.setText("已连接刷卡器");
        addView(statusLabel);

        readyLabel = new TextView(context);
        readyLabel.setGravity(Gravity.CENTER);
        readyLabel.setTextColor(Color.BLACK);
        readyLabel.setText("请刷卡或插卡");
        addView(readyLabel);
    }
}
