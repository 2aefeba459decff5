/*
 * Drives the bottom action bar and the top-right share icon of a purchase web page shown by a
 * PurchaseTabFragment. The host reports each loaded URL and each piece of page JSON through the
 * WebPageListener callbacks. applyUrl then picks supplier-detail or route-detail mode from the URL
 * path, and the set*Json callbacks fill the product, supplier, sign, collect and shelves state.
 * Button changes go through a Handler keyed by codeOne to codeFive. Clicks check the session
 * user's b2b_type and either open another activity or broadcast a tip, and collecting posts to a
 * server and updates state from its reply.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Context;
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
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.data.BaseData;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.LineOrderMsgActivity;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.common.purchase.ShelvesMsgActivity;
import com.pelrirex.xunjia.common.purchase.SignAcceptContentActivity;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;
import com.pelrirex.xunjia.tab.fragment.PurchaseTabFragment;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.ActivityAnimHelper;
import com.pelrirex.xunjia.util.AppSession;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for all five bar views and as the host's page listener; clicks do
 * nothing until applyUrl has stored a URL.
 */
public class PurchaseBottomFragment implements View.OnClickListener,PurchaseMain.WebPageListener{

    private PurchaseTabFragment host;
    private LinearLayout bottomLayout;
    private TextView reservationButton,shelvesButton,chatButton,rightButton;
    private ImageView titleRightIcon;
    
    /**
     * Last non-empty URL passed to applyUrl, with "?fapp" removed; onClick ignores every click
     * while it is null or empty.
     */
    private String currentUrl = null;
    private Product product;
    /**
     * 0 means not collected and 1 means collected; the value comes from the route JSON and is
     * flipped by handleCollectResult.
     */
    private int collectStatus = -1;// 收藏按钮的状态,初始为-1无收藏按钮
    private String productId;
    private String supplierId, supplierName;
    /**
     * Values 0 to 4 are drawn by updateSignButton; setSupplierJson, setShelvesJson and updateSign
     * all write it, so the last writer wins.
     */
    private int signStatus;// 签到的状态
    /**
     * JSON text with "title" and "url" keys, read by shareWeChat; written by setShareInfo and by
     * setSupplierJson.
     */
    private String shareJson;
    /**
     * Replaced on each requestCollect; every callback of that request dismisses its progress
     * display through this field.
     */
    private DataLoader httpRequest;
    
    /**
     * Handler message codes: codeOne redraws the collect button from arg1, codeTwo redraws the
     * sign button, codeThree sets the collect text after route JSON, codeFour marks signing in
     * progress, and codeFive redraws the shelves button.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;

    /**
     * Created with no Looper argument, so messages run on the looper of the thread that
     * constructed this object. Apart from arg1, each case reads the fields when the message is
     * handled, not when it was sent.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case codeOne://更新收藏
                    // status is collectStatus as it stood when the message was built. While
                    // collectStatus is still -1 (no route JSON yet), neither branch changes the
                    // button.
                    int status = msg.arg1;
                    if(collectStatus == 0){
                        rightButton.setText(R.string.collect);
                        setDrawableTop(rightButton, R.drawable.btn_favorites);
                    }else if(status == 1){
                        rightButton.setText(R.string.collect_cancel);
                        setDrawableTop(rightButton, R.drawable.btn_favorited);
                    }
                    break;
                case codeTwo:
                    updateSignButton();
                    break;
                case codeThree:
                    // Sets only the text and enables the button, leaving the top drawable as it
                    // was; a value of -1 changes nothing.
                    if(collectStatus == 0){
                        rightButton.setText(R.string.collect);
                        rightButton.setEnabled(true);
                        rightButton.setClickable(true);
                    }else if(collectStatus == 1){
                        rightButton.setText(R.string.collect_cancel);
                        rightButton.setEnabled(true);
                        rightButton.setClickable(true);
                    }
                    break;
                case codeFour:
                    // Any other sign status leaves the right button as it is; statuses 0, 3 and 4
                    // are drawn only through codeTwo.
                    if(signStatus == 1 || signStatus == 2){ // 1已经签到 2签到中
                        rightButton.setText(R.string.signing);
                        setDrawableTop(rightButton, R.drawable.btn_sign);
                        rightButton.setEnabled(false);
                        rightButton.setClickable(false);
                    }
                    break;
                case codeFive:
                    // Once the product is on the shelves, the shelves button stops taking clicks;
                    // any other status makes it clickable again.
                    if(shelvesStatus == 1){//1 已经上架
                        shelvesButton.setText(R.string.shelvesed);
                        setDrawableTop(shelvesButton, R.drawable.sheild_on);
                        shelvesButton.setClickable(false);
                    }else{
                        shelvesButton.setText(R.string.shelves);
                        setDrawableTop(shelvesButton, R.drawable.btn_sheild);
                        shelvesButton.setClickable(true);
                    }
            }
        }
        
        
    };
    /**
     * 上架相关的状态，由页面传来的数据更新
     */
    private int qualification = 1, signClose = 0, shelvesStatus = 0,
            outTravel = 0;

