/*
 * A silent background download. A "start" intent carries a URL and a cache file name, and a worker
 * thread streams the HTTP response into that file under UserSession.downloadDir. If the download
 * is complete, a message to a main-thread handler sets UpdateConfig.apkDownloaded and sends
 * message 1 to AppUpdateChecker's handler. The service stops itself after every attempt, whether
 * it succeeds or fails.
 */
package com.pelrirex.xunjia.common.mine.settings.appupdate;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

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
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AutoDownLoadAppService extends Service {
	/**
	 * -1 means the length is unknown. It is replaced by the response's content length, which is
	 * itself negative when the server sends none.
	 */
	private long fileLength = -1;
	private long downloadedSize = 0;
	private String url;
	private String cacheFileName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Intents with a missing or empty action, or any action other than "start", do nothing.
		if (intent != null && !TextUtils.isEmpty(intent.getAction())){
			String action = intent.getAction();
			AppUtils.logDebug("AutoDownLoadApp","action = " +action);
			if (action.equals("start")) {
				url = intent.getStringExtra("url");
				cacheFileName = intent.getStringExtra("cachefilename");
				startDownload(url);
			} 
		}
		super.onStart(intent, startId);
	}
	

	/**
	 * The handler belongs to the thread that builds the service, so the worker posts message 0
	 * here to flag success on that thread rather than on the download thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AppUtils.logInfo("AutoDownLoadApp","最新版本的app下载成功！");
				UpdateConfig.apkDownloaded = true;
				AppUpdateChecker.instance.handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		};
	};
	private void startDownload(final String url) {
		new Thread() {
			public void run() {
				setName("DownLoad_APK");
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams params = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 15000);
				HttpGet get = new HttpGet(url);
				InputStream inputStream = null;
				FileOutputStream fos = null;
				try {
					HttpResponse httpResponse = ApacheHttpClientInstrumentation.execute(httpClient, get);
					// Any status except 200 ends the attempt without the success message. The
					// finally block still shuts down the client and stops the service.
					if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						return;
					}
					HttpEntity httpEntity = httpResponse.getEntity();
					fileLength = httpEntity.getContentLength();
					
					// The content length is stored through UserStore before any bytes are read,
					// even when it is negative.
					UserStore.setFileLength(AutoDownLoadAppService.this, Long.valueOf(fileLength));

					AppUtils.logDebug("AutoDownLoadApp","160726--------设置实际大小，mFileLength: "+fileLength);
					downloadedSize = 0;
					inputStream = httpEntity.getContent();
					if (inputStream != null) {
						File path = new File(UserSession.downloadDir,cacheFileName);
						AppUtils.logDebug("AutoDownLoadApp","path = " +path.getAbsoluteFile());
						fos = new FileOutputStream(path);
						byte buf[] = new byte[1024];
						int temp = -1;
						int progressSize = 0;
						while ((temp = inputStream.read(buf)) != -1) {
							fos.write(buf, 0, temp);
							progressSize += temp;
							downloadedSize = progressSize;
						}
						fos.flush();
					}
					if (fos != null)
						fos.close();
					// The download counts as complete when the length was unknown, or when the
					// bytes read equal it. For example, a header of 2,048,000 with 2,048,000 bytes
					// read sends message 0, while a stream cut off at 1,900,000 sends nothing.
					if(AutoDownLoadAppService.this.fileLength < 0 || AutoDownLoadAppService.this.downloadedSize == AutoDownLoadAppService.this.fileLength){
						handler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					httpClient.getConnectionManager().shutdown();
					try {
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Stopping from finally means every start intent leads to exactly one stop, on
					// success, HTTP failure or exception alike.
					AutoDownLoadAppService.this.stopSelf();
				}
			}
		}.start();
	}
}
