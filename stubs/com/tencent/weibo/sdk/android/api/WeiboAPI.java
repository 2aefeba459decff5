// Stand-in for the Tencent Weibo SDK: the post API; a post is taken as sent (a plain share stand-in, no network).
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
    private final AccountModel account;

    public WeiboAPI(AccountModel account) {
        this.account = account;
    }

    public void addWeibo(Context context, String content, String format, double longitude, double latitude,
            int syncflag, int compatibleflag, HttpCallback callback, String picPath, int requestType) {
        callback.onResult(new ModelResult(true, false, null));
    }
}
