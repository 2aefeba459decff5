/*
 * Shows a paged list of travel lines fetched from ApiUrls.API_HOST plus TRAVEL_LINE_PATH through
 * the request and list machinery of BaseOnRefreshActivity. getParams adds the page number to each
 * request. The response text arrives in onLoadFailed, where it is parsed as TravelLineInfo and
 * either replaces the adapter's contents or is appended to them. Tapping a row remembers it in
 * selectedItem and opens PurchaseMain for request code 4. When that screen returns hideSucceed as
 * true, onActivityResult removes the remembered row, lowers the stored total and shows an alert.
 * TravelLineAdapter draws each row from a TravelLineItem.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseOnRefreshActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.purchase.entities.purchase.TravelLineInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class TravelLineActivity extends BaseOnRefreshActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.activity_travel_line, 0);
    }


    @Override
    protected void onLoadFailed(String message, boolean isRefresh) {
        super.onLoadFailed(message, isRefresh);
        // Logs the raw response text before parsing it.
        AppUtils.logInfo("..........responseSuccessed........>" + message);
        TravelLineInfo info = AppUtils.fromJson(message, TravelLineInfo.class);
        // A refresh clears the old rows first, so the list holds only the new page. Otherwise the
        // new page is appended after the rows already shown.
        if (isRefresh) {
            adapter.clear();
            adapter.addAll(info.getData().getList());
        } else {
            adapter.addAll(info.getData().getList());
        }
        // pageNumber keeps the total count from the response rather than a page index, and
        // onActivityResult lowers it by one for each hidden line.
        pageNumber = info.getData().getTotal();
        showViewState(2);
    }

    @Override
    protected void onRequestEnd(int requestType) {
        // Only delegates to the base class.
        super.onRequestEnd(requestType);
    }

    @Override
    public void initViews() {
        super.initViews(); // the list and its request helper (BaseOnRefreshActivity)
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.travel_line);
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(backClickListener);
        TextView tv_left = (TextView) findViewById(R.id.tv_left);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first. The arrow then appears to the left of the back text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_left.setCompoundDrawables(drawable, null, null, null);
        tv_left.setText(getString(R.string.back));
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.providers_travel_line);
        tv_left.setOnClickListener(backClickListener);
    }

    /**
     * Assigned as a field initializer, so it already exists when initViews attaches it to both the
     * back icon and the back text. Both ids simply close the screen.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回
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
    public void initListeners() {
    }

    @Override
    public void initParams() {
    }

    @Override
    public Map<String, String> getParams(BaseActivity.DataType dataType) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        // The page parameter is left out while pageIndex is 0, so the first request carries no
        // page value.
        if (pageIndex != 0)
            paramsMap.put("page", "" + pageIndex);

        return paramsMap;
    }

    @Override
    protected String getRequestUrl() {

        return ApiUrls.API_HOST + ApiUrls.TRAVEL_LINE_PATH;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code passed in onItemClick.
        if (requestCode == 4) {
            AppUtils.logInfo("..........onActivityResult........>" + requestCode);
            // The row is removed only if it is still in the adapter, a result Intent came back and
            // it reports hideSucceed. Otherwise the list and the count are left unchanged.
            if (selectedItem != null && adapter.getItems().contains(selectedItem) && data !=
                    null && data.getBooleanExtra("hideSucceed", false)) {
                pageNumber--;
                adapter.remove(selectedItem);
                ToastUtils2.showAlert(this, getString(R.string.travel_line_hide_succeed), (LinearLayout)
                        findViewById(R.id.llyt_alert));
            }
        }
    }

    @Override
    public void initAlertView() {
        super.initAlertView();

        // The adapter is created here and shared by the whole class: onLoadFailed fills it,
        // onItemClick reads from it, and onActivityResult removes from it.
        adapter = new TravelLineAdapter(this);
        refreshableListView.setAdapter(adapter);
        // Turns off pull-to-refresh gestures on listView, so the user cannot pull the list to
        // reload it.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        AppUtils.adjustRootView(this, findViewById(R.id.rtly_bg));

    }

    TravelLineInfo.TravelLineItem selectedItem;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The adapter is read at position minus one, so list position 1 maps to the first item.
        // selectedItem is kept so onActivityResult can find the row later.
        selectedItem = (TravelLineInfo.TravelLineItem) adapter.getItem(position - 1);
        if (selectedItem != null) {
            Intent intent = new Intent(TravelLineActivity.this, PurchaseMain.class);
            intent.putExtra("mUrl", selectedItem.getUrl());
            intent.putExtra("needLogin", true);
            intent.putExtra("mOpenNewPage", false);
            // The item id travels under the "serializable" key.
            intent.putExtra("serializable", selectedItem.getId());
            startActivityForResultWithAnim(intent, 4, false);
        }
    }


    class TravelLineAdapter extends BaseListAdapter {

        public TravelLineAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the view holder stored as the view's tag, so findViewById
            // runs only when a new row is inflated.
            TravelLineInfo.TravelLineItem item = (TravelLineInfo.TravelLineItem) getItem(position);
            TravelLineViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_travel_line, null);
                holder = new TravelLineViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TravelLineViewHolder) convertView.getTag();
            }

            // The type is compared case-insensitively with the xianlu_type_zyx string. A match
            // gets ziyouxing_icon; any other type gets gentuan_icon.
            if (item.getType().equalsIgnoreCase(getString(R.string.xianlu_type_zyx))) {
                holder.typeImage.setImageResource(R.drawable.ziyouxing_icon);
            } else {
                holder.typeImage.setImageResource(R.drawable.gentuan_icon);
            }

            holder.supportText.setText(item.getOrder_num() + getString(R.string.tv_order));
            holder.onlineText.setText(item.getShelved_num() + getString(R.string.tv_online));
            // For city X and line name Y the text is "[X" plus from_city plus "]Y". The span
            // covers everything before the name, so only the bracketed prefix takes the
            // city_from_start colour.
            String fromName = "[" + item.getFrom_cityname() + getString(R.string.from_city) + "]" + item.getName();
            SpannableString spanString = new SpannableString(fromName);
            //不改变文字样式，改变文字颜色。
            ForegroundColorSpan span =  new  ForegroundColorSpan(getResources().getColor(R.color.city_from_start));
            spanString.setSpan(span, 0, fromName.length() - item.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.fromText.setText(spanString);

            // The price is shown as the fullwidth yen sign, then the price, then the qi string.
            // Only the final character is greyed with #999999, so the price digits keep the
            // default colour.
            String priceText = "\uffe5" + item.getPrice() + getString(R.string.qi);
            SpannableString priceSpan = new SpannableString(priceText);
            priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), priceText.length() - 1, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(priceSpan);

            // The row image is loaded from the same getUrl value that onItemClick passes to
            // PurchaseMain as mUrl.
            ImageLoader.displayImage(TravelLineActivity.this, item.getUrl(), holder.desImage, R.drawable.big_product_logo);
            return convertView;
        }

        /**
         * Holds the row's child views so each recycled row skips the lookups.
         */
        class TravelLineViewHolder {
            ImageView typeImage, desImage;
            TextView rebateText, fromText, supportText, priceText, onlineText;

            public TravelLineViewHolder(View view) {
                rebateText = (TextView) view.findViewById(R.id.tv_rebate);
                fromText = (TextView) view.findViewById(R.id.tv_from);
                supportText = (TextView) view.findViewById(R.id.tv_support);
                priceText = (TextView) view.findViewById(R.id.tv_price);
                onlineText = (TextView) view.findViewById(R.id.tv_online);

                desImage = (ImageView) view.findViewById(R.id.iv_des);
                typeImage = (ImageView) view.findViewById(R.id.iv_type);

            }

        }

    }

}
