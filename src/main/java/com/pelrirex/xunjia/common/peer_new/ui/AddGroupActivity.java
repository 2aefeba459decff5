/*
 * Lets the user choose which contact groups a person is added to, and create a new group along the
 * way. The caller passes the person's uid, a relation code and the current group list, which feeds
 * a SelectGroupAdapter whose per-position checked states are read when the title bar's right text
 * is tapped. The selected gids are joined and sent to the add-contact or exchange-contact
 * endpoint, picked by relation; on success the activity syncs contacts, returns RESULT_CODE with a
 * result Intent and finishes. Creating a group posts its name, stores the returned gid locally,
 * reloads the list from local storage and pre-checks the new entry. One HttpRequester runs every
 * request.
 */
package com.pelrirex.xunjia.common.peer_new.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.customviews.MyListView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AlertDialogBuilder;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.message.PushReceiver;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.peer_new.group.SelectGroupAdapter;
import com.pelrirex.xunjia.common.peer_new.model.GroupInfor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加联系人的时候选择分组
 *
 */
public class AddGroupActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private CenterTitleBar titleBar8;
    private MyListView listView;
    private SelectGroupAdapter adapter;
    /**
     * Result code set after a successful add or exchange; public and static so callers can compare
     * it in onActivityResult.
     */
    public static int RESULT_CODE = 555;
    private String fuid;
    /**
     * "0" leads to an add request and "3" to an exchange request; with any other value, submitting
     * sends nothing.
     */
    private String relation;
    /**
     * Indexed in the same order as the adapter's positions; it is replaced by the local store's
     * list after a group is created.
     */
    private List<GroupItem> groupItems;
    /**
     * Optional bundle from the caller; only its "position" int is read, and it is echoed into the
     * result Intent.
     */
    private Bundle extras;
    private LinearLayout newGroupLayout;
    private LinearLayout alertLayout;
    /**
     * Shared by the contact request and by group creation; each callback dismisses its loading
     * indicator.
     */
    private HttpRequester dialogHelper;

    /**
     * grouplist is cast to Serializable, so the List passed in must be a serializable
     * implementation such as ArrayList, or this throws ClassCastException.
     */
    public static Intent createIntent(Context context, String fuid,
                                      String relation, List<GroupItem> grouplist) {
        Intent intent = new Intent(context, AddGroupActivity.class);
        intent.putExtra("list", (Serializable) grouplist);
        intent.putExtra("fuid", fuid);
        intent.putExtra("relation", relation);
        return intent;
    }

    /**
     * Like the overload above, plus a bundle stored under "extra", whose "position" value comes
     * back in the result Intent.
     */
    public static Intent createIntent(Context context, String fuid,
                                      String relation, List<GroupItem> grouplist, Bundle extras) {
        Intent intent = new Intent(context, AddGroupActivity.class);
        intent.putExtra("list", (Serializable) grouplist);
        intent.putExtra("fuid", fuid);
        intent.putExtra("relation", relation);
        intent.putExtra("extra", extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place for whatever
        // BaseActivity does during its own onCreate.
        setContentView(R.layout.activity_add_group);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initParams() {
        if (getIntent() != null) {
            fuid = getIntent().getStringExtra("fuid");
            relation = getIntent().getStringExtra("relation");
            groupItems = (List<GroupItem>) getIntent()
                    .getSerializableExtra("list");
            extras = getIntent().getBundleExtra("extra");
        }

    }

    @Override
    public void initViews() {
        titleBar8 = (CenterTitleBar) findView(R.id.addGroupTitle);
        listView = (MyListView) findView(R.id.list_group);
        newGroupLayout = (LinearLayout) findView(R.id.ll_add_new_group);

        alertLayout = (LinearLayout) findView(R.id.llAlert);
    }

    @Override
    public void initData() {
        titleBar8.initBackButton();
        titleBar8.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar8.setTitle("加到分组");
        titleBar8.setRightText("完成");
        titleBar8.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        dialogHelper = new HttpRequester(this);
        // alertLayout, found in initViews, is attached so request errors can be shown inside it.
        dialogHelper.setAlertLayout(alertLayout);
        setupList();
    }

    private void submitSelection() {
        // Checked states are keyed by list position; a position with no entry counts as unchecked
        // through the null check below.
        Map<Integer, Boolean> map = adapter.getCheckedStates();
        int count = adapter.getCount();
        StringBuffer sb = new StringBuffer();
        String s = "";

        // Example: with positions 0 and 2 checked and gids "11" and "13", the buffer becomes
        // "11,13," and ids becomes "11,13". Every gid is followed by a comma, so a non-empty
        // buffer always ends with one and the strip below always runs.
        for (int i = 0; i < count; i++) {
            if (map.get(i) != null && map.get(i)) {
                sb.append(groupItems.get(i).gid).append(",");

            }
        }

        // An empty buffer means nothing is checked, so only a toast is shown and no request goes
        // out.
        if (!TextUtils.isEmpty(sb.toString())) {
            s = sb.toString();
            String ids = "";
            if (s.endsWith(","))
                ids = s.substring(0, s.length() - 1);
            CommUtil.logDebug("选中的id", ids);
            addToGroups(ids);
        } else {
            ToastUtils.showShortToast("至少选择一个分组");
        }

    }

    /**
     * The same fuid goes under uid_to_add for relation "0" or under uid_to_exchange for relation
     * "3", and the endpoint follows the same choice; for any other relation the map is built but
     * no request is sent.
     */
    private void addToGroups(String ids) {
        Map<String, String> map = new HashMap<>();
        map.put("group_id", ids);
        map.put("my_uid", AppConfig.currentUser.uid);
        CommUtil.logDebug("fuid", fuid);
        if ("0".equals(relation)) {
            map.put("uid_to_add", fuid);
        } else if ("3".equals(relation)) {
            map.put("uid_to_exchange", fuid);
        }

        if ("0".equals(relation))
            dialogHelper.setLoadingMessage(R.string.contacts_add_loading)
                    .request(ApiUrls.BASE_URL + ApiUrls.ADD_CONTACT, map, requestCallback,
                            true,false);
        else if ("3".equals(relation))
            dialogHelper.setLoadingMessage(R.string.contacts_add_loading)
                    .request(ApiUrls.BASE_URL + ApiUrls.EXCHANGE_CONTACT, map, requestCallback,
                            true,false);

    }

    /**
     * Shared by both contact requests. Only business errors give the user feedback; the other
     * failures just close the loading indicator and leave the screen open.
     */
    private ApiRequestHelper.ApiCallback requestCallback = new ApiRequestHelper.ApiCallback() {
        @Override
        public void onNoNetwork() {
            dialogHelper.dismissLoading();
        }

        @SuppressLint("NewApi")
        @Override
        public void onSuccess(String result) {
            dialogHelper.dismissLoading();
            AppConfig.loggingEnabled = true;
            CommUtil.logDebug("result", "----->>>JSonResponse" + result);
            int position = -1;
            // Without extras or a stored position, the result carries no "position" extra, and a
            // stored value of -1 is dropped the same way.
            if (extras != null) {
                position = extras.getInt("position", -1);
            }
            Intent intent = new Intent();
            intent.putExtra("Success", "addgroup");

            if (position != -1)
                intent.putExtra("position", position);

            // The relation sent back is mapped: exchange "3" returns "1", and add "0" returns "2".
            if ("3".equals(relation)) {
                intent.putExtra("relation", "1");
            } else if ("0".equals(relation)) {
                intent.putExtra("relation", "2");
            }
            // The contacts sync starts before the result is set and the screen closes.
            PushReceiver.syncContacts(AddGroupActivity.this);
            AddGroupActivity.this.setResult(RESULT_CODE, intent);
            AddGroupActivity.this.finish();
        }

        @Override
        public void onParseError(Exception parseErrorException) {
            dialogHelper.dismissLoading();
        }

        @Override
        public void onServiceError(int serviceErrorCode) {
            dialogHelper.dismissLoading();

        }

        @Override
        public void onBusinessError(int responseErrorCode) {
            dialogHelper.dismissLoading();
            showError(responseErrorCode);

        }

        // Maps server codes -1 to -7 to messages. -3 picks its message by relation, -4 shows only
        // for relation "0", and any other code shows nothing.
        private void showError(int responseErrorCode) {
            dialogHelper.dismissLoading();
            switch (responseErrorCode) {
                case -1:
                    ToastHelper.showErrorToast(AddGroupActivity.this,
                            "my_uid为空", alertLayout);
                    break;
                case -2:
                    ToastHelper.showErrorToast(AddGroupActivity.this,
                            "uid_to_add/uid_to_exchange为空", alertLayout);
                    break;
                case -3:
                    if ("3".equals(relation))
                        ToastHelper.showErrorToastRes(AddGroupActivity.this,
                                R.string.error_relation_added, alertLayout);
                    else if ("0".equals(relation)) {
                        ToastHelper.showErrorToastRes(AddGroupActivity.this,
                                R.string.error_relation_wait_for_request,
                                alertLayout);
                    }
                    break;
                case -4:
                    if ("0".equals(relation))
                        ToastHelper.showErrorToastRes(AddGroupActivity.this,
                                R.string.error_relation_success, alertLayout);
                    break;
                case -5:
                    ToastHelper.showErrorToastRes(AddGroupActivity.this,
                            R.string.error_relation_out_limit, alertLayout);
                    break;
                case -6:
                    ToastHelper.showErrorToastRes(AddGroupActivity.this,
                            R.string.error_relation_no_auth, alertLayout);
                    break;
                case -7:
                    ToastHelper.showErrorToastRes(AddGroupActivity.this,
                            R.string.error_relation_out_date_limit, alertLayout);
                    break;

            }
        }
    };

    private void setupList() {
        adapter = new SelectGroupAdapter(this,groupItems);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initListeners() {
        newGroupLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_new_group:
                showNewGroupDialog();
                break;
        }
    }

    /**
     * Before creating, the name is checked: an empty name, or one that exactly matches the gname
     * of an entry in groupItems (case-sensitive), gets a toast and no request.
     */
    private void showNewGroupDialog() {
        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(
                AddGroupActivity.this);
        alertDialog.create().setTitle("新建分组").setSubTitle("请输入新的分组名称")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!"".equals(alertDialog.getInputText())) {
                            for (int i = 0; i < groupItems.size(); i++) {
                                if (alertDialog.getInputText().toString().equals(groupItems.get(i).gname)) {
                                    CommUtil.logDebug("new group", alertDialog.getInputText().toString());
                                    ToastUtils.showShortToast("分组名已存在,请重输");
                                    return;
                                }
                            }
                            createGroup(alertDialog.getInputText().toString());
                        } else {
                            ToastUtils.showShortToast("分组名不能为空");
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }).show();
    }


    /**
     * On success, the gid from the reply is stored in MessageStore for the current user and
     * groupItems is reloaded from there, so the list then reflects local storage rather than the
     * list passed in the Intent. Failures only close the loading indicator, with no message.
     */
    private void createGroup(final String groupName) {
        Map<String, String> map = new HashMap<>();
        map.put("gname", groupName);

        dialogHelper.setLoadingMessage(R.string.contacts_add_loading)
                .request(ApiUrls.BASE_URL + ApiUrls.ADD_GROUP, map, new ApiRequestHelper.ApiCallback() {
                    @Override
                    public void onNoNetwork() {
                        dialogHelper.dismissLoading();
                    }

                    @Override
                    public void onParseError(Exception parseErrorException) {
                        dialogHelper.dismissLoading();
                    }

                    @Override
                    public void onServiceError(int serviceErrorCode) {
                        dialogHelper.dismissLoading();
                    }

                    @Override
                    public void onBusinessError(int responseErrorCode) {
                        dialogHelper.dismissLoading();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dialogHelper.dismissLoading();
                        CommUtil.logDebug("AddGroupActivity", "result: " + result);
                        AppConfig.loggingEnabled = true;
                        GroupInfor groupInfor = CommUtil.fromJson(result, GroupInfor.class);
                        MessageStore messageStore = MessageStore.getInstance(AddGroupActivity.this);
                        messageStore.insertContactGroup(groupInfor.data.gid, groupName, AppConfig.currentUser.uid);
                        groupItems = messageStore.getContactGroups(AppConfig.currentUser.uid);
                        adapter.updateGroups(groupItems);
                        // Checked states stay keyed by position, so the new group's position is
                        // found by matching its gid in the reloaded list and marked checked; this
                        // makes it part of the next submit.
                        for (int i = 0; i < groupItems.size(); i++) {
                            if (groupItems.get(i).gid.equals(groupInfor.data.gid)) {
                                adapter.getCheckedStates().put(i, true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, true,false);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping anywhere on a row toggles that row's checkbox; rows whose tag is not a
        // SelectHolder are ignored.
        if (view.getTag() instanceof SelectGroupAdapter.SelectHolder) {
            SelectGroupAdapter.SelectHolder holder = (SelectGroupAdapter.SelectHolder) view.getTag();
            holder.checkBox.toggle();
        }
    }

}
