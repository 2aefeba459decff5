/*
 * Drives the bottom action bar (chat, sign or collect, reservation, shelves) and the title share
 * button on line detail and supplier detail pages. PurchaseMain feeds it through PurchaseCallback
 * methods that pass a URL or JSON strings. Those methods store supplier id and name, the product,
 * and the collect, sign and shelves statuses in fields, then post a `what` code to uiHandler so
 * the views are updated there. Clicks are routed by view id and by whether currentUrl contains
 * "/supplier/info" or "/xianlu/info", and are gated by AppConfig.user.b2b_type ("1", "2" or
 * another value). User-facing tips go out as ACTION_TIP_UPDATE broadcasts.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.CopyGuidanceActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.activity.msgbox.MessageChatAcitivty;
import com.pelrirex.xunjia.data.BaseModel;
import com.pelrirex.xunjia.dlg.AgreeDialog;
import com.pelrirex.xunjia.model.CustomDataModel;
import com.pelrirex.xunjia.model.purchase.Product;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 线路详情页和供应商详情页的底部功能按钮 <br>
 */
public class PurchaseBottom implements View.OnClickListener, PurchaseMain.PurchaseCallback {

	/**
	 * Stays -1 until onTitleChanged reads collect_status. requestCollect treats 0 as not
	 * collected, so it sends colle "1" only in that state. While the value is still -1,
	 * onCollectClick takes the confirm-dialog path.
	 */
	private int collectStatus = -1;

	/**
	 * Message codes handled by uiHandler; each value selects one case in handleMessage, so they
	 * must stay distinct.
	 */
	private final int msgCollectChanged = 1;
	private final int msgSignInit = 2;
	private final int msgCollectRefresh = 3;
	private final int msgSigning = 4;
	private final int msgShelvesChanged = 5;

	/**
	 * 供应商id
	 */
	private String supplierId;
	/**
	 * 供应商json
	 */
	private String supplierJson;
	/**
	 * 签到的状态
	 */
	private int signStatus;
	/**
	 * 链接
	 */
	private String currentUrl = "";
	/**
	 * 商品实体类
	 */
	private Product product;
	/**
	 * 产品id
	 */
	private String productId;
	/**
	 * 供应商公司名称
	 */
	private String supplierName;
	/**
	 * Hosting activity: the source of every view, resource, broadcast and activity start in this
	 * class.
	 */
	private PurchaseMain parent;
	/**
	 * 底部条
	 */
	private LinearLayout bottomLayout;
	
	/**
	 * 标题右侧分享按钮
	 */
	private ImageView shareView;
	
	/**
	 * 聊天按钮
	 */
	private TextView chatView;
	
	/**
	 * 簽到或收藏按钮
	 */
	private TextView signView;
	
	private TextView reservationView;
	private TextView shelvesView;
	
	/**
	 * Replaced on each requestCollect call; all five of its callbacks close it.
	 */
	private HttpRequester requestHelper;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object. Callbacks set fields first and then post here to update the views.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 收藏状态切换
			case msgCollectChanged: {
				// The not-collected branch reads the field and the collected branch reads arg1;
				// both senders fill arg1 from collectStatus. Example: after parseCollectResult
				// flips 0 to 1, arg1 is 1 and the button shows the cancel text with the favorited
				// icon. With -1 neither branch matches and the button keeps its current look.
				int status = msg.arg1;

				if (collectStatus == 0) {
					signView.setText(R.string.collect);
					setDrawableTop(signView, R.drawable.btn_favorites);
				} else if (status == 1) {
					signView.setText(R.string.collect_cancel);
					setDrawableTop(signView, R.drawable.btn_favorited);
				}
			}

				break;

			// 初始化签到状态
			case msgSignInit:
				updateSignState();
				break;

