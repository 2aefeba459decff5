/*
 * Receives WeChat's reply to a share and turns it into one share-result callback. The share type
 * comes from the stored app parameter "weixin_share_type". The error code of the reply picks the
 * callback, and each reply is logged. The static createShareIntent builds the Intent that opens
 * the program's share screen for a text and its link.
 */
package com.pelrirex.xunjia.wxapi;

import android.os.Bundle;

import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.ui.share.SharePlatformActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	/** What is shared (the older share screens, v1): the app, a news item, a business item, a line. */
	public enum ShareType {
		APP, NEWS, BUSI, XIANLU
	}

	/** The program's share sheet for a text and its link, as the older screens (v1) open it. */
	public static android.content.Intent createShareIntent(android.content.Context context, String content, String url, ShareType type) {
		android.content.Intent intent = new android.content.Intent(context, com.pelrirex.xunjia.common.frame.share.SharePlatformActivity.class);
		// ShareChannel.valueOf throws IllegalArgumentException unless ShareChannel has a constant
		// with the exact same name as the ShareType, so both enums must keep matching names.
		intent.putExtra("key_share_type", com.pelrirex.xunjia.common.frame.share.ShareChannel.valueOf(type.name()));
		intent.putExtra("key_share_data", new com.pelrirex.youmengsharelib.ShareInfo("http://b2b.example/static/images/mobile/app_icon_square.png", content, content, url));
		return intent;
	}

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResp(BaseResp resp) {
		// When nothing is stored under this key, the default 0 is passed on as the share type.
		int mShareType = (int) SPHelp.getAppParam("weixin_share_type", 0);
		// ERR_OK, ERR_USER_CANCEL and ERR_AUTH_DENIED each have their own callback. Any other
		// code, including codes added later, is reported as a failure.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			SharePlatformActivity.onShareSuccess(this, mShareType, "weixin");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			SharePlatformActivity.onShareCancel(this, mShareType, "weixin");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			SharePlatformActivity.onShareDenied(this, mShareType, "weixin");
			break;
		default:
			SharePlatformActivity.onShareFailed(this, mShareType, "weixin");
			break;
		}
		NetWorkLog.d("WXEntryActivity", "resp.errCode = " + resp.errCode);

	}

}