    /**
     * Produced by resolveB2bType: b2b_type "1" gives SUPPLIER, "2" gives DISTRIBUTORS_SHOP when
     * hasShop is "1" and DISTRIBUTORS_SHOP_NOT otherwise, and any other non-empty value gives
     * AVERAGE.
     */
    private enum B2bType {
        SUPPLIER(), DISTRIBUTORS_SHOP_NOT(), AVERAGE(), DISTRIBUTORS_SHOP();
    }

    /**
     * Looks its views up through the host, so the host's layout must already be inflated when this
     * is constructed.
     */
    public PurchaseBottomFragment(PurchaseTabFragment hostFragment) {
        this.host = hostFragment;
        host.setPageListener(this);
        bottomLayout = (LinearLayout) hostFragment.findView(R.id.apm_bottom);
        reservationButton = (TextView) hostFragment.findView(R.id.purchase_bottom_reservation);
        shelvesButton = (TextView) hostFragment.findView(R.id.purchase_bottom_shelves);
        chatButton = (TextView) hostFragment.findView(R.id.purchase_bottom_1);
        rightButton = (TextView) hostFragment.findView(R.id.purchase_bottom_2);
        titleRightIcon = (ImageView) hostFragment.findView(R.id.ivTitleRight);
        bindClickListeners();
    }
    
    private void logDebug(String msg) {
    }
    
    /**
     * Bind onClickListener    
     */
    private void bindClickListeners() {
	chatButton.setOnClickListener(this);
	rightButton.setOnClickListener(this);
	titleRightIcon.setOnClickListener(this);
	reservationButton.setOnClickListener(this);
	shelvesButton.setOnClickListener(this);
    }

    @Override
    public void onUrlLoaded(String currentUrl){
        logDebug("url=" + currentUrl);
        applyUrl(currentUrl);
    }
    
    private void applyUrl(String url) {
	// An empty URL is ignored, so the bar keeps the state set by the previous page.
	if (!TextUtils.isEmpty(url)) {

	    // Only the exact substring is removed: ".../xianlu/info?fapp" becomes ".../xianlu/info",
	    // while ".../info?fapp=1" becomes ".../info=1".
	    if (url.contains("?fapp")) {
		url = url.replace("?fapp", "");
	    }
	    currentUrl = url;

	    // Every non-empty URL shows the bar and share icon, even when neither path below matches;
	    // in that case the right button keeps its previous text.
	    bottomLayout.setVisibility(View.VISIBLE);
	    chatButton.setText(R.string.chat);
	    titleRightIcon.setVisibility(View.VISIBLE);
	    titleRightIcon.setImageResource(R.drawable.btn_purchase_share);

	    // The supplier path is tested first, so a URL containing both paths is handled in supplier
	    // mode.
	    if (url.contains("/supplier/info")) {
		rightButton.setText(R.string.sign);
		setDrawableTop(rightButton, R.drawable.btn_sign);
		initSignStatus2(url);
		// hide Reservation & Shelves
		setShelvesVisible(false);
	    } else if (url.contains("/xianlu/info")) {
		requestCollectStatus(url);
		// show Reservation & Shelves
		setShelvesVisible(true);

	    }

	}
	
    }
    
