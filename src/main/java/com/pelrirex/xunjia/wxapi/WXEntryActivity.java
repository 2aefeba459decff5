package com.pelrirex.xunjia.wxapi;

import android.os.Bundle;

import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.ui.share.SharePlatformActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Share type comes from app params and is 0 when never stored; every callback gets it
		// along with the "weixin" tag.
		int mShareType = (int) SPHelp.getAppParam("weixin_share_type", 0);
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
		// Any code other than OK, cancel or auth denied is reported as a failed share.
		default:
			SharePlatformActivity.onShareFailed(this, mShareType, "weixin");
			break;
		}
		NetWorkLog.d("WXEntryActivity", "resp.errCode = " + resp.errCode);

	}

}
