/*
 * Makes phone numbers and URLs inside a text clickable. linkify scans the span's text and attaches
 * one child PhoneUrlSpan per extracted match at that match's position in a SpannableString. A
 * clicked child routes its own text: detail links and URLs open a web view or a message activity.
 * Phone-like digits open a dialog with copy, call and openQQChat rows, each of which acts only
 * when a user is logged in. The dialog's views are held in fields and rebound on each showing, and
 * a DismissCallback is told when the dialog closes.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.message.MsgSystemJumpActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUrlSpan extends ClickableSpan {

    /**
     * Accepts an optional +86 or 086 prefix and dash before 5 to 12 digits, dash-separated groups
     * of 3-4, optional 3-4, then 4-8 digits, or a bare run of 5 to 12 digits.
     */
    String phoneRegex = "((\\+86)?(086)?(-)?(\\d){5,12})|((\\d{3,4}-)(\\d{3,4}-)?(\\d{4,8}))|((\\d){5,12})";//判断手机号码的正则表达式

    String urlRegex  = "(((http|ftp|https):\\/\\/)|[[A-Za-z0-9_]\\-_]+(\\.[[A-Za-z0-9_]\\-_]+))+([[A-Za-z0-9_]\\-\\.,@?^=%&amp;:/~\\+#]*[[A-Za-z0-9_]\\-\\@?^=%&amp;/~\\+#])?";  //URL响应的正则表达式
    Pattern phonePattern = Pattern.compile(phoneRegex);//编译正则表达式
    Pattern urlPattern = Pattern.compile(urlRegex);
    
    String text;
    private Activity activity;
    private FilterDialog dlgDigitClick;
    private ImageView ivDlgClose;
    private TextView tvCopy;
    private LinearLayout llDlgDigitCopy;
    private TextView tvTel;
    private LinearLayout llDlgDigitTel;
    private TextView tvQQ;
    private LinearLayout llDlgDigitQQ;
    private TextView tvClickedView;
    
    private DismissCallback dismissCallback;
    
    
    public void setDismissCallback(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}
    
    public PhoneUrlSpan(String text, Activity activity) {
        this.text = text;
        this.activity = activity;
    }

    /**
     * Draws the range in the text_blue_clickable_content color resource, without an underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(activity.getResources().getColor(R.color.text_blue_clickable_content));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        CommUtil.logDebug("NumUrlMatchSpan", "onClick");
        tvClickedView = (TextView)widget;
        tvClickedView.setOnClickListener(null);//防止连续点击
        Matcher phoneMatcher = phonePattern.matcher(text);
        Matcher urlMatcher = urlPattern.matcher(text);
        // Order matters: detail links are checked before the general URL pattern, and URLs before
        // phone numbers. Text that both patterns find somewhere inside therefore opens as a URL.
        if(isDetailLink(text)){
        	CommonWebViewActivity.start2(activity, text, true);
        } else if(urlMatcher.find()){
        	// One exact contact URL opens MsgSystemJumpActivity with request code 0 instead of a
        	// web view.
        	if(text.equals("http://ota.travelsite.example/contact_kefu.php")){
        		CommUtil.startActivityForResultWithAnim(activity, MsgSystemJumpActivity.createIntent(activity, text), 0);
        		return;
        	}
            // start2 receives true only when the text contains this host name.
            if(text.contains("travelsite.example")){
	            CommonWebViewActivity.start2(activity, text, true);
            } else {
            	CommonWebViewActivity.start2(activity, text, false);
            }
        } else if (phoneMatcher.find()) {
        	showDigitDialog(text);
        }
    }
    
    /**
     * True when either detail path appears anywhere in the URL.
     */
    private boolean isDetailLink(String url) {
		if(url.contains("/xianlu/info") || url.contains("/supplier/info/")) {
			return true;
		} else {
			return false;
		}
	}
    
    /**
     * Fields are rebound on each call, so the steps must stay in this order. The layout is set
     * before bindDialogViews looks up its views, and bindDialogViews runs before setDialogTexts
     * and bindDialogActions use those fields.
     */
    private void showDigitDialog(final String phoneNumber){
        dlgDigitClick = new FilterDialog(activity, R.style.MDialog);
        dlgDigitClick.setCanceledOnTouchOutside(true);
        Window window = dlgDigitClick.getWindow();
        dlgDigitClick.show();
        window.setContentView(R.layout.dlg_digit_click);
        bindDialogViews(window);
        setDialogTexts(phoneNumber);//显示文字
        bindDialogActions(phoneNumber);
        dlgDigitClick.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            	if(dismissCallback != null) {
            		dismissCallback.onDialogDismissed();
            	}
            }
        });
    }
    
    private void setDialogTexts(String phoneNumber) {

        tvCopy.setText(activity.getResources().getString(R.string.dig_onclick_copy) + phoneNumber);

        tvTel.setText(activity.getResources().getString(R.string.dig_onclick_tel) + phoneNumber);

        tvQQ.setText(activity.getResources().getString(R.string.dig_onclick_qq) + "  " + phoneNumber);
    }

    private void bindDialogViews(Window window) {
        ivDlgClose = (ImageView)window.findViewById(R.id.ivDlgClose);
        tvCopy = (TextView)window.findViewById(R.id.tvCopy);
        tvQQ = (TextView)window.findViewById(R.id.tvQQ);
        tvTel = (TextView)window.findViewById(R.id.tvTel);
        llDlgDigitTel = (LinearLayout)window.findViewById(R.id.llDlgDigitTel);
        llDlgDigitQQ = (LinearLayout)window.findViewById(R.id.llDlgDigitQQ);
        llDlgDigitCopy = (LinearLayout)window.findViewById(R.id.llDlgDigitCopy);
    }

    /**
     * Copy and call dismiss the dialog after running, but the openQQChat row leaves it open.
     * Without a current user, each row shows an error toast with no container instead of acting.
     */
    private void bindDialogActions(final String phoneNumber) {
        ivDlgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgDigitClick.dismiss();
            }
        });
        llDlgDigitQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppConfig.currentUser != null) {
                	AnalyticsUtils.onEventWithLabel(activity, "XMkA", "推广QQ");
                    CommUtil.openQQChat(phoneNumber, activity);
                } else {
                    ToastHelper.showErrorToastRes(activity, R.string.control_logout_warn, null);
                }
            }
        });
        llDlgDigitCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppConfig.currentUser != null) {
                	AnalyticsUtils.onEventWithLabel(activity, "XMkA", "推广复制");
                    CommUtil.copyToClipboard(activity, phoneNumber);
                    Toast.makeText(activity, R.string.copy_successed,Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.showErrorToastRes(activity, R.string.control_logout_warn, null);
                }
                dlgDigitClick.dismiss();
            }
        });
        llDlgDigitTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppConfig.currentUser != null) {
                	AnalyticsUtils.onEventWithLabel(activity, "XMkA", "推广电话");
                    CommUtil.dialPhone(phoneNumber, (Context) activity);
                } else {
                    ToastHelper.showErrorToastRes(activity, R.string.control_logout_warn, null);
                }
                dlgDigitClick.dismiss();
            }
        });

    }

    /**
     * Span offsets come from text, so contentString must hold the same characters as this span's
     * text. nextFrom stores, per match string, where to search next so repeats land on successive
     * positions. In "a 12345 b 12345", the first "12345" is found at 2, nextFrom becomes 7, and
     * the second is found at 10.
     */
    public void linkify(SpannableString contentString, DismissCallback dc) {
        Map<String, Integer> nextFrom = new HashMap<String, Integer>();
        for (final String match : CommUtil.extractMatches(text)) {
            final int index = text.indexOf(match, nextFrom.containsKey(match) ? nextFrom.get(match) : 0);
            final int len = match.length();
            nextFrom.put(match, index + len);
            PhoneUrlSpan nuClickableSpan = new PhoneUrlSpan(match, activity);
            // Each child gets dc, so its own dialog reports dismissal; this span's own
            // dismissCallback is not passed on.
            nuClickableSpan.setDismissCallback(dc);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            contentString.setSpan(nuClickableSpan, index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }
    
    public static interface DismissCallback {
        public void onDialogDismissed();
    }
}
