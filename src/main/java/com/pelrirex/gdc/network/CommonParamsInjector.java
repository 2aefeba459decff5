/*
 * Stateless singleton that lets RetrofitFactory add the shared query parameters by forwarding each
 * call to ApiClient.addCommonParams. RetrofitFactory calls it only for requests whose method is
 * not GET.
 */
package com.pelrirex.gdc.network;

import okhttp3.HttpUrl;

final class CommonParamsInjector implements RetrofitFactory.UrlParamsModifier {
    private static final CommonParamsInjector INSTANCE = new CommonParamsInjector();

    private CommonParamsInjector() {
    }

    public static RetrofitFactory.UrlParamsModifier getInstance() {
        return INSTANCE;
    }

    @Override
    public void apply(boolean isMultipart, HttpUrl.Builder requestBuilder) {
        ApiClient.addCommonParams(isMultipart, requestBuilder);
    }

}
