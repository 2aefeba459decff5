/*
 * Lets the user choose which contact groups one contact, identified by fuid, belongs to. The full
 * group list and the contact's current groups arrive as intent extras and are passed to a
 * MatchedGroupAdapter that shows a checklist; tapping a row toggles its checkbox. The right button
 * collects the checked positions into a comma-separated gid string and posts it with fuid. On
 * success it stores the gids returned by the server in MessageStore and finishes with result code
 * 555. A dialog can also create a new group, which is posted, inserted locally, reloaded from the
 * store and pre-checked in the list.
 */
package com.pelrirex.xunjia.common.peer_new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.MyListView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AlertDialogBuilder;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer_new.group.MatchedGroupAdapter;
import com.pelrirex.xunjia.common.peer_new.model.ChangeGroupResponse;
import com.pelrirex.xunjia.common.peer_new.model.GroupInfor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeGroupActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    private MyListView groupList;
    private LinearLayout addGroupLayout;
    private MatchedGroupAdapter groupAdapter;
    /**
     * Every group of the current user, in the order the adapter shows them. submitGroups turns a
     * checked position back into a gid by indexing this list, so it must be the same list the
     * adapter displays.
     */
    private List<GroupItem> allGroups;
    // 已经所在的组
    private List<GroupItem> memberGroups;

    /**
     * Id of the contact whose groups are being edited. It is read from the "fuid" extra and sent
     * with the change request.
     */
    private String fuid;

    private LinearLayout alertLayout;
    private HttpRequester requester;
    /**
     * Result code returned to the caller after a successful change, together with a "Success"
     * extra whose value is "changeGroup".
     */
    private int resultCode = 555;

    /**
     * belongGroup holds the contact's current groups and list holds all groups. Both are cast to
     * Serializable, so passing a List implementation that is not serializable throws
     * ClassCastException here.
     */
    public static Intent createIntent(Context ctx, String fuid, List<GroupItem> belongGroup, List<GroupItem> list) {
        Intent intent = new Intent(ctx, ChangeGroupActivity.class);
        intent.putExtra("fuid", fuid);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("belongGroup", (Serializable) belongGroup);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it is already present whenever initViews
        // looks up its views.
        setContentView(R.layout.activity_change_group);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initParams() {
        // Without an intent every field stays null. initData builds the adapter from these values,
        // so this method must run before it.
        if (getIntent() != null) {
            getIntent().getSerializableExtra("belongGroup");
            fuid = getIntent().getStringExtra("fuid");
            // These are unchecked casts. The extras must hold List<GroupItem> as written by
            // createIntent, otherwise a later element access throws ClassCastException.
            memberGroups = (List<GroupItem>) getIntent().getSerializableExtra("belongGroup");
            allGroups = (List<GroupItem>) getIntent().getSerializableExtra("list");
        }

    }

    @Override
    public void initViews() {
        groupList = (MyListView) findView(R.id.list_group);
        addGroupLayout = (LinearLayout) findView(R.id.ll_add_new_group);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
    }

    @Override
    public void initData() {
        // One requester is created here and reused by changeGroup and createGroup. Its alert
        // layout comes from initViews, so initViews must already have run.
        requester = new HttpRequester(this);
        requester.setAlertLayout(alertLayout);


        // Needs allGroups and memberGroups from initParams and groupList from initViews.
        initAdapter();

    }

    // 切换分组页面的提交
    private void submitGroups() {
        // Checked states are keyed by list position, not by gid. Example: positions 0 and 2 are
        // checked and hold gids 11 and 13; the loop builds "11,13,", which is then trimmed to
        // "11,13".
        Map<Integer, Boolean> listChecked = groupAdapter.getCheckedStates();
        int count = groupAdapter.getCount();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // Positions with no entry in the map are skipped by the null check. Unboxing a missing
            // entry directly would throw NullPointerException.
            if (null != listChecked.get(i) && listChecked.get(i)) {
                sb.append(allGroups.get(i).gid).append(",");
            }
        }
        // An empty buffer means nothing is checked, so no request is sent and a toast asks for at
        // least one group.
        if (!TextUtils.isEmpty(sb.toString())) {
            String gids = "";
            String str = sb.toString();
            // Every appended gid is followed by a comma, so the string always ends with one here
            // and only that last character is dropped.
            if (str.endsWith(",")) {
                gids = str.substring(0, str.length() - 1);
            }
            CommUtil.logDebug("切换的id", gids);
            changeGroup(gids);
        } else {
            ToastUtils.show("至少选择一个分组");
        }

    }

    private void changeGroup(String gids) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gids", gids);
        map.put("fuid", fuid);
        // Parse, network and business failures only dismiss the loader and keep the screen open,
        // so the selection can be submitted again.
        requester.showLoading(R.string.contacts_add_loading).post(ApiConfig.baseUrl + ApiConfig.changeGroupPath, map, new ApiRequestHelper.ApiCallback() {

            @Override
            public void onServiceError(int responseCode) {

            }

            @Override
            public void onParseError(Exception e) {
                requester.dismissLoading();
            }

            @Override
            public void onNoNetwork() {
                requester.dismissLoading();
            }

            @Override
            public void onBusinessError(int code) {
                requester.dismissLoading();
            }

            @Override
            public void onSuccess(String result) {
                requester.dismissLoading();
                ChangeGroupResponse resp = CommUtil.fromJson(result, ChangeGroupResponse.class);
                // 保存gids数据的方式
                MessageStore mm = MessageStore.getInstance(ChangeGroupActivity.this);
                // Saves the gids echoed back by the server, not the string that was sent, onto the
                // contact's local record for the signed-in user before the screen closes.
                mm.updateContactInfoGroups(AppConfig.currentUser.uid, resp.data.fuid, resp.data.gids);
                CommUtil.logDebug("ChangeGroupActivity", "gids: " + resp.data.gids.toString());
                CommUtil.logDebug("ChangeGroupActivity", "result: " + result);
                Intent intent = new Intent();
                intent.putExtra("Success", "changeGroup");
                setResult(resultCode, intent);
                finish();
            }
        }, true, false);
    }

    /**
     * 生成分组列表适配
     */
    private void initAdapter() {
        // The adapter gets both lists. submitGroups later reads the adapter's checked-state map by
        // position.
        groupAdapter = new MatchedGroupAdapter(this, allGroups, memberGroups);
        groupList.setAdapter(groupAdapter);
        groupList.setDividerHeight(0);
        // Row clicks go to onItemClick, which toggles the checkbox in that row.
        groupList.setOnItemClickListener(this);
    }

    @Override
    public void initListeners() {
        // The add row opens the new-group dialog, the left button closes without setting a result,
        // and the right button submits the selection.
        addGroupLayout.setOnClickListener(this);
        findView(R.id.ibtnLeft).setOnClickListener(this);
        findView(R.id.btnRight).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_add_new_group:
                showNewGroupDialog();
                break;

            case R.id.ibtnLeft:
                finish();
                break;
            case R.id.btnRight:
                submitGroups();
                break;
        }

    }

    private void showNewGroupDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.create().setTitle("新建分组").setSubTitle("请输入新的分组名称").setPositiveButton("确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is compared exactly as typed, with no trimming and a case-sensitive
                // match against each gname. Empty input or an exact duplicate shows a toast and
                // sends nothing.
                if (!"".equals(builder.getInputText().toString())) {
                    for (int i = 0; i < allGroups.size(); i++) {
                        if (builder.getInputText().toString()
                                .equals(allGroups.get(i).gname)) {
                            CommUtil.logDebug("new group", builder.getInputText().toString());
                            ToastUtils.show("分组名已存在，请重输");
                            return;
                        }

                    }
                    createGroup(builder.getInputText().toString());
                } else {
                    ToastUtils.show("分组名不能为空");
                    return;
                }

            }
        }).setNegativeButton("取消", new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Creates the group on the server. On success the new group is recorded locally under the gid
     * the server returns.
     */
    private void createGroup(final String groupName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gname", groupName);
        requester.showLoading(R.string.contacts_add_loading).post(ApiConfig.baseUrl + ApiConfig.addGroupPath, map, new ApiRequestHelper.ApiCallback() {

            @Override
            public void onServiceError(int responseCode) {
                requester.dismissLoading();
            }

            @Override
            public void onParseError(Exception e) {
                requester.dismissLoading();

            }

            @Override
            public void onNoNetwork() {
                requester.dismissLoading();

            }

            @Override
            public void onBusinessError(int code) {
                requester.dismissLoading();

            }

            @Override
            public void onSuccess(String result) {
                requester.dismissLoading();
                CommUtil.logDebug("ChangeGroupActivity", "result: " + result);

                GroupInfor data = CommUtil.fromJson(result, GroupInfor.class);
                MessageStore mm = MessageStore.getInstance(ChangeGroupActivity.this);
                mm.insertContactGroup(data.data.gid, groupName, AppConfig.currentUser.uid);
                // The whole list is reloaded from the store rather than appended to, so allGroups
                // and the adapter follow the order of the stored data.
                ContactsData contactsData = mm.getContactsData(AppConfig.currentUser.uid);
                allGroups = contactsData.groupinfo;
                // Finds the new group by gid and marks its position as checked, so it is
                // preselected for the next submit.
                for (int i = 0; i < allGroups.size(); i++) {
                    if (allGroups.get(i).gid.equals(data.data.gid)) {
                        groupAdapter.getCheckedStates().put(i, true);
                    }
                }

                // The adapter gets the same list object as allGroups, which keeps submitGroups'
                // lookup from position to gid aligned with what is shown.
                groupAdapter.setGroups(allGroups);
                groupAdapter.notifyDataSetChanged();


            }
        }, true, false);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose tag is a MatchedHolder are toggled; clicks on other views are ignored.
        if (view.getTag() instanceof MatchedGroupAdapter.MatchedHolder) {
            MatchedGroupAdapter.MatchedHolder mh = (MatchedGroupAdapter.MatchedHolder) view.getTag();
            mh.checkBox.toggle();
        }

    }


}
