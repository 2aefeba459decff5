/*
 * Shows a toast for each WeChat Pay outcome that the base activity reports. Success and failure
 * show fixed messages, while error and not-installed show the message they receive.
 */
package com.pelrirex.xunjia.wxapi;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.youmengsharelib.pay.wechatpay.WXPayActivity;

public class WechatpayPayEntryActivity extends WXPayActivity {

	@Override
	public void success() {
		ToastUtil.showToast("支付成功");
	}

	@Override
	public void fail() {
		ToastUtil.showToast("支付失败");
	}

	@Override
	public void error(String msg) {
		ToastUtil.showToast(msg);
	}

	@Override
	public void unInstall(String msg) {
		ToastUtil.showToast(msg);
	}

}
