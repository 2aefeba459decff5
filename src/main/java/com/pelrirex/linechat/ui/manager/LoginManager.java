/*
 * Turns a login reply into sticky EventBus events and clears local chat state on logout.
 * updateLoginStatus reads the JSON code and posts LOGIN_SUCCESSD, LOGIN_FAILED or nothing. logOut
 * wipes stored chats, conversations and login fields, then posts LOGIN_OUT. The events are sticky,
 * so a subscriber that registers later still receives the latest status.
 */
package com.pelrirex.linechat.ui.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.linechat.greendao.GreenDaoManager;
import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.linechat.util.IBaseDefine;
import com.pelrirex.linechat.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private Logger logger = new Logger(LineChatService.class);
    private static volatile LoginManager instance = null;

    /**
     * Double-checked locking; the volatile field lets other threads see a fully built instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only a code equal to LOGIN_SUCCESSD's index, or exactly -1, posts an event, and any other
     * code posts nothing. Malformed JSON or a missing code posts LOGIN_FAILED through the catch,
     * and a null or empty reply returns without posting.
     */
    public void updateLoginStatus(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(result);
            int code = data.getInt("code");
            if (code == IBaseDefine.LoginStatus.LOGIN_SUCCESSD.getIndex()) {
                EventBus.getDefault().postSticky(IBaseDefine.LoginStatus.LOGIN_SUCCESSD);
            } else if (code == -1) {
                EventBus.getDefault().postSticky(IBaseDefine.LoginStatus.LOGIN_FAILED);
            }
        } catch (JSONException e) {
            logger.e("[updateLoginStatus]"+e);
            EventBus.getDefault().postSticky(IBaseDefine.LoginStatus.LOGIN_FAILED);
        }
    }

    public void logOut(Context context) {
        GreenDaoManager.getInstance(context).deleteAllChat();
        GreenDaoManager.getInstance(context).deleteAllConversation();
        LocalPrefeDao.setConversationDateNewLocal(context, "");
        LocalPrefeDao.setLoginRelate(context, "", "", "","", 1);
        EventBus.getDefault().postSticky(IBaseDefine.LoginStatus.LOGIN_OUT);
    }
}
