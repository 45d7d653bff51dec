/*
 * Declares the client's HTTP requests to the server as annotated Retrofit methods, covering feeds,
 * comments, search, orders, coupons, shops, login, registration, authentication forms, uploads and
 * friend lists. A Retrofit instance turns the interface into an implementation; each method then
 * builds a `Call` that sends nothing until it is executed or enqueued. Form posts carry their data
 * as `@Field` pairs, multipart uploads as `@PartMap` parts, and GET requests as `@Query` pairs
 * appended to the path. Responses are decoded into the entity class named in each return type, or
 * left as raw text for the `Call<String>` methods.
 */
package com.pelvedor.gzq.network.api;

import com.pelvedor.gzq.entity.AboutProductInfo;
import com.pelvedor.gzq.entity.ActivityDetailEntity;
import com.pelvedor.gzq.entity.AcvityPeopleEntity;
import com.pelvedor.gzq.entity.AdvertisementList;
import com.pelvedor.gzq.entity.AmountInfo;
import com.pelvedor.gzq.entity.AtMeInfo;
import com.pelvedor.gzq.entity.AttentionInfo;
import com.pelvedor.gzq.entity.BadgeNumEntity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.BingResult;
import com.pelvedor.gzq.entity.BranadSelectorInfo;
import com.pelvedor.gzq.entity.CarAuthInfo;
import com.pelvedor.gzq.entity.CarListEntity;
import com.pelvedor.gzq.entity.CaseAboutEntity;
import com.pelvedor.gzq.entity.CaseListInfo;
import com.pelvedor.gzq.entity.CaseTitleEntity;
import com.pelvedor.gzq.entity.CodeInfo;
import com.pelvedor.gzq.entity.CollectInfo;
import com.pelvedor.gzq.entity.CollectShopInfo;
import com.pelvedor.gzq.entity.CommentListInfo;
import com.pelvedor.gzq.entity.CommentMeInfo;
import com.pelvedor.gzq.entity.ContractInfo;
import com.pelvedor.gzq.entity.CouponListEntity;
import com.pelvedor.gzq.entity.CouponsDetailInfo;
import com.pelvedor.gzq.entity.DetailCommentListEntity;
import com.pelvedor.gzq.entity.DiscoverSiftEntity;
import com.pelvedor.gzq.entity.DiscoverStarEntity;
import com.pelvedor.gzq.entity.DrawInfo;
import com.pelvedor.gzq.entity.DynamicMessage;
import com.pelvedor.gzq.entity.FansInfo;
import com.pelvedor.gzq.entity.FriendsEntity;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.HeTeamListEntity;
import com.pelvedor.gzq.entity.HotsportListEntity;
import com.pelvedor.gzq.entity.MiContentInfo;
import com.pelvedor.gzq.entity.MinePublishInfo;
import com.pelvedor.gzq.entity.ModelUserInfo;
import com.pelvedor.gzq.entity.MyTeamListEntity;
import com.pelvedor.gzq.entity.MytipList;
import com.pelvedor.gzq.entity.NearAcivityEntity;
import com.pelvedor.gzq.entity.NearCityInfo;
import com.pelvedor.gzq.entity.NearShopInfo;
import com.pelvedor.gzq.entity.NewsInfo;
import com.pelvedor.gzq.entity.NewsTitleInfo;
import com.pelvedor.gzq.entity.OrderInfo;
import com.pelvedor.gzq.entity.OrderListInfo;
import com.pelvedor.gzq.entity.PeopleMessageEntity;
import com.pelvedor.gzq.entity.PerferarrEntity;
import com.pelvedor.gzq.entity.PhotoDetailEntity;
import com.pelvedor.gzq.entity.PraiseInfo;
import com.pelvedor.gzq.entity.PraiseMeInfo;
import com.pelvedor.gzq.entity.PrestigeRankInfo;
import com.pelvedor.gzq.entity.ProductsModelEntity;
import com.pelvedor.gzq.entity.QrUser;
import com.pelvedor.gzq.entity.RecommendInfo;
import com.pelvedor.gzq.entity.RefreeInfo;
import com.pelvedor.gzq.entity.RegistThreeInfo;
import com.pelvedor.gzq.entity.SaleInfo;
import com.pelvedor.gzq.entity.SearchFriendInfo;
import com.pelvedor.gzq.entity.SelectCaseInfo;
import com.pelvedor.gzq.entity.SelectorBrandInfo;
import com.pelvedor.gzq.entity.SelectorCityEntity;
import com.pelvedor.gzq.entity.ShieldMessage;
import com.pelvedor.gzq.entity.ShopAuthInfo;
import com.pelvedor.gzq.entity.ShopCaseEntity;
import com.pelvedor.gzq.entity.ShopCommentInfo;
import com.pelvedor.gzq.entity.ShopDetailEntity;
import com.pelvedor.gzq.entity.ShufflingInfo;
import com.pelvedor.gzq.entity.SpecialEntity;
import com.pelvedor.gzq.entity.TicketEntity;
import com.pelvedor.gzq.entity.TopInfo;
import com.pelvedor.gzq.entity.TopListInfo;
import com.pelvedor.gzq.entity.TrendsEntity;
import com.pelvedor.gzq.entity.UpdateAddressInfo;
import com.pelvedor.gzq.entity.UsedDetailEntity;
import com.pelvedor.gzq.entity.UserEntity;
import com.pelvedor.gzq.entity.UserInfo;
import com.pelvedor.gzq.entity.UserListInfo;
import com.pelvedor.gzq.entity.VideoInfo;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PartMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.Map;

