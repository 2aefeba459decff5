/*
 * Exposes remote calls as static methods that each return an RxJava 1 Observable of a ready-to-use
 * model object. Each method gets a raw Observable from the CnCnDao service, or from NewDao's for
 * tokens. Most of them pass the shared timestamp time, usually together with
 * AppContext.APP_VERSION_NAME. Every method except uploadAvatar then runs one fixed chain:
 * ResponseHandle.newReadDataFun unwraps the reply, the subscription moves to the io scheduler,
 * errors are replaced by ResponseHandle.errorResumeFunc's fallback, and results arrive on the
 * Android main thread. The only state the methods share is the static pair now and time, which is
 * computed once when the class loads.
 */
package com.pelrirex.api;

import com.pelrirex.api.dao.CnCnDao;
import com.pelrirex.api.dao.NewDao;
import com.pelrirex.api.dao.ResponseHandle;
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
import com.pelrirex.network.utils.AppContext;

import java.util.Date;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 对外统一数据接口
 */
public final class DataManager {

    /**
     * Current time in whole seconds. The millisecond count from Date is turned into a string and
     * cut to its first ten digits, so 1234567890123 ms becomes 1234567890. This equals a division
     * by 1000 only while the millisecond count has exactly 13 digits. The value is evaluated once,
     * at class initialisation, and no method here refreshes it.
     */
    public static long now = Long.parseLong(String.valueOf(new Date().getTime()).substring(0, 10));
    /**
     * Timestamp sent with most requests: now plus 7200 seconds (two hours), so 1234567890 becomes
     * 1234575090. It is public, static and not final. Each method reads it when it is called, not
     * when the class loads, so an assignment made elsewhere affects every Observable built after
     * it.
     */
    public static long time = now + 7200;
    /**
     * Fetches a SerTime. This method and the five after it pass time before the version name, the
     * reverse of most later calls; the order follows the CnCnDao service signature.
     */
    public static Observable<SerTime> getTime() {
        // The order of the chain matters. flatMap unwraps each raw reply, and subscribeOn moves
        // the request's subscription off the caller's thread onto io. onErrorResumeNext swaps any
        // upstream error, including one raised while unwrapping, for the fallback Observable.
        // Because observeOn comes last, both normal results and fallback emissions reach the
        // subscriber on the main thread. Nothing is emitted until the returned Observable is
        // subscribed.
        Observable<SerTime> observable=  CnCnDao.getApiService().getTime(time, AppContext.APP_VERSION_NAME)
                .flatMap(ResponseHandle.<SerTime>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<SerTime>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        // Returned unsubscribed; the caller decides when the request chain starts by subscribing,
        // and unsubscribing stops delivery to it.
        return observable;
    }
    /**
     * Sends the login fields in options and emits the resulting User. On failure the subscriber
     * receives whatever errorResumeFunc's fallback emits instead of the upstream error.
     */
    public static Observable<User> login(Map<String, String> options) {
        Observable<User> observable=  CnCnDao.getApiService().login(time, AppContext.APP_VERSION_NAME, options)
                .flatMap(ResponseHandle.<User>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<User>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * phone and sendType go to the service as separate arguments; sendType is an int passed
     * through with no range check in this class.
     */
    public static Observable<TypeConverInfo> getPhoneCertCode(String phone, int sendType) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().getPhoneCertCode(time, AppContext.APP_VERSION_NAME, phone, sendType)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Takes the same phone and sendType as getPhoneCertCode, plus the authCode to check, and emits
     * a TypeConverInfo. None of the three is validated here, so empty or null values are passed on
     * as they are.
     */
    public static Observable<TypeConverInfo> checkPhoneCertCode(String phone, int sendType, String authCode) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().checkPhoneCertCode(time, AppContext.APP_VERSION_NAME, phone, sendType, authCode)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * The options map is forwarded untouched; this class adds no fields of its own beyond time and
     * the version name.
     */
    public static Observable<TypeConverInfo> resetPwd(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().resetPwd(time, AppContext.APP_VERSION_NAME, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits a User, like login. This is the last method that puts time before the version name;
     * from getContactList on, the version name comes first.
     */
    public static Observable<User> signUp(Map<String, String> options) {
        Observable<User> observable=  CnCnDao.getApiService().signUp(time, AppContext.APP_VERSION_NAME, options)
                .flatMap(ResponseHandle.<User>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<User>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * First call in the version-name-then-time order, with userId after them.
     */
    public static Observable<ContactsInfo> getContactList(String userId) {
        Observable<ContactsInfo> observable=  CnCnDao.getApiService().getContactList(AppContext.APP_VERSION_NAME, time, userId)
                .flatMap(ResponseHandle.<ContactsInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<ContactsInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards the caller's options map with the version name and time and emits a TypeConverInfo.
     */
    public static Observable<TypeConverInfo> uuidRegister(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().uuidRegister(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Takes no input from the caller; the request carries only the version name and time.
     */
    public static Observable<TypeConverInfo> openYouke() {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().openYouke(AppContext.APP_VERSION_NAME, time)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Omits the version name entirely and passes time, userId and size. size is a String handed
     * over unchanged, not a number.
     */
    public static Observable<MessageLatest> fetchLatestMsg(String userId,String size) {
        Observable<MessageLatest> observable=  CnCnDao.getApiService().fetchLatestMsg(time, userId,size)
                .flatMap(ResponseHandle.<MessageLatest>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MessageLatest>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * The service receives uuid before userId, the reverse of this method's own parameter order.
     * Callers must therefore pass userId first here.
     */
    public static Observable<CurrentStatsInfo> currentStats(String userId, String uuid) {
        Observable<CurrentStatsInfo> observable=  CnCnDao.getApiService().currentStats(AppContext.APP_VERSION_NAME, time, uuid, userId)
                .flatMap(ResponseHandle.<CurrentStatsInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<CurrentStatsInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Returns MyInfo for whatever keys the caller puts in options; the map is not read or copied
     * here.
     */
    public static Observable<MyInfo> myInfo(Map<String, String> options) {
        Observable<MyInfo> observable=  CnCnDao.getApiService().myInfo(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<MyInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MyInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Sends userId separately from the options map holding the changes, and emits a TypeConverInfo
     * rather than a refreshed MyInfo.
     */
    public static Observable<TypeConverInfo> updateMyinfo(String userId, Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().updateMyinfo(AppContext.APP_VERSION_NAME, time, userId, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * The sign argument is not computed or checked here; the caller must produce it before
     * calling. The result is a WebCookieInfo.
     */
    public static Observable<WebCookieInfo> fetchWebAuthCookie(String userId, String sign) {
        Observable<WebCookieInfo> observable=  CnCnDao.getApiService().fetchWebAuthCookie(AppContext.APP_VERSION_NAME, time, userId, sign)
                .flatMap(ResponseHandle.<WebCookieInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<WebCookieInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Like fetchLatestMsg, this passes no version name: only time, unionId and options.
     */
    public static Observable<MessageSystem> businessMessageList(String unionId, Map<String, String> options) {
        Observable<MessageSystem> observable=  CnCnDao.getApiService().businessMessageList(time, unionId, options)
                .flatMap(ResponseHandle.<MessageSystem>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MessageSystem>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Same shape and result type as markMsgAsRead below, but it calls a separate service method.
     */
    public static Observable<TypeConverInfo> msgRead(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().msgRead(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards options with the version name and time; the reply is unwrapped into a
     * TypeConverInfo.
     */
    public static Observable<TypeConverInfo> markMsgAsRead(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().markMsgAsRead(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Takes an accessToken as its own argument alongside options and emits a MessageSms.
     */
    public static Observable<MessageSms> msgResponse(String accessToken, Map<String, String> options) {
        Observable<MessageSms> observable=  CnCnDao.getApiService().msgResponse(AppContext.APP_VERSION_NAME, time, accessToken, options)
                .flatMap(ResponseHandle.<MessageSms>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MessageSms>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits a MessageGroup built from the unwrapped reply for the paging or filter keys in
     * options.
     */
    public static Observable<MessageGroup> getGroupMsgList(Map<String, String> options) {
        Observable<MessageGroup> observable=  CnCnDao.getApiService().getGroupMsgList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<MessageGroup>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MessageGroup>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Identifies the group message by unionId and the requesting user by userId, in that order,
     * matching the parameter order.
     */
    public static Observable<MessageGroupDetail> getGroupMsgDetail(String unionId, String userId) {
        Observable<MessageGroupDetail> observable=  CnCnDao.getApiService().getGroupMsgDetail(AppContext.APP_VERSION_NAME, time, unionId, userId)
                .flatMap(ResponseHandle.<MessageGroupDetail>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MessageGroupDetail>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits MessageGroupCost, the same type groupMsg emits further down.
     */
    public static Observable<MessageGroupCost> groupMsgCost(Map<String, String> options) {
        Observable<MessageGroupCost> observable=  CnCnDao.getApiService().groupMsgCost(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<MessageGroupCost>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MessageGroupCost>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Same chain as groupMsgCost, with a MessageGroupCostDetail result.
     */
    public static Observable<MessageGroupCostDetail> groupMsgCostDetail(Map<String, String> options) {
        Observable<MessageGroupCostDetail> observable=  CnCnDao.getApiService().groupMsgCostDetail(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<MessageGroupCostDetail>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MessageGroupCostDetail>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Shares its MessageGroupCost result type with groupMsgCost, so subscribers to both read the
     * same fields.
     */
    public static Observable<MessageGroupCost> groupMsg(Map<String, String> options) {
        Observable<MessageGroupCost> observable=  CnCnDao.getApiService().groupMsg(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<MessageGroupCost>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<MessageGroupCost>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Values are okhttp RequestBody objects keyed by name, so the caller must build each body and
     * its media type before calling.
     */
    public static Observable<UploadImageInfo> postUploadImage(Map<String, RequestBody> options) {
        Observable<UploadImageInfo> observable=  CnCnDao.getApiService().postUploadImage(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<UploadImageInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<UploadImageInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * searchContact and contactPotential both emit SearchContact, so one subscriber type can
     * handle either.
     */
    public static Observable<SearchContact> searchContact(Map<String, String> options) {
        Observable<SearchContact> observable=  CnCnDao.getApiService().searchContact(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<SearchContact>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<SearchContact>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards options unchanged; the result type is SearchContact, as in searchContact.
     */
    public static Observable<SearchContact> contactPotential(Map<String, String> options) {
        Observable<SearchContact> observable=  CnCnDao.getApiService().contactPotential(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<SearchContact>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<SearchContact>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * userId and peer are separate arguments ahead of options, and the reply is a
     * PeerFriendVerifyInfo rather than a FriendInfo.
     */
    public static Observable<PeerFriendVerifyInfo> addContact(String userId, String peer, Map<String, String> options) {
        Observable<PeerFriendVerifyInfo> observable=  CnCnDao.getApiService().addContact(AppContext.APP_VERSION_NAME, time, userId, peer, options)
                .flatMap(ResponseHandle.<PeerFriendVerifyInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<PeerFriendVerifyInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards userId and options and emits a TypeConverInfo.
     */
    public static Observable<TypeConverInfo> acceptExchange(String userId, Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().acceptExchange(AppContext.APP_VERSION_NAME, time, userId, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits PeerNewsInfo for userId; paging or filter values go in options.
     */
    public static Observable<PeerNewsInfo> getContactNew(String userId, Map<String, String> options) {
        Observable<PeerNewsInfo> observable=  CnCnDao.getApiService().getContactNew(AppContext.APP_VERSION_NAME, time, userId, options)
                .flatMap(ResponseHandle.<PeerNewsInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<PeerNewsInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Takes only options; the result is unwrapped into a ContactRelate.
     */
    public static Observable<ContactRelate> getContactRelation(Map<String, String> options) {
        Observable<ContactRelate> observable=  CnCnDao.getApiService().getContactRelation(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<ContactRelate>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<ContactRelate>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Takes no caller input and emits a TravelAgentCatalog.
     */
    public static Observable<TravelAgentCatalog> getTravelAgentCatalog() {
        Observable<TravelAgentCatalog> observable=  CnCnDao.getApiService().getTravelAgentCatalog(AppContext.APP_VERSION_NAME, time)
                .flatMap(ResponseHandle.<TravelAgentCatalog>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TravelAgentCatalog>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Returns the same TravelAgentCatalog type as getTravelAgentCatalog after sending the fields
     * in options.
     */
    public static Observable<TravelAgentCatalog> applyTravelAgentCatalog(Map<String, String> options) {
        Observable<TravelAgentCatalog> observable=  CnCnDao.getApiService().applyTravelAgentCatalog(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TravelAgentCatalog>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TravelAgentCatalog>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * addFriend and deleteFriend share the same arguments and FriendInfo result, differing only in
     * the service method they call.
     */
    public static Observable<FriendInfo> addFriend(String userId, Map<String, String> options) {
        Observable<FriendInfo> observable=  CnCnDao.getApiService().addFriend(AppContext.APP_VERSION_NAME, time, userId, options)
                .flatMap(ResponseHandle.<FriendInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<FriendInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Same arguments and FriendInfo result as addFriend.
     */
    public static Observable<FriendInfo> deleteFriend(String userId, Map<String, String> options) {
        Observable<FriendInfo> observable=  CnCnDao.getApiService().deleteFriend(AppContext.APP_VERSION_NAME, time, userId, options)
                .flatMap(ResponseHandle.<FriendInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<FriendInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits a PhotosInfo list container for the query in options.
     */
    public static Observable<PhotosInfo> getPhotosList(Map<String, String> options) {
        Observable<PhotosInfo> observable=  CnCnDao.getApiService().getPhotosList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<PhotosInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<PhotosInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Takes RequestBody parts like postUploadImage, but emits a single nested PhotosInfo.Photo
     * rather than a list.
     */
    public static Observable<PhotosInfo.Photo> uploadPhoto(Map<String, RequestBody> options) {
        Observable<PhotosInfo.Photo> observable=  CnCnDao.getApiService().uploadPhoto(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<PhotosInfo.Photo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<PhotosInfo.Photo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Takes string fields in options and emits a TypeConverInfo, unlike uploadPhoto, which takes
     * RequestBody parts.
     */
    public static Observable<TypeConverInfo> editPhoto(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().editPhoto(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards options with the version name and time; the reply is a TypeConverInfo.
     */
    public static Observable<TypeConverInfo> deletePhoto(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().deletePhoto(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * The only method whose options values are Float rather than String; the map goes to the
     * service as given.
     */
    public static Observable<SceneryCity> matchClosestSceneryCity(Map<String, Float> options) {
        Observable<SceneryCity> observable=  CnCnDao.getApiService().matchClosestSceneryCity(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<SceneryCity>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<SceneryCity>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards options and emits a TypeConverInfo.
     */
    public static Observable<TypeConverInfo> addSq(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().addSq(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * This method and the four list calls after it all emit XunJiaInfo, so one subscriber type can
     * consume any of them.
     */
    public static Observable<XunJiaInfo> getXunjiaList(Map<String, String> options) {
        Observable<XunJiaInfo> observable=  CnCnDao.getApiService().getXunjiaList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<XunJiaInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<XunJiaInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Same shape as getXunjiaList, emitting XunJiaInfo through a separate service method.
     */
    public static Observable<XunJiaInfo> getWeidanList(Map<String, String> options) {
        Observable<XunJiaInfo> observable=  CnCnDao.getApiService().getWeidanList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<XunJiaInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<XunJiaInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Same shape as getXunjiaList, emitting XunJiaInfo.
     */
    public static Observable<XunJiaInfo> getSqList(Map<String, String> options) {
        Observable<XunJiaInfo> observable=  CnCnDao.getApiService().getSqList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<XunJiaInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<XunJiaInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Same shape as getXunjiaList, emitting XunJiaInfo.
     */
    public static Observable<XunJiaInfo> getSubscribeList(Map<String, String> options) {
        Observable<XunJiaInfo> observable=  CnCnDao.getApiService().getSubscribeList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<XunJiaInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<XunJiaInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * The fifth XunJiaInfo list call; options is forwarded unchanged.
     */
    public static Observable<XunJiaInfo> myXunjiaList(Map<String, String> options) {
        Observable<XunJiaInfo> observable=  CnCnDao.getApiService().myXunjiaList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<XunJiaInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<XunJiaInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits a News result for the query in options.
     */
    public static Observable<News> getNewsList(Map<String, String> options) {
        Observable<News> observable=  CnCnDao.getApiService().getNewsList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<News>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<News>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits a NewsReview result; postNewsReview below sends to the service with the same argument
     * layout.
     */
    public static Observable<NewsReview> getNewsReviewList(Map<String, String> options) {
        Observable<NewsReview> observable=  CnCnDao.getApiService().getNewsReviewList(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<NewsReview>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<NewsReview>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards the review fields in options and emits a TypeConverInfo rather than a NewsReview.
     */
    public static Observable<TypeConverInfo> postNewsReview(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().postNewsReview(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits a ReviewDetail for the query in options.
     */
    public static Observable<ReviewDetail> getShopReviewDetail(Map<String, String> options) {
        Observable<ReviewDetail> observable=  CnCnDao.getApiService().getShopReviewDetail(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<ReviewDetail>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<ReviewDetail>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards the fields in options and emits a TypeConverInfo.
     */
    public static Observable<TypeConverInfo> replyReview(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().replyReview(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Sends no timestamp, only the version name and city.
     */
    public static Observable<TypeConverInfo> getCityStation(String city) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().getCityStation(AppContext.APP_VERSION_NAME, city)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards options with the version name and time and emits a TypeConverInfo.
     */
    public static Observable<TypeConverInfo> getB2bAskPrice(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().getB2bAskPrice(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Also sends no timestamp: only the version name and the caller's accessToken.
     */
    public static Observable<PurchaseOrderList> getPurchaseOrderList(String accessToken) {
        Observable<PurchaseOrderList> observable=  CnCnDao.getApiService().getPurchaseOrderList(AppContext.APP_VERSION_NAME, accessToken)
                .flatMap(ResponseHandle.<PurchaseOrderList>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<PurchaseOrderList>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Emits an AppVersion for the values in options.
     */
    public static Observable<AppVersion> latestVersion(Map<String, String> options) {
        Observable<AppVersion> observable=  CnCnDao.getApiService().latestVersion(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<AppVersion>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<AppVersion>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Forwards options and emits a TypeConverInfo.
     */
    public static Observable<TypeConverInfo> netcallComing(Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().netcallComing(AppContext.APP_VERSION_NAME, time, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Here time comes last, after userId, unlike every other call that sends it.
     */
    public static Observable<Smrz> smrz(String userId) {
        Observable<Smrz> observable=  CnCnDao.getApiService().smrz(AppContext.APP_VERSION_NAME, userId, time)
                .flatMap(ResponseHandle.<Smrz>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<Smrz>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Passes userId separately from the options map and emits a TypeConverInfo.
     */
    public static Observable<TypeConverInfo> changePwd(String userId, Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().changePwd(AppContext.APP_VERSION_NAME, time, userId, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Same argument layout as changePwd: version name, time, userId, then options.
     */
    public static Observable<TypeConverInfo> activeMobile(String userId, Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().activeMobile(AppContext.APP_VERSION_NAME, time, userId, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Same argument layout as changePwd, with a TypeConverInfo result.
     */
    public static Observable<TypeConverInfo> feedBack(String userId, Map<String, String> options) {
        Observable<TypeConverInfo> observable=  CnCnDao.getApiService().feedBack(AppContext.APP_VERSION_NAME, time, userId, options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Sends both userId and peerId and emits an OtherInfo.
     */
    public static Observable<OtherInfo> homePage(String userId, String peerId) {
        Observable<OtherInfo> observable=  CnCnDao.getApiService().homePage(AppContext.APP_VERSION_NAME, time, userId, peerId)
                .flatMap(ResponseHandle.<OtherInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<OtherInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    /**
     * The only method that uses NewDao's service instead of CnCnDao's. It passes the fixed grant
     * type string client_credentials, then time, then the version name, and the chain order
     * matches the other calls.
     */
    public static Observable<TokenInfo> getTokens() {
        Observable<TokenInfo> observable= NewDao.getApiService().getToken("client_credentials", time,  AppContext.APP_VERSION_NAME)
                .flatMap(ResponseHandle.<TokenInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TokenInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Sends the RequestBody parts with no version name or time. Its chain is ordered differently
     * from the others. subscribeOn and observeOn(io) keep both the request and the unwrapping on
     * io. observeOn(main) then moves results to the main thread before onErrorResumeNext. Because
     * of this, an error reaches onErrorResumeNext on the main thread, and the fallback's emissions
     * are not passed through another observeOn.
     */
    public static Observable<AvatarInfo> uploadAvatar(Map<String, RequestBody> options) {
        Observable<AvatarInfo> observable= CnCnDao.getApiService().uploadAvatar(options)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(ResponseHandle.<AvatarInfo>newReadDataFun())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(ResponseHandle.<AvatarInfo>errorResumeFunc());
        return observable;
    }
    /**
     * Combines a userId argument with RequestBody parts, like an upload, but keeps the standard
     * chain order, unlike uploadAvatar.
     */
    public static Observable<TypeConverInfo> uploadCertData(String userId,Map<String,RequestBody> options){
        Observable<TypeConverInfo> observable=CnCnDao.getApiService().uploadCertData(AppContext.APP_VERSION_NAME, time,userId,options)
                .flatMap(ResponseHandle.<TypeConverInfo>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<TypeConverInfo>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
    /**
     * Calls the service method certStatus and emits a CertsData for userId.
     */
    public static Observable<CertsData> getCertData(String userId){
        Observable<CertsData> observable=CnCnDao.getApiService().certStatus(AppContext.APP_VERSION_NAME, time,userId)
                .flatMap(ResponseHandle.<CertsData>newReadDataFun())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(ResponseHandle.<CertsData>errorResumeFunc())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

}
