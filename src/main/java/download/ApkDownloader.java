/*
 * Downloads an APK from a given URL into the download folder of external storage, then launches
 * the system installer for it. startDownload shows a non-cancelable horizontal progress dialog and
 * starts a background thread. The thread streams the file and posts messages to mHandler, which
 * updates the dialog and calls installApk once the download completes. The thread writes progress
 * and downloadDir, and the handler's thread reads them.
 */
package download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

	private ProgressBar progressBar;
	public static final int MSG_PROGRESS = 1;// 更新进度条 
	public static final int MSG_DISMISS = 2;// 隐藏 
	public static final int MSG_FINISH= 3;// 下载完成，执行安装 
	private ProgressDialog progressDialog;
	private String downloadUrl = "";// 下载路径 
	private String apkFileName = "TfTPos.apk";// 安装文件名 
	private int progress;
	private String downloadDir;
	
	private boolean cancelable = true;
	private Context context;

	public ApkDownloader(Context context) {
		this.context = context;
	}

	/**
	 * 下载
	 */
	public void startDownload(String url) {
		// Any exception while building or showing the dialog is swallowed, so such a failure shows
		// nothing and no download starts.
		try {
			downloadUrl = url;
			progressDialog = new ProgressDialog(context);// 进度条对话框 
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);// 点击屏幕或物理按钮时不取消对话框 
			progressDialog.show();
			launchDownloadThread();
		} catch (Exception e) {
			
		}

	}

	/**
	 * 开启下载线程
	 */
	private void launchDownloadThread() {
		DownloadThread dt = new DownloadThread();
		dt.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * dialog updates run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				progressDialog.setProgress(progress);
				break;

			case MSG_DISMISS:
				progressDialog.dismiss();
				break;

			case MSG_FINISH:
				installApk();
				break;
			}

		}

	};

	/**
	 * 执行下载任务
	 */
	private class DownloadThread extends Thread {
		@Override
		public void run() {
			try {
				// Without mounted external storage nothing is downloaded, but the dialog is still
				// dismissed below.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdPath = Environment.getExternalStorageDirectory()
							+ "/";
					downloadDir = sdPath + "download";
					URL url = new URL(downloadUrl);
					// 获取服务器返回的连接对象 
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 链接 
					conn.connect();
					// 获取文件大小 
					int length = conn.getContentLength();
					// 获取文件输入流 
					InputStream is = conn.getInputStream();

					// 文件存储目录 
					File file = new File(downloadDir);
					if (!file.exists()) {
						file.mkdir();
					}

					// 创建文件 
					File apkFile = new File(downloadDir, apkFileName);
					// 创建文件输出流 
					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;
					byte[] buffer = new byte[1024];

					while (true) {
						// 读取 
						int numread = is.read(buffer);
						// The percentage counts bytes written before this read. With length 2048,
						// after one 1024-byte chunk 1024/2048*100 gives 50; the last pass, with
						// count equal to length, gives 100.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(MSG_PROGRESS);
						// 判断是否下载完成 
						if (numread <= 0) {
							mHandler.sendEmptyMessage(MSG_FINISH);
							break;
						}
						fos.write(buffer, 0, numread);
						count += numread;
					}
					// 关闭输入输出流 
					fos.close();
					is.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示 
			progressDialog.dismiss();

		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(downloadDir, apkFileName);
		// Returns without any message if the download never produced the file.
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件 
		Intent i = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(FileProvider.getUriForFile(context, "com.pelrirex.xunjia.fileProvider", apkfile),
					"application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
		}
		context.startActivity(i);

	}
}
