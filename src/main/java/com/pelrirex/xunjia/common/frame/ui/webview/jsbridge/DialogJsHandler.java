/*
 * Serves the UI requests of a JavaScript bridge for a WebView: loading indicators, toasts and
 * dialogs. Loading calls are forwarded only when the context is a CommonWebViewActivity.
 * showDialog builds an AlertFragment, places it by dialog type and attaches one button per
 * DialogButtonInfo through addDialogButtons. It then shows the dialog through the Activity's
 * fragment manager. Each button click dismisses the dialog and reports that button's tag to
 * JavaScript under the event name that came with the dialog, sent through the WebView held since
 * construction.
 */
package com.pelrirex.xunjia.common.frame.ui.webview.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelrirex.ots.xxjscore.core.DialogButtonInfo;
import com.pelrirex.ots.xxjscore.core.JsFunctionHelper;
import com.pelrirex.ots.xxjscore.core.UiHandler;
import com.pelrirex.xunjia.common.frame.ui.dialog.AlertFragment;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogJsHandler implements UiHandler {

    /**
     * Used for loading forwarding and the fallback toast, and as the Activity that hosts the
     * dialog; it must be an Activity for showDialog to show anything.
     */
    private Context context;
    /**
     * Target of the jsCallNativeCallback reply sent each time a dialog button is clicked.
     */
    private WebView webView;

    public DialogJsHandler(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void showLoading() {
        // With any other kind of context the call does nothing; hideLoading follows the same rule.
        if(context instanceof CommonWebViewActivity){
            ((CommonWebViewActivity)context).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if(context instanceof CommonWebViewActivity){
            ((CommonWebViewActivity)context).dismissLoading();

        }
    }

    @Override
    public void showToast(int duration, String text) {
        ToastUtils.showShortToast(text);
    }

    @Override
    public void showDialog(String type, String title, String text, String eventName, List<DialogButtonInfo> buttonsList) {
        final AlertFragment fragment = new AlertFragment();
        // Outside touches are set to cancel the dialog; only the button listeners attached below
        // send a reply to JavaScript.
        fragment.setCanceledOnOutsideTouch(true);
        fragment.setTitle(title);

        // Only "actionsheet" (bottom sheet) and "alert" (centred) are accepted; any other type,
        // null included, shows a long toast and returns before buttons are added, so no dialog
        // appears and no callback fires.
        if("actionsheet".equals(type)){
            fragment.setGravity(Gravity.BOTTOM);//底部弹出层
        }else if("alert".equals(type)){
            fragment.setGravity(Gravity.CENTER);//居中弹窗
        }else{
            Toast.makeText(context,"没有定义这种类型的dialog",Toast.LENGTH_LONG).show();
            return;
        }
        addDialogButtons(fragment,buttonsList,eventName);
        // A non-Activity context only logs an error, and the fully built fragment is never shown.
        if(context instanceof Activity){
            fragment.showDialog(((Activity) context).getFragmentManager());
        }else{
            Log.e("XltJsUI","Context并不是Activity， 不能启动dialog界面 context == "+context.toString());
        }
    }

    /**
     * 添加对话框按钮
     * @param fragment 对话框
     * @param buttonsList 多个按钮的描述
     * @param eventName 回调事件
     */
    private void addDialogButtons(final AlertFragment fragment, List<DialogButtonInfo> buttonsList, final String eventName) {
        // A null or empty list adds no buttons, and the dialog is still shown.
        if(buttonsList != null && buttonsList.size() > 0){
            for (final DialogButtonInfo buttonInfo: buttonsList) {
                // The style picks the AlertFragment setter: "cancel" and "destructive" have their
                // own slots, and any other style string falls through to the default button.
                // Example: styles ["cancel", "ok"] give a cancel button and a default button.
                switch (buttonInfo.getStyle()){
                    case "cancel":
                        // buttonInfo and eventName are captured as finals, so each listener
                        // reports its own button's tag.
                        fragment.setCancelButton(buttonInfo.getText(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("vivi", "setCanceledButton");
                                // Dismissal comes before the JSON step, so the dialog closes even
                                // when put throws, because the JSONException is only printed.
                                fragment.dismiss();

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // The reply body is {"tag": <button tag>}, sent to
                                    // jsCallNativeCallback together with eventName.
                                    jsonObject.put("tag",buttonInfo.getTag());
                                    CommUtil.logDebug("XltJsUI", "liuxy ---- callJsFunction 2 ---- setCanceledButton");
                                    JsFunctionHelper.sendJsonResponse(webView, "jsCallNativeCallback", eventName, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case "destructive":
                        fragment.setDestructiveButton(buttonInfo.getText(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("vivi", "setDestroiedButton");
                                // Same flow as the cancel button: dismiss first, then reply with
                                // this button's tag.
                                fragment.dismiss();

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("tag",buttonInfo.getTag());
                                    CommUtil.logDebug("XltJsUI", "liuxy ---- callJsFunction 2 ---- setDestroiedButton");
                                    JsFunctionHelper.sendJsonResponse(webView, "jsCallNativeCallback", eventName, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case "default":
                    default:
                        fragment.setDefaultButton(buttonInfo.getText(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("vivi", "setDefaultButton");
                                // Same flow again for the default slot, which also catches unknown
                                // styles.
                                fragment.dismiss();

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("tag",buttonInfo.getTag());
                                    CommUtil.logDebug("XltJsUI", "liuxy ---- callJsFunction 2 ---- setDefaultButton");
                                    JsFunctionHelper.sendJsonResponse(webView, "jsCallNativeCallback", eventName, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }
        }
    }


}
