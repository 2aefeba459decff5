/*
 * Base class for message screens that talk to the chat service. On creation it stores the
 * logged-in user's details for the chat layer, binds to LineChatService and registers with
 * EventBus. List, history and read-receipt requests go through LineChatApiService using the binder
 * received on connection. Replies arrive as ServerResponse events and are passed by command id to
 * the subclass's reloadData as either a whole-list or single-item update. onDestroy undoes both
 * the binding and the registration.
 */
package com.pelrirex.xunjia.ui.message.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.service.LineChatApiService;
import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.linechat.ui.LineChatActivity;
import com.pelrirex.linechat.ui.model.ServerResponse;
import com.pelrirex.network.utils.NetWorkLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class LineChatFragment extends BaseFuncFragment {
    private static final String TAG = "LineChatService[LineChatFragment]";
    /**
     * Stays null until onServiceConnected runs, so any request sent before the connection passes a
     * null binder to LineChatApiService.
     */
    private LineChatService.LocalBinder localBinder;
    private ServiceConnection mServiceConnection;

    /**
     * Copies the uid, token, contact name and a uid-based avatar address into the chat layer's
     * local preferences. onCreate calls it before binding the service.
     */
    private void initUser() {
        User user = UserManager.getInstance().getUser();
        String iconUrl = Util.getIconUrlByUid(user.uid, "http://www.travelapp.example/uploads/photos/%s/m_%s.png");
        LocalPrefeDao.setLoginRelate(
            getActivity(),
            user.uid,
            user.token,
            user.contact_name,
            iconUrl,
            1);
    }

    public void bindService() {
        NetWorkLog.d(TAG, "bindService !!!");
        Intent intent = new Intent(getActivity(), LineChatService.class);
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                NetWorkLog.d(TAG, "onServiceConnected(" + name + "," + service + ")");
                // The cast works only because the bound service is LineChatService and its binder
                // is a LocalBinder. The first list request waits until here so that the binder
                // exists when it is sent.
                localBinder = (LineChatService.LocalBinder) service;
                onRefresh(true);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                NetWorkLog.d(TAG, "onServiceDisconnected(" + name + ")");
            }
        };
        getActivity().bindService(intent, mServiceConnection,
            Context.BIND_AUTO_CREATE);
    }

    /**
     * Passes the negation of isReresh, so true sends false and false sends true. The request size
     * is TYPE_LINE_CHAT's count.
     */
    public void onRefresh(boolean isReresh) {
        LineChatApiService
            .getInstance(getActivity())
            .cidBuddyListRecentContactSessionRequest(
                localBinder, TypeBusMsg.TYPE_LINE_CHAT.getCount(), !isReresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetWorkLog.d(TAG, "onCreate(" + savedInstanceState + ")");
        initUser();
        bindService();
        // Paired with the unregister call in onDestroy; without that call EventBus would keep
        // delivering events to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetWorkLog.d(TAG, "onDestroy()");
        unBindService();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs for each ServerResponse posted to the default EventBus. Only 514 and 769 check
     * isSuccess, 772 reloads whether or not it succeeded, and 513, 770 and unknown ids are only
     * logged.
     */
    @Subscribe
    public void onCallByLineChat(final ServerResponse serverResponse) {
        NetWorkLog.d(TAG, "cmdid=" + serverResponse.getCmdId());
        switch (serverResponse.getCmdId()) {
            case 513:
                NetWorkLog.d(TAG, "获取列表回执！");
                break;
            case 514:
                if (serverResponse.isSuccess()) {
                    NetWorkLog.d(TAG, "获取列表成功！");
                    reloadData(serverResponse, RefreshMethod.UPDATE_LIST);
                } else {
                    NetWorkLog.d(TAG, "获取列表失败！");
                }
                break;
            case 769:
                if (serverResponse.isSuccess()) {
                    NetWorkLog.d(TAG, "收到最新数据成功！");
                    reloadData(serverResponse, RefreshMethod.UPDATE_ITEM);
                }
                break;
            case 770:
                NetWorkLog.d(TAG, "收到消息回执！");
                break;
            case 772:
                reloadData(serverResponse, RefreshMethod.UPDATE_LIST);
                break;
            default:
                break;
        }
    }

    /**
     * The second argument is UPDATE_LIST for a 514 or 772 response and UPDATE_ITEM for a 769
     * response.
     */
    protected abstract void reloadData(ServerResponse serverResponse, RefreshMethod updateList);

    /**
     * Each constant carries a fixed numeric code and a display label.
     */
    public enum RefreshMethod {
        UPDATE_LIST(0, "更新列表"),
        UPDATE_ITEM(1, "更新ITEM项");

        private int code;
        private String name;

        RefreshMethod(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Sends a read acknowledgement for the given conversation id through the bound service.
     */
    public void cidMsgReadAck(String cid) {
        LineChatApiService
            .getInstance(getActivity())
            .cidMsgReadAck(localBinder, cid);
    }

    public void unBindService() {
        NetWorkLog.d(TAG, "unBindService !!!");
        // Skips unbinding when bindService never created a connection.
        if (mServiceConnection != null) {
            getActivity().unbindService(mServiceConnection);
        }
    }

    /**
     * Unlike onRefresh, this passes a starting sequence id first and then the page size.
     */
    public void getHistory(long startSeqid) {
        LineChatApiService
            .getInstance(getActivity())
            .cidBuddyListRecentContactSessionRequest(
                localBinder, startSeqid, TypeBusMsg.TYPE_LINE_CHAT.getCount());
    }

    public void enterLineChat(WithChatInfo info) {
        UserInfo userInfo = new UserInfo();
        userInfo.setType(info.getConversationListInfo().getTo_type());
        userInfo.setName(info.getConversationListInfo().getName());
        userInfo.setAvatar(info.getConversationListInfo().getImg());
        // Picks the other party in the chat. If the current user sent the latest message, the peer
        // is its recipient (tid); otherwise it is the sender (fid). For example, user "7" with fid
        // "7" and tid "9" gives uid "9". Only chat rows carry a ConversationListInfo.
        if (UserManager.getInstance().getUser().uid.equals(info.getConversationListInfo().getLatest().getFid())) {
            userInfo.setUid(info.getConversationListInfo().getLatest().getTid());
        } else {
            userInfo.setUid(info.getConversationListInfo().getLatest().getFid());
        }
        Intent chatIntent = new Intent(getActivity(), LineChatActivity.class);
        chatIntent.putExtra("OtherUser", userInfo);
        chatIntent.putExtra("ConversationListInfo", info.getConversationListInfo());
        getActivity().startActivity(chatIntent);
    }
}
