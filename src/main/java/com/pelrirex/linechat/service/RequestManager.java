/*
 * Builds the login packet that `LineChatService`'s socket client sends right after the connection
 * opens. It reads the stored user's type, uid and token, adds the same device fields the service
 * attaches to ordinary requests, and returns the finished JSON string. It keeps no state beyond
 * its logger, and it is reached through a lazily created shared instance.
 */
package com.pelrirex.linechat.service;

import android.content.Context;
import android.os.Build;

import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.util.Logger;
import com.pelrirex.linechat.util.DeviceUtils;
import com.google.gson.Gson;

import java.util.HashMap;

public class RequestManager {
    private static final String TAG = "RequestManager";

    private static volatile RequestManager instance;

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private Logger logger = new Logger(RequestManager.class);

    /**
     * Returns a complete packet rather than a map, because the caller sends it with `sendRequest`
     * and so skips `sendNormal`'s wrapping and login gate. The login command id is 259. The
     * sequence number is the one the caller took from the socket client.
     */
    public String syncLogin(Context context, long seqId) {
        // 与 LineChatService.JWebSocketClient.sendNormal 参数对应
        HashMap<String, Object> dataParam = new HashMap<>();
        // 1. [data]中的参数
        UserInfo loginUserInfo = LocalPrefeDao.getLoginUserInfo(context.getApplicationContext());
        dataParam.put("user_type", loginUserInfo.getType());
        dataParam.put("login_id", loginUserInfo.getUid());
        dataParam.put("token", loginUserInfo.getToken());
        // 2. 上传的数据
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd_id", 259);
        params.put("seq_id", seqId);
        // The user fields and the device fields share one flat `data` object. A key in both would
        // keep the device value, because the device fields are written last.
        params.put("data", addCommonHeader(context, dataParam));
        String json = new Gson().toJson(params);


        // 不记录含令牌的完整参数
        logger.d("LineChatService[RequestManager]同步登录上传参数：seq_id=" + seqId);
        return json;
    }


    /**
     * 添加公共参数
     *
     * @param parameter 参数
     */
    private HashMap<String, Object> addCommonHeader(Context context, HashMap<String,
            Object> parameter) {
        if (parameter == null) {
            parameter = new HashMap<>();
        }
        parameter.put("client_type", 18);
        parameter.put("client_model", Build.MODEL);
        parameter.put("os_ver", Build.VERSION.RELEASE);
        parameter.put("app_ver", LocalPrefeDao.getAppCurrentVersionName(context));
        parameter.put("uuid", DeviceUtils.getUuid(context));
        // The map is copied and `token` is removed only from the copy, so the log line leaves out
        // the token while the returned map still carries it.
        HashMap<String, Object> logged = new HashMap<>(parameter);
        logged.remove("token");
        logger.d("LineChatService[RequestManager]上传的基础参数："+logged.toString());
        return parameter;
    }

}
