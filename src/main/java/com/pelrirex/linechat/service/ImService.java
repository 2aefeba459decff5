/*
 * Keeps one WebSocket connection to the chat server and carries JSON requests and replies over it.
 * connect runs from onBind, onStart and a 5-second retry after each close, and on open it logs in
 * when a uid is stored. Requests from LocalBinder register a callback keyed by seq_id. They go out
 * at once only after login succeeded, or for cmd 260; otherwise they wait in pendingPackets while
 * a login is started. A successful ResultEvent flushes that queue. Incoming frames are either
 * pings, which re-arm a heartbeat timeout, or cmd_id replies, which are routed to the matching
 * callback or to ResponseDispatcher.
 */
package com.pelrirex.linechat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelrirex.linechat.MessageFactory;
import com.pelrirex.linechat.callback.CallbackRegistry;
import com.pelrirex.linechat.callback.ResponseCallback;
import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.c.EmptyMessage;
import com.pelrirex.linechat.c.ResponseEvent;
import com.pelrirex.linechat.c.ResultEvent;
import com.pelrirex.linechat.model.User;
import com.pelrirex.linechat.LoginStatus.LoginState;
import com.pelrirex.linechat.d.MessageHandler;
import com.pelrirex.linechat.d.ResponseDispatcher;
import com.pelrirex.linechat.util.DeviceUtils;
import com.pelrirex.linechat.util.Logger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

public class ImService extends Service {
	/**
	 * 发送，接收消息
	 */
	private static volatile WebSocketClient webSocketClient;
	private URI serverUri;
	private Logger logger = new Logger(ImService.class);
	public static boolean useTestServer = true;
	/**
	 * Default address only; onCreate reassigns serverUrl before any connect.
	 */
	private static String serverUrl = "ws://203.0.113.10:7373/";

	private static CallbackRegistry callbackRegistry;
	/**
	 * Queued request JSON keyed by seq_id string. The concurrent map allows entries to be removed
	 * while the login handler iterates over them.
	 */
	private Map<String, String> pendingPackets = new ConcurrentHashMap<String, String>();
	/**
	 * When a close finds this false, it skips the reconnect and sets it back to true. Clearing it
	 * therefore suppresses only one reconnect.
	 */
	public static boolean autoReconnect = true;
	private static volatile boolean connected = false;// 连接状态
	private Handler handler;
	private Timer heartbeatTimer;
	private TimerTask heartbeatTask;
	/**
	 * Pings received since the heartbeat timeout was last re-armed; reset to 0 on every close.
	 */
	private int pingCount;
	private static LoginState loginState = LoginState.LOGIN_FAILED;

	private static long sequenceId = 1;

	// 绑定
	private LocalBinder binder = new LocalBinder();
	/**
	 * Set by onError so that the close which follows posts no 1002 status on top of the 10011
	 * already posted; onClose clears it again.
	 */
	private boolean errorOccurred = false;
	/**
	 * Set in onDestroy so that later closes stop scheduling reconnects.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Entry point for bound in-process callers. seq_id values should come from nextSeqId, because
	 * they key both the callback registry and the pending queue.
	 */
	public class LocalBinder extends Binder {
		public void sendMessage(int cmd_id, long seq_id,
				HashMap<String, Object> params, boolean appendDeviceInfo) {
			ImService.this.sendRequest(-1001, cmd_id, seq_id, params,
					appendDeviceInfo);
		}

		public void sendUploadRequest(String path, long seq_id,
				HashMap<String, Object> params) {
			ImService.this.sendUploadRequest(-1001, path, seq_id, params);
		}

		public long nextSeqId() {
			return ImService.this.nextSeqId();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding alone opens the socket.
		connect();
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		connect();

	}

