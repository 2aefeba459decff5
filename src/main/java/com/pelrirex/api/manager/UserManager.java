/*
 * Keeps the current user account for the app and wraps the account-related server calls as RxJava
 * Observables. One singleton holds the User, which getUser loads lazily from user preferences as a
 * JSON string. login and signUp store the returned user, the update methods change and persist
 * single fields, and clearCache wipes it. Every network method first checks connectivity and, when
 * offline, returns an error Observable carrying NoNetWorkException instead of calling DataManager;
 * otherwise it builds a parameter map and returns the DataManager stream. A browser user agent is
 * captured once from a WebView, extended with app name, channel and version, kept in app
 * preferences, and sent with login, signUp and the cookie request.
 */
package com.pelrirex.api.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.AvatarInfo;
import com.pelrirex.api.manager.model.CertsData;
import com.pelrirex.api.manager.model.Cookie;
import com.pelrirex.api.manager.model.MyInfo;
import com.pelrirex.api.manager.model.SerTime;
import com.pelrirex.api.manager.model.Smrz;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.manager.model.web.WebCookieInfo;
import com.pelrirex.api.utils.DES;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public class UserManager extends WithClearBaseManager {

    /**
     * Log tag, used when the manifest metadata lookup in getAppMetaData fails.
     */
    private static final String TAG = "UserManager";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static UserManager instance = null;

    /**
     * Preference key of the stored user record. getUser expects a JSON string there, and
     * clearCache resets it to an empty string.
     */
    private static final String USER = "USER";

    /**
     * Key of the composed user agent in app-level preferences. saveUserAgent writes it and
     * clearCache empties it.
     */
    private static final String SP_USER_AGENT = "user_agent";

    /**
     * In-memory copy of the current user. It stays null until getUser restores it, setUser assigns
     * it, or a login or sign-up succeeds.
     */
    private User user;

    public static UserManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public User getUser() {
        // Storage is read only while memory is empty. An empty stored string leaves the field
        // null, so after clearCache this returns null until the next login.
        if (user == null) {
            String userString = (String) SPHelp.getUserParam(USER, "");
            if (!TextUtils.isEmpty(userString)) {
                user = new Gson().fromJson(userString, User.class);
            }
        }
        return user;
    }

    public String getUid() {
        // Returns "" rather than null when no user can be restored, so callers can put the result
        // straight into request parameters.
        if (getUser() == null) {
            return "";
        }
        return getUser().uid;
    }

    public void setUser(User user) {
        // Changes memory only and persists nothing, so after a restart getUser restores whatever
        // record was last stored.
        this.user = user;
    }

    /**
     * 登陆
     *
     * @param name
     * @param pass
     * @return
     */
    public Observable<User> login(String name, String pass) {
        // The failure is delivered through the Observable rather than thrown, so subscribers
        // handle being offline in onError like any other request error.
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("user", name);
        params.put("pass", pass);
        // The user agent is read from preferences, so it is the empty default unless saveUserAgent
        // has run.
        params.put("user_agent", getInstance().getUserAgent());
        params.put("accept_language", "gbk");
        return DataManager.login(params).flatMap(new Func1<User, Observable<User>>()  {

            @Override
            public Observable<User> call(User user) {
                // The user is cached and then persisted as JSON, so getUser answers from memory
                // now and can rebuild the same user after a restart.
                setUser(user);
                SPHelp.setUserParam(USER, new Gson().toJson(user));
                return Observable.just(user);
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param phone
     * @param type
     * @return
     */
    public Observable<TypeConverInfo> getPhoneCertCode(String phone, int type) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        // The flatMap re-emits each response unchanged. Unlike login, nothing is stored locally.
        return DataManager.getPhoneCertCode(phone, type).flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>()  {

            @Override
            public Observable<TypeConverInfo> call(TypeConverInfo TypeConverInfo) {
                return Observable.just(TypeConverInfo);
            }
        });
    }

    /**
     * 校验验证码
     *
     * @param phone
     * @param certCode
     * @param type
     * @return
     */
    public Observable<TypeConverInfo> checkPhoneCertCode(String phone, String certCode, int type) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        // DataManager takes type before certCode, the reverse of this method's own parameter
        // order.
        return DataManager.checkPhoneCertCode(phone, type, certCode)
            .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {

                @Override public Observable<TypeConverInfo> call(TypeConverInfo
                    loginInfoBeanInfo) {
                    return Observable.just(loginInfoBeanInfo);
                }
            });
    }


    /**
     * 重置密码-忘记密码
     * @param phone
     * @param certCode
     * @param newPassword
     * @return
     */
    public Observable<TypeConverInfo> resetPwd(String phone, String certCode, String
        newPassword) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        // No uid is involved, so this can run before any user is loaded.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("certCode", certCode);
        params.put("newPassword", newPassword);
        return DataManager.resetPwd(params).flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>()  {

            @Override public Observable<TypeConverInfo> call(TypeConverInfo
                loginInfoBeanInfo) {
                return Observable.just(loginInfoBeanInfo);
            }
        });
    }

    /**
     * 注册
     *
     * @param phone 手机号
     * @param certCode 验证吗
     * @param role 角色
     * @param company 公司
     * @param locate 地区
     * @param name 姓名
     * @param invUid
     * @param password 密码
     * @return
     */
    public Observable<User> signUp(String phone, String certCode, int role, String company, int
        locate,
        String name, String invUid, String password) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("certCode", certCode);
        params.put("role", String.valueOf(role));
        params.put("company", company);
        params.put("locate", String.valueOf(locate));
        params.put("name", name);
        params.put("password", password);
        // invUid is sent under the key invUID only when it is non-empty; both null and "" leave
        // the key out.
        if (!TextUtils.isEmpty(invUid)) {
            params.put("invUID", invUid);
        }
        params.put("user_agent", getInstance().getUserAgent());
        params.put("accept_language", "gbk");
        return DataManager.signUp(params).flatMap(new Func1<User, Observable<User>>()  {

            @Override
            public Observable<User> call(User user) {
                // As in login, the new account becomes the current user in memory and in storage.
                setUser(user);
                SPHelp.setUserParam(USER, new Gson().toJson(user));
                return Observable.just(user);
            }
        });
    }

    public Observable<TypeConverInfo> uuidRegister(String uid, String type) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        try {
            // DEVICE_ID is trimmed and then DES-encrypted. If encryption throws, the stack trace
            // is printed and the request still goes out without a uuid key.
            params.put("uuid", DES.encryptDES(AppContext.DEVICE_ID.trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("uid", uid);
        params.put("type", type);
        return DataManager.uuidRegister(params).flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>()  {

            @Override
            public Observable<TypeConverInfo> call(TypeConverInfo user) {
                return Observable.just(user);
            }
        });

    }

    /**
     * 开通游客
     * @return
     */
    public Observable<TypeConverInfo> openYouke() {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        // Takes no parameters and passes the server result through unchanged.
        return DataManager.openYouke()
            .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {

                @Override public Observable<TypeConverInfo> call(TypeConverInfo openPredictBean) {
                    return Observable.just(openPredictBean);
                }
            });
    }

    /**
     * sp 保存系统useragent
     */
    public void saveUserAgent() {
        // Builds a throwaway WebView only to read the platform default user agent, appends the app
        // suffix and trims it. Because it constructs a WebView, this must run on the main thread.
        SPHelp.setAppParam(SP_USER_AGENT,
            replaceUserAgent(new WebView(AppContext.getContext()).getSettings().getUserAgentString())
                .trim());
    }

    /**
     * sp 拿到useragent
     *
     * @return
     */
    public String getUserAgent() {
        // String.valueOf turns the stored value into text. Before saveUserAgent has run, or after
        // clearCache, this is the empty default.
        return String.valueOf(SPHelp.getAppParam(SP_USER_AGENT, ""));
    }

    /**
     * 拼接userAgent
     *
     * @param ua
     * @return
     */
    public String replaceUserAgent(String ua) {
        String separator = "/";
        String name = "Xinlvtong4Android";
        String version = AppContext.APP_VERSION_NAME;
        // The fixed name is joined by the separator to the channel, then "/version(code)" follows.
        // For example, ua "UA", channel "C", version name "2.1" and version code 21 give "UA", a
        // space, the name, then "/C/2.1(21)". A missing channel prints as "null".
        return String.format("%s %s%s%s/%s(%s)", ua, name, separator,
            getAppMetaData(AppContext.getContext(), "UMENG_CHANNEL"), version,
            AppContext.APP_VERSION_CODE);
    }

    /**
     * 获得AndroidManifest.xml中Application的自定义数据
     */
    public String getAppMetaData(Context context, String key) {
        // Starting from "" means that a null context, an empty key or a failed lookup all yield an
        // empty string.
        String resultData = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return resultData;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString returns null when the key is absent or its value is not
                        // a String, so the result can be null despite the "" default.
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught; it is logged and the current resultData is
            // returned.
            NetWorkLog.e(TAG, e + "");
        }
        return resultData;
    }

    /**
     * 获取用户信息
     * @return
     */
    public Observable<MyInfo> getMyInfo() {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        // Reads the user field directly without going through getUser, so a user must already be
        // in memory before this call.
        params.put("tuid", user.uid);
        return DataManager.myInfo(params).flatMap(new Func1<MyInfo, Observable<MyInfo>>()  {

            @Override
            public Observable<MyInfo> call(MyInfo user) {
                return Observable.just(user);
            }
        });
    }


    /**
     * 个性化设置
     *
     * @param contactName
     * @param nickName
     * @param qq
     * @param selfIntro
     * @param jobTime
     * @param dept
     * @param jobTitle
     * @return
     */
    public Observable<TypeConverInfo> updateMyInfo(String contactName, String nickName, String qq,
        String selfIntro,
        String jobTime, String dept, String jobTitle, String zoneId, String contactTel, String fax) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        // Null arguments are left out of the map, so only the fields the caller gives are sent; an
        // empty string still counts as given and is sent.
        Map<String, String> params = new HashMap<>();
        if (contactName != null) {
            params.put("contact_name", contactName);
        }
        if (nickName != null) {
            params.put("nickname", nickName);
        }
        if (qq != null) {
            params.put("qq", qq);
        }
        if (selfIntro != null) {
            params.put("self_intro", selfIntro);
        }
        if (jobTime != null) {
            params.put("job_time", jobTime);
        }
        if (dept != null) {
            params.put("dept", dept);
        }
        if (jobTitle != null) {
            params.put("job_title", jobTitle);
        }
        if (zoneId != null) {
            params.put("zone_id", zoneId);
        }
        if(contactTel != null){
            params.put("contact_tel", contactTel);
        }
        if (fax != null) {
            params.put("fax", fax);
        }
        // The uid goes as a separate argument and is not part of the field map.
        return DataManager.updateMyinfo(user.uid, params)
            .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {

                @Override public Observable<TypeConverInfo> call(TypeConverInfo
                    loginInfoBeanInfo) {
                    return Observable.just(loginInfoBeanInfo);
                }
            });
    }

    @Override
    void clearCache() {
        // With memory cleared and "" stored, the next getUser returns null. The user agent is
        // emptied too, so saveUserAgent must run again before requests that send it.
        user = null;
        SPHelp.setAppParam(SP_USER_AGENT, "");
        SPHelp.setUserParam(USER, "");
    }

    public void update(int route_to_youke_role) {
        // Each update method writes into the cached user and then persists the whole record. None
        // of them calls getUser, so the user field must be non-null first.
        user.route_to_youke_role = route_to_youke_role;
        SPHelp.setUserParam(USER, user);
    }

    public void updateJifen(String jifen){
        // The write is skipped only when the stored value equals the new one.
        if(!TextUtils.equals(user.jifen, jifen)){
            user.jifen = jifen;
            SPHelp.setUserParam(USER, user);
        }
    }

    public void updateCertMask(int certmask){
        // Unlike updateJifen, this writes and persists even when the value is unchanged.
        user.certMask = certmask;
        SPHelp.setUserParam(USER, user);
    }

    public void updateCertProcessingMask(int certProcessingMask){
        user.certProcessingMask = certProcessingMask;
        SPHelp.setUserParam(USER, user);
    }

    public void updateCertFailedMask(int certFailedMask){
        user.certFailedMask = certFailedMask;
        SPHelp.setUserParam(USER, user);
    }

    public void updateJinbi(String jinbi){
        // A null stored value always counts as changed. Otherwise the same equality test as
        // updateJifen applies.
        if(user.jinbi == null || !user.jinbi.equals(jinbi)){
            user.jinbi = jinbi;
            SPHelp.setUserParam(USER, user);
        }
    }

    public void updateBalance(String balance){
        // Stored and persisted unconditionally, with no equality check.
        user.balance = balance;
        SPHelp.setUserParam(USER, user);
    }

    public void updateCouponBalance(String couponBalance){
        user.couponBalance = couponBalance;
        SPHelp.setUserParam(USER, user);
    }

    public void updateGuwenLevel(String guwen_level){
        // TextUtils.equals treats two nulls as equal, so setting null over null skips the write.
        if(!TextUtils.equals(user.guwen_level, guwen_level)){
            user.guwen_level = guwen_level;
            SPHelp.setUserParam(USER, user);
        }
    }

    public void updateDaoyouLevel(int daoyou_rank){
        // A plain int comparison; the record is persisted only when the rank actually changes.
        if(user.daoyou_rank != daoyou_rank){
            user.daoyou_rank = daoyou_rank;
            SPHelp.setUserParam(USER, user);
        }
    }

    public void updateAvatar(String avatar){
        // Stored and persisted unconditionally.
        user.avatar = avatar;
        SPHelp.setUserParam(USER, user);
    }

    public void updateContactName(String contact_name){
        // Same skip-if-equal rule as updateGuwenLevel.
        if(!TextUtils.equals(user.contact_name, contact_name)){
            user.contact_name = contact_name;
            SPHelp.setUserParam(USER, user);
        }
    }

    public void updateCompany(String company){
        if(!TextUtils.equals(user.company, company)){
            user.company = company;
            SPHelp.setUserParam(USER, user);
        }
    }

    public void updateHomePage(String homePage) {
        // Persisted even when unchanged.
        user.homepage = homePage;
        SPHelp.setUserParam(USER, user);
    }

    /**
     * 获取 WebView 认证 Cookie
     */
    public Observable<WebCookieInfo> fetchWebAuthCookie() {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        // Sends the stored user agent and the same language value that login and signUp use.
        return DataManager.fetchWebAuthCookie(getUserAgent(), "gbk")
            .flatMap(new Func1<WebCookieInfo, Observable<WebCookieInfo>>() {
                @Override
                public Observable<WebCookieInfo> call(WebCookieInfo webCookieInfo) {
                    return Observable.just(webCookieInfo);
                }
            });
    }

    public void updateCookies(List<Cookie> cookies) {
        // Replaces the whole cookie list, not individual entries, and persists the record.
        user.cookies = cookies;
        SPHelp.setUserParam(USER, user);
    }

    /**
     * 询价单
     *
     * @param supplierId
     * @return
     */
    public Observable<TypeConverInfo> getB2bAskPrice(String supplierId) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        // The uid comes from the user field, so a user must be loaded first.
        params.put("uid", user.uid);
        params.put("supplier_id", supplierId);
        return DataManager.getB2bAskPrice(params)
            .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {

                @Override
                public Observable<TypeConverInfo> call(
                    TypeConverInfo marketSupplierBasicInfoBean) {
                    return Observable.just(marketSupplierBasicInfoBean);
                }
            });
    }

    /**
     * 实名认证
     *
     * @return
     */
    public Observable<Smrz> smrz() {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        // Passes only the cached uid, and the result is emitted as received.
        return DataManager.smrz(user.uid).flatMap(new Func1<Smrz, Observable<Smrz>>()  {

            @Override
            public Observable<Smrz> call(Smrz smrz) {
                return Observable.just(smrz);
            }
        });
    }

    /**
     * 修改密码
     *
     * @return
     */
    public Observable<TypeConverInfo> changePwd(String oldPassword, String newPassword) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        // Both passwords go as given, under the keys oldpw and newpw; the uid travels separately.
        params.put("oldpw", oldPassword);
        params.put("newpw", newPassword);
        return DataManager.changePwd(user.uid, params).flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>()  {

            @Override
            public Observable<TypeConverInfo> call(TypeConverInfo resultBeanInfo) {
                return Observable.just(resultBeanInfo);
            }
        });
    }

    public void updateAuthFlag(int authFlag) {
        // Stored and persisted unconditionally.
        user.auth_flag = authFlag;
        SPHelp.setUserParam(USER, user);
    }

    /**
     * 绑定手机号
     *
     * @return
     */
    public Observable<TypeConverInfo> activeMobile(String phone, String certCode) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("certCode", certCode);
        // The uid comes from the user field, which must be non-null.
        return DataManager.activeMobile(user.uid, params)
            .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {

                @Override public Observable<TypeConverInfo> call(TypeConverInfo resultBeanInfo) {
                    return Observable.just(resultBeanInfo);
                }
            });
    }

    public Observable<TypeConverInfo> feedBack(String osVersion, String content){
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("os_version", osVersion);
        // Unlike uuidRegister, this sends the raw device id, without trimming or encryption.
        params.put("uuid", AppContext.DEVICE_ID);
        params.put("content", content);

        // Goes through getUser, so the user is restored from storage if memory is empty.
        return DataManager.feedBack(UserManager.getInstance().getUser().uid, params)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {

                    @Override
                    public Observable<TypeConverInfo> call(
                            TypeConverInfo typeConverInfo) {
                        return Observable.just(typeConverInfo);
                    }
                });
    }

    /**
     * 用户头像
     * @param filePath
     * @return
     */
    public Observable<AvatarInfo> uploadAvatar(String filePath) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        File file = new File(filePath);
        // A missing file ends in an ErrorThrowable with code -1 before anything is uploaded.
        if (!file.exists()) {
            return Observable.error(new ErrorThrowable(-1, "图片不存在"));
        }

        Map<String, RequestBody> params = new HashMap<>();
        // The quote characters in the key close the part name and add a filename of icon.png when
        // the key is written inside a name="..." header value.
        params.put("filedata\"; filename=\"icon.png", RequestBody.create(MediaType.parse("multipart/form-data"), file));
        params.put("v", RequestBody.create(null, AppContext.APP_VERSION_NAME));
        // Unix time in whole seconds; for example, 1700000000123 ms becomes "1700000000".
        params.put("time", RequestBody.create(null, String.valueOf(System.currentTimeMillis() / 1000)));
        // Read through getUser, which restores the user from storage if needed.
        params.put("tuid", RequestBody.create(null, UserManager.getInstance().getUser().uid));
        NetWorkLog.d("Retrofit", "filePath =  " + filePath);
        return DataManager.uploadAvatar(params)
                .flatMap(new Func1<AvatarInfo, Observable<AvatarInfo>>() {

                    @Override public Observable<AvatarInfo> call(
                            AvatarInfo avatarInfo) {
                        return Observable.just(avatarInfo);
                    }
                });
    }

    public Observable<TypeConverInfo> uploadCertData(int certType,
                                               String path,
                                               String realname,
                                               String id_card,
                                               String pub_date,
                                               String address,
                                               String legal_CEO,
                                               String cert_id,
                                               int cert_range,
                                               String expire_date,
                                               String guideID,
                                               int guideClass,
                                               int rank,
                                               String lang){
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        File file = new File(path);
        if (!file.exists()) {
            return Observable.error(new ErrorThrowable(-1, "图片不存在"));
        }

        // The file part is built once and then stored under the same quoted key as in
        // uploadAvatar.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        Map<String, RequestBody> params = new HashMap<>();
        params.put("filedata\"; filename=\"icon.png", requestBody);
        params.put("cert_type", RequestBody.create(null, String.valueOf(certType)));

        // Each field group is added only when all of its values are non-null. A partly filled
        // group is dropped as a whole.
        if(realname != null && id_card != null) {
            params.put("realname", RequestBody.create(null, realname));
            params.put("id_card", RequestBody.create(null, id_card));
        }
        if(pub_date != null && address != null && legal_CEO != null) {
            params.put("pub_date", RequestBody.create(null, pub_date));
            params.put("address", RequestBody.create(null, address));
            params.put("legal_CEO", RequestBody.create(null, legal_CEO));
        }
        // A cert_range of -1 keeps this group out. pub_date can be put by up to three groups,
        // always with the same value, and the HashMap keeps a single entry.
        if(cert_range != -1  && cert_id != null  && pub_date != null) {
            params.put("pub_date", RequestBody.create(null, pub_date));
            params.put("cert_range", RequestBody.create(null, String.valueOf(cert_range)));
            params.put("cert_id", RequestBody.create(null, cert_id));
        }
        if(pub_date != null  && expire_date != null){
            params.put("pub_date", RequestBody.create(null, pub_date));
            params.put("expire_date", RequestBody.create(null, expire_date));
        }
        // guideClass and rank must both be positive. For example, rank 0 drops guideID, class,
        // rank and lang together.
        if(guideID != null && guideClass > 0 && rank > 0  && lang != null){
            params.put("guideID", RequestBody.create(null, guideID));
            params.put("class", RequestBody.create(null, String.valueOf(guideClass)));
            params.put("rank", RequestBody.create(null, String.valueOf(rank)));
            params.put("lang", RequestBody.create(null, lang));
        }
        NetWorkLog.d("Retrofit", "path =  " + path);
        NetWorkLog.d("Retrofit", "cert_type =  " + certType);
        // The uid is read from the user field directly.
        return DataManager.uploadCertData(user.uid, params)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {

                    @Override public Observable<TypeConverInfo> call(
                            TypeConverInfo typeConverInfo) {
                        return Observable.just(typeConverInfo);
                    }
                });
    }

    /**
     * 获取认证状态
     * @return
     */
    public Observable<CertsData> getCertStatue(){
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        // Uses the cached uid and emits the certificate data unchanged.
        return DataManager.getCertData(user.uid).flatMap(new Func1<CertsData, Observable<CertsData>>()  {

            @Override
            public Observable<CertsData> call(CertsData certsData) {
                return Observable.just(certsData);
            }
        });
    }

    public Observable<SerTime> getSerTime(){
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        // Subscribers receive the server's SerTime object as it arrived.
        return DataManager.getTime().flatMap(new Func1<SerTime, Observable<SerTime>>() {
            @Override
            public Observable<SerTime> call(SerTime serTime) {
                Long apiTime = System.currentTimeMillis() / 1000;
                Long timeDifference = apiTime - Long.valueOf(serTime.time);
                return Observable.just(serTime);
            }
        });
    }
}