public interface ApiService {
    //发现首页
    @GET("dev/index.php?r=/android/person/caseJingxuan")
    Call<DiscoverSiftEntity> getDiscoverFirst(@Query("page")String page,@Query("version")String versionCode);
    //发现首页广告栏
    @GET("dev/index.php?r=/android/advertisement/adshow")
    Call<AdvertisementList> getAdverList(@Query("version")String versionCode);
    @POST("dev/index.php?r=/android/person/getMyinfo")
    Call<AcvityPeopleEntity> getAcvityPeople();
    //发布配件
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/case/pushishparts")
    Call<BaseEntity>  partReleas(@Field("pictures") String pictures,
                                 @Field("address") String address,
                                 @Field("lon") String lon,
                                 @Field("lat") String lat,
                                 @Field("at") String at,
                                 @Field("topic") String topic,
                                 @Field("user") String user,
                                 @Field("models") String models,
                                 @Field("type") String type,
                                 @Field("name") String name,
                                 @Field("refitList") String refitList,
                                 @Field("state") String state,
                                 @Field("usedtime") String usedtime,
                                 @Field("yxtime") String yxtime,
                                 @Field("price") String price,
                                 @Field("pu_price") String pu_price,
                                 @Field("year") String year,
                                 @Field("r_shop") String r_shop,
                                 @Field("tel") String tel,
                                 @Field("delyaddress") String delyaddress,
                                 @Field("partstype") String partstype,
                                 @Field("modifyPPs") String modifyPPs);
    //修改订单收货地址
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/order/updateAddress")
    Call<UpdateAddressInfo>updateAddress(@Field("oid") String oid,
                                      @Field("aid") String aid,
                                      @Field("username") String username,
                                      @Field("mobile") String mobile,
                                      @Field("area") String area,
                                      @Field("address") String address,
                                      @Field("postcode") String postcode);
    //请求底部角标
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/Notification/getBadge")
    Call<BadgeNumEntity> requestFootBadgeNumber(@Field("version") String versionCode);
    //配件删除
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/refit/removeViewStatus")
    Call<BaseEntity>  deletePart(@Field("id")String caseId);
    //活动详情
    @GET("dev/index.php?r=/android/share/activityDetails")
    Call<ActivityDetailEntity> requestActivityDetailData(@Query("id")String caseid);
    /**
     * Takes the same activity id that `requestActivityDetailData` uses to load the detail, and
     * sends it as the `id` query parameter. Because this is a GET, repeating it re-sends an
     * identical URL. The outcome arrives only as a `BaseEntity`, so the caller must read the
     * status from that object; no activity data comes back.
     */
    @GET("dev/index.php?r=/android/share/joinActivity")
    Call<BaseEntity>  JoinInActivity(@Query("id")String caseid);
    //二手配件详情
    @GET("dev/index.php?r=/android/share/caseDetails")
    Call<UsedDetailEntity> requestUsedDetailData(@Query("id")String caseid);
    //请求分享图片详情
    @GET("dev/index.php?r=/android/share/modelDetails")
    Call<PhotoDetailEntity> requestPhotoDetailData(@Query("id")String caseid);
    /**
     * A null argument is left out of the query string rather than sent empty.
     */
    @GET("dev/index.php?r=/android/share/otherProductList")
    Call<ProductsModelEntity> requestOtherProductsData(@Query("id")String id,
                                                         @Query("uid") String uid,
                                                         @Query("keyword") String keyword,
                                                         @Query("page") String page,
                                                         @Query("pagesize") String pagesize);

