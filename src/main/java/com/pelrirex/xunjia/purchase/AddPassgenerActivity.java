/*
 * Collects one passenger's name, mobile number, document type and document number for a ticket
 * order, starting blank or prefilled from a PassengerInfo passed in the launching Intent. On
 * submit the form is copied into passengerInfo and validated. If the save-as-frequent switch is on
 * and the document or switch state differs from what was passed in, the passenger is first posted
 * to the server. Otherwise it is checked at once against the passenger list of an open
 * TicketPassgenerActivity, and the HTTP success path repeats that same check. A passenger that
 * passes goes back as an activity result to the open list screen, or as a one-item list to a newly
 * started one, and this screen then finishes.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.json.JsonHelper;
import com.pelrirex.xunjia.model.Categorie;
import com.pelrirex.xunjia.model.purchase.PassengerInfo;
import com.pelrirex.xunjia.model.purchase.UsedPassenger;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CategoryPicker;
import com.pelrirex.xunjia.util.IdCardValidator;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.xinxin.tool.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onClick dispatches the three clickable views registered in bindListeners: the document type
 * label, the frequent-passenger switch and the submit button.
 */
public class AddPassgenerActivity extends BaseActivity implements View.OnClickListener{

    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText cardNumEdit;
    private TextView identityTypeView;
    private ImageView switchView;
    private PassengerInfo passengerInfo;
    private int[] cardIds;
    private String[] cardNames;
    /**
     * Snapshot of the passed passenger's type, taken in readIntentExtras together with identityNo
     * and isUsed; isPassengerChanged compares these copies against the edited object. Stays 0 for
     * a new passenger.
     */
    private int identityType; //对应的id
    /**
     * Currently selected document type, 1-based; cardNames[identityTypeId - 1] turns it into a
     * label, so the default 1 shows the first card_names entry.
     */
    private int identityTypeId = 1;
    private List<Categorie> categories = new ArrayList<Categorie>(6);
    /**
     * Only consulted by checkDuplicate when the Intent carries "pos"; returnResult sends it back,
     * as 0 when no "pos" was passed.
     */
    private int passengerPos; //如果是修改，传入的乘机人的索引
    /**
     * Starts as "" so isPassengerChanged can call equals for a new passenger; any non-empty number
     * entered then counts as a change.
     */
    private String identityNo = "";
    private boolean isUsed = false;

