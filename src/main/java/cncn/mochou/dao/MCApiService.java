package cncn.mochou.dao;

import cncn.mochou.manage.model.*;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The merchant (MC) REST API, relative to the MC base URL given at log-in; every call names the
 * app (app_id) and the API version (id).
 */
public interface MCApiService {

    @GET("token")
    Observable<MCResponse<MCTokenInfo>> getAccessToken(@Query("app_id") String appId, @Query("id") int id);

    @GET("home_page")
    Observable<MCResponse<MCHomePageData>> homePage(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("mobile_code")
    Observable<MCResponse<MCMobileCode>> getMobileCode(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("member/pwd")
    Observable<MCResponse<MCMemberInfo>> pwd(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("member/reset_pass")
    Observable<MCResponse<MCTypeConverInfo>> resetPass(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("member/role_login")
    Observable<MCResponse<MCMemberInfo>> member(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("member/login")
    Observable<MCResponse<MCUser>> login(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @GET("app/check_update")
    Observable<MCResponse<MCAppVersion>> checkUpdate(@Query("app_id") String appId, @Query("platform") int platform, @Query("id") int id);

    @GET("order/list")
    Observable<MCResponse<MCOrderList>> orderList(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @GET("order/info")
    Observable<MCResponse<MCOrderInfo>> orderInfo(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @GET("order/qrcode_record")
    Observable<MCResponse<MCQRCodeRecord>> getQCodeRecord(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @GET("refund/apply")
    Observable<MCResponse<MCApplyRefund>> applyRefund(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @GET("refund/count")
    Observable<MCResponse<MCCountRefund>> count(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("refund/submit")
    Observable<MCResponse<MCSubmitRefund>> submitRefund(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @GET("refund/record")
    Observable<MCResponse<MCRefundRecord>> refundRecord(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @GET("refund/msg")
    Observable<MCResponse<MCRefundMsg>> refundMsg(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("refund/cancel")
    Observable<MCResponse<MCSubmitRefund>> cancleRefund(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("refund/express")
    Observable<MCResponse<MCSubmitRefund>> express(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @GET("commission")
    Observable<MCResponse<MCCommission>> commission(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @GET("message/list")
    Observable<MCResponse<MCMessageList>> msgList(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("message/read")
    Observable<MCResponse<MCTypeConverInfo>> msgRead(@Query("app_id") String appId, @Query("id") int id, @FieldMap Map<String, String> map);

    @GET("message/unread")
    Observable<MCResponse<MCMessageUnread>> msgUnRead(@Query("app_id") String appId, @Query("id") int id, @QueryMap Map<String, String> map);
}
