/*
 * Shows and edits the passengers for an air ticket booking, all of which live in the shared
 * AirTicketCache passenger list rather than in the activity. The list adapter is bound directly to
 * that cached list, so adding, picking, editing or deleting passengers in this or the launched
 * screens changes the same data that the adapter redraws. The insurance products are fetched once
 * into the cache, copied into per-passenger selection arrays, and drawn as toggle rows under each
 * passenger. On leaving, the passengers are split into child and adult lists in the cache, and a
 * screen with only children stays open behind a notice dialog.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.AirTicketCache;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.PassengerInfo;
import com.pelrirex.xunjia.common.airticket.model.PassengerInsuranceInfo;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.ArrayList;

/**
 * 多乘机人列表界面
 */
public class PassengerListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightView;
    private FullDisplayListView passengerListView;
    private TextView passengerNumView;
    private TextView finishView;

    /**
     * Created in initData over the cache's own passenger list, so notifyDataSetChanged is enough
     * to reflect any change made to that list elsewhere.
     */
    private BaseListAdapter<PassengerInfo> adapter;
    private final int ADD_PASSENGER_REQUEST = 201;              //添加乘机人
    private final int USED_PASSENGER_REQUEST = 202;             //选择乘机人

    private LoadingDialog request = null;
    /**
     * Message 111 is posted with a one second delay from onResume and after insurance data
     * arrives; it scrolls the list to its end.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    passengerListView.setSelection(adapter.getCount()); // 自动滑动到底端
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_passenger_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.log("TicketPassgenerActivity", "onResume." );
        Analytics.onPageStart(this, "TicketPassgenerActivity");
        // Returning from PassengerAddActivity is handled here rather than in onActivityResult,
        // since onResume follows every result and redraws the cached list.
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(111, 1000);
        // Insurance products are requested only while the cache holds none, so later resumes reuse
        // the cached list without a network call.
        if (AirTicketCache.getInstance().insuranceInfos.size() <= 0) {
            loadInsuranceInfo();
        }
        // The title shows the current count and the add label the next ordinal: with 2 passengers
        // the title gets 2 and the label gets 3.
        int adultSize = AirTicketCache.getInstance().passengers.size();
        titleView.setText(String.format(getString(R.string.ticket_passgener_title), adultSize));
        passengerNumView.setText(String.format(getString(R.string.add_passenger_msg), adultSize + 1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.log("TicketPassgenerActivity", "onPause." );
        Analytics.onPageEnd(this, "TicketPassgenerActivity");
    }

    @Override
    public void initParams() {}

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightView = (TextView) findViewById(R.id.tv_right);
        passengerListView = (FullDisplayListView) findViewById(R.id.lvPassenger);
        passengerNumView = (TextView) findViewById(R.id.tvPassengerNum);
        finishView = (TextView) findViewById(R.id.tvFinish);
    }

    @Override
    public void initData() {
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(getString(R.string.ticket_used_passgener_label));
        adapter = createAdapter();
        passengerListView.setAdapter(adapter);
        refreshPassengerCount();
    }

    /**
     * Fetches the insurance product list with no parameters; failures are only logged, which
     * leaves the cache empty so the next onResume tries again.
     */
    private void loadInsuranceInfo() {
        request = new LoadingDialog(this);
        request.sendRequest(ApiUrls.PASSENGER_INSURANCE_LIST, null, new HttpRequest.HttpCallback() {
            @Override
            public void onServiceError(int i) {
                AppUtils.log("TicketPassgenerActivity", "serviceError, code: " + i);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.log("TicketPassgenerActivity", data);
                PassengerInsuranceInfo response = AppUtils.parseJson(data, PassengerInsuranceInfo.class);
                // An empty product list is not stored, keeping the cache empty so the insurance
                // area stays hidden and a later resume requests again.
                if (response.data.size() > 0) {
                    AirTicketCache.getInstance().insuranceInfos = response.data;
                    // Resets every passenger's insurance choices to the server defaults before the
                    // rows are redrawn.
                    applyInsuranceInfo(AirTicketCache.getInstance().insuranceInfos);
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(111, 1000);
                }
            }

            @Override
            public void onResponseError(int error_code) {
                AppUtils.log("TicketPassgenerActivity", "responseError, error_code: " + error_code);
            }

            @Override
            public void onResolveDataError(Exception e) {
                AppUtils.log("TicketPassgenerActivity", "resolveDataError, e: " + e.getMessage());
            }

            @Override
            public void onNoNetworkError() {
                AppUtils.log("TicketPassgenerActivity", "noNetWorkError");
            }
        }, true, false);
    }

    /**
     * Gives each cached passenger three parallel arrays sized to the product count, where index j
     * always refers to insuranceInfos[j]. A product whose is_default_select is "1" starts selected
     * with its product_code in secures; any other starts unselected with an empty string. With two
     * products where only the first is default, a passenger ends with isSelect [true, false] and
     * secures [code0, ""]. Earlier choices are overwritten for all passengers.
     */
    private void applyInsuranceInfo(ArrayList<PassengerInsuranceInfo.InsuranceInfo> insuranceInfos) {
        for (int i = 0; i < AirTicketCache.getInstance().passengers.size(); i++) {
            AirTicketCache.getInstance().passengers.get(i).info.secures = new String[insuranceInfos.size()];
            AirTicketCache.getInstance().passengers.get(i).info.desc_link = new String[insuranceInfos.size()];
            AirTicketCache.getInstance().passengers.get(i).info.isSelect = new Boolean[insuranceInfos.size()];
            for (int j = 0; j < insuranceInfos.size(); j++) {
                AirTicketCache.getInstance().passengers.get(i).info.desc_link[j] = insuranceInfos.get(j).desc_link;
                if ("1".equals(insuranceInfos.get(j).is_default_select)) {
                    AirTicketCache.getInstance().passengers.get(i).info.isSelect[j] = true;
                    AirTicketCache.getInstance().passengers.get(i).info.secures[j] = insuranceInfos.get(j).product_code;
                } else {
                    AirTicketCache.getInstance().passengers.get(i).info.isSelect[j] = false;
                    AirTicketCache.getInstance().passengers.get(i).info.secures[j] = "";
                }
            }
        }
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        rightView.setOnClickListener(this);
        passengerNumView.setOnClickListener(this);
        finishView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                checkAndFinish();
                break;
            case R.id.tvPassengerNum:
                // The first limit is the number of seats left in the chosen cabin: with seatCount
                // 3 and 3 passengers already listed, the add is refused.
                if (AirTicketCache.getInstance().seatCount <= AirTicketCache.getInstance().passengers.size()) {  //占位总舱位数的数量不够
                    Toast.makeText(this, getString(R.string.error_cabin_num_limit), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Independently of seats, the list is capped at 9 passengers, so even with 20
                // seats a tenth passenger is refused.
                if (AirTicketCache.getInstance().passengers.size() >= 9) {     //预定乘机人不能超过9个
                    Toast.makeText(this, getString(R.string.error_seat_num_limit), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent addPassengerIntent = new Intent(this, PassengerAddActivity.class);
                // Both the add and the picker screens are told they were opened from this list.
                addPassengerIntent.putExtra("isFromPassengerListActivity", true);
                AppUtils.startActivityForResult(this, addPassengerIntent, ADD_PASSENGER_REQUEST);
                break;
            case R.id.tvFinish:
                checkAndFinish();
                break;
            case R.id.tv_right:
                Intent usedPassengerIntent = new Intent(this, PassengerUsedActivity.class);
                usedPassengerIntent.putExtra("isFromPassengerListActivity", true);
                AppUtils.startActivityForResult(this, usedPassengerIntent, USED_PASSENGER_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are not read, so the count and list refresh whenever the picker
        // returns, including on cancel.
        switch (requestCode) {
            case USED_PASSENGER_REQUEST:
                refreshPassengerCount();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新乘机人数
     */
    private void refreshPassengerCount() {
        int adultSize = AirTicketCache.getInstance().passengers.size();
        titleView.setText(String.format(getString(R.string.ticket_passgener_title), adultSize));
        passengerNumView.setText(String.format(getString(R.string.add_passenger_msg), adultSize + 1));

        adapter.notifyDataSetChanged();
    }

    private BaseListAdapter<PassengerInfo> createAdapter() {
        // The cache list is passed in by reference, so deletes made through the cache shrink the
        // adapter's data too.
        return new BaseListAdapter<PassengerInfo>(this, R.layout.item_passgener_list, AirTicketCache.getInstance().passengers) {
            @Override
            protected void convert(ViewHolder holder, PassengerInfo data, int position) {
                // Rows read the cache by position rather than the data argument; both point into
                // the same list.
                ArrayList<PassengerInfo> passengers = AirTicketCache.getInstance().passengers;
                holder.setText(R.id.tvPassengerName, passengers.get(position).info.name);

                if (passengers.get(position).isChild) {
                    holder.setText(R.id.tvPassengerType, PassengerListActivity.this.getString(R.string.passenger_is_child_yes));
                } else if (passengers.get(position).isAdult) {
                    holder.setText(R.id.tvPassengerType, PassengerListActivity.this.getString(R.string.passenger_is_child_no));
                } else {
                    holder.setText(R.id.tvPassengerType, "");
                }

                // identityType is one-based against the card_names array: type 1 shows
                // card_names[0].
                holder.setText(R.id.tvPassengerCardType, PassengerListActivity.this.getResources().getStringArray(R.array.card_names)[(passengers.get(position).info.identityType - 1)]);
                holder.setText(R.id.tvPassengerCardNum, passengers.get(position).info.identityNo);

                // Insurance rows are rebuilt on every bind so their checked state always follows
                // the passenger's isSelect array.
                addInsuranceViews(holder, position);

                bindActions(holder, position);
            }

            /** 保险信息 */
            @SuppressLint("NewApi")
            private void addInsuranceViews(ViewHolder holder, final int position) {
                final ArrayList<PassengerInfo> passengers = AirTicketCache.getInstance().passengers;
                final LinearLayout llInfo = (LinearLayout)holder.getView(R.id.llPassengerInsurance);
                // With no products cached the whole insurance area is hidden for this passenger.
                if (AirTicketCache.getInstance().insuranceInfos.size() <= 0) {
                    llInfo.setVisibility(View.GONE);
                } else {
                    llInfo.setVisibility(View.VISIBLE);
                    // Clearing first keeps repeated binds of the same item view from stacking
                    // duplicate rows.
                    llInfo.removeAllViews();
                    final int paddingMagin = AppUtils.dipToPx(PassengerListActivity.this, 15.0f);
                    final int questionPading = AppUtils.dipToPx(PassengerListActivity.this, 10.0f);
                    for (int index = 0; index < AirTicketCache.getInstance().insuranceInfos.size(); index++) {
                        // A final copy of the loop index is needed for the click listeners below.
                        final int i = index;
                        LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPx(PassengerListActivity.this, 40.0f));
                        final RelativeLayout rlInfo = new RelativeLayout(PassengerListActivity.this);
                        rlInfo.setPadding(paddingMagin, 0, paddingMagin, 0);
                        rlInfo.setLayoutParams(lparms);
                        RelativeLayout.LayoutParams lparmsChild = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lparmsChild.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        lparmsChild.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                        TextView tvTitle = new TextView(PassengerListActivity.this);
                        // The fixed ids only need to be unique among one row's children, since
                        // each row has its own RelativeLayout that resolves the RIGHT_OF rules.
                        tvTitle.setId(1000021);
                        tvTitle.setText(AirTicketCache.getInstance().insuranceInfos.get(index).show_name);
                        tvTitle.setTextSize(14);
                        tvTitle.setTextColor(PassengerListActivity.this.getResources().getColor(R.color.text_airticket_gray_dark));
                        tvTitle.setLayoutParams(lparmsChild);

                        RelativeLayout.LayoutParams lparmsTxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lparmsTxt.addRule(RelativeLayout.RIGHT_OF, 1000021);
                        lparmsTxt.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        lparmsTxt.leftMargin = paddingMagin;

                        TextView tvPrice = new TextView(PassengerListActivity.this);
                        // The one-way and the round-trip text use different format strings; the
                        // product price is inserted into whichever is chosen.
                        final String jamStr = AirTicketSession.getInstance().isOneWay ? PassengerListActivity.this.getString(R.string.order_ticket_detail_insurance_detail) : PassengerListActivity.this.getString(R.string.order_ticket_detail_insurance_detail_twice);
                        tvPrice.setId(1000022);
                        tvPrice.setText(String.format(jamStr, AirTicketCache.getInstance().insuranceInfos.get(index).price));
                        tvPrice.setTextSize(14);
                        tvPrice.setTextColor(PassengerListActivity.this.getResources().getColor(R.color.text_airticket_gray_center));
                        tvPrice.setLayoutParams(lparmsTxt);

                        RelativeLayout.LayoutParams lparmsAsk = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lparmsAsk.addRule(RelativeLayout.RIGHT_OF, 1000022);
                        lparmsAsk.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        lparmsAsk.leftMargin = paddingMagin;
                        ImageView ivAsk = new ImageView(PassengerListActivity.this);
                        ivAsk.setPadding(questionPading, questionPading, questionPading, questionPading);
                        ivAsk.setBackground(PassengerListActivity.this.getResources().getDrawable(R.drawable.ic_airticket_question));
                        ivAsk.setLayoutParams(lparmsAsk);
                        ivAsk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the description link stored for this product on this
                                // passenger, not the one in the cached product list.
                                String url = passengers.get(position).info.desc_link[i];
                                CommonWebViewActivity.start2(PassengerListActivity.this, url, false);
                            }
                        });

                        RelativeLayout.LayoutParams lparmsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lparmsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        lparmsImg.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                        final ImageView imgInfo = new ImageView(PassengerListActivity.this);
                        imgInfo.setBackground(PassengerListActivity.this.getResources().getDrawable(R.drawable.ic_selector_checkbox_circular_yellow));
                        imgInfo.setLayoutParams(lparmsImg);
                        imgInfo.setSelected(passengers.get(position).info.isSelect[i]);

                        // Tapping anywhere on the row toggles the product for this passenger.
                        // isSelect and secures are kept in step: selected holds the product_code,
                        // unselected holds an empty string. Only the checkbox image is updated,
                        // without redrawing the list.
                        rlInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (passengers.get(position).info.isSelect[i]) {
                                    AirTicketCache.getInstance().passengers.get(position).info.isSelect[i] = false;
                                    AirTicketCache.getInstance().passengers.get(position).info.secures[i] = "";
                                } else {
                                    AirTicketCache.getInstance().passengers.get(position).info.isSelect[i] = true;
                                    AirTicketCache.getInstance().passengers.get(position).info.secures[i] = AirTicketCache.getInstance().insuranceInfos.get(i).product_code;
                                }
                                imgInfo.setSelected(AirTicketCache.getInstance().passengers.get(position).info.isSelect[i]);
                            }
                        });

                        rlInfo.addView(tvTitle, lparmsChild);
                        rlInfo.addView(tvPrice, lparmsTxt);
                        rlInfo.addView(ivAsk, lparmsAsk);
                        rlInfo.addView(imgInfo, lparmsImg);

                        llInfo.addView(rlInfo);

                        // A half-dp divider follows every row, including the last one.
                        RelativeLayout.LayoutParams lparmsLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPx(PassengerListActivity.this, 0.5f));
                        lparmsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        View viewLine = new View(PassengerListActivity.this);
                        viewLine.setBackgroundColor(PassengerListActivity.this.getResources().getColor(R.color.text_ticket_divider_gray));
                        viewLine.setLayoutParams(lparmsLine);
                        llInfo.addView(viewLine);
                    }
                }
            }

            /** 绑定事件*/
            private void bindActions(ViewHolder holder, final int position) {
                holder.getView(R.id.tvPassengerDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured at bind time, then refresh redraws so
                        // the remaining rows get new positions.
                        AirTicketCache.getInstance().passengers.remove(position);
                        refreshPassengerCount();
                    }
                });

                holder.getView(R.id.rlPassengerMod).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent editPassengerIntent = new Intent(PassengerListActivity.this, PassengerAddActivity.class);
                        editPassengerIntent.putExtra("isFromPassengerListActivity", true);
                        // The position lets PassengerAddActivity edit that cached entry; this uses
                        // the add request code, so the change is shown in onResume.
                        editPassengerIntent.putExtra("position", position);
                        AppUtils.startActivityForResult(PassengerListActivity.this, editPassengerIntent, ADD_PASSENGER_REQUEST);
                    }
                });
            }
        };
    }

    /** 检查完成按钮并返回 */
    private void checkAndFinish() {
        ArrayList<PassengerInfo> passengers = AirTicketCache.getInstance().passengers;
        // Both lists are cleared first so calling this more than once does not duplicate entries.
        AirTicketCache.getInstance().childPassengers.clear();
        AirTicketCache.getInstance().adultPassengers.clear();
        for (PassengerInfo passenger : passengers) {
            if (passenger.isChild) {
                AirTicketCache.getInstance().childPassengers.add(passenger.info);
            } else {
                AirTicketCache.getInstance().adultPassengers.add(passenger.info);
            }
        }

        //如果没有成人乘机人，而有儿童乘机人，跳出诱导弹窗
        if (AirTicketCache.getInstance().adultPassengers.size() == 0 && AirTicketCache.getInstance().childPassengers.size() != 0) {
            showChildTicketDialog();
        } else {
            finish();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showChildTicketDialog() {
        final AgreeDialog dialog = new AgreeDialog(this);
        dialog.hideCancelButton();
        dialog.setOkTextRes(R.string.passenger_buy_child_ticket_ok);
        dialog.setOkTextColor(R.color.black);
        dialog.setTitleTextSize(12);
        dialog.setTitleGravityStart();
        dialog.setTitleTextRes(R.string.passenger_buy_child_ticket_tip);

        dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        checkAndFinish();
    }
}
