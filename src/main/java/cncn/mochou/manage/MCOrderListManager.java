/*
 * Builds request parameter maps for the order list, order detail and QR code lookups, passes them
 * to MCDataManager, and returns the Observable it gives back. Each method first checks
 * connectivity. If there is none, it returns an error Observable carrying MCNoNetWorkException and
 * sends no request. Every map holds the fixed user_type and ip entries alongside the caller's
 * arguments. Only the detail call keeps state: each detail it emits is stored in orderInfo, where
 * getOrderInfo can read it later without another request.
 */
package cncn.mochou.manage;

import cncn.mochou.exception.MCNoNetWorkException;
import cncn.mochou.manage.model.MCOrderInfo;
import cncn.mochou.manage.model.MCOrderList;
import cncn.mochou.manage.model.MCQRCodeRecord;

import com.pelrirex.network.utils.AppContext;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * 订单列表
 */

public class MCOrderListManager {

    /**
     * 订单详情
     */
    private MCOrderInfo orderInfo;

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that reads a
     * non-null instance also sees it fully constructed.
     */
    private volatile static MCOrderListManager instance;

    public static MCOrderListManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (MCOrderListManager.class) {
                if (instance == null) {
                    instance = new MCOrderListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取订单列表
     *
     * @param uid
     * @param status
     * @param page
     */
    public Observable<MCOrderList> getOrderList(String uid, String status, int page, String query) {
        // Connectivity is checked when the method is called, not when the Observable is
        // subscribed; the subscriber gets the failure through onError.
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");
        params.put("status", status);
        // The page number is sent as its decimal text, so 3 becomes "3"; the page size is always
        // "10".
        params.put("page", page + "");
        params.put("limit", "10");
        params.put("query", query);
        return MCDataManager.orderList(params).flatMap(new Func1<MCOrderList, Observable<MCOrderList>>() {
            @Override
            public Observable<MCOrderList> call(MCOrderList object) {
                // Re-emits each list unchanged; errors from MCDataManager reach the subscriber
                // untouched.
                return Observable.just(object);
            }
        });
    }

    /**
     * 订单详情
     *
     * @param uid
     * @param order_no 订单号
     */
    public Observable<MCOrderInfo> getMCOrderInfo(String uid, String order_no) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");
        return MCDataManager.orderInfo(params).flatMap(new Func1<MCOrderInfo, Observable<MCOrderInfo>>() {
            @Override
            public Observable<MCOrderInfo> call(MCOrderInfo object) {
                // The detail is stored before it is emitted, so a subscriber calling getOrderInfo
                // inside onNext already sees this detail.
                setOrderInfo(object);
                return Observable.just(object);
            }
        });
    }

    /**
     * 二维码
     *
     * @param uid
     * @param order_no 订单号
     */
    public Observable<MCQRCodeRecord> getQRCodeRecord(String uid, String order_no) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");
        return MCDataManager.QRCoreRecord(params).flatMap(new Func1<MCQRCodeRecord, Observable<MCQRCodeRecord>>() {
            @Override
            public Observable<MCQRCodeRecord> call(MCQRCodeRecord object) {
                return Observable.just(object);
            }
        });
    }

    /**
     * Null until a detail request emits or setOrderInfo is called; each later detail replaces the
     * earlier one.
     */
    public MCOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(MCOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
