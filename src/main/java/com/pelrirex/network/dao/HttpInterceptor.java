/*
 * Adjusts each outgoing request and lets the optional public-params hook add common headers before
 * sending it. It then logs the exchange in order: a general section, the request headers, the
 * request body split into form pairs, the response headers and the response body as JSON. Logging
 * runs after chain.proceed, so it shows the response actually received. The response body is only
 * read through a clone of its buffer, so the converter later still gets the full body.
 */
package com.pelrirex.network.dao;

import android.text.TextUtils;

import com.pelrirex.network.utils.NetWorkLog;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;

public class HttpInterceptor implements Interceptor{

    private final static String TAG = Retrofit.class.getSimpleName();

    /**
     * This field is optional; when it is null, the request goes out with only the headers set in
     * this method.
     */
    private volatile RetrofitDao.IBuildPublicParams iBuildPublicParams;

    public HttpInterceptor(RetrofitDao.IBuildPublicParams iBuildPublicParams) {
        this.iBuildPublicParams = iBuildPublicParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();


        String method = request.method();
        if (method.equals("POST")) {
            // addHeader appends rather than replaces, so any Content-Type header already on the
            // request stays alongside this one.
            if (request.body() instanceof MultipartBody) {
                //设置参数类型
                builder.addHeader("Content-Type", "multipart/form-data");
            } else if (request.body() instanceof FormBody) {

                FormBody formBody = (FormBody) request.body();

                //重建请求
                builder.method(request.method(), formBody);
            }
        }

        //添加公共请求头
        Request.Builder publicBuilder = iBuildPublicParams != null ? iBuildPublicParams.builderPubHeader(builder) : builder;

        //重组请求
        Request built = publicBuilder.build();

        //发送请求
        Response resp = chain.proceed(built);
        //打印网络请求结果
        printGeneral(request, resp);

        // Multipart bodies are not logged. For every other request, including a GET with no body,
        // the body logged is the one from the original request, not the rebuilt one.
        if (!(request.body() instanceof MultipartBody)) {
            printQueryParameters(request);
        }
        printResponseHeaders(resp);
        printResponseBody(resp);

        return resp;
    }


    private void printGeneral(Request request, Response response) {
        NetWorkLog.d(TAG, "General");
        NetWorkLog.d(TAG, "  Request URL: " + request.url().toString());
        NetWorkLog.d(TAG, "  Request Method: " + request.method());
        NetWorkLog.d(TAG, "  Status Code: " + response.code());
        NetWorkLog.d(TAG, "  Remote Address: " + request.url().host());
        NetWorkLog.d(TAG, "  port: " + request.url().port());

        //打印Request Headers
        NetWorkLog.d(TAG, "Request Headers");
        // The headers come from response.request(), so the log shows the headers that were sent,
        // including any added by the public-params hook, rather than those of the original
        // request.
        Headers headers = response.request().headers();
        for (String name : headers.names()) {
            String value = headers.get(name);
            NetWorkLog.d(TAG, "  " + name + ": " + value);
        }
    }

    private void printResponseHeaders(Response response) {
        NetWorkLog.d(TAG, "Response Headers");
        Headers headers = response.headers();
        for (String name : headers.names()) {
            String value = headers.get(name);
            NetWorkLog.d(TAG, "  " + name + ": " + value);
        }
    }

    /**
     * Writes the body into a scratch buffer and URL-decodes it. For example, the form body
     * a=1&b=x%20y is logged as two lines, "a=1" and "b=x y". A request with no body, such as a
     * GET, logs only the heading.
     */
    private void printQueryParameters(Request request) throws IOException {
        NetWorkLog.d(TAG, "Query String Parameters");
        RequestBody requestBody = request.body();
        if (requestBody != null) {

            Buffer requestbuffer = new Buffer();
            requestBody.writeTo(requestbuffer);
            String value = requestbuffer.readUtf8();
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // Not URL-encoded text; the raw body is logged as is.
            }

            if(!TextUtils.isEmpty(value)){
                String[] queryStrings = value.split("&");

                if(queryStrings.length > 0){
                    for(String query : queryStrings){
                        NetWorkLog.d(TAG, "  " + query);
                    }
                }else{
                    NetWorkLog.d(TAG, "  " + value);
                }
            }else{
                NetWorkLog.d(TAG,"  Query String Parameters is empty!!!");
            }
        }
    }

    private void printResponseBody(Response response) throws IOException {
        NetWorkLog.d(TAG, "Response");

        //获得返回的 ResponseBody
        ResponseBody responseBody = response.body();
        //获得返回的数据
        BufferedSource source = responseBody.source();
        // This buffers the whole body inside the source; the clone below reads a copy, so the
        // buffered bytes stay in place for the converter.
        source.request(Long.MAX_VALUE);
        okio.Buffer responsebuffer = source.buffer();

        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            //按响应类型设置字符编码，默认UTF-8
            charset = contentType.charset(Charset.forName("UTF-8"));
        }
        // contentLength is -1 when the length is unknown, as with chunked replies, so those bodies
        // are still logged; only a declared length of zero is skipped.
        if (responseBody.contentLength() != 0) {
            //读取
            String responseText = responsebuffer.clone().readString(charset);
            NetWorkLog.json(responseText);
        }
    }
}
