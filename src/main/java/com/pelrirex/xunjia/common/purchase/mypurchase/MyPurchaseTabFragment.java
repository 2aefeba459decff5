/*
 * Turns one server list into a two-line Android list, leaving each subclass only the address,
 * model type, row extraction, row text, empty text and cache slot. loadData sends the user's id
 * for the first page, parses the answer into the subclass model and hands it to keep and then
 * setData. setData rebuilds both items and the adapter's row maps, so a row position also indexes
 * items. Failures and empty answers show a message in the empty view instead of rows.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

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
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One list page of "my purchases" (MyPurchaseActivity): loads its list from the server
 * (loadData), keeps the loaded model in the host's cache field (keep) and shows its rows
 * (setData) as a title and a detail line; resetView clears it while another page shows.
 */
public abstract class MyPurchaseTabFragment<T> extends Fragment {
    /**
     * The adapter reads this very list, so setData and resetView refill it in place and only
     * notify the adapter instead of building a new one.
     */
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    /**
     * Parallel to rows: the entry at a position is the model object behind the row at that
     * position.
     */
    protected List<?> items = new ArrayList<Object>();

    /** The list's address. */
    protected abstract String getUrl();

    protected abstract Class<T> getModelClass();

    /** The model's rows (null when the model carries none). */
    protected abstract List<?> getItems(T data);

    /** Title and detail of one row. */
    protected abstract String[] describe(Object item);

    /** The text shown when the list is empty. */
    protected abstract int getEmptyText();

    /** Stores the loaded model in the host's cache. */
    protected abstract void keep(MyPurchaseActivity host, T data);

    /** A tap on a row; nothing by default. */
    protected void onItemClick(Object item) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypurchase_tab, container, false);
        listView = (ListView) view.findViewById(R.id.lvMyPurchase);
        emptyView = (TextView) view.findViewById(R.id.tvMyPurchaseEmpty);
        // Each row map's title and detail fill the two text lines of the platform's two-line item
        // layout.
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions outside items are ignored, so onItemClick is only called with a model
                // object.
                if (position < items.size()) {
                    MyPurchaseTabFragment.this.onItemClick(items.get(position));
                }
            }
        });
        return view;
    }

    public void loadData() {
        // With a detached fragment or no logged-in user, no request is made and the view stays as
        // it was.
        if (getActivity() == null || UserSession.userInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserSession.userInfo.uid);
        // Only the first page of 20 rows is requested; nothing here loads further pages.
        params.put("page", "1");
        params.put("pageSize", "20");
        final LoadingDialog loading = new LoadingDialog(getActivity(), getString(R.string.loading));
        loading.request(getUrl(), params, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                loading.dismiss();
                // A parse that yields null still reaches setData, which then shows the empty text.
                T data = AppUtils.parseJson(json, getModelClass());
                // The model is cached only when the parse succeeded and the host is
                // MyPurchaseActivity.
                if (data != null && getActivity() instanceof MyPurchaseActivity) {
                    keep((MyPurchaseActivity) getActivity(), data);
                }
                setData(data);
            }

            @Override
            public void onServiceError(int code) {
                loading.dismiss();
                // Server-side and network failures show the no-network text, while other response
                // codes and parse failures show the unknown-error text.
                showEmpty(getString(R.string.no_network));
            }

            @Override
            public void onResponseError(int code) {
                loading.dismiss();
                // Error code -1 (none yet) is an empty list: its own empty text shows.
                if (-1 == code) {
                    setData(null);
                } else {
                    showEmpty(getString(R.string.unknown));
                }
            }

            @Override
            public void onParseError(Exception e) {
                loading.dismiss();
                showEmpty(getString(R.string.unknown));
            }

            @Override
            public void onNoNetwork() {
                loading.dismiss();
                showEmpty(getString(R.string.no_network));
            }
        }, true, false);
    }

    public void setData(T data) {
        List<?> list = data == null ? null : getItems(data);
        // A null model or null row list becomes a fresh empty list, so the click guard and the
        // loop need no null checks.
        items = list == null ? new ArrayList<Object>() : list;
        rows.clear();
        for (Object item : items) {
            // describe must return at least two strings: index 0 is the title and index 1 the
            // detail.
            String[] text = describe(item);
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", text[0]);
            row.put("detail", text[1]);
            rows.add(row);
        }
        // Before onCreateView there is no adapter. The rows are still filled and appear once the
        // adapter is built over the same list, but the empty view is not updated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // An empty result shows the subclass's empty text; any rows hide the empty view.
            showEmpty(rows.isEmpty() ? getString(getEmptyText()) : null);
        }
    }

    public void resetView() {
        // Clears rows and items but leaves the empty view's text and visibility as they were.
        items = new ArrayList<Object>();
        rows.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmpty(String text) {
        if (emptyView != null) {
            emptyView.setText(text == null ? "" : text);
            // null hides the view; any text, even an empty one, shows it.
            emptyView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
