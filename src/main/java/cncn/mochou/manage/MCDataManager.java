/*
 * Static gateway to the app's HTTP API: each method calls one MCCnCnDao service endpoint with the
 * configured APP_ID and the constant ID, then applies the same chain. The response passes through
 * MCResponseHandle.newReadDataFun via flatMap and is subscribed on the io scheduler. Errors are
 * handed to MCResponseHandle.errorResumeFunc, and results are delivered on the Android main
 * thread. Most methods forward a caller-built parameter map unchanged, while getAccessToken and
 * checkUpdate take none. The operators here act only once a subscriber attaches.
 */
package cncn.mochou.manage;

import cncn.mochou.dao.MCCnCnDao;
import cncn.mochou.dao.MCResponseHandle;
import cncn.mochou.manage.model.MCAppVersion;
import cncn.mochou.manage.model.MCApplyRefund;
import cncn.mochou.manage.model.MCCommission;
import cncn.mochou.manage.model.MCCountRefund;
import cncn.mochou.manage.model.MCHomePageData;
import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCMessageList;
import cncn.mochou.manage.model.MCMessageUnread;
import cncn.mochou.manage.model.MCMobileCode;
import cncn.mochou.manage.model.MCOrderInfo;
import cncn.mochou.manage.model.MCOrderList;
import cncn.mochou.manage.model.MCQRCodeRecord;
import cncn.mochou.manage.model.MCRefundMsg;
import cncn.mochou.manage.model.MCRefundRecord;
import cncn.mochou.manage.model.MCSubmitRefund;
import cncn.mochou.manage.model.MCTokenInfo;
import cncn.mochou.manage.model.MCTypeConverInfo;
import cncn.mochou.manage.model.MCUser;

import com.pelrirex.network.utils.NetWorkConfig;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class MCDataManager {

    /**
     * Sent with every request next to APP_ID; checkUpdate places it after a literal 2.
     */
    private final static int ID = 1;

    /**
     * 获取token
     */
    public static Observable<MCTokenInfo> getAccessToken() {
        // Order matters: onErrorResumeNext sits after flatMap so it also covers failures raised
        // while reading the response, and observeOn comes last so values and any error left after
        // the resume function reach the subscriber on the main thread.
        return MCCnCnDao.getApiService().getAccessToken(NetWorkConfig.getMcConfig().APP_ID, ID).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取首页信息
     */
    public static Observable<MCHomePageData> homePage(Map<String, String> map) {
        // The caller's map is forwarded as is; MCHomePageManager.getHomepage builds it with uid,
        // user_type, cid and a query string of coordinates.
        return MCCnCnDao.getApiService().homePage(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取验证码
     */
    public static Observable<MCMobileCode> getMobileCode(Map<String, String> map) {
        // subscribeOn sets where the subscription happens wherever it sits in the chain, so the
        // request work stays on the io scheduler even though it is written after flatMap.
        return MCCnCnDao.getApiService().getMobileCode(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 密码登录
     */
    public static Observable<MCMemberInfo> pwd(Map<String, String> map) {
        // Emits MCMemberInfo, the same result type as roleLogin.
        return MCCnCnDao.getApiService().pwd(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 重置密码
     */
    public static Observable<MCTypeConverInfo> resetPass(Map<String, String> map) {
        return MCCnCnDao.getApiService().resetPass(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 角色登录
     */
    public static Observable<MCMemberInfo> roleLogin(Map<String, String> map) {
        // The service method invoked here is member, not one named after roleLogin.
        return MCCnCnDao.getApiService().member(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 登录
     */
    public static Observable<MCUser> login(Map<String, String> map) {
        // login emits MCUser, unlike pwd and roleLogin, which emit MCMemberInfo.
        return MCCnCnDao.getApiService().login(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 检测APP升级
     */
    public static Observable<MCAppVersion> checkUpdate() {
        // checkUpdate sends a literal 2 ahead of ID instead of a parameter map.
        return MCCnCnDao.getApiService().checkUpdate(NetWorkConfig.getMcConfig().APP_ID, 2, ID).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取订单列表
     */
    public static Observable<MCOrderList> orderList(Map<String, String> map) {
        // Paging or filter keys, if any, are whatever the caller puts in the map; nothing is added
        // here.
        return MCCnCnDao.getApiService().orderList(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取订单详情
     */
    public static Observable<MCOrderInfo> orderInfo(Map<String, String> map) {
        return MCCnCnDao.getApiService().orderInfo(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取二维码记录
     */
    public static Observable<MCQRCodeRecord> QRCoreRecord(Map<String, String> map) {
        // The public name QRCoreRecord maps to the service method getQCodeRecord.
        return MCCnCnDao.getApiService().getQCodeRecord(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 申请退款
     */
    public static Observable<MCApplyRefund> applyRefund(Map<String, String> map) {
        return MCCnCnDao.getApiService().applyRefund(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询订单可退款数量
     */
    public static Observable<MCCountRefund> count(Map<String, String> map) {
        return MCCnCnDao.getApiService().count(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 用户申请退款
     */
    public static Observable<MCSubmitRefund> submitRefund(Map<String, String> map) {
        // submitRefund, cancleRefund and express all emit MCSubmitRefund, so one model serves
        // submitting, cancelling and adding shipping details to a refund.
        return MCCnCnDao.getApiService().submitRefund(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 退款记录
     */
    public static Observable<MCRefundRecord> refundRecord(Map<String, String> map) {
        return MCCnCnDao.getApiService().refundRecord(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 退款留言
     */
    public static Observable<MCRefundMsg> refundMsg(Map<String, String> map) {
        return MCCnCnDao.getApiService().refundMsg(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 用户取消退款
     */
    public static Observable<MCSubmitRefund> cancleRefund(Map<String, String> map) {
        return MCCnCnDao.getApiService().cancleRefund(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 用户提交退款物流信息
     */
    public static Observable<MCSubmitRefund> express(Map<String, String> map) {
        return MCCnCnDao.getApiService().express(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 佣金详情
     */
    public static Observable<MCCommission> commission(Map<String, String> map) {
        return MCCnCnDao.getApiService().commission(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 消息列表
     */
    public static Observable<MCMessageList> msgList(Map<String, String> map) {
        return MCCnCnDao.getApiService().msgList(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 消息标识已读
     */
    public static Observable<MCTypeConverInfo> msgRead(Map<String, String> map) {
        // resetPass and msgRead share MCTypeConverInfo as their result type.
        return MCCnCnDao.getApiService().msgRead(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 未读消息数量
     */
    public static Observable<MCMessageUnread> msgUnRead(Map<String, String> map) {
        // Because observeOn is applied here, subscribers can update views directly without
        // switching threads themselves.
        return MCCnCnDao.getApiService().msgUnRead(NetWorkConfig.getMcConfig().APP_ID, ID, map).flatMap(MCResponseHandle.newReadDataFun()).
                subscribeOn(Schedulers.io()).onErrorResumeNext(MCResponseHandle.errorResumeFunc()).observeOn(AndroidSchedulers.mainThread());
    }
}
