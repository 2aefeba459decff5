package com.pelrirex.xunjia.common.frame.http.api;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.request.RequestParams;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.Map;

/**
 * Addresses and parameters of the market (inquiry / tail order / promotion) publishing API.
 */
public class ApiParams {
    /** Publishes one market post; answers a PublishRequest status (1 = done, negative = refused). */
    public static final String PUBLISH_XUNJIA_PATH = "/api/market/publish";
    public static String publishXunjiaUrl = ApiUrls.baseUrl + PUBLISH_XUNJIA_PATH;

    public static RequestParams build(Context context, Map<String, String> values) {
        return new RequestParams(values);
    }
}
