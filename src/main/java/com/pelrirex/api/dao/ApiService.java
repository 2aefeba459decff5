/*
 * Declares the Retrofit contract for the app's REST backend, together with string constants for
 * web pages and images used elsewhere. Each annotated method maps to one endpoint. Retrofit turns
 * its arguments into query values, form fields, multipart parts or path segments, and returns an
 * RxJava 1 Observable of Response wrapping the parsed body. CnCnDao and NewDao each pass this
 * interface to Retrofit with their own header hook, so the same method can be sent with different
 * Authorization headers depending on which dao supplied the service. Every endpoint path carries
 * d=android, and most methods also take a version string v and a long time.
 */
package com.pelrirex.api.dao;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.api.manager.model.AvatarInfo;
import com.pelrirex.api.manager.model.CertsData;
import com.pelrirex.api.manager.model.ContactRelate;
import com.pelrirex.api.manager.model.ContactsInfo;
import com.pelrirex.api.manager.model.FriendInfo;
import com.pelrirex.api.manager.model.MessageGroup;
import com.pelrirex.api.manager.model.MessageGroupCost;
import com.pelrirex.api.manager.model.MessageGroupCostDetail;
import com.pelrirex.api.manager.model.MessageGroupDetail;
import com.pelrirex.api.manager.model.MessageLatest;
import com.pelrirex.api.manager.model.MessageSystem;
import com.pelrirex.api.manager.model.MyInfo;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.api.manager.model.SceneryCity;
import com.pelrirex.api.manager.model.SearchContact;
import com.pelrirex.api.manager.model.SerTime;
import com.pelrirex.api.manager.model.Smrz;
import com.pelrirex.api.manager.model.TokenInfo;
import com.pelrirex.api.manager.model.TravelAgentCatalog;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.UploadImageInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.manager.model.XunJiaInfo;
import com.pelrirex.api.manager.model.db.MessageSms;
import com.pelrirex.api.manager.model.industry.News;
import com.pelrirex.api.manager.model.industry.NewsReview;
import com.pelrirex.api.manager.model.main.CurrentStatsInfo;
import com.pelrirex.api.manager.model.onlinestore.ReviewDetail;
import com.pelrirex.api.manager.model.order.PurchaseOrderList;
import com.pelrirex.api.manager.model.peer.OtherInfo;
import com.pelrirex.api.manager.model.peer.PeerFriendVerifyInfo;
import com.pelrirex.api.manager.model.peer.PeerNewsInfo;
import com.pelrirex.api.manager.model.web.WebCookieInfo;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ApiService {
    /**
     * Holds only a path and query, with no scheme or host, unlike the absolute URLs that follow.
     */
    String ONLINE_SERVICE_TODO = "/kefu.php?todo=active";
    String M_CUSTOMER_MANAGE = "http://gw.tourdesk.example/m/crm.php";
    String M_CUSTOMER_ACTIVE = "http://gw.tourdesk.example/m/active.php";
    String M_INVITE_OPEN_URL = "http://tourdesk.example/css_v2/images/mobile/yaoqingkaidian_share@2x.png";
    String MARKET_URL = "http://app.tourdesk.example/app/marketing/mytools";
    String SUPPLIER_URL = "http://app.tourdesk.example/app/marketing/mytools/mobile/myapp";
    String PROCURE_URL = "http://m.tourdesk.example/index/app_index";
    String URL_UPDATECFG = "http://www.tourdesk.example/soft/ty/config/version_android.txt";
    String URL_UPDATELOG = "http://www.tourdesk.example/soft/ty/config/update_info_android.html";
    String SERVICE_CONTRACTL = "http://www.tourdesk.example/soft/ty/template/service.html";
    String UPLOAD_PHOTO_RULE = "https://www.tourdesk.example/soft/ty/template/photo_service.html";
    String SELFPACKAGENAME = "com.pelrirex.xunjia";
    String USER_NAME = "wx_news";
    String USER_PASSWORD = "YOUR_PASSWORD";
    /**
     * Format template with two %s slots, filled in order by String.format: the first goes into the
     * directory segment and the second follows the m_ prefix. USER_ICON_SMALL is identical except
     * for its s_ prefix.
     */
    String USER_ICON_NORMAL = "http://www.tourdesk.example/uploads/photos/%s/m_%s.png";
    String USER_ICON_SMALL = "http://www.tourdesk.example/uploads/photos/%s/s_%s.png";

    // 顶级页面
    String URL_GUIDE_HOME = "https://www.tourdesk.example/m/daoyou/distributor/daoyou?id=" + UserManager.getInstance().getUid();

    /**
     * These literal URLs are compile-time constants, so Java copies their values into every class
     * that reads them; changing one requires recompiling those callers.
     */
    String M_TODAY_URL = "http://gw.tourdesk.example/m/stat.php";
    String M_YOUKE_CUSTOMER_URL = "http://weidian.tourdesk.example/m/statistic/customer";
    String M_YOUKE_FLOW_URL = "http://weidian.tourdesk.example/m/statistic/flow";
    String M_YOUKE_INVITE_URL = "https://www.tourdesk.example/m/invite";
    String M_YOUKE_ORDER_URL = "http://weidian.tourdesk.example/m/statistic/deal";
    String M_YOUKE_REVENUE_URL = "http://weidian.tourdesk.example/m/statistic/revenue";
    String M_URL_JINBI = "http://www.tourdesk.example/m/gold";
    String M_URL_JIFEN = "https://www.tourdesk.example/m/jifen";

    String M_URL_BUSINESS_HOME = "http://ots.tourdesk.example/mobile/member/memberIndex";
    String M_GUWEN_LEVEL = "http://ots.tourdesk.example/mobile/growth";
    String M_URL_ACCOUNT_MONEY = "http://m.tourdesk.example/finance/home";
    String M_URL_PURCHASE = "http://m.tourdesk.example/fenxiao/voucher/detail";
    String M_URL_SUPPLIER_MYAPP = "http://app.tourdesk.example/mobile/myapp";
    //供应商首页查看
    String M_URL_SUPPLIER_HOMEPAGE = "http://m.tourdesk.example/supplier/info/";

    //邀请加入供应链
    String M_URL_INVITE_PEER = "https://www.tourdesk.example/m/invite";

    //获取资讯h5
    String M_TRAVAL_NEWS = "http://m.tourdesk.example/news/";
    //获取分享的产品参数依赖于id
    //以下链接在接口首次加载时拼接当前用户的uid
    String LINE_LIST = "http://m.tourdesk.example/shareproduct/line_list/" + UserManager.getInstance().getUid();
    /**
     * Like LINE_LIST and TOPIC_LIST, this is not a compile-time constant. It is computed once when
     * the interface is initialized, so if UserManager's uid changes afterwards, this string keeps
     * the value read at that moment.
     */
    String WEIDAN_LIST = "http://m.tourdesk.example/shareproduct/weidan_list/" + UserManager.getInstance().getUid();
    String TOPIC_LIST = "http://m.tourdesk.example/shareproduct/topic_list/" + UserManager.getInstance().getUid();

    /**
     * Absolute form of the path that fetchWebAuthCookie requests, so the two have to be changed
     * together to stay in step.
     */
    String FETCH_WEB_AUTH_COOKIE_URL = "https://api.tourdesk.example/rest/account/fetch_web_auth_cookie?d=android";

    /**
     * Multipart upload in which each map entry becomes one form-data part named by its key and
     * carrying its RequestBody's content type. Version, time and uid still travel in the query
     * string.
     */
    @Multipart
    @POST("account/certupload?d=android")
    Observable<Response<TypeConverInfo>> uploadCertData(@Query("v") String version, @Query("time") long time,
                                                        @Query("tuid") String uid, @PartMap Map<String, RequestBody> map);

    @GET("account/cert_status?d=android")
    Observable<Response<CertsData>> certStatus(@Query("v") String version, @Query("time") long time,
                                               @Query("tuid") String uid);

    /**
     * Sends phone and type as a POST form body. checkPhoneCertCode below uses the same path with
     * GET and sends the same pair plus certCode as query values. Here time comes before version;
     * because one is long and the other String, a swapped call fails to compile.
     */
    @FormUrlEncoded
    @POST("account/mobile_code?d=android")
    Observable<Response<TypeConverInfo>> getPhoneCertCode(@Query("time") long time, @Query("v") String version,
                                                          @Field("phone") String phone, @Field("type") int type);

    @GET("account/mobile_code?d=android")
    Observable<Response<TypeConverInfo>> checkPhoneCertCode(@Query("time") long time, @Query("v") String version,
                                                            @Query("phone") String phone, @Query("type") int type, @Query("certCode") String certCode);

    @FormUrlEncoded
    @POST("account/signup?d=android")
    Observable<Response<User>> signUp(@Query("time") long time, @Query("v") String version, @FieldMap Map<String, String> map);

    /**
     * Same shape as signUp: apart from time and v, every field name and value comes from the
     * caller's map.
     */
    @FormUrlEncoded
    @POST("account/login?d=android")
    Observable<Response<User>> login(@Query("time") long time, @Query("v") String version, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("account/open_youke?d=android")
    Observable<Response<TypeConverInfo>> openYouke(@Field("v") String version, @Field("time") long time);

    /**
     * 激活游客
     *
     * @param tuid
     * @param time
     * @param version
     * @param map
     */
    @FormUrlEncoded
    @POST("account/active_mobile?d=android")
    Observable<Response<TypeConverInfo>> activeMobile(@Query("v") String version, @Query("time") long time, @Query("tuid") String tuid, @FieldMap Map<String, String> map);

    /**
     * PUT with a form body. Unlike changePwd, it sends no tuid query value; everything besides
     * time and v is in the map.
     */
    @FormUrlEncoded
    @PUT("account/pw?d=android")
    Observable<Response<TypeConverInfo>> resetPwd(@Query("time") long time, @Query("v") String version,
                                                  @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("account/change_pwd?d=android")
    Observable<Response<TypeConverInfo>> changePwd(@Query("v") String version, @Query("time") long time, @Query("tuid") String tuid, @FieldMap Map<String, String> map);


    /**
     * grant_type, time and v are all sent as form fields. TokenInfo is the same type whose
     * access_token CnCnDao places in its Bearer header.
     */
    @FormUrlEncoded
    @POST("token?d=android")
    Observable<Response<TokenInfo>> getToken(@Field("grant_type") String grant_type, @Field("time") long time, @Field("v") String version);

    @GET("account/fetch_web_auth_cookie?d=android")
    Observable<Response<WebCookieInfo>> fetchWebAuthCookie(@Query("v") String version, @Query("time") long time,
                                                           @Query("user_agent") String user_agent, @Query("accept_language") String language);

    /**
     * 获取MyInfo信息
     */
    @GET("account/myinfo?d=android")
    Observable<Response<MyInfo>> myInfo(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> params);


    //上传后台要求的公司信息
    @FormUrlEncoded
    @POST("account/myinfo?d=android")
    Observable<Response<TypeConverInfo>> updateMyinfo(@Query("v") String version, @Query("time") long time, @Query("tuid") String tuid, @FieldMap Map<String, String> params);

    /**
     * Arguments here are ordered version, tuid, time, unlike most neighbours. Both version and
     * tuid are String, so swapping them still compiles and sends each value under the other's
     * name.
     */
    @GET("account/smrz?d=android")
    Observable<Response<Smrz>> smrz(@Query("v") String version, @Query("tuid") String tuid, @Query("time") long time);

    @GET("shop/shop_review_detail?d=android")
    Observable<Response<ReviewDetail>> getShopReviewDetail(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * Shares the shop review area with getShopReviewDetail but writes: the map becomes PUT form
     * fields instead of GET query values.
     */
    @FormUrlEncoded
    @PUT("shop/reply_review?d=android")
    Observable<Response<TypeConverInfo>> replyReview(@Query("v") String version, @Query("time") long time, @FieldMap Map<String, String> map);

    /**
     * Only the multipart map is sent; unlike uploadPhoto, there are no v, time or tuid query
     * values.
     */
    @Multipart
    @POST("account/avatar?d=android")
    Observable<Response<AvatarInfo>> uploadAvatar(@PartMap Map<String, RequestBody> map);

    /**
     * 获取单个shop头像，服务提供商，联系人等信息（NewsInfo 有用项 ：uid，name，pic）
     */
    @GET("connection/contact_uid?d=android")
    Observable<Response<PeerNewsInfo>> getContactNew(@Query("v") String version, @Query("time") long time,
                                                     @Query("tuid") String uid, @QueryMap Map<String, String> params);

    /**
     * 获取个人好友列表
     */
    @GET("connection/contact_list?d=android")
    Observable<Response<ContactsInfo>> getContactList(@Query("v") String version, @Query("time") long time, @Query("tuid") String uid);

    /**
     * 获取个人授权开通关系
     */
    @GET("connection/contact_relation?d=android")
    Observable<Response<ContactRelate>> getContactRelation(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> params);


    /**
     * 拒绝、通过交换请求
     */
    @FormUrlEncoded
    @POST("connection/exchange_card?d=android")
    Observable<Response<TypeConverInfo>> acceptExchange(@Query("v") String version, @Query("time") long time,
                                                        @Query("tuid") String uid, @FieldMap Map<String, String> params);

    /**
     * 申请授权开通
     */
    @FormUrlEncoded
    @POST("connection/contact?d=android")
    Observable<Response<PeerFriendVerifyInfo>> addContact(@Query("v") String version, @Query("time") long time, @Query("uid_to_add") String uidToAdd,
                                                          @Query("tuid") String uid, @FieldMap Map<String, String> params);

    /**
     * 获取发单列表
     */
    @GET("marketing/weidan_list?d=android")
    Observable<Response<XunJiaInfo>> getWeidanList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> params);

    /**
     * Parses into XunJiaInfo, as do the weidan, xunjia, subscribe and sq list calls, so a change
     * to that model affects all five; only the path and map differ between them.
     */
    @GET("marketing/my_xunjia?d=android")
    Observable<Response<XunJiaInfo>> myXunjiaList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> params);

    /**
     * 获取询价列表
     */
    @GET("marketing/xunjia_list?d=android")
    Observable<Response<XunJiaInfo>> getXunjiaList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> params);

    /**
     * 获取推广列表
     */
    @GET("marketing/subscribe_list?d=android")
    Observable<Response<XunJiaInfo>> getSubscribeList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> params);

    @GET("general/sq_list?d=android")
    Observable<Response<XunJiaInfo>> getSqList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> params);

    /*** 询价回复方法*/
    @Multipart
    @PUT("message/read?d=android&ver=3.6")
    Observable<Response<TypeConverInfo>> markMsgAsRead(@Query("v") String version, @Query("time") long time, @PartMap Map<String, String> map);

    /**
     * msgID replaces {id} in the path and is URL-encoded by Retrofit, so a slash in it becomes %2F
     * rather than a new segment. The static ver=3.6 stays ahead of the appended v and time.
     */
    @Multipart
    @PUT("message/{id}/response?d=android&ver=3.6")
    Observable<Response<MessageSms>> msgResponse(@Query("v") String version, @Query("time") long time, @Path("id") String msgID, @PartMap Map<String, String> map);

    @FormUrlEncoded
    @POST("message/msg_read?d=android")
    Observable<Response<TypeConverInfo>> msgRead(@Query("v") String version, @Query("time") long time, @FieldMap Map<String, String> map);

    /**
     * Takes no v, unlike the other message calls; the remaining query keys come only from the map.
     */
    @GET("message/business_message_list?d=android")
    Observable<Response<MessageSystem>> businessMessageList(@Query("time") long time, @Query("tuid") String tuid, @QueryMap Map<String, String> map);

    /*** 获取组团列表*/
    @GET("message/group_msg?d=android")
    Observable<Response<MessageGroup>> getGroupMsgList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * groupId fills {id}. uid is sent as a separate query value, under the name uid rather than
     * the tuid used by most calls.
     */
    @GET("message/group_msg/{id}?d=android")
    Observable<Response<MessageGroupDetail>> getGroupMsgDetail(@Query("v") String version, @Query("time") long time, @Path("id") String groupId, @Query("uid") String uid);


    /***
     * 获取资源信息
     */
    @GET("home/current_stats?d=android")
    Observable<Response<CurrentStatsInfo>> currentStats(@Query("v") String version, @Query("time") long time, @Query("since") String since, @Query("tuid") String uid);

    /*** 批量删除好友接口*/
    @DELETE("friend/myfriend?d=android")
    Observable<Response<FriendInfo>> deleteFriend(@Query("v") String version, @Query("time") long time, @Query("tuid") String tuid, @QueryMap Map<String, String> map);

    /**
     * Same path as deleteFriend above, told apart only by HTTP method: POST with form fields here,
     * DELETE with query values there. Both parse into FriendInfo.
     */
    @FormUrlEncoded
    @POST("friend/myfriend?d=android")
    Observable<Response<FriendInfo>> addFriend(@Query("v") String version, @Query("time") long time, @Query("tuid") String tuid, @FieldMap Map<String, String> map);

    /*** 发送询价信息方法*/
    @FormUrlEncoded
    @POST("message/group_msg?d=android")
    Observable<Response<MessageGroupCost>> groupMsg(@Query("v") String version, @Query("time") long time, @FieldMap Map<String, String> map);

    /***
     * 获取询价信息成本接口
     */
    @GET("message/group_msg_cost?d=android")
    Observable<Response<MessageGroupCost>> groupMsgCost(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    @GET("message/group_msg_cost_detail?d=android")
    Observable<Response<MessageGroupCostDetail>> groupMsgCostDetail(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * Retrofit ignores the order of method annotations. The body parses as the nested
     * PhotosInfo.Photo type rather than PhotosInfo itself, which getPhotosList returns.
     */
    @POST("picture/photo?d=android")
    @Multipart
    Observable<Response<PhotosInfo.Photo>> uploadPhoto(@Query("v") String version, @Query("time") long time, @PartMap Map<String, RequestBody> map);

    /***
     * 获取个人照片列表
     */
    @GET("picture/photos_list?d=android")
    Observable<Response<PhotosInfo>> getPhotosList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /***
     * 匹配最近的城市景点
     */
    @GET("picture/closest_scenery_city?d=android")
    Observable<Response<SceneryCity>> matchClosestSceneryCity(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, Float> map);


    /**
     * The leading slash makes Retrofit resolve this path from the host root and discard the base
     * URL's own path, so it does not sit under the prefix that the other relative paths share.
     */
    @FormUrlEncoded
    @PUT("/cncnsoft.php/mobile/marketing_api/add_sq?d=android")
    Observable<Response<TypeConverInfo>> addSq(@Query("v") String version, @Query("time") long time, @FieldMap Map<String, String> params);

    /*** 问题反馈接口*/
    @FormUrlEncoded
    @POST("general/feedback?d=android")
    Observable<Response<TypeConverInfo>> feedBack(@Query("v") String version, @Query("time") long time,
                                                  @Query("tuid") String tuid, @FieldMap Map<String, String> map);

    /*** 上传图片获取图片URL方法*/
    @Multipart
    @POST("message/img?d=android")
    Observable<Response<UploadImageInfo>> postUploadImage(@Query("v") String version, @Query("time") long time, @PartMap Map<String, RequestBody> map);

    /***
     * 注册PUSH uuid接口
     */
    @PUT("push/uuid_register?d=android")
    Observable<Response<TypeConverInfo>> uuidRegister(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 获取最新的客用客源信息
     */
    @GET("message/latest?d=android")
    Observable<Response<MessageLatest>> fetchLatestMsg(@Query("time") long time, @Query("tuid") String tuid, @Query("since") String since);

    /**
     * 获取商铺信息
     */
    @GET("home/get_travel_agent_catalog?d=android")
    Observable<Response<TravelAgentCatalog>> getTravelAgentCatalog(@Query("v") String version, @Query("time") long time);

    /**
     * 获取启动时间 time
     */
    @GET("general/time?d=android")
    Observable<Response<SerTime>> getTime(@Query("time") long time, @Query("v") String version);

    /*os 自己的公司的图片*/
    @FormUrlEncoded
    @POST("picture/edit_photo?d=android")
    Observable<Response<TypeConverInfo>> editPhoto(@Query("v") String version, @Query("time") long time, @FieldMap Map<String, String> map);

    /**
     * 删除单张图片
     */
    @DELETE("picture/photo?d=android")
    Observable<Response<TypeConverInfo>> deletePhoto(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * Options come from the map. The AppVersion result is separate from the URL_UPDATECFG file
     * above, which no method here fetches.
     */
    @GET("general/latest_version?d=android")
    Observable<Response<AppVersion>> latestVersion(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 获取provider搜索页数据
     */
    @GET("connection/search_contact?d=android")
    Observable<Response<SearchContact>> searchContact(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * Parses into SearchContact like searchContact, so field changes to that model affect both
     * calls.
     */
    @GET("connection/contact_potential?d=android")
    Observable<Response<SearchContact>> contactPotential(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * ver=3.6 is fixed in the path and sent whatever v argument is passed.
     */
    @GET("purchase/b2b_askprice?d=android&ver=3.6")
    Observable<Response<TypeConverInfo>> getB2bAskPrice(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * The leading slash resolves from the host root, as it also does for getPurchaseOrderList
     * below. Those two send v and sign and take no time value.
     */
    @GET("/api/app/get_city_station?d=android&ver=3.6")
    Observable<Response<TypeConverInfo>> getCityStation(@Query("v") String version, @Query("sign") String sign);

    /**
     * 商城采购接口
     */
    @GET("/api/app/get_purchase_order_list?d=android&ver=3.6")
    Observable<Response<PurchaseOrderList>> getPurchaseOrderList(@Query("v") String version, @Query("sign") String sign);

    /**
     * 拓客申请权限
     */
    @FormUrlEncoded
    @POST("connection/travel_agent_directory_access_right?d=android")
    Observable<Response<TravelAgentCatalog>> applyTravelAgentCatalog(@Query("v") String version, @Query("time") long time, @FieldMap Map<String, String> params);


    /**
     * 好友详情,好友页头像点击后的页面
     */
    @GET("friend/homepage?d=android&ver=3.6")
    Observable<Response<OtherInfo>> homePage(@Query("v") String version, @Query("time") long time, @Query("tuid") String tuid, @Query("uid") String uids);

    /*** 语音推送接口*/
    @GET("message/netcall_coming?d=android")
    Observable<Response<TypeConverInfo>> netcallComing(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 获取文章列表
     */
    @GET("news/index?d=android")
    Observable<Response<News>> getNewsList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 获取文章的评论
     */
    @GET("news/review?d=android")
    Observable<Response<NewsReview>> getNewsReviewList(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 获取我的评论内容
     */
    @GET("news/my_review?d=android")
    Observable<Response<TypeConverInfo>> getMyNewsReview(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 获取帮客首页文章详情信息
     */
    @GET("news/info?d=android&ver=3.6")
    Observable<Response<TypeConverInfo>> getNewsInfo(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 获取列表的评论数
     */
    @GET("news/review_num?d=android")
    Observable<Response<TypeConverInfo>> getNewsReviewCount(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 获取文章的评论回复给我的人列表
     */
    @GET("news/my_review_reply?d=android&ver=3.6")
    Observable<Response<TypeConverInfo>> getNewsReviewReplyToMe(@Query("v") String version, @Query("time") long time, @QueryMap Map<String, String> map);

    /**
     * 发表文章评论信息
     */
    @FormUrlEncoded
    @POST("news/review?d=android")
    Observable<Response<TypeConverInfo>> postNewsReview(@Query("v") String version, @Query("time") long time, @FieldMap Map<String, String> map);

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("news/review_like?d=android")
    Observable<Response<TypeConverInfo>> newsReviewLike(@Query("v") String version, @Query("time") long time, @FieldMap Map<String, String> map);

}
