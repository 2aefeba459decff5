/*
 * Serializable holder for user id, token, time and uuid, plus the browser's cookie, cookie URL,
 * user agent and accept language.
 */
package com.example.hybrid.db;

import java.io.Serializable;

public class HybridPublicData implements Serializable {
    public String uid;
    public String token;
    public String time;
    public String uuid;
    /*cookie url*/
    public String cookieUrl;
    /*浏览器的cookie*/
    public String cookie;
    /*浏览器的userAgent*/
    public String userAgent;
    /*浏览器的acceptLanguage*/
    public String acceptLanguage;
}
