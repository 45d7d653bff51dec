/*
 * OkHttp interceptor that marks each request as JSON and appends shared query parameters before
 * passing it down the chain.
 */
package com.pelvedor.gzq.network;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.StringUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // 自定义头部
        Request.Builder requestBuilder = request.newBuilder().header("Content-Type", "application/json").
                header("Accept", "application/json").method(request.method(), request.body());
        return chain.proceed(addCommonParams(requestBuilder.build()));
    }

    // 自定义参数
    private Request addCommonParams(Request request) throws IOException {
        // phoneType=android is appended to every request, even when the URL already has one.
        // version defaults to 1.2.2 only when the URL lacks it. uid and token are added together
        // only when the URL has no uid and a user is logged in, so a URL ending in ?uid=7 gets no
        // token.
        HttpUrl.Builder builder = request.url().newBuilder().scheme(request.url().scheme()).host(request.url().host());
        // 手机平台
        builder.addQueryParameter("phoneType", "android");
        if (!StringUtils.getUrlParams(request.url().toString()).containsKey("version")) { // 程序版本号
            builder.addQueryParameter("version", "1.2.2");
        }
        if (!StringUtils.getUrlParams(request.url().toString()).containsKey("uid")) {
            User currentUser = MyApplication.getCurrentUser();
            if (currentUser != null) {
                builder.addQueryParameter("uid", "" + currentUser.getUid());
                builder.addQueryParameter("token", currentUser.getToken());
            }
        }

        // Rebuilt with the same method and body, so only the URL changes here.
        return request.newBuilder().method(request.method(), request.body()).url(builder.build()).build();
    }
}
