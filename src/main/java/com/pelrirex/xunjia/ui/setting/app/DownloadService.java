/*
 * Downloads an app update APK in the background and reports its progress. An ACTION_START intent
 * starts a worker thread. It reads a JSON update file for the version name and download URL, opens
 * the APK stream and writes it to external storage in 1 KB chunks. An ACTION_CANCEL intent sets a
 * volatile flag that the write loop polls. mProgressHandler runs on the main thread, reads the
 * shared byte counters, refreshes the ongoing notification and posts DownloadingEntity events. A
 * completed write can post an InstallingEntity event. The worker or the handler calls stopSelf
 * when the work ends or fails.
 */
package com.pelrirex.xunjia.ui.setting.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionReleaseTrigger;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DownloadService extends Service{

    private static final String TAG = "DownloadService";

    /*-------------------------------------------- 通知栏 --------------------------------------------*/
    // 通知栏显示的标识
    private static final int NOTIFICAIONT_NUM = 1111;
    private NotificationManager mNotificationManager;
    /**
     * 更新通知栏需要用到的notification
     */
    private Notification mNotification;
    private Context mContext;
    /*-------------------------------------------- 源文件 --------------------------------------------*/
    /**
     * APK的名称
     */
    private String mApkNameVersion = "";
    /**
     * APK的实际大小
     */
    private volatile long mApkLengthTotal = 0;

    /**
     * 已经下载的文件大小
     */
    private volatile long mApkLengthCurrent = 0;

    /*-------------------------------------------- 出入参数 --------------------------------------------*/
    public static final String APK_NAME_HEAD = "TongYe_";
    /**
     * File names are built as APK_NAME_HEAD + version + APK_NAME_TAIL, so version 2.1 gives
     * TongYe_2.1.apk; saveApk and the install event must build the same name.
     */
    public static final String APK_NAME_TAIL = ".apk";
    public static final String ACTION_START = "action_start";
    public static final String ACTION_CANCEL = "action_cancel";

    /*-------------------------------------------- 控制与交互 --------------------------------------------*/
    public static final int MSG_START = 101;
    /**
     * MSG_START shows the notification and starts polling, MSG_UPDATE repeats every 300 ms, and
     * MSG_CANCEL and MSG_FINISH end polling and stop the service.
     */
    public static final int MSG_UPDATE = 102;
    public static final int MSG_CANCEL = 103;
    public static final int MSG_FINISH = 104;
    /**
     * 是否取消下载
     */
    private volatile boolean isDownloadCancel = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent; it is treated like a missing action and
        // nothing happens.
        String action = intent == null ? null : intent.getAction();
        if(!TextUtils.isEmpty(action)){
            switch (action){
                case ACTION_START:
                    // Both flags default to true when the extras are absent.
                    boolean isSendingNotification = intent.getBooleanExtra("isSendingNotification",true);
                    boolean isInstallingAfterDownloadFinsh = intent.getBooleanExtra("isInstallingAfterDownloadFinsh",true);
                    downloadApk(isSendingNotification, isInstallingAfterDownloadFinsh);
                    break;
                case ACTION_CANCEL:
                    // The flag is set first so the worker stops at its next chunk, while
                    // MSG_CANCEL clears the notification, calls UpdateApp.deleteUselessApk and
                    // stops the service.
                    isDownloadCancel = true;
                    mProgressHandler.sendEmptyMessage(MSG_CANCEL);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启下载线程，从更新信息中的URL路径下载APK文件
     * @param isSendingNotification 是否显示通知栏下载进度信息
     * @param isInstallingAfterDownloadFinsh 下载完成后是否发送安装当前下载的apk文件的事件
     */
    private void downloadApk(final boolean isSendingNotification, final boolean isInstallingAfterDownloadFinsh){
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream isContent = null;
                // Reads the update JSON first, which also sets mApkNameVersion for the
                // notification and the file name; a failure yields an empty URL.
                String urlDownload = getUrlDownload();
                try{
                    // getHttpEntity returns null on failure; the resulting NullPointerException is
                    // caught below and leaves mApkLengthTotal unchanged.
                    HttpEntity httpEntity = getHttpEntity(urlDownload);
                    isContent = httpEntity.getContent();
                    //获取实际大小，并且存储到SP中，用来对下载的进度进行直观的显示
                    mApkLengthTotal = httpEntity.getContentLength();
                    NetWorkLog.i(TAG,"downloadApk()---mApkLengthTotal: " + mApkLengthTotal);
                    SPHelp.setAppParam("update_app_length", mApkLengthTotal);
                    NetWorkLog.d(TAG,"downloadApk()---设置实际大小，mApkLengthTotal: " + mApkLengthTotal);
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // Runs after both success and failure, and only a positive length goes on. For
                    // example, a response without Content-Length reports -1, so the service stops
                    // without downloading.
                    if (0 < mApkLengthTotal) {
                        // Built before MSG_START is posted, so showNotification and updateProgress
                        // have a notification to post.
                        initNotification(mContext);
                        // Without the notification, no MSG_UPDATE polling starts, so no
                        // DownloadingEntity events are posted; the stopSelf in saveApk ends the
                        // service instead.
                        if (isSendingNotification) {
                            mProgressHandler.sendEmptyMessage(MSG_START);
                        }
                        saveApk(isContent, isInstallingAfterDownloadFinsh);
                    } else {
                        stopSelf();
                    }
                }
            }
        }).start();
    }

    /**
     * 通过流的方式保存APK
     * @param is
     * @param isInstallingAfterDownloadFinsh 下载完成后是否发送安装当前下载的apk文件的事件
     */
    private void saveApk(InputStream is, boolean isInstallingAfterDownloadFinsh) {
        if(is != null){
            File apkFile = null;
            // From Android 10 (Q) on, the file goes to the app's external Downloads directory;
            // earlier versions write to the root of shared external storage. The install event
            // below repeats this choice so that it points at the same file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File fileDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                apkFile = new File(fileDir, APK_NAME_HEAD+mApkNameVersion+APK_NAME_TAIL);
            } else {
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator + APK_NAME_HEAD+mApkNameVersion+APK_NAME_TAIL;
                apkFile = new File(path);
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                int len = -1;
                // Reset so the polled progress counts only this download.
                mApkLengthCurrent = 0;
                while ((len = is.read(buffer)) != -1) {
                    // Checked once per 1024-byte chunk; the flag is cleared before returning so
                    // that a later start is not cancelled at once.
                    if(isDownloadCancel){
                        NetWorkLog.i(TAG,"saveApk()---取消下载啦");
                        isDownloadCancel = false;
                        return;
                    }
                    fos.write(buffer, 0, len);
                    // MSG_UPDATE divides this counter by mApkLengthTotal; once the counter reaches
                    // the total, polling posts MSG_FINISH.
                    mApkLengthCurrent += len;
                    NetWorkLog.i(TAG,"saveApk()---mApkLengthCurrent: " + mApkLengthCurrent);
                }
                fos.flush();
                fos.close();
                // The event carries the directory and the file name separately, built by the same
                // rules as the save path above.
                if(isInstallingAfterDownloadFinsh){
                    InstallingEntity installingEntity = new InstallingEntity();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File fileDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        installingEntity.apkPath = fileDir.getAbsolutePath();
                    } else {
                        String path = Environment.getExternalStorageDirectory().getPath();
                        installingEntity.apkPath = path;
                    }

                    installingEntity.apkName = APK_NAME_HEAD+mApkNameVersion+APK_NAME_TAIL;
                    EventBus.getDefault().post(installingEntity);
                }
                stopSelf();
            } catch (IOException e) {
                e.printStackTrace();
                // A read or write failure is handled like a user cancel.
                mProgressHandler.sendEmptyMessage(MSG_CANCEL);
            } finally {
                try {
                    if (fos != null) {
                        // Closing a file stream a second time has no effect, and this close also
                        // covers the early-return and exception paths.
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // Aborted, not closed: closing reads the rest of a cancelled download first.
                    if (is instanceof ConnectionReleaseTrigger) {
                        ((ConnectionReleaseTrigger) is).abortConnection();
                    } else {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 获取APK下载的路径
     * @return
     */
    private String getUrlDownload(){
        // Stays empty if fetching or parsing fails; the return in finally also discards any
        // exception.
        String str = "";
        try {
            String updateJson = getUpdateContent();
            NetWorkLog.i(TAG,"getUrlDownload()----updateContent: " + updateJson);

            JSONObject jsonObject = new JSONObject(updateJson);
            // Expects string fields "verName" and "url"; a missing key throws JSONException and
            // leaves the URL empty.
            mApkNameVersion = jsonObject.getString("verName");
            str = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return str;
        }
    }

    /**
     * 获取服务器端发布的更新信息
     * @return
     * @throws Exception
     */
    private String getUpdateContent() throws Exception{
        StringBuilder result = new StringBuilder();
        // The current time added as a query parameter makes each request URL distinct, so a cached
        // copy of the update file is not reused.
        HttpEntity httpEntity = getHttpEntity("http://downloads.example/soft/ty/config/version_android.txt?t="+System.currentTimeMillis());
        // A null entity gives an empty string, which then fails to parse as JSON in
        // getUrlDownload.
        if (httpEntity != null) {
            InputStreamReader isr = new InputStreamReader(httpEntity.getContent(), "UTF-8");
            BufferedReader br = new BufferedReader(isr, 8 * 1024);
            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line).append("\n");
            }
            br.close();
        }
        return result.toString();
    }

    /**
     * 获取HttpEntity，用于获取数据流和长度
     * @param urlPath
     * @return
     */
    private HttpEntity getHttpEntity(String urlPath) {
        // A new client is made on each call, with 10 s to connect and 15 s of read inactivity
        // before a timeout.
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        //设置网络超时参数
        HttpConnectionParams.setConnectionTimeout(params, 10*1000);
        HttpConnectionParams.setSoTimeout(params, 15*1000);

        try {
            HttpGet get = new HttpGet(urlPath);
            HttpResponse response = client.execute(get);
            // The entity's stream is left open for the caller to read; any failure returns null
            // instead of throwing.
            return response.getEntity();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 新建通知栏
     * @param context
     */
    private void initNotification(Context context) {
        String appTitle = context.getString(R.string.app_name);
        long when = System.currentTimeMillis();
        Notification.Builder mNotificationBuilder = new Notification.Builder(context);
        mNotificationBuilder.setSmallIcon(R.drawable.icon_app_logo);
        mNotificationBuilder.setContentTitle(appTitle);
        mNotificationBuilder.setContentInfo("ContentInfo");
        mNotificationBuilder.setContentText("ContentText");
        mNotificationBuilder.setWhen(when);
        mNotification = mNotificationBuilder.build();
        // The custom layout shows the version, the time and a progress bar with a maximum of 100,
        // matching the whole percent that MSG_UPDATE computes.
        mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notify_update_app_new);
        mNotification.contentView.setTextViewText(R.id.tvAppNameVersion, "同业助手 "+mApkNameVersion);
        mNotification.contentView.setTextViewText(R.id.tvTime, getCurrentTime());
        mNotification.contentView.setProgressBar(R.id.pbProgress, 100, 0, false);
        mNotification.contentView.setTextViewText(R.id.tvProgress, "正在下载...(0%)");
        // An ongoing notification cannot be swiped away by the user; clearNotification removes it
        // by the same id.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    /**
     * 显示在主页
     */
    private void showNotification() {
        // Posting with a fixed id lets later updateProgress calls replace this notification
        // instead of adding new ones.
        mNotificationManager.notify(NOTIFICAIONT_NUM, mNotification);
    }

    /**
     * 清除通知栏
     */
    public void clearNotification() {
        NetWorkLog.i(TAG,"clearNotification()---" + "清除通知栏啦");
        mNotificationManager.cancel(NOTIFICAIONT_NUM);
    }

    /**
     * The handler is created on the thread that constructs the service, the main thread, so
     * messages are handled there while the worker writes the file.
     */
    private final Handler mProgressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_START:
                    showNotification();
                    mProgressHandler.sendEmptyMessageDelayed(MSG_UPDATE, 500);
                    break;
                case MSG_UPDATE:
                    // MSG_UPDATE is only scheduled after MSG_START, which only runs when
                    // mApkLengthTotal is positive, so the divisor is never zero. For example,
                    // 512000 of 1024000 bytes gives 512000*100/1024000 = 50.
                    int percent = (int) (mApkLengthCurrent * 100 / mApkLengthTotal);
                    updateProgress(percent);
                    EventBus.getDefault().post(new DownloadingEntity(percent));
                    // If the stream runs past the stated length, the counter is not less than the
                    // total, so polling still ends.
                    if(mApkLengthCurrent < mApkLengthTotal){
                        mProgressHandler.sendEmptyMessageDelayed(MSG_UPDATE, 300);
                    } else {
                        mProgressHandler.sendEmptyMessage(MSG_FINISH);
                    }
                    break;
                case MSG_CANCEL:
                    // Removing pending updates breaks the polling chain before the service stops.
                    mProgressHandler.removeMessages(MSG_UPDATE);
                    clearNotification();
                    UpdateApp.deleteUselessApk();
                    stopSelf();
                    break;
                case MSG_FINISH:
                    mProgressHandler.removeMessages(MSG_UPDATE);
                    clearNotification();
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateProgress(int percent) {
        // Updates the same RemoteViews and reposts under the same id, so the notification changes
        // in place.
        mNotification.contentView.setTextViewText(R.id.tvTime, getCurrentTime());
        mNotification.contentView.setTextViewText(R.id.tvProgress, "正在下载..."+"("+percent+"%)");
        mNotification.contentView.setProgressBar(R.id.pbProgress, 100, percent, false);
        mNotificationManager.notify(NOTIFICAIONT_NUM, mNotification);
    }

    /**
     * 获取当前时间
     * @return
     */
    private String getCurrentTime(){
        // Formats the current local time as 24-hour hours and minutes, such as 14:05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is driven only through onStartCommand, and binding yields no interface.
        return null;
    }
}
