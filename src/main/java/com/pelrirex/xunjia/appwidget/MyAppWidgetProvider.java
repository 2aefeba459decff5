/*
 * Drives a home-screen widget that shows a shop's order, complaint and product-update counts. A
 * refresh starts in onReceive when either the system update broadcast or the widget's own
 * refresh-click action arrives. refreshWidget resolves the manager and component, and updateWidget
 * then reads the stored user: with no user, or a user without a shop, it shows a message.
 * Otherwise it first paints the cached stats from preferences with the loading label visible, then
 * requests fresh stats over the network. A response whose status is "1" is saved back to
 * preferences and repainted without the loading label, and both the stats and message states share
 * one layout.
 */
package com.pelrirex.xunjia.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.activity.my.ShopComplaintListActivity;
import com.pelrirex.xunjia.activity.my.ShopOrderListActivity;
import com.pelrirex.xunjia.activity.my.ShopProductUpdateActivity;
import com.pelrirex.xunjia.model.UserInfoData;
import com.pelrirex.xunjia.model.shop.ShopStat;
import com.pelrirex.xunjia.model.shop.ShopStatData;
import com.pelrirex.xunjia.resouce.DeviceInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppWidgetProvider extends AppWidgetProvider {
	

	/**
	 * Builds the stats request URL and hands it to fetchShopStat. The time value is device seconds
	 * minus AppConfig.serverTimeOffset: a clock of 1000000 s with an offset of "40" sends
	 * "999960". A non-numeric offset makes parseLong throw a NumberFormatException before any
	 * request is made.
	 */
	private void requestShopStat(final UserInfoData userInfo, final Context context, final  AppWidgetManager appWidgetManager, final ComponentName widget){
		
		AppUtils.logWithTag("MyAppWidgetProvider", "getShopStatOnline");
		
		Map<String, String> params = new HashMap<String, String>();
		String uuid = DeviceInfo.getUuid();
		String tme = (System.currentTimeMillis()/1000 - Long.parseLong(AppConfig.serverTimeOffset)) +"";
		params.put("time",tme);
		params.put("uuid",uuid );
		// The identity fields come from AppConfig.currentUser, not from the userInfo argument, and
		// are sent only when that user is set. The token hashes the user token, time, uuid and uid
		// joined in that order, so reordering them changes the hash.
		if (AppConfig.currentUser!=null) {
			String uid = AppConfig.currentUser.uid;
			params.put("tuid", uid);
			params.put("my_uid", uid);
			params.put("token",SignUtils.hash(AppConfig.currentUser.token+tme+uuid+uid));
		}
		params.put("before","true");
		String url = "http://api.shop-widget.example/soft.php/soft/api/get_shop_stat?d=android&ver=3.6&sign=";
		// The joined parameter string is encoded as a single value and appended directly after the
		// "sign=" already in the URL.
		String parem = AppUtils.joinParams(params);
		parem = AppUtils.encode(parem);
		url = url + parem;
		fetchShopStat(userInfo, context,url,appWidgetManager,widget);
	}
	
	/**
	 * Sends an asynchronous AQuery JSON request. With no network nothing is sent, and the widget
	 * keeps whatever was last painted, normally the cached view with its loading label.
	 */
	public void fetchShopStat(final UserInfoData userInfo, final Context context, String url, final AppWidgetManager appWidgetManager, final ComponentName widget) {
		final AQuery aq = new AQuery(context);
		if (AppUtils.isNetworkAvailable(context)) {
			aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url2, JSONObject json, AjaxStatus status) {
					AppUtils.logWithTag("MyAppWidgetProvider", "url = "+url2);
					int error_code = status.g();
					AppUtils.logWithTag("MyAppWidgetProvider", "status = "+status.h());
					AppUtils.logWithTag("MyAppWidgetProvider", "status = "+error_code);
					// Only a status value of 200 goes on to applyShopStat. Any exception thrown
					// while parsing or building views is caught and logged, leaving the previous
					// widget content in place.
					if (error_code == 200) {
						try {
							applyShopStat(userInfo, context, json,appWidgetManager,widget);
						} catch (Exception e) {
							AppUtils.logWithTag("MyAppWidgetProvider", "error = "+e);
						}
					}
				}
			});
		}

	}

	/**
	 * If "status" is missing or cannot be read as a string, status stays empty and the response is
	 * ignored. A null json throws here, and the caller's catch absorbs it.
	 */
	private void applyShopStat(UserInfoData userInfo, 
								Context context, 
								JSONObject json, 
								AppWidgetManager appWidgetManager, 
								ComponentName widget) {
		
		String status = "";
		try {
			status = json.getString("status");
		} catch (JSONException e) {
		}
		if (status.equals("1")) {
		
			// The whole response is parsed again into ShopStat; only its data part is cached and
			// displayed.
			ShopStat shopStat = (ShopStat) AppUtils.fromJson(json.toString(), ShopStat.class);
			PrefUtil.saveShopStat(context, shopStat.data);
			appWidgetManager.updateAppWidget(widget, buildShopViews(userInfo,shopStat.data,context,false));
			
		}
	}

	/**
	 * Shows the stats block and hides the message text. isBeforeStat is true only for the cached
	 * paint from updateOfflineShop, which keeps the loading label visible until the network result
	 * arrives. A null shopStat or shopStat.shop throws here.
	 */
	private RemoteViews buildShopViews(UserInfoData userInfo, 
										ShopStatData shopStat, 
										Context context, 
										boolean isBeforeStat) {
		
		RemoteViews views = new RemoteViews(
		         context.getPackageName(), R.layout.layout_appwidget_shoponline);
		views.setViewVisibility(R.id.llHasShop, View.VISIBLE);
		views.setViewVisibility(R.id.tvAppwidgetNoShop, View.INVISIBLE);
		if (isBeforeStat) {
			views.setViewVisibility(R.id.tvAppwidgetLoading, View.VISIBLE);
		}else {
			views.setViewVisibility(R.id.tvAppwidgetLoading, View.GONE);
		}
		views.setTextViewText(R.id.tvShopOrderUntread, shopStat.shop.undeal);
		views.setTextViewText(R.id.tvShopComplaint, shopStat.shop.complaint);
		views.setTextViewText(R.id.tvShopOrderCanceled, shopStat.shop.canceled);
		views.setTextViewText(R.id.tvShopOrderPayed, shopStat.shop.paid);
		views.setTextViewText(R.id.tvProductUpdate, shopStat.shop.productUpdate);
		views.setTextViewText(R.id.tvShopNote, shopStat.shop.note);
		
		// Every tile opens a list screen for the widget's user. The integer argument is passed
		// unchanged to each activity's createIntent.
		Intent intentShopOrderUntread = ShopOrderListActivity.createIntent(context, 0, userInfo.uid);
		Intent intentShopOrderConfirmed = ShopOrderListActivity.createIntent(context, 5, userInfo.uid);
		Intent intentShopOrderCanceled = ShopOrderListActivity.createIntent(context, 4, userInfo.uid);
		Intent intentShopComplaint = ShopComplaintListActivity.createIntent(context, 1, userInfo.uid);
		Intent intentShopNote = ShopComplaintListActivity.createIntent(context, 6, userInfo.uid);
		Intent intentProductUpdate = ShopProductUpdateActivity.createIntent(context, userInfo.uid);
		
		// Each PendingIntent uses a distinct view id as its request code, so the system keeps them
		// as separate intents even though they differ only in extras. FLAG_UPDATE_CURRENT
		// refreshes those extras whenever the views are rebuilt.
		PendingIntent pIntentShopOrderUntread = PendingIntent.getActivity(context, R.id.rlShopOrderUntread, intentShopOrderUntread, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pIntentShopOrderPayed = PendingIntent.getActivity(context, R.id.rlShopOrderPayed, intentShopOrderConfirmed, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pIntentShopOrderCanceled = PendingIntent.getActivity(context, R.id.rlShopOrderCanceled, intentShopOrderCanceled, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pIntentShopComplaint = PendingIntent.getActivity(context, R.id.rlShopNote, intentShopComplaint, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pIntentShopNote = PendingIntent.getActivity(context, R.id.rlShopComplaint, intentShopNote, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pIntentProductUpdate = PendingIntent.getActivity(context, R.id.rlProductUpdate, intentProductUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		views.setOnClickPendingIntent(R.id.rlShopOrderUntread, pIntentShopOrderUntread);
		views.setOnClickPendingIntent(R.id.rlShopComplaint, pIntentShopNote);
		views.setOnClickPendingIntent(R.id.rlShopNote, pIntentShopComplaint);
		views.setOnClickPendingIntent(R.id.rlShopOrderCanceled, pIntentShopOrderCanceled);
		views.setOnClickPendingIntent(R.id.rlShopOrderPayed, pIntentShopOrderPayed);
		views.setOnClickPendingIntent(R.id.rlProductUpdate, pIntentProductUpdate);
		
		// The refresh button sends an implicit broadcast with the custom action returned by
		// createRefreshIntent, which onReceive treats as a refresh request.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, createRefreshIntent(),0);
		views.setOnClickPendingIntent(R.id.ivRefreash, pendingIntent);
		
		return views;

	}

	/**
	 * Records an analytics event on every refresh. The cached paint comes before the network
	 * request so the widget shows something while the request is in flight. A stored user whose
	 * hasShop is null makes the equals call throw.
	 */
	private void updateWidget(Context context, AppWidgetManager appWidgetManager, ComponentName widget){

		Analytics.onEvent(context, "XOther", "更新widget");
		UserInfoData userInfo = PrefUtil.getUserInfo(context);
		if (userInfo!=null) {
			if (userInfo.hasShop.equals("1")) {
				updateOfflineShop(userInfo,context,appWidgetManager,widget);
				requestShopStat(userInfo,context,appWidgetManager,widget);
			}else {
				showWidgetMessage(context,appWidgetManager,widget,1);
			}
		}else {
			showWidgetMessage(context,appWidgetManager,widget,0);
		}
		
	}
	
	/**
	 * Type 0 shows the logged-out text and type 1 the no-shop text; any other type leaves the text
	 * as defined in the layout. The refresh button stays wired, so a tap after logging in retries
	 * the refresh.
	 */
	private void showWidgetMessage(Context context, AppWidgetManager appWidgetManager,ComponentName widget,int type) {
		RemoteViews views = new RemoteViews(
		         context.getPackageName(), R.layout.layout_appwidget_shoponline);
		
		views.setViewVisibility(R.id.llHasShop, View.INVISIBLE);
		views.setViewVisibility(R.id.tvAppwidgetNoShop, View.VISIBLE);
		views.setViewVisibility(R.id.tvAppwidgetLoading, View.GONE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, createRefreshIntent(),0);
		views.setOnClickPendingIntent(R.id.ivRefreash, pendingIntent);
		if (type==0) {
			views.setTextViewText(R.id.tvAppwidgetNoShop, context.getResources().getString(R.string.appwidget_logout));
		}else if (type==1) {
			views.setTextViewText(R.id.tvAppwidgetNoShop, context.getResources().getString(R.string.appwidget_no_shop));
		}
		
		appWidgetManager.updateAppWidget(widget, views);
	}
	/**
	 * The action string must match the one checked in onReceive; changing one without the other
	 * stops refresh taps from working.
	 */
	public static Intent createRefreshIntent() {
	    Intent intent = new Intent();
	    intent.setAction("android.appwidget.action.ACTION_UPDATE_CLICK");
	    return intent;
	  }
	private void updateOfflineShop(UserInfoData userInfo,Context context, AppWidgetManager appWidgetManager, ComponentName widget) {
		AppUtils.logWithTag("MyAppWidgetProvider", "updateShopOffline");
		ShopStatData shopStat = PrefUtil.getShopStat(context);
		appWidgetManager.updateAppWidget(widget, buildShopViews(userInfo,shopStat,context,true));
		
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	    AppUtils.logWithTag("MyAppWidgetProvider", "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		AppUtils.logWithTag("MyAppWidgetProvider", "onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		AppUtils.logWithTag("MyAppWidgetProvider", "onDisabled");
		super.onDisabled(context);
	}

	/**
	 * The ComponentName covers every placed instance of this provider, so updateAppWidget repaints
	 * all of them at once without using individual widget ids.
	 */
	private void refreshWidget(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    ComponentName widget = new ComponentName(context, MyAppWidgetProvider.class);
	    updateWidget(context, appWidgetManager, widget);
		
	}

	/**
	 * Only logs and delegates, because the actual refresh for ACTION_APPWIDGET_UPDATE already runs
	 * in onReceive before super dispatches to this method.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		AppUtils.logWithTag("MyAppWidgetProvider", "onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    AppUtils.logWithTag("MyAppWidgetProvider", "OnReceive:Action: " + action);
	    // The refresh runs before super.onReceive, and super still dispatches the standard widget
	    // actions to onUpdate, onDeleted, onEnabled and onDisabled.
	    if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)||"android.appwidget.action.ACTION_UPDATE_CLICK".equals(action)) {
	      refreshWidget(context);
	    }
	    super.onReceive(context, intent);
	  }

}
