/*
 * Builds the side drawer page: it shows the current user's name, company, avatar and certification
 * icon, and sends clicks to other pages. initViews numbers each RelativeLayout child of the menu
 * container with ids 101, 102 and so on, and onClick switches on those ids plus three fixed views.
 * onPageResume reloads the avatar when a preference flag says it changed. It also refreshes
 * shopEnabled from the user's hasShop field, which gates the first two menu rows.
 */
package com.pelrirex.xunjia.tab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.CertificationActivity;
import com.pelrirex.xunjia.MainActivityNew;
import com.pelrirex.xunjia.PersonalPageActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.WebviewActivity;
import com.pelrirex.xunjia.activity.more.MoreActivity;
import com.pelrirex.xunjia.activity.my.ShopOrderListActivity;
import com.pelrirex.xunjia.base.ui.ActivityProvider;
import com.pelrirex.xunjia.model.Contacts;
import com.pelrirex.xunjia.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.ToastUtil;

import java.io.IOException;

public class DrawerNavigationMenu extends ActivityProvider {

	/**
	 * Set only in onPageResume, to true when AppConfig.user.hasShop is "1"; it stays false until
	 * the first resume.
	 */
	boolean shopEnabled;   //主商是否开通网店

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.inflateContentView(inflater, container, R.layout.fragment_navigation_menu, false);
	}

	@Override
	public void initData() {
		super.initData();
		((TextView) findView(R.id.tv_name)).setText(AppConfig.user.contact_name);
		((TextView) findView(R.id.tv_info)).setText(AppConfig.user.company);
		// The first load prefers the cached image, and clearing the flag here means onPageResume
		// only reloads after a later change.
		loadAvatar(true);
		PrefUtil.setAvatarChanged(getHostActivity(), false);
	}

	@Override
	public void initComponents() {
		super.initComponents();
	}

	@Override
	public void initViews() {
		super.initViews();
		ImageView auth = (ImageView) findView(R.id.iv_auth);
		// Only "0" keeps the layout's default icon; any other value shows the level-1 icon, and
		// auth_flag must be non-null here.
		if (AppConfig.user.auth_flag.equalsIgnoreCase("0")) {//非认证状态
			// 0 非认证
		} else {
			auth.setImageResource(R.drawable.ic_drawer_menu_level_1);
		}
		findView(R.id.iv_persion).setOnClickListener(this);
		auth.setOnClickListener(this);
		findView(R.id.tv_set).setOnClickListener(this);

		// set the menu onClickListener
		ViewGroup menu = (ViewGroup) findView(R.id.llyt_menu);
		// Ids follow the order of RelativeLayout children only, skipping other child types:
		// children [RelativeLayout, View, RelativeLayout] get ids 101 and 102. Reordering rows in
		// the layout changes which onClick case handles each one.
		int clickableIndex = 0;
		for (int i = 0; i < menu.getChildCount(); i++) {
			View itemView = menu.getChildAt(i);
			if (itemView instanceof RelativeLayout) {
				clickableIndex++;
				itemView.setId(100 + clickableIndex);
				itemView.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		if (PrefUtil.isAvatarChanged(getHostActivity())) {
			loadAvatar(false);
			PrefUtil.setAvatarChanged(getHostActivity(), false);
		}
		/*
		 * 主商是否开通网店
		 */
		if(AppConfig.user != null){
			if(!TextUtils.isEmpty(AppConfig.user.hasShop) && AppConfig.user.hasShop.equals("1")){
				shopEnabled = true;
			}else{
				shopEnabled = false;
			}
		}
	}

	private void loadAvatar(boolean cacheFirst) {
		String url = AppUtils.buildPhotoUrl(AppConfig.user.uid,"http://www.portal.example/uploads/photos/%s/m_%s.png");
		// true calls loadCached; false calls load, which onPageResume uses after an avatar change.
		if (cacheFirst) {
			ImageLoader.loadCached(getHostActivity(), url,(ImageView) findView(R.id.iv_persion));
		} else {
			ImageLoader.load(getHostActivity(), url, (ImageView) findView(R.id.iv_persion));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rows 101 and 102 need shopEnabled; otherwise the net-shop error toast is shown.
		case 101: // 网店订单
			if(shopEnabled){
			    startPage(ShopOrderListActivity.createIntent(getHostActivity(), -1, AppConfig.user.uid));
			}else{
				ToastUtil.show(R.string.main_drawer_net_shop_error);
			}
			break;
		case 102: // 数据中心
			if(shopEnabled){
    			// The web page opens only when blockIfNeeded(true) returns false.
    			if (!blockIfNeeded(true)) {
    			    startPage(WebviewActivity.createIntent(getHostActivity(), "http://www.portal.example/m/data", 1));
    			}
            }else{
            	ToastUtil.show(R.string.main_drawer_net_shop_error);
            }
			break;
		// Rows 103 to 105 depend on canAccess(); 103 and 104 open MyPurchaseActivity with modes 0
		// and 1.
		case 103:
			if (canAccess()) {
				startPage(MyPurchaseActivity.createIntent(getHostActivity(), 0), false);
			} else {
				showAccessDenied(true);
			}
			break;
		case 104:
			if (canAccess()) {
				startPage(MyPurchaseActivity.createIntent(getHostActivity(), 1), false);
			} else {
				showAccessDenied(true);
			}
			break;
		case 105:
			if (canAccess()) {
				ActivityTransition.setAnimation(R.anim.slide_in_right,R.anim.alpha_out_left);
				startPage(WebviewActivity.createIntent(getHostActivity(), "http://m.portal.example/finance/home", 1));
			} else {
				showAccessDenied(true);
			}
			break;
		case 106: // 定制
			// Row 106 checks only isBlocked(), not canAccess() or shopEnabled.
			if (!isBlocked()) {
				startPage(WebviewActivity.createIntent(getHostActivity(), "http://gw.portal.example/m/diy.php", 1), false);
			}
			break;
		case R.id.iv_persion:
			MainActivityNew man = (MainActivityNew)getHostActivity();
			// Opens the user's own page with an empty gid, started for result with request code 0.
			Intent intent = buildPersonalPageIntent(AppConfig.user.uid,"");
			if (intent != null) {
				this.startPageForResult(intent, 0, false);
			}
			break;
		case R.id.iv_auth: // 认证
			startPage(new Intent(getHostActivity(), CertificationActivity.class), false);
			break;
		case R.id.tv_set: // 设置
			AppUtils.openActivity(getHostActivity(), new Intent(getHostActivity(), MoreActivity.class));
			break;
		}
	}

	/**
	 * The contact is looked up by AppConfig.user.uid, while the uid argument goes into the intent.
	 * On IOException or ClassNotFoundException the trace is printed and null contact data is
	 * passed on.
	 */
	private Intent buildPersonalPageIntent(String uid,String gid){
		MessageDao mDb = MessageDao.getInstance(getHostActivity());
		Contacts selfInfo = null;
		try {
			selfInfo = mDb.getContact(AppConfig.user.uid);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return PersonalPageActivity.createIntent(getHostActivity(), uid, gid, selfInfo != null ? selfInfo.data : null);
	}
}
