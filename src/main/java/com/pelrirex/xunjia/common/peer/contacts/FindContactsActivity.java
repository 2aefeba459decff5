/*
 * Searches contacts by keyword and shows paged results in a list. A keyboard search or a pull on
 * the list resets pageIndex to "0" and calls loadContacts, which sends page_index, keyword and uid
 * to the contacts endpoint. The shared callback fills the adapter, and each of its outcomes ends
 * by posting message 2, whose handler stops the refresh indicator and updates the footer.
 * updateFooter copies the server's next_page into pageIndex and sets hasMore, so reaching the last
 * row requests the following page. Errors appear as an overlay over an empty list, or as a toast
 * above existing rows.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResult;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FindContactsActivity extends BaseActivity implements View.OnClickListener {
    // variables
    private EditText keywordInput;
    private ImageView clearButton;
    private Button cancelButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private BaseListAdapter<SearchContactsResultDataItem> adapter;
    private PullToRefreshLayout refreshLayout;
    /**
     * Page requested by the next loadContacts call; "0" means the first page, which makes the
     * callback clear the list. After each load, updateFooter replaces it with the server's next
     * page.
     */
    private String pageIndex;
    /**
     * next_page value from the latest successful response; "0" marks the last page.
     */
    private String nextPage;
    private LinearLayout errorView;
    /**
     * True while the footer offers more results; it gates loading more when the last row becomes
     * visible.
     */
    private boolean hasMore;
    /**
     * Total reported by the server for the latest first page, taken before the signed-in user's
     * own entry is subtracted.
     */
    private String totalCount = "";
    private final String logTag = "jda";
    /**
     * The second check reads the field's own text and settles the result: the clear icon ends
     * visible when there is text and gone when the field is empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!"".equals(s)) {
                clearButton.setVisibility(View.VISIBLE);
            }
            if (("").equals(keywordInput.getText().toString())) {
                clearButton.setVisibility(View.GONE);
            }

        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override public void afterTextChanged(Editable s) {}

    };
    private HttpCallback requestCallback = new HttpCallback() {

        @Override public void onSuccess(String responseBody) {
            SearchContactsResult result = AppUtils.fromJson(responseBody, SearchContactsResult.class);
            // Only a first-page response resets the list and filters out the signed-in user's own
            // entry; later pages are appended as they arrive.
            if (pageIndex.equals("0")) {
                adapter.clear();
                totalCount = result.data.total;
                for (SearchContactsResultDataItem searchContactsResultDataItem : result.data.list) {
                    if (UserSession.userInfo != null && !TextUtils.isEmpty(UserSession.userInfo.uid)) {
                        if (UserSession.userInfo.uid.equals(searchContactsResultDataItem.uid)) {
                            // Removes only the first match, and the loop breaks at once so
                            // iteration does not go on over the list it just changed. The reported
                            // total drops by one, so "12" becomes "11"; Integer.valueOf throws if
                            // total is not a number.
                            result.data.list.remove(searchContactsResultDataItem);
                            result.data.total = String.valueOf(Integer.valueOf(totalCount) - 1);
                            break;
                        }
                    }
                }
            }
            // Kept for the footer update that runs when the handler processes message 2.
            nextPage = result.data.next_page;
            adapter.addAll(result.data.list);
            hideErrorView();
            stopRefreshing();
        }

        @Override public void onFailure(Exception e) {
            stopRefreshing();
            showServiceError();
        }

        // A first-page empty answer still clears the old rows. Only errorCode -1 shows the
        // empty-result notice; other codes just stop the refresh.
        @Override public void onEmpty(int errorCode) {
            if (pageIndex.equals("0")) {
                adapter.clear();
            }
            stopRefreshing();
            if (errorCode == -1) {
                showEmptyResult();
            }
        }

        @Override public void onNoNetwork() {
            stopRefreshing();
            // With no rows, the whole list area is covered by the no-network overlay; otherwise a
            // toast keeps the existing results visible.
            if (adapter.getCount() == 0) {
                getOverlayView(FindContactsActivity.this, errorView, -1).show(null);
            } else {
                ToastUtils2.showToast(FindContactsActivity.this, R.string.no_network, errorView);
            }
        }

        @Override public void onError(int errorCode) {
            showServiceError();
            stopRefreshing();
        }
    };

    @Override public void initParams() {}

    @Override public void initViews() {
        // The layout is set here rather than in onCreate, so every lookup below depends on this
        // call running first.
        setContentView(R.layout.activity_find_contacts);
        keywordInput = (EditText) this.findViewById(R.id.edit_find_contacts_content);
        clearButton = (ImageView) this.findViewById(R.id.img_find_contacts_clear);
        cancelButton = (Button) this.findViewById(R.id.btn_find_contacts_cancle);
        refreshListView = (PullToRefreshListView) this.findViewById(R.id.pulllistv_find_contacts);
        listView = refreshListView.getRefreshableView();
        refreshLayout = (PullToRefreshLayout) this.findViewById(R.id.pull2ref_find_contacts);
        errorView = (LinearLayout) this.findViewById(R.id.llErrorView);
    }

    @Override public void initData() {
        // The list's own pull mode is turned off because pull-to-refresh is handled by the
        // ActionBarPullToRefresh layout set up below.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new BaseListAdapter<SearchContactsResultDataItem>(this,
                R.layout.item_contacts_country) {

            @Override protected void convert(ViewHolder vh, final SearchContactsResultDataItem item, int position) {
                bindBasicInfo(vh, item, position);
                bindActions(vh, item);
            }

            private void bindActions(ViewHolder vh, final SearchContactsResultDataItem item) {
                vh.getView(R.id.ibtnMsg).setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        Analytics.trackClick(FindContactsActivity.this, "XABAt", "名录电话");
                        AnimUtils.setEnterExitAnim(R.anim.slide_in_right, R.anim.alpha_out_left);
                        startActivity(MessageChatAcitivty.createIntent(FindContactsActivity.this, item.uid,
                                item.name, item.auth_flag, item.relation));
                    }
                });
                vh.getView(R.id.llHomePage).setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        Analytics.trackClick(FindContactsActivity.this, "XABAt", "名录进主页");
                        AppUtils.startActivitySafe(FindContactsActivity.this, OtherHomePageActivity
                                .createIntent(FindContactsActivity.this, item.uid));
                    }
                });
            }

            private void bindBasicInfo(ViewHolder vh, final SearchContactsResultDataItem item, int position) {
                vh.setText(R.id.tvName, item.name);
                vh.setText(R.id.tvPosition, item.position);
                bindDepartment(vh, item);
                bindBusiType(vh, item);
                bindCompany(vh, item);
                // The avatar is loaded only when the item has a uid. Its URL is formatted from the
                // uid and the photo path under ApiUrls.baseUrl, and ic_mine_def is passed as the
                // default image.
                if (!TextUtils.isEmpty(item.uid)) {
                    String imageUrl = AppUtils.format(item.uid,
                            ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png");
                    ImageLoader.display(vh.getView(R.id.iv_item_contacts_country), imageUrl,
                            R.id.iv_item_contacts_country, 0, false, R.drawable.ic_mine_def);
                }

            }

            private void bindCompany(final ViewHolder vh, final SearchContactsResultDataItem item) {
                vh.setText(R.id.tvCompany, stripFilterTags(item.company));
            }

            private void bindBusiType(final ViewHolder vh, final SearchContactsResultDataItem item) {
                // The business-type tag is shown only for non-empty values of at most two
                // characters; any other value hides it explicitly.
                if (!TextUtils.isEmpty(item.busi_type) && (item.busi_type.length() <= 2)) {
                    vh.getView(R.id.tvBusyType).setVisibility(View.VISIBLE);
                    vh.setText(R.id.tvBusyType, item.busi_type);
                } else {
                    vh.getView(R.id.tvBusyType).setVisibility(View.GONE);
                }
            }

            private void bindDepartment(final ViewHolder vh, final SearchContactsResultDataItem item) {
                if (!TextUtils.isEmpty(item.department)) {
                    vh.getView(R.id.tvDepartment).setVisibility(View.VISIBLE);
                    vh.setText(R.id.tvDepartment, item.department);

                } else {
                    vh.getView(R.id.tvDepartment).setVisibility(View.GONE);
                }
            }

            /**
             * 去掉公司名中第一个匹配的过滤标签
             */
            private String stripFilterTags(String company) {
                // Tags are checked in array order and the first one contained in the name wins.
                // String.replace then removes every occurrence of that tag, and later tags are not
                // checked even if they are present.
                final String[] filterTags = getResources().getStringArray(R.array.conatcts_filter_tag);
                for (String fitler : filterTags) {
                    if (company.contains(fitler)) {
                        return company.replace(fitler, "");
                    }
                }
                return company;
            }
        };
        refreshListView.setAdapter(adapter);

        // setupPullload
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).listener(new OnRefreshListener() {

            // A pull restarts the search at page 0 so the callback replaces the list.
            @Override public void onRefreshStarted(View view) {
                AppUtils.logInfo(logTag, "开始刷新");
                pageIndex = "0";
                loadContacts();
            }
        }).setup(refreshLayout);
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override public void onLastItemVisible() {
                // loadContacts switches the refresh indicator on, so the isRefreshing check stops
                // a second request while one is running; hasMore turns false after the last page
                // or an empty list.
                if (hasMore && !refreshLayout.isRefreshing()) {
                    AppUtils.logInfo(logTag, "开始请求加载更多");
                    loadContacts();
                }

            }
        });

    }

    /**
     * 键盘的搜索监听事件
     */
    @Override public void initListeners() {
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME search action and a hardware Enter key-down, with a null
                // check because event can be null for soft keyboard actions. The keyboard is
                // hidden, the search restarts at page 0, and returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
                                .getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
                    pageIndex = "0";
                    loadContacts();
                    return true;
                }
                return false;
            }

        });
        keywordInput.addTextChangedListener(textWatcher);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_find_contacts_clear:
                keywordInput.setText("");
                break;
            // Cancel only hides the keyboard and leaves the text and results as they are.
            case R.id.btn_find_contacts_cancle:
                AppUtils.hideKeyboard(this);
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    public void loadContacts() {
        // Setting the indicator first marks a request as running, which onLastItemVisible checks.
        // The keyword is sent only when it is non-empty, and uid only when a user is signed in.
        refreshLayout.setRefreshing(true);
        Map<String, String> candidates = new HashMap<String, String>();
        candidates.put("page_index", pageIndex);
        if (!TextUtils.isEmpty(keywordInput.getText().toString())) candidates.put("keyword",
                keywordInput.getText().toString());
        if (UserSession.userInfo != null) candidates.put("uid", UserSession.userInfo.uid);
        getLoadingDialog(null).request(ApiUrls.baseUrl + ApiUrls.contactsPath, candidates,
                requestCallback, true, false);
    }

    private void onPageLoaded() {
        if (pageIndex.equals("0")) {
            // For a first page, stackFromBottom is set to true and then back to false, so it
            // always ends false; each change requests a new layout of the list with the fresh
            // rows.
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);

        }
        // Runs after every response, failed ones included, so the footer is recomputed from
        // whatever nextPage last held.
        updateFooter(nextPage);
    }

    /**
     * The parameter shadows the field and carries the next page. If the list is empty, the footer
     * is hidden, hasMore turns false and pageIndex is left unchanged; if the parameter is null,
     * nothing changes. "0" shows the no-more footer, and any other value, such as "3", shows the
     * more footer and sets hasMore; in both of these cases the field takes the value, so the next
     * load asks for page 3.
     */
    private void updateFooter(String pageIndex) {
        if (adapter.getCount() == 0) {
            hasMore = false;
            refreshListView.hideFooter();
        } else {
            if (pageIndex == null) return;
            if (pageIndex.equals("0")) {
                hasMore = false;
                refreshListView.showFooterNoMore();
            } else {
                refreshListView.showFooterMore();
                hasMore = true;
            }
            this.pageIndex = pageIndex;
        }
    }

    /**
     * 结束刷新
     */
    private void stopRefreshing() {
        // Posts message 2; the handler then ends the refresh and calls onPageLoaded on the main
        // thread.
        handler.sendEmptyMessage(2);
    }

    /**
     * 显示服务器错误
     */
    private void showServiceError() {
        ToastUtils2.showToast(this, R.string.error_service, errorView);
    }

    /**
     * 显示搜索结果为空
     */
    private void showEmptyResult() {
        // An overlay with the empty message covers an empty list, and a toast is used when rows
        // are already shown.
        if (adapter.getCount() == 0) {
            String msg = getResources().getString(R.string.error_result_empty);
            getOverlayView(this, errorView, -1).show(msg, null);
        } else {
            ToastUtils2.showToast(this, R.string.error_result_empty, errorView);
        }
    }

    /**
     * 隐藏错误窗口
     */
    private void hideErrorView() {
        getOverlayView(this, errorView, -1).hide();
    }

    /**
     * Created during construction on the main thread and bound to its looper, so message 2 is
     * handled there; the pull indicator is completed before onPageLoaded reads the new adapter
     * count.
     */
    Handler handler = new Handler() {

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    refreshLayout.setRefreshComplete();
                    onPageLoaded();
                    break;
            }
        }

    };

}