    /**
     * Copied from the Intent and passed on unchanged when TicketPassgenerActivity has to be
     * started fresh.
     */
    private int operateType = 0;
    private LinearLayout alertLayout;
    private IdCardValidator idCardValidator;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so views already exist during the base class's
        // creation step.
        setContentView(R.layout.activity_used_passgener_edit);
        super.onCreate(savedInstanceState);
        // Registered under this name; onDestroy removes the same key, so the two strings must stay
        // identical.
        addActivity("AddPassgenerActivity", this);
    }

    @Override
    public void readIntentExtras() {
        Intent intent = getIntent();
        operateType = intent.getIntExtra("operateType", operateType);

        // A PassengerInfo extra means edit mode. The identity fields are copied into separate
        // fields here, because submit later writes into this same object.
        if(intent.hasExtra("PassengerInfo")){
            passengerInfo = (PassengerInfo) intent.getSerializableExtra("PassengerInfo");
            passengerPos = intent.getIntExtra("pos", 0);
            identityType = passengerInfo.identityType;
            identityNo = passengerInfo.identityNo;
            isUsed = passengerInfo.isUsed;
        }
    }

    /**
     * 是否修改过乘机人
     *
     * @param info
     * @return
     */
    private boolean isPassengerChanged(PassengerInfo info){
        // Example: passed with type 1, number N, isUsed false; the user only switches on "save as
        // frequent", so isUsed differs and this returns true.
        return !(identityNo.equals(info.identityNo)) || (identityType != info.identityType) || (isUsed != info.isUsed);
    }

    @Override
    public void bindViews() {
        rootView = findViewById(R.id.ap_main);
        AppUtils.setClickListener(rootView, this);
        identityTypeView = (TextView)findViewById(R.id.tvCheckIdCard);
        switchView = (ImageView)findViewById(R.id.ivSwich);
        nameEdit = (EditText)findViewById(R.id.etPassengerName);
        mobileEdit = (EditText)findViewById(R.id.etPassengerTel);
        cardNumEdit = (EditText)findViewById(R.id.etCardNum);
        alertLayout = (LinearLayout)findViewById(R.id.llAlert);
    }

    @Override
    public void initData() {
        // The back button opens UsedPassgenerActivity for request code 1001 with a "fromAdd"
        // marker. onActivityResult gives 1001 no special handling.
        titleBar = initTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                Intent intent = new Intent(AddPassgenerActivity.this,
                        UsedPassgenerActivity.class);
                intent.putExtra("fromAdd", "AddPassgenerActivity");
                AppUtils.startActivityForResult(AddPassgenerActivity.this, intent, 1001);
            }
        });
        titleBar.setRightButton(R.string.ticket_used_passgener_label, R.drawable.transparent, getResources().getColor(R.color.white));
        titleBar.setTitle(R.string.ticket_add_passgener_title);

        // loadCardTypes has to run before fillForm, because fillForm indexes cardNames.
        loadCardTypes();
        fillForm();

        // addUsedPassenger uses httpHelper, so submitting relies on initData having run.
        httpHelper = createHttpHelper(getString(R.string.loading));
        httpHelper.setAlertView(alertLayout);
        idCardValidator = new IdCardValidator();
        focusNameField();
    }

    private void fillForm(){
        if(passengerInfo != null){
            nameEdit.setText(passengerInfo.name);
            mobileEdit.setText(passengerInfo.mobile);
            cardNumEdit.setText(passengerInfo.identityNo);
            identityTypeId = passengerInfo.identityType;
            // Document type n shows cardNames[n - 1]; for example, type 2 shows the second name.
            // This assumes card ids run 1..length in the same order as card_names.
            identityTypeView.setText(cardNames[identityTypeId - 1]);
            switchView.setSelected(passengerInfo.isUsed);
        }
    }

    /**
     * 提交
     */
    private void submit(){
        // Form values are written before validation, so a failed validation still leaves the
        // edited values in passengerInfo.
        if(passengerInfo == null){
            passengerInfo = new PassengerInfo();
        }
        String name = nameEdit.getText().toString();
        passengerInfo.name = name;
        passengerInfo.mobile = mobileEdit.getText().toString();
        passengerInfo.identityNo = cardNumEdit.getText().toString();
        passengerInfo.identityType = identityTypeId;
        passengerInfo.identityTypeName = cardNames[identityTypeId - 1];
        passengerInfo.isUsed = switchView.isSelected();

        if(validate(passengerInfo)) {
            // When the switch is on but nothing changed, for example re-saving an already frequent
            // passenger as is, the server call is skipped and only the duplicate check runs.
            if(switchView.isSelected() && isPassengerChanged(passengerInfo)) {
                addUsedPassenger();
            }else if(!checkDuplicate(passengerInfo)){
                goToTicketPassenger();
            }
        }
    }

    /**
     * 检测是否乘机人重复
     *
     * @param info
     * @return
     */
    private boolean checkDuplicate(PassengerInfo info){
        boolean isDuplicated = false;
        // With no TicketPassgenerActivity open there is nothing to compare against, and the
        // passenger is never a duplicate.
        TicketPassgenerActivity passgenerActivity = (TicketPassgenerActivity) ActivityRegistry.getInstance()
                .getActivity(TicketPassgenerActivity.class.getSimpleName());
        if(passgenerActivity != null) {
            List<PassengerInfo> passengerList = passgenerActivity.getPassengers();

            for(int i = 0; i < passengerList.size(); i++){
                // Duplicates match on both document number and type. The loop stops at the first
                // match. In edit mode a match at the passenger's own index is not a duplicate; for
                // example, editing pos 2 and matching index 0 shows "1" in the alert and returns
                // true.
                if(passengerList.get(i).identityNo.equals(info.identityNo) && passengerList.get(i).identityType == info.identityType) {
                    if(getIntent().hasExtra("pos")) {
                        if(passengerPos != i) {
                            isDuplicated = true;
                            AlertUtil.showAlert(AddPassgenerActivity.this, String.format(getString(R.string.error_passenger_repeat), i+1), (LinearLayout)findViewById(R.id.llAlert));
                        }
                    }else{
                        isDuplicated = true;
                        AlertUtil.showAlert(AddPassgenerActivity.this, String.format(getString(R.string.error_passenger_repeat), i+1), (LinearLayout)findViewById(R.id.llAlert));
                    }
                    break;
                }
            }
        }
        return isDuplicated;
    }

    private void focusNameField(){
        if(passengerInfo == null) {
            // 打开键盘
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            // The keyboard is requested 500 ms after focus is taken, and the timer cancels itself
            // after its single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) nameEdit
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(nameEdit, 0);
                    timer.cancel();
                }
            }, 500);
        }
    }

    /**
     * 数据合法性验证
     *
     * @param info
     * @return
     */
    private boolean validate(PassengerInfo info){
        boolean isValid = true;
        // Only the first failing check shows an alert, in this order: document number, name,
        // mobile, mobile length, ID card format.
        if(TextUtils.isEmpty(info.identityNo)){
            //验证证件
            isValid = false;
            AlertUtil.showAlert(AddPassgenerActivity.this, R.string.error_passenger_card_num, (LinearLayout)findViewById(R.id.llAlert));
        } else if(TextUtils.isEmpty(info.name)) {
            //验证姓名
            isValid = false;
            AlertUtil.showAlert(AddPassgenerActivity.this, R.string.error_passenger_name_empty, (LinearLayout)findViewById(R.id.llAlert));
        } else if(TextUtils.isEmpty(info.mobile)) {
            //验证手机号码
            isValid = false;
            AlertUtil.showAlert(AddPassgenerActivity.this, R.string.error_passenger_tel_empty, (LinearLayout)findViewById(R.id.llAlert));
        } else if(info.mobile.length() != 11) {
            isValid = false;
            AlertUtil.showAlert(AddPassgenerActivity.this, R.string.error_passenger_mobile, (LinearLayout)findViewById(R.id.llAlert));
        }else if(!idCardValidator.isValid(info.identityNo) && info.identityType == 1){
            isValid = false;
            AlertUtil.showAlert(AddPassgenerActivity.this, R.string.idcard_error, (LinearLayout)findViewById(R.id.llAlert));
        }
        return isValid;
    }

    private void loadCardTypes(){
        // card_ids and card_names are parallel arrays. Each Categorie pairs the id and name at the
        // same index, and clear keeps repeated calls from adding entries twice.
        cardIds = getResources().getIntArray(R.array.card_ids);
        cardNames = getResources().getStringArray(R.array.card_names);

        categories.clear();
        for(int i = 0; i < cardIds.length; i++){
            Categorie categorie = new Categorie();
            categorie.categories_id = cardIds[i];
            categorie.categories_name = cardNames[i];
            categories.add(categorie);
        }
    }

    private void showCardTypePicker(){
        final CategoryPicker picker = new CategoryPicker(AddPassgenerActivity.this, categories);
        picker.setCategoryListener(new CategoryPicker.CategoryListener() {
            @Override
            public void onCategorySelected(Categorie categorie) {
                // A null selection leaves the picker open and the current type unchanged.
                if(categorie != null){
                    identityTypeId = categorie.categories_id;
                    identityTypeView.setText(categorie.categories_name);
                    picker.dismiss();
                }
            }
        });
    }

    @Override
    public void bindListeners() {
        identityTypeView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        findViewById(R.id.cptxSend).setOnClickListener(this);
    }

    /**
     * 请求添加常用乘机人
     */
    private void addUsedPassenger(){
        // Sends a one-element JSON list of UsedPassenger with passengerType fixed at 1, plus the
        // logged-in uid from AppConfig. The response goes to passengerCallback.
        Map<String, String> params = new HashMap<String, String>();
        UsedPassenger passenger = new UsedPassenger();
        passenger.passengerName = passengerInfo.name;
        passenger.mobile = passengerInfo.mobile;
        passenger.passengerType = 1;
        passenger.document_type = passengerInfo.identityType;
        passenger.nodocuments = passengerInfo.identityNo;

        List<UsedPassenger> passengers = new ArrayList<UsedPassenger>(1);
        passengers.add(passenger);
        String json = JsonHelper.getInstance().toJson(passengers);

        params.put("uid", AppConfig.userInfo.uid);
        params.put("passengers", json);

        String url = "https://b2b.example/api/jipiao_app/add_used_passenger";
        httpHelper.request(url, params, passengerCallback, true, false);
    }

    private void returnResult(){
        Intent intent = new Intent();
        intent.putExtra("PassengerInfo", passengerInfo);
        intent.putExtra("pos", passengerPos);
        // Result code 101 carries the edited passenger and its position back to the open list
        // screen.
        setResult(101, intent);
    }

    private void goToTicketPassenger(){
        // If the list screen is already open, the passenger is returned as a result; otherwise a
        // new list screen is started with just this passenger. The screen finishes either way,
        // which delivers the result.
        if(ActivityRegistry.getInstance().isActivityOpen(TicketPassgenerActivity.class.getSimpleName())){
            returnResult();
        }else {
            Intent intent = new Intent(this, TicketPassgenerActivity.class);
            intent.putExtra("operateType", operateType);

            List<PassengerInfo> passengers = new ArrayList<PassengerInfo>(1);
            passengers.add(passengerInfo);
            intent.putExtra("passengerList", (Serializable)passengers);

            AppUtils.startActivity(this, intent);
        }
        AppUtils.finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvCheckIdCard:
                //选择证件类型
                showCardTypePicker();
                break;
            case R.id.ivSwich:
                //切换“存为常用乘机人”
                if(switchView.isSelected()){
                    switchView.setSelected(false);
                }else {
                    switchView.setSelected(true);
                }
                break;
            case R.id.cptxSend:
                //提交
                submit();
                break;
        }
    }

    /**
     * 清楚存为常用乘机人
     *
     * @param src
     * @param dest
     */
    private void clearIfSameDocument(PassengerInfo src, UsedPassenger dest){
        // If dest has the same document type and number as src, the frequent flag is cleared on
        // passengerInfo and the switch is turned off.
        if(dest.document_type == src.identityType && dest.nodocuments.equals(src.identityNo)){
            passengerInfo.isUsed = false;
            switchView.setSelected(false);
        }
    }

    /**
     * passengerInfo must be non-null here, because each comparison reads its document fields.
     */
    public void checkUsedPassengers(List<UsedPassenger> passengers){
        for(UsedPassenger passenger : passengers){
            clearIfSameDocument(passengerInfo, passenger);
        }
    }

    /**
     * Every callback dismisses the loading view, including onStart. Only onSuccess moves on,
     * logging the body without inspecting it; on failure or error the user stays on the form.
     */
    HttpCallbacks.HttpCallback2 passengerCallback = new HttpCallbacks.HttpCallback2() {

        @Override
        public void onStart(int id) {
            httpHelper.dismissLoading();
        }

        @Override
        public void onSuccess(String content) {
            httpHelper.dismissLoading();
            AppUtils.logDebug("AddPassgenerActivity", content);
            if(!checkDuplicate(passengerInfo)) {
                goToTicketPassenger();
            }
        }

        @Override
        public void onFail(int id) {
            httpHelper.dismissLoading();
        }

        @Override
        public void onError(Exception e) {
            httpHelper.dismissLoading();
        }

        @Override
        public void onFinish() {
            httpHelper.dismissLoading();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code, including 1001 from the back button, falls through without action.
        switch (requestCode){
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity("AddPassgenerActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden through rootView's window token whenever the screen pauses.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

}