    private void setShelvesVisible(boolean visible) {
	if (visible) {
	    shelvesButton.setVisibility(View.VISIBLE);
	    reservationButton.setVisibility(View.VISIBLE);
	} else {
	    shelvesButton.setVisibility(View.GONE);
	    reservationButton.setVisibility(View.GONE);
	}
    }
    
    /**
     * 初始化签到按钮的状态 入口: url包含supplier/info
     */
    private void initSignStatus2(String url) {
	// Only posts codeTwo so that the sign button reflects the current signStatus; no request is
	// made here, and the url test is the only guard.
	if (!TextUtils.isEmpty(url)) {
	    try {
		logDebug("initSignStatus();supplerid=" + supplierId);
		handler.sendEmptyMessage(codeTwo);
	    } catch (Exception e) {
		logDebug("initSignStatus():" + e);
	    }
	} else {
	    logDebug("mCurrentUrl is empty.");
	}
    }

    /**
     * Makes no network call; it posts codeOne carrying the collectStatus held at this moment.
     */
    private void requestCollectStatus(String currentUrl){
        if(!TextUtils.isEmpty(currentUrl)){
            try{
                logDebug("colle();xianluid=" + productId);
                Message message = new Message();
                message.what = codeOne;
                message.arg1 = collectStatus;
                handler.sendMessage(message);
            }catch(Exception e){
                logDebug("colle():" + e);
            }
        }else{
            logDebug("mCurrentUrl is empty.");
        }
    }

    @Override
    public void onClick(View view) {
	// Clicks are dropped until a URL is stored, which also means currentUrl is non-null in every
	// handler below.
	if (!TextUtils.isEmpty(currentUrl)) {
	    switch (view.getId()) {
	    case R.id.ivTitleRight:// top right button
		logDebug("mIvTopRight clicked.");
		shareProduct();
		break;
	    case R.id.purchase_bottom_1:// bottom left button
		logDebug("mRlBottomLeft clicked.");
		openChat();
		break;
	    
	    case R.id.purchase_bottom_reservation:// Reservation
		Analytics.onEvent(this.host.getHostActivity(), "XPurchase","线路详情页的“预订”按钮");
		logDebug("the button of reservation is clicked.");
		startReservation();
		break;
	    
	    case R.id.purchase_bottom_shelves://shelves
		Analytics.onEvent(this.host.getHostActivity(), "XPurchase","线路详情页的上架按钮");
		logDebug("the button of shelves is clicked.");
		onShelvesClicked();
		break;
	    // The right button signs on supplier pages and collects on route pages; on any other URL
	    // it does nothing.
	    case R.id.purchase_bottom_2:// bottom right button

		logDebug("mRlBottomRight clicked.");
		if (currentUrl.contains("/supplier/info")) {// supplier/info
		    onSignClicked();
		} else if (currentUrl.contains("/xianlu/info")) {// xianlu/info
		    onCollectClicked();
		}

		break;
	    }
	}
    }

    /**
     * Returns null when there is no session user or the user's b2b_type is empty; callers treat
     * null like AVERAGE because none of their equals checks match it.
     */
    private B2bType resolveB2bType() {
	if (AppSession.user != null && !TextUtils.isEmpty(AppSession.user.b2b_type)) {
	    if ("1".equals(AppSession.user.b2b_type)) {// 供应商
		return B2bType.SUPPLIER;
	    } else if ("2".equals(AppSession.user.b2b_type)) {// 直客
	    	    if (!TextUtils.isEmpty(AppSession.user.hasShop) && "1".equals(AppSession.user.hasShop)) {
	    		return B2bType.DISTRIBUTORS_SHOP;
	    	    } else {
	    		return B2bType.DISTRIBUTORS_SHOP_NOT;
	    	    }
	    } else {
		return B2bType.AVERAGE;
	    }
	} else {
	    return null;
	}
    }

