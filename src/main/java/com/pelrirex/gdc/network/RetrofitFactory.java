/*
 * Builds the Retrofit instance and its OkHttp client, with an interceptor that calls back into the
 * factory to rewrite and log each request. create makes a new factory on each call and returns
 * only its Retrofit. The interceptor keeps the factory reachable, and that is how the modifier and
 * the logging flag are applied per request. Non-GET requests get the modifier's query parameters,
 * each URL is logged without accessToken, and bodies are logged only when logging is enabled.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.util.AppLog;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.OkHttp3Instrumentation;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

@Instrumented
public class RetrofitFactory {
    private final static String TAG = RetrofitFactory.class.getSimpleName();


    private boolean loggingEnabled;
    private UrlParamsModifier modifier;
    private OkHttpClient client;
    private Retrofit retrofit;

    public static Retrofit create(Converter.Factory converterFactory, UrlParamsModifier urlParamsModifier, boolean loggingEnabled) {
        return new RetrofitFactory(converterFactory, urlParamsModifier, loggingEnabled).retrofit;
    }

    private RetrofitFactory(Converter.Factory converterFactory, UrlParamsModifier urlParamsModifier, boolean loggingEnabled) {
        // A missing or blank base URL fails here, since Retrofit cannot be built without one; set
        // it with NetworkConfig.setBaseUrl when the application starts.
        if (NetworkConfig.getBaseUrl() == null || NetworkConfig.getBaseUrl().trim().equals("")) {
            throw new RuntimeException("网络模块必须设置在Application处调用 请求的地址 调用方法：NetworkConfig.setBaseUrl(String url)");
        }
        this.loggingEnabled = loggingEnabled;
        modifier = urlParamsModifier;
        if (retrofit == null) {
            // Connects and writes time out after 10 seconds and reads after 30. The cache comes
            // from NetworkConfig, which creates a default cache if none was set.
            client = OkHttp3Instrumentation
                    .newOkHttpClientBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(RequestInterceptor.create(this))
                    .cache(NetworkConfig.getCache())
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(NetworkConfig.getBaseUrl())
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build();
        }

    }

    final Response interceptChain(Interceptor.Chain chain) throws IOException {
        return rewriteRequest(chain);
    }

    private Response rewriteRequest(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder newUrl = url.newBuilder();

        boolean isMultipart = false;

        // Only a MultipartBody whose type is exactly multipart/form-data counts as multipart.
        // Other multipart subtypes are treated like plain bodies and can be logged.
        if ((request.body() instanceof MultipartBody) && ((MultipartBody) request.body()).type().toString().equals("multipart/form-data")) {
            isMultipart = true;
        }
        // GET requests keep their URL as it is. Every other method gets the common parameters
        // appended to the query string, not to the body.
        if (!(request.method().equals("GET")) && modifier != null) {
            modifier.apply(isMultipart, newUrl);
        }

        HttpUrl newHttpUrl = newUrl.build();

        Request newRequest = request.newBuilder().url(newHttpUrl).build();

        // accessToken 不写入日志
        AppLog.log(TAG, "url=" + newRequest.url().newBuilder().removeAllQueryParameters("accessToken").build().toString());

        if (this.loggingEnabled && (newRequest.body() != null) && (!isMultipart)) {
            logRequest(newRequest, url);
        }

        Response response = chain.proceed(newRequest);

        logResponse(response);

        return response;
    }

    private void logResponse(Response response) throws IOException {
        if (this.loggingEnabled) {
            ResponseBody responseBody = response.body();
            okio.BufferedSource source = responseBody.source();

            // Requesting Long.MAX_VALUE bytes makes the source buffer the whole body. Reading a
            // clone of that buffer leaves the body intact for the converter.
            source.request(9223372036854775807L);
            okio.Buffer buffer = source.buffer();

            Charset charset = Charset.forName("UTF8");

            MediaType contentType = responseBody.contentType();

            // A charset named in the content type is used; otherwise UTF-8 applies.
            if (contentType != null) {
                charset = contentType.charset(Charset.forName("UTF8"));
            }

            // A length of -1 (unknown) is still logged; only a declared empty body is skipped.
            if (responseBody.contentLength() != 0L) {
                String bodyText = buffer.clone().readString(charset);
                AppLog.log(TAG, "response:" + bodyText.replaceAll("\\r\\n", ""));
            }
        }
    }

    private void logRequest(Request request, HttpUrl url) throws IOException {

        Set queryKeys = new HashSet();
        queryKeys.addAll(url.queryParameterNames());

        Map paramMap = buildParamMap(url);

        okio.Buffer requestCache = new okio.Buffer();
        request.body().writeTo(requestCache);

        String body = requestCache.readUtf8();
        try {
            body = URLDecoder.decode(body, "UTF-8");
        } catch (IllegalArgumentException e) {
            // Not URL-encoded text; the raw body is logged as is.
        }
        // For example, the form body a=1&b=x%20y decodes to a=1&b=x y and is logged as two lines,
        // a=1 and b=x y.
        for (String pair : body.split("&")) {
            String[] params = pair.split("=");
            queryKeys.add(params[0]);
            paramMap.put(params[0], pair);
            AppLog.log(TAG, pair);
        }
    }

    private Map<String, String> buildParamMap(HttpUrl url) {
        Map paramMap = new HashMap();

        for (String key : url.queryParameterNames()) {
            // Each key maps to key=value using the key's first value, so ?id=7&id=8 gives id to
            // id=7.
            paramMap.put(key, key + "=" + url.queryParameter(key));
        }
        return paramMap;
    }
    /**
     * Hook that adds parameters to a request URL; isMultipart tells whether the body is
     * multipart/form-data.
     */
    public interface UrlParamsModifier {
        void apply(boolean isMultipart, HttpUrl.Builder newBuilder);
    }
}
