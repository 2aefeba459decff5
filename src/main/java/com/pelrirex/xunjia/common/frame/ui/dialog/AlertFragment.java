/*
 * Dialog fragment that shows an optional title and up to three buttons. The setters only store
 * text and listeners in fields. onCreateView reads those fields once, when the view is inflated,
 * so they must be set before the fragment creates its view. A part's text, listener and visibility
 * are applied only when its text is non-empty. Clicks go straight to the given listeners, and the
 * fragment does not dismiss itself.
 */
package com.pelrirex.xunjia.common.frame.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

public class AlertFragment extends BaseDialogFragment {

    private TextView titleView;
    private Button cancelButton, defaultButton, destructiveButton;
    /**
     * Read only in onCreateView; changing them after the view exists does not update what is on
     * screen.
     */
    private CharSequence title, cancelText, defaultText, destructiveText;
    private View.OnClickListener cancelListener, destructiveListener, defaultListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not passed as parent, so the layout's root parameters do not come from
        // it.
        View view = inflater.inflate(R.layout.fragment_alert, null);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        defaultButton = (Button) view.findViewById(R.id.btnDefault);
        destructiveButton = (Button) view.findViewById(R.id.btnDestructive);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the title view as
        // the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            // A null listener is passed through as is, leaving the button with no click handler.
            cancelButton.setOnClickListener(cancelListener);
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(defaultText)) {
            defaultButton.setText(defaultText);
            defaultButton.setOnClickListener(defaultListener);
            defaultButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(destructiveText)) {
            destructiveButton.setText(destructiveText);
            destructiveButton.setOnClickListener(destructiveListener);
            destructiveButton.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * The listener and text are stored together; the button appears only if this text is non-empty
     * when the view is created.
     */
    public void setCancelButton(CharSequence cancelText, View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        this.cancelText = cancelText;
    }

    public void setDestructiveButton(CharSequence destructiveText, View.OnClickListener destructiveListener) {
        this.destructiveListener = destructiveListener;
        this.destructiveText = destructiveText;
    }

    public void setDefaultButton(CharSequence defaultText, View.OnClickListener defaultListener) {
        this.defaultListener = defaultListener;
        this.defaultText = defaultText;
    }
}