    /**
     * 预订订单,该接口只适用与直客，供应商不可以点击 
     */
    private void startReservation() {
		// resolveB2bType is called up to three times here, and each call reads AppSession.user
		// again.
		if (B2bType.SUPPLIER.equals(resolveB2bType())) {// 用户只有是直客的时候才能预订线路
				sendTipBroadcast(host.getHostResources().getString(R.string.can_not_yuding_1), 2);
		} else if (B2bType.DISTRIBUTORS_SHOP.equals(resolveB2bType()) || B2bType.DISTRIBUTORS_SHOP_NOT.equals(resolveB2bType())) {// 直客无论是否开通店铺都可以预定线路
		    ActivityAnimHelper.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
		    Intent intent = new Intent(host.getHostActivity(), LineOrderMsgActivity.class);
		    if(null != this.product){
			intent.putExtra("PRODUCT", this.product);  //传递线路信息
		    }
		    AppUtil.startActivity(host.getHostActivity(), intent);
		} else {
		    // Reached for AVERAGE and for a null type, that is, no user logged in.
		    sendTipBroadcast(host.getHostResources().getString(R.string.can_not_yuding_2), 2);
		}
    }

    /** Shelves 供应商不可以进行上架操作 */
    private void onShelvesClicked() {

	// Suppliers, shop-less direct customers and other or unknown types each get their own refusal
	// tip; only DISTRIBUTORS_SHOP can reach shelve().
	if (B2bType.SUPPLIER.equals(resolveB2bType())) {
	    sendTipBroadcast(host.getHostResources().getString(R.string.supplier_shelves_not), 2);
	} else if (B2bType.DISTRIBUTORS_SHOP.equals(resolveB2bType())) {
	    // Order matters because both checks broadcast tips as a side effect. If the product is
	    // already on the shelves, neither check runs and no tip appears. If the sign check fails,
	    // the travel check is skipped, so at most one tip is shown. Example: signClose=1,
	    // signStatus=0 gives the can_not_shelves_1 tip and nothing is opened.
	    if (!isShelvesOn() && canShelveSign() && !canShelveTravel()) {
		shelve();
	    }
	} else if (B2bType.DISTRIBUTORS_SHOP_NOT.equals(resolveB2bType())) {
	    sendTipBroadcast(host.getHostResources().getString(R.string.supplier_shelves_notshop), 2);
	} else {
	    sendTipBroadcast(host.getHostResources().getString(R.string.supplier_shelves_cert), 2);
	}
    }

    /**
     * 是否已经上架
     * 
     * @return true -- 在架
     */
    private boolean isShelvesOn() {

	return shelvesStatus == 1;
    }
    
    /** open shelves activity*/
    private void openShelvesMsg() {

	ActivityAnimHelper.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
	Intent intent = new Intent(host.getHostActivity(), ShelvesMsgActivity.class);
	
	if(null != this.product){
	    intent.putExtra("PRODUCT", this.product);  //传递线路信息
	}
	AppUtil.startActivity(host.getHostActivity(), intent);
    }
    
    /**
     * Opening the shelves activity is currently the only action taken.
     */
    private void shelve() {
    	
    	openShelvesMsg();
    	
    }

    /**
     * 是否可以上架
     * 
     * @return true or false
     */
    private boolean canShelveSign() {
        // Returns false only when signing is closed (signClose 1) and the user is not signed
        // (signStatus other than 1); for example, signStatus 2 still blocks and shows the
        // can_not_shelves_1 tip.
        boolean canApply = true;
	if (signClose == 1 && signStatus != 1) {
	    sendTipBroadcast(host.getHostResources().getString(R.string.can_not_shelves_1), 2);
	    canApply = false;
	} 
	return canApply;
    }

