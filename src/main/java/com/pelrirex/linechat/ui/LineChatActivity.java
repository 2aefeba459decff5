/*
 * Runs one chat conversation screen on top of BaseChatActivity. It binds to LineChatService and,
 * once the binder arrives, asks LineChatApiService for the latest page of history. Typed text and
 * picked or captured photos become ChatInfo entries that are appended to chatInfoList, stored
 * through GreenDaoManager and sent through the binder; photos are first uploaded through
 * UploadManager and then sent with the returned URL. Server replies arrive as ServerResponse
 * events in the @Subscribe handler. Each handler changes chatInfoList on the UI thread and then
 * refreshes the adapter through updateLineChatAdapter. localBinder is shared by every sending path
 * and stays null until the service connects.
 */
package com.pelrirex.linechat.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelrirex.linechat.R;
import com.pelrirex.linechat.greendao.GreenDaoManager;
import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.service.LineChatApiService;
import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.linechat.service.UploadManager;
import com.pelrirex.linechat.ui.model.EnumOutSide;
import com.pelrirex.linechat.ui.model.LineChatMedia;
import com.pelrirex.linechat.ui.model.LineChatMessage;
import com.pelrirex.linechat.ui.model.ServerResponse;
import com.pelrirex.linechat.ui.model.UploadPicResponse;
import com.pelrirex.linechat.util.BitmapUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LineChatActivity extends BaseChatActivity implements View.OnClickListener {
    /**
     * Input longer than this many characters, counted after trimming, is refused with a toast
     * instead of being sent.
     */
    private static final int SEND_STR_MAX_LENGTH = 200;
    /**
     * Number of messages asked for in the history request made when the service connects.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Set in onServiceConnected and passed to every LineChatApiService call; it is null until the
     * connection is made, so any send before then passes null.
     */
    private LineChatService.LocalBinder localBinder;

    @Override
    protected void initChatService() {
        Intent bindService = new Intent(this, LineChatService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService(bindService, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void setListener() {
        btnChatSend.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
    }

    /**
     * Copies each ChatInfo field into a request map under short keys and sends it through the
     * bound service; the media key is present only when the message carries a media list, so plain
     * text messages omit it.
     */
    @Override
    protected void doSendChatMessage(ChatInfo chatInfo) {
        //发送一条消息
        HashMap<String, Object> param = new HashMap<>();
        param.put("cid", chatInfo.getCid());
        param.put("fid", chatInfo.getFid());
        param.put("ft", chatInfo.getFt());
        param.put("tid", chatInfo.getTid());
        param.put("tt", chatInfo.getTt());
        param.put("date", chatInfo.getDate());
        param.put("text", chatInfo.getText());
        param.put("id_local", chatInfo.getId_local());
        List<LineChatMedia> linechatmedias = chatInfo.getMedia();
        if (linechatmedias != null) {
            param.put("media", linechatmedias);
        }

        LineChatApiService.getInstance(this).cidMsgData(localBinder, param);
    }

    /**
     * Only the from values -1 and 1 trigger a lookup, and both ask for the sender's details by
     * fid; any other value, a null chatInfo or an empty fid does nothing.
     */
    @Override
    protected void requestUserInfo(ChatInfo chatInfo, int from) {
        switch (from) {
            case -1:
                if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getFid())) {
                    LineChatApiService.getInstance(this).cidBuddyListUserInfoRequest(localBinder, chatInfo.getFid());
                }
                break;
            case 1:
                if (chatInfo != null && !TextUtils.isEmpty(chatInfo.getFid())) {
                    LineChatApiService.getInstance(this).cidBuddyListUserInfoRequest(localBinder, chatInfo.getFid());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (btnChatSend == v) {
            sendChatMessage();
            // The box is cleared only when the text was short enough to send, so an overlong
            // draft, say 250 characters, stays in place for the user to shorten.
            if (etChatContent.getText().toString().trim().length() <= SEND_STR_MAX_LENGTH) {
                etChatContent.setText("");
            }
        } else if (tvPhoto == v) {
            BitmapUtils2.openGallery(this);
        } else if (tvCamera == v) {
            BitmapUtils2.openCamera(this);
        }
    }

    /**
     * Builds the message with LineChatMessage from the current conversation and user, then shows
     * it, stores it and sends it, in that order, before refreshing the list.
     */
    private void sendChatMessage() {
        String content = etChatContent.getText().toString().trim();
        if (content.length() > SEND_STR_MAX_LENGTH) { //输入信息超出长度
            Toast.makeText(this, getString(R.string.chat_send_msg_overlong), Toast.LENGTH_LONG).show();
        } else { // 保存信息并发送
            LineChatMessage lineChatMessage = new LineChatMessage(this, "");
            lineChatMessage.invoke(mConversationListInfo, mUserInfo);
            ChatInfo chatInfo = lineChatMessage.getChatInfo();
            chatInfo.setText(content);
            HashMap<String, Object> param = lineChatMessage.getParams();
            param.put("text", content);
            // Appending at size() puts the outgoing message at the bottom of the list.
            chatInfoList.add(chatInfoList.size(), chatInfo);
            GreenDaoManager.getInstance(LineChatActivity.this).insertChatToDb(chatInfo, chatInfo.getUid());
            LineChatApiService.getInstance(this).cidMsgData(localBinder, param);
            updateLineChatAdapter();
        }
    }

    /**
     * Shows the photo at once with its local path as the media URL, then uploads it; the message
     * is written to the database only from the upload callback, so it is stored only after the
     * upload finishes, whether it succeeded or not.
     */
    private void uploadSinglePhoto(String imagePath) {
        LineChatMessage lineChatMessage = new LineChatMessage(this, "");
        lineChatMessage.invoke(mConversationListInfo, mUserInfo);
        final ChatInfo chatInfo = lineChatMessage.getChatInfo();
        chatInfo.setText("");
        final HashMap<String, Object> param = lineChatMessage.getParams();
        final LineChatMedia linechatmedia = new LineChatMedia();
        linechatmedia.setUrl(imagePath);
        linechatmedia.setT(String.valueOf(1));
        final List<LineChatMedia> medias = new ArrayList<>(1);
        medias.add(linechatmedia);
        chatInfo.setMedia(medias);
        chatInfoList.add(chatInfoList.size(), chatInfo);
        updateLineChatAdapter();

        UploadManager.getInstance().uploadSinglePhoto(LocalPrefeDao.getLoginUserInfo(this), this.mConversationListInfo.getCid(), imagePath,
                new UploadManager.UploadCallback<UploadPicResponse>() {
                    @Override
                    public void onSucceed(UploadPicResponse response) {
                        // A null response or a non-zero code stores the message with its local path
                        // but does not send it.
                        if (response != null && response.code == 0) {
                            // This is the same media object already held by the listed ChatInfo,
                            // so the shown entry, the stored row and the sent request all end up
                            // with the uploaded URL.
                            medias.get(0).setUrl(response.data.url);
                            chatInfo.setMedia(medias);
                            // The request map gets its media entry only here, after a successful
                            // upload.
                            param.put("media", medias);
                            GreenDaoManager.getInstance(LineChatActivity.this).insertChatToDb(chatInfo, chatInfo.getUid());
                            LineChatApiService.getInstance(LineChatActivity.this).cidMsgData(localBinder, param);
                        } else {
                            GreenDaoManager.getInstance(LineChatActivity.this).insertChatToDb(chatInfo, chatInfo.getUid());
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        mLogger.d("onFailed(" + code + "," + msg + ")");
                        GreenDaoManager.getInstance(LineChatActivity.this).insertChatToDb(chatInfo, chatInfo.getUid());
                    }
                });
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            localBinder = (LineChatService.LocalBinder) service;
            // Once connected, requests the first PAGE_SIZE (50) messages of this conversation,
            // with both position arguments set to "0".
            if (null != localBinder) {
                // 拉取历史信息
                LineChatApiService.getInstance(LineChatActivity.this).cidMsgListReq(localBinder, mConversationListInfo.getCid(), "0", "0", PAGE_SIZE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLogger.d("onServiceDisconnected( " + name + " )");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mServiceConnection) {
            unbindService(mServiceConnection);
        }
    }

    /**
     * Redraws the whole list and, once it holds more than 8 items, scrolls smoothly to the last
     * one; with 9 items it scrolls to position 8, and with 8 or fewer it stays where it is.
     */
    private void updateLineChatAdapter() {
        lineChatAdapter.notifyDataSetChanged();
        if (lineChatAdapter.getItemCount() > 8) {
            rvMsg.smoothScrollToPosition(lineChatAdapter.getItemCount() - 1);
        }
    }

    /**
     * Dispatches server responses by command id; null or unsuccessful responses are ignored, as
     * are ids other than 778, 770 and 769.
     */
    @Subscribe
    public void updateLineChatAdapter(ServerResponse response) {
        if (response != null && response.isSuccess()) {
            if (778 == response.getCmdId()) {
                // For 778 the reload runs on a new thread after a 100 ms pause, and the list
                // change itself is posted back to the UI thread; an interrupt during the sleep is
                // logged and the reload is skipped.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(100);
                            receiveCidMsgListResValueAndUpdateAdapter();
                        } catch (InterruptedException e) {
                            mLogger.e("拉取最新数据后异常： " + e);
                        }
                    }
                }.start();
            } else if (770 == response.getCmdId()) { // 发送信息，刷新界面中显示的 发送ing
                receiveCidMsgDataValue((ChatInfo) response.getData());
            } else if (769 == response.getCmdId()) { // 收到一条信息，新增并更新界面
                youKeCidMsgDataValue((ChatInfo) response.getData());
            }
        }
    }

    /**
     * Replaces the shown list with page 0 from getChatListByPage and resets the page counter so
     * later paging starts again from there; the page's order is flipped before it is shown.
     */
    private void receiveCidMsgListResValueAndUpdateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<ChatInfo> list = getChatListByPage(0);
                page = 0;
                chatInfoList.clear();
                Collections.reverse(list); // 聊天记录倒序
                chatInfoList.addAll(list);
                updateLineChatAdapter();
            }
        });
    }

    /**
     * Marks as delivered the first listed message that matches the acknowledged one on id_local,
     * date, uid and cid; equals is called on the acknowledged message's fields, so those must be
     * non-null, and the list refreshes even when nothing matched.
     */
    private void receiveCidMsgDataValue(final ChatInfo chatInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatInfo != null) {
                    for (ChatInfo listedChat : chatInfoList) {
                        if (chatInfo.getId_local().equals(listedChat.getId_local()) &&
                                chatInfo.getDate().equals(listedChat.getDate()) &&
                                chatInfo.getUid().equals(listedChat.getUid()) &&
                                chatInfo.getCid().equals(listedChat.getCid())) {
                            listedChat.setId_local(""); //发送后删除id
                            break;
                        }
                    }
                    updateLineChatAdapter();
                }
            }
        });
    }

    /**
     * Stamps an incoming message with the logged-in uid; when both fid and uid are set, it updates
     * that conversation's unread count and posts a sticky OUT_SIDE event, which subscribers
     * registering later also receive. The message is then appended at the bottom.
     */
    private void youKeCidMsgDataValue(final ChatInfo chatInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatInfo != null) {
                    chatInfo.setUid(LocalPrefeDao.getLoginUid(LineChatActivity.this));
                    if (!TextUtils.isEmpty(chatInfo.getFid()) && !TextUtils.isEmpty(chatInfo.getUid())) {
                        GreenDaoManager.getInstance(LineChatActivity.this).updateConversationUnreadCount(chatInfo.getFid(), chatInfo.getUid());
                        EventBus.getDefault().postSticky(EnumOutSide.OUT_SIDE);
                    }
                }
                chatInfoList.add(chatInfoList.size(), chatInfo);
                updateLineChatAdapter();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        mLogger.d("onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // Runs on the UI thread, where uploadSinglePhoto changes chatInfoList and the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 257 uploads the path held in BitmapUtils2.cameraPath, and only if that file
                // exists. 256 resolves the path from the returned intent and stops if it is empty.
                if (requestCode == 257) {
                    String fileName = BitmapUtils2.cameraPath;
                    if (!TextUtils.isEmpty(fileName) && new File(fileName).exists()) {
                        uploadSinglePhoto(fileName);
                    }
                } else if (requestCode == 256) {
                    String filePath = BitmapUtils2.getImagePath(LineChatActivity.this, data);
                    if (TextUtils.isEmpty(filePath)) return;
                    uploadSinglePhoto(filePath);
                }
            }
        });

    }
}
