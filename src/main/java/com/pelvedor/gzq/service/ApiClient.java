/*
 * Static helpers for three older endpoints. Each one builds the shared parameters from
 * ApiService.params, adds its own fields, and sends them through ApiService's shared client to an
 * address built by ApiService.url. Results arrive asynchronously in the caller's handler.
 */
package com.pelvedor.gzq.service;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 旧版接口（loopj），与 ApiService 同一服务器和公共参数
 */
public class ApiClient {

    /**
     * 我发布的内容，type 7 为全部
     */
    public static void getMyIssueList(String page, String type, TextHttpResponseHandler handler) {
        RequestParams params = ApiService.params();
        params.put("page", page);
        params.put("type", type);
        // This request is a POST, while getMyTeamList below uses GET.
        ApiService.client.post(ApiService.url(ApiService.API + "person/myIssueList"), params, handler);
    }

    /**
     * 我的团队
     */
    public static void getMyTeamList(int page, String type, TextHttpResponseHandler handler) {
        RequestParams params = ApiService.params();
        // page is an int here, so it is turned into text by concatenation; the other methods take
        // it as text already.
        params.put("page", "" + page);
        params.put("type", type);
        ApiService.client.get(ApiService.url(ApiService.API + "person/mySomeThing"), params, handler);
    }

    /**
     * 网页的分享信息
     */
    public static void getShareData(TextHttpResponseHandler handler, String title, String url) {
        RequestParams params = ApiService.params();
        params.put("title", title);
        params.put("url", url);
        ApiService.client.post(ApiService.url(ApiService.API + "share/shareData"), params, handler);
    }
}
