/*
 * Supplies an access token and keeps it both in memory (mTokenInfo) and as JSON under the
 * MCTOKENINFO key through SPHelp. getToken reuses the in-memory or stored token while its
 * expired_at, compared in whole seconds, is not before now. Otherwise it calls getNetWorkToken,
 * which fetches a new token, stores its JSON and updates memory. clearData empties both copies, so
 * the next getToken call fetches again. getAuthorization separately builds a Basic header from the
 * configured app id and secret.
 */
package cncn.mochou.manage;

import android.text.TextUtils;
import android.util.Base64;

import cncn.mochou.exception.MCNoNetWorkException;
import cncn.mochou.manage.model.MCTokenInfo;

import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkConfig;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.google.gson.Gson;

import rx.Observable;
import rx.functions.Func1;

public class MCTokenManager {
    /**
     * volatile is required by the double-checked locking in getInstance so other threads never see
     * a partly built manager.
     */
    private volatile static MCTokenManager instance;
    private static final String TOKENINFO="MCTOKENINFO";
    private MCTokenInfo mTokenInfo;
    private static final String TAG="MCTokenManager";
    public static MCTokenManager getInstance() {
        if (instance == null) {
            synchronized (MCTokenManager.class) {
                if (instance == null) {
                    instance = new MCTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads lazily from the stored JSON. It returns null when nothing is stored or after
     * clearData, and it does no expiry check.
     */
    public MCTokenInfo getTokenInfo() {
        if(mTokenInfo==null){
            String token_info= (String) SPHelp.getAppParam(TOKENINFO,"");
            if(!TextUtils.isEmpty(token_info)){
                mTokenInfo=new Gson().fromJson(token_info,MCTokenInfo.class);
            }
        }
        return mTokenInfo;
    }

    /**
     * 获取token
     */
    public Observable<MCTokenInfo> getToken() {
        // mTokenInfo is read once when getToken is called; the expiry checks inside run on each
        // subscription.
        return Observable.just(mTokenInfo).flatMap(new Func1<MCTokenInfo, Observable<MCTokenInfo>>() {
            @Override
            public Observable<MCTokenInfo> call(MCTokenInfo mcTokenInfo) {
                // Milliseconds divided by 1000 give whole seconds, so 5999 ms becomes 5;
                // expired_at is compared against this value.
                final long timeStamp = System.currentTimeMillis()/1000;
                if (mcTokenInfo == null) {
                    String token_info= (String) SPHelp.getAppParam(TOKENINFO,"");
                    if(!TextUtils.isEmpty(token_info)){
                        MCTokenInfo cached_mc_token_info=new Gson().fromJson(token_info,MCTokenInfo.class);
                        // The comparison is strict, so a token whose expired_at equals the current
                        // second is still used. A valid stored token is also copied into memory
                        // for later calls.
                        if(cached_mc_token_info.expired_at<timeStamp){
                            NetWorkLog.d(TAG,"请求网络数据，获取token!");
                            return getNetWorkToken();
                        }else{
                            mTokenInfo=cached_mc_token_info;
                            return Observable.just(cached_mc_token_info);
                        }
                    }else{
                        NetWorkLog.d(TAG,"请求网络数据，获取token!");
                        return getNetWorkToken();
                    }
                } else {
                    if(mcTokenInfo.expired_at<timeStamp){
                        NetWorkLog.d(TAG,"请求网络数据，获取token!");
                        return getNetWorkToken();
                    }else{
                        NetWorkLog.d(TAG,"请求本地数据，获取token!");
                        return Observable.just(mcTokenInfo);
                    }
                }
            }
        });
    }

    /**
     * 请求网络数据
     * @return
     */
    public Observable<MCTokenInfo> getNetWorkToken(){
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        return MCDataManager.getAccessToken().flatMap(new Func1<MCTokenInfo, Observable<MCTokenInfo>>() {
            @Override
            public Observable<MCTokenInfo> call(MCTokenInfo object) {
                // The JSON is persisted before memory is updated, so getTokenInfo can reload the
                // token after mTokenInfo is lost.
                SPHelp.setAppParam(TOKENINFO,new Gson().toJson(object));
                mTokenInfo=object;
                return Observable.just(object);
            }
        });
    }


    /**
     * @return 获取Authorization 校验码
     */
    public String getAuthorization() {
        String token = NetWorkConfig.getMcConfig().APP_ID + ":" + NetWorkConfig.getMcConfig().APP_SECRET;
        // NO_WRAP keeps the Base64 text on one line, so no newline ends up in the header value;
        // getBytes uses the platform default charset.
        return "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
    }

    //清除存储的Token信息
    public void clearData(){
        mTokenInfo=null;
        // Stores an empty string rather than removing the key; getTokenInfo and getToken both
        // treat empty text as no stored token.
        SPHelp.setAppParam(TOKENINFO,"");
    }

}
