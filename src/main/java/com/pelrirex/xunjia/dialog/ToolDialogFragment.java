/*
 * Shows a list dialog whose entries, title flag and cancelability come from the arguments bundle
 * that newInstance fills, and onCreateDialog reads that bundle back. A tap passes the tapped
 * entry's text to the listener set through setDialogListener, then dismisses the dialog. The
 * listener is kept only in a field, so an instance the system recreates has none, and a tap on it
 * just closes the dialog.
 */
package com.pelrirex.xunjia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 底部工具菜单：列出几项文字，点中一项把这项的文字交给监听器后关闭。
 * newInstance(showTitle, cancelable, items)。
 */
public class ToolDialogFragment extends DialogFragment {

    public interface DialogListener {
        void onClickItem(Object item);
    }

    private static final String ARG_TITLE = "showTitle";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_ITEMS = "items";

    private DialogListener dialogListener;

    public static ToolDialogFragment newInstance(boolean showTitle, boolean cancelable, String[] items) {
        ToolDialogFragment fragment = new ToolDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_TITLE, showTitle);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putStringArray(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] items = getArguments().getStringArray(ARG_ITEMS);
        // Cancelability is set on the fragment rather than the builder, because DialogFragment
        // applies its own flag to the dialog it shows.
        setCancelable(getArguments().getBoolean(ARG_CANCELABLE));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (getArguments().getBoolean(ARG_TITLE)) {
            builder.setTitle("请选择");
        }
        // which is the tapped row's index into items, so items[which] is its text; dismiss runs
        // whether or not a listener is set.
        builder.setItems(items, (dialog, which) -> {
            if (dialogListener != null) {
                dialogListener.onClickItem(items[which]);
            }
            dismiss();
        });
        return builder.create();
    }
}
