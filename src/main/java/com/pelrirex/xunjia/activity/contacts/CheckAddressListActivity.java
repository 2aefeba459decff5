/*
 * Lets the user tick phone contacts from a list passed in by the caller, with at most 100 ticked,
 * and returns the choice. readIntent takes the list, and initViews counts the entries already
 * ticked and binds the list. Each tap toggles an entry's checked flag while keeping checkedCount
 * and the count text in step. On confirm, ticked entries are split by whether they have a uid into
 * sendList and smsList, and both lists plus the whole updated list are returned with RESULT_OK.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.PhoneNumInfo;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ViewHolder;
import com.xinxin.tool.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckAddressListActivity extends BaseActivity {

    private ImageView backButton;
    private TextView  titleView;
    private TextView  numView;
    private TextView  confirmView;
    private ListView listView;
    private ImageView backImage;
    private LinearLayout  alertLayout;
    private CommonAdapter<PhoneNumInfo> adapter;
    private List<PhoneNumInfo> phoneNumbers;
    /**
     * Number of entries with checked set: countChecked seeds it once, and setItemChecked keeps it
     * in step after each tap.
     */
    private int checkedCount = 0;
    /**
     * Ticked entries that have a uid, filled only on confirm.
     */
    private List<PhoneNumInfo>  sendList = new ArrayList<PhoneNumInfo>();
    /**
     * Ticked entries whose uid is null or empty.
     */
    private List<PhoneNumInfo>  smsList = new ArrayList<PhoneNumInfo>();

    @Override
    protected void onCreate (Bundle savedInstanceState){
        setContentView(R.layout.activity_check_address_list);
        super.onCreate(savedInstanceState);

    }

  /**
   * 通讯录地址列表标题设置
  */
    private void setupHeader() {
        countChecked(phoneNumbers);
        titleView.setText(getString(R.string.address_list_check));
        showCheckedCount(checkedCount);

    }
    /**
     * 统计条目被选中数目
    */

    private void countChecked(List<PhoneNumInfo> contacts) {
          // A null list counts as nothing ticked. Counts are added to checkedCount rather than
          // replacing it, so this runs once, from setupHeader, before any tap.
          if (contacts !=null){

              for (PhoneNumInfo info : contacts) {
                  if (info.checked){
                      checkedCount++;
                  }

              }
          }


    }

    /**
     *  显示选中数目
    */
    private void showCheckedCount (int checkedCount){
        String text = String.format(getString(R.string.contacts_checked_num), checkedCount);
        numView.setText(text);

    }

    /**
     *  选中列表
    */
    private void collectSelected() {
        // Each ticked entry lands in exactly one of the two lists; unticked entries are left out
        // of both.
        for (PhoneNumInfo info : phoneNumbers) {
            if (info.checked) {
                if (TextUtils.isEmpty(info.uid)) {
                    smsList.add(info);
                } else {
                    sendList.add(info);
                }
            }
        }
    }
    /**
     * 设置item点击选中
     * */
    private void setItemChecked(PhoneNumInfo item, boolean checked) {
        // Unticking is always allowed; ticking only while fewer than 100 are ticked. With 99
        // ticked, a tick makes 100; the next tick leaves the item and the count unchanged and
        // shows the limit message with 100.
        if (!checked || checkedCount < 100) {
            item.checked = checked;
            checkedCount = checked ? checkedCount + 1 : checkedCount - 1;
        } else {
            AlertUtil.showAlertMessage(this, String.format(getString(R.string.error_post_groupmsg_max_num), 100),
                alertLayout);
        }
    }

    /**
     * 设置数据适配器adapter
    */

    private void initAdapter() {

        adapter = new CommonAdapter<PhoneNumInfo>(this, R.layout.item_check_address_list, phoneNumbers) {
            @Override
            protected void convert(ViewHolder viewHolder, PhoneNumInfo item, int position) {
                viewHolder.setText(R.id.tvName, item.name);
                // The icon is read from the same list the taps change, so a rebind shows the
                // current tick state.
                viewHolder.getView(R.id.ivCheck).setSelected(phoneNumbers.get(position).checked);

            }
        };
        listView.setAdapter(adapter);
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The ArrayLists serialize as-is; phoneNumbers is the list read from the intent, now
        // carrying the user's checked flags.
        intent.putExtra("sms_list", (Serializable) smsList);
        intent.putExtra("send_msg_list", (Serializable) sendList);
        intent.putExtra("checked_list", (Serializable) phoneNumbers);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void readIntent() {

        Intent itent = getIntent();
        if (itent != null&&itent.hasExtra("PhoneInfoHistroy")) {
            // Without this extra phoneNumbers stays null, which countChecked treats as nothing
            // ticked.
            phoneNumbers = (List<PhoneNumInfo>) itent.getSerializableExtra("PhoneInfoHistroy");
        }

    }

    @Override
    public void findViews() {
         backButton = (ImageView)findViewById(R.id.ivBack);
         titleView = (TextView)findViewById(R.id.tvTitle);
         numView = (TextView)findViewById(R.id.tvNum);
         confirmView = (TextView)findViewById(R.id.tvConfirm);
         listView = (ListView)findViewById(R.id.pelvContacts);
         // Same view as backButton; its click listener is set through this field.
         backImage = (ImageView)findViewById(R.id.ivBack);
         alertLayout = (LinearLayout)findViewById(R.id.llAlter);
    }

    @Override
    public void initViews() {
        setupHeader();
        initAdapter();

    }

    @Override
    public void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.log("CheckAddressListActivity", "选项点击 ： "+position);
                PhoneNumInfo item = phoneNumbers.get(position);
                // The row's icon is updated directly so the tap shows without rebinding the list.
                final ImageView iv = (ImageView)view.findViewById(R.id.ivCheck);
                if (item.checked){
                    setItemChecked(item,false);

                }else {
                    setItemChecked(item,true);
                }
                showCheckedCount(checkedCount);
                iv.setSelected(item.checked);

            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // No result is set, so the caller receives the default cancelled result.
                finish();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
              // The result is set before finish so that the caller receives it.
              collectSelected();
                returnResult();
                finish();

            }

        });
    }
}
