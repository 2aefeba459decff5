/*
 * Runs the receivables keypad screen. Eleven keys build an amount string in tvShowMoney, a
 * backspace icon trims it, and the base class reads that string through getAmount when a payment
 * button is tapped. onKeyPressed limits input to six digits before any point, a single point and
 * two decimals. The title bar's right text opens the session's tip URL when one is set.
 */
package com.pelrirex.gdc.ui.receivables;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.service.SessionManager;
import com.pelrirex.gdc.ui.TopBar;
import com.pelrirex.gdc.ui.web.WebActivity;
import com.pelrirex.gdc.ui.web.WebEntity;
import com.pelrirex.gdc.ui.web.WebGroup;
import com.pelrirex.gdc.util.ActivityUtil;
import com.jakewharton.rxbinding.view.RxView;

public class ReceivablesActivity extends BaseReceivablesActivity {
    private View rowOneLayout;
    private View rowTwoLayout;
    private View rowThreeLayout;

    private TextView zeroKey;
    private TextView rowOneKeyOne;
    private TextView rowOneKeyTwo;
    private TextView rowOneKeyThree;
    private TextView rowTwoKeyOne;
    private TextView rowTwoKeyTwo;
    private TextView rowTwoKeyThree;
    private TextView rowThreeKeyOne;
    private TextView rowThreeKeyTwo;
    private TextView rowThreeKeyThree;
    private TextView pointKey;
    private ImageView backspaceIcon;
    private TextView moneyDisplay;
    /**
     * Labels follow the order of the views passed to bindKeypad: the three rows take 1 to 9, then
     * 0 goes to zeroKey and . to pointKey.
     */
    private String[] keyLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "."};

    private TopBar titleBar;

    /**
     * The "token" key must match the one BaseReceivablesActivity.onPrepare reads.
     */
    public static Bundle createArguments(String token) {
        Bundle args = new Bundle();
        args.putString("token", token);
        return args;
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_receivables, null);
    }

    @Override
    public void findView(View contentView) {
        titleBar = new TopBar(this, contentView);
        titleBar.setTitle(R.string.title_receivables);

        // 键盘
        rowOneLayout = getView(R.id.layoutRowOne);
        rowTwoLayout = getView(R.id.layoutRowTwo);
        rowThreeLayout = getView(R.id.layoutRowThree);

        // Every row reuses the ids tvOne to tvThree, so each key is looked up inside its own row
        // layout.
        rowOneKeyOne = (TextView) getViewIn(rowOneLayout, R.id.tvOne);
        rowOneKeyTwo = (TextView) getViewIn(rowOneLayout, R.id.tvTwo);
        rowOneKeyThree = (TextView) getViewIn(rowOneLayout, R.id.tvThree);
        rowTwoKeyOne = (TextView) getViewIn(rowTwoLayout, R.id.tvOne);
        rowTwoKeyTwo = (TextView) getViewIn(rowTwoLayout, R.id.tvTwo);
        rowTwoKeyThree = (TextView) getViewIn(rowTwoLayout, R.id.tvThree);
        rowThreeKeyOne = (TextView) getViewIn(rowThreeLayout, R.id.tvOne);
        rowThreeKeyTwo = (TextView) getViewIn(rowThreeLayout, R.id.tvTwo);
        rowThreeKeyThree = (TextView) getViewIn(rowThreeLayout, R.id.tvThree);

        pointKey = (TextView) getView(R.id.tvPoint);
        zeroKey = (TextView) getView(R.id.tvZero);

        // The backspace key is the ivThree image, kept apart from the labelled keys.
        backspaceIcon = (ImageView) getView(R.id.ivThree);
        moneyDisplay = (TextView) getView(R.id.tvShowMoney);

        // Key order here must match keyLabels, since labels are assigned by index.
        bindKeypad(backspaceIcon, rowOneKeyOne, rowOneKeyTwo, rowOneKeyThree, rowTwoKeyOne, rowTwoKeyTwo, rowTwoKeyThree, rowThreeKeyOne, rowThreeKeyTwo, rowThreeKeyThree, zeroKey, pointKey);
        titleBar.setRightVisible(true);
        titleBar.setRightText(getString(R.string.main_txt_help));
    }

    @Override
    protected String getAmount() {
        // Returns the displayed text trimmed, for example "12.5". The base class validates it
        // before parsing.
        return moneyDisplay.getText().toString().trim();
    }

    @Override
    protected String getRemark() {
        return null;
    }

    /**
     * Sets numberViews[i] to keyLabels[i] and subscribes every key to onKeyPressed, which reads
     * the pressed view's own label. numberViews needs at least as many views as keyLabels has
     * labels, or the indexing throws.
     */
    private void bindKeypad(ImageView clearView, TextView... numberViews) {
        RxView.clicks(clearView)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(aVoid -> onBackspaceClicked(aVoid));

        for (TextView textView : numberViews) {
            for (int i = 0; i < keyLabels.length; i++) {
                numberViews[i].setText(keyLabels[i]);
            }
            RxView.clicks(textView)
                    .compose(this.<Void>bindToLifecycle())
                    .subscribe(aVoid -> onKeyPressed(textView, aVoid));
        }
    }

    /**
     * "0" stays as it is, a one-character text becomes "0", and anything longer loses its last
     * character, for example "12.5" becomes "12.".
     */
    private void onBackspaceClicked(Void aVoid) {
       String money=  moneyDisplay.getText().toString();
        if(!money.equals("0")){
         if (money.length() == 1){
             moneyDisplay.setText("0");
         }else{
             moneyDisplay.setText(money.substring(0,money.length()  - 1));
         }
        }
    }

    private void onKeyPressed(TextView textView, Void aVoid) {
        String currentText = moneyDisplay.getText().toString();
        String buttonText = textView.getText().toString();

        // A lone "0" is replaced by the next digit ("0" then 5 gives "5") but is kept before a
        // point ("0."). A second point is ignored.
        if (currentText.equals("0") && !buttonText.equals(".")) {
            currentText = "";
        } else if (currentText.indexOf(".") != -1 && buttonText.equals(".")) {
            return;
        }

        // 最大不超过6位
        if (!currentText.contains(".") && currentText.length() == 6 && !buttonText.equals(".")) {
            // With six digits and no point, only the point key gets through, for example "123456"
            // then . gives "123456.".
            return;
        }

        String remindText = currentText + buttonText;
        // 超过两位小数
        if (remindText.contains(".") && (remindText.length() - 1 - remindText.indexOf(".")) > 2) {
            // Keeps two decimals: "1.23" plus 4 gives "1.234", which has 3 decimals, so it is cut
            // at indexOf(".") + 3 back to "1.23".
            remindText = remindText.substring(0, remindText.indexOf(".") + 3);
        }
        moneyDisplay.setText(remindText);

    }

    @Override
    public void initViews() {
      titleBar.setRightClickListener(new TopBar.OnRightClickListener() {
          @Override
          public void onClick(View view) {
              // Nothing opens when the session has no tip URL.
              String url = SessionManager.getInstance().getTipUrl();
              if (!TextUtils.isEmpty(url)){
                  WebEntity webArgs = new WebEntity(WebGroup.ContentType.URL, url,
                          ReceivablesActivity.this.getString(R.string.title_receivables_success), false, true);
                  ActivityUtil.startActivity(ReceivablesActivity.this, WebActivity.class, WebActivity.toBundle(webArgs));
              }
          }
      });
    }
}
