/*
 * Shows a no-title dialog with two actions, close or fetch the cookie again, and reports the
 * choice to an optional listener. showHybridAlertDialog adds the fragment without a back-stack
 * entry and returns it, so the caller can attach the listener afterwards. The click handlers read
 * the listener field only when tapped, so a listener set after showing still gets the event. Each
 * button calls the listener, if one is set, before it dismisses the dialog.
 */
package cncn.mochou.hybrid.widget;

import android.annotation.SuppressLint;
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

import cncn.mochou.R;

@SuppressLint("ValidFragment")
public class MCHybridAlertDialogFragment extends DialogFragment {
    private View view;

    private MCCookieErrorListener cookieErrorListener;

    /**
     * Callbacks for the two buttons. Neither is called when the dialog is dismissed with the back
     * key, which setCancelable(true) allows.
     */
    public interface MCCookieErrorListener {
        void closeLayout();

        void againGetCookie();
    }

    public MCHybridAlertDialogFragment() {

    }

    public static MCHybridAlertDialogFragment showHybridAlertDialog(Activity activity) {
        MCHybridAlertDialogFragment cookieAlertDialogFragment = new MCHybridAlertDialogFragment();
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(cookieAlertDialogFragment, "SignDialog");
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost that the dialog may be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        return cookieAlertDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is read when the dialog is created, so it must be set before onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MCHybridDialogWithBackground);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is the screen width divided by 1.4 and truncated, e.g. 1080 px gives 771; height
        // keeps the window's current value. This is done in onStart because the dialog window
        // exists by then.
        getDialog().getWindow().setLayout((int) (dm.widthPixels / 1.4),
                getDialog().getWindow().getAttributes().height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.mc_hybrid_fragment_alert_dialog, null);
        initView();
        //设置背景透明，有弹出框效果
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    private void initView() {
        view.findViewById(R.id.mc_hybrid_dialog_close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cookieErrorListener) {
                    cookieErrorListener.closeLayout();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.mc_hybrid_dialog_again_get_cookie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cookieErrorListener) {
                    cookieErrorListener.againGetCookie();
                }
                dismiss();
            }
        });
    }

    public void setCookieErrorListener(MCCookieErrorListener cookieErrorListener) {
        this.cookieErrorListener = cookieErrorListener;
    }
}
