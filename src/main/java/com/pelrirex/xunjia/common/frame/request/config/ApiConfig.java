/*
 * Holds endpoint URLs built by joining host constants with paths, and builds signed query
 * parameters. buildParams wraps the caller's map and hands it to mergeParams. mergeParams starts a
 * new set, copies any base parameters, adds the fixed client fields from defaultParams and, when
 * the caller's map is non-empty, adds a single sign entry from signParams. signParams writes time,
 * device id and, for a logged-in user, uid and token into the given map, turns it to JSON and
 * returns CommUtil.fetchHttpData of that string.
 */
package com.pelrirex.xunjia.common.frame.request.config;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.request.RequestParams;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.Md5Helper;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdidManager;

import java.util.HashMap;
import java.util.Map;

public class ApiConfig {
	private static final String WWW_HOST = "http://www.agency.example";
	private static final String B2B_HOST = "http://b2b.agency.example";
	private static final String GW_HOST = "http://gw.agency.example/m";
	private static final String M_HOST = "http://m.agency.example";
	private static final String APP_HOST = "http://app.agency.example";
	private static final String M_COM_HOST = "http://m.agencytravel.example";
	private static final String OTS_HOST = "http://ots.agency.example";
	public static final String GUWEN_URL = M_COM_HOST + "/guwen/";
	public static final String MYAPP_URL = APP_HOST + "/mobile/myapp";
	public static final String TICKET_URL = M_HOST + "/ticket";
	public static final String COUPON_URL = M_HOST + "/fenxiao/coupon";
	public static final String SUPPLIER_URL = M_HOST + "/supplier";
	public static final String KEFU_ACTIVE_URL = GW_HOST
			+ "/kefu.php?todo=active";
	public static final String KEFU_URL = GW_HOST + "/kefu.php";// 客服url
	public static final String GROWTH_URL = OTS_HOST + "/mobile/growth";

	public static final String APP_URL = GW_HOST + "/app.php";
	public static final String GUWEN_API_URL = GW_HOST + "/guwen.php";

	public static final String LOGIN_URL = WWW_HOST
			+ "/agencysoft.php/agencysoft/api/login";
	public static final String ADD_SQ_URL = WWW_HOST
			+ "/agencysoft.php/mobile/marketing_api/add_sq";

	// 默认参数
	private static RequestParams defaultParams(Context context) {
		RequestParams params = new RequestParams();
		params.put("d", "android");
		params.put("ver", "3.6");
		params.put("v", CommUtil.getAppVersionNameStatic());
		return params;
	}

	private static RequestParams mergeParams(Context context,
			RequestParams baseParams, RequestParams params) {
		RequestParams newParams = new RequestParams();
		if (baseParams != null && baseParams.size() > 0) {
			newParams.putAll(baseParams.getParams());
		}
		newParams.putAll(ApiConfig.defaultParams(context).getParams());
		// The caller's own entries are not copied into newParams; they reach the request only
		// inside the sign value.
		if (params != null && params.getParams().size() > 0) {
			newParams.put("sign", signParams(params.getParams()));
		}
		return newParams;
	}

	public static RequestParams buildParams(Context context,
			Map<String, String> params) {
		return mergeParams(context, null, new RequestParams(params));
	}

	public static String signParams(Map<String, String> params) {
		if (params == null) {
			// A null map is replaced by an empty one, so the result still carries time and uuid.
			params = new HashMap<String, String>();
		}
		String uuid = OpenUdidManager.getOpenUdid();
		String uid = "";
		// Seconds since the epoch minus AppConfig.userId read as a long; a userId that is not a
		// number makes parseLong throw NumberFormatException.
		String time = "" + (System.currentTimeMillis() / 1000 - Long.parseLong(AppConfig.userId));
		params.put("time", time);
		params.put("uuid", uuid);
		if (AppConfig.currentUser != null) {
			uid = AppConfig.currentUser.uid;
			params.put("tuid", uid);
			String token = AppConfig.currentUser.token;

			// The MD5 covers token, time, uuid and uid joined in that order, so the same time
			// value goes into both the time entry and the hash.
			params.put("token",
					Md5Helper.md5(token + time + uuid + uid));

		}
		return CommUtil.fetchHttpData(CommUtil.toJsonString(params));

	}
}