    /**
     * Sends `id` and `yxtime` as query parameters on a GET. The `yxtime` key is the same one
     * `partReleas` posts as a form field, so both should use the same value format. If `yxtime` is
     * null, Retrofit leaves it out of the URL rather than sending it empty. The result is only a
     * `BaseEntity` status.
     */
    @GET("dev/index.php?r=/android/case/erShowUp")
    Call<BaseEntity>  buyParts(@Query("id")String id,@Query("yxtime") String yxtime);
    //推荐活动
    @GET("dev/index.php?r=/android/case/activityUp")
    Call<BaseEntity>  recommendActivity(@Query("id")String id,@Query("describe") String describe);
    //评论列表
    @GET("dev/index.php?r=/android/case/commentList")
    Call<DetailCommentListEntity> requestDetailCommentListData(@Query("id")String id);
    //评论列表
    @GET("dev/index.php?r=/android/case/commentList")
    Call<CommentListInfo> getCommentList(@Query("id")String id);
    //评论列表（原始数据）
    @GET("dev/index.php?r=/android/case/commentList")
    Call<String> getCommentListJson(@Query("id")String id);
    //发表评论
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/case/comment")
    Call<BaseEntity>  commentParts(@Field("content") String content,@Field("id")String id,@Field("cid") String cid);
    //评论点赞
    @GET("dev/index.php?r=/android/case/praiseComment")
    Call<BaseEntity>   commentPraise(@Query("id")String id,@Query("type") String type);
    //评论投诉
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/case/complainComment")
    Call<BaseEntity>  partsComplaint(@Field("id")String id,@Field("type") String type,@Field("content") String content,@Field("class") String cartype);
    //全站搜索
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/find/FullSearch")
    Call<FullSearchEntity> requestFullSearchData(@Field("page")String page,@Field("type") String type);
    //全站搜索
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/find/FullSearch")
    Call<FullSearchEntity> fullSearchWithKeyword(@Field("page") String page,@Field("name") String name,
                                                 @Field("type") String type,@Field("followType") String followType);
    /**
     * Calls `refit/getCircle`, which is not the `Circle/getCircle` endpoint used by
     * `requestHospotsList`. The two paths differ in more than case, and they decode into different
     * entities (`AttentionInfo` here, `HotsportListEntity` there). Only the app version is sent,
     * as the `version` query parameter, so the list depends on that value plus whatever identifies
     * the caller outside this interface.
     */
    @GET("dev/index.php?r=/android/refit/getCircle")
    Call<AttentionInfo> getAttentionList(@Query("version")String  versionCode);
    //个人主页-我的评论
    @GET("dev/index.php?r=/android/refit/myComment")
    Call<CommentMeInfo> getMessageCommentList(@Query("page")String  page);
    //个人主页-我的点赞
    @GET("dev/index.php?r=/android/refit/myPraise")
    Call<PraiseMeInfo> getMessagePraiseList(@Query("page")String  page);
    //个人主页-@我的
    @GET("dev/index.php?r=/android/refit/myAt")
    Call<AtMeInfo> getmessageAtList(@Query("page")String  page);
    //通讯录-动态列表
    @GET("dev/index.php?r=/android/refit/dynamicList")
    Call<DynamicMessage> getDynamicList(@Query("page")String  page);
    //支付完成
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/order/completePay")
    Call<BaseEntity> paySuccessed(@Field("oid")String  oid,@Field("success") String status);
    //申请退款
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/order/refund")
    Call<BaseEntity> refundOrder(@Field("oid") String oid,@Field("reason") String reason);
    //获取消息个人设置
    @GET("android/share/userSet")
    Call<ShieldMessage> getShieldMessage(@Query("id")String id);
    //屏蔽消息
    @GET("android/refit/shieldMessage")
    Call<BaseEntity>  shieldMessage(@Query("id")String id,@Query("type")String type);
    //投诉好友
    @GET("android/refit/complainFriend")
    Call<BaseEntity>  complainFriend(@Query("id")String id,@Query("type")String type,@Query("content")String content);
    //设置备注
    @GET("android/refit/setRemark")
    Call<BaseEntity>  setRemark(@Query("id")String id,@Query("type")String type,@Query("name")String name);
    //我的标签列表
    @GET("dev/index.php?r=/android/refit/clerkList")
    Call<MytipList>   getMyTipList(@Query("page")String page);
    //消息首页--请求标签内容
    @GET("dev/index.php?r=/android/refit/clerkOne")
    Call<MiContentInfo>   getMiContent();
    //更新角标
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/Notification/updateBadge")
    Call<BaseEntity>  updateBadge(@Field("type")String type, @Field("version") String versionCode);
    //保存热点
    @GET("dev/index.php?r=/android/Person/saveHotspot")
    Call<HotsportListEntity>  saveHotspot(@Query("hotspot")String hotspot, @Query("version") String versionCode);
    //请求热点列表
    @GET("dev/index.php?r=/android/Circle/getCircle")
    Call<HotsportListEntity>  requestHospotsList(@Query("type")String type,@Query("version") String versionCode);
    //分享页面
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/share/shareList1")
    Call<TrendsEntity>  getShareList(@Field("page") int page, @Query("type") String watchType,
                                   @Field("refreshType") String refreshType,@Field("cid") String cid,
                                   @Field("circleType") String circleType,@Field("circleId") String circleId,
                                   @Field("version") String versionCode);
    //分享列表
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/share/shareList")
    Call<TrendsEntity> getShareList(@Field("page") String page,@Field("condition") String condition,
                                    @Field("name") String name,@Field("keyword") String keyword,
                                    @Field("type") String type);
    //请求优惠券列表
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/shop/MyCoupons")
    Call<CouponListEntity> requestCouponList(@Field("page")String page);
    //请求优惠券detai
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/shop/MycouDetis")
    Call<CouponsDetailInfo> requestCouponDetailData(@Field("id")String id);
    //领取优惠券
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/shop/RecCoupons")
    Call<BaseEntity> receiveCoupon(@Field("id") String id);
    //完成订单
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/order/done")
    Call<OrderInfo> completeOrder(@Field("oid")String oid);
    /**
     * Unlike the other order endpoints such as `getOrderInfo`, `completeOrder`, `refundOrder` and
     * `updateAddress`, this one sends the key as the form field `id`, not `oid`. Passing the value
     * under the wrong key would leave the server without it. The response is decoded as
     * `SpecialEntity` rather than `OrderInfo`, so its fields follow that class.
     */
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/order/getOrder")
    Call<SpecialEntity>  getOrder(@Field("id") String id);
    //票券信息
    @FormUrlEncoded
    @POST("android/ticket/ticketInfo")
    Call<TicketEntity> getTicket(@Field("id") String ticketId);
    //抽奖
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/Sale/draw")
    Call<BaseEntity> doLottery(@Field("version") String versionCode);
    //获取抽奖信息
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/Sale/drawInfo")
    Call<DrawInfo> getNewestInfoOfDraw(@Field("version") String versionCode);
    //分享
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/share/caseDetails")
    Call<UsedDetailEntity> getShareData(@Field("id") String caseId,
                                        @Field("sale") String saleStatus);
    //本地产品列表
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/share/localProductList")
    Call<FullSearchEntity> getLocalLifeData(@Field("city") String city,
                                            @Field("keyword") String keyword,
                                            @Field("page") String page);
    //上传设备推送token
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/token/set_token")
    Call<String> setDeviceToken(@Field("device_token") String deviceToken);
    //获取销售记录
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/Sale/getRecords")
    Call<AmountInfo>  getSaleRecords(@Field("page") String page,
                                               @Field("version") String versionCode);
    //分享商品
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/Sale/share")
    Call<BaseEntity> shareSaleProduct(@Field("product_id") String productId,
                                      @Field("version") String versionCode);
    //修改手机号
    @FormUrlEncoded
    @POST("android/person/phoneEdit")
    Call<BaseEntity>  changePhoneNumber(@Field("phone") String number);
    //删除个人信息
    @FormUrlEncoded
    @POST("android/person/deleteInfo")
    Call<BaseEntity>  deletePersonalInfo(@Field("id") String id);
    //修改性别
    @FormUrlEncoded
    @POST("android/person/sexEdit")
    Call<BaseEntity>  changeGender(@Field("gender") String gender);
    //查询绑定账定账号
    @GET("android/person/bingSocialcheck")
    Call<BingResult>  requestSocialNumber();
    //绑定社交账号
    @FormUrlEncoded
    @POST("android/person/bingSocialAccount")
    Call<BaseEntity> bindSocialAccount(@Field("id") String id,@Field("logo") String logo,@Field("name") String name,
                                       @Field("type") String type,@Field("json") String json);
    //解除社交账号绑定
    @GET("dev/index.php?r=/android/person/bingSocialdel")
    Call<BaseEntity> unbindSocialAccount(@Query("type") String type);
    //扫描二维码获取用户信息
    @GET("android/person/scanQRcode")
    Call<QrUser>  getUserInfoAfterScan(@Query("uid") String userId);
    //上传头像
    @Multipart
    @POST("android/person/headEdit")
    Call<String> changeInfoOfHeader(@PartMap() Map<String, RequestBody> params);
    //上传店铺图片
    @Multipart
    @POST("dev/index.php?r=/android/shop/shopUploads")
    Call<String>  uploadShopImage(@PartMap() Map<String, RequestBody> params);
    //上传案例图片
    @Multipart
    @POST("http://upload.carclub.example/android/case/caseUpload")
    Call<String> uploadCaseImage(@PartMap() Map<String, RequestBody> params);
    //昵称更变
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/person/nameEdit")
    Call<BaseEntity>  changeNickName(@Field("name") String name);
    //闪购信息
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/goods/salesList")
    Call<SaleInfo>  getSaleInfos(@Field("page") String page, @Field("pagesize") String pageSize);
    //附近城市列表
    @GET("dev/index.php?r=/android/find/getCityList")
    Call<NearCityInfo>  getNearCityList(@Query("city") String city);
    //附近店铺
    @GET("dev/index.php?r=/android/find/nearbyStore")
    Call<NearShopInfo>  getNearShopList(@Query("page") String page, @Query("city") String city,
                                        @Query("lon") String lon, @Query("lat") String lat,
                                        @Query("distance") String distance);
    //热门店铺
    @GET("dev/index.php?r=/android/Shop/getHotShop")
    Call<NearShopInfo>  getHotShopList(@Query("page") String page, @Query("city") String city,
                                                 @Query("version") String versionCode);
    //附近的人
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/find/nearbyUser")
    Call<SearchFriendInfo> getNearbyUsers(@Field("page") String page, @Field("gender") String gender,
                                          @Field("lon") String lon, @Field("lat") String lat);
    //附近的模特
    @GET("android/find/nearbyModel")
    Call<ModelUserInfo> getNearbyModels(@Query("page") String page, @Query("gender") String gender,
                                        @Query("lon") String lon, @Query("lat") String lat);
    //附近活动
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/find/nearbyActivity")
    Call<NearAcivityEntity>  getActivityNearby(@Field("page") String page, @Field("city") String city, @Field("timeRange") String timeRange, @Field("num") String type);
    //提交店铺认证
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/shop/subShopAuth")
    Call<BaseEntity>  submitShopAuth(@Field("address") String address, @Field("agentBrand") String agentBrand,
                                      @Field("appPopleJob") String appPopleJob, @Field("changeStyle") String changeStyle,
                                      @Field("city") String city, @Field("doorPhoto") String doorPhoto,
                                      @Field("lat") String lat, @Field("lng") String lng,
                                      @Field("license") String license, @Field("locationAddress") String locationAddress,
                                      @Field("man") String man, @Field("modifytypes") String modifytypes,
                                      @Field("name") String name, @Field("phone") String phone,
                                      @Field("products") String products, @Field("shenfen") String shenfen,
                                      @Field("shoplogo") String shoplogo, @Field("company_name") String company_name);
    //修改店铺认证
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/shop/upshopauthDetails")
    Call<BaseEntity>  updateShopAuth(@Field("id") String id, @Field("address") String address,
                                     @Field("agentBrand") String agentBrand, @Field("appPopleJob") String appPopleJob,
                                     @Field("changeStyle") String changeStyle, @Field("city") String city,
                                     @Field("doorPhoto") String doorPhoto, @Field("lat") String lat,
                                     @Field("lng") String lng, @Field("license") String license,
                                     @Field("locationAddress") String locationAddress, @Field("man") String man,
                                     @Field("modifytypes") String modifytypes, @Field("name") String name,
                                     @Field("phone") String phone, @Field("products") String products,
                                     @Field("shenfen") String shenfen, @Field("shoplogo") String shoplogo,
                                     @Field("company_name") String company_name);
    //店铺认证详情
    @GET("dev/index.php?r=/android/shop/shopauthDetails")
    Call<ShopAuthInfo> getShopAuthDetails();
    //资讯列表
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/info/getList")
    Call<NewsInfo>  getNewsList(@Field("tid") String tid, @Field("nid") String nid);
    //实名认证--保存
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/update_auth&type=2")
    Call<BaseEntity> commitChangeForCars(@Field("name") String name,@Field("gender") String gender,@Field("birthday") String birthday,
                                         @Field("fromPlace") String fromPlace,@Field("place") String place,@Field("device") String device,@Field("style") String style,@Field("time") String time,
                                         @Field("email") String email,@Field("mobile") String mobile,@Field("company") String company,@Field("school") String school,
                                         @Field("show") String show,@Field("apptype") String apptype);
    //关注品牌
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/person/attentionBrand")
    Call<BaseEntity>  followBrands(@Field("models") String models);
    //资讯模块标题
    @POST("dev/index.php?r=/android/info/getTopic")
    Call<NewsTitleInfo>  getNewsTopic();
    //认证保存
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/update_auth&type=4")
    Call<BaseEntity> commitChangeForPersonal(@Field("name") String name,@Field("gender") String gender,@Field("birthday") String birthday,
                                             @Field("fromPlace") String fromPlace,@Field("place") String place,@Field("job") String job,@Field("carType") String carType,@Field("email") String email,
                                             @Field("mobile") String mobile,@Field("company") String company,@Field("school") String school,@Field("club") String club,
                                             @Field("pic") String pic,@Field("apptype") String apptype);
    //实名认证--保存
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/update_auth&type=5")
    Call<BaseEntity> commitChangeForShow(@Field("name") String name,@Field("gender") String gender,@Field("birthday") String birthday,
                                         @Field("fromPlace") String fromPlace,@Field("place") String place,@Field("job") String job,@Field("carType") String carType,@Field("email") String email,
                                         @Field("mobile") String mobile,@Field("company") String company,@Field("school") String school,@Field("club") String club,
                                         @Field("show") String show,@Field("apptype") String apptype);
    //设置个人信息
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/person/setInfo")
    Call<BaseEntity> modifyPersonalInfo(@Field("nickname") String name,@Field("city") String city,@Field("car") String car);
    //获取联系人信息
    @GET("android/refit/getAddress")
    Call<ContractInfo> getContractInfo(@Query("users") String users);
    //新增认证--保存
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/commit_auth&type=2")
    Call<BaseEntity> savePersonalAuth(@Field("name") String name,@Field("gender") String gender,@Field("birthday") String birthday,
                                      @Field("fromPlace") String fromPlace,@Field("place") String place,@Field("device") String device,@Field("style") String style,@Field("time") String time,
                                      @Field("email") String email,@Field("mobile") String mobile,@Field("company") String company,@Field("school") String school,
                                      @Field("show") String show,@Field("apptype") String apptype);
    //根据uid获取用户名列表
    @GET("android/refit/getArrName")
    Call<UserListInfo> getUserNameList(@Query("uidstring") String uidString);
    //登录
    @FormUrlEncoded
    @POST("android/login/doLogin")
    Call<UserInfo> login(@Field("phone") String phone,@Field("password") String password,@Field("lon") String lon,@Field("lat") String lat);
    //退出登录
    @GET("android/login/logout")
    Call<BaseEntity> logout();
    //第三方登录
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/login/loginThirdly")
    Call<UserInfo> loginThirdParty(@Field("id") String id,@Field("logo") String logo,@Field("name") String name,
                                   @Field("type") String type,@Field("json") String json);
    //忘记密码
    @FormUrlEncoded
    @POST("android/login/forgetPassword")
    Call<UserInfo> forgetPassword(@Field("phone") String phone,@Field("code") String code);
    //修改密码
    @FormUrlEncoded
    @POST("android/login/passwordEdit")
    Call<UserInfo> editPassword(@Field("uid") String uid,@Field("newpass") String newpass);
    //注册第二步
    @FormUrlEncoded
    @POST("android/login/registerSecond")
    Call<UserInfo> register(@Field("uid") String uid,@Field("password") String password);
    //注册第一步
    @FormUrlEncoded
    @POST("android/login/registerFirst")
    Call<UserInfo> registerFirst(@Field("phone") String phone,@Field("id") String id,@Field("code") String code);
    //增加推荐人
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/login/increaseTheReferee")
    Call<BaseEntity> addReferee(@Field("fid") String fid);
    //关注好友
    @GET("android/refit/attentionFriend")
    Call<BaseEntity>  followSomePeople(@Query("id") String id,@Query("type") String type);
    //注册第三步
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/login/registerThirdly")
    Call<RegistThreeInfo> registerThird(@Field("uid") String uid,@Field("name") String name,@Field("models") String models);

