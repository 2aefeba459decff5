/*
 * Shows an untitled dialog with two buttons, one to close and one to fetch a cookie again, and
 * reports the pressed button to an optional CookieErrorListener before dismissing.
 * showHybridAlertDialog adds a new instance through a fragment transaction and returns it, so the
 * caller sets the listener on the returned object. onCreateView inflates the layout and wires both
 * buttons through initView. onStart sizes the window once the dialog exists.
 */
package com.example.hybrid.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.example.hybrid.R;

public class HybridAlertDialogFragment extends DialogFragment {

    private CookieErrorListener cookieErrorListener;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, or the no-title style and
        // theme do not apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.HybridDialogWithBackground);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.hybrid_fragment_alert_dialog, null);
        initView();
        // A color of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCancelable(true);
        // The back key can cancel the dialog but touches outside cannot, so the user must press
        // back or pick a button.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    public static HybridAlertDialogFragment showHybridAlertDialog(Activity activity) {
        HybridAlertDialogFragment mDialogFragment = new HybridAlertDialogFragment();
        FragmentTransaction mFt = activity.getFragmentManager().beginTransaction();
        mFt.add(mDialogFragment, "SignDialog");
        // commitAllowingStateLoss also works after the activity has saved its state. The fragment
        // is attached later, not before this method returns, so a listener set on the returned
        // instance is still in place when a button is clicked.
        mFt.commitAllowingStateLoss();
        return mDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        //调整大小的
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is the screen width divided by 1.4: a 1080 px screen gives (int) 771.4 = 771
        // px. The height is kept at the window's current layout height.
        getDialog().getWindow().setLayout((int) (dm.widthPixels / 1.4),
                getDialog().getWindow().getAttributes().height);
    }

    private void initView() {
        view.findViewById(R.id.hybrid_dialog_close_layout).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional, and with none set, each button only dismisses the
                // dialog.
                if (cookieErrorListener != null) {
                    cookieErrorListener.closeLayout();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.hybrid_dialog_again_get_cookie).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cookieErrorListener != null) {
                    cookieErrorListener.againGetCookie();
                }
                dismiss();
            }
        });
    }

    public interface CookieErrorListener {

        /**
         * Cancel dialog boxes
         */
        void closeLayout();

        /**
         * Get cookie again
         */
        void againGetCookie();
    }

    public void setCookieErrorListener(CookieErrorListener cookieErrorListener) {
        this.cookieErrorListener = cookieErrorListener;
    }
}
