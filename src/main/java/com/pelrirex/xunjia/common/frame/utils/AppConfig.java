/*
 * Holds process-wide mutable static state: the current user and user id, a badge count, refresh
 * and update flags, logging and compression settings, and storage paths. The storage paths first
 * point under external storage when the class loads. initStorageDirs moves them to the app's
 * internal files directory if external storage is not mounted, then creates the download and
 * compressed-image directories. Until it runs, those directories may not exist.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.os.Environment;

import com.pelrirex.xunjia.common.account.User;

import java.io.File;

public class AppConfig {

	// 当前用户ID
	public static String userId = "0";
	public static User currentUser;

	public static void setUserId(String user_id) {
		AppConfig.userId = user_id;
	}

	public static void setCurrentUser(User user) {
		AppConfig.currentUser = user;
	}

	/**
	 * Writes into the current user object, so a user must have been set first; after logout sets
	 * it to null, this throws NullPointerException.
	 */
	public static void setJifen(String jifen) {
		AppConfig.currentUser.jifen = jifen;
	}

	public static int badgeCount = 0;
	/** Set when my contacts changed elsewhere; the peer tab reloads them on its next resume. */
	public static boolean needRefreshContacts = false;

	// 目录初始化
	public static String storageRoot = Environment.getExternalStorageDirectory()
			.getPath() + "/Xunjia";// SD卡中的项目主目录

	public static String extraPath = "";

	public static String apkUpdatePathPrefix = "/app/download/App_update_";
	public static String apkExtension = ".apk";

	public static String imageCacheDir = "Xunjia/ImgLoaderCache";
	/**
	 * These derived paths are built once from storageRoot when the class loads, so changing
	 * storageRoot later does not update them; initStorageDirs reassigns all three for that reason.
	 */
	public static String langDir = AppConfig.storageRoot + "/lang";// 普通语言文件的存放目录
	public static String downloadDir = AppConfig.storageRoot + "/app/download";// 软件下载目录
	public static String compressDir = AppConfig.storageRoot + "/compress_imgs";// 压缩照片的临时目录

	public static boolean updateChecked = false;

	/**
	 * 压缩比例,默认为100
	 */
	public static int compressQuality = 100;

	public static boolean loggingEnabled = false;

	public static void initStorageDirs(Context context) {
		boolean has_sdcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		AppLog.logDebug("Custom", "has_sdcard = " + has_sdcard);
		// Without mounted external storage, the root becomes the internal files directory plus
		// "/Xunjia", and the three derived paths are rebuilt from it.
		if (!has_sdcard) {
			storageRoot = context.getFilesDir().getAbsolutePath() + "/Xunjia";
			langDir = storageRoot + "/lang";
			downloadDir = storageRoot + "/app/download";
			compressDir = storageRoot + "/compress_imgs";
		}

		// mkdirs results are not checked; the debug log below reports whether each directory
		// exists afterwards.
		File update_apk_f = new File(downloadDir);
		if (!update_apk_f.exists()) {
			update_apk_f.mkdirs();
		}

		File compress_imgs_f = new File(compressDir);
		if (!compress_imgs_f.exists()) {
			compress_imgs_f.mkdirs();
		}

		AppLog.logDebug("Custom", " update_apk_f = "
				+ update_apk_f.getAbsolutePath() + " exist = "
				+ update_apk_f.exists() + " compress_imgs_f = "
				+ compress_imgs_f.getAbsolutePath() + " exits = "
				+ compress_imgs_f.exists());
	}

}
