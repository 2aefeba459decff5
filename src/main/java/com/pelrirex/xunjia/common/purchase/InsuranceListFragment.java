/*
 * Shows the insurances of one kind as a two-line list. newInstance stores the kind in the
 * arguments; onCreateView builds a SimpleAdapter over the rows list and starts the request, and
 * the success callback refills rows and notifies the adapter. Every failure path ends in the same
 * no-network message.
 */
package com.pelrirex.xunjia.common.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsurancesType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the insurance rules (InsuranceRuleActivity): the insurances of one kind
 * (0 = accident, 1 = delay guarantee) with their prices.
 */
public class InsuranceListFragment extends Fragment {
    private static final String KEY_TYPE = "type";

    /**
     * The adapter reads this list directly, so it is only cleared and refilled, never replaced.
     */
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private TextView emptyView;

    public static InsuranceListFragment newInstance(int type) {
        InsuranceListFragment fragment = new InsuranceListFragment();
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
        // Each row map's "name" goes to text1 and "price" to text2 of the platform's two-line
        // item.
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "price"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        loadInsurances();
        return view;
    }

    private void loadInsurances() {
        Map<String, String> params = new HashMap<String, String>();
        // Without arguments the kind falls back to 0.
        params.put("type", String.valueOf(getArguments() == null ? 0 : getArguments().getInt(KEY_TYPE)));
        final LoadingDialog loading = new LoadingDialog(getActivity(), getString(R.string.loading));
        loading.request(ApiUrls.HOST + ApiUrls.INSURANCE_TYPES, params, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                loading.dismiss();
                InsurancesType types = AppUtils.parseJson(json, InsurancesType.class);
                // Rows are cleared even when parsing gives nothing, so a reply without data
                // empties the list and shows the empty text.
                rows.clear();
                if (types != null && types.getData() != null) {
                    for (InsurancesType.TypeItem item : types.getData()) {
                        Map<String, String> row = new HashMap<String, String>();
                        row.put("name", item.getShow_name());
                        // The price follows a fullwidth yen sign, so a price of 12 shows as ￥12.
                        row.put("price", "\uffe5" + item.getPrice());
                        rows.add(row);
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty text is set on every success, even while hidden, replacing a
                // no-network message left by an earlier failure.
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                emptyView.setText(R.string.insurance_empty);
            }

            @Override
            public void onNoNetwork() {
                loading.dismiss();
                // Only the empty view changes; rows from an earlier success stay in the list
                // beneath the message.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_network);
            }

            @Override
            public void onServiceError(int code) {
                // Server, parse and response errors all reuse the no-network handling, so the user
                // sees one message for any failure.
                onNoNetwork();
            }

            @Override
            public void onParseError(Exception e) {
                onNoNetwork();
            }

            @Override
            public void onResponseError(int code) {
                onNoNetwork();
            }
        }, false, false);
    }
}
