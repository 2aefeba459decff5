/*
 * A long-running Android service that keeps one WebSocket to the chat server and sends and
 * receives JSON packets over it. `onCreate` registers for login-status events, opens the socket on
 * a worker thread, and starts a 10-second heartbeat on the main-thread handler. The heartbeat
 * rebuilds a null client or reconnects a closed one. Bound callers get a `LocalBinder`, whose
 * `request` calls go through `JWebSocketClient.sendNormal`. Incoming text goes to
 * `ResponseManager`. `mJWebSocketClient` is replaced and nulled from several threads, so binder
 * methods copy it to a local before use. `onDestroy` stops the heartbeat, closes the socket and
 * releases the wake lock.
 */
package com.pelrirex.linechat.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.util.IBaseDefine;
import com.pelrirex.linechat.util.Logger;
import com.pelrirex.linechat.util.DeviceUtils;
import com.google.gson.Gson;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 常量
 * CID 消息会话id
 * UID 用户id
 * MsgID 消息id
 */
public class LineChatService extends Service {

    private static final String API_URL_OUT = "ws://203.0.113.10:7373/";
    private static final String API_URL_IN = "wss://172.16.1.25:7373/";



    //心跳检测时间 10s
    private static final long HEART_BEAT_RATE = 10 * 1000;

    private final static int GRAY_SERVICE_ID = 1001;

    /**
     * The socket address can be overridden through a JVM system property; without it, the outer
     * address constant is used.
     */
    private static final String API_URL = System.getProperty("xunjia.chat", API_URL_OUT);