    //获取省份列表
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/login/getProveices")
    Call<SelectorCityEntity> getSelectorCity(@Field("a") String uid);
    //海外城市
    @GET("android/login/getOversCity")
    Call<String> getOverseasCities();
    //品牌列表
    @GET("android/login/getBrand")
    Call<String> getBrands();
    //全部品牌车型
    @GET("android/login/getAllBrandModes")
    Call<String> getAllBrandModels();
    //关联品牌
    @POST("dev/index.php?r=/android/login/getAssocBrand")
    Call<String> getAssocBrand();
    //关注品牌列表
    @POST("dev/index.php?r=/android/shop/dc_category")
    Call<SelectorBrandInfo> getSelectorBrand();
    //搜索品牌
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/shop/searchDcBrand")
    Call<BranadSelectorInfo> getSelectorSingelBrand(@Field("name") String name);
    //添加品牌
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/shop/adddcBrand")
    Call<BaseEntity> attachBrandInfo(@Field("cname") String types,@Field("cid") String brands);
    //设置偏好
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/refit/perferset")
    Call<BaseEntity> setPreference(@Field("type") String types);

    //读取城市和品牌
    @POST("dev/index.php?r=/android/refit/read_cityORbrand")
    Call<PerferarrEntity> getPerferData();

    //关注城市
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/refit/att_city")
    Call<BaseEntity> followCity(@Field("data") String data);

