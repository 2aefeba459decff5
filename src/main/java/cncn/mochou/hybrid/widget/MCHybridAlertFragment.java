/*
 * Turns a dialog request from a web page into a native dialog and sends the user's choice back to
 * the page's JavaScript. showDialog chooses bottom placement for "actionsheet" or centred
 * placement for "alert". setAlertFragmentWithActions then maps each requested action to one of
 * three button slots, storing its text and click handler in the fragment's fields. Those fields
 * are read only in onCreateView, so every setter must run before the fragment is shown. A tap
 * dismisses the dialog and calls jsCallNativeCallback with the request's callback id and the
 * tapped action's tag.
 */
package cncn.mochou.hybrid.widget;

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

import cncn.mochou.R;
import cncn.mochou.hybrid.action.MCHybridActionShowDialog;
import cncn.mochou.hybrid.base.MCHybridBaseDialogFragment;
import cncn.mochou.hybrid.core.MCHybridJsFunctionHelper;
import cncn.mochou.hybrid.utils.MCHybridStringUtils;

import com.tencent.smtt.sdk.WebView;

import java.util.List;

import org.json.JSONObject;

public class MCHybridAlertFragment extends MCHybridBaseDialogFragment {
    private TextView mTvTitle;

    private Button mBtnDefault, mBtnCancel, mBtnDestructive;
    private CharSequence mTitle;

    private View.OnClickListener mDefaultButtonListener, mCanceledListener, mDestroiedListener;

    /**
     * Accepted dialog style values; matching is exact and case-sensitive.
     */
    private static final String DIALOG_STYLE_ACTIONSHEET = "actionsheet";
    private static final String DIALOG_STYLE_ALERT = "alert";

    /**
     * Button style values; a null or unrecognised style is treated as default.
     */
    private static final String BTN_STYLE_CANCEL = "cancel";
    private static final String BTN_STYLE_DESTRUCTIVE = "destructive";
    private static final String BTN_STYLE_DEFAULT = "default";

    private CharSequence mDefaultBtnText;
    private CharSequence mCancelBtnText;
    private CharSequence mDestructiveBtnText;

    public static void showDialog(final MCHybridActionShowDialog.MCHybridParamShowDialog mcHybridParamShowDialog, final Activity activity, final WebView webView) {
        final MCHybridAlertFragment alertFragment = new MCHybridAlertFragment();
        alertFragment.setCanceledOnTouchOutside(true);
        alertFragment.setTitle(mcHybridParamShowDialog.getTitle());
        // A null or unknown style reaches the else branch: a toast appears, nothing is shown and
        // the page's callback is not called.
        if (DIALOG_STYLE_ACTIONSHEET.equals(mcHybridParamShowDialog.getStyle())) {
            alertFragment.setGravity(Gravity.BOTTOM);
        } else if (DIALOG_STYLE_ALERT.equals(mcHybridParamShowDialog.getStyle())) {
            alertFragment.setGravity(Gravity.CENTER);
        } else {
            Toast.makeText(activity, "没有定义这种类型的dialog", Toast.LENGTH_LONG).show();
            return;
        }
        setAlertFragmentWithActions(alertFragment, mcHybridParamShowDialog.getActionsList(), mcHybridParamShowDialog.getCallbackId(), webView);

        // Shown only after all buttons are configured, because onCreateView reads the stored
        // fields.
        alertFragment.show(activity.getFragmentManager());
    }

    private static void setAlertFragmentWithActions(final MCHybridAlertFragment alertFragment, List<MCHybridActionShowDialog.MCHybridParamShowDialog.Actions> actionsList, final String callbackId, final WebView webView) {
        // A null or empty list sets no button text or handlers.
        if (actionsList != null && actionsList.size() > 0) {
            for (final MCHybridActionShowDialog.MCHybridParamShowDialog.Actions btnInfo : actionsList) {
                // Each style owns one slot, so a later action with the same style replaces an
                // earlier one: two "cancel" actions leave only the second. Unknown styles also
                // land in the default slot.
                switch (btnInfo.getStyle() == null ? BTN_STYLE_DEFAULT : btnInfo.getStyle()) {
                    case BTN_STYLE_CANCEL:
                        alertFragment.setCanceledButton(btnInfo.getTitle(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismiss first, then report the tapped action's tag, built into a
                                // JSON object under the key "tag", to the page through the
                                // callback id captured from the request.
                                alertFragment.dismiss();
                                JSONObject resultJson = MCHybridStringUtils.getJsonObject("tag", btnInfo.getTag());
                                MCHybridJsFunctionHelper.callJsFunction(webView, "jsCallNativeCallback", callbackId, resultJson);
                            }
                        });
                        break;
                    case BTN_STYLE_DESTRUCTIVE:
                        alertFragment.setDestroiedButton(btnInfo.getTitle(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertFragment.dismiss();
                                JSONObject resultJson = MCHybridStringUtils.getJsonObject("tag", btnInfo.getTag());
                                MCHybridJsFunctionHelper.callJsFunction(webView, "jsCallNativeCallback", callbackId, resultJson);
                            }
                        });
                        break;
                    case BTN_STYLE_DEFAULT:
                    default:
                        alertFragment.setDefaultButton(btnInfo.getTitle(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertFragment.dismiss();
                                JSONObject resultJson = MCHybridStringUtils.getJsonObject("tag", btnInfo.getTag());
                                MCHybridJsFunctionHelper.callJsFunction(webView, "jsCallNativeCallback", callbackId, resultJson);
                            }
                        });
                        break;
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mc_hybrid_fragment_alert, null);
        mTvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        mBtnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        mBtnDefault = (Button) rootView.findViewById(R.id.btnDefault);
        mBtnDestructive = (Button) rootView.findViewById(R.id.btnDestructive);

        // Each view is filled only when its text is non-empty. Otherwise it keeps the visibility
        // declared in the layout, and a listener stored with empty text is never attached.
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
        return rootView;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(int title) {
        // getString needs the fragment attached to a context, so this overload works only after
        // attachment, unlike the CharSequence one.
        this.mTitle = getString(title);
    }

    /**
     * 设置“取消”按钮文本
     *
     * @param cancelBtnText
     * @param listener
     */
    public void setCanceledButton(CharSequence cancelBtnText,
                                  View.OnClickListener listener) {
        // Text and handler are only stored here and the button picks them up when the view is
        // created, so calls made after that do not update the shown button.
        this.mCanceledListener = listener;
        this.mCancelBtnText = cancelBtnText;
    }

    /**
     * 设置“销毁”按钮文本
     *
     * @param destroiedBtnText
     * @param listener
     */
    public void setDestroiedButton(CharSequence destroiedBtnText,
                                   View.OnClickListener listener) {
        this.mDestroiedListener = listener;
        this.mDestructiveBtnText = destroiedBtnText;
    }

    /**
     * 设置“默认”按钮文本
     *
     * @param defaultBtnText
     * @param listener
     */
    public void setDefaultButton(CharSequence defaultBtnText,
                                 View.OnClickListener listener) {
        this.mDefaultButtonListener = listener;
        this.mDefaultBtnText = defaultBtnText;
    }
}
