/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves:
 * the share targets the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, SMS
}
