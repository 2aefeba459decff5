/*
 * Decides how to offer an app update from a server-supplied AppVersion and drives the whole flow.
 * checkForUpdate picks a forced dialog, a web page or an optional dialog by the version's type,
 * then clears stale apk files. Choosing to update calls installApp, which either installs an apk
 * that is already complete or starts DownloadService to fetch one. Progress and install requests
 * come back as EventBus events that update the shared progress label and call installing, which
 * builds the package installer intent. The two-argument constructor sets the application context
 * and registers for those events, so the download path relies on it, and unregister should follow
 * when the owner goes away.
 */
package com.pelrirex.xunjia.ui.setting.app;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.basemodule.base.DestoryPageEvent;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.DateUtils;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.common.frame.customviews.SDWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * app更新
 */
public class UpdateApp {
    private static final String TAG = "UpdateApp";
    /**
     * Application context used for string lookups and the download folder; only the two-argument
     * constructor sets it, and unregister clears it.
     */
    private Context mAppContext;
    /**
     * Owning activity: it owns both dialogs and starts DownloadService and the installer activity.
     */
    private final Activity mActivityWr;
    /**
     * 正常更新的Dialog
     */
    private Dialog mDialogNormal;
    /**
     * 是否允许显示正常更新的Dialog
     */
    private boolean isShowDialogForce = false;
    /**
     * Progress label shared by both dialogs; whichever dialog was built last receives the
     * DownloadingEntity updates.
     */
    private TextView tvDownloadProgress;
    private LinearLayout llAlert;
    /**
     * Panels of the forced dialog, kept as fields so installing can switch the forced dialog back
     * from its download panel to its prompt panel.
     */
    private LinearLayout llBottomForce;
    private RelativeLayout rlBottomDownloadForce;

    /**
     * Keeps only the activity: it neither registers for EventBus events nor sets the application
     * context.
     */
    public UpdateApp(Activity mActivityWr) {
        this.mActivityWr = mActivityWr;
    }

    /**
     * isAutoUpdate goes into isShowDialogForce, which gates the optional dialog, and registration
     * enables the download and install event handlers at the end of this class.
     */
    public UpdateApp(Activity mActivityWr, boolean isAutoUpdate) {
        this.mAppContext = mActivityWr.getApplicationContext();
        this.mActivityWr = mActivityWr;
        this.isShowDialogForce = isAutoUpdate;
        EventBus.getDefault().register(this);
    }

    /**
     * Stops event delivery and drops the dialog views so this object no longer reaches them; the
     * optional dialog is dismissed before its reference is cleared.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
        if (mAppContext != null) {
            mAppContext = null;
        }
        if (llAlert != null) {
            llAlert = null;
        }
        if (mDialogNormal != null) {
            if (mDialogNormal != null) {
                mDialogNormal.dismiss();
                mDialogNormal = null;
            }
        }
        if (tvDownloadProgress != null) {
            tvDownloadProgress = null;
        }
        if (llBottomForce != null) {
            llBottomForce = null;
        }
        if (rlBottomDownloadForce != null) {
            rlBottomDownloadForce = null;
        }
    }

    /**
     * 通过判断type，决定是强制更新、网页更新还是正常更新。
     */
    public void checkForUpdate(boolean isCompareClientVersion, final AppVersion entity) {
        // Does nothing when the entity or its type is missing. Type "0" gives the forced dialog,
        // "1" the web page, and any other value, for example "2", the optional dialog; in each
        // case stale apk files are deleted afterwards.
        if (null != entity && !TextUtils.isEmpty(entity.type)) {
            switch (entity.type) {
                case "0":
                    //强制更新(用户无法取消)
                    updateForce(entity);
                    break;
                case "1":
                    //通过网页更新
                    updateByWebview(entity);
                    break;
                //正常更新
                default:
                    updateNormal(entity);
                    break;
            }
            //删除无用的apk文件
            deleteUselessApk();
        }
    }

    //<editor-fold desc="更新的dlg处理">

    /**
     * 正常更新
     */
    private void updateNormal(final AppVersion entity) {
        // The optional dialog appears only when the constructor received true, so a type such as
        // "2" with a false flag shows nothing.
        if (isShowDialogForce) {
            showDialogNormal(entity);
        }
    }

