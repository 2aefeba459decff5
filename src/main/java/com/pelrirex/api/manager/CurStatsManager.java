/*
 * Fetches the user's current statistics from the server and keeps the last complete result in
 * memory and in app preferences as Gson JSON. Each request sends the stored "since" value, and
 * each response replaces it with its time field. Only responses that contain both workbench and
 * acct are cached and copied into UserManager's user fields; clearCache resets the stored values
 * so the next request starts from "0".
 */
package com.pelrirex.api.manager;

import android.text.TextUtils;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.main.CurrentStatsInfo;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.SPHelp;
import com.google.gson.Gson;

import rx.Observable;
import rx.functions.Func1;

public class CurStatsManager extends WithClearBaseManager {

    private static final String TAG = "CurStatsManager";
    /**
     * Preference key for the time value sent with the next request.
     */
    private static final String SINCE = "CURRENT_STATS_SINCE";
    /**
     * Preference key for the JSON of the last complete response.
     */
    private static final String CURRENTSTATS = "CURRENT_STATS";
    private static volatile CurStatsManager instance;
    private CurrentStatsInfo currentStatsInfo;

    public static CurStatsManager getInstance() {
        if (instance == null) {
            synchronized (CurStatsManager.class) {
                if (instance==null) {
                    instance = new CurStatsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the memory copy, or parses it from preferences on first use. It stays null when
     * nothing has been stored.
     */
    public CurrentStatsInfo getCurrentStatsInfo() {
        if (currentStatsInfo == null) {
            String json = (String) SPHelp.getAppParam(CURRENTSTATS, "");
            if (!TextUtils.isEmpty(json)) {
                currentStatsInfo = new Gson().fromJson(json, CurrentStatsInfo.class);
            }
        }
        return currentStatsInfo;
    }

    public Observable<CurrentStatsInfo> currentStats() {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        // Before any response has been stored this is the default "", and after clearCache it is
        // "0".
        String param = (String) SPHelp.getAppParam(SINCE, "");
        return DataManager.currentStats(UserManager.getInstance().getUser().uid, param)
                .flatMap(new Func1<CurrentStatsInfo, Observable<CurrentStatsInfo>>() {
                    @Override
                    public Observable<CurrentStatsInfo> call(CurrentStatsInfo currentStatsInfo) {
                        // The time is stored before the completeness check, so even a partial
                        // response moves the next request's starting point forward.
                        SPHelp.setAppParam(SINCE, currentStatsInfo.time);

                        // A response without workbench or acct is emitted as it is, but neither
                        // cached nor applied to the user.
                        if (currentStatsInfo.workbench == null || currentStatsInfo.acct == null) {
                            return Observable.just(currentStatsInfo);
                        }

                        SPHelp.setAppParam(CURRENTSTATS, new Gson().toJson(currentStatsInfo));
                        CurStatsManager.this.currentStatsInfo = currentStatsInfo;

                        updateUser(currentStatsInfo);
                        return Observable.just(currentStatsInfo);
                    }
                });
    }

    /**
     * Copies each acct field into UserManager one by one.
     */
    private void updateUser(CurrentStatsInfo currentStatsInfo) {
        if (currentStatsInfo.acct != null) {
            UserManager.getInstance().updateJifen(currentStatsInfo.acct.jifen);
            UserManager.getInstance().updateJinbi(currentStatsInfo.acct.jinbi);
            UserManager.getInstance().updateBalance(currentStatsInfo.acct.balance);
            UserManager.getInstance().updateCouponBalance(currentStatsInfo.acct.coupon_balance);
            UserManager.getInstance().updateGuwenLevel(currentStatsInfo.acct.guwen_level);
            UserManager.getInstance().updateDaoyouLevel(currentStatsInfo.acct.daoyou_level);
            UserManager.getInstance().updateCertMask(currentStatsInfo.acct.cert_mask);
            UserManager.getInstance().updateCertProcessingMask(currentStatsInfo.acct.cert_mask_processing_mask);
            UserManager.getInstance().updateCertFailedMask(currentStatsInfo.acct.cert_failed_mask);
            UserManager.getInstance().updateAvatar(currentStatsInfo.acct.avatar);
            UserManager.getInstance().updateContactName(currentStatsInfo.acct.contact_name);
            UserManager.getInstance().updateCompany(currentStatsInfo.acct.company);
            UserManager.getInstance().updateHomePage(currentStatsInfo.acct.homepage);
        }
    }

    /**
     * Resets the stored time to "0", empties the stored JSON and drops the memory copy.
     */
    @Override
    void clearCache() {
        SPHelp.setAppParam(SINCE, "0");
        SPHelp.setAppParam(CURRENTSTATS, "");
        currentStatsInfo=null;

    }

}
