/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the service's configuration.
 * No single sign-on handler is registered, so there is never an authorisation to forward.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