    /**
     * 是否因资质问题不能上架
     * 
     * @return true -- 不可以上架
     */
    private boolean canShelveTravel() {
	// Returns true, meaning shelving is blocked, only when outTravel is 1 and qualification is 0,
	// after broadcasting the can_not_shelves_2 tip; every other combination returns false with no
	// tip.
	boolean canApply = true;

	if (outTravel == 1 && qualification == 0) {
	    sendTipBroadcast(host.getHostResources().getString(R.string.can_not_shelves_2), 2);
	} else {
            canApply = false;
	}
	   return canApply;
    }
    
    private void shareProduct(){
        // The first share press opens the copy guidance page and sets the shown flag; every later
        // press goes straight to shareWeChat.
        if(!MyApplication.getInstance().isCopyGuideShown()){
            ActivityAnimHelper.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            Intent intent = new Intent(host.getHostActivity(), CopyGuidanceActivity.class);
            // The guidance title depends on the page mode; on any other URL, no title extra is
            // attached.
            if(currentUrl.contains("/supplier/info")){// supplier/info
                intent.putExtra("mTypeTitleName", 
                        host.getHostResources().getString(R.string._copy_guidance_activity_title));
            }else if(currentUrl.contains("/xianlu/info")){//线路分享引导界面 xianlu/info
                intent.putExtra("mTypeTitleName", 
                        host.getHostResources().getString(R.string.copy_guidance_activity_title));
            }
            host.startPageForResult(intent,1);
            MyApplication.getInstance().setCopyGuideShown(true);
        }else{
            shareWeChat();
        }
    }
    
    /**
     * Does nothing when there is no user or an empty b2b_type. For direct customers, collectStatus
     * 0 collects at once, while any other value, including -1, asks for confirmation first.
     */
    private void onCollectClicked() {

	if (AppSession.user != null
		&& !TextUtils.isEmpty(AppSession.user.b2b_type)) {
	    if ("1".equals(AppSession.user.b2b_type)) {
		sendTipBroadcast(host.getHostResources().getString(R.string.purchase_tip_nocolle),2);
	    } else if ("2".equals(AppSession.user.b2b_type)) {
		if (collectStatus == 0) {
		    Analytics.onEvent(this.host.getHostActivity(), "XPurchase","线路收藏");
		    requestCollect();
		} else {
		    showCollectDialog();
		}
	    } else {
		sendTipBroadcast(host.getHostResources().getString(R.string.purchase_tip_colle),2);
	    }
	}
    }

    /**
     * Suppliers and other user types only get a tip, and nothing happens without a user. Direct
     * customers need a network connection, and the chat user name is built from their uid and
     * supplierId, which the JSON callbacks fill in.
     */
    private void openChat(){
	if (AppSession.user != null
		&& !TextUtils.isEmpty(AppSession.user.b2b_type)) {
	    if ("1".equals(AppSession.user.b2b_type)) {
		if (currentUrl.contains("/xianlu/info")
			|| currentUrl.contains("/supplier/info")) {
		    sendTipBroadcast(host.getHostResources().getString(R.string.purchase_tip_nochat),2);
		}
	    } else if ("2".equals(AppSession.user.b2b_type)) {
		if (!AppUtil.isNetworkAvailable((Context) host.getHostActivity())) {
		    sendTipBroadcast(host.getHostResources().getString(R.string.no_network),2);
		} else {
		    String userName = AppUtil.getChatUserName(
			    AppSession.user.uid, supplierId);
		    Intent intent = MessageChatAcitivty.createIntent(
			    host.getHostActivity(), userName, supplierName,
			    "0", "5");
		    // These two checks are separate ifs, so a URL containing both paths gets both sets of
		    // extras and flags.
		    if (currentUrl.contains("/xianlu/info")) {
			intent.addFlags(999);
			intent.putExtra("PRODUCT", product);
		    }
		    if (currentUrl.contains("/supplier/info")) {
			intent.putExtra("mSignStatus", signStatus);
			intent.putExtra("mUrl", currentUrl);
			intent.addFlags(888);
		    }
		    AppUtil.startActivity(host.getHostActivity(), intent);
		}
	    } else {
		if (currentUrl.contains("/xianlu/info")
			|| currentUrl.contains("/supplier/info")) {
		    sendTipBroadcast(host.getHostResources().getString(R.string.purchase_tip_1),2);
		}
	    }
	}
	
    }
    
    
    public void shareWeChat(){
	// Does nothing when no share JSON has arrived. A missing "title" or "url" key, or any other
	// failure, abandons the share silently.
	if (!TextUtils.isEmpty(shareJson)) {
	    try {
		JSONObject json = new JSONObject(shareJson);
		StringBuffer buffer = new StringBuffer();
		// The title and URL are joined with no separator before being placed into the
		// xianlu_share_format string.
		buffer.append(json.getString("title")).append(
			json.getString("url"));
		String content = String.format(host.getHostResources().getString(R.string.xianlu_share_format),
			buffer.toString());
		Intent intent = WXEntryActivity.createShareIntent(host.getHostActivity(),
			content, json.getString("url"),
			WXEntryActivity.ShareType.XIANLU);
		host.startPage(intent);
	    } catch (Exception e) {
		
	    }
	}
    
    }

