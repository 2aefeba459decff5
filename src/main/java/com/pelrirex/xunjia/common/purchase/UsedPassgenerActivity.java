/*
 * Shows the signed-in user's saved passengers in a multiple-choice list and forwards the checked
 * ones to the ticket passenger screen, or deletes them on the server. The data comes from a POST
 * carrying the user's uid. Each row's select icon mirrors the ListView's checked state. The title
 * bar's right button toggles edit mode: there the confirm button deletes the checked passengers,
 * removes them locally and hands them to AddPassgenerActivity and TicketPassgenerActivity when
 * those are on the ActivityStack. Outside edit mode, confirm turns the checked rows into
 * PassengerInfo objects. If any of them has a valid identity number and the chosen fare policy
 * lacks child support, the user first picks a policy in TicketPolicyActivity, and the result
 * returns through onActivityResult under request codes 1 to 3.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassenger;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassengerListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已用乘机人
 */
@SuppressLint("ResourceAsColor")
public class UsedPassgenerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 是否处于编辑状态
     */
    private boolean editMode = false;

    /** 选中数量及确认按钮 **/
    private TextView checkedNumText, confirmText;

    /** 选中的乘机人 **/
    private List<PassengerInfo> selectedPassengers;

    /**
     * Runs in multiple-choice mode; its checked item ids are used directly as indexes into the
     * adapter's data, so they must equal row positions.
     */
    private ListView passengerListView;

    /**
     * 乘机人adapter
     */
    private BaseListAdapter<UsedPassenger> passengerAdapter;

    /**
     * 返回的数据
     */
    private UsedPassengerListModel passengerListModel;

    /**
     * 证件类型名称
     */
    private String[] cardNames;

    /** 弹出区域 **/
    private LinearLayout alterLayout;

    /**
     * 操作类型
     */
    private int operateType;

    /**
     * 启动时传入的操作类型
     */
    private int originalOperateType;

    /**
     * Flight fields copied from the launch intent in initParams and written back onto outgoing
     * intents by putFlightExtras.
     */
    private String fromCode, toCode, airCode, airNo, bunk, airTime, fare;
    /**
     * One-way fare policy; its support_child flag decides whether confirm proceeds or asks for a
     * policy change, and a request 1 result replaces it.
     */
    private AirTicketPolicy.Policy checkPolicy;
    private boolean oneWay = false, roundTrip = false;
    /**
     * Round-trip policies, read as index 0 for the outbound leg and index 1 for the return leg;
     * applyPolicyChanges replaces entries in place.
     */
    private List<AirTicketPolicy.Policy> checkPolicies;
    /**
     * Set by removeSelectedFromAdapter after a delete and passed on by notifyOpenActivities.
     */
    private List<UsedPassenger> selectedUsedPassengers;

    /**
     * -1 means no change pending; 0 means only the outbound policy needs replacing, 1 only the
     * return policy, 2 both.
     */
    private int policyChangeType = -1;
    private RelativeLayout policyChangeLayout;
    private TextView policyChangeText;
    /**
     * Used only when both legs need a change: 0 means the next tap opens the outbound page, 1 the
     * return page.
     */
    private int policyChangeStep = 0;
    /**
     * Replacement policies picked on the request 2 and 3 pages; a null one leaves the matching
     * checkPolicies entry as it was.
     */
    private AirTicketPolicy.Policy goPolicy, returnPolicy;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from the one-way policy dialog, 2 from the outbound page and 3 from the
        // return page.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // On OK the picked policy becomes the one later sent by putFlightExtras.
                    checkPolicy = (AirTicketPolicy.Policy) data.getSerializableExtra("checkPolicy");
                    AppUtils.logD("UsedPassgenerActivity", "返点-->" + checkPolicy.policy_rebate + "结算价-->" + checkPolicy.price);

                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    goPolicy = (AirTicketPolicy.Policy) data.getSerializableExtra("checkPolicy");
                    AppUtils.logD("UsedPassgenerActivity", "去返点-->" + goPolicy.policy_rebate + "结算价-->" + goPolicy.price);
                    // With only the outbound leg to change, the confirm dialog can show as soon as
                    // this result arrives.
                    if (policyChangeType == 0) {
                        showPolicyConfirmDialog();
                    }
                }
                // These two lines run even when the page was cancelled, so with type 2 the next
                // tap on the prompt opens the return page.
                policyChangeText.setText(getResources().getString(R.string.passenger_policy_change_return));
                policyChangeStep = 1;
                break;
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    returnPolicy = (AirTicketPolicy.Policy) data.getSerializableExtra("checkPolicy");
                    AppUtils.logD("UsedPassgenerActivity", "返返点-->" + returnPolicy.policy_rebate + "结算价-->" + returnPolicy.price);
                    // For types 1 and 2, the return page is the last step, so its result opens the
                    // confirm dialog.
                    if (policyChangeType == 1 || policyChangeType == 2) {
                        showPolicyConfirmDialog();
                    }
                }
                policyChangeStep = 0;
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activty_used_passgener);
        AppUtils.logD("UsedPassgenerActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Registered under the class's simple name so other screens can find it; onDestroy removes
        // the same key.
        ActivityStack.getInstance().addActivity(UsedPassgenerActivity.class.getSimpleName(), this);

    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        // Defaults to 0; the launch value is kept in originalOperateType so updateConfirmButton
        // can restore it once nothing is checked.
        operateType = intent.getIntExtra("operateType", 0);
        originalOperateType = operateType;

        checkPolicy = (AirTicketPolicy.Policy) intent.getSerializableExtra("checkPolicy");
        fromCode = intent.getStringExtra("from_code");
        toCode = intent.getStringExtra("to_code");
        airCode = intent.getStringExtra("aircode");
        airNo = intent.getStringExtra("airno");
        bunk = intent.getStringExtra("bunk");
        airTime = intent.getStringExtra("airtime");
        fare = intent.getStringExtra("fare");

        oneWay = intent.getBooleanExtra("isOneWay", false);
        roundTrip = intent.getBooleanExtra("isRoundTrip", false);
        // Unchecked cast of the serialized list; later code expects at least two entries, outbound
        // then return.
        checkPolicies = (List<AirTicketPolicy.Policy>) intent.getSerializableExtra("checkPolicies");
    }

    @Override
    public void initViews() {
        passengerListView = (ListView) findViewById(R.id.pelvContacts);
        confirmText = (TextView) findViewById(R.id.tvConfirm);
        checkedNumText = (TextView) findViewById(R.id.tvNum);
        alterLayout = (LinearLayout) findViewById(R.id.llAlter);
        policyChangeLayout = (RelativeLayout) findViewById(R.id.rlPolicyChange);
        policyChangeText = (TextView) findViewById(R.id.tv_policy_change_operation);

    }

    @Override
    public void initData() {
        setupTitleBar();
        cardNames = getResources().getStringArray(R.array.card_names);
        setupListAdapter();
        // Requests in loadPassengers and deletePassengers post through this helper, so it must be
        // set up before loadPassengers runs.
        dataHelper = getLoadingDialog(getString(R.string.loading));
        dataHelper.setAlertLayout(alterLayout);

        // With nothing checked yet, this shows a count of 0 and leaves confirm disabled.
        updateCheckedCount();
        loadPassengers();
    }


    /**
     *  清除所有选中状态
     */
    private void clearListSelection() {
        // 重置可见项的选中图标
        for (int i = 0; i < passengerListView.getChildCount(); i++) {
            // clearChoices does not redraw rows already on screen, so their icons are reset by
            // hand; rows drawn later get their state from getView.
            passengerListView.getChildAt(i).findViewById(R.id.ivSelect).setSelected(false);
        }
        // 清除选择
        passengerListView.clearChoices();
        // With the count now zero, this also restores operateType and disables confirm.
        updateCheckedCount();
    }


    /**
     *  更新空状态view
     */
    private void refreshEmptyView() {
        // Swaps the title bar's right button label between an edit label and another string
        // resource, depending on whether the list is empty.
        if (passengerAdapter.getData().isEmpty()) {
            findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
            loadingHelper.setRightButton(R.string.empty, R.drawable.transparent, getResources().getColor(R.color.white));
        } else {
            loadingHelper.setRightButton(R.string.edit_filter_btn, R.drawable.transparent, getResources().getColor(R.color.white));
            findViewById(R.id.llEmpty).setVisibility(View.GONE);
        }
    }

    /**
     *  切换编辑状态
     */
    private void toggleEditMode() {
        // Leaving edit mode restores the confirm label; entering it relabels confirm for deletion.
        if (editMode) {
            loadingHelper.setRightButton(R.string.edit_filter_btn, R.drawable.transparent, getResources().getColor(R.color.white));
            confirmText.setText(R.string.confirm);
            editMode = false;
        } else {
            loadingHelper.setRightButton(R.string.ticket_give_up_edit, R.drawable.transparent, getResources().getColor(R.color.white));
            confirmText.setText(R.string.upload_detial_delete);
            editMode = true;
        }
        // 清除选择
        clearListSelection();
    }

    /**
     *  设置标题栏
     */
    private void setupTitleBar() {
        // The returned title bar is kept in loadingHelper; the right button drives edit mode.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightButtonClick() {
                toggleEditMode();
            }
        });
        loadingHelper.setRightButton(R.string.edit_filter_btn, R.drawable.transparent, getResources().getColor(R.color.white));
        loadingHelper.setTitle(R.string.ticket_used_passgener_label);
    }

    /**
     *  初始化已用乘机人信息列表
     */
    private void setupListAdapter() {
        // Each row shows the passenger's name and identity number.
        passengerAdapter = new BaseListAdapter<UsedPassenger>(this, R.layout.item_used_passgener) {

            @Override
            protected void convert(ViewHolder holder, UsedPassenger data, int position) {
                holder.setText(R.id.tvPassengerName, data.name);
                holder.setText(R.id.tvPassengerCardNum, data.identity_no);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Rows are recycled, so the select icon is set from the ListView's check state on
                // every bind rather than kept in the view.
                view.findViewById(R.id.ivSelect).setSelected(passengerListView.isItemChecked(position));
                return view;
            }
        };
        passengerListView.setAdapter(passengerAdapter);
        // Multiple-choice mode makes the ListView track the checked rows that the other methods
        // read.
        passengerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void initListeners() {
        confirmText.setOnClickListener(this);

        passengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
                // In multiple-choice mode the ListView toggles the row's check state and marks the
                // row view activated before this listener runs, so isActivated gives the new
                // state.
                if (view.isActivated()) {
                    ivSelect.setSelected(true);
                } else {
                    ivSelect.setSelected(false);
                }
                updateCheckedCount();
            }
        });
        policyChangeText.setOnClickListener(this);
    }

    /**
     *  加载数据
     */
    private void bindPassengerList() {
        // A failed parse (null model) or a total of 0 leaves the adapter's current rows in place.
        if (passengerListModel == null || passengerListModel.data.total <= 0) {
            return;
        }
        passengerAdapter.clear();
        passengerAdapter.addAll(passengerListModel.data.list);
    }

    /**
     *  更新选中数量显示
     */
    @SuppressLint("NewApi")
    private void updateCheckedCount() {
        // The count goes into the contacts_checked_num format string, and confirm's state is
        // updated from the same count.
        int count = passengerListView.getCheckedItemCount();
        checkedNumText.setText(String.format(getString(R.string.contacts_checked_num), count));
        updateConfirmButton();
    }

    /**
     * 删除乘机人
     */
    private void deletePassengers() {
        Map<String, String> args = new HashMap<String, String>();
        // Reads UserSession.user without a check, so a signed-in user is required.
        args.put("uid", UserSession.user.uid);
        String ids = buildSelectedIds();
        args.put("ids", ids);

        AppUtils.logD("UsedPassgenerActivity", "删除  " + ids);

        dataHelper.postRequest(ApiUrls.DELETE_USED_PASSENGERS, args, deleteCallback, true, false);
    }

    HttpRequest.HttpCallback deleteCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onError(int error) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onSuccess(String result) {
            AppUtils.logD("UsedPassgenerActivity", result);
            dataHelper.dismissLoading();
            // Must run before toggleEditMode, which clears the checked ids this step reads.
            removeSelectedFromAdapter();
            toggleEditMode();
            refreshEmptyView();

            // notify AddPassgenerActivity & TicketPassgenerActivity
            notifyOpenActivities();
        }

        @Override
        public void onServerError(int i) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onException(Exception e) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onNetworkError() {
            dataHelper.dismissLoading();
        }
    };

    /**
     *  删除选中项
     */
    @SuppressLint("NewApi")
    private void removeSelectedFromAdapter() {
        // All rows are collected first and then removed by object; removing by index inside the
        // loop would shift the positions the later ids point to.
        long[] selectedIds = passengerListView.getCheckItemIds();
        // 构造选中列表
        List<UsedPassenger> removedList = new ArrayList<UsedPassenger>(passengerListView.getCheckedItemCount());
        for (int i = 0; i < selectedIds.length; i++) {
            UsedPassenger info = passengerAdapter.getData().get((int) selectedIds[i]);
            removedList.add(info);
        }
        selectedUsedPassengers = removedList;

        // 更新页面列表
        for (UsedPassenger info : removedList) {
            passengerAdapter.remove(info);
        }
    }


    /**
     *  更新确认按钮布局及状态
     */
    @SuppressLint("NewApi")
    private void updateConfirmButton() {
        // No checked rows restores the launch operateType and disables confirm; one or more sets
        // operateType to 1 and enables it.
        if (passengerListView.getCheckedItemCount() == 0) {
            operateType = originalOperateType;
            confirmText.setBackgroundResource(R.drawable.apply_sign_not);
            confirmText.setClickable(false);
        } else {
            operateType = 1;
            confirmText.setBackgroundResource(R.drawable.btn_selector_login_login);
            confirmText.setClickable(true);
        }
    }


    /**
     *  获取选中项的乘机人id, 以|分隔
     */
    @SuppressLint("NewApi")
    private String buildSelectedIds() {
        long[] selectedIds = passengerListView.getCheckItemIds();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < selectedIds.length; i++) {
            // Each checked id indexes the adapter's current list. With ids 3 and 7 and
            // passenger_id values 12 and 34, the result is "12|34". The trailing separator is
            // dropped below.
            UsedPassenger info = passengerAdapter.getData().get((int) selectedIds[i]);
            buffer.append(info.passenger_id + "|");
        }
        // Removes the trailing "|" left by the loop.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * 获取已用乘机人
     */
    private void loadPassengers() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("uid", UserSession.user.uid);
        // 请求数据
        dataHelper.postRequest(ApiUrls.USED_PASSENGERS, args, listCallback, true, false);
    }

    HttpRequest.HttpCallback listCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onError(int error) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onSuccess(String result) {
            dataHelper.dismissLoading();
            AppUtils.logD("UsedPassgenerActivity", result);
            // 解析数据
            passengerListModel = AppUtils.parseJson(result, UsedPassengerListModel.class);
            bindPassengerList();
            refreshEmptyView();
        }

        @Override
        public void onServerError(int i) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onException(Exception e) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onNetworkError() {
            dataHelper.dismissLoading();
        }
    };

    /**
     *  发送广播通知选中的乘机人
     */
    private void broadcastSelectedPassengers() {
        Intent intent = new Intent();
        // Used when TicketPassgenerActivity is already open, so the selection reaches it without
        // starting a second copy.
        intent.setAction("ACTION_SELECT_USED_PASSGENERS");
        intent.putExtra("infos", (Serializable) selectedPassengers);
        intent.putExtra("operateType", operateType);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(putFlightExtras(intent));
    }

    /**
     *  获取选中的乘机人信息
     */
    @SuppressLint("NewApi")
    private List<PassengerInfo> getCheckedPassengers() {
        long[] selectedIds = passengerListView.getCheckItemIds();

        List<PassengerInfo> infos = new ArrayList<PassengerInfo>(passengerListView.getCheckedItemCount());
        for (int i = 0; i < selectedIds.length; i++) {
            // the ids are the checked rows' positions (the adapter's ids)
            UsedPassenger used = passengerAdapter.getItem((int) selectedIds[i]);
            PassengerInfo info = new PassengerInfo();
            info.name = used.name;
            info.mobile = used.mobile;
            info.identityType = used.identity_type;
            // identity_type is 1-based into the card_names array: type 1 maps to cardNames[0].
            info.identityTypeName = cardNames[used.identity_type - 1];
            info.identityNo = used.identity_no;
            infos.add(info);
        }
        return infos;
    }


    /**
     *  显示删除确认框
     */
    private void showDeleteConfirm() {
        new ConfirmDialog2(this).create(getString(R.string.ticket_del_used_passenger_tip), new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onConfirm() {
                deletePassengers();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                // if edit state, then delete selected passengers
                if (editMode) {
                    showDeleteConfirm();
                } else {
                    selectedPassengers = getCheckedPassengers();
                    // The policy check below is made only when at least one checked passenger has
                    // a valid identity number.
                    boolean hasIdentity = hasValidIdentity();
                    if (hasIdentity) {
                        if (oneWay) {
                            if (checkPolicy != null && checkPolicy.support_child) {
                                operateType = 1;
                                goToTicketPassengers();
                            } else {
                                showPolicyChangeDialog();
                            }
                        } else if (roundTrip) {
                            // Returns without action when no round-trip policies were passed in.
                            if (checkPolicies == null || checkPolicies.size() == 0)
                                return;
                            // Entry 0 is the outbound policy and entry 1 the return one; a leg
                            // without child support needs a new policy.
                            if (checkPolicies.get(0).support_child) {
                                if (checkPolicies.get(1).support_child) {
                                    operateType = 1;
                                    goToTicketPassengers();
                                } else {
                                    // Only the return leg lacks child support: the prompt shows
                                    // the return label and type 1.
                                    policyChangeLayout.setVisibility(View.VISIBLE);
                                    policyChangeText.setText(getResources().getString(R.string.passenger_policy_change_return));
                                    policyChangeType = 1;
                                }
                            } else {
                                if (checkPolicies.get(1).support_child) {
                                    // Only the outbound leg lacks child support: type 0.
                                    policyChangeLayout.setVisibility(View.VISIBLE);
                                    policyChangeText.setText(getResources().getString(R.string.passenger_policy_change_go));
                                    policyChangeType = 0;
                                } else {
                                    // Neither leg supports children: type 2 starts with the
                                    // outbound page, and step moves to the return page after it.
                                    policyChangeLayout.setVisibility(View.VISIBLE);
                                    policyChangeText.setText(getResources().getString(R.string.passenger_policy_change_go));
                                    policyChangeType = 2;
                                }
                            }
                        }
                    }
                    else {
                        // With no valid identity number among the checked passengers, the policy
                        // check is skipped.
                        operateType = 1;
                        goToTicketPassengers();
                        return;
                    }
                }
                break;
            case R.id.tv_policy_change_operation:
                // onPolicyChangeClick repeats this round-trip check itself.
                if (roundTrip) {
                    onPolicyChangeClick();
                }
                break;
        }
    }

    /**
     * 是否包含有效身份证
     * @return boolean
     */
    private boolean hasValidIdentity() {
        // Stops at the first passenger whose number passes AppUtils.isValidIdentityNo; an empty
        // selection yields false.
        boolean flag = false;
        for (int i = 0; i < selectedPassengers.size(); i++) {
            String id = selectedPassengers.get(i).identityNo;
            flag = AppUtils.isValidIdentityNo(id);
            if (flag) {
                break;
            }
        }
        return flag;
    }

    /**
     * 去乘机人页面
     */
    private void goToTicketPassengers() {
        operateType = 1;
        // If TicketPassgenerActivity is already registered, the selection is broadcast to it;
        // otherwise a new one is started with the list as an extra.
        if (ActivityStack.getInstance().contains(TicketPassgenerActivity.class.getSimpleName())) {
            broadcastSelectedPassengers();
        } else {
            Intent intent = new Intent(this, TicketPassgenerActivity.class);
            intent.putExtra("passengerList", (Serializable) selectedPassengers);
            intent.putExtra("operateType", operateType);
            // One-way launches carry the flight fields; round-trip launches carry checkPolicies
            // instead.
            if (oneWay) {
                intent.putExtra("isOneWay", oneWay);
                AppUtils.startActivity(this, putFlightExtras(intent));
            } else {
                intent.putExtra("isRoundTrip", roundTrip);
                intent.putExtra("checkPolicies", (Serializable) checkPolicies);
                AppUtils.startActivity(this, intent);
            }
        }
        // When opened from AddPassgenerActivity, that screen is closed too, so both leave
        // together.
        if (getIntent().hasExtra("fromAdd")) {
            AppUtils.finishActivity(ActivityStack.getInstance().getActivity(AddPassgenerActivity.class.getSimpleName()));
        }
        // This screen closes after forwarding on either path.
        AppUtils.finishActivity(this);
    }

    /**
     * notify AddPassgenerActivity & TicketPassgenerActivity
     */
    private void notifyOpenActivities() {
        // notify AddPassgenerActivity
        AddPassgenerActivity addActivity = (AddPassgenerActivity) ActivityStack.getInstance().getActivity(AddPassgenerActivity.class.getSimpleName());
        // Each open screen receives the passengers removed by the last delete; screens not on the
        // stack are skipped.
        if (addActivity != null) {
            addActivity.onUsedPassengersSelected(selectedUsedPassengers);
        }
        // notify TicketPassgenerActivity
        TicketPassgenerActivity ticketActivity = (TicketPassgenerActivity) ActivityStack.getInstance().getActivity(TicketPassgenerActivity.class.getSimpleName());
        if (ticketActivity != null) {
            ticketActivity.addUsedPassengers(selectedUsedPassengers);
        }

    }

    /**
     * 改签旅客政策
     */
    @SuppressLint("ResourceAsColor")
    private void showPolicyChangeDialog() {
        // One-way path: tapping OK opens TicketPolicyActivity with the flight fields and current
        // policy, and the chosen policy returns under request code 1.
        final AgreeDialog dialog = new AgreeDialog(this);
        dialog.setCancelTextRes(R.string.ticket_used_passenger_policy_cancle);
        dialog.setOkTextRes(R.string.ticket_used_passenger_policy_change);
        dialog.setOkTextColor(R.color.black);
        dialog.setTitleTextRes(R.string.ticket_used_passenger_policy_tip);

        dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(UsedPassgenerActivity.this, TicketPolicyActivity.class);
                AppUtils.startActivityForResult(UsedPassgenerActivity.this, putFlightExtras(intent), 1);
            }
        });
        dialog.show();
    }

    /**
     * Adds the flight fields and the current one-way policy to the given intent and returns it, so
     * calls can be chained.
     */
    private Intent putFlightExtras(Intent intent) {
        intent.putExtra("from_code", fromCode);
        intent.putExtra("to_code", toCode);
        intent.putExtra("aircode", airCode);
        intent.putExtra("airno", airNo);
        intent.putExtra("bunk", bunk);
        intent.putExtra("airtime", airTime);
        intent.putExtra("fare", fare);
        intent.putExtra("checkPolicy", checkPolicy);
        return intent;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same key as in onCreate, since getSimpleName gives the class name.
        ActivityStack.getInstance().removeActivity("UsedPassgenerActivity");
    }

    private void onPolicyChangeClick() {
        if (roundTrip) {
            // Types 0 and 1 hide the prompt and open one page; type 2 keeps it visible after the
            // outbound page so the return page can be opened next.
            switch (policyChangeType) {
                case 0:
                    policyChangeLayout.setVisibility(View.GONE);
                    openGoPolicyPage();
                    break;
                case 1:
                    policyChangeLayout.setVisibility(View.GONE);
                    openReturnPolicyPage();
                    break;
                case 2:
                    if (policyChangeStep == 0) {
                        openGoPolicyPage();
                    } else {
                        policyChangeLayout.setVisibility(View.GONE);
                        openReturnPolicyPage();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the outbound and return prices that would apply; OK writes the picked policies into
     * checkPolicies through applyPolicyChanges.
     */
    private void showPolicyConfirmDialog() {

        final AgreeDialog dialog = new AgreeDialog(this);
        dialog.setCancelTextRes(R.string.ticket_used_passenger_policy_cancle);
        dialog.setOkTextRes(R.string.ticket_used_passenger_policy_change);
        dialog.setOkTextColor(R.color.black);
        // The title is HTML, so it is parsed into styled text before display.
        dialog.setTitleText(Html.fromHtml(buildPolicyTipHtml()));
        dialog.setTitleTextSize(14);
        dialog.setTitleGravityStart();
        dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applyPolicyChanges();
            }
        });
        dialog.show();
    }

    private void openGoPolicyPage() {
        Intent intent = new Intent(UsedPassgenerActivity.this, TicketPolicyActivity.class);
        // Passes the current outbound policy and roundType 0; the result returns under request
        // code 2.
        intent.putExtra("checkPolicy", checkPolicies.get(0));
        intent.putExtra("isRoundTrip", roundTrip);
        intent.putExtra("roundType", 0);
        AppUtils.startActivityForResult(UsedPassgenerActivity.this, intent, 2);
    }

    private void openReturnPolicyPage() {
        Intent intent = new Intent(UsedPassgenerActivity.this, TicketPolicyActivity.class);
        // Passes the current return policy and roundType 1; the result returns under request code
        // 3.
        intent.putExtra("checkPolicy", checkPolicies.get(1));
        intent.putExtra("isRoundTrip", roundTrip);
        intent.putExtra("roundType", 1);
        AppUtils.startActivityForResult(UsedPassgenerActivity.this, intent, 3);
    }

    private void applyPolicyChanges() {
        AppUtils.logD("UsedPassgenerActivity", "返点y0-->" + checkPolicies.get(0).policy_rebate + "结算价y0-->" + checkPolicies.get(0).price + "\n" + "返点y1-->" + checkPolicies.get(1).policy_rebate + "结算价y1-->" + checkPolicies.get(1).price);

        if (goPolicy != null) {
            // 政策第0条为去程政策
            checkPolicies.remove(0);
            checkPolicies.add(0, goPolicy);
        }
        if (returnPolicy != null) {
            checkPolicies.remove(1);
            checkPolicies.add(1, returnPolicy);
        }

        AppUtils.logD("UsedPassgenerActivity", "返点x0-->" + checkPolicies.get(0).policy_rebate + "结算价0-->" + checkPolicies.get(0).price + "\n" + "返点x1-->" + checkPolicies.get(1).policy_rebate + "结算价1-->" + checkPolicies.get(1).price);
    }

    /**
     * 构建选中的政策信息html
     */
    private String buildPolicyTipHtml() {
        AppUtils.logD("UsedPassgenerActivity", "mTempSpace-->" + stringBuffer);
        // The buffer comes from getStringBuffer and is emptied first, so text from an earlier
        // dialog is not repeated.
        stringBuffer = getStringBuffer();
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append("<font color=\"#000000\" >").append(getString(R.string.passenger_policy_change_dlg_tip_one)).append("</font>");
        stringBuffer.append("<br>");
        stringBuffer.append("<font color=\"#FFa849\" >").append("[");
        stringBuffer.append(getString(R.string.ticket_go_trip_label)).append("]").append("</font>");
        stringBuffer.append("<font color=\"#000000\" >").append(getString(R.string.ticket_adult_price)).append("</font>");
        stringBuffer.append("<font color=\"#FFa849\" >").append("￥");
        // Each leg's price comes from its picked replacement if one exists, otherwise from the
        // current checkPolicies entry.
        if (goPolicy != null) {
            stringBuffer.append(goPolicy.price);
        } else {
            stringBuffer.append(checkPolicies.get(0).price);
        }
        stringBuffer.append("</font>");
        stringBuffer.append("<font color=\"#000000\" >").append(",").append(getString(R.string.ticket_child_price)).append("</font>");
        stringBuffer.append("<font color=\"#FFa849\" >").append("￥");
        if (goPolicy != null) {
            // Child price is the mean of price and p_rebate: price 800 and p_rebate 200 give (800
            // + 200) / 2 = 500.
            stringBuffer.append((goPolicy.price + goPolicy.p_rebate) / 2);
        } else {
            stringBuffer.append((checkPolicies.get(0).price + checkPolicies.get(0).p_rebate) / 2);
        }
        stringBuffer.append("</font>");
        stringBuffer.append("<br>");
        stringBuffer.append("<font color=\"#FFa849\" >").append("[");
        stringBuffer.append(getString(R.string.ticket_return_trip_label)).append("]").append("</font>");
        stringBuffer.append("<font color=\"#000000\" >").append(getString(R.string.ticket_adult_price)).append("</font>");
        stringBuffer.append("<font color=\"#FFa849\" >").append("￥");
        if (returnPolicy != null) {
            stringBuffer.append(returnPolicy.price);
        } else {
            stringBuffer.append(checkPolicies.get(1).price);
        }
        stringBuffer.append("</font>");
        stringBuffer.append("<font color=\"#000000\" >").append(",").append(getString(R.string.ticket_child_price)).append("</font>");
        stringBuffer.append("<font color=\"#FFa849\" >").append("￥");
        if (returnPolicy != null) {
            stringBuffer.append((returnPolicy.price + returnPolicy.p_rebate) / 2);
        } else {
            stringBuffer.append((checkPolicies.get(1).price + checkPolicies.get(1).p_rebate) / 2);
        }
        stringBuffer.append("</font>");

        stringBuffer.append("<br>");
        stringBuffer.append("<br>");
        stringBuffer.append("<font color=\"#000000\" >").append(getString(R.string.passenger_policy_change_dlg_tip_two)).append("<br>");
        stringBuffer.append(getString(R.string.passenger_policy_change_dlg_tip_three)).append("</font>");

        // Returns the built markup with leading and trailing whitespace trimmed.
        return stringBuffer.toString().trim();
    }
}
