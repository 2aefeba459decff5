/*
 * Fetches one page of a user's purchase orders, optionally filtered by status, as an Observable.
 * The parameters are assembled into a JSONObject and turned into the request string by the
 * inherited formatQuestParam. That string is handed to DataManager, and the results pass through
 * unchanged.
 */
package com.pelrirex.api.manager;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.order.PurchaseOrderList;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class OrderManager extends BaseManager {

    /**
     * Sentinel passed as status to mean no filter; only values above it are sent.
     */
    public static final int STATUS_DEFAULT = -100; // 默认选择全部

    private static final String TAG = "OrderManager";
    private static volatile OrderManager instance;

    public static OrderManager getInstance() {
        if (instance == null) {
            synchronized (OrderManager.class) {
                if (instance == null) {
                    instance = new OrderManager();
                }
            }
        }
        return instance;
    }


    public Observable<PurchaseOrderList> getPurchaseOrderlist(String uid, int page, int pageSize, int status) {
        if (!AppContext.isNetworkAvailable()) return Observable.error(new NoNetWorkException());
        String params = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            // For example, status -100 omits the key so every status is requested, and status 0
            // sends "status":0; values below -100 are omitted too.
            if (status > STATUS_DEFAULT) {
                jsonObject.put("status", status);
            }
            params = formatQuestParam(jsonObject);
        } catch (JSONException e) {
            NetWorkLog.e(TAG, "getPurchaseOrderlist(" + e + ")");
        }
        return DataManager.getPurchaseOrderList(params)
                .flatMap(new Func1<PurchaseOrderList, Observable<PurchaseOrderList>>() {
                    @Override
                    public Observable<PurchaseOrderList> call(PurchaseOrderList data) {
                        return Observable.just(data);
                    }
                });
    }
}
