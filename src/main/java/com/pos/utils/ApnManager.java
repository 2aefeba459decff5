/*
 * Inspects and changes device connectivity: it reports whether any network is connected, reads APN
 * rows from the telephony carriers provider, writes a chosen row into the preferred-APN entry, and
 * turns Wi-Fi on or off. Everything is static, and the provider URIs are shared by the query and
 * update methods. getDefaultApn also records the preferred row's id in preferApnId.
 * switchToPreferApn runs updatePreferApn first, then requests mobile data and logs the preferred
 * entry. ApnTypeUtils maps free-form APN names onto a small fixed set of type strings.
 */
package com.pos.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ApnManager {
	private static Uri uri = Uri.parse("content://telephony/carriers");
	private static Uri currentApnUri = Uri
			.parse("content://telephony/carriers/current");
	private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Set from the _id of the last preferred-APN row read by getDefaultApn; stays -1 until that
	 * method reads a row.
	 */
	private static int preferApnId = -1;

	/**
	 * Returns true as soon as any entry reported by ConnectivityManager is in CONNECTED state,
	 * logging each entry it passes; a null manager or a null array gives false rather than an
	 * exception.
	 */
	public static boolean isNetworkConnected(Activity context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;

		NetworkInfo ni[] = cm.getAllNetworkInfo();
		if (ni == null)
			return false;

		for (int i = 0; i < ni.length; i++) {
			
			Log.v("PayNetwork", "Type:" + ni[i].getTypeName() + ","
					+ ni[i].getSubtypeName());
			Log.v("PayNetwork", "State:" + ni[i].getState() + ","
					+ ni[i].getExtraInfo() + "," + ni[i].getReason());
			
			if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns a raw List of ApnInfo, one per carriers row, each holding _id, apn and type; the
	 * current column is only logged. A null cursor yields an empty list.
	 */
	public static List getApnList(Activity context){
		String[] projection = { "_id,apn,type,current" };
		Cursor cr = context.getContentResolver().query(uri, projection, null, null, null);
		List apnList = new ArrayList();

		while (cr != null && cr.moveToNext()) {
			Log.d("Main.getAPNList()", cr.getString(cr.getColumnIndex("_id"))
					+ " " + cr.getString(cr.getColumnIndex("apn")) + " "
					+ cr.getString(cr.getColumnIndex("type")) + " "
					+ cr.getString(cr.getColumnIndex("current")));
			ApnInfo apnInfo = new ApnInfo();
			apnInfo.apnId = cr.getString(cr.getColumnIndex("_id"));
			apnInfo.apnName = cr.getString(cr.getColumnIndex("apn"));
			apnInfo.type = cr.getString(cr.getColumnIndex("type"));

			apnList.add(apnInfo);
		}
		
		// Closed only after the loop, since the cursor is read until moveToNext fails.
		if (cr != null){
			cr.close();			
		}
		
		return apnList;
	}

	/**
	 * Reads the preferred APN and packs its fields into a TransactionInfo: name via setName, apn
	 * via setCardNumber, proxy via setExpiryDate, port via setSerialNo, mcc via setResponseCode,
	 * mnc via setMerchantId and numeric via setTerminalId. Returns null only when the query gives
	 * no cursor.
	 */
	public static apn.TransactionInfo getDefaultApn(Activity context) {
		apn.TransactionInfo ret = new apn.TransactionInfo();
		Uri uri = Uri.parse("content://telephony/carriers/preferapn");

		Cursor mCursor = context.getContentResolver().query(uri, null, null, null,
				null);
		if (mCursor == null)
			return null;

		String proxyStr = "";
		String portStr = "";
		String mcc = "";
		String mnc = "";
		String numeric = "";

		// Each row overwrites these, so with several rows the last one wins; with no rows they
		// stay empty strings.
		String id = "", name = "", apn = "";
		while (mCursor != null && mCursor.moveToNext()) {
			id = mCursor.getString(mCursor.getColumnIndex("_id"));
			name = mCursor.getString(mCursor.getColumnIndex("name"));
			// Lower-cased, so a stored CMNET comes back as cmnet.
			apn = mCursor.getString(mCursor.getColumnIndex("apn")).toLowerCase(); // 接入点
			proxyStr = mCursor.getString(mCursor.getColumnIndex("proxy")); // 代理
			portStr = mCursor.getString(mCursor.getColumnIndex("port"));
			mcc = mCursor.getString(mCursor.getColumnIndex("mcc"));	// 移动国家代码
			mnc = mCursor.getString(mCursor.getColumnIndex("mnc"));	// 移动网络码
			numeric = mCursor.getString(mCursor.getColumnIndex("numeric"));
			
			Log.d("getDefaultAPN", "default Apn info:" + id + "_" + name + "_" + apn + "_" + proxyStr + "_" + proxyStr);
		}
		mCursor.close();
		
		// An empty id means no row was read, so preferApnId keeps its previous value instead of
		// Integer.valueOf failing on "".
		if (!"".equals(id))
			preferApnId = Integer.valueOf(id);		
		ret.setName(name);
		ret.setCardNumber(apn);
		ret.setExpiryDate(proxyStr);
		ret.setSerialNo(portStr);
		ret.setResponseCode(mcc);
		ret.setMerchantId(mnc);
		ret.setTerminalId(numeric);
		return ret;
	}
	
	public static String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
	
	public final static class ApnTypeUtils {
		
		/**
		 * Null or empty input gives "". Otherwise the lower-cased input is matched by prefix and
		 * the matching constant is returned, so "CMNET.ABC" gives "cmnet" and "3gwap-x" gives
		 * "3gwap"; input starting with "default" gives "default", and anything else gives "".
		 */
		public static String getApnType(String input){
			// "".equals(null) is false, so a null input falls through to the second test instead
			// of throwing.
			if ("".equals(input) || input == null) {
				return "";
			} else {
				input = input.toLowerCase();
				if (input.startsWith(ApnConstants.CMNET)) {
					return ApnConstants.CMNET;
				} else if (input.startsWith(ApnConstants.CMWAP)) {
					return ApnConstants.CMWAP;
				} else if (input.startsWith(ApnConstants.THREE_G_NET)) {
					return ApnConstants.THREE_G_NET;
				} else if (input.startsWith(ApnConstants.THREE_G_WAP)) {
					return ApnConstants.THREE_G_WAP;
				} else if (input.startsWith(ApnConstants.UNI_NET)) {
					return ApnConstants.UNI_NET;
				} else if (input.startsWith(ApnConstants.UNI_WAP)) {
					return ApnConstants.UNI_WAP;
				} else if (input.startsWith("default")) {
					return "default";
				} else {
					return "";
				}
			}

		}
		
		/**
		 * Prefixes that getApnType compares against; they must stay lower case because the input
		 * is lower-cased before matching.
		 */
		public class ApnConstants {
			// 中国移动Wap
			public final static String CMWAP = "cmwap";

			// 中国移动Net
			public final static String CMNET = "cmnet";

			// 中国联通Wap
			public final static String UNI_WAP = "uniwap";

			// 中国联通 Net
			public final static String UNI_NET = "uninet";

			public final static String THREE_G_WAP = "3gwap";
			public final static String THREE_G_NET = "3gnet";
		}
	}
	
	class WifiStateReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int preWifiState = bundle.getInt("previous_wifi_state");

			int curWifiState = bundle.getInt("wifi_state");
		}
	}
	
	/**
	 * Only reports the state from isNetworkConnected; it starts no connection.
	 */
	public static boolean ensureNetwork(Activity activity){
		return isNetworkConnected(activity);
	}
	
	/**
	 * With null params, a method with no parameters is looked up and invoked; otherwise the lookup
	 * uses the runtime class of the params array as the single parameter type. Reflection failures
	 * such as NoSuchMethodException propagate to the caller.
	 */
	public static Object invokeMethod(ConnectivityManager mConnectivityManager, String methodName,
            Object[] params) throws Exception {
        Class[] types = null;
        if (null != params) {
            types = new Class[] { params.getClass() };
        }

        Method method = mConnectivityManager.getClass().getMethod(methodName, types);
        return method.invoke(mConnectivityManager, params);
    }

    /**
     * Looks up a method whose one parameter is primitive boolean (Boolean.TYPE), so a method
     * declared with a Boolean wrapper parameter is not found; enabled is auto-boxed for invoke.
     */
    public static Object invokeBooleanMethod(ConnectivityManager mConnectivityManager, String methodName,
            boolean enabled) throws Exception {
        Method method = mConnectivityManager.getClass().getMethod(methodName, Boolean.TYPE);
        return method.invoke(mConnectivityManager, enabled);
    }
	
	// Set APN to default
	public static boolean updatePreferApn(Activity activity, int id){	
		// Find & Modify
		ContentResolver rv = activity.getContentResolver();
		ContentValues values = new ContentValues();
		Cursor test;
		
		// Finds the carriers row whose _id equals id, writes that _id as apn_id into the
		// preferred-APN entry, then re-queries that entry; returns true only when the re-query
		// gives a cursor. Any exception, including one from a null first cursor, is caught and
		// gives false.
		try{
			String[] projection = { "_id,apn,type,current" };
			String id_str = "";
			Cursor mCursor = activity.getContentResolver().query(uri, null, "_id=?" ,
					new String[]{String.valueOf(id)} , null);
			
			// Rewinds before the first row, so the loop's first moveToNext lands on row 0.
			mCursor.moveToPosition(-1);
			Log.v("test", "Count:" + mCursor.getCount());
			while (mCursor != null && mCursor.moveToNext()) {
				for (int j = 0; j < mCursor.getColumnCount(); j++){
					Log.v("test", mCursor.getColumnName(j) + ":" + 
							mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(j))));
				}
				
				// If several rows match, the last one's _id is kept; if none match, id_str stays
				// "" and that empty value is what gets written.
				id_str = mCursor.getString(mCursor.getColumnIndex("_id"));	
				values.clear();
				values.put("apn", mCursor.getString(mCursor.getColumnIndex("apn")));
				values.put("type", mCursor.getString(mCursor.getColumnIndex("type")));			
			}
			mCursor.close();
			
			ContentValues preferValues = new ContentValues();
			preferValues.put("apn_id", id_str);			
			// The updated-row count is not checked; success is judged only by the follow-up query.
			int ret = activity.getContentResolver().update(preferApnUri, preferValues, null, null);
			
			test = activity.getContentResolver().query(preferApnUri, null, null, null, null);		
		}catch(SQLException ex){
			ex.printStackTrace();
			return false;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		
		// test is assigned only inside the try, and every path that leaves the try without
		// assigning it returns false, so it is set here.
		if (test == null)
			return false;
		try{
			test.close();
		}catch(SQLException ex){
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * The result of updatePreferApn is ignored, so the mobile network request with feature "*" and
	 * the logging of column 1 of each preferred-APN row happen whether or not the update
	 * succeeded.
	 */
	public static void switchToPreferApn(Activity activity, int id){
		boolean ret = updatePreferApn(activity, id);
		
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "*");
		
		Cursor c = activity.getContentResolver().query(preferApnUri, null, null, null, null);
		if (c == null)
			return;
		// Despite its name, this is the row count, so the loop visits each row once.
		int columns = c.getCount();
		c.moveToFirst();
		for (int i = 0;i < columns;i++){
			int j = 1;
			Log.e("----------------", c.getString(j));
			c.moveToNext();
		}
		c.close();
		return;
	}
	
	/**
	 * Changes Wi-Fi only when its state differs from the request; when asked for on while already
	 * enabled, it logs the current IP through intToIp. Always returns true, whatever
	 * setWifiEnabled reports.
	 */
	public static boolean switchWifi(Activity activity, boolean on){
		WifiManager wm = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		if (on == true){
			if (!wm.isWifiEnabled()){
				boolean ret = wm.setWifiEnabled(true);
			}else{
				WifiInfo info = wm.getConnectionInfo();
				if (info != null)
					Log.v("PayNetwork", "IP=" + intToIp(info.getIpAddress()) + ",");
			}
		}else{
			if (wm.isWifiEnabled())
				wm.setWifiEnabled(false);
		}
		
		return true;
	}
	
	/**
	 * Holder filled by getApnList; toString gives, for example, "Id:5,APN:cmnet,Type:default".
	 */
	public static class ApnInfo {
		String apnId;
		String apnName;
		String type;

		public String toString(){
			String info = "Id:" + apnId;
			info += ",APN:" + apnName;
			info += ",Type:" + type;
			return info;
		}
	}
}
