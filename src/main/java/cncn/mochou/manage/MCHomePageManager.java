/*
 * Holds the home page data in a process-wide singleton backed by SharedPreferences through SPHelp.
 * getHomepage fetches fresh data through MCDataManager.homePage, and for each result it stores the
 * JSON under MCHOMEPAGE and keeps the object in memory before emitting it. getHomePageData returns
 * the in-memory copy and loads it from the stored JSON whenever the field is null. A copy saved in
 * an earlier run is served until a new fetch succeeds.
 */
package cncn.mochou.manage;

import android.text.TextUtils;

import cncn.mochou.exception.MCNoNetWorkException;
import cncn.mochou.manage.model.MCHomePageData;

import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.SPHelp;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class MCHomePageManager {

    private static final String MCHOMEPAGE = "MCHOMEPAGE";

    private MCHomePageData homePageData;

    private static volatile MCHomePageManager instance;

    public static MCHomePageManager getInstance() {
        // Double-checked locking: the volatile field lets the second null check under the lock see
        // an instance another thread has already published.
        if (instance == null) {
            synchronized (MCHomePageManager.class) {
                if (instance == null) {
                    instance = new MCHomePageManager();
                }
            }
        }
        return instance;
    }

    public MCHomePageData getHomePageData() {
        // 内存中没有时从本地缓存读取
        if (homePageData == null) {
            String homePageDataJson = (String) SPHelp.getAppParam(MCHOMEPAGE, "");
            // With nothing stored, the empty default skips parsing and the method returns null
            // until data is fetched or set.
            if (!TextUtils.isEmpty(homePageDataJson)) {
                Gson gson = new Gson();
                homePageData = gson.fromJson(homePageDataJson, MCHomePageData.class);
            }
        }
        return homePageData;
    }

    public void setHomePageData(MCHomePageData homePageData) {
        this.homePageData = homePageData;
    }

    /**
     * 加载首页数据
     */
    public Observable<MCHomePageData> getHomepage(int uid, String userType, int cid, double lat, double lng) {
        if (!AppContext.isNetworkAvailable()) {
            // Without a network the error is returned at once, and no request or cache write
            // happens.
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> map = new HashMap();
        map.put("uid", "" + uid); // 用户ID
        map.put("user_type", userType); // 用户类型
        map.put("cid", "" + cid);
        // Both coordinates travel as one query value; lat 30.25 and lng 120.16 give
        // "lat=30.25&lng=120.16".
        map.put("query", "lat=" + lat + "&lng=" + lng);
        return MCDataManager.homePage(map).flatMap(new Func1<MCHomePageData, Observable<MCHomePageData>>() {
            @Override
            public Observable<MCHomePageData> call(MCHomePageData homePageData) {
                // This runs on the main thread because homePage already applies observeOn, so the
                // preference write and field update finish there before the data is emitted.
                SPHelp.setAppParam(MCHOMEPAGE, new Gson().toJson(homePageData));
                MCHomePageManager.this.homePageData = homePageData;
                MCHomePageManager.this.setHomePageData(homePageData);
                return Observable.just(homePageData);
            }
        });
    }
}
