/*
 * Shows a read-only list of insured passengers for a flight order, built from objects passed in
 * the launching Intent. initParams reads the extras, initViews binds the list and the title, and
 * initData picks the rows. initData then calls initAdapter to build the adapter and attaches it to
 * the list. An order-level insurance list, when present, replaces the rows filtered from the
 * ticket insurance. The one-way flag also changes the status text drawn for each row.
 */
package com.pelrirex.xunjia.common.purchase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirOrderDetail;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsuranceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险信息
 */
public class TicketInsureanceInfoActivity extends BaseActivity {

    private ListView listView;
    private BaseListAdapter<InsuranceItem> adapter;
    private boolean oneWay = true;
    private String orderStatus = "";
    private AirOrderDetail.Insurances insurances;
    private AirTicketInsurance ticketInsurance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_insureance);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        orderStatus = this.getIntent().getStringExtra("order_status");
        // A missing "isOneWay" extra counts as one-way. Both serializable extras may be null, and
        // initData checks each before use.
        oneWay = this.getIntent().getBooleanExtra("isOneWay", true);
        insurances = (AirOrderDetail.Insurances) getIntent().getSerializableExtra("insurances");
        ticketInsurance = (AirTicketInsurance) getIntent().getSerializableExtra("airTicketInsurance");
    }

    @Override
    public void initViews() {
        // Hides the bottom bar container, so only the title and the list are shown.
        findViewById(R.id.rtly_bottom).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv_data);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.ticket_insureance_info));
    }

    @Override
    public void initData() {
        List<InsuranceItem> items = new ArrayList<InsuranceItem>();
        // Filtering runs only for round trips, so a one-way order without an insurance extra shows
        // an empty list. An item is kept when its accident entry (index 0) or its guarantee entry
        // (index 1) is chosen. A non-null data list with fewer than two entries makes get(1) throw
        // IndexOutOfBoundsException.
        if (!oneWay && ticketInsurance != null && ticketInsurance.getList() != null) {
            for (InsuranceItem item : ticketInsurance.getList()) {
                if (item.getData() != null && (item.getData().get(0).isChoice() || item.getData().get(1).isChoice())) {
                    items.add(item);
                }
            }
        }
        // Insurances from the order extra take precedence, and the filtered items are then
        // discarded.
        if (insurances != null) {
            initAdapter(insurances.getList());
        } else {
            initAdapter(items);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Replaces the adapter field, so it must run before listView.setAdapter, as initData does.
     */
    void initAdapter(List<InsuranceItem> items) {
        adapter = new BaseListAdapter<InsuranceItem>(this, R.layout.item_ticke_insurance_info, items) {
            @Override
            protected void convert(ViewHolder holder, InsuranceItem item, int position) {
                holder.setText(R.id.tv_name, item.getPassenger());
                // Only gender 1 shows the male label; any other value, including 0, shows the
                // female label.
                if (item.getGender() == 1) {
                    holder.setText(R.id.tv_sex, getString(R.string.boy));
                } else {
                    holder.setText(R.id.tv_sex, getString(R.string.girl));
                }
                holder.setText(R.id.tv_born, item.getBirthday());
                String statu = "";
                String statu1 = "";
                // Both status columns get the same text except in case 1. Any status other than 1,
                // 2 or 3 falls to default, which joins the trip label, a copy count, the
                // insureance_one text, "|" and the status_0 text. For example, a round trip with
                // status 0 gives the round-way label, then "×2", the insureance_one text, "|" and
                // the status_0 text.
                switch (item.getStatus()) {
                    default:
                        if (oneWay) {
                            statu = getString(R.string.btn_text_one_way) + "×1" + getString(R.string.insureance_one) + "|" + getString(R.string.ticket_insurance_status_0);
                            statu1 = getString(R.string.btn_text_one_way) + "×1" + getString(R.string.insureance_one) + "|" + getString(R.string.ticket_insurance_status_0);
                        } else {
                            statu = getString(R.string.btn_text_round_way) + "×2" + getString(R.string.insureance_one) + "|" + getString(R.string.ticket_insurance_status_0);
                            statu1 = getString(R.string.btn_text_round_way) + "×2" + getString(R.string.insureance_one) + "|" + getString(R.string.ticket_insurance_status_0);
                        }
                        break;
                    case 1:
                        // The first column prefers the policy number and the second prefers the
                        // temp string. Each falls back to the status_1 text when empty or null,
                        // since TextUtils.isEmpty treats null as empty.
                        if (!TextUtils.isEmpty(item.getPolicy_no())) {
                            statu = item.getPolicy_no();
                        } else {
                            statu = getString(R.string.ticket_insurance_status_1);
                        }
                        if (!TextUtils.isEmpty(item.getTempString())) {
                            statu1 = item.getTempString();
                        } else {
                            statu1 = getString(R.string.ticket_insurance_status_1);
                        }
                        break;
                    case 2:
                        statu = getString(R.string.ticket_insurance_status_2);
                        statu1 = getString(R.string.ticket_insurance_status_2);
                        break;
                    case 3:
                        statu = getString(R.string.ticket_insurance_status_3);
                        statu1 = getString(R.string.ticket_insurance_status_3);
                        break;
                }
                holder.setText(R.id.tv_insurance_count, statu);
                holder.setText(R.id.tv_insurance_gurantee_count, statu1);

                // Index 0 drives the accident row, which shows its show_name only when chosen.
                // Otherwise the row is hidden, so a recycled row view does not keep the state of a
                // previous item.
                if (item.getData() != null && item.getData().get(0).isChoice()) {
                    holder.setText(R.id.tv_insurance_type, item.getData().get(0).getShow_name());
                    holder.getView(R.id.rtly_accident).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.rtly_accident).setVisibility(View.GONE);
                }

                if (item.getData() != null && item.getData().get(1).isChoice()) {
                    holder.setText(R.id.tv_insurance_gurantee, item.getData().get(1).getShow_name());
                    // The divider line_3 is shown and hidden together with the guarantee row.
                    holder.getView(R.id.rtyt_gurantee).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line_3).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.rtyt_gurantee).setVisibility(View.GONE);
                    holder.getView(R.id.line_3).setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void initListeners() {
        // The back icon closes the screen through AppUtils.finishActivity.
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivity(TicketInsureanceInfoActivity.this);
            }
        });
    }
}