    /**
     * 收藏对话框
     */
    private void showCollectDialog(){
        // Confirming sends the collect request and closes the dialog; the cancel side keeps the
        // dialog's own behaviour.
        final AgreeDialog dialog = new AgreeDialog(host.getHostActivity());
        dialog.setTitleTextRes(R.string.collect_tip);
        dialog.setCancelTextRes(R.string.collect_no);
        dialog.setOkTextRes(R.string.collect_yes);
        dialog.getOkLayout().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                requestCollect();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 请求收藏
     */
    protected void requestCollect(){
        // Without a session user, no request is sent.
        if(AppSession.user != null){
            httpRequest = new DataLoader(host.getHostActivity(),"");
            Map<String, String> params = new HashMap<String, String>(4);
            params.put("uid", AppSession.user.uid);
            // Sends the target state: "1" when not collected, otherwise "0". For example,
            // collectStatus 1 sends "0" to un-collect, and -1 also sends "0".
            params.put("colle", collectStatus == 0 ? "1" : "0");
            // product_id is omitted when no route JSON has set productId.
            if(!TextUtils.isEmpty(productId)){
                params.put("product_id", productId);
            }
            params.put("product_type", "1");
            httpRequest.post(ApiUrls.onApiHost("http://www.service.example/soft.php/soft/api/set_b2b_colle?d=android&ver=3.6&sign="), params, new ApiRequest.ApiCallback(){

                @Override
                public void serviceError(){
                    logDebug("serviceError()");
                    // Each failure path only dismisses the progress display; no tip is shown and
                    // the button stays unchanged.
                    httpRequest.dismissProgress();
                }

                @Override
                public void responseSuccessed(String result){
                    logDebug("responseSuccessed( " + result + ")");
                    // show some tips if fail
                    handleCollectResult(result);
                    httpRequest.dismissProgress();
                }

                @Override
                public void responseError(String result){
                    logDebug("responseError( " + result + ")");
                    httpRequest.dismissProgress();
                }

                @Override
                public void resolveDataError(Exception result){
                    logDebug("resolveDataError( " + result + ")");
                    httpRequest.dismissProgress();
                }

                @Override
                public void noNetWorkError(){
                    logDebug("noNetWorkError()");
                    httpRequest.dismissProgress();
                }
            });
        }
    }

    /**
     * 处理收藏结果
     */
    private void handleCollectResult(String result){
        // Requires a top-level status of "1", then flips collectStatus only when data.colle_status
        // is 1: 0 becomes 1, while 1 and -1 both become 0. The server message is broadcast with
        // color 1 whether or not the state flipped, and codeOne then redraws the button. Parse
        // failures, including a non-numeric colle_status, are swallowed, and nothing changes.
        if(!TextUtils.isEmpty(result)){
            try{
                ResultColle resultColle = AppUtil.fromJson(result, ResultColle.class);
                String status = resultColle.status;
                if("1".equals(status)){
                    if(Integer.valueOf(resultColle.data.colle_status) == 1){
                        collectStatus = collectStatus == 0 ? 1 : 0;
                    }
                    sendTipBroadcast(resultColle.data.message,1);
                    Message message = new Message();
                    message.what = codeOne;
                    message.arg1 = collectStatus;
                    handler.sendMessage(message);
                }
            }catch(Exception e){
            }
        }
    }

    /**
     * 发送提示语的广播
     * 
     * @param tip
     * @param color
     */
    private void sendTipBroadcast(String tip,int color){
        // Receivers match on this action and read "message" and "color"; in this class, refusals
        // use color 2 and collect replies use color 1.
        Intent intent = new Intent();
        intent.setAction("com.pelrirex.xunjia.purchase.ACTION_TIP_UPDATE");
        intent.putExtra("message",tip);
        intent.putExtra("color",color);
        host.getHostActivity().sendBroadcast(intent);
    }

    /**
     * 设置顶部图片
     */
    private void setDrawableTop(TextView tv, int drawabledID){
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; without them the icon would not appear.
        Drawable topDrawable = host.getHostResources().getDrawable(drawabledID);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, topDrawable, null, null);
    }

