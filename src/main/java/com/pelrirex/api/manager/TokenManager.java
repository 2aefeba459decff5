/*
 * Supplies an access token, preferring a cached copy and falling back to a network fetch when none
 * is stored or the stored one has expired. The token lives in mTokenInfo and, as JSON, in app
 * preferences under TOKENINFO. getTokenInfo loads the field from preferences, getToken adopts the
 * stored copy only if it is unexpired, getNetWorkToken writes both after a fetch, and clearCache
 * empties both. getAuthorization separately builds a fixed HTTP Basic header.
 */
package com.pelrirex.api.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.TokenInfo;
import com.pelrirex.api.utils.MD5Tool;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.google.gson.Gson;

import rx.Observable;
import rx.functions.Func1;

public class TokenManager extends WithClearBaseManager {

    private static final String TAG = "TokenManager";
    private static volatile TokenManager instance;
    private static final String TOKENINFO = "TOKENINFO";

    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * In-memory copy of the token; null until it is loaded from preferences or fetched.
     */
    private TokenInfo mTokenInfo;

    /**
     * Lazy read only: it returns null when nothing is stored and never checks expiry.
     */
    public TokenInfo getTokenInfo() {
        if (mTokenInfo == null) {
            String json = (String) SPHelp.getAppParam(TOKENINFO, "");
            if (!TextUtils.isEmpty(json)) {
                mTokenInfo = new Gson().fromJson(json, TokenInfo.class);
            }
        }
        return mTokenInfo;
    }

    public Observable<TokenInfo> getToken() {
        // Observable.just reads mTokenInfo when getToken is called, not at subscription, so an
        // Observable built earlier does not see later updates to the field.
        return Observable.just(mTokenInfo).flatMap(
                new Func1<TokenInfo, Observable<TokenInfo>>() {
                    @Override
                    public Observable<TokenInfo> call(TokenInfo tokenInfo) {
                        long timeStamp = System.currentTimeMillis() / 1000;
                        if (tokenInfo != null) {
                            // The token stays valid while now minus expires_at is at most
                            // expires_in. With expires_at 1000 and expires_in 7200, now 8000 gives
                            // 7000 and reuses the token, while now 9000 gives 8000 and refetches.
                            long serverTimeStamp = timeStamp - tokenInfo.expires_at;
                            if (tokenInfo.expires_in < serverTimeStamp) {
                                NetWorkLog.d(TAG, "请求网络数据，获取token!");
                                return getNetWorkToken();
                            } else {
                                NetWorkLog.d(TAG, "请求本地数据，获取token!");
                                return Observable.just(tokenInfo);
                            }
                        } else {
                            // The field is empty, so fall back to the persisted JSON and apply the
                            // same expiry test before adopting it.
                            String json = (String) SPHelp.getAppParam(TOKENINFO, "");
                            if (!TextUtils.isEmpty(json)) {
                                TokenInfo storedToken = new Gson().fromJson(json,TokenInfo.class);
                                long serverTimeStamp = timeStamp - storedToken.expires_at;
                                if (storedToken.expires_in < serverTimeStamp) {
                                    NetWorkLog.d(TAG, "请求网络数据，获取token!");
                                    return getNetWorkToken();
                                } else {
                                    NetWorkLog.d(TAG, "请求本地数据，获取token!");
                                    mTokenInfo = storedToken;
                                    return Observable.just(storedToken);
                                }

                            } else {
                                NetWorkLog.d(TAG, "请求网络数据，获取token!");
                                return getNetWorkToken();
                            }
                        }
                    }
                });
    }

    public Observable<TokenInfo> getNetWorkToken() {
        if (!AppContext.isNetworkAvailable())
            return Observable.error(new NoNetWorkException());
        return DataManager.getTokens().flatMap(
                new Func1<TokenInfo, Observable<TokenInfo>>() {
                    @Override
                    public Observable<TokenInfo> call(TokenInfo tokenInfo) {
                        // Stores the fetched token both in preferences and in the field, so later
                        // getToken calls reuse it until it expires.
                        SPHelp.setAppParam(TOKENINFO, new Gson().toJson(tokenInfo));
                        mTokenInfo = tokenInfo;
                        return Observable.just(tokenInfo);
                    }
                });
    }

    public String getAuthorization() {
        // Base64 without line breaks of a fixed user name, a colon and the MD5 of a fixed
        // password, prefixed with "Basic ".
        String authorization = "Basic ".concat(Base64.encodeToString(("wx_news:" + MD5Tool.MD5("API_PASSWORD_PLACEHOLDER")).getBytes(), Base64.NO_WRAP));
        return authorization;
    }

    @Override
    void clearCache() {
        mTokenInfo = null;
        // An empty string makes the TextUtils.isEmpty checks treat the token as absent.
        SPHelp.setAppParam(TOKENINFO, "");
    }
}
