/*
 * Drives the bottom action bar of a purchase screen whose page content talks to the app through
 * JavaScript callbacks. The page's script calls the @JavascriptInterface methods with JSON
 * describing the product, supplier, sign, collect and shelving state; these are stored in fields
 * and then applied to the buttons through uiHandler, or to the provider section through
 * tipHandler. Button taps arrive in onClick, which acts only after onOpenPage has recorded a page
 * URL. Each action branches on the user's b2b_type from UserSession and either broadcasts a tip,
 * starts another activity, or posts a collect request whose reply updates collectStatus. The
 * constructor looks its views up in PurchaseMain, so it must run after that activity's layout has
 * been set.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.ui.entities.DistributorShare;
import com.pelrirex.xunjia.common.frame.ui.entities.Response;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.purchase.entities.NegotiateInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;
import com.pelrirex.xunjia.common.purchase.mypurchase.CollectionFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every bottom button and the title's right icon, and as
 * PurchaseMain's JsCallback2, so page callbacks and user taps share the same fields.
 */
public class PurchaseBottom implements View.OnClickListener, PurchaseMain.JsCallback2 {

	/**
	 * Host activity, used as the Context for intents, resources, dialogs and broadcasts, and as
	 * the source of every view this class drives.
	 */
	private PurchaseMain purchaseMain;
	/** 底部的layout */
	private LinearLayout bottomLayout;
	/**
	 * Alternate bar shown only when PurchaseMain.fromPublishGroup is set; it then replaces
	 * bottomLayout entirely.
	 */
	private RelativeLayout tradeBottomLayout;

	/** 预订按钮 */
	private TextView reservationButton;
	/** 上架按钮 */
	private TextView shelvesButton;
	/** 联系按钮 */
	private TextView leftButton;
	/** 收藏或者签约按钮 */
	private TextView rightButton;

	// 当前线路url
	private String currentUrl = "";

	// collect status 0：未收藏，1：收藏
	private int collectStatus = -1;

	// sign status 0：未签约，1：已签约，2：签约中，3：拒绝签约，4：替换成签约
	private int signStatus;

