/*
 * Static request methods for the older loopj endpoints. Each method starts from params(), which
 * adds the platform and app version and, when a user is signed in, that user's uid and token. It
 * then adds its own fields and sends them through one shared AsyncHttpClient to an address from
 * url(). Replies reach the caller's TextHttpResponseHandler as text. The activity methods check
 * the id first through checkId, so an empty id throws ApiException and nothing is sent.
 */
package com.pelvedor.gzq.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.exception.ApiException;
import com.pelvedor.gzq.network.ApiClient;

/**
 * 旧版接口（loopj）。与 network.api.ApiService 同一服务器；那里声明了的接口走同一地址，
 * 返回由 ResponseParser 解析。主机经 ApiClient.host（系统属性 gzq.host）。
 */
public class ApiService {

    private static final String BASE_URL = "http://api.service.example/";
    /**
     * Most endpoints sit under this prefix. getBrands, setCollect, nearCarModels and attention use
     * paths starting with android/ right after the base instead.
     */
    static final String API = "dev/index.php?r=/android/";

    /**
     * One client shared by this class and service.ApiClient, so every older request goes through
     * the same instance.
     */
    static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Example: url(API + "find/search") gives the base address followed by
     * dev/index.php?r=/android/find/search, which is then passed to host().
     */
    static String url(String path) {
        return ApiClient.host(BASE_URL + path);
    }

    // 公共参数，同 HeaderInterceptor
    static RequestParams params() {
        // A new RequestParams is made on every call, so fields added for one request never carry
        // over into another.
        RequestParams params = new RequestParams();
        params.put("phoneType", "android");
        params.put("version", "1.2.2");
        User user = MyApplication.getCurrentUser();
        // Without a current user, the request carries only phoneType and version.
        if (user != null) {
            // uid is an int in User, so it is turned into text by concatenation.
            params.put("uid", "" + user.getUid());
            params.put("token", user.getToken());
        }
        return params;
    }

    /**
     * 品牌列表（按首字母分组）
     */
    public static void getBrands(TextHttpResponseHandler handler) {
        // A GET with only the common parameters.
        client.get(url("android/login/getBrand"), params(), handler);
    }

    /**
     * 关注品牌，brandIds 以逗号分隔
     */
    public static void attentionBrand(String brandIds, TextHttpResponseHandler handler) {
        RequestParams params = params();
        // The comma-separated ids go under the key models.
        params.put("models", brandIds);
        client.post(url(API + "person/attentionBrand"), params, handler);
    }

    /**
     * 关注的品牌
     */
    public static void getMyBrands(TextHttpResponseHandler handler) {
        client.post(url(API + "refit/read_cityORbrand"), params(), handler);
    }

    /**
     * 取消关注品牌
     */
    public static void deleteBrand(String id, TextHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("id", id);
        client.post(url(API + "person/deleteBrand"), params, handler);
    }

    /**
     * 收藏（type 1）或取消收藏（type 2）
     */
    public static void setCollect(String id, String type, TextHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("id", id);
        params.put("type", type);
        // This path starts with android/ rather than API, so the dev/index.php prefix is not part
        // of the address.
        client.get(url("android/refit/collectContent"), params, handler);
    }

    /**
     * 我的收藏，按类型分页
     */
    public static void getCollectList(String page, String type, TextHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("type", type);
        client.post(url(API + "person/collectList"), params, handler);
    }

    /**
     * 搜索：type 1 案例，2 活动，3 改装店
     */
    public static void search(String page, String keyword, String lon, String lat, String type,
                              TextHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("keyword", keyword);
        params.put("lon", lon);
        params.put("lat", lat);
        params.put("type", type);
        client.post(url(API + "find/search"), params, handler);
    }

    /**
     * 附近活动，distance 为 -1 时查全城
     */
    public static void getNearbyActivities(String page, String city, String lon, String lat, String distance,
                                           String filter, TextHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("city", city);
        params.put("lon", lon);
        params.put("lat", lat);
        // distance, like every other value here, is passed through as text without checks.
        params.put("distance", distance);
        params.put("filter", filter);
        client.post(url(API + "find/nearbyActivities"), params, handler);
    }

    /**
     * 城市的区域列表
     */
    public static void getCityZones(String city, TextHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("city", city);
        client.get(url(API + "find/getCityList"), params, handler);
    }

    /**
     * 附近的车模，gender 0 全部 1 男 2 女
     */
    public static void nearCarModels(String page, String gender, String lon, String lat,
                                     TextHttpResponseHandler handler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("gender", gender);
        params.put("lon", lon);
        params.put("lat", lat);
        client.get(url("android/find/nearbyModel"), params, handler);
    }

    /**
     * 关注（type 1）或取消关注（type 2）用户
     */
    public static void attention(String uid, String type, TextHttpResponseHandler handler) {
        RequestParams params = params();
        // The user id is sent under the key id.
        params.put("id", uid);
        params.put("type", type);
        client.get(url("android/refit/attentionFriend"), params, handler);
    }

    /**
     * 活动详情
     */
    public static void getActivityDetail(String id, TextHttpResponseHandler handler) throws ApiException {
        // The check runs first, so an empty id throws before any parameters are built or any
        // request is sent.
        checkId(id);
        RequestParams params = params();
        params.put("id", id);
        client.get(url(API + "share/activityDetails"), params, handler);
    }

    /**
     * 收藏（status 1）或取消收藏（status 2）活动
     */
    public static void collectActivity(String id, String status, TextHttpResponseHandler handler)
            throws ApiException {
        // collectActivity is setCollect with a checked id; status goes through unchanged as the
        // type parameter.
        setCollect(checkId(id), status, handler);
    }

    /**
     * 赞（status 1）或取消赞（status 2）活动
     */
    public static void praiseActivity(String id, String status, TextHttpResponseHandler handler)
            throws ApiException {
        RequestParams params = params();
        params.put("id", checkId(id));
        // status is sent under the key type, and the request goes to the case/casePraise path.
        params.put("type", status);
        client.get(url(API + "case/casePraise"), params, handler);
    }

    /**
     * 报名参加活动
     */
    public static void applyActivity(String id, TextHttpResponseHandler handler) throws ApiException {
        RequestParams params = params();
        // checkId runs after params() but before the request, so a bad id still sends nothing.
        params.put("id", checkId(id));
        client.get(url(API + "share/joinActivity"), params, handler);
    }

    /**
     * Returns the id unchanged so callers can use it inline. A null or empty id throws
     * ApiException with a message that the activity does not exist.
     */
    private static String checkId(String id) throws ApiException {
        if (id == null || id.length() == 0) {
            throw new ApiException("活动不存在");
        }
        return id;
    }
}
