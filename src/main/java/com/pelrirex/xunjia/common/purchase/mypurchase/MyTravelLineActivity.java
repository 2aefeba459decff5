/*
 * Lists the user's travel lines on the refreshable-list base class and lets the user pick one line
 * to send back to the caller. This class supplies the request URL, the page parameter, the row
 * drawing through TravelLineAdapter, and the handling of each parsed TravelLineInfo response. It
 * relies on the adapter, list and paging fields it inherits. A row tap flips the item's check
 * flag, unchecks all other rows and switches the send button between its grey and active looks.
 * Pressing send builds a text from the checked line and finishes with it as the result.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseOnRefreshActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.purchase.entities.purchase.TravelLineInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class MyTravelLineActivity extends BaseOnRefreshActivity{
	private CenterPictureTextView sendButton;
	
	TravelLineInfo.TravelLineItem selectedItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Right after the layout is set up, the send button is put in its grey, unclickable state,
		// because nothing is selected yet.
		super.setupLayout(savedInstanceState, R.layout.activity_my_travel_line, 0);
		
		stopRefreshDelayed();
	}
	
	@Override
	protected void onLoadFailed(String response, boolean isRefresh) {
		// Parses the response as a TravelLineInfo page. A refresh clears the adapter before adding
		// the rows; any other load appends them after the rows already shown.
		super.onLoadFailed(response, isRefresh);
		AppUtils.log("..........responseSuccessed........>" + response);
		TravelLineInfo info = AppUtils.parseJson(response, TravelLineInfo.class);
		if(isRefresh) {
			adapter.clear();
			adapter.addAll(info.getData().getList());
		} else {
			adapter.addAll(info.getData().getList());
		}
		
		// pageNumber takes the total from the response; a total of 0 hides the bottom bar with the
		// send button, and any other total shows it.
		pageNumber = info.getData().getTotal();
		if(pageNumber == 0) {
			hideBottomBar();
		}else {
			showBottomBar();
		}
		
		showViewState(2);
	}

	@Override
	protected void onRequestEnd(int what) {
		super.onRequestEnd(what);
	}
	
	/**
	 * ivBack and tv_left both close the screen, but in this class only tv_left gets this listener.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.tv_left:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void initViews() {
		super.initViews(); // the list and its request helper (BaseOnRefreshActivity)
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.travel_line);
		TextView backText = (TextView) findViewById(R.id.tv_left);
		// setCompoundDrawables draws nothing without bounds, so the back arrow's bounds are set to
		// its minimum size first.
		Drawable img_off = getResources().getDrawable(R.drawable.btn_back);
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		backText.setCompoundDrawables(img_off, null, null, null);
		backText.setText(getString(R.string.back));
		
		findViewById(R.id.tv_right).setVisibility(View.GONE);
		// The title is set again here, so the bar ends up showing providers_travel_line instead of
		// travel_line.
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.providers_travel_line);
		backText.setOnClickListener(backClickListener);
		
		sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Adapter indices are one lower than list positions, so position 1 picks item 0.
		selectedItem = (TravelLineInfo.TravelLineItem) adapter.getItem(position - 1);
		if(selectedItem != null) {
			if(selectedItem.isCheck()) {
				selectedItem.setCheck(false);
				// Unchecking the tapped line puts send back into its grey, unclickable state.
				stopRefreshDelayed();
			} else {
				selectedItem.setCheck(true);
				enableSend();
			}
			// This runs after the toggle, so the tapped line is the only one that can stay
			// checked.
			uncheckOthers(position - 1);
			adapter.notifyDataSetChanged();
		}
	}
	
	// Only one line can be checked at a time
	private void uncheckOthers(int position) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i != position) {
				selectedItem = (TravelLineInfo.TravelLineItem) adapter.getItem(i);
				selectedItem.setCheck(false);
			}
		}
	}
	
	/**
	 * Puts send in its idle look: grey background, light-grey text, the select_business prompt and
	 * no clicks.
	 */
	private void stopRefreshDelayed() {
		sendButton.setBackgroundResource(R.color.bg_item_square_hit);
		sendButton.setTextColor(getResources().getColor(R.color.text_order_light_gray));
		sendButton.setText(getString(R.string.select_business));
		sendButton.setClickable(false);
	}

	private void enableSend() {
		sendButton.setBackgroundResource(R.drawable.btn_selector_login_login);
		sendButton.setTextColor(getResources().getColor(R.color.white));
		sendButton.setText(getString(R.string.add_business_to_msg));
		sendButton.setClickable(true);
	}
	
	private void showBottomBar() {
		findViewById(R.id.ltb_bottom).setVisibility(View.VISIBLE);
	}
	
	private void hideBottomBar() {
		findViewById(R.id.ltb_bottom).setVisibility(View.GONE);
	}
	
	@Override
	public void initAlertView() {
		super.initAlertView();
		// The adapter is created and attached here, so it exists before any response handler adds
		// rows to it.
		adapter = new TravelLineAdapter(this);
		refreshableListView.setAdapter(adapter);
		// Pull gestures are disabled on the list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		View bg = findViewById(R.id.rtly_bg);
		AppUtils.setupBackground(this, bg);
	}
	
	class TravelLineAdapter extends BaseListAdapter {

		public TravelLineAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getItemView(int position, View convertView, ViewGroup parent) {
			TravelLineInfo.TravelLineItem item = (TravelLineInfo.TravelLineItem) getItem(position);
			TravelLineViewHolder viewHolder = null;
			// A new row is inflated only when there is no view to reuse; a reused row gets its
			// holder back from the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_my_travel_line, null);
				viewHolder = new TravelLineViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TravelLineViewHolder) convertView.getTag();
			}

			// A type equal to xianlu_type_zyx, ignoring case, gets the ziyouxing icon; any other
			// type gets the gentuan icon.
			if (item.getType().equalsIgnoreCase(getString(R.string.xianlu_type_zyx))) {
				viewHolder.typeImage.setImageResource(R.drawable.ziyouxing_icon);
			} else {
				viewHolder.typeImage.setImageResource(R.drawable.gentuan_icon);
			}
			viewHolder.supportView.setText(item.getOrder_num()	+ getString(R.string.tv_order));
			viewHolder.onlineView.setText(item.getShelved_num() + getString(R.string.tv_online));
			
			// The coloured span covers everything before the line name. E.g. a 7-character
			// bracketed prefix followed by a 10-character name gives a 17-character text, so
			// fromEndIndex is 17 - 10 = 7 and characters 0 to 6 are coloured.
			String fromCity = "["+item.getFrom_cityname() + getString(R.string.from_city) + "]" + item.getName();
			SpannableString ssText = new SpannableString(fromCity);
			ForegroundColorSpan spanFrom = new ForegroundColorSpan(getResources().getColor(R.color.city_from_start));
			int fromEndIndex = fromCity.length() - item.getName().length();
			ssText.setSpan(spanFrom, 0, fromEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.fromView.setText(ssText);
			
			String priceTo = "￥" + item.getPrice() + getString(R.string.qi);
			SpannableString spanText2 = new SpannableString(priceTo);
			ForegroundColorSpan spanTo = new ForegroundColorSpan(Color.parseColor("#999999"));
			// Only the last character is greyed. E.g. a price of 1999 with a one-character qi
			// gives the 6-character text ￥1999 plus that character, so the span covers index 5 to
			// 6.
			int toEndIndex = spanText2.length()-1;
			spanText2.setSpan(spanTo, toEndIndex, spanText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.priceView.setText(spanText2);
			ImageLoader.displayImage(MyTravelLineActivity.this, item.getUrl(), viewHolder.desImage, R.drawable.big_product_logo);
			
			// Both states are set, so the mask always matches this item's check flag.
			if(item.isCheck()) {
				viewHolder.maskLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.maskLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class TravelLineViewHolder {
			public TextView fromView;
			public TextView supportView;
			public TextView onlineView;
			public TextView rebateView;
			public TextView priceView;
			public ImageView desImage;
			public ImageView typeImage;
			RelativeLayout maskLayout;
			
			public TravelLineViewHolder(View convertView) {
				rebateView = (TextView) convertView.findViewById(R.id.tv_rebate);
				fromView = (TextView) convertView.findViewById(R.id.tv_from);
				supportView = (TextView) convertView.findViewById(R.id.tv_support);
				priceView = (TextView) convertView.findViewById(R.id.tv_price);
				onlineView = (TextView) convertView.findViewById(R.id.tv_online);
				desImage = (ImageView) convertView.findViewById(R.id.iv_des);
				typeImage = (ImageView) convertView.findViewById(R.id.iv_type);
				maskLayout = (RelativeLayout) convertView.findViewById(R.id.rlMask);
			}
		}
	}
	
	@Override
	protected String getRequestUrl() {
		return ApiUrls.lineHost + ApiUrls.myTravelLines;
	}
	
	@Override
	public void initListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("content", getSelectedText());
				// -1 is the value of Activity.RESULT_OK; the chosen text travels in the "content"
				// extra.
				setResult(-1, data);
				AppUtils.finishActivity(MyTravelLineActivity.this);
			}

		});
		
	}
	
	/**
	 * Keeps the last checked line found; the single-choice rule leaves at most one. The text is
	 * the collection_from_set_out string filled with the departure city, followed by the line name
	 * and url, or the unknown string when nothing is checked.
	 */
	private String getSelectedText() {
		TravelLineInfo.TravelLineItem item = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			TravelLineInfo.TravelLineItem current = (TravelLineInfo.TravelLineItem)adapter.getItem(i);
			if (current.isCheck()) {
				item = current;
			}
		}

		return item == null ? getString(R.string.unknown) : getString(R.string.collection_from_set_out, item.getFrom_cityname()) + item.getName() + item.getUrl();
	}

	@Override
	public void initParams() {
		
	}

	@Override
	public Map<String, String> getParams(BaseActivity.DataType type) {
		Map<String, String> params = new HashMap<String, String>();
		// A page index of 0 sends no page parameter at all, so the map is empty; any other index
		// is sent as a decimal string.
		if(pageIndex != 0){
			params.put("page", pageIndex + "");
		}
		return params;
	}
}