	/**
	 * 链接
	 */
	private void connect() {
		// Status 1000 is posted on every call, including each 5-second retry, even when an open
		// client already exists.
		postEvent(MessageFactory.createStatusMessage(1000));

		// Retries the URI parse when onCreate failed to produce one; on a second failure serverUri
		// stays null.
		if (serverUri == null) {
			try {
				serverUri = new URI(serverUrl);
			} catch (Exception e) {
			}
		}
		// webSocketClient is static and volatile, so this unlocked check sees a client built by
		// another thread. The recheck under the class lock lets only one caller build a client. A
		// closed client is never reused: a new object is made for each connection.
		if (webSocketClient == null || webSocketClient.isClosed()) {
			synchronized (ImService.class) {
				if (webSocketClient == null || webSocketClient.isClosed()) {
					webSocketClient = new WebSocketClient(serverUri, new Draft_6455(),
							buildHeaders(), 0) {

						@Override
						public void onOpen(ServerHandshake serverHandshake) {
							logger.d("WebSocketClient_onOpen");
							connected = true;
							// Without a stored uid the socket stays open but unauthenticated, and
							// requests keep queueing.
							if (!TextUtils
									.isEmpty(ThConfigPrefs.getShareUid(getApplicationContext()))) {
								postEvent(MessageFactory.createStatusMessage(1001));
								sendLogin();
							}

						}

						@Override
						public void onMessage(String message) {
							logger.d("WebSocketClient_onMessage:" + message);
							handleMessage(message);

						}

						@Override
						public void onClose(int code, String reason,
								boolean remote) {
							// Callbacks on this client run on the library's own connection thread,
							// not the main thread.
							connected = false;
							logger.d("WebSocketClient_onClose");

							if (!errorOccurred) {
								postEvent(MessageFactory.createStatusMessage(1002));
							} else {
								errorOccurred = false;
							}

							// Cancelling the pending timeout and zeroing pingCount makes the next
							// connection start its heartbeat count from scratch.
							if (heartbeatTask != null) {
								heartbeatTask.cancel();
								heartbeatTask = null;
							}

							pingCount = 0;

							// After onDestroy, or when autoReconnect was cleared, this close is
							// final: the flag is restored and the heartbeat timer thread is
							// stopped.
							if (autoReconnect && !destroyed) {
								scheduleReconnect();
							} else {
								autoReconnect = true;
								if (heartbeatTimer != null) {
									heartbeatTimer.cancel();
									heartbeatTimer = null;
								}
							}
						}

						@Override
						public void onError(Exception ex) {
							connected = false;
							logger.d("WebSocketClient_onError:"
									+ ex.getMessage());
							errorOccurred = true;
							postEvent(MessageFactory.createStatusMessage(10011));
						}
					};

					// Returns immediately; the handshake runs in the background, and onOpen or
					// onError reports the outcome.
					webSocketClient.connect();// 连接到服务器
				}
			}
		}
	}

	// 尝试5秒重新连接一次
	private void scheduleReconnect() {
		// handler was created in onCreate on the main thread, so the retry runs there. The retry's
		// connect does nothing further when a live client already exists.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}, 5000);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration routes ResultEvent and EmptyMessage to the onEventMainThread handlers on
		// the main thread.
		EventBus.getDefault().register(this);
		handler = new Handler();
		callbackRegistry = CallbackRegistry.getInstance();

		try {
			// useTestServer is read only here, and a set system property then overrides either
			// choice. A malformed address is swallowed and leaves serverUri null.
			if (useTestServer) {
				serverUrl = "ws://192.168.1.173:7373/";
			} else {
				serverUrl = "ws://203.0.113.10:7373/";
			}
			// the chat server address is a setting (the API stand-in sets it for runs and tests)
			serverUrl = System.getProperty("xunjia.chat", serverUrl);
			logger.d("imService url" + serverUrl);
			serverUri = new URI(serverUrl);
		} catch (Exception e) {
		}
	}

	public void onEventMainThread(ResultEvent event) {
		// Every login result updates loginState. On success each queued packet is removed before
		// it is sent, so the flush sends it once.
		loginState = event.isSuccess() ? LoginState.LOGIN_SUCCESSD
				: LoginState.LOGIN_FAILED;
		if (event.isSuccess()) {
			// 登录成功后发送待发队列中的包
			for (Map.Entry<String, String> entry : pendingPackets.entrySet()) {
				pendingPackets.remove(entry.getKey());
				sendRaw(entry.getValue());
			}
		}
	}

