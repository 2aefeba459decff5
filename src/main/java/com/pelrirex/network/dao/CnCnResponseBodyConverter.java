/*
 * Turns a Retrofit response body into T in three steps. It reads the whole body as text in the
 * charset named by its content type, or UTF-8 when there is none. It then rewrites a JSON reply
 * whose "data" is empty, and finally passes the text to a Gson TypeAdapter. The body is closed
 * after reading whether or not the read failed.
 */
package com.pelrirex.network.dao;

import android.text.TextUtils;

import com.pelrirex.network.utils.NetWorkLog;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class CnCnResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static String TAG = Retrofit.class.getSimpleName();
    private TypeAdapter<T> adapter;

    CnCnResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }


    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        String value = "";

        try {
            //copy服务器响应字节流
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE bytes buffers the entire body, so the next read returns it
            // as one string.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            Charset charset = Charset.forName("UTF-8");

            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(Charset.forName("UTF-8"));
            }

            value = buffer.readString(charset);
            value = formatResponse(value);
        }catch(Exception e){
            // An I/O error while reading is rethrown; for any other failure value stays "" and that is what reaches the adapter.
            NetWorkLog.e(TAG, "convert(" + e + ")");
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }finally

        {
            //resp的处理完后，必须要负责关闭
            responseBody.close();
        }

        return adapter.fromJson(value);
    }


    /**
     * Example: {"code":5,"data":"","msg":"x"} becomes {"code":5,"data":"\"conver\":5","msg":"x"},
     * so an empty data field is replaced by a non-empty marker string. Only code, data and msg are
     * kept, and other top-level keys are dropped. Text that is not a JSON object, or that lacks
     * code or msg, is returned unchanged after the exception is logged.
     */
    private String formatResponse(String value) {

        if(!TextUtils.isEmpty(value)){
            try {

                JSONObject jsonObject = new JSONObject(value);

                //判断data是否为空，若为空设置特殊标识
                if(jsonObject.has("data")){
                    String data = jsonObject.getString("data");
                    if(TextUtils.isEmpty(data)){
                        int code = jsonObject.getInt("code");

                        JSONObject newResult = new JSONObject();
                        newResult.put("code",code);
                        newResult.put("data","\"conver\":" + code);
                        newResult.put("msg",jsonObject.getString("msg"));

                        value = newResult.toString();
                    }
                }
            } catch (JSONException e) {
                NetWorkLog.e(TAG, "" + e);
            }
        }
        return value;
    }

}