    //验证码
    @GET("dev/index.php?r=/android/login/getCode")
    Call<CodeInfo> getCode(@Query("phone") String phone,@Query("type") String type);
    //获取认证扩展信息
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/get_extend_info")
    Call<SelectCaseInfo> getSelectorData(@Field("type") String type);
    //获取认证信息
    @GET("dev/index.php?r=/android/auth/get_auth")
    Call<CarAuthInfo> getAutuInfo(@Query("type") String type);
    //获取用户信息
    @GET("dev/index.php?r=/android/personCenter/get_info")
    Call<UserEntity> getSubUserInfo(@Query("uid") String uid,@Query("isMine") String isMine,@Query("myuid") String myuid);
    //个人认证--保存
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/commit_auth&type=4")
    Call<BaseEntity> savePersonalInfo(@Field("name") String name, @Field("gender") String gender, @Field("birthday") String birthday,
                                      @Field("fromPlace") String fromPlace, @Field("place") String place, @Field("job") String job,
                                      @Field("carType") String carType, @Field("email") String email,
                                      @Field("mobile") String mobile, @Field("company") String company, @Field("school") String school,
                                      @Field("club") String club, @Field("pic") String pic,@Field("apptype") String appType);

    //个人认证--保存
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/commit_auth&type=1")
    Call<BaseEntity> savePersonalInfoTwos(@Field("name") String name, @Field("gender") String gender, @Field("birthday") String birthday,
                                          @Field("fromPlace") String fromPlace, @Field("place") String place, @Field("company") String company,
                                          @Field("length") String length, @Field("weight") String weight,
                                          @Field("xiema") String xiema,  @Field("u3w") String u3w,
                                          @Field("style") String style, @Field("time") String time, @Field("email") String email,@Field("mobile") String mobile,
                                          @Field("school") String school,  @Field("pic") String pic,@Field("apptype") String appType);

