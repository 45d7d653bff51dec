/*
 * Retrofit converter factory that returns the raw response text for methods declared to return
 * String. Every other response type, and all request bodies, go to one Gson converter factory.
 */
package com.pelvedor.gzq.network.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 返回 String 的接口取原始文本，其余按 Gson 解析
 */
public class CustomConverterFactory extends Converter.Factory {

    private final GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create();

    public static CustomConverterFactory create() {
        return new CustomConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the exact class String matches; a generic type such as List<String> still goes to
        // Gson.
        if (type == String.class) {
            // Reads the whole body as text without parsing it, so a reply that is not JSON still
            // comes through.
            return ResponseBody::string;
        }
        return gsonConverterFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return gsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
