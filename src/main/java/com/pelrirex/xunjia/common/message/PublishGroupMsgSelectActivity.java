/*
 * Lets the user choose who receives a group message: areas (provinces and their cities),
 * business-type and position filters, peer contacts and address-book contacts. Earlier choices
 * arrive through the Intent built by createIntent and are restored by initParams and
 * requestCostForIntent. Each confirmed change calls refreshCost, which posts the selection to the
 * cost endpoint; the callback stores the recipient count and point cost, then updateFinishState
 * decides whether the finish button is enabled. The dialogs edit deep copies of the committed
 * lists, and only their confirm buttons copy the edits back. City and province states are rebuilt
 * on worker threads under cityLock and handed to the adapters on the UI thread.
 */
package com.pelrirex.xunjia.common.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.entities.GroupMsgCost;
import com.pelrirex.xunjia.common.message.entities.GroupMsgFilter;
import com.pelrirex.xunjia.common.peer.contacts.CheckAddressListActivity;
import com.pelrirex.xunjia.common.peer.contacts.CheckContactFragmentActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAddByAddressActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;
import com.pelrirex.xunjia.common.peer_new.TravelAgentCatalogOpenTipActivity;
import com.pelrirex.xunjia.common.peer_new.catalog.CatalogNetApi;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;
import com.pelrirex.xunjia.common.peer_new.model.CatalogResponse;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishGroupMsgSelectActivity extends BaseActivity implements OnClickListener {

    /**
     * Used as the log tag and as the page name given to Analytics in onResume and onPause.
     */
    private static final String TAG = "PublishGroupMsgSelectActivity";

    /**
     * Shown by the tv_right button; confirming it calls resetSelection, and cancelling does
     * nothing.
     */
    private Dialog cancelWarnDialog;
    private ConfirmDialog2 dialogHelper;

    /**
     * Supplies the province list, each province's cities, the user's province zone id and the
     * stored phone-number history.
     */
    private ContactsStore zoneDataManager;
    private ListView provinceListView;// 左侧省份
    /**
     * Shows selectableCityList, the dialog's working copy of the provinces, so its check states
     * change only that copy until the dialog is confirmed.
     */
    private BaseListAdapter<CityInfo> provinceAdapter;
    /**
     * Shows cityList, which is rebuilt for one province at a time, with a synthetic all-cities row
     * at index 0.
     */
    private BaseListAdapter<CityInfo> cityAdapter;
    /**
     * Shared by the business-type and position dialogs; each show method clears it and refills it
     * with that dialog's temporary copy.
     */
    private BaseListAdapter<GroupMsgFilter> filterAdapter;
    /**
     * Sends the cost request and shows its loading state in llAlert.
     */
    private LoadingDialog requestHelper2;

    /**
     * Zone id of the logged-in user's province, used only to choose the default province.
     */
    private int userProvinceZoneId;
    /**
     * Index into selectableCityList of the province whose cities are shown; the city click
     * handlers and the refresh threads write that province's state through it.
     */
    private int provincePosition;
    /**
     * First visible province row, saved when the city dialog closes and restored when it opens
     * again.
     */
    private int provinceScrollPosition;

    /**
     * Address-book contacts whose uids are joined into addressUids for the cost request.
     */
    private List<PhoneNumInfo> sendMsgList;
    /**
     * Address-book numbers that count directly toward the recipient total, on top of the server's
     * peerSumNum.
     */
    private List<PhoneNumInfo> smsList;
    private List<PhoneNumInfo> checkedAddressList;// 勾选的地址联系人
    /**
     * Province catalog that decides which areas may be picked; filled by loadCatalog or, in
     * onResume, from the cached per-user JSON.
     */
    private CatalogInfo catalogInfo;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRight;
    private LinearLayout llAlert;
    private RelativeLayout areasLayout; // 发送地区
    private RelativeLayout busiTypeLayout; // 业务类型
    private RelativeLayout positionLayout; // 身份
    private TextView areasText;
    private TextView busiTypeText;
    private TextView positionText;
    private RelativeLayout myPeerLayout; // 从同行
    private TextView myPeerText;
    private RelativeLayout addressLayout; // 从通讯录
    private TextView addressText;
    private TextView jifenTipText;
    private TextView jifenWarnText;
    private CenterPictureTextView finishButton;
    private Dialog busiTypeDialog;
    private Dialog positionDialog;
    private Dialog cityDialog;

    /**
     * Committed filters; the business-type and position dialogs edit the temp lists below and copy
     * them back only on confirm.
     */
    private List<GroupMsgFilter> positionFilters = new ArrayList<GroupMsgFilter>();
    private List<GroupMsgFilter> busiTypeFilters = new ArrayList<GroupMsgFilter>();
    private List<GroupMsgFilter> tempPositionFilters = new ArrayList<GroupMsgFilter>();
    private List<GroupMsgFilter> tempBusiTypeFilters = new ArrayList<GroupMsgFilter>();
    /**
     * Cities of the province being shown; index 0 is the synthetic all row with zone_id -1.
     * Written by worker threads, so guard it with cityLock.
     */
    private List<CityInfo> cityList = new ArrayList<CityInfo>();
    private List<CityInfo> provinceList = new ArrayList<CityInfo>();
    private List<CityInfo> selectableCityList = new ArrayList<CityInfo>();

    /**
     * Committed area ids; checkedZoneIds and checkedAreaNames below are the working copies the
     * city dialog edits, and committedAreaNames is the committed partner of checkedAreaNames.
     */
    private List<String> checkedAreaIds = new ArrayList<String>();// 已选地区Id
    private List<String> checkedZoneIds = new ArrayList<String>();// 已选城市id
    private List<String> checkedAreaNames = new ArrayList<String>();// 已选地区Name
    private List<String> committedAreaNames = new ArrayList<String>();
    /**
     * Guards cityList and the city dialog's working and committed lists, which both worker threads
     * and the UI thread touch.
     */
    private final Object cityLock = new Object();

    /**
     * Set by the loadProvinces thread only after provinceList is filled; until then showCityDialog
     * returns without showing anything.
     */
    private boolean provincesReady = false;
    /**
     * Request parameters: areasParam is a comma-joined list of zone ids, empty when nothing is
     * picked; the two filter parameters are "0" when the first, unrestricted, entry is checked and
     * otherwise a comma-joined list of typeIds.
     */
    private String areasParam = "";
    private String busiTypeParam = "0";
    private String positionParam = "0";
    /**
     * Comma-joined uids of checked peers and of the chosen address-book contacts, sent with the
     * cost request; empty means none.
     */
    private String contactUids = "";
    private String addressUids = "";
    private String checkedAreasNames = "";
    private String checkedBusiTypeNames = "";
    private String checkedPositionNames = "";

    /**
     * Recipient count and point cost returned by the cost request; jifenPickNum is sent with every
     * cost request.
     */
    private int peerSumNum = 0;
    private int jifenPickNum = 1; // 积分抽取人数，默认为1
    private int costJifen = 0; // 计算出来的消耗积分

    private SharedPreferences addrBookPrefs = null;
    private ContactsData checkedContacts = null;
    private AlertDialog alertDialog = null;
    private LoadingDialog secondRequestHelper = null;

    /**
     * Set when loadCatalog fails; the next tap on the areas row retries once and clears it.
     */
    private boolean catalogLoadFailed = false;

    /**
     * Static, so it is shared by every instance of this activity in the process: after the
     * catalog-open tip has been shown once, closed provinces only produce a toast.
     */
    public static boolean catalogTipShown = false;

    /**
     * 请求接口回调
     */
    private HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onResponseError(int errorCode) {
            showCalcFailed();
        }

        @Override
        public void onSuccess(String jsonString) {
            AppUtils.log(TAG, "response_json_string = " + jsonString);
            GroupMsgCost json = AppUtils.parseJson(jsonString,
                GroupMsgCost.class);
            peerSumNum = Integer.parseInt(json.data.postNum);
            costJifen = Integer.parseInt(json.data.costJifen);
            updateFinishState();
        }

        @Override
        public void onFailure(int errorCode) {
            showCalcFailed();
        }

        @Override
        public void onException(Exception e) {
            showCalcFailed();
        }

        @Override
        public void onNoNetwork() {
            showCalcFailed();
        }

    };

    /**
     * Packs the previous selection under the keys that initParams, requestCostForIntent and
     * openPublishList read back. choiceMap must not be null; the filter values go in only when it
     * has an "areas" key, the three address lists only when checkedAddressList is non-null, and
     * the two filter lists only with areasChoice. The lists are cast to Serializable, so the
     * caller must pass Serializable implementations such as ArrayList, or the cast throws
     * ClassCastException.
     */
    public static Intent createIntent(Context context, int jifenPickNum,
                                      String lastContent, String lastImageUrl, boolean isLastImageLocal,
                                      Map<String, String> choiceMap, ContactsData checkedContactsData, List<PhoneNumInfo> checkedAddressList,
                                      List<PhoneNumInfo> smsList, List<PhoneNumInfo> sendMsgList,
                                      List<String> areasChoice, List<GroupMsgFilter> travelBusitype, List<GroupMsgFilter> travelPositions) {
        Intent intent = new Intent(context, PublishGroupMsgSelectActivity.class);
        intent.putExtra("JifenPickNum", jifenPickNum); // 可抽取的人数
        intent.putExtra("lastContent", lastContent);
        intent.putExtra("lastImageUrl", lastImageUrl);
        intent.putExtra("IsLastImageLocal", isLastImageLocal);
        // 上次选中的搜索条件，城市和地区等
        if (choiceMap.containsKey("areas")) {
            intent.putExtra("areas", choiceMap.get("areas"));
            intent.putExtra("busiType", choiceMap.get("busiType"));
            intent.putExtra("position", choiceMap.get("position"));
            intent.putExtra("checkedChoiceAreasNames",
                choiceMap.get("checkedChoiceAreasNames"));
            intent.putExtra("checkedChoiceBusiTypeNames",
                choiceMap.get("checkedChoiceBusiTypeNames"));
            intent.putExtra("checkedChoicePositionNames",
                choiceMap.get("checkedChoicePositionNames"));
        }
        // 上次选中的联系人
        if (checkedContactsData != null) {
            intent.putExtra("checkedContact", checkedContactsData);
        }
        // 上次选中的通讯录联系人
        if (checkedAddressList != null) {
            intent.putExtra("checkedAddressList",
                (Serializable) checkedAddressList);
            intent.putExtra("smsList", (Serializable) smsList);
            intent.putExtra("sendMsgList", (Serializable) sendMsgList);
        }
        // 上次选中的城市地区
        if (areasChoice != null) {
            intent.putExtra("mAreasChoice", (Serializable) areasChoice);
            intent.putExtra("mTravelBusitype", (Serializable) travelBusitype);
            intent.putExtra("mTravelPositions", (Serializable) travelPositions);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_publish_group_msg_select);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, TAG);
        // On every resume, with the catalog feature on, the cached per-user catalog replaces any
        // catalogInfo already loaded from the network; without a cache the current value stays.
        if (ShareHelper.catalogEnabled) {
            String userCatalog = UserStore.getCatalog(this,
                UserSession.UserInfo.uid);
            if (!TextUtils.isEmpty(userCatalog)) {
                CatalogResponse catalogResponse = AppUtils.parseJson(
                    userCatalog, CatalogResponse.class);
                catalogInfo = catalogResponse.data;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, TAG);
        // Each dismiss helper also nulls its dialog, so the next show builds a new one;
        // dismissCityDialog saves the province scroll position first.
        dismissBusiTypeDialog();
        dismissPositionDialog();
        dismissCityDialog();
        dismissAlertDialog();
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 1 recipient to draw when the extra is missing.
            jifenPickNum = intent.getIntExtra("JifenPickNum", 1);
            // 上次选中的城市地区
            if (intent.hasExtra("mAreasChoice")) {
                checkedAreaIds = (List<String>) getIntent().getSerializableExtra(
                    "mAreasChoice");
                busiTypeFilters = (List<GroupMsgFilter>) getIntent()
                    .getSerializableExtra("mTravelBusitype");
                positionFilters = (List<GroupMsgFilter>) getIntent()
                    .getSerializableExtra("mTravelPositions");
            }
        }
    }

    @Override
    public void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tv_right);
        llAlert = (LinearLayout) findViewById(R.id.llAlert);
        areasLayout = (RelativeLayout) findViewById(R.id.rlAreas);
        busiTypeLayout = (RelativeLayout) findViewById(R.id.rlBusitype);
        positionLayout = (RelativeLayout) findViewById(R.id.rlPosition);
        areasText = (TextView) findViewById(R.id.tvAreas);
        busiTypeText = (TextView) findViewById(R.id.tvBusitype);
        positionText = (TextView) findViewById(R.id.tvPosition);
        myPeerLayout = (RelativeLayout) findViewById(R.id.rlMyPeer);
        myPeerText = (TextView) findViewById(R.id.tvMyPeer);
        addressLayout = (RelativeLayout) findViewById(R.id.rlAddress);
        addressText = (TextView) findViewById(R.id.tvAddress);
        jifenTipText = (TextView) findViewById(R.id.tvJifenTip);
        jifenWarnText = (TextView) findViewById(R.id.tvJifenWarn);
        finishButton = (CenterPictureTextView) findViewById(R.id.cptxFinish);
    }

    @Override
    public void initData() {
        // Loads asynchronously; until it succeeds, tapping the areas row only shows a toast.
        loadCatalog();
        zoneDataManager = ContactsStore.getInstance(this);
        addrBookPrefs = getSharedPreferences("addr_book", MODE_PRIVATE);
        requestHelper2 = new LoadingDialog(this);
        requestHelper2.setAlertView(llAlert);
        secondRequestHelper = new LoadingDialog(this);
        secondRequestHelper.setAlertView(llAlert);
        tvTitle.setText(this.getResources().getString(
            R.string.publish_groupmsg_select_title));
        tvRight.setText(this.getResources().getString(
            R.string.publish_groupmsg_select_right));
        tvRight.setVisibility(View.VISIBLE);
        jifenTipText.setVisibility(View.GONE);
        jifenWarnText.setVisibility(View.GONE);
        // The finish button stays disabled until a cost response shows recipients and enough
        // points.
        finishButton.setEnabled(false);
        finishButton.setBackgroundColor(getResources().getColor(R.color.bg_dividing_gray));
        // The filter setup writes busiTypeText and positionText, so it needs the views from
        // initViews; the adapters must exist before any dialog is built, and requestCostForIntent
        // runs last because it uses requestHelper2 and the restored views.
        initBusiTypeFilters();
        initPositionFilters();
        loadProvinces();
        initAdapters();
        initCancelDialog();

        requestCostForIntent();
    }

    @Override
    public void initListeners() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        areasLayout.setOnClickListener(this);
        busiTypeLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        myPeerLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.goBack(this);
                break;
            case R.id.tv_right:
                cancelWarnDialog.show();
                break;
            case R.id.rlAreas:
                // Areas cannot be picked until a non-empty catalog exists; if the previous load
                // failed, this tap starts one retry.
                if (catalogInfo == null || catalogInfo.catalog.size() == 0) {
                    Toast.makeText(this, "数据还没获取成功~", Toast.LENGTH_SHORT).show();
                    if (catalogLoadFailed) {
                        loadCatalog();
                        catalogLoadFailed = false;
                    }

                    return;
                }
                showCityDialog();
                break;
            case R.id.rlBusitype:
                showBusiTypeDialog();
                break;
            case R.id.rlPosition:
                showPositionDialog();
                break;
            case R.id.rlMyPeer:// 从编辑同行中选取
                openContactPicker();
                break;
            case R.id.rlAddress:
                openAddressPicker();
                break;
            case R.id.cptxFinish:
                openPublishList();
                break;
            default:
                break;
        }
    }

    /**
     * 请求本次群发的花费
     */
    private void requestCostForIntent() {
        // Restores the previous filter values, names, contacts and address lists from the Intent
        // and then asks for the cost. This runs on the UI thread, where runOnUiThread runs its
        // action at once, so the summary methods have filled contactUids and addressUids before
        // the check below.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("areas")) {
                areasParam = intent.getStringExtra("areas");
                busiTypeParam = intent.getStringExtra("busiType");
                positionParam = intent.getStringExtra("position");
                checkedAreasNames = intent.getStringExtra("checkedChoiceAreasNames");
                checkedBusiTypeNames = intent.getStringExtra("checkedChoiceBusiTypeNames");
                checkedPositionNames = intent.getStringExtra("checkedChoicePositionNames");

                areasText.setText(checkedAreasNames);
                busiTypeText.setText(checkedBusiTypeNames);
                positionText.setText(checkedPositionNames);
            }
            if (intent.hasExtra("checkedContact")) {
                checkedContacts = (ContactsData) getIntent().getSerializableExtra("checkedContact");
                updateContactsSummary();
            }
            if (intent.hasExtra("checkedAddressList")) {
                checkedAddressList = (List<PhoneNumInfo>) getIntent().getSerializableExtra("checkedAddressList");
                smsList = (List<PhoneNumInfo>) getIntent().getSerializableExtra("smsList");
                sendMsgList = (List<PhoneNumInfo>) getIntent().getSerializableExtra("sendMsgList");
                updateAddressSummary();
            }
        }
        // With no area, contact or address chosen there is nothing to price: the reset button is
        // hidden and no request is sent.
        if ("".equals(areasParam) && "".equals(contactUids) && "".equals(addressUids)) {
            tvRight.setVisibility(View.GONE);// 不显示，也就不能点击
        } else {
            // The tip changes to calculating and the finish button is disabled before posting, so
            // the callback alone decides the final state.
            showCalculating();
            Map<String, String> map = new HashMap<String, String>();
            map.put("areas", areasParam);
            map.put("busiType", busiTypeParam);
            map.put("position", positionParam);
            map.put("jifen", "" + jifenPickNum);
            map.put("contactUIDs", contactUids);
            map.put("addressUIDs", addressUids);
            requestHelper2.postRequest(ApiUrls.baseUrl + ApiUrls.groupMsgCost, map,
                requestCallback, true, false);
        }
    }

    /**
     * 初始化取消的对话
     */
    private void initCancelDialog() {
        // Builds the reset confirmation once; tv_right shows it later.
        dialogHelper = new ConfirmDialog2(this);
        cancelWarnDialog = dialogHelper.createDialog(getResources().getString(
                R.string.publish_groupmsg_select_cancel_warn).toString(),
            new ConfirmDialog2.ConfirmListener() {

                @Override
                public void onConfirm() {// 确定重置
                    resetSelection();
                }

                @Override
                public void onCancel() {
                }
            });
    }

    /**
     * 重置所有选择为默认值
     */
    private void resetSelection() {
        // Restores every choice to its default. The text views take the current first filter names
        // before the lists are cleared and rebuilt, so both lists must be non-empty here.
        tvRight.setVisibility(View.GONE);
        areasText.setText(getResources().getString(
            R.string.publish_groupmsg_select_areas_tip));
        busiTypeText.setText(busiTypeFilters.get(0).name);
        positionText.setText(positionFilters.get(0).name);
        myPeerText.setText("");
        addressText.setText("");
        jifenTipText.setVisibility(View.GONE);
        jifenWarnText.setVisibility(View.GONE);
        finishButton.setEnabled(false);
        finishButton.setBackgroundColor(getResources().getColor(R.color.bg_dividing_gray));

        checkedAreaIds.clear();
        checkedZoneIds.clear();
        checkedAreaNames.clear();
        committedAreaNames.clear();
        areasParam = "";
        busiTypeParam = "0";
        positionParam = "0";
        // positionFilters is cleared before initBusiTypeFilters runs, because that method rebuilds
        // the business types only while positionFilters is empty.
        positionFilters.clear();
        busiTypeFilters.clear();
        initBusiTypeFilters();
        initPositionFilters();

        // peerSumNum and costJifen are not reset here; the finish button is disabled directly
        // above instead.
        checkedContacts = null;
        checkedAddressList = null;
        sendMsgList = null;
        smsList = null;
        contactUids = "";
        addressUids = "";
    }

    /**
     * 转到点击通讯录提交列表
     */
    private void openPublishList() {
        // Collects every choice and moves to the next screen. The display names are read from the
        // text views, so they match what the user sees, including the default tip text.
        Map<String, String> choiceMap = new HashMap<String, String>();
        choiceMap.put("areas", areasParam);
        choiceMap.put("busiType", busiTypeParam);
        choiceMap.put("position", positionParam);
        choiceMap.put("checkedChoiceAreasNames", areasText.getText()
            .toString().trim());
        choiceMap.put("checkedChoiceBusiTypeNames", busiTypeText.getText()
            .toString().trim());
        choiceMap.put("checkedChoicePositionNames", positionText.getText()
            .toString().trim());
        choiceMap.put("jifen", "" + jifenPickNum);
        choiceMap.put("contactUIDs", contactUids);
        choiceMap.put("addressUIDs", addressUids);
        choiceMap.put("peerSumNum", "" + peerSumNum);
        // 把所有选中的号码拼接为一个string，给下一个界面计数
        if (smsList != null && smsList.size() > 0) {
            String phoneNums = "";
            String phoneNames = "";
            for (PhoneNumInfo each : smsList) {
                phoneNums = phoneNums + each.phone + ";";
                phoneNames = phoneNames + each.name + ",";
            }
            if (phoneNums.length() > 0) {
                phoneNums = phoneNums.substring(0, phoneNums.length() - 1);
            }
            if (phoneNames.length() > 0) {
                phoneNames = phoneNames.substring(0, phoneNames.length() - 1);
            }
            choiceMap.put("phoneNums", phoneNums);
            choiceMap.put("phoneNames", phoneNames);
            choiceMap.put("smsListSize", "" + smsList.size());
        }
        // createIntent always puts IsLastImageLocal, so this branch runs whenever the activity was
        // started through it; the flag is sent as "1" or "0".
        if (getIntent().hasExtra("IsLastImageLocal")) {
            String lastContent = getIntent().getStringExtra("lastContent");
            String lastImageUrl = getIntent().getStringExtra("lastImageUrl");
            boolean IsLastImageLocal = getIntent().getBooleanExtra(
                "IsLastImageLocal", false);
            String imgLocal = IsLastImageLocal ? "1" : "0";
            choiceMap.put("lastContent", lastContent);
            choiceMap.put("lastImageUrl", lastImageUrl);
            choiceMap.put("IsLastImageLocal", imgLocal);
        }
        startActivity(PublishGroupMsgSelectListActivity.createSelectionIntent(this,
            choiceMap, checkedContacts, checkedAddressList, smsList,
            sendMsgList, checkedAreaIds, busiTypeFilters, positionFilters));
    }

    /**
     * 通讯录发布群消息，加入同行列表
     */
    private void openContactPicker() {
        // Request code 101 is handled in onActivityResult; the current ContactsData is passed
        // under "uids" so the picker can show earlier checks.
        AnimUtils.setNextAnim(R.anim.slide_in_right,
            R.anim.alpha_out_left);
        Intent intent = new Intent(this, CheckContactFragmentActivity.class);
        if (checkedContacts != null) {
            intent.putExtra("uids", checkedContacts);
        }
        startActivityForResult(intent, 101);
    }

    /**
     * 通讯录联系人选择
     */
    private void openAddressPicker() {
        AnimUtils.setNextAnim(R.anim.slide_in_right,
            R.anim.alpha_out_left);
        // A per-user flag in the addr_book preferences chooses the picker: when set, the
        // checked-list picker opens with the last selection or, failing that, the stored history;
        // otherwise the add-by-address screen opens. Both return through request code 102.
        if (addrBookPrefs.getBoolean(UserSession.UserInfo.uid, false)) {
            Intent intent = new Intent(this, CheckAddressListActivity.class);
            if (checkedAddressList != null) {
                intent.putExtra("PhoneInfoHistroy",
                    (Serializable) checkedAddressList);
            } else {
                intent.putExtra("PhoneInfoHistroy",
                    (Serializable) zoneDataManager.getPhoneInfoHistory());
            }

            startActivityForResult(intent, 102);
        } else {
            Intent intent = new Intent(this,
                ContactsAddByAddressActivity.class);
            intent.putExtra("isFromPublishGroupMsgSelectActivity", true);
            startActivityForResult(intent, 102);
        }

    }

    /**
     * 弹出地区选择
     */
    private void showCityDialog() {
        // Returns silently while the province worker thread is still running.
        if (!provincesReady) {
            return;
        }

        // Dismissing nulls cityDialog, so in practice each show builds a new dialog and a new
        // provinceListView.
        if (cityDialog == null) {
            cityDialog = createCityDialog();
        }
        try {
            // Takes fresh working copies of the committed provinces, ids and names under cityLock,
            // so the dialog starts from the last confirmed state. If deepCopy throws, the trace is
            // printed and the dialog still opens.
            provinceAdapter.clearData();
            // The dialog edits working copies (selectableCityList, checkedZoneIds, checkedAreaNames).
            // Only the confirm button copies them back into provinceList, checkedAreaIds and
            // committedAreaNames, so cancel or dismiss drops the edits.
            synchronized (cityLock) {
                selectableCityList = AppUtils.deepCopy(provinceList);
                checkedZoneIds = AppUtils.deepCopy(checkedAreaIds);
                checkedAreaNames = AppUtils.deepCopy(committedAreaNames);
            }
            provinceAdapter.addData(selectableCityList);
            // Re-highlights the remembered province, reloads its cities and scrolls back to where
            // the list was.
            restoreProvinceSelection(provinceListView);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cityDialog.show();
    }

    /**
     * 显示业务类型选择对话框
     */
    private void showBusiTypeDialog() {
        // Created lazily; the dialog works on a deep copy, so unconfirmed toggles never reach
        // busiTypeFilters.
        if (busiTypeDialog == null) {
            busiTypeDialog = createOtherDialog(1, getResources().getString(
                R.string.msg_business_title));
        }

        try {
            filterAdapter.clearData();
            tempBusiTypeFilters = AppUtils.deepCopy(busiTypeFilters);
            filterAdapter.addData(tempBusiTypeFilters);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        busiTypeDialog.show();
    }

    /**
     * 显示岗位选择对话框
     */
    private void showPositionDialog() {
        // Same flow as the business-type dialog, using flag 0 and the position lists.
        if (positionDialog == null) {
            positionDialog = createOtherDialog(0, getResources().getString(
                R.string.msg_position_title));
        }

        try {
            filterAdapter.clearData();
            tempPositionFilters = AppUtils.deepCopy(positionFilters);
            filterAdapter.addData(tempPositionFilters);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        positionDialog.show();
    }

    /**
     * 地区多选对话框
     */
    private Dialog createCityDialog() {
        // Builds the two-pane area dialog: provinces on the left, the selected province's cities
        // on the right, with confirm and cancel buttons. It reassigns the provinceListView field,
        // which dismissCityDialog reads for the scroll position.
        Dialog dialog = new Dialog(PublishGroupMsgSelectActivity.this,
            R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_publish_groupmsg_city_choice);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        provinceListView = (ListView) window.findViewById(R.id.lvProvince);
        ListView cityListView = (ListView) window.findViewById(R.id.lvCities);

        setupProvinceList(provinceListView);
        setupCityList(cityListView);
        bindCityDialogButtons(window);
        return dialog;
    }

    private void setupProvinceList(ListView listView) {
        listView.setDividerHeight(AppUtils.dip2px(this,
                1.0f));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Records the province first, because the city click handlers and refresh threads
                // write its state through provincePosition.
                provincePosition = position;// 记录省份位置
                provinceAdapter.setSelectedPosition(position);
                onProvinceSelected(selectableCityList.get(position).zone_id);
            }
        });
        listView.setAdapter(provinceAdapter);
    }

    /**
     * 省份被选中
     *
     * @param provinceId
     */
    private void onProvinceSelected(final int provinceId) {
        AppUtils.log(TAG, "province_id = " + provinceId);
        loadCitiesAsync(provinceId, new LoadCallback() {

            @Override
            public void onLoaded() {
                cityAdapter.clearData();
                synchronized (cityLock) {
                    cityAdapter.addData(cityList);
                }
            }
        });
    }

    /**
     * Rebuilds cityList under cityLock: row 0 is the all-cities row, followed by the province's
     * cities. A city is marked checked when its id is in checkedZoneIds, and row 0 is checked only
     * if every city is. For example, 3 cities with 2 checked leave row 0 unchecked; a province
     * with no cities leaves the flag true, so row 0 is checked.
     */
    private void loadCitiesAsync(final int provinceId, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (cityLock) {
                cityList.clear();
                CityInfo temp = new CityInfo();
                temp.CN = getResources().getString(R.string.all)
                    .toString();
                temp.zone_id = -1;
                cityList.add(temp);// 第0位用于表示全省
                cityList.addAll(zoneDataManager.getCities(provinceId));
                boolean successCheckAll = true;
                int listSize = cityList.size();
                AppUtils.log(TAG, "mAreasChoice size = " + checkedZoneIds.size());
                for (int i = 1; i < listSize; ++i) {
                    CityInfo cityInfo = cityList.get(i);
                    if (checkedZoneIds.contains("" + cityInfo.zone_id)) {
                        cityInfo.check_state = CityInfo.CHECK_STATE_CHECK;
                    } else {
                        successCheckAll = false;
                    }
                }
                if (successCheckAll) {
                    cityList.get(0).check_state = CityInfo.CHECK_STATE_CHECK;
                } else {
                    cityList.get(0).check_state = CityInfo.CHECK_STATE_UNCHECK;
                }
                }

                // The callback touches adapters, so it is posted to the UI thread after the lock
                // is released.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onLoaded();
                    }
                });
            }
        }).start();

    }

    /**
     * City rows are gated on the catalog state of the province being shown, not on the row itself.
     */
    private void setupCityList(ListView listView) {
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // 开通的地区才可选
                if (!checkCatalogOpen(provincePosition)) {
                    return;
                }

                // Row 0 is the all-cities toggle; every other row toggles one city.
                if (position != 0) {
                    toggleCity(position);
                } else {
                    checkAllToggle();
                }
            }

            // Flips one city and adds or removes its id and name in the working lists, all under
            // cityLock, then recounts on a worker thread.
            private void toggleCity(final int position) {
                synchronized (cityLock) {
                if (cityList.get(position).check_state == CityInfo.CHECK_STATE_UNCHECK) {
                    cityList.get(position).check_state = CityInfo.CHECK_STATE_CHECK;
                    addCheckedCity(cityList.get(position).zone_id,
                        cityList.get(position).CN);
                } else if (cityList.get(position).check_state == CityInfo.CHECK_STATE_CHECK) {
                    cityList.get(position).check_state = CityInfo.CHECK_STATE_UNCHECK;
                    removeCheckedCity(cityList.get(position).zone_id,
                        cityList.get(position).CN);
                }
                }
                refreshCityStates();
            }

            /**
             * 刷新城市，省份状态
             */
            private void refreshCityStates() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (cityLock) {
                        // 计算选中城市数量
                        int cntCheck = 0;
                        int cntCities = cityList.size();
                        for (int i = 1; i < cntCities; ++i) {
                            CityInfo temp = cityList.get(i);
                            if (checkedZoneIds.contains("" + temp.zone_id)) {
                                ++cntCheck;
                            }
                        }
                        if (cntCheck == cntCities - 1) {
                            cityList.get(0).check_state = CityInfo.CHECK_STATE_CHECK;
                            selectableCityList.get(provincePosition).check_state = CityInfo.CHECK_STATE_CHECK_ALL;
                        } else {
                            cityList.get(0).check_state = CityInfo.CHECK_STATE_UNCHECK;
                            if (cntCheck == 0) {
                                selectableCityList.get(provincePosition).check_state = CityInfo.CHECK_STATE_UNCHECK;
                            } else {
                                selectableCityList.get(provincePosition).check_state = CityInfo.CHECK_STATE_CHECK;
                            }
                        }
                        }

                        // Adapter updates must run on the UI thread; cityList is read under the
                        // lock while it is copied into the adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cityAdapter.clearData();
                                synchronized (cityLock) {
                                    cityAdapter.addData(cityList);
                                }
                                provinceAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }).start();
            }

            // Uses row 0's current state to decide: when unchecked, every row including row 0 is
            // checked and the province becomes CHECK_STATE_CHECK_ALL; when checked, everything is
            // cleared.
            private void checkAllToggle() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (cityLock) {
                        if (cityList.get(0).check_state == CityInfo.CHECK_STATE_UNCHECK) {
                            checkAllCities(cityList);
                            cityList.get(0).check_state = CityInfo.CHECK_STATE_CHECK;
                            selectableCityList.get(provincePosition).check_state = CityInfo.CHECK_STATE_CHECK_ALL;
                        } else if (cityList.get(0).check_state == CityInfo.CHECK_STATE_CHECK) {
                            uncheckAllCities(cityList);
                            cityList.get(0).check_state = CityInfo.CHECK_STATE_UNCHECK;
                            selectableCityList.get(provincePosition).check_state = CityInfo.CHECK_STATE_UNCHECK;
                        }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cityAdapter.clearData();
                                synchronized (cityLock) {
                                    cityAdapter.addData(cityList);
                                }
                                provinceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();

            }
        });
        listView.setAdapter(cityAdapter);
    }

    /**
     * Ignores duplicates; the all-cities row's label is never added to the names list.
     */
    private void addCheckedCity(int zoneId, String cityName) {
        if (!checkedZoneIds.contains("" + zoneId)) {
            checkedZoneIds.add("" + zoneId);
        }
        if (!checkedAreaNames.contains(cityName)
            && !getResources().getString(R.string.all).equals(
            cityName)) {
            checkedAreaNames.add(cityName);
        }
    }

    /**
     * List.remove(Object) removes the first equal string; the all-cities label is never in the
     * names list, so it is skipped.
     */
    private void removeCheckedCity(int zoneId, String cityName) {
        if (checkedZoneIds.contains("" + zoneId)) {
            checkedZoneIds.remove("" + zoneId);
        }
        if (checkedAreaNames.contains(cityName)
            && !getResources().getString(R.string.all).equals(
            cityName)) {
            checkedAreaNames.remove(cityName);
        }
    }

    /**
     * Walks every row passed in, so for cityList this includes row 0.
     */
    private void checkAllCities(List<CityInfo> cityInfos) {
        int len = cityInfos.size();
        for (int i = 0; i < len; ++i) {
            cityInfos.get(i).check_state = CityInfo.CHECK_STATE_CHECK;
            addCheckedCity(cityInfos.get(i).zone_id, cityInfos.get(i).CN);
        }
    }

    private void uncheckAllCities(List<CityInfo> cityInfos) {
        int len = cityInfos.size();
        for (int i = 0; i < len; ++i) {
            cityInfos.get(i).check_state = CityInfo.CHECK_STATE_UNCHECK;
            removeCheckedCity(cityInfos.get(i).zone_id, cityInfos.get(i).CN);
        }
    }

    /**
     * Confirm copies the working lists back into the committed ones under cityLock, updates the
     * label, closes the dialog and reprices. Cancel only dismisses, which drops the working edits,
     * because showCityDialog copies them again next time.
     */
    private void bindCityDialogButtons(Window window) {
        TextView tvConfirm = (TextView) window.findViewById(R.id.tvConfirm);
        TextView tvCancel = (TextView) window.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCityDialog();
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    synchronized (cityLock) {
                        provinceList = AppUtils.deepCopy(selectableCityList);
                        checkedAreaIds = AppUtils.deepCopy(checkedZoneIds);
                        committedAreaNames = AppUtils.deepCopy(checkedAreaNames);
                    }
                    // List.toString gives "[A, B]"; stripping the brackets leaves "A, B", and an
                    // empty list becomes "", which shows the default tip text instead.
                    String tvCheckAreas = committedAreaNames.toString();
                    if (tvCheckAreas.length() > 0) {
                        tvCheckAreas = tvCheckAreas.substring(1, tvCheckAreas.length() - 1);
                    }
                    if ("".equals(tvCheckAreas)) {
                        areasText.setText(getResources().getString(
                            R.string.publish_groupmsg_select_areas_tip));
                    } else {
                        areasText.setText(tvCheckAreas);
                    }
                    dismissCityDialog();
                    // areasParam must be rebuilt from the new checkedAreaIds before refreshCost
                    // reads it.
                    areasParam = joinAreaIds();
                    refreshCost();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * provincePosition must still index selectableCityList, which holds the same provinces in the
     * same order as provinceList.
     */
    private void restoreProvinceSelection(ListView listView) {
        provinceAdapter.setSelectedPosition(provincePosition);
        onProvinceSelected(selectableCityList.get(provincePosition).zone_id);
        listView.setSelection(provinceScrollPosition);
    }

    /**
     * 岗位，业务类型多选对话框
     */
    private Dialog createOtherDialog(final int flag, String title) {
        Dialog dialog = new Dialog(PublishGroupMsgSelectActivity.this,
            R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_publish_groupmsg_other_choice);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        ListView choiceListView = (ListView) window
            .findViewById(R.id.lvChoices);
        TextView dialogTitle = (TextView) window.findViewById(R.id.tvDlgTitle);
        dialogTitle.setText(title);
        choiceListView.setSelector(R.drawable.item_dlg_single_selector);
        choiceListView.setAdapter(filterAdapter);
        bindOtherDialogButtons(window, choiceListView, flag);
        if (flag == 0) {
            filterAdapter.addData(positionFilters);
        } else if (flag == 1) {
            filterAdapter.addData(busiTypeFilters);
        }
        return dialog;
    }

    private void bindOtherDialogButtons(Window window,
                                        ListView choiceListView, final int flag) {
        choiceListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 选中状态的切换
                if (filterAdapter.getItem(position).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
                    filterAdapter.getItem(position).check_state = GroupMsgFilter.CHECK_STATE_UNCHECK;
                } else if (filterAdapter.getItem(position).check_state == GroupMsgFilter.CHECK_STATE_UNCHECK) {
                    filterAdapter.getItem(position).check_state = GroupMsgFilter.CHECK_STATE_CHECK;
                }
                onFilterClicked(position);
            }

            /**
             * 每项类型被点击，做出相应的处理
             *
             * @param position
             */
            private void onFilterClicked(int position) {
                // 点击的是不限条目
                if (position == 0) {
                    if (filterAdapter.getItem(0).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
                        setAllFilters(true);
                    } else if (filterAdapter.getItem(0).check_state == GroupMsgFilter.CHECK_STATE_UNCHECK) {
                        setAllFilters(false);
                    }
                } else {
                    syncAllFilterState();
                }
                filterAdapter.notifyDataSetChanged();

            }
        });

        TextView tvConfirm = (TextView) window.findViewById(R.id.tvConfirm);
        TextView tvCancel = (TextView) window.findViewById(R.id.tvCancel);

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 0) {
                    dismissPositionDialog();
                } else if (flag == 1) {
                    dismissBusiTypeDialog();
                }
            }
        });
        // Confirm copies the temporary list into the committed one, rebuilds the label and
        // parameter from it, closes the dialog and reprices; on a copy failure the dialog stays
        // open.
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (flag == 0) {
                        positionFilters = AppUtils.deepCopy(tempPositionFilters);
                        updatePositionText();
                        dismissPositionDialog();
                        refreshCost();
                    } else if (flag == 1) {
                        busiTypeFilters = AppUtils.deepCopy(tempBusiTypeFilters);
                        updateBusiTypeText();
                        dismissBusiTypeDialog();
                        refreshCost();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts at 1 because row 0 is the unrestricted row whose state the caller has already set.
     */
    private void setAllFilters(boolean isSetAll) {
        for (int i = 1, cnt = filterAdapter.getCount(); i < cnt; ++i) {
            if (isSetAll) {
                filterAdapter.getItem(i).check_state = GroupMsgFilter.CHECK_STATE_CHECK;
            } else {
                filterAdapter.getItem(i).check_state = GroupMsgFilter.CHECK_STATE_UNCHECK;
            }
        }
    }

    /**
     * Row 0 is checked only when every other row is. For example, with 4 rows and rows 1 to 3
     * checked, cntCheck is 3, which equals cntFilters - 1, so row 0 becomes checked.
     */
    private void syncAllFilterState() {
        int cntCheck = 0;
        final int cntFilters = filterAdapter.getCount();
        // 计算出选中的类型数量
        for (int i = 1; i < cntFilters; ++i) {
            if (filterAdapter.getItem(i).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
                ++cntCheck;
            }
        }
        if (cntCheck == cntFilters - 1) {
            filterAdapter.getItem(0).check_state = GroupMsgFilter.CHECK_STATE_CHECK;
        } else {
            filterAdapter.getItem(0).check_state = GroupMsgFilter.CHECK_STATE_UNCHECK;
        }
    }

    /**
     * When row 0 is checked, the label is its name and the parameter is "0". Otherwise the checked
     * names are joined with " , " and their typeIds with ","; for example, rows 2 and 3 give
     * "2,3", and no checked rows give an empty label and parameter.
     */
    public void updatePositionText() {
        int cntFilters = positionFilters.size();
        StringBuffer tvPositionSB = new StringBuffer();
        boolean isFirstItemAdded = true;// 判断当前选中的项是否是第一个被添加的项
        if (positionFilters.get(0).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
            tvPositionSB.append(positionFilters.get(0).name);
            positionParam = "0";
        } else {
            positionParam = "";
            for (int i = 1; i < cntFilters; ++i) {
                if (positionFilters.get(i).check_state != GroupMsgFilter.CHECK_STATE_UNCHECK) {
                    if (isFirstItemAdded) {
                        isFirstItemAdded = false;
                        tvPositionSB.append(positionFilters.get(i).name);
                        positionParam = "" + positionFilters.get(i).typeId;
                        continue;
                    }
                    tvPositionSB.append(" , ");
                    tvPositionSB.append(positionFilters.get(i).name);
                    positionParam = positionParam + ","
                        + positionFilters.get(i).typeId;
                }
            }
        }
        positionText.setText(tvPositionSB.toString());
    }

    /**
     * Same rules as updatePositionText, applied to the business-type list and busiTypeParam.
     */
    private void updateBusiTypeText() {
        int cntFilters = busiTypeFilters.size();
        StringBuffer tvBusiTypeSB = new StringBuffer();
        boolean isFirstItemAdded = true;// 判断当前选中的项是否是第一个被添加的项
        if (busiTypeFilters.get(0).check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
            tvBusiTypeSB.append(busiTypeFilters.get(0).name);
            busiTypeParam = "0";
        } else {
            busiTypeParam = "";
            for (int i = 1; i < cntFilters; ++i) {
                if (busiTypeFilters.get(i).check_state != GroupMsgFilter.CHECK_STATE_UNCHECK) {
                    if (isFirstItemAdded) {
                        isFirstItemAdded = false;
                        tvBusiTypeSB.append(busiTypeFilters.get(i).name);
                        busiTypeParam = "" + busiTypeFilters.get(i).typeId;
                        continue;
                    }
                    tvBusiTypeSB.append(" , ");
                    tvBusiTypeSB.append(busiTypeFilters.get(i).name);
                    busiTypeParam = busiTypeParam + ","
                        + busiTypeFilters.get(i).typeId;
                }
            }
        }
        busiTypeText.setText(tvBusiTypeSB.toString());
    }

    /**
     * Saves the province scroll position before dismissing, then nulls the dialog so the next show
     * builds a new one.
     */
    private void dismissCityDialog() {
        if (cityDialog != null) {
            provinceScrollPosition = provinceListView.getFirstVisiblePosition();
            cityDialog.dismiss();
            cityDialog = null;
        }
    }

    private void dismissBusiTypeDialog() {
        if (busiTypeDialog != null) {
            busiTypeDialog.dismiss();
            busiTypeDialog = null;
        }
    }

    private void dismissPositionDialog() {
        if (positionDialog != null) {
            positionDialog.dismiss();
            positionDialog = null;
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Builds the business-type filters from the string array, using each index as typeId and
     * starting every row checked, so row 0 (unrestricted) and the "0" parameter are the default.
     * It runs only while positionFilters is empty.
     */
    private void initBusiTypeFilters() {
        if (positionFilters.size() <= 0) {
            String[] busiTypes = getResources().getStringArray(R.array.dlg_busi_type);
            int len = busiTypes.length;
            for (int i = 0; i < len; ++i) {
                GroupMsgFilter tempfilter = new GroupMsgFilter();
                tempfilter.name = busiTypes[i];
                tempfilter.typeId = i;
                tempfilter.check_state = GroupMsgFilter.CHECK_STATE_CHECK;
                busiTypeFilters.add(tempfilter);
            }
            busiTypeText.setText(busiTypeFilters.get(0).name);
        }
    }

    /**
     * Builds the position filters from their string array in the same way, only while
     * positionFilters is empty.
     */
    private void initPositionFilters() {
        if (positionFilters.size() <= 0) {
            String[] positions = getResources().getStringArray(
                R.array.dlg_groupmsg_position);
            int len = positions.length;
            for (int i = 0; i < len; ++i) {
                GroupMsgFilter tempfilter = new GroupMsgFilter();
                tempfilter.name = positions[i];
                tempfilter.typeId = i;
                tempfilter.check_state = GroupMsgFilter.CHECK_STATE_CHECK;
                positionFilters.add(tempfilter);
            }
            positionText.setText(positionFilters.get(0).name);
        }
    }

    /**
     * Fills provinceList and picks the default province on a worker thread; provincesReady is set
     * last so the dialog never opens on a partly filled list.
     */
    private void loadProvinces() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                provinceList.addAll(zoneDataManager.getProvinces());
                setDefaultProvince();
                provincesReady = true;
            }
        }).start();

    }

    /**
     * Finds the user's province in provinceList and uses its index as both the selected and
     * scrolled position, falling back to 0 when there is no match.
     */
    private void setDefaultProvince() {
        this.userProvinceZoneId = zoneDataManager
            .getProvinceZoneId(UserSession.UserInfo.zoneId);
        provincePosition = 0;
        if (provinceList != null) {// 获取默认省份位置
            int len = provinceList.size();
            for (int i = 0; i < len; ++i) {
                AppUtils.log(TAG, "mProvince id = " + provinceList.get(i).zone_id
                    + " mUserProvinceZoneid = "
                    + userProvinceZoneId);
                if (provinceList.get(i).zone_id == userProvinceZoneId) {
                    provincePosition = i;
                    AppUtils.log(TAG, "setProvinceDefault  zone id = "
                        + provinceList.get(i).zone_id + " position = "
                        + provincePosition);
                    break;
                }
            }
        }
        provinceScrollPosition = provincePosition;
    }

    private void initAdapters() {
        createProvinceAdapter();
        createCityAdapter();
        createFilterAdapter();
    }

    /**
     * Province rows map three states onto the checkbox: CHECK_STATE_CHECK_ALL shows checked,
     * CHECK_STATE_CHECK (some cities) shows selected but unchecked, and CHECK_STATE_UNCHECK shows
     * neither.
     */
    private void createProvinceAdapter() {
        provinceAdapter = new BaseListAdapter<CityInfo>(this,
            R.layout.item_multiple_choice) {
            @Override
            protected void convert(ViewHolder holder, CityInfo t,
                                      int position) {
                holder.setText(R.id.tvChoiceName, t.CN);
                bindCheckBox(holder, t, position);
                bindProvinceHighlight(holder, t, position);
            }

            void bindCheckBox(ViewHolder holder, final CityInfo t,
                              final int position) {
                CheckBox checkBox = (CheckBox) holder.getView(R.id.cbCheckStatus);
                if (t.check_state == CityInfo.CHECK_STATE_CHECK_ALL) {
                    checkBox.setChecked(true);
                    checkBox.setSelected(false);
                } else if (t.check_state == CityInfo.CHECK_STATE_UNCHECK) {
                    checkBox.setChecked(false);
                    checkBox.setSelected(false);
                } else if (t.check_state == CityInfo.CHECK_STATE_CHECK) {
                    checkBox.setSelected(true);
                    checkBox.setChecked(false);
                }
                checkBox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each province checkbox is gated on its own catalog state, found through
                        // its row position.
                        if (!checkCatalogOpen(position)) {
                            return;
                        }
                        // A partial or full province goes to unchecked, and an unchecked one goes
                        // to full; t is the working copy in selectableCityList.
                        if (t.check_state == CityInfo.CHECK_STATE_CHECK_ALL) {
                            t.check_state = CityInfo.CHECK_STATE_UNCHECK;
                        } else if (t.check_state == CityInfo.CHECK_STATE_UNCHECK) {
                            t.check_state = CityInfo.CHECK_STATE_CHECK_ALL;
                        } else if (t.check_state == CityInfo.CHECK_STATE_CHECK) {
                            t.check_state = CityInfo.CHECK_STATE_UNCHECK;
                        }
                        updateCityCheck(t.check_state, t.zone_id);
                    }
                });
            }

            /**
             * 更新城市是被选中
             */
            private void updateCityCheck(final int check_state,
                                         final int zone_id) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        List<CityInfo> cityInfos = zoneDataManager
                            .getCities(zone_id);
                        synchronized (cityLock) {
                            if (check_state == CityInfo.CHECK_STATE_CHECK_ALL) {
                                checkAllCities(cityInfos);
                            } else if (check_state == CityInfo.CHECK_STATE_UNCHECK) {
                                uncheckAllCities(cityInfos);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                                // 若当前省份被选中，则更新城市列表
                                if (selectableCityList.get(
                                    provincePosition).zone_id == zone_id) {
                                    onProvinceSelected(zone_id);
                                }
                            }
                        });
                    }
                }).start();
            }

            // Highlights the selected province with a white background and hides its right
            // divider, so it visually joins the city pane.
            private void bindProvinceHighlight(ViewHolder holder, CityInfo t,
                                               final int position) {
                if (getSelectedPosition() == position) {
                    AppUtils.log(TAG, "province check = " + position);
                    holder.getView(R.id.llItemBg).setBackgroundResource(
                        R.color.white);
                    holder.getView(R.id.tvChoiceName).setSelected(true);
                    holder.getView(R.id.ivDividerRight).setVisibility(
                        View.INVISIBLE);
                } else {
                    holder.getView(R.id.llItemBg).setBackgroundResource(
                        R.drawable.item_click_gray);
                    holder.getView(R.id.tvChoiceName).setSelected(false);
                    holder.getView(R.id.ivDividerRight).setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * The city checkbox is neither clickable nor focusable, so the row click handler alone changes
     * the state.
     */
    private void createCityAdapter() {
        cityAdapter = new BaseListAdapter<CityInfo>(this,
            R.layout.item_multiple_choice) {
            @Override
            protected void convert(ViewHolder holder, CityInfo t,
                                      int position) {
                holder.setText(R.id.tvChoiceName, t.CN);
                holder.getView(R.id.llItemBg).setBackgroundResource(
                    R.drawable.item_click);
                bindCityCheckBox(holder, t);
            }

            void bindCityCheckBox(ViewHolder holder, final CityInfo t) {
                CheckBox checkBox = (CheckBox) holder.getView(R.id.cbCheckStatus);
                checkBox.setButtonDrawable(R.drawable.cb_dlg_multiple_city);
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                if (t.check_state == CityInfo.CHECK_STATE_UNCHECK) {
                    checkBox.setChecked(false);
                } else if (t.check_state == CityInfo.CHECK_STATE_CHECK) {
                    checkBox.setChecked(true);
                }
            }
        };
    }

    /**
     * As with cities, the checkbox only mirrors check_state, and the row click handles toggling.
     */
    private void createFilterAdapter() {
        filterAdapter = new BaseListAdapter<GroupMsgFilter>(this,
            R.layout.item_multiple_choice) {
            @Override
            protected void convert(ViewHolder holder, GroupMsgFilter t,
                                      int position) {
                holder.setText(R.id.tvChoiceName, t.name);
                bindFilterCheckBox(holder, t);
            }

            void bindFilterCheckBox(ViewHolder holder, GroupMsgFilter t) {
                CheckBox checkBox = (CheckBox) holder.getView(R.id.cbCheckStatus);
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                if (t.check_state == GroupMsgFilter.CHECK_STATE_UNCHECK) {
                    checkBox.setChecked(false);
                } else if (t.check_state == GroupMsgFilter.CHECK_STATE_CHECK) {
                    checkBox.setChecked(true);
                }
            }
        };
    }

    /**
     * 刷新消耗
     */
    private void refreshCost() {
        if (getResources().getString(
            R.string.publish_groupmsg_select_areas_tip).equals(areasParam)
            && "".equals(contactUids) && "".equals(addressUids)) {
            updateFinishState();
        } else {
            showCalculating();
            Map<String, String> map = new HashMap<String, String>();
            map.put("areas", areasParam);
            map.put("busiType", busiTypeParam);
            map.put("position", positionParam);
            map.put("jifen", "" + jifenPickNum);
            map.put("contactUIDs", contactUids);
            map.put("addressUIDs", addressUids);
            requestHelper2.postRequest(ApiUrls.baseUrl + ApiUrls.groupMsgCost, map,
                requestCallback, true, false);
        }
    }

    /**
     * 将checkedAreaIds中的编号生成满足格式的字符串
     */
    private String joinAreaIds() {
        String areaIdsSB = "";
        int cnt = checkedAreaIds.size();
        if (cnt > 0) {
            for (int i = 0; i < cnt; ++i) {
                areaIdsSB = areaIdsSB + checkedAreaIds.get(i) + ",";
            }
            if (areaIdsSB.length() > 0) {
                areaIdsSB = areaIdsSB
                    .substring(0, areaIdsSB.length() - 1);
            }
        }
        return areaIdsSB.toString();
    }

    /**
     * 显示积分计算
     */
    private void showCalculating() {
        jifenTipText.setVisibility(View.VISIBLE);
        jifenTipText.setText(R.string.publish_groupmsg_num_calculating);
        jifenTipText.setTextColor(getResources().getColor(R.color.text_orange));
        showJifenWarn(false);
        finishButton.setEnabled(false);
        finishButton.setBackgroundColor(getResources().getColor(
            R.color.bg_dividing_gray));
    }

    /**
     * 显示计算消耗积分失败
     */
    private void showCalcFailed() {
        jifenTipText.setVisibility(View.VISIBLE);
        jifenTipText.setText(R.string.publish_groupmsg_num_calculat_fail);
        jifenTipText.setTextColor(getResources().getColor(
            R.color.text_red_uncerted));
        showJifenWarn(false);
        finishButton.setEnabled(false);
        finishButton.setBackgroundColor(getResources().getColor(
            R.color.bg_dividing_gray));
    }

    /**
     * Contacts (101) are accepted whenever data is returned, whatever the result code; address
     * picks (102) need RESULT_OK as well. Both then update the summary and reprice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101: // 联系人选择回来
                if (data != null) {
                    checkedContacts = (ContactsData) data
                        .getSerializableExtra("uids");
                    updateContactsSummary();
                    refreshCost();
                }
                AppUtils.log(TAG, "this is from check contact.");
                break;
            case 102: // 通讯录选号回来
                if (data != null && resultCode == RESULT_OK) {
                    smsList = (List<PhoneNumInfo>) data
                        .getSerializableExtra("sms_list");
                    sendMsgList = (List<PhoneNumInfo>) data
                        .getSerializableExtra("send_msg_list");
                    checkedAddressList = (List<PhoneNumInfo>) data
                        .getSerializableExtra("checked_list");
                    updateAddressSummary();
                    refreshCost();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新联系人信息
     */
    private void updateContactsSummary() {
        // 从同行列表选择回来后，整理数据
        if (checkedContacts != null && checkedContacts.list != null
            && checkedContacts.list.size() > 0) {
            final List<ContactInfo> contacts = checkedContacts.list;
            // 筛选出被勾选的条目
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int checkNumCnt = 0;
                    String temp = "";
                    for (ContactInfo each : contacts) {
                        if (each.isCheck) {
                            ++checkNumCnt;
                            temp = temp + each.uid + ",";
                        }
                    }
                    if (temp.length() > 0) {
                        contactUids = temp.substring(0, temp.length() - 1);
                    }
                    if (checkNumCnt > 0) {
                        myPeerText
                            .setText(String
                                .format(getResources()
                                        .getString(
                                            R.string.publish_groupmsg_select_checked),
                                    checkNumCnt));
                    } else if (checkNumCnt == 0) {
                        myPeerText.setText("");
                        contactUids = "";
                    }
                }
            });

        } else if (checkedContacts == null || checkedContacts.list == null
            || checkedContacts.list.size() == 0) {
            myPeerText.setText("");
            contactUids = "";
        }
    }

    /**
     * 通讯录选取确定后，更新页面信息
     */
    private void updateAddressSummary() {
        int smsNum = smsList != null ? smsList.size() : 0;
        int emailNum = sendMsgList != null ? sendMsgList.size() : 0;
        if (emailNum > 0) {
            // 遍历所有联系人，生成符合格式的联系人id字符串
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String temp = "";
                    for (PhoneNumInfo each : sendMsgList) {
                        temp = temp + each.uid + ",";
                    }
                    if (temp.length() > 0) {
                        addressUids = temp.substring(0, temp.length() - 1);
                    }
                }
            });
        } else if (sendMsgList != null) {
            addressUids = "";
        }
        if (smsNum + emailNum == 0) {
            addressText.setText("");
        } else {
            addressText.setText(String.format(getResources().getString(
                    R.string.publish_groupmsg_select_checked),
                smsNum + emailNum));
        }

    }

    /**
     * 更新完成按钮状态
     *
     */
    @SuppressLint("NewApi")
    protected void updateFinishState() {
        int tempPeerNum = peerSumNum;
        if (smsList != null && smsList.size() > 0) {
            tempPeerNum += smsList.size();
        }
        if (tempPeerNum <= 0) {
            tvRight.setVisibility(View.GONE);
            showJifenTip(false);
            showJifenWarn(false);
            finishButton.setEnabled(false);
            finishButton.setBackgroundColor(getResources().getColor(R.color.bg_dividing_gray));
        } else {
            tvRight.setVisibility(View.VISIBLE);
            showJifenTip(true);
            // 积分不够的提示
            if (Integer.parseInt(UserSession.UserInfo.jifen) < costJifen) {
                showJifenWarn(true);
                finishButton.setEnabled(false);
                finishButton.setBackgroundColor(getResources().getColor(R.color.bg_dividing_gray));
            } else {
                showJifenWarn(false);
                finishButton.setEnabled(true);
                finishButton.setBackground(getResources().getDrawable(R.drawable.btn_selector_login_login));
            }
        }
    }

    /**
     * 显示积分提示
     *
     */
    private void showJifenTip(boolean isShow) {
        if (isShow) {
            jifenTipText.setVisibility(View.VISIBLE);
            jifenTipText.setTextColor(getResources().getColor(R.color.text_left_title));
            String tip1 = getResources().getString(R.string.publish_groupmsg_select_tip_1);
            String tip2 = getResources().getString(R.string.publish_groupmsg_select_tip_2);
            String tip3 = getResources().getString(R.string.publish_groupmsg_select_tip_3);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(tip1);
            String totalPeerNum = "" + peerSumNum;
            if (smsList != null) {
                totalPeerNum = "" + (peerSumNum + smsList.size());
            }
            ssb.append(totalPeerNum);
            ssb.append(tip2);
            ssb.append("" + costJifen);
            ssb.append(tip3);
            // 改变颜色
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.orange_light)), tip1.length(),
                tip1.length() + totalPeerNum.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                    R.color.orange_light)),
                tip1.length() + totalPeerNum.length() + tip2.length(),
                ssb.length() - tip3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            jifenTipText.setText(ssb);
        } else {
            jifenTipText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示积分不够警告
     *
     * @param isShow
     */
    private void showJifenWarn(boolean isShow) {
        if (isShow) {
            jifenWarnText.setVisibility(View.VISIBLE);
            String tip4 = getResources().getString(R.string.publish_groupmsg_select_tip_4);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(tip4);
            ssb.append(UserSession.UserInfo.jifen);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_warn)),
                tip4.length(),
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            jifenWarnText.setText(ssb);
        } else {
            jifenWarnText.setVisibility(View.GONE);
        }

    }

    /**
     * Callbacks only store the result or set the failure flag; a failure is retried by the next
     * tap on the areas row.
     */
    private void loadCatalog() {
        CatalogNetApi.loadCatalog(this, new CatalogNetApi.CatalogCallback<CatalogInfo>() {

            @Override
            public void onSuccess(CatalogInfo response) {
                catalogInfo = response;
            }

            @Override
            public void onError(String errorMsg) {
                catalogLoadFailed = true;
            }
        });
    }

    /**
     * Matches on the string zone_id, so the caller converts the int id; it returns null when no
     * catalog is loaded or no entry matches.
     */
    private CatalogInfo.Catalog findCatalog(String zoneId) {
        if (catalogInfo == null || catalogInfo.catalog.size() == 0) {
            return null;
        }

        for (CatalogInfo.Catalog catalog : catalogInfo.catalog) {
            if (catalog.zone_id.equals(zoneId)) {
                return catalog;
            }
        }

        return null;
    }

    /**
     * position indexes selectableCityList. Returns true only for a catalog entry whose state is 1;
     * a missing entry shows a toast. A closed province shows a toast and, on the first such hit in
     * the process, closes the city dialog and opens the catalog-open tip screen.
     */
    private boolean checkCatalogOpen(int position) {
        CatalogInfo.Catalog catalog = findCatalog("" + selectableCityList.get(position).zone_id);
        if (catalog == null) {
            Toast.makeText(this, "catalog is null ! zoneId =" + selectableCityList.get(provincePosition).zone_id,
                Toast.LENGTH_LONG).show();
            return false;
        }
        if (catalog.state != 1) {
            Toast.makeText(this, "地区同业名录未开通", Toast.LENGTH_SHORT).show();
            if (!catalogTipShown) {
                dismissCityDialog();
                startActivity(TravelAgentCatalogOpenTipActivity.createIntent(this,
                    catalog,
                    catalogInfo.event_share,
                    catalogInfo.event_data));
                catalogTipShown = true;
                return false;
            }

            Toast.makeText(this, "来自自己！！！", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Invoked on the UI thread after loadCitiesAsync has rebuilt cityList.
     */
    interface LoadCallback {
        void onLoaded();
    }
}
