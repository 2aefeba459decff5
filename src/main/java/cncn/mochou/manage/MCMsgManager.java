package cncn.mochou.manage;

import android.text.TextUtils;

import cncn.mochou.exception.MCNoNetWorkException;
import cncn.mochou.manage.model.MCMessageList;
import cncn.mochou.manage.model.MCMessageUnread;
import cncn.mochou.manage.model.MCTypeConverInfo;

import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.SPHelp;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Singleton that keeps the unread-message counts in memory and as JSON under the MCMESSAGEUNREAD
 * key. When offline, each request returns an error Observable without calling the server.
 * Otherwise it passes the server result through.
 */
public class MCMsgManager {
    private volatile static MCMsgManager instance;
    private static final String MCMESSAGEUNREAD = "MCMESSAGEUNREAD";
    private MCMessageUnread messageUnread;

    public static MCMsgManager getInstance() {
        if (instance == null) {
            synchronized (MCMsgManager.class) {
                if (instance == null) {
                    instance = new MCMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * page and type are sent as decimal strings, e.g. page 2 becomes "2". "ip" and "user_type" are
     * fixed for every message request.
     */
    public Observable<MCMessageList> msgList(String uid, int page, int type) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("ip", "127.0.0.1");
        params.put("page", page + "");
        params.put("type", type + "");
        params.put("user_type", "distributor");
        // The flatMap only re-emits the server object and does not transform it.
        return MCDataManager.msgList(params).flatMap(new Func1<MCMessageList, Observable<MCMessageList>>() {
            @Override
            public Observable<MCMessageList> call(MCMessageList object) {
                return Observable.just(object);
            }
        });
    }

    public Observable<MCTypeConverInfo> msgRead(String uid, String id) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("id", id);
        params.put("ip", "127.0.0.1");
        params.put("user_type", "distributor");
        return MCDataManager.msgRead(params).flatMap(new Func1<MCTypeConverInfo, Observable<MCTypeConverInfo>>() {
            @Override
            public Observable<MCTypeConverInfo> call(MCTypeConverInfo object) {
                return Observable.just(object);
            }
        });
    }


    public Observable<MCMessageUnread> msgUnRead(String uid) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new MCNoNetWorkException());
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("ip", "127.0.0.1");
        params.put("user_type", "distributor");
        return MCDataManager.msgUnRead(params).flatMap(new Func1<MCMessageUnread, Observable<MCMessageUnread>>() {
            @Override
            public Observable<MCMessageUnread> call(MCMessageUnread object) {
                // Stores the counts in memory and as JSON before emitting them, so a subscriber
                // reading the manager sees the new counts.
                MCMsgManager.getInstance().setMessageUnread(object);
                SPHelp.setAppParam(MCMESSAGEUNREAD, new Gson().toJson(object));
                return Observable.just(object);
            }
        });
    }

    /**
     * Loads from stored JSON only when nothing is held in memory. An empty stored string leaves
     * the result null.
     */
    public MCMessageUnread getMessageUnread() {
        if (messageUnread == null) {
            String mc_head_info = (String) SPHelp.getUserParam(MCMESSAGEUNREAD, "");
            if (!TextUtils.isEmpty(mc_head_info)) {
                messageUnread = new Gson().fromJson(mc_head_info, MCMessageUnread.class);
            }
        }
        return messageUnread;
    }

    public void setMessageUnread(MCMessageUnread messageUnread) {
        this.messageUnread = messageUnread;
    }

    public void updateCommissionMsg(int number) {
        // messageUnread must already be non-null, set through msgUnRead, setMessageUnread or
        // getMessageUnread, because the field is used directly. Storage is written only when the
        // count changes.
        if (messageUnread.total_commission != number) {
            messageUnread.total_commission = number;
            SPHelp.setAppParam(MCMESSAGEUNREAD, messageUnread);
        }
    }

    public void updateOrderMsg(int number) {
        // Same rule as updateCommissionMsg: needs non-null counts and writes only on change.
        if (messageUnread.total_order != number) {
            messageUnread.total_order = number;
            SPHelp.setAppParam(MCMESSAGEUNREAD, messageUnread);
        }
    }

    public void updateSystemMsg(int number) {
        // Same rule as updateCommissionMsg: needs non-null counts and writes only on change.
        if (messageUnread.total_system != number) {
            messageUnread.total_system = number;
            SPHelp.setAppParam(MCMESSAGEUNREAD, messageUnread);
        }
    }

    /**
     * Drops the in-memory counts, so the next getMessageUnread goes back to storage.
     */
    public void clearData(){
        messageUnread = null;
        SPHelp.setUserParam(MCMESSAGEUNREAD, "");
    }

}