    //个人认证--保存
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/commit_auth&type=5")
    Call<BaseEntity> saveShowInfo(@Field("name") String name, @Field("gender") String gender, @Field("birthday") String birthday,
                                  @Field("fromPlace") String fromPlace, @Field("place") String place, @Field("job") String job,
                                  @Field("carType") String carType, @Field("email") String email,
                                  @Field("mobile") String mobile, @Field("company") String company, @Field("school") String school,
                                  @Field("club") String club, @Field("show") String show,@Field("apptype") String appType);

    //模特认证
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/commit_auth&type=1")
    Call<BaseEntity> saveModelInfo(@Field("name") String name, @Field("gender") String gender, @Field("birthday") String birthday,
                                   @Field("fromPlace") String fromPlace, @Field("place") String place, @Field("company") String company,
                                   @Field("length") String length, @Field("weight") String weight,
                                   @Field("xiema") String xiema, @Field("u3w") String u3w,
                                   @Field("style") String style, @Field("time") String time,
                                   @Field("email") String email, @Field("mobile") String mobile, @Field("school") String school,
                                   @Field("pic") String pic, @Field("apptype") String appType);
    //模特认证--修改
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/auth/update_auth&type=1")
    Call<BaseEntity> updateModelInfo(@Field("name") String name, @Field("gender") String gender, @Field("birthday") String birthday,
                                     @Field("fromPlace") String fromPlace, @Field("place") String place, @Field("company") String company,
                                     @Field("length") String length, @Field("weight") String weight,
                                     @Field("xiema") String xiema, @Field("u3w") String u3w,
                                     @Field("style") String style, @Field("time") String time,
                                     @Field("email") String email, @Field("mobile") String mobile, @Field("school") String school,
                                     @Field("pic") String pic, @Field("apptype") String appType);
    /**
     * A GET carrying `id` and `type` as query parameters against `share/Ctrample`. Its result is
     * decoded only as a `BaseEntity`, so callers get a status object and no payload. A null `type`
     * is dropped from the URL instead of being sent as an empty value.
     */
    @GET("dev/index.php?r=/android/share/Ctrample")
    Call<BaseEntity> chatService(@Query("id") String id,@Query("type") String type);
    //个人认证上传图片
    @Multipart
    @POST("dev/index.php?r=/android/auth/upload_auth")
    Call<String> uploadPersonalImage(@PartMap() Map<String, RequestBody> params);
    //获取团队列表
    @GET("dev/index.php?r=/android/Person/getTeam")
    Call<HeTeamListEntity> getNowTeam(@Query("page") String page,@Query("type") String type,@Query("uid") String uid,@Query("isMine") String isMime,@Query("version") String versionCode);
    //我的团队列表
    @GET("dev/index.php?r=/android/person/mySomeThing")
    Call<MyTeamListEntity> getMyTeamList(@Query("page") String page,@Query("type") String type);
    //我的粉丝
    @GET("dev/index.php?r=/android/person/myFans")
    Call<FansInfo> getMyFans(@Query("page") String page,@Query("uid") String uid);
    //搜索用户
    @GET("android/person/searchUser")
    Call<RefreeInfo> searchUsers(@Query("page") String page,@Query("gender") String gender,@Query("lon") String lon,
                                 @Query("lat") String lat,@Query("name") String name);
    //搜索好友
    @GET("dev/index.php?r=/android/refit/searchFriends")
    Call<SearchFriendInfo> searchFriends(@Query("name") String name,@Query("type") String type);

