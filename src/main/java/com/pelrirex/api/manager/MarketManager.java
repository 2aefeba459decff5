/*
 * Exposes market requests as RxJava Observables: posting a group or crowdfunding entry, and paging
 * through inquiry, leftover-order, published, subscribed and own-inquiry lists. Each method checks
 * network availability first. When the network is down, it returns an Observable that fails with
 * NoNetWorkException and never calls DataManager. Otherwise it builds a string map of request
 * fields, turning ints into text with String.valueOf. It passes the map to the matching static
 * DataManager method and re-emits each result unchanged. The only shared state is the lazily
 * created singleton, which has no instance fields of its own.
 */
package com.pelrirex.api.manager;

import android.text.TextUtils;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.XunJiaInfo;
import com.pelrirex.network.utils.AppContext;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class MarketManager {
    private static final String TAG = "MarketManager";
    /**
     * Volatile so that a thread reading instance in the unlocked first check of getInstance sees a
     * fully constructed object.
     */
    public static volatile MarketManager instance = null;

    public static MarketManager getInstance() {
        if (instance == null) {
            synchronized (MarketManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new MarketManager();
                }
            }
        }
        return instance;
    }

    /**
     * 我要成团
     * @param uid    用户id
     * @param type  操作类型:新增1/修改2/追问3/删除4
     * @param stype    订阅类型:1成团，2众筹
     * @param ftype    发布人性质  类型:1私刊 2商业用户
     * @param content   主体内容
     */
    public Observable<TypeConverInfo> addSq(String uid, int type, int stype, int ftype, String content,String qq,String phone,String zoneId,String name) {
        // The check runs when the method is called, not when the Observable is subscribed, so a
        // later subscription still fails even if the network has come back.
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        // uid and content are stored unconditionally, and HashMap accepts null values, so a null
        // here reaches DataManager as a null entry.
        map.put("uid", uid);
        map.put("type", String.valueOf(type));
        map.put("stype", String.valueOf(stype));
        map.put("ftype", String.valueOf(ftype));
        map.put("content", content);
        // TextUtils.isEmpty is true for both null and "", so blank optional fields are left out of
        // the request rather than sent empty; zoneId goes under the lowercase key "zoneid".
        if(!TextUtils.isEmpty(qq)){
            map.put("qq", qq);
        }
        if(!TextUtils.isEmpty(phone)){
            map.put("phone", phone);
        }
        if(!TextUtils.isEmpty(zoneId)){
            map.put("zoneid", zoneId);
        }
        if(!TextUtils.isEmpty(name)){
            map.put("name", name);
        }
        // Wrapping each item in Observable.just makes flatMap emit exactly what DataManager emits,
        // and errors from DataManager pass through unchanged.
        return DataManager.addSq(map).flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
            @Override
            public Observable<TypeConverInfo> call(TypeConverInfo info) {
                return Observable.just(info);
            }
        });
    }

    /**
     * 公开询价
     * @param myuid    我的id
     * @param subtype  询价类型  1:自由行，2：签证，3：邮轮
     * @param uid   优先展示uid用户
     * @param keyword   搜索的关键词 如找签证，不输入参数就是签证的所有需求，输入参数找到相关的需求
     * @param page    当前页码
     */
    public Observable<XunJiaInfo> getXunjiaList(String myuid,int subtype,String uid,String keyword, int page, int pageSize) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("myuid", myuid);
        map.put("subtype", String.valueOf(subtype));
        // Unlike the optional fields in addSq, uid and keyword are stored even when null or empty,
        // so the key is always present in the map.
        map.put("uid", uid);
        map.put("keyword", keyword);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return DataManager.getXunjiaList(map).flatMap(new Func1<XunJiaInfo, Observable<XunJiaInfo>>() {
            @Override
            public Observable<XunJiaInfo> call(XunJiaInfo info) {
                return Observable.just(info);
            }
        });
    }


    /**
     * 用户尾单列表
     * @param myuid    我的id
     * @param subtype  询价类型  1:自由行，2：签证，3：邮轮
     * @param uid   优先展示uid用户
     * @param keyword   搜索的关键词 如找签证，不输入参数就是签证的所有需求，输入参数找到相关的需求
     * @param page    当前页码
     */
    public Observable<XunJiaInfo> getWeidanList(String myuid,int subtype,String uid,String keyword, int page, int pageSize) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        // Builds the same six fields as getXunjiaList; the two methods differ only in which
        // DataManager method receives the map.
        Map<String, String> map = new HashMap<>();
        map.put("myuid", myuid);
        map.put("subtype", String.valueOf(subtype));
        map.put("uid", uid);
        map.put("keyword", keyword);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return DataManager.getWeidanList(map).flatMap(new Func1<XunJiaInfo, Observable<XunJiaInfo>>() {
            @Override
            public Observable<XunJiaInfo> call(XunJiaInfo info) {
                return Observable.just(info);
            }
        });
    }

    /**
     * 我的发布
     * @param uid   用户id
     * @param type  1成团，2众筹
     * @param page 查询页码
     * @param pagesize  每页条数
     */
   public Observable<XunJiaInfo> getSqList(String uid,int type,int page,int pagesize) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        // The uid argument is sent under the key "myuid", and pagesize under "pageSize"; for
        // example getSqList("42", 1, 2, 20) sends myuid=42, type=1, page=2, pageSize=20.
        map.put("myuid", uid);
        map.put("type", String.valueOf(type));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pagesize));
        return DataManager.getSqList(map).flatMap(new Func1<XunJiaInfo, Observable<XunJiaInfo>>() {
            @Override
            public Observable<XunJiaInfo> call(XunJiaInfo info) {
                return Observable.just(info);
            }
        });
    }
    /**
     * 我订阅的
     * @param uid   用户id
     * @param type  1成团，2众筹
     * @param page 查询页码
     * @param pagesize  每页条数
     */
    public Observable<XunJiaInfo> getSubscribeList(String uid,int type,int page,int pagesize) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        // Same map layout as getSqList, sent to the subscription list instead.
        Map<String, String> map = new HashMap<>();
        map.put("myuid", uid);
        map.put("type", String.valueOf(type));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pagesize));
        return DataManager.getSubscribeList(map).flatMap(new Func1<XunJiaInfo, Observable<XunJiaInfo>>() {
            @Override
            public Observable<XunJiaInfo> call(XunJiaInfo info) {
                return Observable.just(info);
            }
        });
    }

    /**
     * 我的询价列表
     * @param uid   用户id
     * @param type  1未处理，2待下单，3已下单，4已失效，5已用户取消
     * @param page 查询页码
     * @param pagesize  每页条数
     */
    public Observable<XunJiaInfo> myXunjiaList(String uid,int type,int page,int pagesize) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("myuid", uid);
        // The status code in type is passed through with no range check, so a value outside the
        // documented 1 to 5 reaches the server as given.
        map.put("type", String.valueOf(type));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pagesize));
        return DataManager.myXunjiaList(map).flatMap(new Func1<XunJiaInfo, Observable<XunJiaInfo>>() {
            @Override
            public Observable<XunJiaInfo> call(XunJiaInfo info) {
                return Observable.just(info);
            }
        });
    }


}
