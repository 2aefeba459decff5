/*
 * Shows the user's saved line products in a single-choice list and returns the chosen one to the
 * caller as text. BaseActivity hooks set up the views, adapter, title bar and loading dialog, and
 * initData requests the first page from the collection API. The response callback fills the
 * adapter or shows an empty or error overlay, and retry calls loadData again. Tapping a row
 * toggles its check and clears all other rows, and the send button is enabled only when a row is
 * checked. Pressing send builds a string from the checked item and finishes with RESULT_OK.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Collection;
import com.pelrirex.xunjia.common.purchase.entities.purchase.MyCollection;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Supplier;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class MyCollectionActivity extends BaseActivity {

	/**下拉刷新ListView*/
	private PullToRefreshListView listView;
	
	/**收藏适配器*/
	private BaseListAdapter<Collection> collectionAdapter;
	
	/**网络加载提示框布局*/
	private LinearLayout alertLayout;
	
	/**当前展示的页码*/
	private int currentPage = 1;
	
	/**总共含有有多少项*/
	private int totalCount = -1;

	/**BNT*/
	private CenterPictureTextView sendButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any findViewById reached from the base
		// class's onCreate already finds these views.
		setContentView(R.layout.activity_collection);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initParams() {
		
	}
	@Override
	public void initViews() {
		listView = (PullToRefreshListView)findViewById(R.id.plvXianlu);
		alertLayout = (LinearLayout)findViewById(R.id.llAlert);
		sendButton = (CenterPictureTextView)findViewById(R.id.cptxSend);
	}
	@Override
	public void initData() {
		// overlayView, loadingHelper and dataHelper are not declared here, so they are inherited
		// from BaseActivity. This class assigns them and uses overlayView for the empty, error and
		// no-network states.
		overlayView = getOverlayView(this, alertLayout, -1);
		//listView状态
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		//listView样式
		listView.getRefreshableView().setFastScrollEnabled(true);
		// With pull mode disabled above, the list never loads more pages by gesture. The divider
		// is one dp converted to pixels.
		listView.getRefreshableView().setDividerHeight(AppUtils.dipToPx(this, 1));
		//listView适配器
		initAdapter();
		//titlebar
		initTitleBar();
		//loadingdialog
		initLoadingDialog();
		// loadData uses dataHelper, so initLoadingDialog must run before it. The send button
		// starts disabled because nothing is checked yet.
		loadData();
		disableSendButton();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		loadingHelper = getTitleBar(this, null);
		loadingHelper.setTitle(R.string.my_collection_xian_lu_title);
	}

	
	@Override
	public void initListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result carries the built text under "content" in the intent returned with
				// RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("content", buildSelectedContent());
				setResult(RESULT_OK, intent);
				AppUtils.finishActivity(MyCollectionActivity.this);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reported position is one past the adapter index because the pull-to-refresh
				// list counts its header row, so tapping the first saved item gives position 1 and
				// item 0. The tapped item is flipped, the button state follows its new value, and
				// then every other item is unchecked, so at most one item stays checked.
				if(collectionAdapter.getItem(position-1).isCheck){
					collectionAdapter.getItem(position-1).isCheck = false;
					disableSendButton();
				}else{
					collectionAdapter.getItem(position-1).isCheck = true;
					enableSendButton();
				}
				clearOtherChecks(position-1);
				collectionAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 初始化LoadingDialog
	 */
	private void initLoadingDialog() {
		dataHelper = new LoadingDialog(this, getString(R.string.loading));
		dataHelper.setAlertLayout(alertLayout);
	}
	
	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		collectionAdapter = new BaseListAdapter<Collection>(this, R.layout.item_mypurchase_collection) {

			@Override
			protected void convert(ViewHolder holder, Collection item,
					int index) {
				//设置是否被选中
				if(item.isCheck){
					// The mask marks the checked row. It is set to GONE in the other branch
					// because convert views can be reused and may still show another row's state.
					holder.getConvertView().findViewById(R.id.rlMask).setVisibility(View.VISIBLE);
				}else{
					holder.getConvertView().findViewById(R.id.rlMask).setVisibility(View.GONE);
				}
				//设置从某地出发
				String formatStr = getResources().getString(R.string.collection_from_set_out);
				String from_city_name_str = null;
				if(item.products != null && !TextUtils.isEmpty(item.products.from_cityname)){
					from_city_name_str = String.format(formatStr, item.products.from_cityname);
				}
				// The label is the formatted departure prefix followed by the product name.
				// product_name_length is the whole text length, so the second span runs from the
				// end of the prefix to the end of the text. For example, a 6-character prefix and
				// a 4-character name give spans 0 to 6 and 6 to 10. With no departure city the
				// first span is empty and the second colours the whole text.
				StringBuffer sb = new StringBuffer();
				int from_city_length = 0;
				if(!TextUtils.isEmpty(from_city_name_str)){
					sb.append(from_city_name_str);
					from_city_length = from_city_name_str.length();
				}
				sb.append(item.products == null ? "" : item.products.name);
				int product_name_length = sb.length();
				SpannableString ss = new SpannableString(sb.toString());
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.city_from_start)), 0,
						TextUtils.isEmpty(from_city_name_str) ? 0 : from_city_name_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.product_name_color)), from_city_length,
						product_name_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.setText(R.id.tvName, ss);
				//设置图标
				if(item.products != null){
					bindTypeIcon(holder, item.products.type);
				}else{
					AppUtils.logInfo("MyCollectionActivity", "item products is empty.");
				}
				// Each binder below ignores null or empty input, so only the fields that are
				// present are written to the row.
				bindProductLogo(holder, item.products != null ? item.products.logo_url : null);
				//设置供应商信息
				bindSupplierName(holder, item.suppliers);
				bindSupplierLogo(holder, item.suppliers != null ? item.suppliers.logo_url : null);
				if(item.products != null){
					holder.setText(R.id.tvPrice, item.products.price);
				}
			}
		};
		listView.setAdapter(collectionAdapter);
	}

	private void bindSupplierLogo(ViewHolder holder, String imgUrl) {
		if(!TextUtils.isEmpty(imgUrl)){
			holder.setImageUrl(R.id.ivSupplierLogo, imgUrl, R.drawable.smaill_supplier_logo, false);
		}
	}

	private void bindSupplierName(ViewHolder holder, Supplier supplier) {
		if(supplier != null){
			// short_name is preferred, and name is used when short_name is empty.
			if(!TextUtils.isEmpty(supplier.short_name)){
				holder.setText(R.id.tvSupplierName, supplier.short_name);
			}else{
				holder.setText(R.id.tvSupplierName, supplier.name);
			}
		}
	}

	private void bindTypeIcon(ViewHolder holder, String type) {
		if(!TextUtils.isEmpty(type)){
			// Only the two type strings held in resources choose an icon; any other value is only
			// logged.
			if(getResources().getString(R.string.xianlu_type_gty).equals(type)){
				holder.setImageResource(R.id.ivimcTypeIcon, R.drawable.gentuan_icon);
			}else if(getResources().getString(R.string.xianlu_type_zyx).equals(type)){
				holder.setImageResource(R.id.ivimcTypeIcon, R.drawable.ziyouxing_icon);
			}else{
				AppUtils.logInfo("MyCollectionActivity", "item products type other value.");
			}
		}
	}

	private void bindProductLogo(ViewHolder holder, String logoUrl) {
		if(!TextUtils.isEmpty(logoUrl)){
			// Only the part before the first "|" is loaded. If there is none, the whole string is
			// used as the URL.
			String[] url_string = logoUrl.split("\\|");
			if(url_string != null){
				holder.setImageUrl(R.id.ivimcProductIcon, url_string[0], R.drawable.big_product_logo, false);
			}
		}
	}
	
	/**
	 * 加载我的收藏
	 */
	public void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		// Requests one page of six items for the current page number, which starts at 1.
		params.put("uid", UserSession.currentUser.uid);
		params.put("page", currentPage + "");
		params.put("pageSize", "6"); 
		dataHelper.request(ApiUrls.BASE_URL + ApiUrls.MY_COLLECTION_LIST, params, requestCallback, true, false);
	}

	HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int status_code) {
			// Server and response errors show the error overlay, whose retry calls loadData again
			// with the same page; a parse failure only closes the dialog.
			dataHelper.dismiss();
			retryLoad();
		}

		@Override
		public void onNoNetWork() {
			dataHelper.dismiss();
			overlayView.showNoNetwork(null);
		}

		@Override
		public void onResolveDataError(Exception e) {
			dataHelper.dismiss();
		}

		@Override
		public void onResponseError(int status_code) {
			dataHelper.dismiss();
			retryLoad();
		}

		@Override
		public void onSuccess(String rs_json) {
			showBottomBar();
			dataHelper.dismiss();
			overlayView.hide();
			AppUtils.logInfo("MyCollectionActivity", "response_json_string = " + rs_json);
			MyCollection response_member = AppUtils.parseJson(rs_json, MyCollection.class);
			// total is read only from the first successful response, because totalCount starts at
			// -1 and later pages keep the stored value. A total of 0 shows the empty overlay and
			// hides the bottom bar that showBottomBar revealed just before. Otherwise the page's
			// list is appended to the adapter.
			if (totalCount == -1) {
				totalCount = response_member.data.total;
			}

			if (totalCount == 0) {
				overlayView.showEmpty(getResources().getString(
						R.string.data_null_travel_tip), "", 
						R.drawable.ic_not_find_data, null, null);
				hideBottomBar();
			} else {
				collectionAdapter.addItems(response_member.data.list);
			}
		}

	};
	
	/**
	 * 加载失败按钮
	 */
	private void retryLoad() {
		overlayView.showError(new AlertView.RetryListener() {
			@Override
			public void onRetry() {
				loadData();
			}
		}, null);
	}
	
	/**
	 * 清楚其他的项的选中状态
	 * @param select_position 现在选中的项索引
	 */
	private void clearOtherChecks(int select_position){
		// Walks the whole adapter on each tap and unchecks every index except select_position.
		for(int index=0; index<collectionAdapter.getCount(); index++){
			if(index != select_position){
				collectionAdapter.getItem(index).isCheck = false;
			}
		}
	}
	
	/**
	 * 不能够点击提交按钮的样式、
	 */
	private void disableSendButton(){
		// Besides the new styling, setClickable(false) stops the send button from responding while
		// nothing is checked.
		sendButton.setBackgroundResource(R.color.bg_item_square_hit);
		sendButton.setTextColor(getResources().getColor(R.color.text_order_light_gray));
		sendButton.setText(getString(R.string.select_business));
		sendButton.setClickable(false);
	}
	
	/**
	 * 可以点击提交按钮的样式
	 */
	private void enableSendButton(){
		sendButton.setBackgroundResource(R.drawable.btn_selector_login_login);
		sendButton.setTextColor(getResources().getColor(R.color.white));
		sendButton.setText(getString(R.string.add_business_to_msg));
		sendButton.setClickable(true);
	}
	
	/**
	 * 显示提交栏按钮
	 */
	private void showBottomBar(){
		findViewById(R.id.ltb_bottom).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏提交按钮
	 */
	private void hideBottomBar(){
		findViewById(R.id.ltb_bottom).setVisibility(View.GONE);
	}
	
	/**
	 * 拼接选择业务
	 */
	private String buildSelectedContent(){
		String content = null;
		Collection collection = null;
		// If several items were checked, the last one would win; clearOtherChecks keeps at most
		// one checked. The text joins the optional departure prefix, the product name and the
		// product url with no separator. With no checked item, or a checked item without products,
		// it falls back to the unknown string.
		for(int index=0; index<collectionAdapter.getCount(); index++){
			if(collectionAdapter.getItem(index).isCheck){
				collection = collectionAdapter.getItem(index);
			}
		}
		if(collection != null && collection.products != null){
			content = (TextUtils.isEmpty(collection.products.from_cityname) ? "" : getString(R.string.collection_from_set_out, collection.products.from_cityname)) + collection.products.name + collection.products.url;
		}else{
			content = getString(R.string.unknown);
		}
		return content;
	}
}
