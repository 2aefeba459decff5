/*
 * A user-visible download and install of an update APK. The "start", "stop" and "replay" actions
 * arrive through onStart. A worker thread streams the file and updates volatile byte counters,
 * while progressHandler polls them on the main thread every 1.5 seconds to draw notification 1000.
 * On success, main-thread steps cancel the notification, start the installer and stop the service.
 * On an HTTP or IO error, the notification switches to a replay button that sends "replay" back to
 * this service.
 */
package com.pelrirex.xunjia.common.mine.settings.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.mato.sdk.instrumentation.ApacheHttpClientInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateAppService extends Service {
	private Notification notification;
	private NotificationManager notificationManager;
	private Context context;
	/**
	 * These volatile fields are written by the download thread and read by progressHandler on the
	 * main thread.
	 */
	private volatile boolean cancelled;
	private volatile long totalSize;
	private volatile long downloadedSize;
	/**
	 * The URL and file name are kept from the last "start" so that "replay" can restart the
	 * download without extras.
	 */
	private String url;
	private String cacheFileName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && !TextUtils.isEmpty(intent.getAction())){
			String action = intent.getAction();
			AppUtils.logDebug("UpdateAppService","action = " +action);
			if (action.equals("start")) {
				cancelled = false;
				url = intent.getStringExtra("url");
				cacheFileName = intent.getStringExtra("_cachefilename");
				startDownload(url);
			} else if (action.equals("stop")) {
				stopDownload();
			} else if (action.equals("replay")){
				startDownload(url);
			}
		}
		super.onStart(intent, startId);
	}
	
	/**
	 * The polling loop. Equal counters end it and remove the notification. A count of zero builds
	 * the notification again on each tick. Otherwise it redraws the percent and reschedules,
	 * unless cancelled. At start, totalSize is -1 and downloadedSize is 0, so the first tick
	 * builds the notification.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (downloadedSize == totalSize) {
				cancelNotification(context);
			} else if (downloadedSize == 0) {
				showNotification(context);
				progressHandler.sendEmptyMessageDelayed(0, 1500);
			} else {
				if (!cancelled) {
					if (totalSize > 0) {
						// The long arithmetic runs before the int cast. For example, 3,000,000 of
						// 12,000,000 gives 25.
						long rate = downloadedSize*100/totalSize;
						updateProgress((int)rate);
					}
					progressHandler.sendEmptyMessageDelayed(0, 1500);
				} else {
					cancelNotification(context);
				}
			}
		}
	};

	private void stopDownload() {
		// The worker loop reads the flag and breaks out, and the next poll sees it and removes the
		// notification.
		cancelled = true;
		this.stopSelf();
	}

	private void startDownload(final String url) {
		// The counters are reset and tick 0 is queued before the thread starts. Because the main
		// looper handles this message before any error runnable the worker posts later, the
		// notification exists before showReplayNotification touches it.
		totalSize = -1;
		downloadedSize = 0;
		progressHandler.sendEmptyMessage(0);
		new Thread() {
			public void run() {
				setName("Update_APK");
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams params = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 15000);
				HttpGet get = new HttpGet(url);
				InputStream inputStream = null;
				FileOutputStream fos = null;
				try {
					HttpResponse httpResponse = ApacheHttpClientInstrumentation.execute(httpClient, get);
					// Any status of 300 or more is turned into an IOException, which leads to the
					// replay notification.
					if (httpResponse.getStatusLine().getStatusCode() >= 300) {
						throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}
					HttpEntity httpEntity = httpResponse.getEntity();
					totalSize = httpEntity.getContentLength();
					
					UserStore.setFileLength(UpdateAppService.this, Long.valueOf(totalSize));

					AppUtils.logDebug("UpdateAppService","160726--------设置实际大小，mFileLength: "+totalSize);
					downloadedSize = 0;
					inputStream = httpEntity.getContent();
					if (inputStream != null) {
						File path = new File(UserSession.downloadDir,cacheFileName);
						AppUtils.logDebug("UpdateAppService","path = " +path.getAbsoluteFile());
						fos = new FileOutputStream(path);
						byte buf[] = new byte[1024];
						int temp = -1;
						int progressSize = 0;
						while ((temp = inputStream.read(buf)) != -1) {
							fos.write(buf, 0, temp);
							progressSize += temp;
							downloadedSize = progressSize;
							// Cancellation is checked after each 1,024-byte chunk, and the bytes
							// already written stay in the file.
							if (cancelled) {
								break;
							}
						}
						fos.flush();
					}
					if (fos != null)
						fos.close();
					// If no content length was given, the bytes read become the total. The
					// poller's equality check then ends the loop, and installation follows.
					if (!cancelled) {
						if (totalSize < 0) {
							totalSize = downloadedSize;
						}
						finishDownload();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// The error state is posted to mainHandler because the notification and
					// progressHandler are handled on the main thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showReplayNotification();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showReplayNotification();
						}
					});
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inputStream != null) {
						// The request is aborted before the stream is closed, so the close does
						// not wait to drain the rest of the response.
						get.abort();
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	private void showErrorState() {
		  notification.contentView.setViewVisibility(R.id.tvUpdateErrReplay,View.VISIBLE);
		  notification.contentView.setViewVisibility(R.id.llUpdating,View.GONE);
		  notification.contentView.setViewVisibility(R.id.ivReplayUpdate,View.VISIBLE);
	}
	private void showUpdatingState() {
		  notification.contentView.setViewVisibility(R.id.tvUpdateErrReplay,View.GONE);
		  notification.contentView.setViewVisibility(R.id.llUpdating,View.VISIBLE);
		  notification.contentView.setViewVisibility(R.id.ivReplayUpdate,View.GONE);
	}
	
	/**
	 * Pending ticks are removed so a later poll cannot redraw the progress state over the error
	 * state.
	 */
	private void showReplayNotification() {
		progressHandler.removeMessages(0);
		showErrorState();
		Intent intent = new Intent(context, UpdateAppService.class);
		intent.setAction("replay");
		PendingIntent operation = PendingIntent.getService(context, 0, intent,	PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.ivReplayUpdate,operation);
		notificationManager.notify(1000, notification);
	}

	/**
	 * All three steps run in order on the main thread. The notification is cancelled before the
	 * installer opens, and the service stops last.
	 */
	void finishDownload(){
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				cancelNotification(context);
				installApk();
				stopSelf();
			}
		});
	}
	
    Handler mainHandler = new Handler();
    void installApk(){
        AppUtils.logDebug("UpdateAppService", "update");
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        File path = new File(UserSession.downloadDir,cacheFileName);
        AppUtils.logDebug("UpdateAppService","path = " +path.getAbsolutePath());
        if(!sdCardExist){
		String[] command = { "chmod", "644", path.getAbsolutePath() };
		Runtime runtime = Runtime.getRuntime();
		try {
		    runtime.exec(command);
		} catch (IOException e) {
		    e.printStackTrace();
		}
		intent2.setDataAndType(
			Uri.parse("file://" + path.getAbsolutePath()),
			"application/vnd.android.package-archive");
        }else{
        intent2.setDataAndType(Uri.fromFile(path),
        	"application/vnd.android.package-archive");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent2.setDataAndType(FileProvider.getUriForFile(UpdateAppHelper.appContext,
                    "com.pelrirex.xunjia.fileProvider", path), "application/vnd.android.package-archive");
        }
        UpdateAppHelper.appContext.startActivity(intent2);
    }

	private void updateProgress(int updateRate) {
		AppUtils.logDebug("UpdateAppService","updateRate = " +updateRate);
		notification.contentView.setTextViewText(R.id.tvPercent, updateRate	+ "%");
		notification.contentView.setProgressBar(R.id.pbProgress, 100,updateRate, false);
		notificationManager.notify(1000,notification);
	}

	/**
	 * Each call builds a new Notification and RemoteViews, fills them with the updating state at
	 * 0%, and routes the close button to a "stop" intent. The ongoing flag keeps it from being
	 * swiped away.
	 */
	private void showNotification(Context context) {
		String tickerText = context.getString(R.string.app_name);
		notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.icon_app_logo, tickerText, when);
		RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.notify_update_app);
		notification.contentView = contentView;//设置自定义的视图  
		showUpdatingState();
		notification.contentView.setTextViewText(R.id.tvPercent, "0%");
		notification.contentView.setProgressBar(R.id.pbProgress, 100, 0, false);
		// 点击关闭按钮取消下载
		Intent closeIntent = new Intent(context, UpdateAppService.class);
		closeIntent.setAction("stop");
		PendingIntent closeOperation = PendingIntent.getService(this.context, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.ivCloseUpdate,closeOperation);
		notification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		notificationManager.notify(1000,notification);
	}

	/**
	 * The method is static, so a caller without a service instance can remove notification 1000.
	 * The method uses only the context it is given.
	 */
	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context	.getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(1000);
	}
	
}
