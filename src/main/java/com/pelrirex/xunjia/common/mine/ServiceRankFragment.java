/*
 * Fetches one ranking from the server and fills a plain text list plus a line about the user's own
 * place. The needRefresh flag gates every load. It starts set, so the first onCreateView loads.
 * refresh() clears it before sending, and only failed requests set it again, so a later refresh()
 * retries after a failure but not after a success unless setNeedRefresh(true) came first. Answers
 * go through show(), which drops them once the fragment is detached.
 */
package com.pelrirex.xunjia.common.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.ServiceSort;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.ServiceSortDataItem;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ranking tab of ServiceSortActivity (type = tab position: 0 management, 1 strength, 2
 * popularity): the ranked members and the user's own place. Loads when first shown and on refresh()
 * while flagged by setNeedRefresh.
 */
public class ServiceRankFragment extends Fragment {

    private int type;
    private boolean needRefresh = true;
    private ListView listView;
    private TextView mineView;

    public static ServiceRankFragment newInstance(int type) {
        ServiceRankFragment fragment = new ServiceRankFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only arms the flag; the load itself waits for the next refresh() call.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the fragment falls back to tab 0.
        type = getArguments() == null ? 0 : getArguments().getInt("type");
        View root = inflater.inflate(R.layout.fragment_service_rank, container, false);
        listView = (ListView) root.findViewById(R.id.lvServiceRank);
        mineView = (TextView) root.findViewById(R.id.tvServiceRankMine);
        refresh();
        return root;
    }

    /** Reloads the ranking when flagged (and the view exists). */
    public void refresh() {
        // Before onCreateView there is no list to fill, so the call returns and leaves the flag
        // set for the view creation to use.
        if (!needRefresh || listView == null) {
            return;
        }
        // Cleared before sending, so a second refresh() while the request runs does not send it
        // again.
        needRefresh = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        // Without a signed-in user the uid goes out as an empty value.
        params.put("uid", UserSession.user == null ? "" : UserSession.user.uid);
        HttpRequest.send(ApiUrls.baseUrl + ApiUrls.SERVICE_RANK + "?d=android&ver=3.6&sign=", params, new HttpRequest.Sink() {
            public void deliverSuccess(String json) {
                show(AppUtils.parseJson(json, ServiceSort.class));
            }

            public void deliverHttpError(int httpCode) { needRefresh = true; }

            public void deliverStatusError(int status) { needRefresh = true; }

            public void deliverParseError(Exception e) { needRefresh = true; }

            public void deliverNoNetwork() { needRefresh = true; }
        }, false, null);
    }

    private void show(ServiceSort sort) {
        // getActivity() is null once the fragment is detached, and both the adapter and getString
        // need it, so late answers are dropped.
        if (getActivity() == null || sort == null || sort.data == null) {
            return;
        }
        List<String> rows = new ArrayList<String>();
        if (sort.data.list != null) {
            for (ServiceSortDataItem item : sort.data.list) {
                // For NO 1, name A, city B and score 95 the row reads "1. A  B  95".
                rows.add(item.NO + ". " + item.name + "  " + item.city + "  " + item.score);
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // An answer without a user entry shows the none text; otherwise the user's number and
        // score fill the format string.
        mineView.setText(sort.data.user == null ? getString(R.string.service_rank_none)
                : getString(R.string.service_rank_mine, sort.data.user.NO, sort.data.user.score));
    }
}