	/**
	 * 消息重连
	 * 
	 * @param event
	 */
	public void onEventMainThread(EmptyMessage event) {
		// Re-sends the login over whatever client is current, without reconnecting.
		sendLogin();
	}

	/**
	 * When send throws, for example because the socket is not open, connect is started. This JSON
	 * itself is not stored again anywhere.
	 */
	private void sendRaw(String json) {
		try {
			logger.d("send_packet:", json);
			webSocketClient.send(json);
		} catch (Exception e) {
			// 防止崩溃，尝试重连
			connect();
		}
	}

	/**
	 * Sends cmd 259 with the stored user's type, uid and token plus device fields. The stored user
	 * must be non-null. loginState becomes LOGIN_LOGINING before the send, so queued requests do
	 * not start a second login while the reply is awaited.
	 */
	private void sendLogin() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		User user = ThConfigPrefs.getShareUser(getApplicationContext());
		data.put("user_type", user.getType());
		data.put("login_id", user.getUid());
		data.put("token", user.getToken());

		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("cmd_id", 259);
		request.put("seq_id", nextSeqId());
		request.put("data", addDeviceInfo(data));

		loginState = LoginState.LOGIN_LOGINING;
		sendRaw(toJson(request));
	}

	/**
	 * The callback is registered before anything is sent, so a fast reply already finds it.
	 * Example: with loginState LOGIN_FAILED, a cmd 300 request with seq 7 is queued under "7" and
	 * sendLogin runs. A later success event sends it.
	 */
	private void sendRequest(final int resultId, final int cmdId,
			final long seqId, HashMap<String, Object> data,
			boolean appendDeviceInfo) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("cmd_id", cmdId);
		request.put("seq_id", seqId);
		if (appendDeviceInfo) {
			request.put("data", addDeviceInfo(data));
		} else {
			request.put("data", data);
		}
		final String SeqIdKey = String.valueOf(seqId);
		callbackRegistry.register(SeqIdKey, new ResponseCallback() {

			@Override
			public void onResponse(int type, String data) {
				// A reply is handed to ResponseDispatcher along with its cmd_id.
				ResponseDispatcher.dispatch(getApplicationContext(), type, data);
			}

			@Override
			public void onFailure() {
				postEvent(new ResponseEvent(cmdId, seqId, false));
			}
		});

		String json = toJson(request);

		boolean sendRequest = false;
		if (loginState == LoginState.LOGIN_SUCCESSD) {
			sendRequest = true;
		} else if (cmdId == 260) {
			sendRequest = true;
		} else if (pendingPackets.containsKey(SeqIdKey)) {
			// 已经在待发队列中的包不需要再加入待发队列
			sendRequest = true;
		}

		// 如果会话包未被发送，放入队列中，等待登录成功之后发送
		if (!sendRequest) {
			// A repeat request with a seq_id already in the queue is sent at once but stays
			// queued, so the login flush sends it again.
			pendingPackets.put(SeqIdKey, json);
		}

