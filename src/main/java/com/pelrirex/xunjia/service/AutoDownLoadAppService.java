/*
 * Downloads a file over HTTP on a background thread once the service is started with action
 * "start" and url and cachefilename extras. The file is written to AppConfig.downloadDir under the
 * cache name, and the thread stops the service when it ends. A complete download is reported
 * through a Handler as message 1 to ActivityHolder.mainActivityRef's handler. No progress is
 * shown, and a non-200 status or an I/O error ends without notice.
 */
package com.pelrirex.xunjia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AutoDownLoadAppService extends Service {

	/**
	 * -1 when the server sends no length, in which case any finished read counts as complete.
	 */
	private long contentLength = -1;
	private String cacheFileName;
	private String url;
	private long downloadedBytes = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			String action = intent.getAction();
			AppUtils.logDebug("AutoDownLoadApp", "action = " + action);
			// Other actions are ignored.
			if (action.equals("start")) {
				url = intent.getStringExtra("url");
				cacheFileName = intent.getStringExtra("cachefilename");
				downloadApk(url);
			}
		}
		super.onStart(intent, startId);
	}

	/**
	 * Bound to the looper of the thread that creates the service, so the success message is
	 * forwarded from there rather than from the download thread.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AppUtils.logInfo("AutoDownLoadApp", "最新版本的app下载成功！");
				ActivityHolder.mainActivityRef.handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		};
	};
	
	private void downloadApk(final String url) {
		new Thread() {
			public void run() {
				setName("DownLoad_APK");
				HttpClient httpClient = new DefaultHttpClient();
				// 设置超时时间
				HttpParams httpParams = httpClient.getParams();
				HttpConnectionParams
						.setConnectionTimeout(httpParams, 10 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
				HttpGet httpGet = new HttpGet(url);
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// Only a 200 status is accepted; the early return still runs the finally
					// block, which stops the service.
					if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						return;
					}
					HttpEntity httpEntity = httpResponse.getEntity();
					contentLength = httpEntity.getContentLength();
					downloadedBytes = 0;
					inputStream = httpEntity.getContent();
					int bytesRead = 0;
					if (inputStream != null) {
						File file = new File(AppConfig.downloadDir, cacheFileName);
						AppUtils.logDebug("AutoDownLoadApp", "path = " + file.getAbsoluteFile());
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = inputStream.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							bytesRead += ch;
							downloadedBytes = bytesRead;
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// For example, a length of 2,000,000 with 2,000,000 bytes read sends the
					// success message, while a stream that ends at 1,500,000 bytes sends nothing.
					if (contentLength < 0 || downloadedBytes == contentLength) {
						handler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The explicit close above comes first, and closeQuietly then handles a stream
					// still open after an exception.
					closeQuietly(fileOutputStream);
					closeQuietly(inputStream);
					stopSelf();
				}
			}
		}.start();
	}

	/**
	 * Close errors are printed instead of thrown, so the second close and stopSelf still run.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
