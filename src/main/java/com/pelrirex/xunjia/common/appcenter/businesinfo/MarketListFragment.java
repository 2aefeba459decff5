/*
 * Fetches posts page by page from the market list address and shows them in a list with an
 * empty-text view. reload starts again at page 1 and raises a generation counter, so replies to
 * older requests are dropped. Scrolling to the end asks for the next page while more may exist and
 * no request is out. Each request carries the type, an optional sub type, the host screen's area
 * text and the logged-in uid. A success on page 1 replaces the list, and later pages append to it.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModel;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModelDataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the market screen (AskPriceActivity): the posts of one kind (1 inquiry, 2 tail
 * order, 3 promotion), narrowed to a sub type and to the areas chosen on the screen, ten a page.
 * A row's share button hands the post to the screen's share.
 */
public class MarketListFragment extends Fragment {
    private static final String ARG_SECTION = "section";
    private static final int PAGE_SIZE = 10;

    /**
     * Sent as the "type" parameter; it stays 0 here unless a subclass sets it.
     */
    protected int type;
    protected String subType = "";
    /**
     * Starts true so that the first onViewCreated loads page 1.
     */
    private boolean needReload = true;
    private boolean loading;
    private boolean hasMore;
    private int page = 1;
    /**
     * Counts reloads; a reply is kept only if no reload happened after its request went out.
     */
    private int generation;
    private final List<XunjiaModelDataItem> items = new ArrayList<XunjiaModelDataItem>();
    private ListView listView;
    private TextView emptyView;
    private PostAdapter adapter;
    private HttpRequester requester;

    protected static <T extends MarketListFragment> T withSection(T fragment, int section) {
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_market_list, container, false);
        listView = (ListView) root.findViewById(R.id.lvMarket);
        emptyView = (TextView) root.findViewById(R.id.tvMarketEmpty);
        adapter = new PostAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible, e.g. first 5 + visible 5 >= total 10. The
                // total > 0 check keeps an empty list from loading by itself, and the loading flag
                // keeps repeated scroll events from asking for the same page twice.
                if (total > 0 && first + visible >= total && hasMore && !loading) {
                    load();
                }
            }
        });
        // Requests go through this requester, so load must not run before onCreateView.
        requester = new HttpRequester(getActivity());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadIfNeeded();
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    /** Loads the first page again when the list was marked stale (and its view exists). */
    public void reloadIfNeeded() {
        // listView is null until the view is created, so a stale mark set earlier is acted on
        // here.
        if (needReload && listView != null) {
            reload();
        }
    }

    public void reload() {
        // If called before the view exists, it only marks the list stale, and onViewCreated loads
        // it later.
        if (listView == null) {
            needReload = true;
            return;
        }
        // Raising the generation first makes any reply still on its way for the old filter be
        // ignored.
        generation++;
        page = 1;
        load();
    }

    /** Shows only the posts of the sub type ("" = all) from the first page on. */
    protected void showSubType(String subType) {
        this.subType = subType;
        reload();
    }

    private void load() {
        loading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        // An empty sub type means no filter, so the parameter is left out.
        if (subType.length() > 0) {
            params.put("stype", subType);
        }
        Activity activity = getActivity();
        // The area filter is sent only when the fragment is hosted by the market screen; any other
        // host gets posts of all areas.
        if (activity instanceof AskPriceActivity) {
            params.put("area", ((AskPriceActivity) activity).buildAreaParam());
        }
        if (UserSession.userInfo != null) {
            params.put("uid", UserSession.userInfo.uid);
        }
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        // Copied so the callback knows which page and which generation this reply answers, even
        // after the fields have moved on.
        final int requested = page;
        final int requestGeneration = generation;
        requester.request(ApiUrls.BASE_URL + ApiUrls.marketInfoList, params, new ApiRequestHelper.ApiCallback() {
            @Override
            public void onSuccess(String json) {
                // A stale reply returns before touching loading, items or page, because the newer
                // request owns those fields.
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                XunjiaModel model = CommUtil.fromJson(json, XunjiaModel.class);
                // Page 1 replaces the list, so posts of an older filter or sub type vanish only
                // once new data has arrived.
                if (requested == 1) {
                    items.clear();
                }
                if (model != null && model.data != null && model.data.list != null) {
                    items.addAll(model.data.list);
                    // A full page of 10 means there may be more. For example, 10 posts set page to
                    // 2 and allow another load, while 7 posts stop the paging.
                    hasMore = model.data.list.size() == PAGE_SIZE;
                } else {
                    hasMore = false;
                }
                // The page is derived from the page that was answered rather than incremented, so
                // it stays right when replies arrive after a reload.
                page = requested + 1;
                needReload = false;
                showItems();
            }

            @Override
            public void onNoNetwork() {
                failed();
            }

            @Override
            public void onServiceError(int code) {
                failed();
            }

            @Override
            public void onBusinessError(int code) {
                failed();
            }

            @Override
            public void onParseError(Exception e) {
                failed();
            }
        }, requested == 1, false);
    }

    /**
     * Any error stops paging until the next reload, and the rows already shown stay.
     */
    private void failed() {
        loading = false;
        hasMore = false;
        showItems();
    }

    private void showItems() {
        adapter.notifyDataSetChanged();
        // The empty text shows whenever the list holds nothing, after either success or failure.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class PostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_post, parent, false);
            }
            final XunjiaModelDataItem item = items.get(position);
            // The poster's user name wins; without a user or a user name, the post's own name is
            // shown.
            String name = item.user != null && item.user.name != null ? item.user.name : item.name;
            ((TextView) convertView.findViewById(R.id.tvBusiName)).setText(name);
            ((TextView) convertView.findViewById(R.id.tvBusiContent)).setText(item.content);
            ((TextView) convertView.findViewById(R.id.tvBusiTime)).setText(item.createAt);
            // The listener is set on every bind so that a recycled row shares the post it now
            // shows. With any other host the tap does nothing.
            convertView.findViewById(R.id.tvBusiShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof AskPriceActivity) {
                        ((AskPriceActivity) getActivity()).onShareItem(item);
                    }
                }
            });
            return convertView;
        }
    }
}
