package com.pelvedor.gzq.network;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.StringUtils;

import d.ab;
import d.ad;
import d.u_2;
import d.v;

import java.io.IOException;

public class HeaderInterceptor implements v {

    @Override
    public ad a(v.a_2 chain) throws IOException {
        ab request = chain.a();
        // 自定义头部
        ab.a_2 requestBuilder = request.f().a("Content-Type", "application/json").
                a("Accept", "application/json").a("Content-Encoding", "gzip").a(request.b(), request.d());
        ab build = requestBuilder.c();
        return chain.a(addCommonParams(build));
    }

    // 自定义参数
    private ab addCommonParams(ab request) throws IOException {
        u_2.a_2 builder = request.a().u().a(request.a().c()).f(request.a().i());
        // 手机平台
        builder.a("phoneType", "android");
        if (!StringUtils.getUrlParams(request.a().toString()).containsKey("version")) { // 程序版本号
            builder.a("version", "1.2.2");
        }
        if (!StringUtils.getUrlParams(request.a().toString()).containsKey("uid")) {
            User currentUser = MyApplication.getCurrentUser();
            if (currentUser != null) {
                builder.a("uid", "" + currentUser.getUid());
                builder.a("token", currentUser.getToken());
            }
        }

        return request.f().a(request.b(), request.d()).a(builder.c()).c();
    }
}
