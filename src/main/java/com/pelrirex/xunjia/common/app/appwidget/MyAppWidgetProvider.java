/*
 * Shows online-shop statistics for the stored user in a home-screen widget. On the system update
 * broadcast, or on its own refresh-click action, it reads the user from UserStore. With no user,
 * or a user without a shop, it shows a message panel. Otherwise it first draws the cached stats
 * with a loading marker, then fetches fresh stats over HTTP; on success it saves them as the new
 * cache and redraws. Each draw targets every placed instance through one ComponentName and rewires
 * every panel and the refresh icon.
 */
package com.pelrirex.xunjia.common.app.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.http.HttpClient2;
import com.http.callback.HttpHeaders;
import com.http.callback.HttpRequest;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdid;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.SignUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.onlineshop.ShopComplaintListActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopOrderListActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopProductUpdateActivity;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ShopStat;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ShopStatData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "MyAppWidgetProvider";

	/**
	 * 请求在线店铺
	 */
	private void getShopStatOnline(final User user,
			final Context context, final AppWidgetManager appWidgetManager,
			final ComponentName thisWidget) {
		AppUtils.log(TAG, "getShopStatOnline");
		Map<String, String> shopParams = new HashMap<String, String>();

		final String uuid = OpenUdid.getOpenUdid();
		// Builds a server-adjusted Unix time in seconds, current seconds minus
		// UserSession.timeOffset; for example 1000000 and offset "30" give "999970".
		// Long.parseLong throws NumberFormatException if timeOffset is null or not numeric.
		String time = (System.currentTimeMillis() / 1000 - Long
				.parseLong(UserSession.timeOffset)) + "";
		shopParams.put("time", time);
		shopParams.put("uuid", uuid);

		// Identity and signature come from UserSession.currentUser, not from the user parameter;
		// when no session user exists the request goes out with only time, uuid and before.
		if (UserSession.currentUser != null) {
			String uid = UserSession.currentUser.uid;
			shopParams.put("tuid", uid);
			shopParams.put("my_uid", uid);
			// The token is a signature over the session token, time, uuid and uid concatenated in
			// that order, so it must use exactly the time and uuid values placed in the parameters
			// above.
			shopParams.put("token", SignUtils.sign(UserSession.currentUser.token
					+ time + uuid + uid));
		}
		shopParams.put("before", "true");
		String encodeParams = AppUtils.encodeParams(shopParams);
		// The encoded, URL-encoded parameter string is appended directly after shopStatBase plus
		// shopStatPath to form the full request URL.
		String url = AppUtils.urlEncode(encodeParams);
		requestShopStat(user, context, ApiUrls.shopStatBase
				+ ApiUrls.shopStatPath + url, appWidgetManager, thisWidget);
	}

	public void requestShopStat(final User user, final Context context,
			String url, final AppWidgetManager appWidgetManager,
			final ComponentName thisWidget) {
		final HttpClient2 httpClient2 = new HttpClient2(context);
		// Without a network nothing is sent, so the widget keeps the cached view drawn by
		// updateShopOffline, loading marker included.
		if (AppUtils.isNetworkAvailable(context)) {
			httpClient2.get(url, JSONObject.class, new HttpRequest<JSONObject>() {

				@Override
				public void onResponse(String url, JSONObject response,
						HttpHeaders headers) {
					AppUtils.log(TAG, "url = " + url);
					int statusCode = headers.getStatusCode();
					AppUtils.log(TAG, "status = " + headers.getStatusMessage());
					AppUtils.log(TAG, "status = " + statusCode);
					// Only status 200 reaches handleShopStat; other codes are just logged.
					if (statusCode == 200) {
						try {
							// Any exception while parsing or drawing is caught and logged here, so
							// the widget then stays on its previous view.
							handleShopStat(user, context, response,
									appWidgetManager, thisWidget);
						} catch (Exception e) {
							AppUtils.log(TAG, "error = " + e);
						}
					}
				}
			});
		}
	}

	private void handleShopStat(final User user, final Context context,
			JSONObject response, final AppWidgetManager appWidgetManager,
			final ComponentName thisWidget) {
		// Defaults to an empty string when the "status" field is missing, so the equals check
		// below fails and nothing is saved or redrawn.
		String status = "";
		try {
			status = response.getString("status");
		} catch (JSONException e) {
		}
		if (status.equals("1")) {
			ShopStat shopStat = AppUtils.fromJson(response.toString(),
					ShopStat.class);
			// Saved before drawing so the next updateShopOffline starts from these numbers.
			UserStore.saveShopStat(context, shopStat.data);
			RemoteViews views = buildViews(user, shopStat.data, context, false);
			appWidgetManager.updateAppWidget(thisWidget, views);
		}
	}

	/**
	 * Fills the shop layout from shopStatData, which must be non-null with a non-null shop because
	 * both are dereferenced. loading shows or removes the loading text, and every click target is
	 * wired on each call.
	 */
	private RemoteViews buildViews(final User user, ShopStatData shopStatData,
			final Context context, boolean loading) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.layout_appwidget_shoponline);
		views.setViewVisibility(R.id.llHasShop, View.VISIBLE);
		views.setViewVisibility(R.id.tvAppwidgetNoShop, View.INVISIBLE);
		if (loading) {
			views.setViewVisibility(R.id.tvAppwidgetLoading, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.tvAppwidgetLoading, View.GONE);
		}
		views.setTextViewText(R.id.tvShopOrderUntread, shopStatData.shop.undeal);
		views.setTextViewText(R.id.tvShopComplaint, shopStatData.shop.complaint);
		views.setTextViewText(R.id.tvShopOrderCanceled,
				shopStatData.shop.canceled);
		views.setTextViewText(R.id.tvShopOrderPayed, shopStatData.shop.paid);
		views.setTextViewText(R.id.tvProductUpdate,
				shopStatData.shop.productUpdate);
		views.setTextViewText(R.id.tvShopNote, shopStatData.shop.note);
		// Per the code's mapping: type 0 opens from rlShopOrderUntread, type 5 from
		// rlShopOrderPayed, type 4 from rlShopOrderCanceled, complaint-list types 1 and 6 from
		// rlShopNote and rlShopComplaint.
		final Intent shopOrderPayedIntent = ShopOrderListActivity
				.newIntent(context, 0, user.uid);
		final Intent shopOrderNeedConfirmIntent = ShopOrderListActivity
				.newIntent(context, 5, user.uid);
		final Intent shopOrderCanceledIntent = ShopOrderListActivity
				.newIntent(context, 4, user.uid);
		final Intent shopNoteIntent = ShopComplaintListActivity.newIntent(
				context, 1, user.uid);
		final Intent shopComplaintIntent = ShopComplaintListActivity
				.newIntent(context, 6, user.uid);
		final Intent productUpdateIntent = ShopProductUpdateActivity
				.createIntent(context, user.uid);
		// Each PendingIntent uses its view id as request code. Intents to the same activity that
		// differ only in extras would otherwise resolve to one shared PendingIntent, and
		// FLAG_UPDATE_CURRENT would give every panel the last extras.
		PendingIntent shopOrderPayedPendingIntent = PendingIntent.getActivity(
				context, R.id.rlShopOrderUntread, shopOrderPayedIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent shopOrderNeedConfirmPendingIntent = PendingIntent
				.getActivity(context, R.id.rlShopOrderPayed,
						shopOrderNeedConfirmIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent shopOrderCanceledPendingIntent = PendingIntent
				.getActivity(context, R.id.rlShopOrderCanceled,
						shopOrderCanceledIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent shopNotePendingIntent = PendingIntent.getActivity(
				context, R.id.rlShopNote, shopNoteIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent shopComplaintPendingIntent = PendingIntent.getActivity(
				context, R.id.rlShopComplaint, shopComplaintIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent productUpdatePendingIntent = PendingIntent.getActivity(
				context, R.id.rlProductUpdate, productUpdateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.rlShopOrderUntread,
				shopOrderPayedPendingIntent);
		views.setOnClickPendingIntent(R.id.rlShopComplaint,
				shopComplaintPendingIntent);
		views.setOnClickPendingIntent(R.id.rlShopNote, shopNotePendingIntent);
		views.setOnClickPendingIntent(R.id.rlShopOrderCanceled,
				shopOrderCanceledPendingIntent);
		views.setOnClickPendingIntent(R.id.rlShopOrderPayed,
				shopOrderNeedConfirmPendingIntent);
		views.setOnClickPendingIntent(R.id.rlProductUpdate,
				productUpdatePendingIntent);
		// The refresh icon sends the custom click action as a broadcast, which onReceive turns
		// into a full update.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				createRefreshIntent(), 0);
		views.setOnClickPendingIntent(R.id.ivRefreash, pendingIntent);
		return views;
	}

	private void updateWidget(Context context,
			AppWidgetManager appWidgetManager, ComponentName thisWidget) {
		Analytics.onEvent(context, "XOther", "更新widget");
		User user = UserStore.getUser(context);
		if (user != null) {
			// hasShop must be the string "1" for the shop views; any other value shows the no-shop
			// text.
			if (user.hasShop.equals("1")) {
				// The cached stats are drawn first so the widget shows numbers at once; the online
				// request then replaces them asynchronously.
				updateShopOffline(user, context, appWidgetManager, thisWidget);
				getShopStatOnline(user, context, appWidgetManager, thisWidget);
			} else {
				showNoShopViews(context, appWidgetManager, thisWidget, 1);
			}
		} else {
			showNoShopViews(context, appWidgetManager, thisWidget, 0);
		}
	}

	/**
	 * Hides the shop panel and shows the message text. A status of 0 selects the logged-out
	 * message, 1 the no-shop message, and any other value leaves the layout's own text.
	 */
	private void showNoShopViews(Context context,
			AppWidgetManager appWidgetManager, ComponentName thisWidget,
			int status) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.layout_appwidget_shoponline);
		views.setViewVisibility(R.id.llHasShop, View.INVISIBLE);
		views.setViewVisibility(R.id.tvAppwidgetNoShop, View.VISIBLE);
		views.setViewVisibility(R.id.tvAppwidgetLoading, View.GONE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				createRefreshIntent(), 0);
		views.setOnClickPendingIntent(R.id.ivRefreash, pendingIntent);
		if (status == 0)
			views.setTextViewText(R.id.tvAppwidgetNoShop, context
					.getResources().getString(R.string.appwidget_logout));
		else if (status == 1)
			views.setTextViewText(R.id.tvAppwidgetNoShop, context
					.getResources().getString(R.string.appwidget_no_shop));
		appWidgetManager.updateAppWidget(thisWidget, views);
	}

	/**
	 * Static so other code can build the same broadcast; its action string must match the one
	 * checked in onReceive.
	 */
	public static Intent createRefreshIntent() {
		Intent intent = new Intent();
		intent.setAction("android.appwidget.action.ACTION_UPDATE_CLICK");
		return intent;
	}

	private void updateShopOffline(User user, Context context,
			AppWidgetManager appWidgetManager, ComponentName thisWidget) {
		AppUtils.log(TAG, "updateShopOffline");
		ShopStatData shopStatData = UserStore.getShopStat(context);
		RemoteViews views = buildViews(user, shopStatData, context, true);
		appWidgetManager.updateAppWidget(thisWidget, views);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		AppUtils.log(TAG, "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		AppUtils.log(TAG, "onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		AppUtils.log(TAG, "onDisabled");
		super.onDisabled(context);
	}

	/**
	 * A ComponentName for this provider class updates all placed instances together rather than
	 * per widget id.
	 */
	private void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				MyAppWidgetProvider.class);
		updateWidget(context, appWidgetManager, thisWidget);
	}

	/**
	 * Draws nothing itself; redrawing happens in onReceive before the base class dispatches to
	 * this method.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		AppUtils.log(TAG, "onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		AppUtils.log(TAG, "OnReceive:Action: " + action);
		// Both the system update broadcast and the refresh-icon broadcast trigger a full redraw.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) ||  "android.appwidget.action.ACTION_UPDATE_CLICK".equals(action)) {
			updateAllWidgets(context);
		}
		// Still delegated so the base class dispatches the lifecycle callbacks such as onUpdate,
		// onDeleted, onEnabled and onDisabled.
		super.onReceive(context, intent);
	}
}
