/*
 * Shows the refund reasons for an order's tickets, lets the user pick exactly one, and posts a
 * refund application for every passed-in passenger's ticket. The reasons come from two parallel
 * resource arrays (ids and texts), which initRefundTypes turns into list rows with the first one
 * preselected. The choice is tracked twice: as an index into those arrays and as the isSelect
 * flags the adapter draws from. Submitting sends the order number, the comma-joined ticket numbers
 * and the chosen reason id. A response status of "1" opens TicketDetailActivity and closes this
 * screen; any other status only shows a failure toast.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.RefundTypeInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.TicketRefundSubmitResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketApplyRefundSubmitActivity extends BaseActivity implements OnClickListener{
    private List<PassengerInfo> passengers;
    private ListView refundTypeListView;
    private String orderNo;
    private TextView submitView;
    private BaseListAdapter<RefundTypeInfo> refundTypeAdapter;
    private List<RefundTypeInfo> refundTypes;
    /**
     * Indexes both refundTypes and reasonIds, which initRefundTypes fills in the same order; it
     * starts at 0 to match the preselected first row.
     */
    private int selectedIndex;
    /**
     * Parallel arrays: entry i of reasonIds and entry i of reasonTexts describe the same reason,
     * so reasonTexts must be at least as long as reasonIds.
     */
    private int[] reasonIds;
    private String[] reasonTexts;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_refund_submit);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast of the serialized list; both fields stay null when the activity has
            // no intent.
            passengers = (List<PassengerInfo>)intent.getSerializableExtra("passengerList");
            orderNo = intent.getStringExtra("orderNo");
        }
    }

    @Override
    public void initViews() {
        refundTypeListView = (ListView) findViewById(R.id.lvApplyRefundType);
        submitView = (TextView) findViewById(R.id.tvSubmitApplyRefund);
    }

    @Override
    public void initData() {
        // The right title-bar button is given an empty handler, so it does nothing here.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightButtonClick() {}
        });
        loadingHelper.setTitleText(R.string.ticket_apply_refund_title);
        // dataHelper is the object submitRefund later posts the request through.
        dataHelper = getLoadingDialog("");
        // Must run before initAdapter, because the adapter is built on the refundTypes list that
        // this call fills.
        initRefundTypes();
        initAdapter();
    }

    @Override
    public void initListeners() {
        submitView.setOnClickListener(this);
        initItemClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmitApplyRefund:
                // printPassengers only prints index labels to standard output; the request itself
                // is built by submitRefund.
                printPassengers();
                submitRefund();
                break;

            default:
                break;
        }
    }

    private void printPassengers(){
        if(passengers == null || passengers.size() == 0){
            return;
        }else{
            for(int i = 0; i<passengers.size(); i++){
                System.out.println("name" + i);
            }
        }
    }
    
    
    
    private void initItemClick() {
        refundTypeListView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the index and the row flags in step, then redraws so the check mark moves
                // to the tapped row.
                selectedIndex = position;
                selectRefundType(position);
                refundTypeAdapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Clears every flag before setting the tapped one, so exactly one row is selected; e.g. with
     * row 0 selected, tapping row 2 leaves only row 2 set.
     */
    private void selectRefundType(int position) {
        for(int i =0; i< refundTypes.size(); i++){
            if(refundTypes.get(i).isSelect){
                refundTypes.get(i).isSelect = false;
            }
        }
        refundTypes.get(position).isSelect = true;
    }

    private void initAdapter() {
        refundTypeAdapter = new BaseListAdapter<RefundTypeInfo>(this, R.layout.item_apply_refund_submit, refundTypes) {

            @Override
            protected void convert(ViewHolder holder, RefundTypeInfo t, int position) {
                holder.setText(R.id.tvApplyRefundType, t.type);
                // Both branches set the visibility because list rows are recycled and would
                // otherwise keep a stale check mark.
                if(t.isSelect){
                    holder.getView(R.id.ivCheckTag).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.ivCheckTag).setVisibility(View.GONE);
                }
            }
        };
        refundTypeListView.setAdapter(refundTypeAdapter);
    }
    
    private void submitRefund(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_no", orderNo);
        // action_type is always "1"; reason_id is the id at the selected position, e.g.
        // selectedIndex 2 sends the third entry of the id array.
        params.put("action_type", "1");
        params.put("ticket_no", getTicketNos());
        params.put("reason_id", ""+reasonIds[selectedIndex]);
        // The reply is handled by responseCallback below.
        dataHelper.postRequest(ApiUrls.TICKET_REFUND_APPLY, params, responseCallback, true, false);
    }
    
    private void initRefundTypes(){
        // An existing list is reused and rows are appended to it, so a second call would add every
        // reason again.
        if (refundTypes == null){
            refundTypes = new ArrayList<RefundTypeInfo>();
        }
        reasonIds = getResources().getIntArray(R.array.ticket_refund_reason_id);
        reasonTexts = getResources().getStringArray(R.array.ticket_refund_reason_string);
        for(int i = 0; i<reasonIds.length; i++){
            RefundTypeInfo info = new RefundTypeInfo();
            info.ID = reasonIds[i];
            info.type = reasonTexts[i];
            // Only the first reason starts selected, matching selectedIndex = 0 below.
            info.isSelect = (i==0?true:false);
            refundTypes.add(info);
        }
        selectedIndex = 0;
    }
    
    // Comma-separated ticket numbers of all passengers
    private String getTicketNos(){
        // Joins ticket numbers without a trailing comma: tickets A, B, C give "A,B,C"; an empty
        // list gives "".
        String str= "";
        for(int i = 0; i<passengers.size(); i++){
            if(i==passengers.size()-1){
                str += passengers.get(i).ticketNo;
            }else{
                str += passengers.get(i).ticketNo+",";
            }
        }
        return str;
    }
    
    private HttpRequest.HttpCallback responseCallback = new HttpRequest.HttpCallback() {
        
        @Override
        public void onRequestFinished() {
            
        }
        
        @Override
        public void onServiceError(int errCode) {
            // Service errors are only logged; the user sees no message.
            AppUtils.logWithTag("TicketApplyRefundSubmitActivity", "serviceError-->" + errCode);
        }
        
        @Override
        public void onSuccess(String json) {
            AppUtils.logWithTag("TicketApplyRefundSubmitActivity", "responseSuccessed-->" + json);
            TicketRefundSubmitResultInfo info = AppUtils.parseJson(json,
                    TicketRefundSubmitResultInfo.class);
            // Only status "1" counts as success; any other value shows the failure toast and keeps
            // the screen open.
            if(info.status.equals("1")){
                ToastUtils.show(getResources().getString(R.string.ticket_apply_refund_success));
                Intent intent  = new Intent(TicketApplyRefundSubmitActivity.this,TicketDetailActivity.class);
                // The detail screen is started with no extras, then this activity is finished.
                AppUtils.startActivity(TicketApplyRefundSubmitActivity.this, intent);
                AppUtils.finishActivity(TicketApplyRefundSubmitActivity.this);
            }else{
                ToastUtils.show(getResources().getString(R.string.ticket_apply_refund_fail));
            }
        }
        
        @Override
        public void onResponseError(int errCode) {
            AppUtils.logWithTag("TicketApplyRefundSubmitActivity", "responseError-->" + errCode);
        }
        
        @Override
        public void onResolveDataError(Exception e) {
            // Parse failures are only logged, so no toast appears in this case either.
            AppUtils.logWithTag("TicketApplyRefundSubmitActivity", "resolveDataError-->" + e);
        }
    };
}
