/*
 * Downloads an update package with a progress notification and opens the installer when it is
 * done. "start" clears the cancel flag and downloads the url into AppConfig.downloadDir under the
 * _cachefilename extra. "stop" sets the flag and stops the service, and "replay" restarts using
 * the stored url. A worker thread writes the bytes and updates volatile counters; progressHandler
 * polls them every 1.5 s to draw notification 1000, and mainHandler runs the completion and error
 * steps on that same thread. finished ends the polling once the download has completed or failed.
 */
package com.pelrirex.xunjia.service;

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
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppContextHolder;
import com.pelrirex.xunjia.util.AppUtils;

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
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;

	// 缓存的文件名称
	private String cacheFileName;
	private String url;
	/**
	 * Volatile because the worker thread writes these fields while handler code on the service's
	 * thread reads them.
	 */
	private volatile boolean cancelled;
	private volatile long totalBytes;
	private volatile long downloadedBytes;
	/**
	 * Set and read only by code that runs on the handlers' thread.
	 */
	private boolean finished;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			String action = intent.getAction();
			AppUtils.logDebug("UpdateAppService", "action = " + action);
			if (action.equals("start")) {
				cancelled = false;
				url = intent.getStringExtra("url");
				cacheFileName = intent.getStringExtra("_cachefilename");
				startDownload(url);
			} else if (action.equals("stop")) {
				stopDownload();
			} else if (action.equals("replay")) {
				// Reuses the url and cacheFileName stored by the last start.
				startDownload(url);
			}
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = getApplicationContext();
	}

	private void stopDownload() {
		cancelled = true;
		stopSelf();
	}

	private void startDownload(final String url) {
		// With total -1 and downloaded 0, the first poll takes the zero-bytes branch and builds
		// the notification.
		totalBytes = -1;
		downloadedBytes = 0;
		finished = false;
		// Queued before the worker starts, so this first poll, which creates notification, runs
		// ahead of any completion or error post to the same looper. updateProgress and
		// showReplayButton depend on notification existing.
		progressHandler.sendEmptyMessage(0);

		new Thread() {
			public void run() {
				setName("Update_APK");
				HttpClient httpclient = new DefaultHttpClient();
				// 设置超时时间
				HttpParams httpParams = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);

				HttpGet httpget = new HttpGet(url);
				try {
					HttpResponse httpResponse = httpclient.execute(httpget);
					// A status of 300 or more is treated as failure, and the catch below shows the
					// replay button.
					if (httpResponse.getStatusLine().getStatusCode() >= 300) {
						throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}
					HttpEntity httpEntity = httpResponse.getEntity();
					totalBytes = httpEntity.getContentLength();
					downloadedBytes = 0;
					InputStream inputStream = httpEntity.getContent();
					FileOutputStream fileOutputStream = null;
					int bytesRead = 0;
					try {
						if (inputStream != null) {
							File file = new File(AppConfig.downloadDir, cacheFileName);
							AppUtils.logDebug("UpdateAppService", "path = " + file.getAbsoluteFile());
							fileOutputStream = new FileOutputStream(file);

							byte[] buf = new byte[1024];
							int ch = -1;
							while ((ch = inputStream.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								bytesRead += ch;
								downloadedBytes = bytesRead;

								// Checked after each write, so a cancel takes effect after at most
								// one more 1024-byte chunk, and the partial file stays on disk.
								if (cancelled) {
									break;
								}
							}
						}
						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}
					} finally {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
					}
					// A cancelled download never installs.
					if (!cancelled) {
						onDownloadComplete();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postReplayButton();
				} catch (IOException e) {
					e.printStackTrace();
					postReplayButton();
				}
			}

		}.start();
	}

	private void postReplayButton() {
		// Posted so that the notification fields change on the same thread as progressHandler.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				showReplayButton();
			}
		});
	}

	/**
	 * Shows the error text and the replay icon and hides the progress row; showUpdatingState does
	 * the reverse.
	 */
	private void showErrorState() {
		notification.contentView.setViewVisibility(R.id.tvUpdateErrReplay,
				View.VISIBLE);
		notification.contentView.setViewVisibility(R.id.llUpdating, View.GONE);
		notification.contentView.setViewVisibility(R.id.ivReplayUpdate,
				View.VISIBLE);
	}

	private void showUpdatingState() {
		notification.contentView.setViewVisibility(R.id.tvUpdateErrReplay,
				View.GONE);
		notification.contentView
				.setViewVisibility(R.id.llUpdating, View.VISIBLE);
		notification.contentView.setViewVisibility(R.id.ivReplayUpdate,
				View.GONE);
	}

	private void showReplayButton() {
		// Set first so later polls stop drawing progress over the error view.
		finished = true;
		showErrorState();
		Intent replayIntent = new Intent(context, UpdateAppService.class);
		replayIntent.setAction("replay");
		// Request code 0 is shared with the stop intent, but the different actions keep the two
		// PendingIntents separate.
		PendingIntent replayPendingIntent = PendingIntent.getService(context,
				0, replayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.ivReplayUpdate,
				replayPendingIntent);
		notificationManager.notify(1000,
				notification);
	}

	private Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (finished) {
				return;
			}
			// Equal counts mean the download has finished, so the notification is removed. With
			// zero bytes the notification is rebuilt on every poll. Otherwise, for example,
			// 1,250,000 of 5,000,000 bytes gives 25%, and an unknown total shows 0%.
			if (downloadedBytes == totalBytes) {
				cancelNotification(context);
			} else if (downloadedBytes == 0) {
				showProgressNotification(context);
				progressHandler.sendEmptyMessageDelayed(0, 1500);
			} else if (!cancelled) {
				// Multiplying the long by 100 before dividing keeps the fraction from truncating
				// to 0.
				long percent = totalBytes > 0 ? downloadedBytes * 100 / totalBytes : 0;
				updateProgress((int) percent);
				progressHandler.sendEmptyMessageDelayed(0, 1500);
			} else {
				cancelNotification(context);
			}
		};
	};

	void onDownloadComplete() {
		// Runs on the main thread; setting finished makes pending polls return before the
		// notification is cancelled and the installer starts.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				finished = true;
				cancelNotification(context);
				installApk();
				stopSelf();
			}
		});
	}

	private Handler mainHandler = new Handler();

	void installApk() {
		AppUtils.logDebug("UpdateAppService", "update");
		//----判断是否挂载----
		boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(AppConfig.downloadDir, cacheFileName);
		AppUtils.logDebug("UpdateAppService", "path = " + file.getAbsolutePath());
		if (!isMounted) {
			try {
				// 修改文件权限
				String command = "chmod 644 " + file.getAbsolutePath();
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
			}
			i.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
					"application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
		}
		// From Android 7, file URIs cannot be passed to other apps, so a FileProvider content URI
		// with a read grant replaces the URI set above; the authority must match the provider
		// declared in the manifest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(FileProvider.getUriForFile(AppContextHolder.context, "com.pelrirex.xunjia.fileProvider",
					file), "application/vnd.android.package-archive");
		}
		// Started through AppContextHolder.context rather than this service's context field.
		AppContextHolder.context.startActivity(i);
	}

	private void updateProgress(int updateRate) {
		AppUtils.logDebug("UpdateAppService", "updateRate = " + updateRate);

		notification.contentView.setTextViewText(R.id.tvPercent, updateRate
				+ "%");
		notification.contentView.setProgressBar(R.id.pbProgress, 100,
				updateRate, false);
		notificationManager.notify(1000,
				notification);
	}

	/**
	 * Builds a fresh ongoing notification each time; its close icon sends the "stop" action back
	 * to this service.
	 */
	private void showProgressNotification(Context context) {
		String tickerText = context.getString(R.string.app_name);
		notificationManager = (NotificationManager) context
				.getSystemService(Service.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.icon_app_logo, tickerText,
				when);
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.notify_update_app);
		showUpdatingState();
		notification.contentView.setTextViewText(R.id.tvPercent, 0 + "%");
		notification.contentView.setProgressBar(R.id.pbProgress, 100, 0, false);

		Intent stopIntent = new Intent(context, UpdateAppService.class);
		stopIntent.setAction("stop");
		PendingIntent stopPendingIntent = PendingIntent.getService(context, 0,
				stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentView.setOnClickPendingIntent(R.id.ivCloseUpdate,
				stopPendingIntent);
		// 将此通知放到通知栏的"正在运行"一栏,表明应用正在运行
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(1000,
				notification);
	}
	
	/**
	 * Static so any code holding a context can remove id 1000, which every notification in this
	 * class uses.
	 */
	public static void cancelNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
	}
}