	/**
	 * These constants are the msg.what codes for uiHandler: 1 updates the collect icon after a
	 * collect reply, 2 reapplies signStatus, 3 updates the collect text after onLoadInfo, 4 locks
	 * the button after onShowPrice, and 5 updates the shelves button after onShowStock.
	 */
	private final int valueOne = 1;
	private final int valueTwo = 2;
	private final int valueThree = 3;
	private final int valueFour = 4;
	private final int valueFive = 5;
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that builds
	 * this object. Callbacks post message codes here so that view changes run on that thread.
	 * Fields are read when the message is handled, not when it is posted, so the screen shows
	 * whatever values hold at that moment.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case valueOne:
				// arg1 carries the collectStatus value that parseCollectResult held when it posted
				// the message.
				int value = msg.arg1;
				if (collectStatus == 0) {

					rightButton.setText(R.string.collect);
					setDrawableTop(rightButton, R.drawable.btn_favorites);
				} else if (value == 1) {
					rightButton.setText(R.string.collect_cancel);
					setDrawableTop(rightButton, R.drawable.btn_favorited);
				}
				break;
			case valueTwo:
				updateSignButton();
				break;
			case valueThree:
				// 自动刷新按钮的状态
				if (collectStatus == 0) {
					rightButton.setText(R.string.collect);
					rightButton.setEnabled(true);
					rightButton.setClickable(true);
				} else if (collectStatus == 1) {
					rightButton.setText(R.string.collect_cancel);
					rightButton.setEnabled(true);
					rightButton.setClickable(true);
				}
				break;
			case valueFour:
				// Only statuses 1 and 2 lock the button here; any other value leaves it as
				// handleUrl or updateSignButton set it.
				if (signStatus == 1 || signStatus == 2) {
					rightButton.setText(R.string.signing);
					setDrawableTop(rightButton, R.drawable.btn_sign);
					rightButton.setEnabled(false);
					rightButton.setClickable(false);
				}
				break;
			case valueFive:
				// Example: shelves_status 1 shows the shelved icon and blocks taps; 0, or any
				// other value, restores the shelve action.
				if (shelvesStatus == 1) {
					shelvesButton.setText(R.string.shelvesed);
					setDrawableTop(shelvesButton, R.drawable.sheild_on);
					shelvesButton.setClickable(false);
				} else {
					shelvesButton.setText(R.string.shelves);
					setDrawableTop(shelvesButton, R.drawable.btn_sheild);
					shelvesButton.setClickable(true);
				}
				break;
			}
		};
	};

	/** 商品 */
	private Product product;

	/** 供应商id */
	private String supplierId;

	/** 供应商名字 */
	private String supplierName;

	/** shelvesStatus 0：未上架，1：已上架 */
	private int shelvesStatus = 0;

	/** 商品id */
	private String productId;

	/** share json */
	private String shareJson;

	/**
	 * Replaced on every requestCollect call; each HTTP callback dismisses whichever instance this
	 * field holds at that time.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * These three values are filled by onShowStock. With the defaults, a distributor with a shop
	 * whose product is not yet shelved passes both checks in shelve(): signClose 0 passes
	 * checkSignClosed, and outTravel 0 makes checkQualification return false.
	 */
	private int qualification = 1;
	private int signClose = 0;
	private int outTravel = 0;

	/**
	 * The object registers itself as the JS callback before it looks up its views. Each
	 * findViewById call needs the activity's content already inflated; otherwise
	 * bindClickListeners would fail on a null view.
	 */
	public PurchaseBottom(PurchaseMain purchaseMain) {
		this.purchaseMain = purchaseMain;
		this.purchaseMain.setJsCallback(this);
		bottomLayout = (LinearLayout) purchaseMain.findViewById(R.id.apm_bottom);
		tradeBottomLayout = (RelativeLayout) purchaseMain.findViewById(R.id.ltb_bottom);
		reservationButton = (TextView) purchaseMain.findViewById(R.id.purchase_bottom_reservation);
		shelvesButton = (TextView) purchaseMain.findViewById(R.id.purchase_bottom_shelves);
		leftButton = (TextView) purchaseMain.findViewById(R.id.purchase_bottom_1);
		rightButton = (TextView) purchaseMain.findViewById(R.id.purchase_bottom_2);
		bindClickListeners();
	}

	private void bindClickListeners() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		reservationButton.setOnClickListener(this);
		shelvesButton.setOnClickListener(this);
		// The title bar's right icon is routed through onClick as well, where it triggers
		// shareLine.
		purchaseMain.findViewById(R.id.ivTitleRight).setOnClickListener(this);
	}

	public void setBottomVisibility(int visibility) {
		// The visibility is only set when it differs from the current value.
		if (bottomLayout.getVisibility() != visibility) {
			bottomLayout.setVisibility(visibility);
		}
	}

	/**
	 * Called by the page's script with the URL it opened and optional content; all button setup
	 * for that URL happens in handleUrl.
	 */
	@Override
	@JavascriptInterface
	public void onOpenPage(String url, String content) {
		AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "url=" + url);
		handleUrl(url, content);
	}

	/**
	 * 针对不同链接进行按钮处理
	 * 
	 * @param url
	 * @param content
	 */
	private void handleUrl(String url, String content) {
		// An empty url leaves currentUrl unchanged, so every tap stays ignored if no URL has ever
		// arrived. The publish-group check below still runs in that case.
		if (!TextUtils.isEmpty(url)) {
			currentUrl = url;
			if (TextUtils.isEmpty(content)) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			leftButton.setText(R.string.chat);
			// The bar is hidden by default and only re-shown for supplier info pages. Example:
			// ".../supplier/info/…" with b2b_type "2" shows the bar with a sign button and hides
			// reservation and shelves; with b2b_type "1" the bar stays hidden.
			bottomLayout.setVisibility(View.GONE);
			if (url.contains("/supplier/info/") && !"1".equals(UserSession.userInfo.b2b_type)) {
				bottomLayout.setVisibility(View.VISIBLE);
				rightButton.setText(R.string.sign);
				setDrawableTop(rightButton, R.drawable.btn_sign);
				// initSignStatus2 only posts code 2, so updateSignButton applies whatever
				// signStatus was last stored, possibly from an earlier page's callback.
				initSignStatus2(url);
				setShelvesVisible(false);
			}
		}
		// Publish-group mode is applied last, so it overrides the layout chosen for the URL.
		if (purchaseMain.fromPublishGroup) {
			showBusinessSend();
		}
	}

	/**
	 * 提供给商家发消息
	 */
	private void showBusinessSend() {
		tradeBottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		CenterPictureTextView txSend = (CenterPictureTextView) tradeBottomLayout.findViewById(R.id.cptxSend);
		txSend.setText(R.string.add_business_to_msg);
		// Tapping the bar returns the current page title to the caller under the "title" extra
		// with RESULT_OK, then closes the screen.
		tradeBottomLayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("title", ((TextView) purchaseMain.findViewById(R.id.tvTitle)).getText().toString());
				purchaseMain.setResult(Activity.RESULT_OK, it);
				AppUtils.finishActivity(purchaseMain);
			}
		});
	}

	/**
	 * 设置预订和申请上架按钮是否显示
	 * 
	 * @param isShow
	 */
	private void setShelvesVisible(boolean isShow) {
		if (isShow) {
			shelvesButton.setVisibility(View.VISIBLE);
			reservationButton.setVisibility(View.VISIBLE);
		} else {
			shelvesButton.setVisibility(View.GONE);
			reservationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The url is only checked for emptiness; the actual work is posting message code 2 to
	 * uiHandler.
	 */
	private void initSignStatus2(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "initSignStatus();supplerid=" + supplierId);
				uiHandler.sendEmptyMessage(valueTwo);
			} catch (Exception e) {
				AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "initSignStatus():" + e);
			}
		} else {
			AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "mCurrentUrl is empty.");
		}
	}

	/**
	 * The right button's meaning depends on the URL: sign on supplier info pages, collect on line
	 * info pages, and nothing on any other page.
	 */
	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(currentUrl)) {
			switch (v.getId()) {
			case R.id.ivTitleRight:
				AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "mIvTopRight clicked.");
				shareLine();
				break;
			case R.id.purchase_bottom_1:
				AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "mRlBottomLeft clicked.");
				onChat();
				break;
			case R.id.purchase_bottom_2:
				AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "mRlBottomRight clicked.");
				if (currentUrl.contains("/supplier/info/")) {
					onSign();
				} else if (currentUrl.contains("/xianlu/info")) {
					onCollect();
				}
				break;
			case R.id.purchase_bottom_reservation:
				Analytics.onEvent(purchaseMain, "XPurchase", "\u7ebf\u8def\u8be6\u60c5\u9875\u7684\u201c\u9884\u8ba2\u201d\u6309\u94ae");
				AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "the button of reservation is clicked.");
				reserve();
				break;
			case R.id.purchase_bottom_shelves:
				Analytics.onEvent(purchaseMain, "XPurchase", "\u7ebf\u8def\u8be6\u60c5\u9875\u7684\u4e0a\u67b6\u6309\u94ae");
				AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "the button of shelves is clicked.");
				shelve();
				break;
			}
		}
	}

	/**
	 * Account categories derived from UserSession by getShopType; a null result means no user or
	 * no b2b_type.
	 */
	private static enum ShopType {
		SUPPLIER, DISTRIBUTORS_SHOP_NOT, AVERAGE, DISTRIBUTORS_SHOP
	}

	/**
	 * Mapping: b2b_type "1" is SUPPLIER; "2" with hasShop "1" is DISTRIBUTORS_SHOP and otherwise
	 * DISTRIBUTORS_SHOP_NOT; any other non-empty value is AVERAGE. Callers compare with
	 * ShopType.X.equals(result), so a null result falls through to their final else branch.
	 */
	private ShopType getShopType() {
		ShopType type;
		if (UserSession.userInfo != null && !TextUtils.isEmpty(UserSession.userInfo.b2b_type)) {
			if ("1".equals(UserSession.userInfo.b2b_type)) {
				type = ShopType.SUPPLIER;
			} else if ("2".equals(UserSession.userInfo.b2b_type)) {
				if (!TextUtils.isEmpty(UserSession.userInfo.hasShop) && "1".equals(UserSession.userInfo.hasShop)) {
					type = ShopType.DISTRIBUTORS_SHOP;
				} else {
					type = ShopType.DISTRIBUTORS_SHOP_NOT;
				}
			} else {
				type = ShopType.AVERAGE;
			}
		} else {
			type = null;
		}
		return type;
	}

	/**
	 * 预订按钮的操作
	 */
	private void reserve() {
		// Each comparison calls getShopType again, rereading the session. Only distributors, with
		// or without a shop, reach the order screen; a null type gets the can_not_yuding_2 tip.
		if (ShopType.SUPPLIER.equals(getShopType())) {
			sendTipBroadcast(purchaseMain.getResources().getString(R.string.can_not_yuding_1), 2);
		} else if (ShopType.DISTRIBUTORS_SHOP.equals(getShopType()) || ShopType.DISTRIBUTORS_SHOP_NOT.equals(getShopType())) {
			AnimUtils.setActivityAnim(R.anim.slide_in_right, R.anim.alpha_out_left);
			Intent intent = new Intent(purchaseMain, LineOrderMsgActivity.class);
			// product stays null until onLoadInfo succeeds, in which case the order screen starts
			// without the PRODUCT extra.
			if (product != null) {
				intent.putExtra("PRODUCT", product);
			}
			AppUtils.startActivity(purchaseMain, intent);
		} else {
			sendTipBroadcast(purchaseMain.getResources().getString(R.string.can_not_yuding_2), 2);
		}
	}

	/**
	 * 上架按钮的操作
	 */
	private void shelve() {
		if (ShopType.SUPPLIER.equals(getShopType())) {
			sendTipBroadcast(purchaseMain.getResources().getString(R.string.supplier_shelves_not), 2);
		} else if (ShopType.DISTRIBUTORS_SHOP.equals(getShopType())) {
			// isShelved is checked first, so an already shelved product does nothing and shows no
			// tip. checkQualification returns true when it blocks the action, hence the negation.
			// Each check that blocks sends its own tip.
			if (!isShelved() && checkSignClosed() && !checkQualification()) {
				goShelves();
			}
		} else if (ShopType.DISTRIBUTORS_SHOP_NOT.equals(getShopType())) {
			sendTipBroadcast(purchaseMain.getResources().getString(R.string.supplier_shelves_notshop), 2);
		} else {
			sendTipBroadcast(purchaseMain.getResources().getString(R.string.supplier_shelves_cert), 2);
		}
	}

	private boolean isShelved() {
		return shelvesStatus == 1;
	}

	/**
	 * 开启上架申请消息页面
	 */
	private void startShelvesActivity() {
		AnimUtils.setActivityAnim(R.anim.slide_in_right, R.anim.alpha_out_left);
		Intent intent = new Intent(purchaseMain, ShelvesMsgActivity.class);
		if (product != null) {
			intent.putExtra("PRODUCT", product);
		}
		AppUtils.startActivity(purchaseMain, intent);
	}

	private void goShelves() {
		startShelvesActivity();
	}

	/**
	 * Returns true to allow shelving. Example: signClose 1 with signStatus 2 (signing) shows
	 * can_not_shelves_1 and returns false; signStatus 1 (signed) passes.
	 */
	private boolean checkSignClosed() {
		boolean flag = true;
		if (signClose == 1 && signStatus != 1) {
			sendTipBroadcast(purchaseMain.getResources().getString(R.string.can_not_shelves_1), 2);
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns true when shelving is blocked. Example: outTravel 1 with qualification 0 shows
	 * can_not_shelves_2 and returns true; any other combination returns false.
	 */
	private boolean checkQualification() {
		boolean flag = true;
		if (outTravel == 1 && qualification == 0) {
			sendTipBroadcast(purchaseMain.getResources().getString(R.string.can_not_shelves_2), 2);
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 收藏
	 */
	private void onCollect() {
		// Nothing happens when there is no user or an empty b2b_type. Only b2b_type "2" can
		// collect. collectStatus 0 requests directly; any other value, including -1 before
		// onLoadInfo, asks for confirmation first.
		if (UserSession.userInfo != null) {
			if (!TextUtils.isEmpty(UserSession.userInfo.b2b_type)) {
				if ("1".equals(UserSession.userInfo.b2b_type)) {
					sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_nocolle), 2);
				} else if ("2".equals(UserSession.userInfo.b2b_type)) {
					if (collectStatus == 0) {
						Analytics.onEvent(purchaseMain, "XPurchase", "\u7ebf\u8def\u6536\u85cf");
						requestCollect();
					} else {
						showCollectDialog();
					}
				} else {
					sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_colle), 2);
				}
			}
		}
	}

	/**
	 * 联系
	 */
	private void onChat() {
		// Suppliers get a tip, and distributors open a chat with the supplier. The chat id is
		// built from the user's uid and supplierId, which only onLoadInfo or onShowPrice set.
		// Other non-empty types get a tip only on line or supplier pages, an empty type always
		// gets purchase_tip_1, and a missing user does nothing.
		if (UserSession.userInfo != null) {
			if (!TextUtils.isEmpty(UserSession.userInfo.b2b_type)) {
				if ("1".equals(UserSession.userInfo.b2b_type)) {
					// 供应商
					if (currentUrl.contains("/xianlu/info")) {
						// 线路详情页面
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_nochat), 2);

					} else if (currentUrl.contains("/supplier/info/")) {
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_nochat), 2);
					}
				} else if ("2".equals(UserSession.userInfo.b2b_type)) {
					// 分销商
					// 判断网络是否可行
					if (!AppUtils.isNetworkAvailable(purchaseMain)) {
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.no_network), 2);
					} else {
						String uid = AppUtils.buildChatId(UserSession.userInfo.uid, supplierId);
						Intent intent = MessageChatAcitivty.createIntent(purchaseMain, uid, supplierName, "0", "5");
						// The extras depend on the page: a line page passes the product, while a
						// supplier page passes the sign status and the current URL.
						if (currentUrl.contains("/xianlu/info")) {
							intent.addFlags(999);
							intent.putExtra("PRODUCT", product);
						}
						if (currentUrl.contains("/supplier/info/")) {
							intent.putExtra("mSignStatus", signStatus);
							intent.putExtra("mUrl", currentUrl);
							intent.addFlags(888);
						}
						AppUtils.startActivity(purchaseMain, intent);
					}
				} else {
					if (currentUrl.contains("/xianlu/info") || currentUrl.contains("/supplier/info/")) {
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_1), 2);
					}
				}
			} else {
				sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_1), 2);
			}
		}
	}

	/**
	 * 分享
	 */
	public void shareLine() {
		// shareJson is either the raw page JSON from onTip or the string built in onShowPrice. A
		// missing "title" or "url" key throws JSONException, which is logged, and nothing is
		// shared. The format argument is the title followed directly by the url.
		if (!TextUtils.isEmpty(shareJson)) {
			try {
				JSONObject jsonObject = new JSONObject(shareJson);
				StringBuffer sb = new StringBuffer();
				sb.append(jsonObject.getString("title"));
				sb.append(jsonObject.getString("url"));
				String format = purchaseMain.getResources().getString(R.string.xianlu_share_format);
				String content = String.format(format, sb.toString());
				ShareHelper.share(purchaseMain, jsonObject.getString("title"), content, "http://static.example/soft/ty/images/share/ic_share_default.png", jsonObject.getString("url"));
			} catch (Exception e) {
				AppUtils.logError(PurchaseBottom.class.getSimpleName(), "shareData():" + e);
			}
		}
	}

	/**
	 * Only the OK area gets a listener; it sends the collect request and then closes the dialog.
	 */
	private void showCollectDialog() {
		final AgreeDialog agreeDialog = new AgreeDialog(purchaseMain);
		agreeDialog.setTitleTextRes(R.string.collect_tip);
		agreeDialog.setCancelTextRes(R.string.collect_no);
		agreeDialog.setOkTextRes(R.string.collect_yes);

		agreeDialog.getOkLayout().setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				requestCollect();
				agreeDialog.dismiss();
			}
		});
		agreeDialog.show();
	}

	/**
	 * colle is "1" (collect) when collectStatus is 0 and "0" (remove) otherwise. product_id is
	 * sent only once onLoadInfo has supplied it. Every error callback just dismisses the loading
	 * dialog, leaving collectStatus unchanged.
	 */
	protected void requestCollect() {
		if (UserSession.userInfo != null) {
			loadingDialog = new LoadingDialog(purchaseMain, "");
			Map<String, String> params = new HashMap<String, String>(4);
			params.put("uid", UserSession.userInfo.uid);
			params.put("colle", collectStatus == 0 ? "1" : "0");
			if (!TextUtils.isEmpty(productId)) {
				params.put("product_id", productId);
			}
			params.put("product_type", "1");
			loadingDialog.postRequest(ApiUrls.HOST + ApiUrls.COLLECT_PRODUCT, params, new HttpRequest.HttpCallback() {
				@Override
				public void serviceError(int errorType) {
					AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "serviceError()");
					loadingDialog.dismissLoading();
				}

				@Override
				public void responseSuccessed(String json) {
					AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "responseSuccessed( " + json + ")");
					parseCollectResult(json);
					loadingDialog.dismissLoading();
				}

				@Override
				public void responseError(int errorType) {
					AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "responseError( " + errorType + ")");
					loadingDialog.dismissLoading();
				}

				@Override
				public void resolveDataError(Exception e) {
					AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "resolveDataError( " + e + ")");
					loadingDialog.dismissLoading();
				}

				@Override
				public void noNetWorkError() {
					AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "noNetWorkError()");
					loadingDialog.dismissLoading();
				}
			}, true, false);
		}
	}

	/**
	 * A reply with status "1" always shows its message with color 1, but collectStatus flips only
	 * when colle_status is 1. Example: collectStatus 0, status "1", colle_status "1" gives
	 * collectStatus 1, posted as code 1 with arg1 1. A non-numeric colle_status throws, is logged,
	 * and shows no tip.
	 */
	private void parseCollectResult(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				ResultColle rc = AppUtils.parseJson(json, ResultColle.class);
				if ("1".equals(rc.status)) {
					if (Integer.valueOf(rc.data.colle_status).intValue() == 1) {
						collectStatus = collectStatus == 0 ? 1 : 0;
					}
					sendTipBroadcast(rc.data.message, 1);
					Message msg = new Message();
					msg.what = valueOne;
					msg.arg1 = collectStatus;
					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				AppUtils.logError(PurchaseBottom.class.getSimpleName(), "parseJson():" + e);
			}
		}
	}

	/**
	 * Tips are shown by whatever receiver listens for this action. Color 2 is used for refusals
	 * and errors, and color 1 for collect results.
	 */
	private void sendTipBroadcast(String message, int color) {
		Intent intent = new Intent();
		intent.setAction("com.pelrirex.xunjia.common.purchase.ACTION_TIP_UPDATE");
		intent.putExtra("message", message);
		intent.putExtra("color", color);
		purchaseMain.sendBroadcast(intent);
	}

	/**
	 * setCompoundDrawables uses the drawable's bounds as given, so the bounds must be set from its
	 * minimum size first; without them the icon would have zero size.
	 */
	private void setDrawableTop(TextView view, int drawableId) {
		Drawable drawable = purchaseMain.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(null, drawable, null, null);
	}

	private void onSign() {
		// Suppliers and unknown or empty types get tips. A distributor with a network connection
		// opens the sign screen with supplierId, which is null until onLoadInfo or onShowPrice has
		// run.
		if (UserSession.userInfo != null) {
			if (!TextUtils.isEmpty(UserSession.userInfo.b2b_type)) {
				if ("1".equals(UserSession.userInfo.b2b_type)) {
					sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_noapply_sign), 2);
				} else if ("2".equals(UserSession.userInfo.b2b_type)) {
					// 判断网络是否可行
					if (!AppUtils.isNetworkAvailable(purchaseMain)) {
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.no_network), 2);
					} else {
						if (!TextUtils.isEmpty(currentUrl)) {
							Intent intent = new Intent(purchaseMain, SignAcceptContentActivity.class);
							intent.putExtra("supplierID", supplierId);
							AppUtils.startActivity(purchaseMain, intent);
						}
					}
				} else {
					sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_nosign), 2);
				}
			} else {
				sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_nosign), 2);
			}
		}
	}

	/**
	 * 更新我的收藏 *
	 */
	public void notifyMyPurchaseChanged() {
		// Broadcasts only when the screen was opened from CollectionFragment and the line is now
		// uncollected (collectStatus 0), passing currentUrl so listeners know which entry changed.
		String where = purchaseMain.getFrom();
		if (!TextUtils.isEmpty(where) && CollectionFragment.class.getSimpleName().equals(where) && collectStatus == 0) {
			Intent intent = new Intent("com.xunjia.mypurchase.change");
			intent.putExtra("KEY_COLLECTION_CHANGE", true);
			intent.putExtra("mUrl", currentUrl);
			purchaseMain.sendBroadcast(intent);
			AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "updateMyPurchase.");
		}
	}

	protected void updateSignButton() {
		// Statuses 1 to 3 select and lock the button. Statuses 0 and 4 restore the sign text and
		// icon without re-enabling it, and any other value leaves the button untouched.
		switch (signStatus) {
		case 0:
			rightButton.setText(R.string.sign);
			setDrawableTop(rightButton, R.drawable.btn_sign);
			break;
		case 1:
			rightButton.setText(R.string.signed);
			setDrawableTop(rightButton, R.drawable.signed);
			rightButton.setSelected(true);
			rightButton.setEnabled(false);
			rightButton.setClickable(false);
			break;
		case 2:
			rightButton.setText(R.string.signing);
			setDrawableTop(rightButton, R.drawable.btn_sign);
			rightButton.setSelected(true);
			rightButton.setEnabled(false);
			rightButton.setClickable(false);
			break;
		case 3:
			rightButton.setText(R.string.sign_refuse);
			setDrawableTop(rightButton, R.drawable.btn_sign);
			rightButton.setSelected(true);
			rightButton.setEnabled(false);
			rightButton.setClickable(false);
			break;
		case 4:
			rightButton.setText(R.string.sign);
			setDrawableTop(rightButton, R.drawable.btn_sign);
			break;
		}
	}

	/**
	 * The type argument is ignored. Only status 1 or 2 is stored and shown as signing; other
	 * values leave signStatus as it was.
	 */
	@Override
	@JavascriptInterface
	public void onSignStatus(int type, int status) {
		if (status == 1 || status == 2) {
			rightButton.setText(R.string.signing);
			setDrawableTop(rightButton, R.drawable.btn_sign);
			rightButton.setEnabled(false);
			rightButton.setClickable(false);
			signStatus = status;
		}
	}

	/**
	 * Stores the page's share JSON verbatim; shareLine parses it later.
	 */
	@Override
	@JavascriptInterface
	public void onTip(String content) {
		shareJson = content;
	}

	/**
	 * Supplier page data. getString throws on a missing key, which stops the update at that point
	 * with earlier fields already assigned; message 4 is only posted when every key is present.
	 * short_name is preferred over supplier_name for the chat title.
	 */
	@Override
	@JavascriptInterface
	public void onShowPrice(String content) {
		try {
			if (!TextUtils.isEmpty(content)) {
				JSONObject jsonObject = new JSONObject(content);
				supplierId = jsonObject.getString("supplier_cid");
				String shortName = jsonObject.getString("short_name");
				if (!TextUtils.isEmpty(shortName)) {
					supplierName = shortName;
				} else {
					supplierName = jsonObject.getString("supplier_name");
				}
				signStatus = Integer.valueOf(jsonObject.getString("sign_status"));
				String shareUrl = jsonObject.getString("supplier_url");
				if (!TextUtils.isEmpty(shareUrl)) {
					// Builds a {"title","url"} string from supplier_name and supplier_url by
					// concatenation; shareLine parses it later.
					shareJson = new StringBuffer().append("{").append("\"title\":").append("\"").append(jsonObject.getString("supplier_name")).append("\"").append(",").append("\"url\":").append("\"")
							.append(shareUrl).append("\"").append("}").toString();
				}
				uiHandler.sendEmptyMessage(valueFour);
			}
		} catch (Exception e) {
			AppUtils.logError(PurchaseBottom.class.getSimpleName(), "getSupplierMsg:" + e);
		}
	}

	/**
	 * Line page data. product is replaced before its fields are read, so a missing key leaves a
	 * partly filled Product. collectStatus and message 3 are only reached when every key parses.
	 */
	@Override
	@JavascriptInterface
	public void onLoadInfo(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			product = new Product();
			product.from_cityname = jsonObject.getString("from_cityname");
			product.name = jsonObject.getString("name");
			product.type = jsonObject.getString("type");
			product.price = jsonObject.getString("price");
			product.url = jsonObject.getString("url");
			product.logo_url = jsonObject.getString("logo_url");
			product.id = jsonObject.getString("id");

			productId = product.id;
			supplierId = jsonObject.getString("supplier_cid");
			String shortName = jsonObject.getString("short_name");
			if (!TextUtils.isEmpty(shortName)) {
				supplierName = shortName;
			} else {
				supplierName = jsonObject.getString("supplier_name");
			}
			collectStatus = Integer.valueOf(jsonObject.getString("collect_status"));
			uiHandler.sendEmptyMessage(valueThree);
		} catch (Exception e) {
			// 数据解析失败时保持原状态
		}
	}

	@Override
	@JavascriptInterface
	public void onError(int type) {
		// Only error type -2 hides the bottom bar; every other type is ignored.
		if (-2 == type) {
			if (null != bottomLayout) {
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * All five keys are required; a missing one throws before message 5 is posted, but values read
	 * before it stay assigned. getInt also accepts numeric strings.
	 */
	@Override
	@JavascriptInterface
	public void onShowStock(String content) {
		if (!TextUtils.isEmpty(content)) {
			AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "the data of shelves is :" + content);
			try {
				JSONObject jsonObject = new JSONObject(content);
				qualification = jsonObject.getInt("qualification");
				signClose = jsonObject.getInt("sign_close");
				signStatus = jsonObject.getInt("sign_status");
				shelvesStatus = jsonObject.getInt("shelves_status");
				outTravel = jsonObject.getInt("out_travel");
				uiHandler.sendEmptyMessage(valueFive);
			} catch (Exception e) {
				AppUtils.logError(PurchaseBottom.class.getSimpleName(), "jsonResult:" + e);
			}
		} else {
			AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "the data of shelves is empty.");
		}
	}

	/**
	 * Shape of the collect reply parsed by AppUtils.parseJson; the status compared in
	 * parseCollectResult comes from the inherited model.
	 */
	public class ResultColle extends CustomDataModel {
		public Data data;

		public class Data extends BaseModel {
			public String message;
			public String colle_status;
		}

	}

	/**
	 * A what of 0 hides the provider section and any other value shows it; the page-supplied id
	 * travels in obj.
	 */
	private Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				purchaseMain.updateProviderSection(View.GONE, (String) msg.obj);
			} else {
				purchaseMain.updateProviderSection(View.VISIBLE, (String) msg.obj);
			}
		}
	};

	@Override
	@JavascriptInterface
	public void onShowContact(String msg) {
		AppUtils.logDebug(PurchaseBottom.class.getSimpleName(), "setLineData currentThread:" + Thread.currentThread().getName());
		try {
			JSONObject jsonObject = new JSONObject(msg);
			// showorhide is passed straight through as the message code, so tipHandler treats 0 as
			// hide and anything else as show.
			int what = jsonObject.getInt("showorhide");
			String id = jsonObject.getString("id");
			tipHandler.sendMessage(tipHandler.obtainMessage(what, id));
		} catch (JSONException e) {
			AppUtils.logError(getClass().getSimpleName(), "setLineData:" + e);
		}

	}

	/**
	 * Same branching as onChat, but the chat partner's uid and name come from this JSON's data
	 * instead of supplierId and supplierName. The TypeToken keeps the generic
	 * Response<NegotiateInfo> type for Gson.
	 */
	@Override
	@JavascriptInterface
	public void onShowDetail(String msg) {
		Type type;
		Response<NegotiateInfo> response;
		Gson gson = new Gson();

		type = new TypeToken<Response<NegotiateInfo>>() {
		}.getType();

		response = gson.fromJson(msg, type);

		String id = response.data.uid;
		String supplerName = response.data.name;

		if (UserSession.userInfo != null) {
			if (!TextUtils.isEmpty(UserSession.userInfo.b2b_type)) {
				if ("1".equals(UserSession.userInfo.b2b_type)) {
					// 供应商
					if (currentUrl.contains("/xianlu/info")) {
						// 线路详情页面
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_nochat), 2);

					} else if (currentUrl.contains("/supplier/info/")) {
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_nochat), 2);
					}
				} else if ("2".equals(UserSession.userInfo.b2b_type)) {
					// 分销商
					// 判断网络是否可行
					if (!AppUtils.isNetworkAvailable(purchaseMain)) {
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.no_network), 2);
					} else {
						String uid = AppUtils.buildChatId(UserSession.userInfo.uid, id);
						Intent intent = MessageChatAcitivty.createIntent(purchaseMain, uid, supplerName, "0", "5");
						if (currentUrl.contains("/xianlu/info")) {
							intent.addFlags(999);
							intent.putExtra("PRODUCT", product);
						}
						if (currentUrl.contains("/supplier/info/")) {
							intent.putExtra("mSignStatus", signStatus);
							intent.putExtra("mUrl", currentUrl);
							intent.addFlags(888);
						}
						AppUtils.startActivity(purchaseMain, intent);
					}
				} else {
					if (currentUrl.contains("/xianlu/info") || currentUrl.contains("/supplier/info/")) {
						sendTipBroadcast(purchaseMain.getResources().getString(R.string.purchase_tip_1), 2);
					}
				}
			}
		}

	}

	/**
	 * Shares the title, content, image and url supplied by the page. When content is empty it is
	 * replaced by the share format applied to an empty string.
	 */
	@Override
	@JavascriptInterface
	public void onShowShare(String msg) {
		Type type2 = null;
		Response<DistributorShare> send;
		Gson gson = new Gson();

		type2 = new TypeToken<Response<DistributorShare>>() {
		}.getType();

		send = gson.fromJson(msg, type2);

		if (!TextUtils.isEmpty(msg)) {
			String title = send.data.title;
			String content = send.data.content;
			String shareUrl = send.data.url;
			String img_url = send.data.img_url;

			if (TextUtils.isEmpty(content)) {
				StringBuffer sb = new StringBuffer();
				String format = purchaseMain.getResources().getString(R.string.xianlu_share_format);
				content = String.format(format, sb.toString());
			}

			ShareHelper.share(purchaseMain, title, content, img_url, shareUrl);
		}
	}
}
