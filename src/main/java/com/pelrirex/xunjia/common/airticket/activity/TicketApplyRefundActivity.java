/*
 * Collects which passengers of an air-ticket order go into a refund or void request, then hands
 * them to the submit screen. The launch intent carries the request type, order number and
 * passenger list. Only passengers whose refund_status is one of five listed values are kept, and
 * each starts out selected. The shared passengersList drives the adapter rows, the per-row toggles
 * and the select-all toggle, and each change ends in refreshSelectPsgNumList. That method updates
 * the count label, the next button and the select-all state together. The next button passes only
 * the still-selected passengers on to TicketApplyRefundSubmitActivity.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListDetailInfo.PassengerInfo;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请退票或者作废
 */
public class TicketApplyRefundActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Overwritten in initParams from the "isApplyRefund" extra, which also defaults to true. It
     * picks the title and which of ll_refund or ll_invalid is shown, and it is forwarded unchanged
     * to the submit screen.
     */
    private   boolean   isApplyRefund   = true;                                            // true：退票，false：作废
    private ImageView iv_select_all;                                             // 全选
    private BaseListAdapter<PassengerInfo> mAdapter;
    private ListView lv_apply_refund;                                          // 乘客
    private TextView tv_select_passengers_num;                      // 已选中数量
    private TextView tv_next_state;
    private     String                  order_no;
    /**
     * Mirrors whether every listed passenger is selected. refreshSelectPsgNumList recomputes it
     * after each change, so the select-all branch in onClick always reads the current state.
     */
    private     boolean allSelect = true;
    private LinearLayout ll_refund;
    private LinearLayout ll_invalid;
    /**
     * One list is shared by the adapter, both click handlers and the counting helpers. Selection
     * lives in each PassengerInfo's isSelect field and is changed in place, so the rows and the
     * counts read the same objects.
     */
    private List<PassengerInfo> passengersList = new ArrayList<PassengerInfo>();

	/**
	 * The extra keys here must match the ones read in initParams. The passenger ArrayList travels
	 * as a Serializable extra.
	 */
	public static Intent createIntent(Context context, boolean isApplyRefund, String orderNo, ArrayList<PassengerInfo> passengers){
		Intent intent = new Intent(context,TicketApplyRefundActivity.class);
		intent.putExtra("isApplyRefund", isApplyRefund);// 申请类型
		intent.putExtra("orderNo", orderNo); // 订单号
		intent.putExtra("passengerList", passengers);// 乘客信息
		return intent;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so any findViewById done while the base
        // class is created can find these views.
        setContentView(R.layout.activity_apply_refund_select_passengers_new);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            isApplyRefund = intent.getBooleanExtra("isApplyRefund", true);
            order_no = intent.getStringExtra("orderNo");
            // Cleared first so that running initParams again does not add the same passengers
            // twice.
            passengersList.clear();
            @SuppressWarnings("unchecked")
            List<PassengerInfo> tempPassengers = (List<PassengerInfo>) intent
                    .getSerializableExtra("passengerList");
            // 只添加，0、-1、-2、-3、-4
            for(PassengerInfo passengerInfo:tempPassengers){
                // Only the refund_status strings "0", "-1", "-2", "-3" and "-4" pass. A passenger
                // with "1" or with a null status is dropped, because equals on a literal is false
                // for null. Every kept passenger is preselected, so the screen opens with all rows
                // chosen.
                if("0".equals(passengerInfo.refund_status)||"-1".equals(passengerInfo.refund_status)||"-2".equals(passengerInfo.refund_status)||"-3".equals(passengerInfo.refund_status)||"-4".equals(passengerInfo.refund_status)) {
                    passengerInfo.isSelect=true;
                    passengersList.add(passengerInfo);
                }
            }
        }
    }

    @Override
    public void initViews() {
        lv_apply_refund = (ListView) findViewById(R.id.lv_apply_refund);// 乘客列表
        iv_select_all = (ImageView) findViewById(R.id.iv_select_all);// 全选
        tv_select_passengers_num = (TextView) findViewById(R.id.tv_select_passengers_num);// 已选择
        tv_next_state = (TextView) findViewById(R.id.tv_next_step);// 下一步

        // Starts selected to match the preselected rows. refreshSelectPsgNumList in initData
        // confirms or corrects it.
        iv_select_all.setSelected(true);
        ll_refund = (LinearLayout)findViewById(R.id.ll_refund);
        ll_invalid = (LinearLayout)findViewById(R.id.ll_invalid);
    }

    @Override
    public void initData() {
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
            }
        });

        if(isApplyRefund) {
            loadingHelper.setTitle(R.string.ticket_apply_refund_title);
            ll_refund.setVisibility(View.VISIBLE);
            ll_invalid.setVisibility(View.GONE);
        } else {
            loadingHelper.setTitle(R.string.ticket_apply_invalid_title);
            ll_refund.setVisibility(View.GONE);
            ll_invalid.setVisibility(View.VISIBLE);
        }
        // The adapter must exist before refreshSelectPsgNumList runs, and that method must run
        // after the list is filled so the count and button match the preselection.
        initAdapter();
        refreshSelectPsgNumList();
    }

    @Override
    public void initListeners() {
        initListItem();

        iv_select_all.setOnClickListener(this);
        tv_next_state.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_step: {
                Intent intent = new Intent(this, TicketApplyRefundSubmitActivity.class);
                intent.putExtra("isApplyRefund", isApplyRefund);// 申请类型
                intent.putExtra("orderNo", order_no); // 订单号
                // getSelectedPassengers returns an ArrayList, so the cast to Serializable holds.
                // The same objects go along, each with isSelect still true.
                intent.putExtra("passengerList", (Serializable) getSelectedPassengers());// 乘客信息
                AppUtils.startActivityForResult(this, intent, 12);
                break;
            }
            case R.id.iv_select_all: {// 全选
                // Example: with three passengers all selected, allSelect is true, so every flag is
                // cleared. The refresh then finds 0 selected, disables next and sets allSelect to
                // false. The next tap selects all three again.
                if (allSelect) {
                    for (int i = 0; i < passengersList.size(); i++) {
                        passengersList.get(i).isSelect = false;
                    }
                } else {
                    for (int i = 0; i < passengersList.size(); i++) {
                        passengersList.get(i).isSelect = true;
                    }
                }
                // Any value set here is replaced by refreshSelectPsgNumList two lines below, which
                // derives it from the actual count.
                allSelect = !allSelect;
                // A full redraw is needed because every row's select icon changes at once.
                mAdapter.notifyDataSetChanged();
                refreshSelectPsgNumList();
                break;
            }
        }
    }

    /**
     * 乘客列表adapter
     */
    private BaseListAdapter<PassengerInfo> getAdapter() {
        BaseListAdapter<PassengerInfo> mAdapter = new BaseListAdapter<PassengerInfo>(
                this, R.layout.item_apply_refund_passenger_info_new,
                passengersList) {

            @Override
            protected void convert(ViewHolder viewHolder, PassengerInfo item,
                                   int position) {
                viewHolder.setText(R.id.tv_passenger_name,
                        item.name);
                // person_type "1" shows as adult. Any other value, including null, shows as child.
                if("1".equals(item.person_type)){
                    viewHolder.setText(R.id.tv_passenger_type,
                            getString(R.string.passenger_type_adult));
                }else{
                    viewHolder.setText(R.id.tv_passenger_type,
                            getString(R.string.passenger_type_child));
                }
                viewHolder.setText(R.id.tv_passenger_card_type,
                        item.identity_name);
                viewHolder.setText(R.id.tv_passenger_card_num,
                        item.identity_no);
                viewHolder.setText(R.id.tv_passenger_ticket_no,
                        item.ticket_no);
                // Both branches set the state because rows are recycled, and a reused view could
                // otherwise keep another passenger's icon.
                if (item.isSelect) {
                    viewHolder.getView(R.id.iv_passenger_select).setSelected(
                            true);
                }else {
                    viewHolder.getView(R.id.iv_passenger_select).setSelected(
                            false);
                }
            }
        };

        return mAdapter;
    }

    private void initAdapter() {
        mAdapter = getAdapter();
        lv_apply_refund.setAdapter(mAdapter);
        // The list's own checked state is not read. Selection is tracked only through isSelect.
        lv_apply_refund.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private void initListItem() {
        /**
         * 列表点击事件设置
         */
        lv_apply_refund.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageView ivSelect = (ImageView) view
                        .findViewById(R.id.iv_passenger_select);
                // Flips one passenger's flag and updates just the tapped row's icon instead of
                // redrawing the list. Because the flag is stored, convert shows the same state
                // when the row is rebound.
                if (passengersList.get(position).isSelect) {
                    ivSelect.setSelected(false);
                    passengersList.get(position).isSelect = false;
                } else {
                    ivSelect.setSelected(true);
                    passengersList.get(position).isSelect = true;
                }
                refreshSelectPsgNumList();
            }
        });
    }

    /**
     * 刷新已选择的
     */
    @SuppressLint("NewApi")
    private void refreshSelectPsgNumList() {
        int selectNum = getSelectedNum();
        // The count is rendered as HTML so that only the number is colored, for example "已选择2个"
        // with the 2 highlighted.
        tv_select_passengers_num.setText(Html.fromHtml("已选择" + "<font color=\"#ff6600\">" + selectNum + "</font>" + "个"));

        // With nothing selected the next button gets the disabled background and stops taking
        // clicks, so an empty list never reaches the submit screen.
        if (selectNum == 0) {
            tv_next_state.setBackgroundResource(R.drawable.apply_sign_not);
            tv_next_state.setClickable(false);
        } else {
            tv_next_state.setBackgroundResource(R.drawable.btn_selector_login_login);
            tv_next_state.setClickable(true);
        }

        // An empty list also matches here (0 == 0), so the select-all icon shows selected even
        // though the next button is disabled.
        if(passengersList.size()==selectNum) {
            iv_select_all.setSelected(true);
            allSelect = true;
        } else {
            iv_select_all.setSelected(false);
            allSelect = false;
        }
    }

    /**
     * 获取选中人个数
     */
    private int getSelectedNum() {
        int selectNum = 0;
        for (int i = 0; i < passengersList.size(); i++) {
            if (passengersList.get(i).isSelect) {
                selectNum++;
            }
        }
        return selectNum;
    }

    /**
     * 被选人的信息
     */
    private List<PassengerInfo> getSelectedPassengers(){
        // Builds a new list in the original order that holds only the passengers whose isSelect is
        // true.
        List<PassengerInfo> selectedPassengerInfos = new ArrayList<PassengerInfo>();
        for(int i=0;i<passengersList.size();i++){
            if(passengersList.get(i).isSelect){
                selectedPassengerInfos.add(passengersList.get(i));
            }
        }
        return selectedPassengerInfos;
    }

}
