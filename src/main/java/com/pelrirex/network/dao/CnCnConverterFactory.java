/*
 * Gives Retrofit the Gson-backed converters of the v3 API. Each response type gets its Gson
 * TypeAdapter wrapped in CnCnResponseBodyConverter. Each request body is written by its type's
 * adapter as JSON with a UTF-8 JSON media type. Both factory methods return a converter for any
 * type, so this factory never declines a body.
 */
package com.pelrirex.network.dao;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converters: answers are read by CnCnResponseBodyConverter, @Body objects are sent as JSON.
 */
public class CnCnConverterFactory extends Converter.Factory {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;

    private CnCnConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static CnCnConverterFactory create(Gson gson) {
        // A null Gson falls back to a default one, so gson is never null.
        return new CnCnConverterFactory(gson == null ? new Gson() : gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up for the full generic type, so a List of some class is read as
        // elements of that class.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new CnCnResponseBodyConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                return RequestBody.create(JSON, adapter.toJson(value));
            }
        };
    }
}
