/*
 * A protocol-agreement dialog on ADDialog. The constructor inflates dlg_agree_protocol, caches its
 * views and wires the cancel area, and the text setters return this so calls can be chained. The
 * cancel area either closes the dialog or, once dismissOnClick2 is turned off, passes the click to
 * OnAgreeClickListener and leaves the dialog open. No handler is set on the OK area here; callers
 * reach it through getOkLayout to attach their own.
 */
package com.pelrirex.xunjia.dlg;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtils;

/**
 * 
 * com.pelrirex.xunjia.dlg <br>
 * ClassName: AgreeDialog <br>
 */
public class AgreeDialog extends ADDialog {
	/**
	 * 取消的点击事件
	 */
	private OnAgreeClickListener agreeClickListener;
	/**
	 * 取消
	 */
	private LinearLayout cancelLayout;
	/**
	 * 确定
	 */
	private LinearLayout okLayout;
	/**
	 * 取消
	 */
	private TextView cancelText;
	/**
	 * 确定
	 */
	private TextView okText;
	/**
	 * title
	 */
	private TextView titleText;
	/**
	 * 上面文字
	 */
	private TextView topText;

	/**
	 * Separate from the inherited dismissOnClick, and only the cancel handler reads it. With the
	 * default true, the agree listener is not called until setDismissOnClick(false).
	 */
	private boolean dismissOnClick2 = true;

	public AgreeDialog(Context context) {
		super(context);
		setContentView(R.layout.dlg_agree_protocol);
		AppUtils.log("AgreeDialog", "AgreeDialog create success.");
		initViews();
		setupListener();
	}

	/**
	 * setAgreeClickListener: 设置取消监听事件. <br>
	 *
	 * @param listener
	 * @return
	 */
	public AgreeDialog setAgreeClickListener(OnAgreeClickListener listener) {
		agreeClickListener = listener;
		return this;
	}

	/**
	 * 
	 * getOkLayout:确认布局. <br>
	 *
	 * @return
	 */
	public LinearLayout getOkLayout() {
		return this.okLayout;
	}

	/**
	 * setDismissOnClick: 设置点击取消时是否直接dismiss. <br>
	 *
	 * @param dismiss
	 * @return
	 */
	public AgreeDialog setDismissOnClick(boolean dismiss) {
		dismissOnClick2 = dismiss;
		return this;
	}

	/**
	 * 
	 * setupListener: 监听事件处理. <br>
	 *
	 */
	private void setupListener() {
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branches exclude each other: a click that dismisses never reaches the
				// listener, and a click that does not dismiss does nothing when no listener is
				// set.
				if (dismissOnClick2) {
					dismiss();
				} else {
					if (agreeClickListener != null) {
						agreeClickListener.onClick2(v);
					}
				}

			}
		});

	}

	/**
	 * 
	 * setCancelText: 设置取消按钮文字. <br>
	 *
	 * @param textId
	 * @return
	 */
	public AgreeDialog setCancelText(int textId) {
		cancelText.setText(textId);
		return this;
	}

	/**
	 * 
	 * setOkText: 设置确定按钮文字. <br>
	 *
	 * @param textId
	 * @return
	 */
	public AgreeDialog setOkText(int textId) {
		okText.setText(textId);
		return this;
	}
	
	public AgreeDialog setOkTextColor(int colorId){
		// colorId is a color resource id resolved through the context's resources, not a packed
		// ARGB value.
		okText.setTextColor(this.getContext().getResources().getColor(colorId));
		return this;
	}

	/**
	 * 
	 * setTitleText: 设置title. <br>
	 *
	 * @param textId
	 * @return
	 */
	public AgreeDialog setTitleText(int textId) {
		titleText.setText(textId);
		return this;
	}

	/**
	 * 
	 * setTitle: 设置title. <br>
	 *
	 * @param text
	 * @return
	 */
	public AgreeDialog setTitle(Spanned text) {
		titleText.setText(text);
		return this;
	}

	/**
	 * 
	 * initViews: 加载布局. <br>
	 *
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tvTitle);
		cancelLayout = (LinearLayout) findViewById(R.id.llCancel);
		cancelText = (TextView) findViewById(R.id.tvCancel);
		okText = (TextView) findViewById(R.id.tvOK);
		okLayout = (LinearLayout) findViewById(R.id.llOK);
		topText = (TextView) findViewById(R.id.tvTop);
	}

	public interface OnAgreeClickListener {
		public void onClick2(View v);
	}

}
