/*
 * Shows a read-only list of passengers' ticket insurance with a status line per option. initData
 * picks the rows: the order's insurance list when the intent carries one, otherwise, for round
 * trips only, passengers from the passed list who chose at least one option. bindAdapter builds
 * rows that show status text and hide options that weren't chosen. It reuses the editing layout
 * with its save bar hidden.
 */
package com.pelrirex.xunjia.purchase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.purchase.AirOrderDetail;
import com.pelrirex.xunjia.model.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.model.purchase.InsuranceItem;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ViewHolder;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TicketInsureanceInfoActivity extends BaseActivity {
    private ListView listView;
    private CommonAdapter<InsuranceItem> adapter;
    private boolean isOneWay = true;
    /**
     * Insurance list from an order; it is used instead of ticketInsurance whenever present.
     */
    private AirOrderDetail.Insurances orderInsurances;
    private AirTicketInsurance ticketInsurance;
    private String orderStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_insureance);
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.finishActivity(TicketInsureanceInfoActivity.this);
            }

        });
    }

    @Override
    public void readIntentExtras() {
        orderStatus = getIntent().getStringExtra("order_status");
        isOneWay = getIntent().getBooleanExtra("isOneWay", true);
        orderInsurances = (AirOrderDetail.Insurances) getIntent().getSerializableExtra("insurances");
        ticketInsurance = (AirTicketInsurance) getIntent().getSerializableExtra("airTicketInsurance");
    }

    @Override
    public void initViews() {
        // The layout is shared with the editing screen; hiding the bottom bar removes its save
        // action.
        findViewById(R.id.rtly_bottom).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv_data);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.ticket_insureance_info));
    }


    @Override
    public void initData() {
        List<InsuranceItem> orderList = new ArrayList<InsuranceItem>();
        // Only round trips collect chosen passengers from ticketInsurance; a one-way trip without
        // order data shows an empty list.
        if (!isOneWay) {
            if (ticketInsurance != null && ticketInsurance.getList() != null) {
                for (InsuranceItem item : ticketInsurance.getList()) {
                    if (item.getData() != null) {
                        // Expects each passenger's options to hold at least two entries, accident
                        // first and guarantee second.
                        if (item.getData().get(0).isChoice() || item.getData().get(1).isChoice()) {
                            orderList.add(item);
                        }
                    }

                }
            }
        }

        if (orderInsurances != null) {
            bindAdapter(orderInsurances.getList());
        } else {
            bindAdapter(orderList);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Builds the adapter without attaching it; initData sets it on the list afterwards.
     */
    void bindAdapter(List<InsuranceItem> orderList) {
        adapter = new CommonAdapter<InsuranceItem>(this, R.layout.item_ticke_insurance_info, orderList) {
            @Override
            protected void convert(ViewHolder holder, InsuranceItem model, int pos) {
                holder.setText(R.id.tv_name, model.getPassenger());
                if (model.getGender() == 1) {
                    holder.setText(R.id.tv_sex, getString(R.string.boy));
                } else {
                    holder.setText(R.id.tv_sex, getString(R.string.girl));
                }
                holder.setText(R.id.tv_born, model.getBirthday());

                StringBuilder status1 = new StringBuilder();
                StringBuilder status2 = new StringBuilder();
                // Status 1 shows the policy number for accident or the extra text for guarantee,
                // falling back to the status-1 string. Statuses 2 and 3 show fixed strings. Any
                // other code shows the trip type with a count (×1 one way, ×2 round trip) and the
                // status-0 string.
                switch (model.getStatus()) {
                    case 1:
                        if (!TextUtils.isEmpty(model.getPolicy_no())) {
                            status1.append(model.getPolicy_no());
                        } else {
                            status1.append(getString(R.string.ticket_insurance_status_1));
                        }
                        if (!TextUtils.isEmpty(model.getTempString())) {
                            status2.append(model.getTempString());
                        } else {
                            status2.append(getString(R.string.ticket_insurance_status_1));
                        }
                        break;
                    case 2:
                        status1.append(getString(R.string.ticket_insurance_status_2));
                        status2.append(getString(R.string.ticket_insurance_status_2));

                        break;
                    case 3:
                        status1.append(getString(R.string.ticket_insurance_status_3));
                        status2.append(getString(R.string.ticket_insurance_status_3));
                        break;

                    default:
                        if (isOneWay) {
                            status1.append(getString(R.string.btn_text_one_way)).append("×1").append(getString(R.string.insureance_one)).append("|").append(getString(R.string.ticket_insurance_status_0));
                            status2.append(getString(R.string.btn_text_one_way)).append("×1").append(getString(R.string.insureance_one)).append("|").append(getString(R.string.ticket_insurance_status_0));
                        } else {
                            status1.append(getString(R.string.btn_text_round_way)).append("×2").append(getString(R.string.insureance_one)).append("|").append(getString(R.string.ticket_insurance_status_0));
                            status2.append(getString(R.string.btn_text_round_way)).append("×2").append(getString(R.string.insureance_one)).append("|").append(getString(R.string.ticket_insurance_status_0));

                        }
                        break;
                }

                holder.setText(R.id.tv_insurance_count, status1.toString());
                holder.setText(R.id.tv_insurance_gurantee_count, status2.toString());

                // Each option's block is shown only when that option is chosen; the guarantee
                // divider is shown or hidden with the guarantee block.
                if (model.getData() != null && model.getData().get(0).isChoice()) {
                    holder.setText(R.id.tv_insurance_type, model.getData().get(0).getShow_name());
                    holder.getView(R.id.rtly_accident).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.rtly_accident).setVisibility(View.GONE);
                }
                if (model.getData() != null && model.getData().get(1).isChoice()) {
                    holder.setText(R.id.tv_insurance_gurantee, model.getData().get(1).getShow_name());
                    holder.getView(R.id.rtyt_gurantee).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line_3).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.rtyt_gurantee).setVisibility(View.GONE);
                    holder.getView(R.id.line_3).setVisibility(View.GONE);
                }
            }
        };
    }


}