    /**
     * 签到按钮的点击事件
     */
    private void onSignClicked() {

	// Does nothing without a session user or with an empty type. Direct customers with a network
	// connection open the sign activity for supplierId, and all other types get a tip.
	if (AppSession.user != null
		&& !TextUtils.isEmpty(AppSession.user.b2b_type)) {
	    if ("1".equals(AppSession.user.b2b_type)) {// 供应商不可以点击签到按钮
		sendTipBroadcast(host.getHostResources().getString(R.string.purchase_tip_noapply_sign),2);
	    } else if ("2".equals(AppSession.user.b2b_type)) {// 只有直客才可以申请签到
		if (!AppUtil.isNetworkAvailable((Context) host.getHostActivity())) {// 判断有无网络
		    sendTipBroadcast(host.getHostResources().getString(R.string.no_network),2);
		} else {
		    if (!TextUtils.isEmpty(currentUrl)) {// 取到地址时
			Intent intent = new Intent(host.getHostActivity(), SignAcceptContentActivity.class);
			intent.putExtra("supplierID", supplierId);
			AppUtil.startActivity(host.getHostActivity(), intent);
		    } 
		}
	    } else {// 游客模式不可以签到
		sendTipBroadcast(host.getHostResources().getString(R.string.purchase_tip_nosign),2);
	    }
	}
    }

    /**
     * 更新签到按钮的状态
     */
    protected void updateSignButton(){
        // Statuses 1, 2 and 3 disable the button. Statuses 0 and 4 restore the label and icon but
        // do not re-enable it, and any other value leaves the button unchanged.
        switch(signStatus){
        case 0:
            rightButton.setText(R.string.sign);
            setDrawableTop(rightButton, R.drawable.btn_sign);
            break;
        case 1:
            rightButton.setText(R.string.signed);
            setDrawableTop(rightButton, R.drawable.signed);
            rightButton.setEnabled(false);
            rightButton.setClickable(false);
            break;
        case 2:
            rightButton.setText(R.string.signing);
            setDrawableTop(rightButton, R.drawable.btn_sign);
            rightButton.setEnabled(false);
            rightButton.setClickable(false);
            break;
        case 3:
            rightButton.setText(R.string.sign_refuse);
            setDrawableTop(rightButton, R.drawable.btn_sign);
            rightButton.setEnabled(false);
            rightButton.setClickable(false);
            break;
        case 4:
            rightButton.setText(R.string.sign);
            setDrawableTop(rightButton, R.drawable.btn_sign);
            break;
        }
    }
    
    @Override
    public void updateSign(int result, int sign){
        if(sign == 1 || sign == 2){
            rightButton.setText(R.string.signing);
            setDrawableTop(rightButton, R.drawable.btn_sign);
            rightButton.setEnabled(false);
            rightButton.setClickable(false);
            signStatus = sign;
        }
    }

