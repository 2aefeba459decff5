/*
 * Shows a paged list of account transactions. onCreate reads the expected record total from the
 * Intent, builds the list and adapter, and requests page one. Each successful response appends its
 * records to the records list, then posts refresh and check-load messages to the handler, which
 * notifies the adapter and decides from recordTotal whether another page exists. Scrolling to the
 * last item requests the next page only when no load is in flight and hasMore is set, and a
 * message sent after every request outcome clears the loading flag. Tapping a row expands it and
 * collapses every other row.
 */
package com.pelrirex.xunjia.purchase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.model.purchase.AccountInfo;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AppSession;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.util.DateFormatter;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinancialRecordActivity extends OrderBaseActivity {

    private TitleBar titleBar;
    private PullToRefreshListView recordList;
    protected AccountInfo accountInfo;

    private DataLoader loader;

    private LinearLayout errorLayout, emptyLayout;

    /**
     * Expected number of records, read from the "record_total" extra and 0 when absent;
     * updateLoadState compares it with the adapter count to decide whether more pages remain.
     */
    private int recordTotal;

    private BaseListAdapter<AccountInfo.Record> adapter;

    private String[] recordTypeNames;

    /**
     * Page number sent with the next request; starts at 1 and only advances in updateLoadState
     * after a page that leaves more to load.
     */
    private int pageIndex = 1;
    /**
     * True while a scroll-triggered request is outstanding, which blocks duplicate page requests;
     * the msgLoadDone message resets it.
     */
    private boolean loading = false;
    /**
     * Starts false, so reaching the end of the list requests nothing until updateLoadState has run
     * after the first successful page.
     */
    private boolean hasMore;
    // the records
    private List<AccountInfo.Record> records = new ArrayList<AccountInfo.Record>(6);

    private final int msgRefresh = 1;
    private final int msgLoadDone = 2;
    private final int msgCheckLoad = 3;
    /**
     * Messages are handled in the order they were sent, so after a page arrives the adapter
     * refresh runs before the load-state check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgRefresh:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case msgLoadDone:
                    loading = false;
                    break;
                case msgCheckLoad:
                    updateLoadState();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_record);
        AppUtil.log("FinancialRecordActivity", "onCreate");

        readExtras();

        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onLeftClick() {

            }
        });

        titleBar.setTitle(getString(R.string.account_record));
        loader = new DataLoader(this, "");
        loader.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
        // No retry is offered here: the retry action hides the loading view and closes the
        // activity.
        loader.setListener(new DataLoader.LoaderListener() {

            @Override
            public void onRetry() {

                loader.hideLoading();
                AppUtil.finishActivity(FinancialRecordActivity.this);
            }
        });

        findPageViews();
        initList();
        bindListeners();
    }

    private void bindListeners() {

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Keeps at most one row expanded: the tapped row flips and all others are cleared.
            // With three records and none checked, tapping index 1 gives false, true, false, and
            // tapping it again gives all false.
            void toggleChecked(int position) {

                int size = records.size();

                for (int index = 0; index < size; index++) {

                    if (position == index) {

                        records.get(index).checked = !records.get(index).checked;
                    } else {

                        records.get(index).checked = false;
                    }
                }

                handler.sendEmptyMessage(msgRefresh);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Subtracts one so that list position 1 maps to records index 0; position 0 maps
                // to -1, which matches no record and so collapses every row.
                toggleChecked(position - 1);
            }
        });

        recordList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

                // loading blocks a second request while one is pending, and hasMore stays false
                // once updateLoadState finds the total reached.
                if (!loading && hasMore) {

                    loading = true;
                    requestRecords();
                }
            }
        });
    }

    private void initAdapter() {

        // The adapter is given the records list, and the three bind helpers below fill each row.
        adapter = new BaseListAdapter<AccountInfo.Record>(this,
                R.layout.item_jiaoyi_record, records) {

            @Override
            protected void convert(ViewHolder holder, final AccountInfo.Record item,
                                   int position) {

                bindTime(holder, item, position);
                bindBalance(holder, item);
                bindNote(holder, item);
            }

            private void bindNote(ViewHolder holder, AccountInfo.Record item) {

                holder.setChecked(R.id.tvNote, item.checked);
                holder.setChecked(R.id.vIJRGrap1, item.checked);
                holder.setText(R.id.tvNote, item.note);
                ((TextView) holder.getView(R.id.tvNote)).setTextColor(getResources().getColor(
                        R.color.text_black_light));
            }

            @SuppressLint("ResourceAsColor")
			private void bindBalance(ViewHolder holder, AccountInfo.Record item) {

                TextView tvBalance = (TextView) holder.getView(R.id.tvBalance);
                tvBalance.setBackgroundResource(com.pelrirex.xunjia.R.color.white);
                // textBuilder is shared, so it is emptied before each row's text is built.
                textBuilder.delete(0, textBuilder.length());
                // type_balance 0 gets a minus sign and the first color, 1 gets a plus sign and the
                // second color, and any other value gets no sign and no color change.
                if (item.type_balance == 0) {

                    tvBalance.setTextColor(getResources().getColor(R.color.record_balance_color));
                    textBuilder.append("-");
                } else if (item.type_balance == 1) {

                    tvBalance.setTextColor(getResources().getColor(R.color.record_balance_color1));
                    textBuilder.append("+");
                }

                // The balance is formatted with the order_detail_total_price pattern after the
                // sign, so for type_balance 1 the text is "+" followed by that formatted amount.
                textBuilder.append(String.format(getString(R.string.order_detail_total_price),
                        item.balance));
                tvBalance.setText(textBuilder.toString().trim());
            }

            @SuppressLint("ResourceAsColor")
			private void bindTime(ViewHolder holder, final AccountInfo.Record item, int position) {

                TextView tvTime = (TextView) holder.getView(R.id.tvTime);
                tvTime.setBackgroundResource(com.pelrirex.xunjia.R.color.white);
                tvTime.setTextColor(getResources().getColor(R.color.text_black_light));
                tvTime.setText(DateFormatter.format(item.createTime));

                // The left icon shows the expanded state: financial_zk when checked, financial_sq
                // otherwise.
                if (item.checked) {

                    tvTime.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.financial_zk, 0, 0, 0);
                } else {

                    tvTime.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.financial_sq, 0, 0, 0);
                }

                TextView tvType = (TextView) holder.getView(R.id.tvType);
                tvType.setBackgroundResource(com.pelrirex.xunjia.R.color.white);
                tvType.setTextColor(getResources().getColor(R.color.text_black_light));
                // item.type is used directly as an index, so it must lie within the records_names
                // array.
                tvType.setText(recordTypeNames[item.type]);
            }
        };

        recordList.setAdapter(adapter);
    }

    private void initList() {

        recordTypeNames = getResources().getStringArray(R.array.records_names);
        // Pull-to-refresh gestures are turned off, so new data arrives only through last-item
        // paging.
        recordList.setMode(PullToRefreshBase.Mode.DISABLED);
        initAdapter();
        // Requests the first page without setting loading; the scroll guard applies only to later
        // pages.
        requestRecords();
    }

    private void requestRecords() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageIndex));
        // Each request asks for ten records.
        params.put("pageSize", String.valueOf(10));

        loader.requestData(ApiUrls.baseUrl + ApiUrls.FINANCIAL_RECORD_LIST + "?d=android&ver=3.6&sign=",
                params, new ApiRequest.ApiCallback() {

                    @Override
                    public void onServiceError() {

                        // Every failure callback hides the loader, shows an alert layout and sends
                        // msgLoadDone, so a later scroll can trigger a new request.
                        AppUtil.log("FinancialRecordActivity", "serviceError");
                        loader.hideLoading();
                        setLayoutVisible(emptyLayout, true);
                        handler.sendEmptyMessage(msgLoadDone);
                    }

                    @Override
                    public void onSuccess(String response) {

                        AppUtil.log("FinancialRecordActivity", "responseSuccessed:" + response);
                        loader.hideLoading();
                        // parseResult runs before msgLoadDone is sent, so its refresh and check
                        // messages are queued ahead of the one that clears loading.
                        parseResult(response);
                        handler.sendEmptyMessage(msgLoadDone);
                    }

                    private void parseResult(String response) {

                        try {

                            // An empty response is only logged: no layout changes and no records
                            // are added.
                            if (!TextUtils.isEmpty(response)) {

                                accountInfo = AppUtil.parseJson(response, AccountInfo.class);

                                // A response without data shows the empty layout; otherwise both
                                // alert layouts are hidden.
                                if (accountInfo.data == null) {

                                    setLayoutVisible(emptyLayout, true);
                                } else {

                                    setLayoutVisible(emptyLayout, false);
                                    setLayoutVisible(errorLayout, false);
                                    // Records are appended, not replaced, so pages pile up in the
                                    // order they arrive.
                                    records.addAll(accountInfo.data.list);
                                    handler.sendEmptyMessage(msgRefresh);
                                    handler.sendEmptyMessage(msgCheckLoad);
                                }
                            } else {

                                AppUtil.log("FinancialRecordActivity", "the result is empty.");
                            }
                        } catch (Exception e) {
                            // Any exception thrown while parsing or while adding the list lands
                            // here and shows the empty layout.
                            AppUtil.log("FinancialRecordActivity", "resolveDataError" + e);
                            setLayoutVisible(emptyLayout, true);
                        }
                    }

                    @Override
                    public void onResponseError(String response) {

                        AppUtil.log("FinancialRecordActivity", "responseError:" + response);
                        loader.hideLoading();
                        setLayoutVisible(emptyLayout, true);
                        handler.sendEmptyMessage(msgLoadDone);
                    }

                    @Override
                    public void onParseError(Exception e) {

                        AppUtil.log("FinancialRecordActivity", "resolveDataError" + e);
                        loader.hideLoading();
                        setLayoutVisible(emptyLayout, true);
                        handler.sendEmptyMessage(msgLoadDone);
                    }

                    @Override
                    public void onNoNetwork() {

                        AppUtil.log("FinancialRecordActivity", "noNetWorkError");
                        loader.hideLoading();
                        // Only the no-network case shows errorLayout; the other failures show
                        // emptyLayout.
                        setLayoutVisible(errorLayout, true);
                        handler.sendEmptyMessage(msgLoadDone);
                    }
                });
    }

    private void updateLoadState() {

        // With no logged-in user the footer is hidden and paging stops.
        if (AppSession.user != null) {

            // When compareCount returns false the no-more footer is shown and paging ends;
            // otherwise pageIndex moves to the next page and the more footer is shown.
            if (!AppUtil.compareCount(String.valueOf(recordTotal),
                    adapter.getCount())) {

                hasMore = false;
                recordList.showFooterNoMore();
            } else {

                pageIndex++;
                recordList.showFooterMore();
                hasMore = true;
            }
        } else {

            recordList.hideFooter();
            hasMore = false;
        }
    }

    @Override
    protected void setLayoutVisible(LinearLayout layout, boolean visible) {

        // Null layouts are ignored, and GONE removes the view from the layout rather than only
        // hiding it.
        if (layout != null)
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void readExtras() {

        recordTotal = getIntent().getIntExtra("record_total", 0);
    }

    private void findPageViews() {

        recordList = (PullToRefreshListView) findViewById(R.id.prlvRecord);
        errorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        emptyLayout = (LinearLayout) findViewById(R.id.llNullData);
    }

    @Override
    protected void onResume() {

        super.onResume();
        AppUtil.log("FinancialRecordActivity", "onResume");
		// Page tracking starts here and ends in onPause, so each visible period counts as one page
		// view.
		Analytics.onPageStart(this, "FinancialRecordActivity");
    }

    @Override
    protected void onPause() {

        super.onPause();
        AppUtil.log("FinancialRecordActivity", "onPause");
		Analytics.onPageEnd(this, "FinancialRecordActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.log("FinancialRecordActivity", "onDestroy");
    }
}
