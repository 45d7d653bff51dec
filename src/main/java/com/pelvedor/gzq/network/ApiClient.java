/*
 * Builds and hands out three lazily created Retrofit clients that share one base URL and post
 * callbacks to the Android main thread. The secure and plain clients both use 20 s timeouts and
 * HeaderInterceptor. The secure one parses bodies with CustomConverterFactory, while the plain one
 * uses the scalar and Gson converters. The long-timeout client uses the scalar and Gson converters
 * without HeaderInterceptor. Every client passes each request URL through host(), so one system
 * property can redirect all traffic.
 */
package com.pelvedor.gzq.network;

import com.pelvedor.gzq.network.converter.CustomConverterFactory;

import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    private static volatile ApiClient sSecureClient;
    private static volatile ApiClient sClient;

    /**
     * isLongTimeout picks the OkHttp setup, and isGzip picks the converters. The long setup keeps
     * the 20 s connect timeout, allows 60 s reads and writes, and leaves out HeaderInterceptor.
     */
    private ApiClient(boolean isGzip, boolean isLongTimeout) {
        if (isLongTimeout) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(host(chain.request().url().toString())).build()))
                    .retryOnConnectionFailure(true)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        } else {
            // Application interceptors run in the order added, so the logger records each request
            // before HeaderInterceptor adds its headers and parameters and before host() rewrites
            // the URL.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    .addInterceptor(new HeaderInterceptor())
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(host(chain.request().url().toString())).build()))
                    .retryOnConnectionFailure(true)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }

        // callbackExecutor posts every Callback onto the main looper, so callers can touch views
        // from onResponse and onFailure.
        if (isGzip) {
            retrofit = new Retrofit.Builder()
                    .addConverterFactory(CustomConverterFactory.create())
                    .client(okHttpClient)
                    .baseUrl("http://api.service.example/")
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        } else {
            // Retrofit tries converter factories in order, so ScalarsConverterFactory handles
            // String and primitive bodies before Gson takes the rest.
            retrofit = new Retrofit.Builder()
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .baseUrl("http://api.service.example/")
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }

    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built client, and the second check inside the lock stops two threads from each building one.
     */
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

    /**
     * Uses the same lock as the other two getters, so first-time creation of any client briefly
     * blocks the others.
     */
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

    /**
     * Returns this client's Retrofit, or the secure instance's Retrofit if this field is still
     * null.
     */
    public Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = getSecureInstance().peekRetrofit();
        }
        return retrofit;
    }

    /**
     * 获取Retrofit实例
     */
    private Retrofit peekRetrofit() {
        return retrofit;
    }

    /**
     * 主机设置：系统属性 gzq.host，未设时用代码所写的地址（http://api.service.example/、ApiService 的上传主机、
     * service.ApiService 的地址）。设了，代码所写的每个主机都改指向它，测试由此只连到本机的后端替身。
     */
    public static String host(String url) {
        String host = System.getProperty("gzq.host");
        if (host == null) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException when the property is not a full http or
        // https URL, so the property must include a scheme.
        HttpUrl to = HttpUrl.get(host);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

}
