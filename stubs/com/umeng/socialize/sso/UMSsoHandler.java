/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): a single sign-on handler.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