		if (sendRequest) {
			sendRaw(json);
		} else if (loginState != LoginState.LOGIN_LOGINING) {
			sendLogin();
		}
	}

	/**
	 * Applies the same login gate as sendRequest but with no cmd 260 exception, and always adds
	 * device fields. Both success and failure go to MessageHandler.handleSendResult with the path;
	 * failure passes null data.
	 */
	private void sendUploadRequest(final int resultId, final String path,
			final long seqId, HashMap<String, Object> data) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("cmd_id", 769);
		request.put("seq_id", seqId);
		request.put("data", addDeviceInfo(data));

		final String SeqIdKey = String.valueOf(seqId);
		callbackRegistry.register(SeqIdKey, new ResponseCallback() {

			@Override
			public void onResponse(int type, String data) {
				MessageHandler.getInstance(getApplicationContext()).handleSendResult(path, seqId, data);
			}

			@Override
			public void onFailure() {
				MessageHandler.getInstance(getApplicationContext()).handleSendResult(path, seqId, null);
			}
		});

		String json = toJson(request);

		boolean sendRequest = false;
		if (loginState == LoginState.LOGIN_SUCCESSD) {
			sendRequest = true;
		} else if (pendingPackets.containsKey(SeqIdKey)) {
			// 已经在待发队列中的包不需要再加入待发队列
			sendRequest = true;
		}

		// 如果会话包未被发送，放入队列中，等待登录成功之后发送
		if (!sendRequest) {
			pendingPackets.put(SeqIdKey, json);
		}

		if (sendRequest) {
			sendRaw(json);
		} else if (loginState != LoginState.LOGIN_LOGINING) {
			sendLogin();
		}
	}

	private void postEvent(Object event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * Writes into and returns the caller's map, so callers see the added keys; a null map is
	 * replaced with a new one.
	 */
	private HashMap<String, Object> addDeviceInfo(HashMap<String, Object> data) {
		Context context = getApplicationContext();
		if (data == null) {
			data = new HashMap<String, Object>();
		}
		data.put("client_type", 18);
		data.put("client_model", android.os.Build.MODEL);
		data.put("os_ver", android.os.Build.VERSION.RELEASE);
		data.put("app_ver", ThConfigPrefs.getVersionName(context));
		data.put("uuid", DeviceUtils.getUuid(context));
		return data;
	}

	/**
	 * The class lock guards the static counter shared by all instances. It starts at 1, so the
	 * first id is 1.
	 */
	private long nextSeqId() {
		synchronized (ImService.class) {
			return sequenceId++;
		}
	}

	/**
	 * 消息响应
	 * 
	 * @param response
	 *            服务器结果
	 */
	private void handleMessage(String response) {

		// Frames that fail to parse are logged and dropped without closing the connection.
		logger.d("WebSocketClient_onMessage: do parse-->" + response);
		int cmdId;
		try {
			JSONObject res = new JSONObject(response);
			if (res.has("type") && "ping".equals(res.getString("type"))) {
				// Pings 1 to 3 raise pingCount to 3. The 4th resets it to 0 and re-arms the
				// 60-second timeout, so the first timeout is armed only after four pings.
				if (pingCount >= 3) {
					logger.d("重置计时器...");
					pingCount = 0;
					scheduleHeartbeatTimeout();
				} else {
					pingCount++;
					logger.d("heartCount:" + pingCount);
				}
			} else if (res.has("cmd_id")) {
				cmdId = res.getInt("cmd_id");
				logger.d("ParseResponse find cmd_id :" + cmdId);
				// A reply without seq_id looks up the key "". With no matching callback, the reply
				// is dispatched by cmd_id alone.
				ResponseCallback callback = callbackRegistry.get(res
						.optString("seq_id", ""));
				if (callback != null) {
					logger.d("ParseResponse find callback");
					callback.onResponse(cmdId, response);
				} else {
					logger.d("ParseRespone start dispatcher");
					ResponseDispatcher.dispatch(getApplicationContext(), cmdId,
							response);
				}
			} else
				logger.d("ParseResponse have not cmd_id");

		} catch (Exception e) {
			logger.d("ParseRespone exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	public String toJson(Map<?, ?> map) {
		return new Gson().toJson(map);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		// destroyed is set and pending retries are removed before close, so the resulting onClose
		// does not reconnect but cancels the heartbeat timer.
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		webSocketClient.close();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart, which is where a started service connects.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Only one timeout is pending at a time, because any earlier task is cancelled first. The
	 * Timer runs its tasks on its own thread.
	 */
	private void scheduleHeartbeatTimeout() {
		if (heartbeatTimer == null) {
			heartbeatTimer = new Timer();
		}

		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}

		heartbeatTask = new TimerTask() {
			@Override
			public void run() {
				// Closing triggers onClose, which schedules the 5-second reconnect unless the
				// service is destroyed.
				webSocketClient.close();
				logger.d("心跳包失效，执行重新连接");
				if (heartbeatTask != null)
					heartbeatTask.cancel();
			}
		};

		heartbeatTimer.schedule(heartbeatTask, 60 * 1000);
	}

	private Map<String, String> buildHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// These headers are sent with the opening handshake of every new client.
		headers.put("Origin", "http://chat.example");
		return headers;
	}
}