    @Override
    public void setShareInfo(String json){
        // May later be replaced by the share JSON that setSupplierJson builds.
        this.shareJson = json;
    }

    /**
     * 线路详情页的数据
     */
    @Override
    public void setXianluJson(String json){
        // Fields are assigned in key order, so a missing key aborts the rest and leaves product
        // partly filled. codeThree is posted only when every key parsed, including a numeric
        // collect_status.
        try{
            JSONObject jo = new JSONObject(json);
            	product = new Product();
            	product.from_cityname = jo.getString("from_cityname");
                product.name = jo.getString("name");
                product.type = jo.getString("type");
                product.price = jo.getString("price");
                product.url = jo.getString("url");
              	product.logo_url = jo.getString("logo_url");
                product.id = jo.getString("id");
                productId = product.id;
                supplierId = jo.getString("supplier_cid");
                String shortName = jo.getString("short_name");
                if(!TextUtils.isEmpty(shortName)){
                    // short_name is preferred as the chat display name, and supplier_name is used
                    // when it is empty.
                    supplierName = shortName;
                }else{
                    supplierName = jo.getString("supplier_name");
                }
                collectStatus = Integer.valueOf(jo.getString("collect_status"));
                handler.sendEmptyMessage(codeThree);
        }catch(Exception e){
        }
    }

    /**
     * 供应商详情页的数据
     */
    @Override
    public void setSupplierJson(String json){
        // The share JSON uses supplier_name even when short_name was chosen as the display name,
        // and it is rebuilt only when supplier_url is non-empty.
        if(!TextUtils.isEmpty(json)){
            try{
                JSONObject jo = new JSONObject(json);
                supplierId = jo.getString("supplier_cid");
                String shortName = jo.getString("short_name");
                if(!TextUtils.isEmpty(shortName)){
                    supplierName = shortName;
                }else{
                    supplierName = jo.getString("supplier_name");
                }
                signStatus = Integer.valueOf(jo.getString("sign_status"));
                String url = jo.getString("supplier_url");
                if(!TextUtils.isEmpty(url)){
                    JSONObject share = new JSONObject();
                    share.put("title", jo.getString("supplier_name"));
                    share.put("url", url);
                    shareJson = share.toString();
                }
                // codeFour only reacts to statuses 1 and 2; other statuses reach the button only
                // through codeTwo, which applyUrl posts.
                handler.sendEmptyMessage(codeFour);
                
            }catch(Exception e){
            }
        }
    }
    
    @Override
    public void doCurrentPage(int index){
        // Only index -2 hides the bar; the bar is shown again by the next applyUrl with a
        // non-empty URL.
        if(-2 == index){
            if(bottomLayout != null)
        	bottomLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * 
     * Json用于线路详情页的上下架操作
     */
    @Override
    public void setShelvesJson(String json){
    // getInt requires all five keys. A missing key stops the assignments at that point, leaving
    // later fields unchanged and the shelves button unrefreshed. signStatus written here is the
    // same field the sign button and canShelveSign read.
    if (!TextUtils.isEmpty(json)) {
	logDebug("the data of shelves is :" + json);
	try {
	    JSONObject jo = new JSONObject(json);
	    qualification = jo.getInt("qualification");
	    signClose = jo.getInt("sign_close");
	    signStatus = jo.getInt("sign_status");
	    shelvesStatus = jo.getInt("shelves_status");
	    outTravel = jo.getInt("out_travel");
	    handler.sendEmptyMessage(codeFive);
	} catch (Exception e) {
	}
    } else {
	logDebug("the data of shelves is empty.");
    }
}

    /**
     * Reply shape parsed by AppUtil.fromJson in handleCollectResult. The status field read there
     * is not declared here, so it comes from CustomDataModel; data carries colle_status, where 1
     * means the change was applied, and the message that is shown as a tip.
     */
    public class ResultColle extends CustomDataModel{

        public Data data;

        public class Data extends BaseData{

            public String colle_status;

            public String message;

        }
    }

}