    /**
     * A bodiless POST with no parameters, like `getAcvityPeople`. The server therefore receives no
     * product, shop or case id from this call. Whatever list comes back in `AboutProductInfo` can
     * depend only on the caller context the HTTP client supplies outside this interface. By
     * contrast, `getRelatedCaseProducts` posts an explicit `id` and `uid`.
     */
    @POST("dev/index.php?r=/android/share/shopProductCaseList")
    Call<AboutProductInfo> getShopProductCaseList();
    //推荐
    @GET("dev/index.php?r=/android/case/recommend")
    Call<RecommendInfo> subpagesRecommend(@Query("version") String version);
    //推荐话题
    @GET("dev/index.php?r=/android/case/recommendTopic")
    Call<CaseTitleEntity> getRecommendTopics();
    //话题列表
    @GET("dev/index.php?r=/android/case/topicList")
    Call<TopListInfo> getTopicList(@Query("name") String name);
    //话题详情
    @GET("dev/index.php?r=/android/case/topicDetails")
    Call<CaseListInfo> getTopicDetails(@Query("id") String id,@Query("page") String page,@Query("aid") String aid);
    //创建话题
    @FormUrlEncoded
    @POST("android/case/creationTopic")
    Call<TopInfo> createTopic(@Field("name") String name);
    //精选案例
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/case/perfectCase")
    Call<CaseListInfo> getPerfectCases(@Field("page") String page);
    //案例点赞
    @GET("dev/index.php?r=/android/case/casePraise")
    Call<BaseEntity> praiseCase(@Query("id") String id,@Query("type") String type);
    //轮播图
    @GET("dev/index.php?r=/android/case/shuffling")
    Call<ShufflingInfo> getShufflingList(@Query("version") String versionCode);
    //发布案例
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/case/creationCase")
    Call<BaseEntity> subPageReleaseCase(@Field("pictures") String pictures, @Field("address") String address,
                                        @Field("lon") String lon, @Field("lat") String lat,
                                        @Field("at") String at, @Field("topic") String topic,
                                        @Field("user") String user, @Field("models") String models,
                                        @Field("type") String type, @Field("name") String name,
                                        @Field("refitList") String refitList, @Field("state") String state,
                                        @Field("modifyPPs") String modifyPPs);
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/order/getOrderList")
    Call<OrderListInfo>  getOrderList(@Field("oid") String oid,@Field("refreshType") String refreshType,@Field("page") String page);
    //发布活动
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/case/creationActivity")
    Call<BaseEntity> subPageReleaseCaseOut(@Field("pictures") String pictures, @Field("address") String address,
                                           @Field("lon") String lon, @Field("lat") String lat,
                                           @Field("at") String at, @Field("topic") String topic,
                                           @Field("name") String name, @Field("province") String province,
                                           @Field("city") String city, @Field("district") String district,
                                           @Field("tel") String tel,@Field("linkman") String linkman,
                                           @Field("active_stopdate") String activeStopdate);

    //创建订单
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/order/create")
    Call<String> createServiceOrder(@Field("id") String id,@Field("count") String count,@Field("channel") String channel,@Field("aid") String aid,
                                    @Field("addAddress") String addAddress,@Field("username") String username,@Field("mobile") String mobile, @Field("area") String area,
                                    @Field("address") String address,@Field("postcode") String postcode,@Field("remark") String remark);

