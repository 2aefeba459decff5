/*
 * Wraps the refund steps for an order: applying, calculating the amount, submitting the refund
 * form, listing refund records, reading one refund message, cancelling, and sending return
 * shipping details. Each method checks connectivity first and returns an error Observable carrying
 * MCNoNetWorkException when there is none. Otherwise it builds a string map of uid, order_no, the
 * fixed user_type and ip, plus its own fields, and returns the matching MCDataManager Observable,
 * passing each result through unchanged. The manager keeps no state besides its singleton, so its
 * methods can be called in any order; the refund id used by refundMsg, cancleRefund and express
 * must come from the caller.
 */
package cncn.mochou.manage;

import cncn.mochou.exception.MCNoNetWorkException;
import cncn.mochou.manage.model.MCApplyRefund;
import cncn.mochou.manage.model.MCCountRefund;
import cncn.mochou.manage.model.MCRefundMsg;
import cncn.mochou.manage.model.MCRefundRecord;
import cncn.mochou.manage.model.MCSubmitRefund;

import com.pelrirex.network.utils.AppContext;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class MCOrderRefundManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MCOrderRefundManager instance;

    public static MCOrderRefundManager getInstance() {
        // The unlocked check skips synchronization after creation, and the locked check prevents
        // two threads from each building an instance.
        if (instance == null) {
            synchronized (MCOrderRefundManager.class) {
                if (instance == null) {
                    instance = new MCOrderRefundManager();
                }
            }
        }
        return instance;
    }

    /**
     * 申请退款
     *
     * @param uid
     * @param order_no
     * @param qty
     * @param only_fee
     */

    public Observable<MCApplyRefund> applyRefund(String uid, String order_no, String qty, int only_fee) {

        // Checked at call time; the MCNoNetWorkException reaches the subscriber via onError and no
        // request is made.
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");
        params.put("qty", qty);
        // qty is passed as the caller's string, while the int only_fee is turned into decimal
        // text, so 1 becomes "1".
        params.put("only_fee", only_fee + "");

        // Each MCApplyRefund is emitted unchanged, and failures from MCDataManager pass straight
        // to the subscriber.
        return MCDataManager.applyRefund(params).flatMap(new Func1<MCApplyRefund, Observable<MCApplyRefund>>() {
            @Override
            public Observable<MCApplyRefund> call(MCApplyRefund object) {
                return Observable.just(object);
            }
        });
    }

    /**
     * 退款金额计算
     *
     * @param uid
     * @param order_no
     * @param qty
     * @param only_fee
     */
    public Observable<MCCountRefund> count(String uid, String order_no, String qty, int only_fee) {
        // For the same arguments this builds exactly the map applyRefund builds; only the
        // MCDataManager call that receives it differs.
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");
        params.put("qty", qty);
        params.put("only_fee", only_fee + "");
        return MCDataManager.count(params).flatMap(new Func1<MCCountRefund, Observable<MCCountRefund>>() {
            @Override
            public Observable<MCCountRefund> call(MCCountRefund object) {
                return Observable.just(object);
            }
        });
    }

    /**
     * 提交退款信息
     *
     * @param uid
     * @param order_no
     * @param qty
     * @param total_fee
     * @param total_refund
     * @param coupon_deduction
     * @param reason
     * @param refund_type
     * @param cert_img
     *
     */
    public Observable<MCSubmitRefund> submitRefund(String uid, String order_no, String qty, String total_fee, String total_refund, String coupon_deduction, String reason, String refund_type, String cert_img) {
        // All nine arguments are strings sent as given. Amounts such as total_fee, total_refund
        // and coupon_deduction are not parsed or checked here, so their format is up to the
        // caller.
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");
        params.put("qty", qty);
        params.put("total_fee", total_fee);
        params.put("total_refund", total_refund);
        params.put("coupon_deduction", coupon_deduction);
        params.put("reason", reason);
        params.put("refund_type", refund_type);
        // cert_img goes into the map as one string value like every other field.
        params.put("cert_img", cert_img);
        return MCDataManager.submitRefund(params).flatMap(new Func1<MCSubmitRefund, Observable<MCSubmitRefund>>() {
            @Override
            public Observable<MCSubmitRefund> call(MCSubmitRefund object) {
                return Observable.just(object);
            }
        });
    }

    /**
     * 退款记录
     *
     * @param uid
     * @param order_no
     */
    public Observable<MCRefundRecord> refundRecord(String uid, String order_no) {
        // The refund record request carries only the common entries: uid, order_no, user_type and
        // ip.
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");

        return MCDataManager.refundRecord(params).flatMap(new Func1<MCRefundRecord, Observable<MCRefundRecord>>() {
            @Override
            public Observable<MCRefundRecord> call(MCRefundRecord object) {
                return Observable.just(object);
            }
        });
    }

    /**
     * 退款信息记录
     *
     * @param uid
     * @param order_no
     * @param id
     */
    public Observable<MCRefundMsg> refundMsg(String uid, String order_no, String id) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        // id selects one refund; cancleRefund and express add the same key.
        params.put("id", id);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");

        return MCDataManager.refundMsg(params).flatMap(new Func1<MCRefundMsg, Observable<MCRefundMsg>>() {
            @Override
            public Observable<MCRefundMsg> call(MCRefundMsg object) {
                return Observable.just(object);
            }
        });
    }

    /**
     * 取消退款
     *
     * @param uid
     * @param order_no
     * @param id
     */
    public Observable<MCSubmitRefund> cancleRefund(String uid, String order_no, String id) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");
        params.put("id", id);
        // Emits MCSubmitRefund, the same result type as submitRefund and express, each passed
        // through unchanged.
        return MCDataManager.cancleRefund(params).flatMap(new Func1<MCSubmitRefund, Observable<MCSubmitRefund>>() {
            @Override
            public Observable<MCSubmitRefund> call(MCSubmitRefund object) {
                return Observable.just(object);
            }
        });
    }

    /**
     * 退款申请快递
     *
     * @param uid
     * @param order_no
     * @param id             退款id
     * @param tracking_number
     * @param express_code
     */
    public Observable<MCSubmitRefund> express(String uid, String order_no, String id, String tracking_number, String express_code) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_no", order_no);
        params.put("user_type", "visitor");
        params.put("ip", "127.0.0.1");
        params.put("id", id);
        params.put("tracking_number", tracking_number);
        params.put("express_code", express_code);
        // tracking_number and express_code are sent as given alongside the refund id, with no
        // checks here.
        return MCDataManager.express(params).flatMap(new Func1<MCSubmitRefund, Observable<MCSubmitRefund>>() {
            @Override
            public Observable<MCSubmitRefund> call(MCSubmitRefund object) {
                return Observable.just(object);
            }
        });
    }
}
