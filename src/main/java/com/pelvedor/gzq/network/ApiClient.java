package com.pelvedor.gzq.network;

import com.pelvedor.gzq.network.converter.CustomConverterFactory;

import d.y;

import e.m_2;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    private y okHttpClient;
    private m_2 retrofit;

    private static volatile ApiClient sSecureClient;
    private static volatile ApiClient sClient;

    private ApiClient(boolean isGzip, boolean isLongTimeout) {
        if (isLongTimeout) {
            okHttpClient = new y.a_2()
                    .a(new d.b.a_2().a(d.b.a_2.a_3.HEADERS))
                    .c(true)
                    .b(20, TimeUnit.SECONDS)
                    .a(60, TimeUnit.SECONDS)
                    .c(60, TimeUnit.SECONDS)
                    .c();
        } else {
            okHttpClient = new y.a_2()
                    .a(new HeaderInterceptor())
                    .a(new d.b.a_2().a(d.b.a_2.a_3.HEADERS))
                    .c(true)
                    .b(20, TimeUnit.SECONDS)
                    .a(20, TimeUnit.SECONDS)
                    .c(20, TimeUnit.SECONDS)
                    .c();
        }

        if (isGzip) {
            retrofit = new m_2.a_2()
                    .a(CustomConverterFactory.create())
                    .a(okHttpClient)
                    .a("http://api.service.example/")
                    .a();
        } else {
            retrofit = new m_2.a_2()
                    .a(e.a.a.c_2.a())
                    .a(okHttpClient)
                    .a("http://api.service.example/")
                    .a();
        }

    }

    public static ApiClient getSecureInstance() {
        if (sSecureClient == null) {
            synchronized (ApiClient.class) {
                if (sSecureClient == null) {
                    sSecureClient = new ApiClient(true, false);
                }
            }
        }
        return sSecureClient;
    }

    public static ApiClient getInstance() {
        if (sClient == null) {
            synchronized (ApiClient.class) {
                if (sClient == null) {
                    sClient = new ApiClient(false, false);
                }
            }
        }
        return sClient;
    }

    /**
     * 耗时场景使用
     */
    private static volatile ApiClient sLongTimeoutClient;

    public static ApiClient getLongTimeoutInstance() {
        if (sLongTimeoutClient == null) {
            synchronized (ApiClient.class) {
                if (sLongTimeoutClient == null) {
                    sLongTimeoutClient = new ApiClient(false, true);
                }
            }
        }
        return sLongTimeoutClient;
    }

    public m_2 getRetrofit() {
        if (retrofit == null) {
            retrofit = getSecureInstance().peekRetrofit();
        }
        return retrofit;
    }

    /**
     * 获取Retrofit实例
     */
    private m_2 peekRetrofit() {
        return retrofit;
    }

}
