/*
 * Two-button confirmation dialog built on the dlg_agree_protocol layout. The constructor sets the
 * layout, looks up the title, top line, cancel and OK views, and then wires only the cancel row.
 * Callers change text, colour and visibility through setters, most of which return this for
 * chaining. They attach their own OK handling through getOkLayout.
 */
package com.pelrirex.xunjia.common.frame.ui.dialog;

import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class AgreeDialog extends ADDialog {


    private TextView titleText, cancelText, okText, topText;
    private LinearLayout cancelLayout, okLayout;
    private boolean dismissOnCancel = true;

    private AgreeDialog.AgreeClickListener clickListener;

    public AgreeDialog(Context context) {
        super(context);
        // The layout must be set before bindViews, because findViewById only finds views in
        // content that is already set. setupListeners in turn needs cancelLayout to be bound
        // first.
        setContentView(R.layout.dlg_agree_protocol);
        AppUtils.log("AgreeDialog", "AgreeDialog create success.");
        bindViews();
        setupListeners();
    }


    /**
     * @Title: setClickListener
     * @Description:设置对话框点击事件
     */
    public AgreeDialog setClickListener(AgreeDialog.AgreeClickListener l) {
        clickListener = l;
        return this;
    }

    /**
     * Hides vGrap along with the cancel row; both are looked up again by ID rather than through
     * the bound fields.
     */
    public void hideCancelButton() {
        findViewById(R.id.llCancel).setVisibility(View.GONE);
        findViewById(R.id.vGrap).setVisibility(View.GONE);
    }

    /** A line above the title (v1 top-up/withdraw notes). */
    public AgreeDialog setTopTitle(int resID) {
        // Makes the top line visible as well as setting its text, so one call is enough to show
        // it.
        topText.setText(resID);
        topText.setVisibility(View.VISIBLE);
        return this;
    }

    /** Hides the gap beside the option buttons (v1 top-up/withdraw notes, with one button). */
    public void hideAgreeOption() {
        findViewById(R.id.vGrap).setVisibility(View.GONE);
    }

    public interface AgreeClickListener {
        void onClick(View v);
    }

    /********************* 设置属性 *******************************/

    public AgreeDialog setDismissOnCancel(boolean dismissOnCancel) {
        this.dismissOnCancel = dismissOnCancel;
        return this;
    }

    private void setupListeners() {
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two outcomes exclude each other. With dismissOnCancel true (the default),
                // the dialog closes and clickListener is not told. With false, the dialog stays
                // open and only clickListener, if set, receives the cancel row's view.
                if (dismissOnCancel)
                    dismiss();
                else {
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            }
        });
    }


    public AgreeDialog setCancelTextRes(int resID) {
        cancelText.setText(resID);
        return this;
    }

    public AgreeDialog setOkTextRes(int resID) {
        okText.setText(resID);
        return this;
    }

    public AgreeDialog setCancelText(String sID) {
        cancelText.setText(sID);
        return this;
    }

    public AgreeDialog setOkText(String sID) {
        okText.setText(sID);
        return this;
    }

    /**
     * Takes a colour resource ID, not an ARGB value; the ID is resolved through the context's
     * resources first.
     */
    public AgreeDialog setOkTextColor(int color) {
        okText.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public AgreeDialog setTitleTextRes(int resID) {
        titleText.setText(resID);
        return this;
    }

    public AgreeDialog setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    public AgreeDialog setTitleText(Spanned spanned) {
        titleText.setText(spanned);
        return this;
    }

    public AgreeDialog setTitleTextSize(int size) {
        titleText.setTextSize(size);
        return this;
    }

    public void setTitleGravityStart() {
        titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }
    /**
     * Like setOkTextColor, id is a colour resource ID; this returns void, so it cannot be chained.
     */
    public void setTitleColor(int id) {
        titleText.setTextColor(getContext().getResources().getColor(id));
    }

    /**
     * This class sets no listener on the OK row, so callers attach one here to react to the OK
     * tap.
     */
    public LinearLayout getOkLayout() {
        return okLayout;
    }

    public LinearLayout getCancelLayout() {
        return cancelLayout;
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        cancelLayout = (LinearLayout) findViewById(R.id.llCancel);
        cancelText = (TextView) findViewById(R.id.tvCancel);
        okText = (TextView) findViewById(R.id.tvOK);
        okLayout = (LinearLayout) findViewById(R.id.llOK);
        topText = (TextView) findViewById(R.id.tvTop);
    }

}
