/*
 * Holds the logged-in distributor's session in one shared instance and wraps the account requests
 * as RxJava Observables. Each network method checks connectivity as soon as it is called. Most
 * then build a string map of request fields, pass it to MCDataManager and re-emit the response
 * through flatMap. login and roleLogin also keep what they receive. The user, member info and
 * update URL sit in fields that load lazily from SPHelp under the MCUSER, MCMEMBER and
 * MCUPDATE_URL keys, and clearData blanks the first two in memory and in storage.
 */
package cncn.mochou.manage;

import android.text.TextUtils;

import cncn.mochou.exception.MCNoNetWorkException;
import cncn.mochou.manage.model.MCAppVersion;
import cncn.mochou.manage.model.MCCommission;
import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCMobileCode;
import cncn.mochou.manage.model.MCTypeConverInfo;
import cncn.mochou.manage.model.MCUser;

import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.SPHelp;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class MCUserManager {

    /**
     * Storage key for member info. It is public, so other classes can read or write it; this class
     * only reads it in getMemberInfo and blanks it in clearData.
     */
    public static final String MCMEMBER = "MCMEMBER";
    private static final String MCUPDATE_URL = "MCUPDATE_URL";
    private static final String MCUSER = "MCUSER";
    /**
     * volatile makes the fully built instance visible to other threads once getInstance assigns it
     * under the lock.
     */
    private static volatile MCUserManager instance;
    /**
     * In-memory copy of the user. null means it is not loaded yet or was cleared.
     */
    private MCUser user;
    private MCMemberInfo.ListBean mMemberInfo;
    private String updateUrl;

    public static MCUserManager getInstance() {
        // Double-checked locking. The outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer test from building two
        // instances.
        if (instance == null) {
            synchronized (MCUserManager.class) {
                if (instance == null) {
                    instance = new MCUserManager();
                }
            }
        }
        return instance;
    }

    public MCUser getUser() {
        // Storage is read only when nothing is cached. An empty stored string, as clearData
        // writes, leaves user null, so after clearData this returns null until login or setUser
        // runs.
        if (user == null) {
            String value = (String) SPHelp.getUserParam(MCUSER, "");
            if (!TextUtils.isEmpty(value))
                user = new Gson().fromJson(value, MCUser.class);
        }
        return user;
    }

    public void setUser(MCUser user) {
        this.user = user;
    }

    /**
     * All four arguments go into the map unchanged, under the keys mobile, user_type, use_to and
     * length.
     */
    public Observable<MCMobileCode> getCode(String phoneNum, String userType, String useTo, String length) {
        // The check runs when the method is called, not on subscribe. An offline caller gets
        // MCNoNetWorkException through onError instead of a thrown exception, and later changes in
        // connectivity are not seen by this Observable.
        if (AppContext.isNetworkAvailable() == false) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNum);
        map.put("user_type", userType);
        // Every request map built in this class sends the loopback address as ip.
        map.put("ip", "127.0.0.1");
        map.put("use_to", useTo);
        map.put("length", length);
        // flatMap re-emits each response unchanged, so subscribers receive exactly what
        // MCDataManager emits.
        return MCDataManager.getMobileCode(map).flatMap(new Func1<MCMobileCode, Observable<MCMobileCode>>() {
            @Override
            public Observable<MCMobileCode> call(MCMobileCode mobileCode) {
                return Observable.just(mobileCode);
            }
        });
    }

    /**
     * 重置密码接口
     */
    public Observable<MCTypeConverInfo> reset(String phoneNum, String inputMsg, String mCheckNum, String validKey, String validKeyEx) {
        if (AppContext.isNetworkAvailable() == false) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNum);
        map.put("ip", "127.0.0.1");
        map.put("password", inputMsg);
        // user_type is fixed to distributor here, while getCode takes it as an argument.
        map.put("user_type", "distributor");
        map.put("simulation", "app");
        // Argument names and keys differ: inputMsg is sent as password, mCheckNum as valid_key,
        // validKey as api_id and validKeyEx as app_secret.
        map.put("valid_key", mCheckNum);
        map.put("api_id", validKey);
        map.put("app_secret", validKeyEx);
        return MCDataManager.resetPass(map).flatMap(new Func1<MCTypeConverInfo, Observable<MCTypeConverInfo>>() {
            @Override
            public Observable<MCTypeConverInfo> call(MCTypeConverInfo mcRegisterInfo) {
                return Observable.just(mcRegisterInfo);
            }
        });
    }

    /**
     * 取回密码
     */
    public Observable<MCMemberInfo> pwd(String phoneNum, String oncestr, String code) {
        if (AppContext.isNetworkAvailable() == false) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNum);
        map.put("ip", "127.0.0.1");
        map.put("user_type", "distributor");
        map.put("simulation", "app");
        // oncestr is the same field name that MCMobileCode carries. It is sent together with the
        // code argument.
        map.put("oncestr", oncestr);
        map.put("code", code);
        return MCDataManager.pwd(map).flatMap(new Func1<MCMemberInfo, Observable<MCMemberInfo>>() {
            @Override
            public Observable<MCMemberInfo> call(MCMemberInfo pwdResponseInfo) {
                return Observable.just(pwdResponseInfo);
            }
        });
    }

    /**
     * 登陆接口
     */
    public Observable<MCUser> login(String phoneNum, String pwd) {
        if (AppContext.isNetworkAvailable() == false) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNum);
        map.put("ip", "127.0.0.1");
        map.put("simulation", "app");
        map.put("password", pwd);
        map.put("user_type", "distributor");
        return MCDataManager.login(map).flatMap(new Func1<MCUser, Observable<MCUser>>() {
            @Override
            public Observable<MCUser> call(MCUser mcLoginInfo) {
                // The user is cached before it is serialized with Gson under MCUSER. Both getUser
                // paths, the cached field and the stored string, then return this login until
                // clearData runs.
                setUser(mcLoginInfo);
                SPHelp.setUserParam(MCUSER, new Gson().toJson(mcLoginInfo));
                return Observable.just(mcLoginInfo);
            }
        });
    }

    /**
     * 获取登陆方式
     */
    public Observable<MCMemberInfo> roleLogin(String phoneNum, String pwd) {
        if (AppContext.isNetworkAvailable() == false) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNum);
        map.put("ip", "127.0.0.1");
        map.put("simulation", "app");
        map.put("password", pwd);
        // This request alone adds app=android. The android_app_uri in its response is what
        // getUpdateUrl later returns.
        map.put("app", "android");
        map.put("user_type", "distributor");
        return MCDataManager.roleLogin(map).flatMap(new Func1<MCMemberInfo, Observable<MCMemberInfo>>() {
            @Override
            public Observable<MCMemberInfo> call(MCMemberInfo roleLoginInfo) {
                // The URL is stored as well as set in memory, so it survives loss of the cached
                // field. clearData does not remove it.
                SPHelp.setAppParam(MCUPDATE_URL, roleLoginInfo.android_app_uri);
                setUpdateUrl(roleLoginInfo.android_app_uri);
                return Observable.just(roleLoginInfo);
            }
        });
    }

    /**
     * 修改名字
     */
    public void updateContanctName(String s) {
        // Precondition: user must already be loaded, by login, setUser or getUser. An empty name
        // changes nothing. A new name is written back under MCUSER, so a later reload from storage
        // keeps it.
        if (!s.equals("")) {
            user.setContact_name(s);
            SPHelp.setUserParam(MCUSER, new Gson().toJson(user));
        }
    }

    public Observable<MCAppVersion> checkUpdate() {
        if (AppContext.isNetworkAvailable() == false) {
            return Observable.error(new MCNoNetWorkException());
        }
        // Sends no request fields. The response passes through unchanged.
        return MCDataManager.checkUpdate()
                .flatMap(new Func1<MCAppVersion, Observable<MCAppVersion>>() {
                    @Override
                    public Observable<MCAppVersion> call(MCAppVersion appInfo) {
                        return Observable.just(appInfo);
                    }
                });
    }

    /**
     * 资金概览
     */
    public Observable<MCCommission> commission(String uid) {
        if (AppContext.isNetworkAvailable() == false) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> map = new HashMap<>();
        map.put("ip", "127.0.0.1");
        // uid comes from the caller and is not read from the cached user.
        map.put("uid", uid);
        map.put("user_type", "distributor");
        return MCDataManager.commission(map).flatMap(new Func1<MCCommission, Observable<MCCommission>>() {
            @Override
            public Observable<MCCommission> call(MCCommission commissionInfo) {
                return Observable.just(commissionInfo);
            }
        });
    }

    /**
     * Blanks the user and member caches and their stored strings. updateUrl and the MCUPDATE_URL
     * entry are left as they are.
     */
    public void clearData() {
        user = null;
        mMemberInfo = null;
        SPHelp.setUserParam(MCUSER, "");
        SPHelp.setAppParam(MCMEMBER, "");
    }

    public MCMemberInfo.ListBean getMemberInfo() {
        // Same lazy pattern as getUser, but it reads app parameters rather than user parameters.
        // setMemberInfo writes nothing to storage.
        if (mMemberInfo == null) {
            String value = (String) SPHelp.getAppParam(MCMEMBER, "");
            if (!TextUtils.isEmpty(value))
                mMemberInfo = new Gson().fromJson(value, MCMemberInfo.ListBean.class);
        }
        return mMemberInfo;
    }

    public void setMemberInfo(MCMemberInfo.ListBean infoBean) {
        mMemberInfo = infoBean;
    }

    public String getUpdateUrl() {
        // A stored empty string leaves updateUrl null, so each call reads storage again until a
        // URL is set. For example, before any roleLogin this returns null.
        if (updateUrl == null) {
            String value = (String) SPHelp.getAppParam(MCUPDATE_URL, "");
            if (!TextUtils.isEmpty(value))
                updateUrl = value;
        }
        return updateUrl;
    }


    public void setUpdateUrl(String url) {
        updateUrl = url;
    }

}
