/*
 * Numeric keypad dialog for editing a price. Digit keys build the amount in a buffer that is
 * mirrored into the amount label. The delete key removes the last digit or clears the whole
 * amount, and save passes the trimmed label text to a PriceConfirmListener. The freshInput flag,
 * toggled by tapping the amount, decides whether the next digit replaces the shown price or
 * extends it, and the amount's background color shows which mode is active. The constructor must
 * inflate the layout before looking up views, and those views must exist before the initial price
 * is shown.
 */
package com.pelrirex.xunjia.common.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.ADDialog;

public class EditPriceDialog extends ADDialog implements View.OnClickListener {
    /**
     * Working copy of the amount. Every edit goes here first and is then copied, trimmed, into
     * totalAmountText, so the label always mirrors this buffer.
     */
    private StringBuffer inputBuffer;
    // While true, the next digit replaces the whole amount instead of appending to it
    private boolean freshInput = true;

    private TextView totalAmountText;
    private TextView saveText;
    private TextView cancelText;
    private TextView numOneText;
    private TextView numTwoText;
    private TextView numThreeText;
    private TextView numFourText;
    private TextView numFiveText;
    private TextView numSixText;
    private TextView numSevenText;
    private TextView numEightText;
    private TextView numNineText;
    private TextView numZeroText;
    private TextView deleteText;

    /**
     * Optional receiver of the confirmed price. If it is unset, save only closes the dialog.
     */
    private PriceConfirmListener listener;

    /**
     * Kept so updateTotalBackground can load the background colors on later clicks.
     */
    private Context context;


    /**
     * The order matters: findViewById only works after setContentView, and setInitialPrice writes
     * into totalAmountText, so bindViews must run before it.
     */
    public EditPriceDialog(Context context, String price) {
        super(context);
        setContentView(R.layout.dlg_edit_price);

        bindViews();

        this.context = context;

        setInitialPrice(price);

        bindListeners();
    }

    /**
     * The buffer is created and seeded only on the first call. The price is shown as given, and
     * since freshInput starts true, the first digit tap replaces it.
     */
    private void setInitialPrice(String price) {
        if (inputBuffer == null) {
            inputBuffer = new StringBuffer();
            inputBuffer.append(price);
        }
        totalAmountText.setText(inputBuffer.toString().trim());
    }

    private void bindViews() {
        totalAmountText = (TextView) findViewById(R.id.tv_order_total_amount);
        saveText = (TextView) findViewById(R.id.tv_save);
        cancelText = (TextView) findViewById(R.id.tv_cancle);
        numOneText = (TextView) findViewById(R.id.tv_num_one);
        numTwoText = (TextView) findViewById(R.id.tv_num_two);
        numThreeText = (TextView) findViewById(R.id.tv_num_three);
        numFourText = (TextView) findViewById(R.id.tv_num_four);
        numFiveText = (TextView) findViewById(R.id.tv_num_five);
        numSixText = (TextView) findViewById(R.id.tv_num_six);
        numSevenText = (TextView) findViewById(R.id.tv_num_seven);
        numEightText = (TextView) findViewById(R.id.tv_num_eight);
        numNineText = (TextView) findViewById(R.id.tv_num_nine);
        numZeroText = (TextView) findViewById(R.id.tv_num_zero);
        deleteText = (TextView) findViewById(R.id.tv_delete);
    }

    private void bindListeners() {
        totalAmountText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        numOneText.setOnClickListener(this);
        numTwoText.setOnClickListener(this);
        numThreeText.setOnClickListener(this);
        numFourText.setOnClickListener(this);
        numFiveText.setOnClickListener(this);
        numSixText.setOnClickListener(this);
        numSevenText.setOnClickListener(this);
        numEightText.setOnClickListener(this);
        numNineText.setOnClickListener(this);
        numZeroText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    /**
     * Digit keys share one pattern. In fresh mode a non-empty buffer is cleared first, then the
     * key's own label text is appended. For example, with "120" shown in fresh mode, tapping 5
     * then 7 yields "57". If the amount was first tapped to leave fresh mode, tapping 5 yields
     * "1205".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_total_amount:
                // Tapping the amount flips between replace and append mode, so a second tap undoes
                // the first.
                freshInput = !freshInput;
                updateTotalBackground();
                break;
            // The dialog closes whether or not anything is confirmed. The listener is called only
            // when one is set and the trimmed amount is non-empty, so an amount cleared to nothing
            // is never reported.
            case R.id.tv_save:
                dismiss();
                if (listener != null && !TextUtils.isEmpty(totalAmountText.getText().toString().trim())) {
                    dismiss();
                    listener.onConfirm(totalAmountText.getText().toString().trim());
                }
                break;
            case R.id.tv_cancle:
                dismiss();
                break;
            case R.id.tv_num_one:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                // After any digit the dialog stays in append mode until the amount is tapped
                // again.
                freshInput = false;
                updateTotalBackground();
                // Appends the button's displayed text, so each key's value comes from the layout,
                // not from this code.
                inputBuffer.append(numOneText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_two:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numTwoText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_three:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numThreeText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_four:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numFourText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_five:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numFiveText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_six:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numSixText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_seven:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numSevenText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_eight:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numEightText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_nine:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numNineText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            case R.id.tv_num_zero:
                if (freshInput && inputBuffer.length() != 0) {
                    inputBuffer.delete(0, inputBuffer.length());
                }
                freshInput = false;
                updateTotalBackground();
                inputBuffer.append(numZeroText.getText().toString().trim());
                totalAmountText.setText(inputBuffer.toString().trim());
                break;
            // In fresh mode delete clears the entire amount. Otherwise it removes only the last
            // character. Either way the dialog then leaves fresh mode.
            case R.id.tv_delete:
                if (freshInput) {
                    if (inputBuffer.length() != 0) {
                        inputBuffer.delete(0, inputBuffer.length());
                        totalAmountText.setText(inputBuffer.toString().trim());
                    }
                } else if (inputBuffer.length() != 0) {
                    // The index comes from the trimmed label length. Because the label is always
                    // set from this buffer, it points at the buffer's last character. For example,
                    // "57" becomes "5".
                    inputBuffer.deleteCharAt(totalAmountText.getText().toString().trim().length() - 1);
                    totalAmountText.setText(inputBuffer.toString().trim());
                }
                freshInput = false;
                updateTotalBackground();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the selected color while the next digit will replace the amount, and the normal color
     * while digits append.
     */
    private void updateTotalBackground() {
        if (freshInput) {
            totalAmountText.setBackground(context.getResources().getDrawable(R.color.bg_edit_price_total_amount_select));
        } else {
            totalAmountText.setBackground(context.getResources().getDrawable(R.color.bg_edit_price_total_amount_nomal));
        }
    }

    /**
     * Returns the dialog so creation, listener setup and showing can be chained.
     */
    public EditPriceDialog setOnConfirmListener(PriceConfirmListener listener) {
        this.listener = listener;
        return this;
    }


    public interface PriceConfirmListener {
        void onConfirm(String price);
    }
}
