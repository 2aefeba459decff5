/*
 * Retrofit interface for one dispatcher endpoint. All five calls POST a URL-encoded form to the
 * same path and differ only in their form fields, each of which includes a service value supplied
 * by the caller. Each returns an observable of ApiResponse, which ApiObservables.wrapRequest and
 * wrapAuthenticated take as input. Because these are POSTs, RetrofitFactory also appends the
 * common query parameters to each.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.model.ApiResponse;
import com.pelrirex.gdc.model.LoginInfo;
import com.pelrirex.gdc.model.OrderMessage;
import com.pelrirex.gdc.model.PayResult;
import com.pelrirex.gdc.model.RealAuthInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface DispatcherApi {

    @FormUrlEncoded
    @POST("/memberw/app/Dispatcher.do")
    Observable<ApiResponse<LoginInfo>> loginByToken(@Field("service") String service, @Field("token") String token, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("/memberw/app/Dispatcher.do")
    Observable<ApiResponse<LoginInfo>> verifySignature(@Field("service") String service, @Field("signature") String signature, @Field("authenTicket") String authenTicket, @Field("timestamp") String timestamp);

    @FormUrlEncoded
    @POST("/memberw/app/Dispatcher.do")
    Observable<ApiResponse<OrderMessage>> queryOrder(@Field("service") String service, @Field("busOrderId") String orderId);

    @FormUrlEncoded
    @POST("/memberw/app/Dispatcher.do")
    Observable<ApiResponse<PayResult>> submitPayment(@Field("service") String service, @Field("money") double price, @Field("busOrderId") String orderId, @Field("type") String type);

    @FormUrlEncoded
    @POST("/memberw/app/Dispatcher.do")
    Observable<ApiResponse<RealAuthInfo>> queryStatus(@Field("service") String service);
}
