/*
 * Parses a response body into T with the TypeAdapter after cleaning the raw text. The whole body
 * is read in its declared charset, or UTF-8 when none is given, and CRLF pairs are removed. Text
 * around the outermost braces is trimmed and the first empty-string data field is dropped. The
 * body is closed whether or not parsing succeeds.
 */
package com.pelrirex.gdc.converter;

import com.pelrirex.gdc.network.RetrofitFactory;
import com.pelrirex.gdc.util.AppLog;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSource;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter{

    private static final String TAG = RetrofitFactory.class.getSimpleName();


    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object convert(Object value) throws IOException {
        return parseBody((ResponseBody) value);
    }

    public T parseBody(ResponseBody value) throws IOException {

        BufferedSource source = value.source();
        // Requesting Long.MAX_VALUE bytes makes the source read the whole body into its buffer, so
        // the buffer then holds the complete text.
        source.request(Long.MAX_VALUE);
        //获得返回体
        Buffer buffer = source.buffer();

        Charset charset = Charset.forName("UTF8");

        MediaType contentType = value.contentType();
        if (contentType != null) {
            charset = contentType.charset(Charset.forName("UTF8"));

        }
        String bufferString = buffer.readString(charset);
        bufferString = bufferString.replaceAll("\\r\\n","");
        // Text not starting with '{' is cut from the first '{' to the last '}', e.g.
        // "x{\"a\":{\"b\":1}}y" gives "{\"a\":{\"b\":1}}". Empty text throws here.
        if (bufferString.charAt(0) != '{' ){
            int start  = bufferString.indexOf("{");
            int end = bufferString.lastIndexOf("}");
            bufferString = bufferString.substring(start,end + 1);
        }
        AppLog.log(TAG,"response:"+bufferString);

        T result =null;
        try {

            // Removing the first "data":"", leaves that field absent, so the adapter leaves data
            // unset instead of reading an empty string into a field of another type.
            bufferString = bufferString.replaceFirst("\"data\":\"\",","");

            result = adapter.fromJson(bufferString);
        } finally {
            value.close();
        }
        return result;
    }
}
