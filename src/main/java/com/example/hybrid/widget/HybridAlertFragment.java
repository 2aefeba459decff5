/*
 * Builds a native alert or bottom action sheet from a dialog request sent by web page code, with
 * one slot each for a cancel, default and destructive button. showDialog picks the gravity from
 * the request style. It turns each action into a button whose click dismisses the dialog and calls
 * the page's "jsCallNativeCallback" with the request's callback id and the action's tag. Then it
 * shows the fragment. The setters only store text and listeners, and onCreateView copies them onto
 * the views, so they must be called before the view is created.
 */
package com.example.hybrid.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hybrid.R;
import com.example.hybrid.action.HybridActionShowDialog;
import com.example.hybrid.base.HybridBaseDialogFragment;
import com.example.hybrid.core.HybridJsFunctionHelper;
import com.example.hybrid.utils.HybridStringUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import org.json.JSONObject;

/**
 * Alert or action sheet dialog with configurable cancel, default and destructive buttons
 */
public class HybridAlertFragment extends HybridBaseDialogFragment {
    private CharSequence mTitle;
    private TextView mTvTitle;

    private CharSequence mCancelBtnText;
    private View.OnClickListener mCanceledListener;
    private Button mBtnCancel;

    private CharSequence mDefaultBtnText;
    private View.OnClickListener mDefaultButtonListener;
    private Button mBtnDefault;

    private CharSequence mDestructiveBtnText;
    private View.OnClickListener mDestroiedListener;
    private Button mBtnDestructive;

    private static final String BTN_STYLE_CANCEL = "cancel";
    private static final String BTN_STYLE_DEFAULT = "default";
    private static final String BTN_STYLE_DESTRUCTIVE = "destructive";

    private static final String DIALOG_STYLE_ACTIONSHEET = "actionsheet";
    private static final String DIALOG_STYLE_ALERT = "alert";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Each title or button is set up and made visible only when its text is non-empty. With no
        // text, the view keeps whatever visibility the layout gives it and gets no listener.
        View view = inflater.inflate(R.layout.hybrid_fragment_alert, null);
        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);

        mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
        mBtnDefault = (Button) view.findViewById(R.id.btnDefault);
        mBtnDestructive = (Button) view.findViewById(R.id.btnDestructive);
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mCancelBtnText)) {
            mBtnCancel.setText(mCancelBtnText);
            mBtnCancel.setOnClickListener(mCanceledListener);
            mBtnCancel.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mDefaultBtnText)) {
            mBtnDefault.setText(mDefaultBtnText);
            mBtnDefault.setOnClickListener(mDefaultButtonListener);
            mBtnDefault.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mDestructiveBtnText)) {
            mBtnDestructive.setText(mDestructiveBtnText);
            mBtnDestructive.setOnClickListener(mDestroiedListener);
            mBtnDestructive.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * getString reads the fragment's resources, which needs the fragment attached to an activity,
     * so this overload cannot be used before attach.
     */
    public void setTitle(int titleId) {
        mTitle = getString(titleId);
    }

    public void setCanceledButton(CharSequence text, View.OnClickListener listener) {
        mCanceledListener = listener;
        mCancelBtnText = text;
    }

    public void setDestroiedButton(CharSequence text, View.OnClickListener listener) {
        mDestroiedListener = listener;
        mDestructiveBtnText = text;
    }

    public void setDefaultButton(CharSequence text, View.OnClickListener listener) {
        mDefaultButtonListener = listener;
        mDefaultBtnText = text;
    }


    public static void showDialog(HybridActionShowDialog.HybridParamShowDialog dialogMsg, final
    Activity activity, final WebView mWebView) {
        final HybridAlertFragment alertFragment = new HybridAlertFragment();
        alertFragment.setCanceledOnTouchOutside(true);
        alertFragment.setTitle(dialogMsg.getTitle());
        // The string constant is the receiver of equals, so a null style is safe here.
        // "actionsheet" anchors the dialog at the bottom and "alert" centers it. Any other value,
        // null included, shows a toast and returns without showing anything, and the page never
        // gets a callback.
        if (DIALOG_STYLE_ACTIONSHEET.equals(dialogMsg.getStyle())) {
            alertFragment.setGravity(Gravity.BOTTOM);
        } else if (DIALOG_STYLE_ALERT.equals(dialogMsg.getStyle())) {
            alertFragment.setGravity(Gravity.CENTER);
        } else {
            Toast.makeText(activity, "没有定义这种类型的dialog", Toast.LENGTH_LONG).show();
            return;
        }

        setAlertFragmentWithActions(alertFragment, dialogMsg.getActionsList(), dialogMsg
                .getCallbackId(), mWebView);

        // Showing comes last, after the title, gravity and every button have been stored, because
        // onCreateView reads those fields only once.
        alertFragment.show(activity.getFragmentManager());
    }


    private static void setAlertFragmentWithActions(final HybridAlertFragment alertFragment, List<HybridActionShowDialog
            .HybridParamShowDialog.Actions> list, final String callbackId, final WebView mWebView) {
        // A null or empty action list leaves all three button texts unset, so the dialog can show
        // at most its title.
        if (list != null && list.size() > 0) {
            for (final HybridActionShowDialog.HybridParamShowDialog.Actions btnInfo : list) {
                // A missing style counts as default, and an unrecognised style string also reaches
                // the default branch below.
                String style = btnInfo.getStyle() == null ? BTN_STYLE_DEFAULT : btnInfo.getStyle();
                // Each style fills one slot, so a later action with the same style replaces the
                // earlier text and listener. With two "cancel" actions, only the second one's
                // title appears and only its tag is reported.
                switch (style) {
                    case BTN_STYLE_CANCEL:
                        alertFragment.setCanceledButton(btnInfo.getTitle(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is dismissed before the page is notified. The
                                        // callback receives a JSON object whose "tag" key holds
                                        // the tag of the action that was clicked.
                                        alertFragment.dismiss();
                                        JSONObject jsonObject = HybridStringUtils.getJsonObject("tag",
                                                btnInfo.getTag());
                                        HybridJsFunctionHelper.callJsFunction(mWebView,
                                                "jsCallNativeCallback", callbackId,
                                                jsonObject);
                                    }
                                });
                        break;
                    case BTN_STYLE_DESTRUCTIVE:
                        alertFragment.setDestroiedButton(btnInfo.getTitle(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertFragment.dismiss();
                                        JSONObject jsonObject = HybridStringUtils.getJsonObject("tag",
                                                btnInfo.getTag());
                                        HybridJsFunctionHelper.callJsFunction(mWebView,
                                                "jsCallNativeCallback", callbackId,
                                                jsonObject);
                                    }
                                });
                        break;
                    case BTN_STYLE_DEFAULT:
                    default:
                        alertFragment.setDefaultButton(btnInfo.getTitle(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertFragment.dismiss();
                                        JSONObject jsonObject = HybridStringUtils.getJsonObject("tag",
                                                btnInfo.getTag());
                                        HybridJsFunctionHelper.callJsFunction(mWebView,
                                                "jsCallNativeCallback", callbackId,
                                                jsonObject);
                                    }
                                });
                        break;
                }
            }
        }
    }
}
