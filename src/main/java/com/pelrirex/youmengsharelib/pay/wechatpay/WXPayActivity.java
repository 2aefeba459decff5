package com.pelrirex.youmengsharelib.pay.wechatpay;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts the app's pay entry screen with the answer to a payment; the WeChat SDK reads it
 * from the intent. errCode 0 = paid, -2 = cancelled (unpaid), other = failed with its text.
 */
public abstract class WXPayActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            success();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            fail();
        } else {
            error(resp.errStr == null ? "支付失败" : resp.errStr);
        }
    }

    public abstract void success();

    public abstract void fail();

    public abstract void error(String msg);

    public abstract void unInstall(String msg);
}
