/*
 * Shows the current user's contact groups and lets the user add new ones. The group list arrives
 * as the "list" intent extra and is passed to a ManageGroupAdapter. The add row opens a dialog
 * that rejects empty names and names already in use, then posts the name. On success the returned
 * gid is inserted into MessageStore for the current user, and the whole list is reloaded from the
 * store and rebound to the adapter. Both the back icon and the "完成" title text only finish the
 * screen and set no result.
 */
package com.pelrirex.xunjia.common.peer_new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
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
import com.pelrirex.xunjia.common.peer_new.group.ManageGroupAdapter;
import com.pelrirex.xunjia.common.peer_new.model.GroupInfor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageGroupActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag used by the success callback in addGroup.
     */
    public static String TAG = ManageGroupActivity.class.getSimpleName();

    private MyListView listGroup;
    private CenterTitleBar titleBar9;
    private LinearLayout addGroupLayout;
    /**
     * Groups shown by the adapter. The duplicate-name check scans this list, and it is replaced by
     * the store's list after each successful add.
     */
    private List<GroupItem> groups;
    private ManageGroupAdapter adapter;

    /**
     * Store instance obtained in initData and used to insert new groups and to reload the list.
     */
    private MessageStore messageManager;
    private LinearLayout alertLayout;
    private HttpRequester requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it is present when initViews looks up
        // its views.
        setContentView(R.layout.activity_manage_group);

        super.onCreate(savedInstanceState);
    }

    /**
     * The list is cast to Serializable, so a List implementation that is not serializable throws
     * ClassCastException here.
     */
    public static Intent createIntent(Context ctx, List<GroupItem> list) {
        Intent intent = new Intent(ctx, ManageGroupActivity.class);
        intent.putExtra("list", (Serializable) list);
        return intent;
    }

    @Override
    public void initParams() {
        if (getIntent() != null) {
            // This is an unchecked cast. The extra must hold List<GroupItem> as written by
            // createIntent.
            groups = (List<GroupItem>) getIntent().getSerializableExtra("list");
        }
    }

    @Override
    public void initViews() {
        listGroup = (MyListView) findView(R.id.list_group_manage);
        titleBar9 = (CenterTitleBar) findView(R.id.title);
        addGroupLayout = (LinearLayout) findView(R.id.ll_add_new_group);
        alertLayout = (LinearLayout) findView(R.id.llAlert);

    }

    @Override
    public void initData() {
        messageManager = MessageStore.getInstance(this);
        titleBar9.initBackButton();
        titleBar9.setLeftImageOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar9.setTitle("分组管理");
        titleBar9.setRightText("完成");
        titleBar9.setRightTextOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The requester needs alertLayout from initViews. initAdapter needs groups from initParams
        // and listGroup from initViews.
        requester = new HttpRequester(this);
        requester.setAlertLayout(alertLayout);
        initAdapter();

    }

    /**
     * 适配
     */
    private void initAdapter() {
        adapter = new ManageGroupAdapter(this, groups);
        listGroup.setDividerHeight(0);
        listGroup.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        addGroupLayout.setOnClickListener(this);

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
     * 显示新建分组对话框
     */
    private void showNewGroupDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.create().setTitle("新建分组").setSubTitle("请输入新的分组名称").setPositiveButton("确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is compared exactly as typed, with no trimming and a case-sensitive match
                // against each gname. Empty or duplicate names show a toast and nothing is posted.
                if (!"".equals(builder.getInputText().toString())) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (builder.getInputText().toString()
                                .equals(groups.get(i).gname)) {
                            CommUtil.logDebug("new group", builder.getInputText().toString());
                            ToastUtils.show("分组名已存在，请重输");
                            return;
                        }

                    }
                    addGroup(builder.getInputText().toString());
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
     * 添加新的分组
     */
    private void addGroup(final String groupName) {
        // Only the name is sent. The server assigns the gid and returns it in the success
        // response.
        Map<String, String> map = new HashMap<String, String>();
        map.put("gname", groupName);
        // Failure callbacks only dismiss the loader, so the shown list stays unchanged.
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
                CommUtil.logDebug(TAG, "result: " + result);

                GroupInfor data = CommUtil.fromJson(result, GroupInfor.class);
                // The local row uses the gid from the server, so later reads from the store carry
                // the server's id.
                messageManager.insertContactGroup(data.data.gid, groupName, AppConfig.currentUser.uid);
                ContactsData contactsData = messageManager.getContactsData(AppConfig.currentUser.uid);

                // The list is reloaded from the store instead of having the new group appended, so
                // the adapter shows exactly what is stored.
                groups = contactsData.groupinfo;
                adapter.setGroups(groups);
                adapter.notifyDataSetChanged();
            }
        }, true, false);


    }

}