			// 根据收藏状态刷新按钮
			case msgCollectRefresh:
				// Changes only the text and the enabled state, not the icon. A value of -1 leaves
				// the button untouched.
				if (collectStatus == 0) {
					signView.setText(R.string.collect);
					signView.setEnabled(true);
					signView.setClickable(true);
				} else if (collectStatus == 1) {
					signView.setText(R.string.collect_cancel);
					signView.setEnabled(true);
					signView.setClickable(true);
				}
				break;
			case msgSigning:
				// Only statuses 1 and 2 lock the button; any other value keeps whatever label
				// updateSignState set earlier.
				if (signStatus == 1 || signStatus == 2) {
					signView.setText(R.string.signing);
					setDrawableTop(signView, R.drawable.btn_sign);
					signView.setEnabled(false);
					signView.setClickable(false);
				}
				break;
			case msgShelvesChanged :
				// 1 means the product is already on the shelves, so the button shows that state
				// and stops taking clicks. Any other value restores the clickable button.
				if(shelvesStatus == 1){
					shelvesView.setText(R.string.shelvesed);
					setDrawableTop(shelvesView, R.drawable.sheild_on);
					shelvesView.setClickable(false);
				}else{
					shelvesView.setText(R.string.shelves);
					setDrawableTop(shelvesView, R.drawable.btn_sheild);
					shelvesView.setClickable(true);
				}
				break;
			}
		}
	};

	/**
	 * 构造方法
	 * 
	 * @param parent
	 */
	public PurchaseBottom(PurchaseMain parent) {
		// Registers for callbacks before the views are looked up. The views are found in the
		// parent's layout, so the parent's content view must already be set when this object is
		// built.
		this.parent = parent;
		this.parent.setPurchaseCallback(this);

		bottomLayout = (LinearLayout) parent.findViewById(R.id.apm_bottom);
		reservationView = (TextView) parent.findViewById(R.id.purchase_bottom_reservation);
		shelvesView = (TextView) parent.findViewById(R.id.purchase_bottom_shelves);
		chatView = (TextView) parent.findViewById(R.id.purchase_bottom_1);
		signView = (TextView) parent.findViewById(R.id.purchase_bottom_2);
		shareView = (ImageView) parent.findViewById(R.id.ivTitleRight);

		bindClickListeners();
	}

	/**
	 * 功能描述: 绑定监听事件 <br>
	 */
	private void bindClickListeners() {
		chatView.setOnClickListener(this);
		signView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		reservationView.setOnClickListener(this);
		shelvesView.setOnClickListener(this);
	}

	/**
	 * 功能描述: 隐藏底部条 <br>
	 */
	public void hideBottom() {
		// Checking visibility first keeps an already hidden bar as it is.
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSupplierInfo(String url, String json) {
		AppUtils.logDebug("PurchaseBottom", "url=" + url);
		applyUrl(url, json);
	}

	/**
	 * 功能描述: 对当前url进行处理 <br>
	 * 
	 * @param url
	 */
	private void applyUrl(String url, String supplierJson) {
		// An empty URL is ignored and leaves currentUrl as it was. If no URL ever arrives, onClick
		// does nothing.
		if (!TextUtils.isEmpty(url)) {

			// Strips the marker, so ".../xianlu/info?fapp" is stored as ".../xianlu/info". Every
			// later contains check runs on this stored value.
			if (url.contains("?fapp")) {
				url = url.replace("?fapp", "");
			}

			currentUrl = url;

			// With supplier JSON present the bar is not shown here, but setShelvesVisible below
			// recomputes its visibility for either page type.
			if (TextUtils.isEmpty(supplierJson)) { // 供应商信息为空的时候
				bottomLayout.setVisibility(View.VISIBLE);
			}

			chatView.setText(R.string.chat);
			shareView.setVisibility(View.VISIBLE);
			shareView.setImageResource(R.drawable.btn_purchase_share);

			// The page type comes from a path substring. A URL matching neither path leaves the
			// sign button and shelves views as they were.
			if (url.contains("/supplier/info")) { // 供应商页面
				signView.setText(R.string.sign);
				setDrawableTop(signView, R.drawable.btn_sign);
				initSignStatus2(url); // 供应商页面初始化 签到标题
				setShelvesVisible(false);
			} else if (url.contains("/xianlu/info")) { // 线路页面
				sendCollectMessage(url);
				setShelvesVisible(true);
			}

		}
	}

	/**
	 * Shelves and reservation buttons always toggle together; afterwards the whole bar may still
	 * be hidden depending on the user type.
	 */
	private void setShelvesVisible(boolean visible) {
		if(visible){
			shelvesView.setVisibility(View.VISIBLE);
			reservationView.setVisibility(View.VISIBLE);
		}else{
			shelvesView.setVisibility(View.GONE);
			reservationView.setVisibility(View.GONE);
		}
		updateBottomVisibility();
	}

	private void updateBottomVisibility() {
		// Only b2b_type "1" hides the bar. An empty or any other type shows it.
		if (!TextUtils.isEmpty(AppConfig.user.b2b_type)) {
			if ("1".equals(AppConfig.user.b2b_type)) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 功能描述: 当前页是供应商页面时初始签到标题 <br>
	 * 
	 * @param url
	 */
	private void initSignStatus2(String url) {
		// The URL is only checked for emptiness. The actual work is posting msgSignInit so
		// updateSignState runs on the handler with the current signStatus.
		if (!TextUtils.isEmpty(url)) {

			try {
				AppUtils.logDebug("PurchaseBottom", "initSignStatus();supplerid=" + supplierId);
				uiHandler.sendEmptyMessage(msgSignInit); // 初始化签到状态

			} catch (Exception e) {
				AppUtils.logDebug("PurchaseBottom", "initSignStatus():" + e);
			}
		} else {
			AppUtils.logDebug("PurchaseBottom", "mCurrentUrl is empty.");
		}
	}

	/**
	 * 功能描述: 如果当前页面是线路信息页面,则初始收藏按钮 <br>
	 * 
	 * @param url
	 */
	private void sendCollectMessage(String url) {
		if (!TextUtils.isEmpty(url)) {

			try {
				AppUtils.logDebug("PurchaseBottom", "colle();xianluid=" + productId);

				// arg1 carries the current collectStatus, which is -1 if the product JSON has not
				// arrived yet.
				Message msg = new Message();
				msg.what = msgCollectChanged;
				msg.arg1 = collectStatus;

				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				AppUtils.logDebug("PurchaseBottom", "colle():" + e);
			}
		} else {
			AppUtils.logDebug("PurchaseBottom", "mCurrentUrl is empty.");
		}
	}


	@Override
	public void onClick(View v) {

		// All clicks are ignored until applyUrl has stored a non-empty URL.
		if (!TextUtils.isEmpty(currentUrl)) {
			switch (v.getId()) {
			case R.id.purchase_bottom_reservation :
				Analytics.onEvent(parent, "XPurchase", "线路详情页的“预订”按钮");
				AppUtils.logDebug("PurchaseBottom", "the button of reservation is clicked.");
				openReservation();
				break;
			case R.id.ivTitleRight:
				AppUtils.logDebug("PurchaseBottom", "mIvTopRight clicked.");
				openCopyGuidance();
				break;
			case R.id.purchase_bottom_shelves :
				Analytics.onEvent(parent, "XPurchase", "线路详情页的上架按钮");
				AppUtils.logDebug("PurchaseBottom", "the button of shelves is clicked.");
				tryShelves();
				break;
			case R.id.purchase_bottom_1:
				AppUtils.logDebug("PurchaseBottom", "mRlBottomLeft clicked.");
				openChat();
				break;
			case R.id.purchase_bottom_2:
				AppUtils.logDebug("PurchaseBottom", "mRlBottomRight clicked.");
				// One button serves two roles: sign on supplier pages and collect on line pages.
				if (currentUrl.contains("/supplier/info")) {
					openSign();
				} else if (currentUrl.contains("/xianlu/info")) {
					onCollectClick();
				}
				break;
			}
		}
	}

	/**
	 * User categories derived from b2b_type and hasShop, used to gate reservation and shelving.
	 */
	private static enum ShopType {
		/**供应商*/
		SUPPLIER,
		/**未开店的分销商*/
		DISTRIBUTORS_SHOP_NOT,
		/**其他用户*/
		AVERAGE,
		/**已开店的分销商*/
		DISTRIBUTORS_SHOP;
	}
	
	/**
	 * Returns null when there is no user or b2b_type is empty. "1" gives SUPPLIER. "2" gives
	 * DISTRIBUTORS_SHOP when hasShop is "1" and DISTRIBUTORS_SHOP_NOT otherwise. Any other value
	 * gives AVERAGE. Callers call equals on the constants, so null falls through to their final
	 * branch.
	 */
	private ShopType getShopType() {
		
		ShopType shopType = null;
		
        if(null != AppConfig.user && !TextUtils.isEmpty(AppConfig.user.b2b_type)){

            if ("1".equals(AppConfig.user.b2b_type)) {
            	shopType = ShopType.SUPPLIER; 
            	
            } else if("2".equals(AppConfig.user.b2b_type)){
            	
            	if (!TextUtils.isEmpty(AppConfig.user.hasShop) && "1".equals(AppConfig.user.hasShop)) {
            		shopType = ShopType.DISTRIBUTORS_SHOP;
            	} else {
            		shopType = ShopType.DISTRIBUTORS_SHOP_NOT;
            	}
            	
            } else {
            	shopType = ShopType.AVERAGE;  
                     
            }
		}
		return shopType;
	}
	
	private void openReservation() {
		// Only distributors, with or without a shop, reach the order screen. Suppliers get one
		// tip, and AVERAGE or null users get another. The product extra is attached only once
		// onTitleChanged has built it.
		if (ShopType.SUPPLIER.equals(getShopType())) {
			sendTipBroadcast(parent.getResources().getString(R.string.can_not_yuding_1), 2);
		} else if (ShopType.DISTRIBUTORS_SHOP.equals(getShopType())
				|| ShopType.DISTRIBUTORS_SHOP_NOT.equals(getShopType())) {
			ActivityTransition.setAnimation(R.anim.slide_in_right, R.anim.alpha_out_left);
			Intent intent = new Intent(parent, LineOrderMsgActivity.class);
			if (null != product) {
				intent.putExtra("PRODUCT", product);
			}
			AppUtils.startActivity(parent, intent);
		} else {
			sendTipBroadcast(parent.getResources().getString(R.string.can_not_yuding_2), 2);
		}
	}
	
	private void tryShelves() {
		// A distributor with a shop passes three checks in order: not already shelved, sign rule
		// satisfied, and not blocked by outTravel. Example: signClose 1 with signStatus 0 shows
		// the sign tip and stops; outTravel 1 with qualification 0 shows the other tip and stops.
		// An already shelved item does nothing and shows no tip.
		if (ShopType.SUPPLIER.equals(getShopType())) {
			sendTipBroadcast(parent.getResources().getString(R.string.supplier_shelves_not), 2);
		} else if (ShopType.DISTRIBUTORS_SHOP.equals(getShopType())) {
			
			if(!isShelved()) {
				if(checkSignClose()){
					if(!checkOutTravel()){
						shelve();
					}
				} 
			}
			
		} else if (ShopType.DISTRIBUTORS_SHOP_NOT.equals(getShopType())) {
			sendTipBroadcast(parent.getResources().getString(R.string.supplier_shelves_notshop), 2);
		} else {
			sendTipBroadcast(parent.getResources().getString(R.string.supplier_shelves_cert), 2);
		}
	}
	
	private boolean isShelved() {
		return shelvesStatus == 1;
	}

	private void openShelvesMsg() {
		ActivityTransition.setAnimation(R.anim.slide_in_right, R.anim.alpha_out_left);
		Intent intent = new Intent(parent, ShelvesMsgActivity.class);
		if (null != product) {
			intent.putExtra("PRODUCT", product);
		}
		AppUtils.startActivity(parent, intent);
	}
	
	private void shelve() {
		openShelvesMsg();
	}
	
	/**
	 * Read from sign_close in onPageFinished2. When it is 1, shelving requires signStatus to be 1.
	 */
	private int signClose = 0;
	
	/**
	 * 返回true表示可以继续上架，否则发送提示
	 */
	private boolean checkSignClose() {
		
		boolean passed = true;
		
		// Example: signClose 1 and signStatus 2 (signing) fail, so shelving waits for a completed
		// sign.
		if(signClose == 1 && signStatus != 1) {
			sendTipBroadcast(parent.getResources().getString(R.string.can_not_shelves_1), 2);
			passed = false;
		}
		
		return passed;
	}
	
	/**
	 * The defaults, qualification 1 and outTravel 0, let checkOutTravel pass until onPageFinished2
	 * overwrites them.
	 */
	private int qualification = 1;
	private int outTravel = 0;

	
	/**
	 * 返回true表示不能上架，并发送提示
	 */
	private boolean checkOutTravel() {
		
		boolean isOutTravel = false;
		
		// Shelving is blocked only when both conditions hold. Outbound travel with qualification 1
		// passes.
		if(outTravel == 1 && qualification == 0) {
			isOutTravel = true;
			sendTipBroadcast(parent.getResources().getString(R.string.can_not_shelves_2), 2);
		}
		
		return isOutTravel;
	}
	
	
	private void openCopyGuidance() {

		// The first share click, while the application flag is unset, opens the guidance screen
		// and sets the flag. Later clicks go straight to shareXianlu. The guidance title differs
		// for supplier and line pages.
		if (!((MyApplication) parent.getApplication()).isShareGuidance()) {
			ActivityTransition.setAnimation(R.anim.slide_in_right, R.anim.alpha_out_left);
			Intent intent = new Intent(parent, CopyGuidanceActivity.class);

			if (currentUrl.contains("/supplier/info")) {
				intent.putExtra("mTypeTitleName",
						parent.getResources().getString(R.string._copy_guidance_activity_title));
			} else if (currentUrl.contains("/xianlu/info")) {
				intent.putExtra("mTypeTitleName",
						parent.getResources().getString(R.string.copy_guidance_activity_title));
			}

			parent.startActivityForResult(intent, 1);
			((MyApplication) parent.getApplication()).setShareGuidance(true);
		} else {
			shareXianlu();
		}
	}

	/**
	 * 功能描述: 线路页面的收藏按钮被点击 <br>
	 */
	private void onCollectClick() {

        // Nothing happens without a user or with an empty type. A distributor whose collectStatus
        // is 0 collects at once; any other value, including -1, asks for confirmation in the
        // dialog.
        if(null != AppConfig.user && !TextUtils.isEmpty(AppConfig.user.b2b_type)){

            if ("1".equals(AppConfig.user.b2b_type)) { // 供应商
            	sendTipBroadcast(parent.getResources().getString(R.string.purchase_tip_nocolle), 2);
            } else if("2".equals(AppConfig.user.b2b_type)){
            	if (collectStatus == 0) {
            		Analytics.onEvent(parent, "XPurchase", "线路收藏");
            		requestCollect();
            	} else {
            		showCollectDialog();
            	}
            } else {
            	sendTipBroadcast(parent.getResources().getString(R.string.purchase_tip_colle), 2);
            }
		}
	}
	
	/**
	 * 功能描述: 聊天按钮被点击 <br>
	 */
	private void openChat() {
		
        // A supplier gets the no-chat tip and a user with another type gets purchase_tip_1, in
        // both cases only on the two page types. A distributor without network gets the no-network
        // tip.
        if(null != AppConfig.user && !TextUtils.isEmpty(AppConfig.user.b2b_type)){

            if ("1".equals(AppConfig.user.b2b_type)) { // 供应商
            	if (currentUrl.contains("/xianlu/info") || currentUrl .contains("/supplier/info")) {
            		String str = parent.getResources().getString(R.string.purchase_tip_nochat);
            		sendTipBroadcast(str, 2);
            	} 
            } else if("2".equals(AppConfig.user.b2b_type)){
            	
            	if(!AppUtils.isNetworkAvailable(parent)) {
            		sendTipBroadcast(parent.getResources().getString(R.string.no_network), 2);
            	} else {
                	// supplierId comes from onTitleChanged or onPageStarted2 and is still null if
                	// neither has run.
                	String merchant = AppUtils.buildSessionId(AppConfig.user.uid, supplierId);
                	Intent intent = MessageChatAcitivty.createIntent(parent, merchant, supplierName, "0", "5");
                	// Line pages pass the product; supplier pages pass the sign status and URL
                	// instead.
                	if (currentUrl.contains("/xianlu/info")) { // 线路的ID
                		intent.addFlags(999);
                		intent.putExtra("PRODUCT", product);
                	}
                	if (currentUrl.contains("/supplier/info")) { // 供应商的ID
                		intent.putExtra("mSignStatus", signStatus); // 签到的状态
                		intent.putExtra("mUrl", currentUrl);
                		intent.addFlags(888);
                	}
                	
                	AppUtils.startActivity(parent, intent);
                }
            	
            } else {
            	
                if (currentUrl.contains("/xianlu/info") || currentUrl .contains("/supplier/info")) {
                	sendTipBroadcast(parent.getResources().getString(R.string.purchase_tip_1), 2);
                }
            }
		}
	}

	/**
	 * 分享线路单
	 */
	public void shareXianlu() {
		// Needs supplierJson with "title" and "url", set by onUrlChanged or onPageStarted2. A
		// missing key throws, is logged, and nothing is shared. The shared text fills the format
		// string with title followed by url, and the URL is also passed separately.
		if (!TextUtils.isEmpty(supplierJson)) {
			try {
				JSONObject jsonObj = new JSONObject(supplierJson);
				StringBuffer sb = new StringBuffer();

				sb.append(jsonObj.getString("title")).append(jsonObj.getString("url"));

				String title = String.format(parent.getResources().getString(R.string.xianlu_share_format), sb.toString());
				parent.startActivity(WXEntryActivity.createShareIntent(parent, title, jsonObj.getString("url"),
						WXEntryActivity.ShareType.XIANLU));

			} catch (Exception e) {
				AppUtils.logError("PurchaseBottom", "shareData():" + e);
			}
		}
	}

	/**
	 * 显示收藏对话框
	 */
	private void showCollectDialog() {
		// OK sends the collect request and closes the dialog; the cancel button keeps the dialog's
		// own handling.
		final AgreeDialog dialog = new AgreeDialog(parent);
		dialog.setTipText(R.string.collect_tip);
		dialog.setCancelText(R.string.collect_no);
		dialog.setOkText(R.string.collect_yes);
		dialog.getOkLayout().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestCollect();
						dialog.dismiss();
					}
				});
		dialog.show();
	}


	/**
	 * 发送收藏请求
	 */
	protected void requestCollect() {
		// Sends the opposite of the current state. Example: collectStatus 1 sends colle "0", and 0
		// sends "1". product_id is left out when productId is empty.
		if (AppConfig.user != null) {
			
			requestHelper = new HttpRequester(parent, "");
			
			Map<String, String> params = new HashMap<>(4);
			params.put("uid", AppConfig.user.uid);
			params.put("colle", collectStatus == 0 ? "1" : "0");
			if (!TextUtils.isEmpty(productId)) {
				params.put("product_id", productId);
			}
			params.put("product_type", "1");
			
			requestHelper.post("http://api.example/soft.php/soft/api/set_b2b_colle?d=android&ver=3.6&sign=", params, 
					new HttpCallbacks.RequestCallback() {
				
						@Override
						public void onServiceError(int statusCode) {
							AppUtils.logDebug("PurchaseBottom", "serviceError()");
							requestHelper.close();
						}
						
						@Override
						public void onResponse(String result) {
							AppUtils.logDebug("PurchaseBottom", "responseSuccessed( " + result + ")");
							parseCollectResult(result);
							requestHelper.close();
						}
						
						@Override
						public void onErrorCode(int code) {
							AppUtils.logDebug("PurchaseBottom", "responseError( " + code + ")");
							requestHelper.close();
						}
						
						@Override
						public void onResolveError(Exception e) {
							AppUtils.logDebug("PurchaseBottom", "resolveDataError( " + e + ")");
							requestHelper.close();
						}
						
						@Override
						public void onNoNetwork() {
							AppUtils.logDebug("PurchaseBottom", "noNetWorkError()");
							requestHelper.close();
						}
					}, true, false);
		}
	}

	/**
	 * 解析收藏请求的回调数据
	 * 
	 * @param json
	 */
	private void parseCollectResult(String json) {
		// Only a status of "1" is acted on. When colle_status is 1, collectStatus flips: 0 becomes
		// 1, and any non-zero value, including -1, becomes 0. A non-numeric colle_status throws
		// inside Integer.valueOf and is only logged.
		if (!TextUtils.isEmpty(json)) {

			try {
				ResultColle result = (ResultColle) AppUtils.parseJson(json,
						ResultColle.class);
				if ("1".equals(result.status)) {

					if (Integer.valueOf(result.data.colle_status) == 1) { // 请求成功
						collectStatus = collectStatus != 0 ? 0 : 1;
					}

					// Color 1 marks the server's message, unlike the 2 used for refusal tips.
					sendTipBroadcast(result.data.message, 1);

					Message msg = new Message();
					msg.what = msgCollectChanged;
					msg.arg1 = collectStatus;
					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				AppUtils.logError("PurchaseBottom", "parseJson():" + e);
			}
		}
	}

	/**
	 * Response shape read by parseCollectResult: status from the base model, plus
	 * data.colle_status and data.message.
	 */
	public class ResultColle extends CustomDataModel {

		public Data data;

		public class Data extends BaseModel {

			public String colle_status;

			public String message;
		}
	}

	/**
	 * 功能描述: 通过广播发送提示消息和颜色 <br>
	 * 
	 * @param msg
	 * @param status
	 */
	private void sendTipBroadcast(String msg, int status) {
		// Tips are shown by whoever receives this action; "color" is 2 for refusals and 1 for the
		// collect result.
		Intent intent = new Intent();
		intent.setAction("com.pelrirex.xunjia.purchase.ACTION_TIP_UPDATE");
		intent.putExtra("message", msg);
		intent.putExtra("color", status);
		parent.sendBroadcast(intent);
	}

	/**
	 * 功能描述: 设置TextView的上边方向的图片，代替TextView之前的drawable <br>
	 * 
	 * @param view
	 * @param drawable
	 */
	private void setDrawableTop(TextView view, int drawable) {
		// Bounds are set to the drawable's minimum size because setCompoundDrawables draws with
		// the bounds already on the drawable. Passing null clears the other three sides.
		Drawable topDrawable = parent.getResources().getDrawable(drawable);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
				topDrawable.getMinimumHeight());
		view.setCompoundDrawables(null, topDrawable, null, null);
	}

	/**
	 * A supplier gets the no-sign tip and a user with another type gets purchase_tip_nosign; with
	 * no user or an empty type nothing happens. A distributor with network and a stored URL opens
	 * the sign page for supplierId.
	 */
	private void openSign() {

        if(null != AppConfig.user && !TextUtils.isEmpty(AppConfig.user.b2b_type)){

            if ("1".equals(AppConfig.user.b2b_type)) { // 供应商
               sendTipBroadcast(parent.getResources().getString(R.string.purchase_tip_noapply_sign), 2);
            } else if("2".equals(AppConfig.user.b2b_type)){
            	if (!AppUtils.isNetworkAvailable(parent)) {
            		sendTipBroadcast(parent.getResources().getString(R.string.no_network), 2);
            	} else {
                	if (!TextUtils.isEmpty(currentUrl)) {

                		// 跳转到签到页
                		Intent intent = new Intent(parent, SignAcceptContentActivity.class);
                		intent.putExtra("supplierID", supplierId);
                		AppUtils.startActivity(parent, intent);
                	}
                }
            	
            } else {
               sendTipBroadcast(parent.getResources().getString(R.string.purchase_tip_nosign), 2);
            }
		}
	}

	/**
	 * 更新我的采购信息
	 */
	public void refreshMyPurchase() {

		// Acts only when the page was opened from "CollectionFragment" and the item is now not
		// collected. The broadcast lets that list react to the change, using the URL without the
		// "?fapp" marker.
		String fromPage = parent.getFromPage();
		if (!TextUtils.isEmpty(fromPage)
				&& "CollectionFragment".equals(fromPage)) {
			if (collectStatus == 0) {

				Intent intent = new Intent("com.xunjia.mypurchase.change");
				intent.putExtra("KEY_COLLECTION_CHANGE", true);
				intent.putExtra("mUrl", currentUrl.replace("?fapp", ""));
				parent.sendBroadcast(intent);

				AppUtils.logDebug("PurchaseBottom", "updateMyPurchase.");
			}
		}
	}

	/**
	 * 0 and 4 show the sign label and leave the button enabled. 1 (signed), 2 (signing) and 3
	 * (refused) disable it. Any other value leaves the view unchanged.
	 */
	protected void updateSignState() {
		switch (signStatus) {
		// 未签到
		case 0:
			signView.setText(R.string.sign);
			setDrawableTop(signView, R.drawable.btn_sign);
			break;
		// 已经签到
		case 1:
			signView.setText(R.string.signed);
			setDrawableTop(signView, R.drawable.signed);

			signView.setEnabled(false);
			signView.setClickable(false);
			break;
		// 正在签到
		case 2:
			signView.setText(R.string.signing);
			setDrawableTop(signView, R.drawable.btn_sign);
			signView.setEnabled(false);
			signView.setClickable(false);
			break;
		// 拒绝签到
		case 3:
			signView.setText(R.string.sign_refuse);
			setDrawableTop(signView, R.drawable.btn_sign);
			signView.setEnabled(false);
			signView.setClickable(false);
			break;
		case 4:
			signView.setText(R.string.sign);
			setDrawableTop(signView, R.drawable.btn_sign);
			break;
		}
	}

	@Override
	public void onSignStatus(int signId, int status) {
		
		// Only statuses 1 and 2 are accepted and stored. This method updates the views directly
		// rather than posting to uiHandler.
		if (status == 1 || status == 2) {
			signView.setText(R.string.signing);
			setDrawableTop(signView, R.drawable.btn_sign);
			signView.setEnabled(false);
			signView.setClickable(false);
			this.signStatus = status;
		}
	}

	@Override
	public void onUrlChanged(String s) {
		// Stores the share JSON that shareXianlu reads.
		supplierJson = s;
	}

	@Override
	public void onTitleChanged(String s) {

		try {
			// Every key is required. A missing one throws and the exception is dropped, leaving
			// product partly filled and collectStatus unchanged. A non-empty short_name is
			// preferred over supplier_name. The refresh is posted only after every field has been
			// read.
			JSONObject objProduct = new JSONObject(s);
			
			product = new Product();
			product.from_cityname = objProduct.getString("from_cityname");
			product.name = objProduct.getString("name");
			product.type = objProduct.getString("type");
			product.price = objProduct.getString("price");
			product.url = objProduct.getString("url");
			product.logo_url = objProduct.getString("logo_url");
			product.id = objProduct.getString("id");

			productId = product.id;

			supplierId = objProduct.getString("supplier_cid");
			
			String shortName = objProduct.getString("short_name");
			if (!TextUtils.isEmpty(shortName)) {
				supplierName = shortName;
			} else {
				supplierName = objProduct.getString("supplier_name");
			}
			collectStatus = Integer.valueOf(objProduct.getString("collect_status"));
			uiHandler.sendEmptyMessage(msgCollectRefresh);
			
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageStarted2(String s) {
		if (!TextUtils.isEmpty(s)) {
			try {
				// Supplier-page data: supplierId, supplierName and signStatus are set before the
				// share JSON is built. msgSigning is posted only if every read succeeds.
				JSONObject object = new JSONObject(s);
				supplierId = object.getString("supplier_cid");
				String shortName = object.getString("short_name");
				if (!TextUtils.isEmpty(shortName)) {
					supplierName = shortName;
				} else {
					supplierName = object.getString("supplier_name");
				}
				signStatus = Integer.valueOf(object.getString("sign_status"));
				String supplierUrl = object.getString("supplier_url");
				if (!TextUtils.isEmpty(supplierUrl)) {
					// 用JSONObject生成分享数据，避免名称中的引号破坏JSON
					JSONObject share = new JSONObject();
					share.put("title", object.getString("supplier_name"));
					share.put("url", supplierUrl);
					supplierJson = share.toString();
				}
				uiHandler.sendEmptyMessage(msgSigning);
			} catch (Exception e) {
				AppUtils.logError("PurchaseBottom", "getSupplierMsg:" + e);
			}
			
		}
	}

	@Override
	public void onError(int errorCode) {
		// Only code -2 hides the bar; other codes are ignored.
		if(-2 == errorCode) {
			if(null != bottomLayout) {
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onPageFinished2(String s) {
		// The five fields are read in order with getInt. A missing or non-numeric key stops the
		// reads there, keeps earlier assignments, and skips the shelves refresh.
		if (!TextUtils.isEmpty(s)) {
			AppUtils.logDebug("PurchaseBottom", "the data of shelves is :" + s);
			try {
				JSONObject object = new JSONObject(s);
				qualification = object.getInt("qualification");
				signClose = object.getInt("sign_close");
				signStatus = object.getInt("sign_status");
				shelvesStatus = object.getInt("shelves_status");
				outTravel = object.getInt("out_travel");
				uiHandler.sendEmptyMessage(msgShelvesChanged);
			} catch (Exception e) {
				AppUtils.logError("PurchaseBottom", "jsonResult:" + e);
				
			}
		} else {
			AppUtils.logDebug("PurchaseBottom", "the data of shelves is empty.");
		}
	}
	
	/**
	 * Set from shelves_status; 1 means already shelved, which both isShelved and the shelves
	 * button state rely on.
	 */
	private int shelvesStatus = 0;
	

	/**
	 * what 0 hides the provider entry. Any other value passes 0, which is the value of
	 * View.VISIBLE.
	 */
	Handler lineHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				parent.showProviderEntry(View.GONE, (String) msg.obj);
			} else {
				parent.showProviderEntry(0, (String) msg.obj);
			}
		}
	};

	@Override
	public void onTipShown(String s) {
		// The thread name is logged before the JSON is parsed. showorhide becomes the message code
		// and id its object, so showProviderEntry runs on lineHandler's thread.
		AppUtils.logDebug("PurchaseBottom",
				"setLineData currentThread:" + Thread.currentThread().getName());
		try {
			JSONObject jsonObject = new JSONObject(s);
			int showorhide = jsonObject.getInt("showorhide");
			String id = jsonObject.getString("id");
			lineHandler.sendMessage(lineHandler.obtainMessage(showorhide, id));
		} catch (JSONException e) {
			AppUtils.logError("PurchaseBottom", "setLineData:" + e);
		}
	}
}
