/*
 * Loads one tab's travel lines and shows them as two-line rows. onCreateView wires a SimpleAdapter
 * over rows and a click handler over lines, then requests the lines; the success callback rebuilds
 * both lists together so a row's position indexes the matching line. Network and server errors
 * show the no-network text, parse and response errors the no-data text.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.purchase.entities.purchase.TravelLineInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of HotAndProfitActivity: the hot lines (type 0, most booked first) or the profitable
 * lines (type 1, highest rebate first) of the host's zone; a tap opens the line page.
 */
public class TicketListFragment extends Fragment {
    private static final String KEY_TYPE = "type";

    /**
     * rows and lines are filled in the same loop and must keep the same order and size, since a
     * click at position N reads lines.get(N).
     */
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private final List<TravelLineInfo.TravelLineItem> lines = new ArrayList<TravelLineInfo.TravelLineItem>();
    private SimpleAdapter adapter;
    private TextView emptyView;

    public static TicketListFragment newInstance(int type) {
        TicketListFragment fragment = new TicketListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypurchase_tab, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lvMyPurchase);
        emptyView = (TextView) view.findViewById(R.id.tvMyPurchaseEmpty);
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The line is looked up by row position, which works because rows is built
                // one-to-one from lines.
                TravelLineInfo.TravelLineItem line = lines.get(position);
                Intent intent = new Intent(getActivity(), PurchaseMain.class);
                intent.putExtra("mUrl", line.getUrl());
                intent.putExtra("serializable", line.getId());
                startActivity(intent);
            }
        });
        loadLines();
        return view;
    }

    private void loadLines() {
        Map<String, String> params = new HashMap<String, String>();
        // Missing arguments default to type 0.
        params.put("type", String.valueOf(getArguments() == null ? 0 : getArguments().getInt(KEY_TYPE)));
        // zone_id is only sent when the host is HotAndProfitActivity; under any other host the
        // request goes without it.
        if (getActivity() instanceof HotAndProfitActivity) {
            params.put("zone_id", String.valueOf(((HotAndProfitActivity) getActivity()).getZoneId()));
        }
        final LoadingDialog loading = new LoadingDialog(getActivity(), getString(R.string.loading));
        loading.request(ApiUrls.API_HOST + ApiUrls.TRAVEL_LINE_PATH, params, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                loading.dismiss();
                TravelLineInfo info = AppUtils.parseJson(json, TravelLineInfo.class);
                // Both lists are cleared before refilling, so a reply without data leaves the tab
                // empty.
                lines.clear();
                rows.clear();
                if (info != null && info.getData() != null) {
                    lines.addAll(info.getData().getList());
                }
                for (TravelLineInfo.TravelLineItem line : lines) {
                    Map<String, String> row = new HashMap<String, String>();
                    // A line named X from city Y shows as "[" then Y, the from-city label and "]",
                    // followed by X.
                    row.put("name", "[" + line.getFrom_cityname() + getString(R.string.from_city) + "]" + line.getName());
                    // The detail joins a fullwidth yen sign, the price and the qi label, two
                    // spaces, then the order count and its label.
                    row.put("detail", "\uffe5" + line.getPrice() + getString(R.string.qi) + "  "
                            + line.getOrder_num() + getString(R.string.tv_order));
                    rows.add(row);
                }
                adapter.notifyDataSetChanged();
                // The no-data text is set on every success, so a no-network message from an
                // earlier failure is replaced.
                emptyView.setText(R.string.data_null_travel_tip);
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNoNetwork() {
                loading.dismiss();
                // Earlier rows are left in place; only the empty view switches to the no-network
                // text.
                emptyView.setText(R.string.no_network);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onServiceError(int code) {
                // Service errors count as no network.
                onNoNetwork();
            }

            @Override
            public void onParseError(Exception e) {
                // Parse and response errors show the no-data text instead, without clearing
                // earlier rows.
                loading.dismiss();
                emptyView.setText(R.string.data_null_travel_tip);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponseError(int code) {
                loading.dismiss();
                emptyView.setText(R.string.data_null_travel_tip);
                emptyView.setVisibility(View.VISIBLE);
            }
        }, false, false);
    }
}
