package com.pelrirex.api.manager.model.web;

import com.pelrirex.api.BaseInfo;
import com.pelrirex.api.manager.model.Cookie;

import java.util.List;

/**
 * The cookies that log the user in on the web pages.
 */
public class WebCookieInfo extends BaseInfo {
    public List<Cookie> cookies;
}
