/*
 * Shows a paged list of message recipients that the server finds for the group-message filters
 * passed in the Intent, adds local SMS contacts at the end, lets the user uncheck or recheck each
 * one, and passes the result on to PublishGroupMsgActivity. initParams builds the local entries,
 * initData wires the adapter and asks for the first page, and each successful response appends to
 * serverUsers and rebuilds displayUsers as serverUsers followed by unregistUsers. Item clicks keep
 * checkedCount, unregistCount and excludedUsers in step. confirmSelection re-reads the original
 * extras, adds the exclusions, the counts and the checked phone numbers, and opens the publish
 * screen.
 */
package com.pelrirex.xunjia.common.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.entities.GroupMsgFilter;
import com.pelrirex.xunjia.common.message.entities.GroupMsgInfo;
import com.pelrirex.xunjia.common.message.entities.GroupMsgSelectInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishGroupMsgSelectListActivity extends BaseActivity
        implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout alertLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private TextView numText;
    private TextView confirmButton;

    private AlertDialog loadingDialog;
    private LoadingDialog tipHelper;
    /**
     * Bound to displayUsers itself, so changing that list and calling notifyDataSetChanged is how
     * the rows are refreshed.
     */
    private BaseListAdapter<GroupMsgSelectInfo.GroupMsgSelectObjectInfo> adapter;


    private int totalCost = 0;
    /**
     * Number of server-found recipients still checked: the server total less excludedUsers. Local
     * SMS entries are counted separately in unregistCount.
     */
    private int checkedCount = 0;
    /**
     * Total pages, computed from the server's postNum and perPage. Next pages are requested only
     * while this is greater than pageIndex.
     */
    private int pageCount = 0;
    /**
     * Sent as the page size on the first request, then replaced by the server's value on each
     * response.
     */
    private int perPage = 20;
    /**
     * One-based page number sent as "page". It is raised before a request and lowered again by
     * restorePageIndex if the request fails.
     */
    private int pageIndex = 1;

    /**
     * Grows by one page per successful response and is never cleared, so it holds every server
     * user loaded so far, in page order.
     */
    private List<GroupMsgSelectInfo.GroupMsgSelectObjectInfo> serverUsers = new ArrayList<>();
    /**
     * Server users the user has unchecked. They are sent as excludeUIDs and subtracted from
     * postNum on every response.
     */
    private List<GroupMsgSelectInfo.GroupMsgSelectObjectInfo> excludedUsers = new ArrayList<>();

    /**
     * Starts from the smsListSize extra, not from the number of names, then moves up and down as
     * local entries are toggled.
     */
    private int unregistCount = 0;
    private List<GroupMsgSelectInfo.GroupMsgSelectObjectInfo> unregistUsers = new ArrayList<>();

    /**
     * Always serverUsers followed by unregistUsers, so any index at or past serverUsers.size() is
     * a local SMS entry. confirmSelection relies on that offset.
     */
    private List<GroupMsgSelectInfo.GroupMsgSelectObjectInfo> displayUsers = new ArrayList<>();

    /**
     * 获取Intent，用于跳转
     *
     * @param context
     * @param extras          群发参数
     * @param contactsData    可能的通讯录联系人选择对象
     * @param entityList      可能的通讯录名片选择对象
     * @param smsList         可能的短信群发对象
     * @param sendMsgList     可能的一般名片信息
     * @param areasSelId      可能的群发地区筛选对象
     * @param busiTypeSelInfo 可能的群发业务类型筛选对象
     * @param positionSelInfo 可能的群发岗位筛选对象
     * @return intent
     */
    public static Intent createSelectionIntent(Context context,
                                               Map<String, String> extras,
                                               ContactsData contactsData,
                                               List<PhoneNumInfo> entityList,
                                               List<PhoneNumInfo> smsList,
                                               List<PhoneNumInfo> sendMsgList,
                                               List<String> areasSelId,
                                               List<GroupMsgFilter> busiTypeSelInfo,
                                               List<GroupMsgFilter> positionSelInfo) {

        // extras must not be null. A key missing from it yields a null extra, which
        // confirmSelection later reads back as the text "null".
        Intent intent = new Intent(context, PublishGroupMsgSelectListActivity.class);
        intent.putExtra("areas", extras.get("areas"));
        intent.putExtra("busiType", extras.get("busiType"));
        intent.putExtra("position", extras.get("position"));
        intent.putExtra("checkedChoiceAreasNames", extras.get("checkedChoiceAreasNames"));
        intent.putExtra("checkedChoiceBusiTypeNames", extras.get("checkedChoiceBusiTypeNames"));
        intent.putExtra("checkedChoicePositionNames", extras.get("checkedChoicePositionNames"));
        intent.putExtra("jifen", extras.get("jifen"));
        intent.putExtra("contactUIDs", extras.get("contactUIDs"));
        intent.putExtra("addressUIDs", extras.get("addressUIDs"));

        intent.putExtra("peerSumNum", extras.get("peerSumNum"));

        if (extras.containsKey("phoneNums")) {
            // 带附加短信群发内容
            intent.putExtra("phoneNums", extras.get("phoneNums"));
            intent.putExtra("phoneNames", extras.get("phoneNames"));
            intent.putExtra("smsListSize", extras.get("smsListSize"));
        }

        if (extras.containsKey("IsLastImageLocal")) {
            // 带最近群发内容
            intent.putExtra("lastContent", extras.get("lastContent"));
            intent.putExtra("lastImageUrl", extras.get("lastImageUrl"));
            intent.putExtra("IsLastImageLocal", extras.get("IsLastImageLocal"));
        }

        if (contactsData != null) {
            intent.putExtra("checkedContact", contactsData);
        }

        // smsList and sendMsgList are attached only when entityList is present, even if they are
        // non-null themselves.
        if (entityList != null) {
            intent.putExtra("checkedAddressList", (Serializable) entityList);
            intent.putExtra("smsList", (Serializable) smsList);
            intent.putExtra("sendMsgList", (Serializable) sendMsgList);
        }

        // The business-type and position filters travel only together with the area selection.
        if (areasSelId != null) {
            intent.putExtra("mAreasChoice", (Serializable) areasSelId);
            intent.putExtra("mTravelBusitype", (Serializable) busiTypeSelInfo);
            intent.putExtra("mTravelPositions", (Serializable) positionSelInfo);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so any view lookup that it triggers
        // finds its views.
        setContentView(R.layout.activity_publish_group_msg_select_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(this, "PublishGroupMsgSelectListActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this, "PublishGroupMsgSelectListActivity");
    }

    @Override
    public void initParams() {
        // Each name from the comma-separated phoneNames becomes one checked row. All of them share
        // the uid marker "unregist_uid", which is how the rest of the class tells local entries
        // from server users.
        if (getIntent().hasExtra("phoneNums")) {
            // 带附加短信群发内容
            unregistCount = Integer.parseInt(getIntent().getStringExtra("smsListSize"));
            String[] phoneNames = getIntent().getStringExtra("phoneNames").split(",");

            for (int i = 0; i < phoneNames.length; i++) {
                final GroupMsgSelectInfo temp = new GroupMsgSelectInfo();

                final GroupMsgSelectInfo.GroupMsgSelectObjectInfo selectInfo = temp.new GroupMsgSelectObjectInfo();
                selectInfo.uid = "unregist_uid";
                selectInfo.name = phoneNames[i];
                selectInfo.position = "";
                selectInfo.avatar = "";
                selectInfo.company = getResources().getString(R.string.publish_groupmsg_select_list_company);
                selectInfo.BusiType = getResources().getString(R.string.publish_groupmsg_select_list_type);
                selectInfo.isCheck = true;

                unregistUsers.add(selectInfo);
            }
        }
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleText = (TextView) findViewById(R.id.tvTitle);

        alertLayout = (LinearLayout) findViewById(R.id.llAlert);

        pullListView = (PullToRefreshListView) findViewById(R.id.ptrlvSelectObject);
        listView = pullListView.getRefreshableView();

        numText = (TextView) findViewById(R.id.tvNum);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
    }

    @Override
    public void initData() {
        titleText.setText(getResources().getString(R.string.publish_groupmsg_select_list_title));
        showCheckedCount(0);

        // Confirm stays disabled and grey until the first page arrives. onSuccess enables it.
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundColor(getResources().getColor(R.color.bg_dividing_gray));

        tipHelper = new LoadingDialog(this);
        tipHelper.setAlertEnabled(true);
        tipHelper.setAlertLayout(alertLayout);

        // Pull gestures are off. Further pages load only through the last-item-visible listener
        // below.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);

        initAdapter();
        loadCostDetail();
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: postNum 45 and perPage 20 give pageCount 3, so pages 2 and 3 are
                // fetched as the end of the list comes into view, and then loading stops.
                if (pageCount > pageIndex) {
                    pageIndex++;
                    loadCostDetail();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.logDebug("PublishGroupMsgSelectListActivity", "选项点击 ： " + id);

                // ListView counts header rows in position, so the adapter row id is used as the
                // index into displayUsers.
                final GroupMsgSelectInfo.GroupMsgSelectObjectInfo temp =
                        displayUsers.get((int) id);
                final ImageView checkbox = (ImageView) view.findViewById(R.id.ivCheck);

                // Unchecking a server user adds it to excludedUsers and rechecking removes the
                // same object, so each user appears there at most once. Local entries change only
                // unregistCount.
                if (temp.isCheck) {
                    temp.isCheck = false;
                    if ("unregist_uid".equals(temp.uid)) {
                        // 若已选本地联系人
                        unregistCount--;
                        displayUsers.get((int) id).isCheck = false;
                    } else {
                        // 若已选服务端检索到的联系人
                        checkedCount--;
                        excludedUsers.add(temp);
                    }
                } else {
                    temp.isCheck = true;
                    if ("unregist_uid".equals(temp.uid)) {
                        // 若已选本地联系人
                        unregistCount++;
                        displayUsers.get((int) id).isCheck = true;
                    } else {
                        // 若已选服务端检索到的联系人
                        checkedCount++;
                        excludedUsers.remove(temp);
                    }
                }

                showCheckedCount(checkedCount + unregistCount);
                // Only the clicked row's checkbox is updated. The adapter is not notified, and
                // convert reads isCheck when a row is rebuilt.
                checkbox.setSelected(temp.isCheck);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.goBack(this);
                break;
            case R.id.tvConfirm:
                confirmSelection();
                break;
            default:
                break;
        }
    }

    private void confirmSelection() {
        Map<String, String> extrasData = new HashMap<>();

        // Appending "" turns a missing extra into the text "null" instead of a null value.
        extrasData.put("areas", getIntent().getStringExtra("areas") + "");
        extrasData.put("busiType", getIntent().getStringExtra("busiType") + "");
        extrasData.put("position", getIntent().getStringExtra("position") + "");
        extrasData.put("checkedChoiceAreasNames", getIntent().getStringExtra("checkedChoiceAreasNames") + "");
        extrasData.put("checkedChoiceBusiTypeNames", getIntent().getStringExtra("checkedChoiceBusiTypeNames") + "");
        extrasData.put("checkedChoicePositionNames", getIntent().getStringExtra("checkedChoicePositionNames") + "");
        extrasData.put("jifen", getIntent().getStringExtra("jifen") + "");
        extrasData.put("contactUIDs", getIntent().getStringExtra("contactUIDs") + "");
        extrasData.put("addressUIDs", getIntent().getStringExtra("addressUIDs") + "");

        // peerSumNum and jifenSumNum count only checked server users. Local SMS entries are passed
        // separately through smsListSize.
        extrasData.put("peerSumNum", checkedCount + "");
        // Throws NumberFormatException if jifen is absent or not numeric.
        int jifen = Integer.parseInt(getIntent().getStringExtra("jifen"));
        if (excludedUsers != null && excludedUsers.size() > 0) {
            String uids = "";
            for (GroupMsgSelectInfo.GroupMsgSelectObjectInfo user : excludedUsers) {
                uids += user.uid + ",";
            }
            if (uids.length() > 0) {
                // Joins the excluded uids with commas and drops the trailing one, so "a,b,"
                // becomes "a,b".
                extrasData.put("excludeUIDs", uids.substring(0, uids.length() - 1) + "");
            }
        } else {
            extrasData.put("excludeUIDs", "");
        }

        // 计算群发总积分费用
        extrasData.put("jifenSumNum", jifen * checkedCount + "");

        // When every local entry is unchecked, phoneNums and smsListSize are left out of the
        // extras altogether.
        if (unregistCount > 0) {
            // 说明有附加短信
            String[] phoneNums = getIntent().getStringExtra("phoneNums").split(";");
            String phoneNames = "";
            for (int i = serverUsers.size(); i < displayUsers.size(); i++) {
                if (displayUsers.get(i).isCheck) {
                    // Example: with 40 server users, display index 41 is the second local entry
                    // and maps to phoneNums[1].
                    phoneNames += phoneNums[i - serverUsers.size()] + ",";
                }
            }
            if (phoneNames.length() > 0) {
                extrasData.put("phoneNums", phoneNames.substring(0, phoneNames.length() - 1) + "");
                extrasData.put("smsListSize", unregistCount + "");
            }
        }

        if (getIntent().hasExtra("IsLastImageLocal")) {
            // 带最近群发内容
            extrasData.put("lastContent", getIntent().getStringExtra("lastContent"));
            extrasData.put("lastImageUrl", getIntent().getStringExtra("lastImageUrl"));
            extrasData.put("IsLastImageLocal", getIntent().getStringExtra("IsLastImageLocal"));
        }

        ContactsData contactsData = null;
        if (getIntent().hasExtra("checkedContact")) {
            contactsData = (ContactsData) getIntent().getSerializableExtra("checkedContact");
        }

        List<PhoneNumInfo> entityList = null;
        List<PhoneNumInfo> smsList = null;
        List<PhoneNumInfo> nullList = null;
        // The address and SMS lists are read only when checkedAddressList is present; otherwise they
        // go on as null.
        if (getIntent().hasExtra("checkedAddressList")) {
            entityList = (List<PhoneNumInfo>) getIntent().getSerializableExtra("checkedAddressList");
            smsList = (List<PhoneNumInfo>) getIntent().getSerializableExtra("smsList");
            nullList = (List<PhoneNumInfo>) getIntent().getSerializableExtra("sendMsgList");
        }


        // These default to empty lists, not null, when no area selection came in. The address
        // lists above stay null.
        List<String> nullSelInfo = new ArrayList<>();
        List<GroupMsgFilter> nullBusiTypeInfo = new ArrayList<>();
        List<GroupMsgFilter> nullPositionInfo = new ArrayList<>();
        if (getIntent().hasExtra("mAreasChoice")) {
            nullSelInfo = (List<String>) getIntent().getSerializableExtra("mAreasChoice");
            nullBusiTypeInfo = (List<GroupMsgFilter>) getIntent().getSerializableExtra("mTravelBusitype");
            nullPositionInfo = (List<GroupMsgFilter>) getIntent().getSerializableExtra("mTravelPositions");
        }

        // The transition is set before startActivity so that it applies to this launch.
        AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
        startActivity(PublishGroupMsgActivity.createSelectionIntent(this,
                extrasData,
                contactsData,
                entityList,
                smsList,
                nullList,
                nullSelInfo,
                nullBusiTypeInfo,
                nullPositionInfo));
    }

    private void showCheckedCount(int count) {
        String temp = String.format(getResources().getString(
                R.string.publish_groupmsg_select_checked), count);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(temp);
        // Colors from index 4 up to two characters before the end, which covers the formatted
        // count only if the string resource keeps exactly that many characters before and after
        // it.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_light)), 4, temp.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        numText.setText(builder);
    }

    private void initAdapter() {
        adapter = new BaseListAdapter<GroupMsgSelectInfo.GroupMsgSelectObjectInfo>(
                this,
                R.layout.item_check_groupmsg_select_object_list,
                displayUsers) {
            @Override
            protected void convert(ViewHolder helper, GroupMsgSelectInfo.GroupMsgSelectObjectInfo item, int mPosition) {
                // Server users get an avatar URL built from their uid. Local entries and rows
                // without a uid get an empty URL and show ic_personal.
                helper.setImageUrl(R.id.ivPersonalIcon,
                        (item.uid != null) ?
                                ("unregist_uid".equals(item.uid) ? "" :
                                        AppUtils.formatUrl(item.uid, ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png"))
                                : "", R.drawable.ic_personal, true);
                AppUtils.logVerbose("PublishGroupMsgSelectListActivity", "name: " + item.name);
                helper.setText(R.id.tvName, item.name);
                helper.setText(R.id.tvPosition, item.position);
                helper.setText(R.id.tvCompany, item.company);
                helper.setText(R.id.tvType, item.BusiType);

                helper.getView(R.id.ivCheck).setSelected(item.isCheck);
            }
        };

        listView.setAdapter(adapter);
    }

    private void loadCostDetail() {
        AppUtils.logInfo("PublishGroupMsgSelectListActivity", "group_msg_cost_detail");

        // Each request shows the dialog, and every callback branch below dismisses it.
        showLoadingDialog();

        if (getIntent() != null) {
            Map<String, String> postData = new HashMap<>();
            // Sends the same filter extras that were used to open this screen, plus the page to
            // fetch.
            postData.put("areas", getIntent().getStringExtra("areas") + "");
            postData.put("busiType", getIntent().getStringExtra("busiType") + "");
            postData.put("position", getIntent().getStringExtra("position") + "");
            postData.put("jifen", getIntent().getStringExtra("jifen") + "");
            postData.put("contactUIDs", getIntent().getStringExtra("contactUIDs") + "");
            postData.put("addressUIDs", getIntent().getStringExtra("addressUIDs") + "");
            postData.put("page", pageIndex + "");
            postData.put("perPage", perPage + "");

            tipHelper.sendRequest(ApiUrls.BASE_URL + ApiUrls.GROUP_MSG_COST_DETAIL,
                    postData,
                    httpCallback,
                    true,
                    false);
        }
    }

    private HttpRequest.HttpCallback httpCallback = new HttpRequest.HttpCallback() {
        @Override
        @SuppressLint("NewApi")
        public void onSuccess(String response) {
            AppUtils.logInfo("PublishGroupMsgSelectListActivity", "response_json_string = " + response);

            GroupMsgInfo info = AppUtils.parseJson(response, GroupMsgInfo.class);

            // Example: postNum 45 with 2 users unchecked earlier gives checkedCount 43, whichever
            // page this response is for.
            totalCost = Integer.parseInt(info.data.costJifen);
            // Every page response sets checkedCount to the server's postNum less the users
            // unchecked before. excludedUsers is kept as it is.
            checkedCount = Integer.parseInt(info.data.postNum) - excludedUsers.size();
            // perPage and pageIndex are overwritten with the server's values, so the next request
            // follows the server's paging.
            perPage = Integer.parseInt(info.data.perPage);
            pageIndex = Integer.parseInt(info.data.page);
            // Ceiling division: postNum 45, perPage 20 gives 44 / 20 + 1 = 3. postNum 0 gives (-1)
            // / 20 + 1 = 1, since Java division truncates toward zero.
            pageCount = (Integer.parseInt(info.data.postNum) - 1) / Integer.parseInt(info.data.perPage) + 1;

            for (int i = 0; i < info.data.user_list.size(); i++) {
                // Every newly loaded user starts checked. Earlier exclusions apply to objects
                // already in serverUsers.
                info.data.user_list.get(i).isCheck = true;
            }

            serverUsers.addAll(info.data.user_list);

            // Rebuilt from scratch so the local entries stay after all server users once a new
            // page is appended.
            displayUsers.clear();
            if (serverUsers != null) {
                displayUsers.addAll(serverUsers);
            }
            if (unregistUsers != null) {
                displayUsers.addAll(unregistUsers);
            }

            // The footer and counter are refreshed one second later through uiHandler, not right
            // away.
            adapter.notifyDataSetChanged();
            // 延时刷新列表状态
            uiHandler.sendEmptyMessageDelayed(101, 1000);

            confirmButton.setEnabled(true);
            confirmButton.setBackground(getResources().getDrawable(
                    R.drawable.btn_selector_login_login));

            dismissLoadingDialog();
        }

        @Override
        public void onError(int stateCode) {
            restorePageIndex();
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(int stateCode) {
            restorePageIndex();
            dismissLoadingDialog();
        }

        @Override
        public void onException(Exception e) {
            restorePageIndex();
            dismissLoadingDialog();
        }

        @Override
        public void onNetworkError() {
            restorePageIndex();
            dismissLoadingDialog();
        }
    };

    /**
     * Lowers pageIndex only when at least one page has loaded, so a failed first request stays on
     * page 1. Example: a failed page 2 drops back to 1, and the next last-item-visible event asks
     * for page 2 again.
     */
    private void restorePageIndex() {
        if (serverUsers.size() > 0) {
            pageIndex--;
        }
    }

    /**
     * A Handler built with no Looper attaches to the looper of the thread that creates the
     * activity, so refreshListState runs on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    refreshListState();

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Clearing the field makes the next showLoadingDialog build a new dialog.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reuses the dialog while it is still open, so back-to-back requests do not stack dialogs.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = AppUtils.createLoadingDialog(this, "");
        }

        loadingDialog.show();
    }

    private void refreshListState() {
        // 根据当前页数和总页数判断列表是否已到头，进而刷新footer的状态
        showCheckedCount(checkedCount + unregistCount);

        pullListView.hideFooter();
        // Runs only if the server returned page 0. It sets stackFromBottom on and then off again.
        if (pageIndex == 0) {
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);
        }

        // With no pages or no server users the footer stays hidden.
        if (pageCount == 0 || serverUsers.size() == 0) {
            return;
        }

        if (listView.getCount() != 0) {
            // More pages left shows the "more" footer. On the last page, everything fitting in
            // fewer than perPage users hides it. Example: 15 users and perPage 20 hide the footer,
            // while 45 users over 3 pages show "no more".
            if (pageCount > pageIndex) {
                pullListView.showFooterMore();
            } else {
                if (serverUsers.size() < perPage) {
                    pullListView.hideFooter();
                } else {
                    pullListView.showFooterNoMore();
                }
            }
        }
    }
}