    /**
     * 显示正常更新
     */
    public void showDialogNormal(final AppVersion entity) {
        // A new Dialog is built on each call and replaces mDialogNormal; the prompt panel starts
        // visible and the download panel hidden.
        mDialogNormal = new Dialog(mActivityWr, R.style.MDialogWithBackground);
        mDialogNormal.setContentView(R.layout.dlg_update);
        mDialogNormal.setCanceledOnTouchOutside(false);
        Window window = mDialogNormal.getWindow();
        ImageView ivClose = (ImageView) window.findViewById(R.id.ivClose);
        SDWebView sdWebView = (SDWebView) window.findViewById(R.id.sdWebView1);
        //内容盒子
        final LinearLayout llBottom = (LinearLayout) window.findViewById(R.id.llBottom);
        TextView tv_update_not = (TextView) window.findViewById(R.id.tvUpdateNot);
        TextView tv_update_yes = (TextView) window.findViewById(R.id.tvUpdateYes);
        //下载进行中的盒子
        final RelativeLayout rlBottomDownload = (RelativeLayout) window.findViewById(R.id.rlBottomDownload);
        tvDownloadProgress = (TextView) window.findViewById(R.id.tvDownloadProgress);
        TextView tv_update_cancel = (TextView) window.findViewById(R.id.tvDownloadBackground);
        TextView tvDownloadCancel = (TextView) window.findViewById(R.id.tvDownloadCancel);
        //默认显示可升级盒子
        llBottom.setVisibility(View.VISIBLE);
        rlBottomDownload.setVisibility(View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogNormal.dismiss();
            }
        });
        tv_update_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogNormal.dismiss();
            }
        });
        tv_update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //可升级盒子隐藏，底部下载盒子显示
                llBottom.setVisibility(View.INVISIBLE);
                rlBottomDownload.setVisibility(View.VISIBLE);
                //开始更新
                String versionName = entity.version_name;
                // installApp either installs at once, when a complete apk of this version is
                // already stored, or starts DownloadService, whose progress then fills
                // tvDownloadProgress.
                installApp(versionName);
            }
        });
        // Only closes the dialog; the download keeps running in DownloadService and can still end
        // in an install.
        tv_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //后台更新
                mDialogNormal.dismiss();
            }
        });
        // Tells DownloadService to cancel and restores the prompt panel so the user can choose
        // again.
        tvDownloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不更新(取消下载未完成的app)
                cancelDownload();
                llBottom.setVisibility(View.VISIBLE);
                rlBottomDownload.setVisibility(View.GONE);
            }
        });

        if (sdWebView != null) {
            sdWebView.getWebView().setVerticalScrollBarEnabled(false);
            // The page address passes through ApiUrls.onApiHost and carries today's date as a
            // query value, so the URL changes once per day.
            sdWebView.setUrl(ApiUrls.onApiHost("http://www.vendor.example/soft/ty/config/update_info_android.html?t=" + DateUtils.getTodayString()));
            sdWebView.reload();
            // Load failures are ignored, and returning false lets the WebView follow links itself.
            sdWebView.setLoadListener(new SDWebView.LoadListener() {
                @Override
                public void onLoadFailed(String description) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
        }
        // Consuming the back key's ACTION_UP keeps Dialog from cancelling, since it cancels on key
        // release; the down event passes through. With setCanceledOnTouchOutside(false), only the
        // dialog's own buttons close it.
        mDialogNormal.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        // Showing a dialog on a finishing activity fails with a window token error, so the show is
        // skipped then.
        if (!mActivityWr.isFinishing()) {
            mDialogNormal.show();
        }
    }

    /**
     * 强制更新
     */
    private void updateForce(final AppVersion entity) {
        showDialogForce(entity);
    }

    /**
     * 显示强制更新
     */
    private void showDialogForce(final AppVersion entity) {
        // This dialog is held only by its local variable and listeners; its panels and progress
        // label go into fields so installing and the progress event can reach them.
        final Dialog dialog = new Dialog(mActivityWr, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_update_force);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();

        TextView tv_update_title = (TextView) window.findViewById(R.id.tvTitle);
        TextView tv_update_content = (TextView) window.findViewById(R.id.tvContent);
        //内容盒子
        llBottomForce = (LinearLayout) window.findViewById(R.id.llBottom);
        TextView tv_update_not = (TextView) window.findViewById(R.id.tvUpdateNot);
        TextView tv_update_yes = (TextView) window.findViewById(R.id.tvUpdateYes);
        //下载进行中的盒子
        rlBottomDownloadForce = (RelativeLayout) window.findViewById(R.id.rlBottomDownload);
        tvDownloadProgress = (TextView) window.findViewById(R.id.tvDownloadProgress);
        TextView tvDownloadCancel = (TextView) window.findViewById(R.id.tvDownloadCancel);
        //默认显示可升级盒子
        llBottomForce.setVisibility(View.VISIBLE);
        rlBottomDownloadForce.setVisibility(View.GONE);
        // Server text is preferred for title, content and confirm button, with string resources as
        // fallback; content is parsed as HTML and made scrollable.
        if (!TextUtils.isEmpty(entity.title)) {
            tv_update_title.setText(entity.title);
        } else {
            tv_update_title.setText(mAppContext.getString(R.string.update_force_dlg_title));
        }
        if (!TextUtils.isEmpty(entity.content)) {
            tv_update_content.setText(Html.fromHtml(entity.content));
            tv_update_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            tv_update_content.setText(mAppContext.getString(R.string.update_force_dlg_title) + "...");
        }
        if (!TextUtils.isEmpty(entity.confirm_btn_title)) {
            tv_update_yes.setText(entity.confirm_btn_title);
        } else {
            tv_update_yes.setText(mAppContext.getString(R.string.update_do));
        }
        // Declining closes the dialog, posts DestoryPageEvent for subscribers to close their
        // pages, then ends the process, so the old version cannot stay in use.
        tv_update_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户取消新版本app升级，退出该版本的客户端
                dialog.dismiss();
                EventBus.getDefault().post(new DestoryPageEvent());
                System.exit(0);
            }
        });
        // Same as the optional dialog's confirm: show the download panel and call installApp.
        tv_update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //可升级盒子隐藏，底部下载盒子显示
                llBottomForce.setVisibility(View.INVISIBLE);
                rlBottomDownloadForce.setVisibility(View.VISIBLE);
                //开始更新
                String versionName = entity.version_name;
                installApp(versionName);
            }
        });

        // Cancelling restores the prompt panel, so the user must again choose between updating and
        // exiting.
        tvDownloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消下载(强制更新)
                cancelDownload();
                llBottomForce.setVisibility(View.VISIBLE);
                rlBottomDownloadForce.setVisibility(View.GONE);
            }
        });

        //按下取消键时
        //不会触发dialog's onCancellListener和dialog's onDismissListener
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        if (!mActivityWr.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 网页更新
     */
    private void updateByWebview(final AppVersion entity) {
        // With a link, the page is opened through WebControllerUtil; without one, the optional
        // flow runs, which still depends on isShowDialogForce.
        if (!TextUtils.isEmpty(entity.weblink)) {
            WebControllerUtil.getInstance(mActivityWr).loadUrl(entity.weblink, false);
        } else {
            NetWorkLog.d(TAG, "updateByWebview()---获取新版本的数据有误，执行正常更新。。。");
            updateNormal(entity);
        }
    }

    /**
     * 删除过期的apk文件
     */
    public static void deleteUselessApk() {
        //获取自己的文件夹类
        File filePath = new File(Environment.getExternalStorageDirectory().getPath() + "/xunjia/app/download/");
        // Only the top level of the folder is scanned, and every file whose name contains ".apk"
        // anywhere is deleted; a missing folder or an empty listing does nothing.
        if (filePath.exists() && filePath.isDirectory()) {
            File[] listfiles = filePath.listFiles();
            if (null != listfiles && listfiles.length > 0) {
                //有文件
                for (File files : listfiles) {
                    if (!files.getName().contains(".apk")) {
                        continue;
                    }
                    files.delete();
                }
            }
        }
    }

    //</editor-fold>

    public void installApp(String versionName) {
        // On Android 10 and later the app-specific download folder is used, which needs no storage
        // permission; earlier versions use the external storage root.
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        // The name joins a fixed prefix, the version name and ".apk", so version 3.1 looks for a
        // file ending in 3.1.apk.
        String fName = "TongYe_" + versionName + ".apk";
        File file = new File(path + fName);
        boolean hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // A missing file or unmounted storage goes straight to a background download with a
        // notification and an install on completion.
        if (file.exists() && hasSD) {
            NetWorkLog.d(TAG, "installApp()" + "---APP 实际" + " file.length(): " + file.length());
            // update_app_length holds the expected apk size, default 0. For example, with
            // 5,000,000 stored and a 4,200,000 byte file the install is skipped and the stream
            // check below runs; with 0 stored, any existing file passes.
            NetWorkLog.d(TAG, "installApp()" + "---APP 网络" + " AppLength: " + SPHelp.getAppParam("update_app_length", 0L));
            //防止文件不完整导致无法安装的问题
            if (file.length() >= (Long) SPHelp.getAppParam("update_app_length", 0L)) {
                //安装新版本app
                installing(path, fName);
            } else {
                //读取文件大小
                try (FileInputStream fis = new FileInputStream(file)) {
                    // available() on a fresh file stream reports the bytes left to read, giving a
                    // second size reading; if it is also short, the partial file is downloaded
                    // again.
                    NetWorkLog.d(TAG, "installApp()" + "---APP 实际大小，" + "fis.available(): " + fis.available());
                    if (fis.available() >= (Long) SPHelp.getAppParam("update_app_length", 0L)) {
                        //安装新版本app
                        installing(path, fName);
                    } else {
                        //开始后台下载
                        downloadApp(true, true);
                    }
                } catch (FileNotFoundException e) {
                    // A failure to open or read the file is only logged, so neither an install nor
                    // a download starts.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            //开始后台下载
            downloadApp(true, true);
        }
    }

    /**
     * Called both from installApp and from the InstallingEntity event; without an activity nothing
     * happens.
     */
    private void installing(String path, String fName) {
        if (mActivityWr == null) {
            return;
        }
        //关闭弹窗
        if (mDialogNormal != null && mDialogNormal.isShowing()) {
            mDialogNormal.dismiss();
        }
        // The forced dialog stays open while the installer runs, so its panel is reset to the
        // prompt; runOnUiThread is used because the caller may be on a background thread.
        if (llBottomForce != null && rlBottomDownloadForce != null) {
            mActivityWr.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //可升级盒子显示，底部下载盒子隐藏
                    llBottomForce.setVisibility(View.VISIBLE);
                    rlBottomDownloadForce.setVisibility(View.GONE);
                }
            });
        }
        //判断是否有sd卡
        boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags comes before the addFlags calls below, so the read grant is added to NEW_TASK
        // rather than replacing it; NEW_TASK lets the installer start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File downloadFile = new File(path + fName);
        NetWorkLog.d("Install", path + fName);
        if (!hasSDCard) {
            //没有sd卡
            //临时改变该文件的读写权限，使其可以被其他用户使用
            try {
                // Without mounted storage, the file's permissions are set to 644 so the installer
                // process can read it; a failed command is only logged.
                String command = "chmod 644 " + downloadFile.getAbsolutePath();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7, passing a file URI to another app throws, so the apk goes
                // through the FileProvider authority with a temporary read grant; older versions
                // use a plain file URI.
                Uri contentUri = FileProvider.getUriForFile(
                        mActivityWr, "com.pelrirex.xunjia.fileProvider", downloadFile);
                //判读版本是否在7.0以上
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(
                        contentUri,
                        "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(
                        Uri.fromFile(downloadFile),
                        "application/vnd.android.package-archive");
            }
        } else {
            //有sd卡
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Same URI choice as the branch above, without the permission change.
                Uri contentUri = FileProvider.getUriForFile(
                        mActivityWr, "com.pelrirex.xunjia.fileProvider", downloadFile);
                //判读版本是否在7.0以上
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(
                        contentUri,
                        "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(
                        Uri.fromFile(downloadFile),
                        "application/vnd.android.package-archive");
            }
        }
        mActivityWr.startActivity(intent);
    }

    /**
     * Every caller here passes true for both, asking DownloadService to show a notification and to
     * install when the download finishes.
     */
    private void downloadApp(boolean isSendingNotification, boolean isInstallingAfterDownloadFinsh) {
        if (mActivityWr == null) {
            return;
        }
        Intent intent = new Intent(mActivityWr, DownloadService.class);
        intent.setAction("action_start");
        //下载完成后是否需要安装
        intent.putExtra("isInstallingAfterDownloadFinsh", isInstallingAfterDownloadFinsh);
        //是否发送通知
        intent.putExtra("isSendingNotification", isSendingNotification);
        mActivityWr.startService(intent);
    }

    /**
     * 取消app下载
     */
    private void cancelDownload() {
        // Sends action_cancel to the same service instead of stopping it, so the service handles
        // the cancel itself.
        if (mActivityWr == null) {
            return;
        }
        Intent intent = new Intent(mActivityWr, DownloadService.class);
        intent.setAction("action_cancel");
        mActivityWr.startService(intent);
    }

    @Subscribe
    public void onEventMainThread(InstallingEntity entity) {
        if (entity != null) {
            installing(entity.apkPath, entity.apkName);
        }
    }

    /**
     * Writes to whichever progress label the last-built dialog stored, for example 正在下载...(42%)
     * for progress 42.
     */
    @Subscribe
    public void onEventMainThread(DownloadingEntity entity) {
        if (entity != null) {
            String progress = "正在下载...(" + entity.progress + "%)";
            tvDownloadProgress.setText(progress);
        }
    }

}