    /**
     * Starts in the foreground with the same notification id as the main service, then at once
     * leaves the foreground and stops itself.
     */
    public static class GrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }


    /**
     * WebSocket
     */
    private JWebSocketClient mJWebSocketClient;

    private Logger mLog = new Logger(LineChatService.class);



    /**
     * Created during service construction, so it runs its posts on the main thread's looper. Both
     * the heartbeat and its rescheduling from worker threads go through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Set in `onDestroy` and read by the reconnect worker thread, so a reconnect that finishes
     * after destruction does not restart the heartbeat.
     */
    private volatile boolean mDestroyed;

    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {

            // After `closeConnect` nulls the client, this branch builds a fresh one within one
            // period. That includes the close done on a logout event, as long as the service is
            // still alive.
            if (mJWebSocketClient != null) {
                if (mJWebSocketClient.isClosed()) {
                    reconnectWs();
                }
            } else {
                //如果client已为空，重新初始化连接
                initSocketClient();

            }

            //mHandler每隔HEART_BEAT_RATE秒执行一次runnable.
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };



    @Override
    public void onCreate() {
        super.onCreate();

        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initSocketClient();

        //开启心跳检测
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }

    /**
     * 开启WebSocket连接
     */
    private void initSocketClient() {

        // Connecting blocks, so it runs on its own thread. The field is assigned before the
        // connect, so other threads can see a client that is not open yet.
        new Thread() {
            @Override
            public void run() {
                try {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Origin", "http://chat.example");
                    mJWebSocketClient = new JWebSocketClient(URI.create(API_URL), headers);

                    // The boolean result of the blocking connect is ignored. A failed connect
                    // leaves a closed client, which the next heartbeat sends to `reconnectWs`.
                    mJWebSocketClient.connectBlocking();
                    // The lost-connection timeout is set to 30 seconds only after the connect
                    // attempt returns.
                    mJWebSocketClient.setConnectionLostTimeout(30);
                } catch (InterruptedException e) {
                    mLog.e("在线客服IM连续出错：" + e);
                }
            }
        }.start();
    }

    private void reconnectWs() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The heartbeat is paused while the blocking reconnect runs, so a tick cannot
                // start a second reconnect at the same time.
                mHandler.removeCallbacks(heartBeatRunnable);

                try {
                    mJWebSocketClient.reconnectBlocking();
                    mJWebSocketClient.setConnectionLostTimeout(30);
                } catch (Exception e) {
                    mLog.e("reconnectWs：" + e);

                } finally {
                    // The `finally` block always puts back exactly one pending heartbeat, whether
                    // the reconnect succeeded or threw, unless the service was destroyed
                    // meanwhile.
                    if (!mDestroyed) {
                        mHandler.removeCallbacks(heartBeatRunnable);
                        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                    }
                }

            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        // The flag is set before the heartbeat is removed, so a reconnect thread already in
        // progress sees it and does not post the heartbeat again.
        mDestroyed = true;
        mHandler.removeCallbacks(heartBeatRunnable);
        closeConnect();
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        mLog.d("onDestroy()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder. All binders read the same `mJWebSocketClient` field.
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * One connection's state: its sequence counter, its login gate and its open flag. A rebuilt
     * client starts over at sequence 1 and `LOGIN_FAILED`.
     */
    class JWebSocketClient extends WebSocketClient {

        /**
         * Shared by every request on this connection and handed out with post-increment, so the
         * first packet uses 1. The counter is not synchronized across threads.
         */
        long seqId = 1;
        /**
         * `sendNormal` sends nothing until this becomes `LOGIN_SUCCESSD`, either in `onOpen` or
         * through a login-status event.
         */
        IBaseDefine.LoginStatus loginStatus = IBaseDefine.LoginStatus.LOGIN_FAILED;
        boolean isConnectSuc;

        public JWebSocketClient(URI serverUri, Map<String, String> httpHeaders) {
            super(serverUri, httpHeaders);
        }

        @Override
        public void onOpen(ServerHandshake handShakedata) {
            mLog.d("打开链接：" + API_URL + ", 状态：" + handShakedata.getHttpStatus() + ", 信息：" + handShakedata.getHttpStatusMessage());
            // 注册 IM 登录操作
            isConnectSuc = true;
            // A stored login uid is what opens the gate. Without one, the connection stays up but
            // ordinary requests are dropped until a login event arrives.
            String loginUid = LocalPrefeDao.getLoginUid(getApplicationContext());
            if (!TextUtils.isEmpty(loginUid)) {
                loginStatus = IBaseDefine.LoginStatus.LOGIN_SUCCESSD;
                // The login packet goes through `sendRequest` directly, skipping the login gate in
                // `sendNormal`. It takes the next sequence number from this client.
                sendRequest(RequestManager.getInstance().syncLogin(LineChatService.this, getNextSeqId()));
            }
        }

        @Override
        public void onMessage(String message) {
            mLog.d("WebSocketClient 收到消息：" + message);
            ResponseManager.getInstance().parseData(LineChatService.this, message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            mLog.d("onClose( " + code + ", " + reason + ", " + remote + ")");
            isConnectSuc = false;
            // Only close code 1006 (abnormal closure in the WebSocket standard) triggers an
            // immediate reconnect. Other closes wait for the heartbeat to see `isClosed`.
            if (code == 1006) {
                reconnectWs();
            }
        }

        @Override
        public void onError(Exception ex) {
            isConnectSuc = false;
            mLog.d("onError( " + ex + " )");
        }

        /**
         * 发送信息
         */
        void sendRequest(final String packet) {
            // Each send runs on a new thread. A packet is not queued: if the socket is not open it
            // is dropped, and a reconnect is started instead.
            new Thread() {
                @Override
                public void run() {
                    if (mJWebSocketClient != null && mJWebSocketClient.isOpen()) {
                        // 数据包可能含登录令牌，只记录长度
                        mLog.d("WebSocketClient 发送信息：" + packet.length());
                        mJWebSocketClient.send(packet);
                    } else {
                        mLog.d("发送失败！");
                        reconnectWs();
                    }
                }
            }.start();
        }

        /**
         * 下一个序列号
         *
         * @return 序列号
         */
        long getNextSeqId() {
            // Post-increment: with `seqId` at 5, this returns 5 and leaves 6.
            return seqId++;
        }


        /**
         * Writes the device fields into the given map itself, not a copy, so a map passed through
         * `request` is changed for its caller.
         */
        private HashMap<String, Object> addCommonHeader(HashMap<String, Object> parameter) {
            if (parameter == null) {
                parameter = new HashMap<>();
            }
            parameter.put("client_type", 18);
            parameter.put("client_model", Build.MODEL);
            parameter.put("os_ver", Build.VERSION.RELEASE);
            parameter.put("app_ver", LocalPrefeDao.getAppCurrentVersionName(getApplicationContext()));
            parameter.put("uuid", DeviceUtils.getUuid(getApplicationContext()));
            return parameter;
        }

        /**
         * 发送普通请求
         *
         * @param sid       命令ID
         * @param seqId     序列号
         * @param parameter 参数
         */
        void sendNormal(int cid, int sid, long seqId, HashMap<String, Object> parameter) {
            // The packet's `cmd_id` comes from the second argument, `sid`, and the request data is
            // nested under `data`.
            HashMap<String, Object> param = new HashMap<>();
            param.put("cmd_id", sid);
            param.put("seq_id", seqId);

            param.put("data", addCommonHeader(parameter));
            String json = new Gson().toJson(param);
            // When the client is not logged in, the packet is built and then silently discarded;
            // the caller gets no signal.
            if (loginStatus == IBaseDefine.LoginStatus.LOGIN_SUCCESSD) {
                sendRequest(json);
            }
        }
    }


    /**
     * The bound-caller interface. Each method reads the client field once into a local, so a
     * concurrent `closeConnect` nulling it cannot cause a null dereference between the check and
     * the call.
     */
    public class LocalBinder extends Binder {

        public void request(int cid, long seqId, HashMap<String, Object> parameter) {
            JWebSocketClient client = mJWebSocketClient;
            if (client != null) {
                // This overload always passes -1001 as the first argument. The command id given
                // here becomes the packet's `cmd_id`.
                client.sendNormal(-1001, cid, seqId, parameter);
            }
        }

        public void request(int sid, int cid, long seqId, HashMap<String, Object> parameter) {
            JWebSocketClient client = mJWebSocketClient;
            if (client != null) {
                client.sendNormal(sid, cid, seqId, parameter);
            }
        }

        public long getNextSeqId() {
            JWebSocketClient client = mJWebSocketClient;
            // Returns 0 when no client exists. A request made with that number is also dropped,
            // because `request` finds no client.
            return client != null ? client.getNextSeqId() : 0;
        }
    }


    /**
     * 关闭连接
     */
    public void closeConnect() {
        // The blocking close runs off the caller's thread, because the logout event calls this on
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (null != mJWebSocketClient) {
                        mJWebSocketClient.closeBlocking();
                    }
                } catch (Exception e) {
                    mLog.e("关闭：" + e);

                } finally {
                    // The field is cleared even if closing threw, so the heartbeat rebuilds the
                    // connection from scratch rather than reconnecting this one.
                    mJWebSocketClient = null;
                }
            }
        }.start();
    }


    /**
     * 接受登录状态事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseDefine.LoginStatus loginStatus) {
        // A logout closes the socket. Any other status is copied into the current client's gate; a
        // client created later still starts at `LOGIN_FAILED`.
        if (IBaseDefine.LoginStatus.LOGIN_OUT == loginStatus) {
            closeConnect();
        } else {
            JWebSocketClient client = mJWebSocketClient;
            if (client != null) {
                client.loginStatus = loginStatus;
            }
        }
    }

    /**
     * 保活服务配置
     */
    PowerManager.WakeLock wakeLock;

    public void acquireWakeLock() {
        // Acquires at most once per service instance. After `onDestroy` sets the field back to
        // null, a new start can acquire again.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // SDK level 18 is not matched by either of the first two tests, so it takes the final
        // branch. Levels 19 to 24 also start the helper service before going into the foreground.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 25) {
            startService(new Intent(this, GrayInnerService.class));
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else {
            startForeground(GRAY_SERVICE_ID, new Notification());
        }
        acquireWakeLock();
        // Returning `START_STICKY` asks the system to recreate the service after it is killed,
        // which runs `onCreate` and opens the socket again.
        return START_STICKY;
    }

}