    //发布模特
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/case/creationModel")
    Call<BaseEntity> subpageReleaseCard(@Field("pictures") String pictrues, @Field("address") String address,
                                        @Field("lon") String lon, @Field("lat") String lat,
                                        @Field("at") String at, @Field("topic") String topic,
                                        @Field("type") String type, @Field("name") String name,@Field("carmodel") String carmodel);
    //好友列表
    @GET("dev/index.php?r=/android/refit/friendList")
    Call<FriendsEntity> requestFriendListData(@Query("page") String page,
                                              @Query("uid") String userId,
                                              @Query("group") String group);
    //定位城市
    @GET("android/login/getCity")
    Call<String> updateLocInfo(@Query("lon") String lon,@Query("lat") String lat, @Query("name") String cityName);
    //修改个人中心信息
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/personCenter/update")
    Call<BaseEntity> updatePersonCenter(@Field("uid") String uid,@Field("key") String key,@Field("value")String value);

    //分享列表
    @GET("dev/index.php?r=/android/share/shareList1")
    Call<TrendsEntity> getCircleShareList(@Query("page") String page,@Query("circleType") String circleType,@Query("circleId") String circleId,
                                       @Query("cid") String cid,@Query("refreshType") String refreshType,@Query("type") String type);
    //适配车型列表
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/share/carAdaptList")
    Call<CarListEntity> getCarModelList(@Field("id") String caseId,
                                        @Field("type") String type,
                                        @Field("page") String page);
    //店铺详情
    @GET("dev/index.php?r=/android/share/shopDetails")
    Call<ShopDetailEntity> getShopDetails(@Query("id") String id,@Query("type") String type,
                                          @Query("refreshType") String refreshType,@Query("cid") String cid,
                                          @Query("page") String page);
    //店铺主改和在售品牌列表
    @GET("dev/index.php?r=/android/share/zhuGaiAndSellBrandList")
    Call<ShopCaseEntity> getShopBrandCases(@Query("shopid") String shopId,@Query("keywords") String keywords,
                                           @Query("type") String type,@Query("page") String page,
                                           @Query("pagesize") String pagesize);
    //店铺评论列表
    @GET("android/share/comList")
    Call<ShopCommentInfo> getShopComments(@Query("id") String id);
    //店铺评论
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/share/commentAdd")
    Call<BaseEntity> addShopComment(@Field("id") String id,@Field("content") String content,@Field("serve") String serve,
                                    @Field("price") String price,@Field("technique") String technique,
                                    @Field("spentmoney") String spentmoney,@Field("modifytype") String modifytype);
    //案例相关产品
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/share/relationCaseProductList")
    Call<CaseAboutEntity> getRelatedCaseProducts(@Field("id") String id,@Field("uid") String uid);
    /**
     * 获取视频列表
     */
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/video/getList")
    Call<VideoInfo> getVideoList(@Field("sort") String sort);

    /**
     * 赞
     */
    @GET("dev/index.php?r=/android/video/supportByList")
    Call<String> supportByList(@Query("id") String id);

    //个人中心
    //用户收藏列表
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/personCenter/get_collect")
    Call<CollectInfo>  getCollectList(@Field("cid") String cid,@Field("createtime") String createTime);
    //个人中心--我的收藏-车,店店铺列表
    @GET("android/refit/collectModifiedList")
    Call<CollectShopInfo> getCollectShopList(@Query("page") String page);
    //收藏内容
    @GET("android/refit/collectContent")
    Call<BaseEntity>  collectContent(@Query("id") String id,@Query("type") String type);
    //收藏店铺
    @GET("dev/index.php?r=/android/refit/collectModified")
    Call<BaseEntity>  changeShopCollectStatus(@Query("id") String id,@Query("type") String type);
    //点赞列表
    @GET("android/share/praiseList")
    Call<PraiseInfo>  getParise(@Query("id") String id,@Query("type") String type);
    //个人信息--我的分享
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/personCenter/get_show")
    Call<MinePublishInfo>  getUserPublish(@Field("cid") String cid, @Field("uid") String uid, @Field("myUid") String myUid);
    //个人信息--我的分享
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/personCenter/get_show")
    Call<MinePublishInfo>  getMyPublish(@Field("cid") String cid, @Field("myUid") String myUid);
    //个人信息--真车主列表
    @GET("dev/index.php?r=/android/person/getModifyManList")
    Call<DiscoverStarEntity>  getDiscoverStar(@Query("page") String page);
    //获取联系方式
    @POST("dev/index.php?r=/android/person/getContact")
    Call<PeopleMessageEntity> getOwnUserInfo();
    //订单详情
    @FormUrlEncoded
    @POST("dev/index.php?r=/android/order/getOrderDetail")
    Call<OrderInfo> getOrderInfo(@Field("oid") String id);
    //声望排行
    @GET("dev/index.php?r=/android/refit/prestigeRank")
    Call<PrestigeRankInfo> getPressTigeRank(@Query("page") String page);
    //好友列表
    @GET("dev/index.php?r=/android/refit/friendList")
    Call<FriendsEntity> getFriendSession(@Query("page") String page, @Query("group") String group);
}
