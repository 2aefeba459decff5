/*
 * Collects one air-ticket passenger's name, mobile, ID type and ID number, validates them, and
 * then either returns the passenger to the passenger-list screen or opens that screen with it.
 * Intent extras read in initParams decide between edit and add mode and between one-way and
 * round-trip. On submit, submitPassenger validates the form and checks a child ID number against
 * the chosen policy's support_child flag, then proceedAfterValidation either posts to the
 * used-passenger endpoint or runs the duplicate check and navigates. When a child ID meets a
 * policy without child fares, a banner opens TicketPolicyActivity, and onActivityResult stores the
 * new policy. For round trips, a price dialog then lets the user merge the new picks into
 * checkPolicies. The fields policyChangeType and policyChangeStep carry the round-trip state
 * between these calls.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CategoryPickerDialog;
import com.pelrirex.xunjia.common.frame.utils.IdCardValidator;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.json.JsonSerializer;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassenger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加乘机人
 */
public class AddPassgenerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Policy for a one-way trip. It is read from the launching intent, replaced by the result for
     * request code 1, and forwarded by putPolicyExtras; its support_child flag decides whether a
     * child ID number may proceed.
     */
    private AirTicketPolicy.Policy checkPolicy;
    /**
     * These flight fields are only copied from the launching intent into outgoing intents by
     * putPolicyExtras; nothing else in this class reads them.
     */
    private String fromCode;
    private String toCode;
    private String airCode;
    private String airNo;
    private String bunk;
    private String airTime;
    private String fare;
    /**
     * Passenger being edited. It is non-null at start only in edit mode; in add mode
     * submitPassenger creates it, and it is what gets returned or forwarded.
     */
    private PassengerInfo passenger;
    /**
     * True only while both the name and the card number are non-empty; onClick ignores the submit
     * button while it is false.
     */
    private boolean submitEnabled;
    private TextView idTypeView;
    /**
     * Picker items built by loadCardTypes from the card_ids and card_names resources, paired by
     * index.
     */
    private List<Categorie> categories = new ArrayList<>(6);
    private int[] cardIds;
    private String[] cardNames;
    /**
     * Selected ID type id. cardNames is indexed with identityType - 1, so ids are expected to be
     * 1-based positions in the array order; validatePassenger runs the ID-card format check only
     * for type 1.
     */
    private int identityType = 1;
    private ImageView usedSwitch;
    private EditText nameInput;
    private EditText mobileInput;
    private EditText cardNumInput;
    /**
     * Index of the edited entry in the list screen; it is sent back with the result and lets an
     * edit match its own entry in the duplicate check.
     */
    private int position;
    /**
     * Snapshot of the identity fields at edit start, compared by isPassengerChanged; in add mode
     * these keep their defaults.
     */
    private String originalIdentityNo = "";
    private int originalIdentityType;
    private boolean originalIsUsed = false;
    /**
     * Only forwarded to TicketPassgenerActivity when that screen has to be started.
     */
    private int operateType = 0;
    private IdCardValidator idCardValidator;
    private LinearLayout alertLayout;
    private CenterPictureTextView submitButton;
    private boolean isOneWay;
    private boolean isRoundTrip;
    /**
     * Round-trip policies. Index 0 is the go leg and index 1 the return leg everywhere this class
     * reads or replaces them.
     */
    private List<AirTicketPolicy.Policy> checkPolicies;
    private TextView childInstructionView;
    private RelativeLayout policyChangeLayout;
    /**
     * New picks from TicketPolicyActivity for request codes 2 and 3. They stay null until the user
     * picks; mergePolicyChanges swaps them into checkPolicies.
     */
    private AirTicketPolicy.Policy goPolicy;
    private AirTicketPolicy.Policy returnPolicy;
    private TextView policyChangeOperation;
    /**
     * Set by submitPassenger for round-trip child IDs; read by handleRoundTripPolicyChange and
     * onActivityResult. It stays -1 until such a case occurs, and -1 matches no branch.
     */
    private int policyChangeType = -1;// 儿童票操作类型：0-->去程，1-->返程，2-->都没有
    /**
     * Advanced to 1 when any go-leg picker returns and reset to 0 when the return-leg picker
     * returns.
     */
    private int policyChangeStep = 0;//0-->去程，1-->返程
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_used_passgener_edit);
        super.onCreate(savedInstanceState);
        // Registered under the simple class name; onDestroy removes the same key, so both must
        // stay in step.
        pushActivity(AddPassgenerActivity.class.getSimpleName(), this);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        // Keeps the field default of 0 when the extra is absent.
        operateType = intent.getIntExtra("operateType", operateType);
        // 修改模式
        if (intent.hasExtra("PassengerInfo")) {
            passenger = (PassengerInfo) intent.getSerializableExtra("PassengerInfo");
            position = intent.getIntExtra("pos", 0);
            originalIdentityType = passenger.identityType;
            originalIdentityNo = passenger.identityNo;
            originalIsUsed = passenger.isUsed;
        }
        checkPolicy = (AirTicketPolicy.Policy) intent.getSerializableExtra("checkPolicy");
        fromCode = intent.getStringExtra("from_code");
        toCode = intent.getStringExtra("to_code");
        airCode = intent.getStringExtra("aircode");
        airNo = intent.getStringExtra("airno");
        bunk = intent.getStringExtra("bunk");
        airTime = intent.getStringExtra("airtime");
        fare = intent.getStringExtra("fare");
        isOneWay = intent.getBooleanExtra("isOneWay", false);
        checkPolicies = (List<AirTicketPolicy.Policy>) intent.getSerializableExtra("checkPolicies");
        isRoundTrip = intent.getBooleanExtra("isRoundTrip", false);
    }

    private boolean isPassengerChanged(PassengerInfo passenger) {
        // Returns true when the number, the type or the used flag differs from the snapshot; name
        // and mobile edits do not count. For example, editing only the name with the switch on
        // yields false, so no request is posted.
        return !(originalIdentityNo.equals(passenger.identityNo)
                && originalIdentityType == passenger.identityType && originalIsUsed == passenger.isUsed);
    }

    @Override
    public void initViews() {
        // Used only for its window token in hideKeyboard.
        rootView = findViewById(R.id.ap_main);
        idTypeView = (TextView) findViewById(R.id.tvCheckIdCard);
        usedSwitch = (ImageView) findViewById(R.id.ivSwich);
        nameInput = (EditText) findViewById(R.id.etPassengerName);
        mobileInput = (EditText) findViewById(R.id.etPassengerTel);
        cardNumInput = (EditText) findViewById(R.id.etCardNum);
        submitButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        policyChangeLayout = (RelativeLayout) findViewById(R.id.rlPolicyChange);
        policyChangeOperation = (TextView) findViewById(R.id.tv_policy_change_operation);
        childInstructionView = (TextView) findViewById(R.id.tv_child_ticket_instruction);
    }

    @Override
    public void initData() {
        //加载标题栏
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                // Opens the used-passenger list with request code 1001. One-way trips add the
                // flight and policy extras, round trips add the two-leg list, and any other case
                // sends only the fromAdd marker.
                Intent intent = new Intent(AddPassgenerActivity.this, UsedPassgenerActivity.class);
                intent.putExtra("fromAdd", AddPassgenerActivity.class.getSimpleName());
                if (isOneWay) {
                    intent.putExtra("isOneWay", isOneWay);
                    AppUtils.startActivityForResult(AddPassgenerActivity.this, putPolicyExtras(intent), 1001);
                } else if (isRoundTrip) {
                    intent.putExtra("isRoundTrip", isRoundTrip);
                    intent.putExtra("checkPolicies", (Serializable) checkPolicies);
                    AppUtils.startActivityForResult(AddPassgenerActivity.this, intent, 1001);
                } else {
                    AppUtils.startActivityForResult(AddPassgenerActivity.this, intent, 1001);
                }
            }
        });
        loadingHelper.setRightButton(R.string.ticket_used_passgener_label, R.drawable.transparent, getResources().getColor(R.color.white));
        loadingHelper.setTitle(R.string.ticket_add_passgener_title);
        // Must run before fillFormFromPassenger, which indexes cardNames.
        loadCardTypes();
        fillFormFromPassenger();
        // requestAddUsedPassenger and every requestCallback branch use this helper.
        dataHelper = getLoadingDialog(getString(R.string.loading));
        dataHelper.setAlertLayout(alertLayout);
        // validatePassenger depends on this instance.
        idCardValidator = new IdCardValidator();
        focusNameAndShowKeyboard();
        // The watchers are attached after the form is filled, so pre-filled text in edit mode does
        // not re-enable the button; the next edit to either field does.
        disableSubmitButton();
        addInputWatchers();
    }

    private void fillFormFromPassenger() {
        if (passenger != null) {
            nameInput.setText(passenger.name);
            mobileInput.setText(passenger.mobile);
            cardNumInput.setText(passenger.identityNo);
            identityType = passenger.identityType;
            // identityType is 1-based, so type 1 shows cardNames[0].
            idTypeView.setText(cardNames[identityType - 1]);
            usedSwitch.setSelected(passenger.isUsed);
        }
    }

    private void submitPassenger() {
        if (passenger == null) {
            // In add mode the object is created on the first submit and reused on later submits,
            // such as after a policy change.
            passenger = new PassengerInfo();
        }
        String name = nameInput.getText().toString();
        passenger.name = name;
        passenger.mobile = mobileInput.getText().toString();
        passenger.identityNo = cardNumInput.getText().toString();
        passenger.identityType = identityType;
        passenger.identityTypeName = cardNames[identityType - 1];
        passenger.isUsed = usedSwitch.isSelected();
        // validatePassenger shows its own alert and returns false on the first failing rule, which
        // stops the submit here.
        if (validatePassenger(passenger)) {
            // The child check uses the trimmed number, while validation used the raw text.
            if (AppUtils.isChildIdCard(cardNumInput.getText().toString().trim())) {// 儿童身份证号
                //单程
                if (isOneWay) {
                    // One-way: proceeds only if the current policy supports children; otherwise
                    // the banner appears, and the user must change the policy and submit again.
                    if (checkPolicy != null && checkPolicy.support_child) {
                        proceedAfterValidation();
                    } else {
                        policyChangeLayout.setVisibility(View.VISIBLE);
                    }
                } else if (isRoundTrip) {
                    //往返
                    if (checkPolicies != null && checkPolicies.size() > 0) {
                        if (checkPolicies.get(0).support_child) {
                            if (!checkPolicies.get(1).support_child) {//返程没有儿童票
                                policyChangeLayout.setVisibility(View.VISIBLE);
                                policyChangeOperation.setText(getResources().getString(R.string.passenger_policy_change_return));
                                policyChangeType = 1;
                            } else {
                                proceedAfterValidation();
                            }
                        } else {
                            if (checkPolicies.get(1).support_child) {//返程儿童票
                                policyChangeLayout.setVisibility(View.VISIBLE);
                                policyChangeOperation.setText(getResources().getString(R.string.passenger_policy_change_go));
                                policyChangeType = 0;
                            } else {//都没有
                                policyChangeLayout.setVisibility(View.VISIBLE);
                                policyChangeOperation.setText(getResources().getString(R.string.passenger_policy_change_go));
                                policyChangeType = 2;
                            }
                        }
                    }
                }
            } else {
                proceedAfterValidation();
            }
        }
    }

    private void proceedAfterValidation() {
        // The request is posted only when the switch is on and the identity or flag changed; its
        // success callback then runs the same duplicate check and navigation. Otherwise those two
        // steps run at once.
        if (usedSwitch.isSelected() && isPassengerChanged(passenger)) {
            requestAddUsedPassenger();
        } else {
            if (!isDuplicatePassenger(passenger)) {
                navigateToTicketPassenger();
            }
        }
    }

    /**
     * 判断乘机人是否重复
     */
    private boolean isDuplicatePassenger(PassengerInfo pPassenger) {
        // Looks up the list screen by simple name; when it is not in the stack, no duplicate can
        // be found and the method returns false.
        TicketPassgenerActivity activity = (TicketPassgenerActivity) ActivityStack.getInstance().getActivity(TicketPassgenerActivity.class.getSimpleName());
        if (activity != null) {
            List<PassengerInfo> passengers = activity.getPassengers();
            for (int i = 0; i < passengers.size(); i++) {
                // A duplicate needs both the same number and the same type; the same number with a
                // different type passes.
                if (passengers.get(i).identityNo.equals(pPassenger.identityNo)) {
                    if (passengers.get(i).identityType == pPassenger.identityType) {
                        // In edit mode, a match at the entry's own position is not a duplicate.
                        // Otherwise the alert shows i + 1; for example, editing entry 2 when it
                        // matches entry 0 reports 1.
                        if (getIntent().hasExtra("pos")) {
                            // 更改
                            if (position == i) {
                                return false;
                            }
                        }
                        ToastUtils2.showAlert(this, String.format(getString(R.string.error_passenger_repeat), i + 1), (LinearLayout) findViewById(R.id.llAlert));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void focusNameAndShowKeyboard() {
        // Runs only in add mode; edit mode leaves focus and keyboard alone.
        if (passenger == null) {
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);
            nameInput.requestFocus();
            // The keyboard is requested 500 ms after focus on the Timer's own thread, and the
            // timer cancels itself after this single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) nameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(nameInput, 0);
                    timer.cancel();
                }
            }, 500);
        }
    }

    private boolean validatePassenger(PassengerInfo passenger) {
        // The order of checks decides which alert shows: number, then name, then mobile, then ID
        // format. For example, an empty name with a badly formed type-1 number shows the name
        // alert.
        if (TextUtils.isEmpty(passenger.identityNo)) {
            ToastUtils2.showAlert(this, R.string.error_passenger_card_num, (LinearLayout) findViewById(R.id.llAlert));
            return false;
        } else if (TextUtils.isEmpty(passenger.name)) {
            ToastUtils2.showAlert(this, R.string.error_passenger_name_empty, (LinearLayout) findViewById(R.id.llAlert));
            return false;
        } else if (!TextUtils.isEmpty(passenger.mobile) && passenger.mobile.length() != 11) {
            ToastUtils2.showAlert(this, R.string.error_passenger_mobile, (LinearLayout) findViewById(R.id.llAlert));
            return false;
        } else if (!idCardValidator.isValid(passenger.identityNo) && passenger.identityType == 1) {
            ToastUtils2.showAlert(this, R.string.idcard_error, (LinearLayout) findViewById(R.id.llAlert));
            return false;
        }
        return true;
    }

    private void loadCardTypes() {
        cardIds = getResources().getIntArray(R.array.card_ids);
        cardNames = getResources().getStringArray(R.array.card_names);
        // Clearing first keeps the list from doubling if this runs again.
        categories.clear();
        // Iterates by cardIds length and reads cardNames at the same index, so both arrays must be
        // paired in order.
        for (int i = 0; i < cardIds.length; i++) {
            Categorie c = new Categorie();
            c.categories_id = cardIds[i];
            c.categories_name = cardNames[i];
            categories.add(c);
        }
    }

    private void showIdTypePicker() {
        final CategoryPickerDialog categoryPicker = new CategoryPickerDialog(this, categories);
        categoryPicker.setOnCategoryPickedListener(new CategoryPickerDialog.OnCategoryPickedListener() {
            @Override
            public void onCategoryPicked(Categorie c) {
                // A null pick leaves the dialog open and the current type unchanged; a real pick
                // stores the id, not the index.
                if (c != null) {
                    identityType = c.categories_id;
                    idTypeView.setText(c.categories_name);
                    categoryPicker.dismiss();
                }
            }
        });
    }

    @Override
    public void initListeners() {
        idTypeView.setOnClickListener(this);
        usedSwitch.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        childInstructionView.setOnClickListener(this);
        policyChangeOperation.setOnClickListener(this);
    }

    /**
     * http 请求回调
     */
    HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {

        // Every non-success branch only dismisses the loading dialog, leaving the form intact so
        // the user can submit again.
        @Override
        public void onFailure(int code) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onSuccess(String jsonContent) {
            // The response body is only logged; success alone moves on to the duplicate check.
            dataHelper.dismissLoading();
            AppUtils.log("AddPassgenerActivity", jsonContent);
            if (!isDuplicatePassenger(passenger)) {
                navigateToTicketPassenger();
            }
        }

        @Override
        public void onResultError(int code) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onException(Exception e) {
            dataHelper.dismissLoading();
        }

        @Override
        public void onNetworkUnavailable() {
            dataHelper.dismissLoading();
        }

    };

    private void requestAddUsedPassenger() {
        // The payload is a JSON array holding one UsedPassenger under the key passengers, together
        // with the signed-in user's uid.
        Map<String, String> params = new HashMap<String, String>();
        UsedPassenger up = new UsedPassenger();
        List<UsedPassenger> passengers = new ArrayList<UsedPassenger>(1);
        passengers.add(up);
        String jsonString = JsonSerializer.getInstance().toJson(passengers);
        params.put("uid", UserSession.userInfo.uid);
        params.put("passengers", jsonString);
        dataHelper.sendRequest("/api/jipiao_app/add_used_passenger", params, requestCallback, true, false);
    }

    private void assembleUsedPassenger(PassengerInfo passenger, UsedPassenger up) {
    }

    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("PassengerInfo", passenger);
        result.putExtra("pos", position);
        // Result code 101 carries the passenger and its position back to whichever activity
        // started this one for a result.
        setResult(101, result);
    }

    private void navigateToTicketPassenger() {
        // If the list screen is already open, the result goes back to it; otherwise the list
        // screen is started with a one-item list. If the trip is neither one-way nor round-trip,
        // nothing is started, but this screen still finishes.
        if (ActivityStack.getInstance().hasActivity(TicketPassgenerActivity.class.getSimpleName())) {
            returnResult();
        } else {
            Intent intent = new Intent(this, TicketPassgenerActivity.class);
            intent.putExtra("operateType", operateType);
            List<PassengerInfo> passengers = new ArrayList<>(1);
            passengers.add(passenger);
            intent.putExtra("passengerList", (Serializable) passengers);
            if (isOneWay) {
                intent.putExtra("isOneWay", isOneWay);
                AppUtils.startActivity(AddPassgenerActivity.this, putPolicyExtras(intent));
            }
            if (isRoundTrip) {
                intent.putExtra("checkPolicies", (Serializable) checkPolicies);
                intent.putExtra("isRoundTrip", isRoundTrip);
                AppUtils.startActivity(AddPassgenerActivity.this, intent);
            }
        }
        // Finishes in both branches, so a successful submit always leaves this screen.
        AppUtils.finishActivity(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_policy_change_operation:
                AppUtils.log("AddPassgenerActivity", "更换政策");
                // One-way hides the banner and opens the policy picker with request code 1; round
                // trips are handled by handleRoundTripPolicyChange.
                if (isOneWay) {
                    policyChangeLayout.setVisibility(View.GONE);
                    AppUtils.startActivityForResult(this, putPolicyExtras(new Intent(this, TicketPolicyActivity.class)), 1);
                } else {
                    handleRoundTripPolicyChange();
                }
                break;
            case R.id.tvCheckIdCard:
                showIdTypePicker();
                break;
            case R.id.ivSwich:
                if (usedSwitch.isSelected()) {
                    usedSwitch.setSelected(false);
                } else {
                    usedSwitch.setSelected(true);
                }
                break;
            case R.id.cptxSend:
                // The button stays clickable when disabled, so this flag is the real guard.
                if (submitEnabled) {
                    submitPassenger();// 增加乘机人
                }
                break;
        }
    }

    private void handleRoundTripPolicyChange() {
        if (!isRoundTrip) {
            return;
        }
        // Type 0 opens the go picker and type 1 the return picker, each hiding the banner. Type 2
        // needs two clicks: the first opens the go picker and keeps the banner; after
        // onActivityResult sets step 1, the second click hides it and opens the return picker.
        switch (policyChangeType) {
            case 0:// 只去程，返程儿童票
                policyChangeLayout.setVisibility(View.GONE);
                openGoPolicyPage();
                break;
            case 1:// 只返程，去程儿童票
                policyChangeLayout.setVisibility(View.GONE);
                openReturnPolicyPage();
                break;
            case 2:// 都没有
                if (policyChangeStep == 0) {// 连续更换政策，要先更换去程
                    //去程
                    openGoPolicyPage();
                } else {
                    policyChangeLayout.setVisibility(View.GONE);
                    openReturnPolicyPage();
                }
                break;
        }
    }

    private void openGoPolicyPage() {
        Intent intent = new Intent(this, TicketPolicyActivity.class);
        // The go leg uses request code 2 and roundType 0; the return leg uses code 3 and roundType
        // 1. onActivityResult relies on these codes.
        intent.putExtra("checkPolicy", checkPolicies.get(0));
        intent.putExtra("isRoundTrip", isRoundTrip);
        intent.putExtra("roundType", 0);
        AppUtils.startActivityForResult(this, intent, 2);
    }

    private void openReturnPolicyPage() {
        Intent intent = new Intent(this, TicketPolicyActivity.class);
        intent.putExtra("checkPolicy", checkPolicies.get(1));
        intent.putExtra("isRoundTrip", isRoundTrip);
        intent.putExtra("roundType", 1);
        AppUtils.startActivityForResult(this, intent, 3);
    }

    /**
     * Used for the one-way flows; it mutates and returns the same intent so calls can be nested.
     */
    private Intent putPolicyExtras(Intent i) {
        i.putExtra("from_code", fromCode);
        i.putExtra("to_code", toCode);
        i.putExtra("aircode", airCode);
        i.putExtra("airno", airNo);
        i.putExtra("bunk", bunk);
        i.putExtra("airtime", airTime);
        i.putExtra("fare", fare);
        i.putExtra("checkPolicy", checkPolicy);
        return i;
    }

    public void onUsedPassengersSelected(List<UsedPassenger> passengers) {
        // Each selected used passenger is passed to assembleUsedPassenger together with the
        // current passenger.
        for (UsedPassenger u : passengers) {
            assembleUsedPassenger(passenger, u);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.log("AddPassgenerActivity", "requestCode" + "-->" + requestCode);
        switch (requestCode) {
            case 1:
                // One-way replacement. The banner is already hidden, so the user must press submit
                // again to re-run the child check with this policy.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    checkPolicy = (AirTicketPolicy.Policy) data.getSerializableExtra("checkPolicy");
                    AppUtils.log("AddPassgenerActivity", "返点" + "-->" + checkPolicy.policy_rebate + "结算价" + "-->" + checkPolicy.price);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    goPolicy = (AirTicketPolicy.Policy) data.getSerializableExtra("checkPolicy");
                    AppUtils.log("AddPassgenerActivity", "去返点" + "-->" + goPolicy.policy_rebate + "结算价" + "-->" + goPolicy.price);
                    // For type 0 only the go leg changes, so the confirm dialog appears now; for
                    // type 2 it waits for the return leg.
                    if (policyChangeType == 0) {
                        //提示是否变更政策
                        showPolicyChangeDialog();
                    }
                }
                // Runs even when the picker was cancelled, so in type 2 the next banner click
                // always moves on to the return leg.
                policyChangeOperation.setText(getResources().getString(R.string.passenger_policy_change_return));
                policyChangeStep = 1;
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    returnPolicy = (AirTicketPolicy.Policy) data.getSerializableExtra("checkPolicy");
                    AppUtils.log("AddPassgenerActivity", "返返点" + "-->" + returnPolicy.policy_rebate + "结算价" + "-->" + returnPolicy.price);
                    // Type 1 and type 2 both end on the return leg, so the confirm dialog appears
                    // here.
                    if (policyChangeType == 1 || policyChangeType == 2) {
                        //提示是否变更政策
                        showPolicyChangeDialog();
                    }
                }
                // Resetting the step lets a later type-2 change start again from the go leg.
                policyChangeStep = 0;
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(AddPassgenerActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard on every pause, including when a picker or the list screen opens.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void addInputWatchers() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply the same rule: the button is enabled only when both name and
                // number are non-empty; the mobile field does not matter.
                if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(cardNumInput.getText())) {
                    enableSubmitButton();
                } else {
                    disableSubmitButton();
                }
            }
        });
        cardNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(cardNumInput.getText())) {
                    enableSubmitButton();
                } else {
                    disableSubmitButton();
                }
            }
        });
    }

    public void disableSubmitButton() {
        submitButton.setBackgroundResource(R.color.bg_item_square_hit);
        submitButton.setTextColor(getResources().getColor(R.color.text_order_light_gray));
        // The flag, not the view state, is what onClick checks.
        submitEnabled = false;
    }

    public void enableSubmitButton() {
        submitButton.setBackgroundResource(R.drawable.btn_selector_login_login);
        submitButton.setTextColor(getResources().getColor(R.color.white));
        submitEnabled = true;
    }

    @SuppressLint("ResourceAsColor")
    private void showPolicyChangeDialog() {
        final AgreeDialog agreeDialog = new AgreeDialog(this);
        agreeDialog.setCancelTextRes(R.string.cancel);
        agreeDialog.setOkTextRes(R.string.ticket_used_passenger_policy_change);
        agreeDialog.setOkTextColor(R.color.black);
        agreeDialog.setTitleText(Html.fromHtml(buildPolicyChangeHtml()));
        agreeDialog.setTitleTextSize(14);
        agreeDialog.setTitleGravityStart();
        // Only the OK action merges the picks; otherwise goPolicy and returnPolicy stay set
        // without touching checkPolicies.
        agreeDialog.getOkLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                agreeDialog.dismiss();
                mergePolicyChanges();
            }
        });
        agreeDialog.show();
    }

    private void mergePolicyChanges() {
        AppUtils.log("AddPassgenerActivity", "返点y0" + "-->" + checkPolicies.get(0).policy_rebate + "结算价y0" + "-->" + checkPolicies.get(0).price
                + "\n" + "返点y1" + "-->" + checkPolicies.get(1).policy_rebate + "结算价y1" + "-->" + checkPolicies.get(1).price);
        // Removing and then adding at the same index keeps the list size and leg order; for
        // example, only the go leg is replaced when returnPolicy is still null.
        if (goPolicy != null) {
            checkPolicies.remove(0);
            checkPolicies.add(0, goPolicy);
        }
        if (returnPolicy != null) {
            checkPolicies.remove(1);
            checkPolicies.add(1, returnPolicy);
        }
        AppUtils.log("AddPassgenerActivity", "返点x0" + "-->" + checkPolicies.get(0).policy_rebate + "结算价0" + "-->" + checkPolicies.get(0).price
                + "\n" + "返点x1" + "-->" + checkPolicies.get(1).policy_rebate + "结算价1" + "-->" + checkPolicies.get(1).price);
    }

    private String buildPolicyChangeHtml() {
        // Logs the buffer's previous content before it is reused. The buffer is cleared on each
        // call, so repeated dialogs do not stack text.
        AppUtils.log("AddPassgenerActivity", "mTempSpace" + "-->" + stringBuffer);
        stringBuffer = getStringBuffer();
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append("<font color=\"#000000\" >");
        stringBuffer.append(getString(R.string.passenger_policy_change_dlg_tip_one));
        stringBuffer.append("</font>");
        stringBuffer.append("<br>");

        //去程
        stringBuffer.append("<font color=\"#FFa849\" >");
        stringBuffer.append("[");
        stringBuffer.append(getString(R.string.ticket_go_trip_label));
        stringBuffer.append("]");
        stringBuffer.append("</font>");
        stringBuffer.append("<font color=\"#000000\" >");
        stringBuffer.append(getString(R.string.ticket_adult_price));
        stringBuffer.append("</font>");
        stringBuffer.append("<font color=\"#FFa849\" >");
        stringBuffer.append("￥");
        // Each leg shows the new pick when there is one, or else the current policy at that leg's
        // index.
        if (goPolicy != null) {
            stringBuffer.append(goPolicy.price);
        } else {
            stringBuffer.append(checkPolicies.get(0).price);
        }
        stringBuffer.append("</font>");

        stringBuffer.append("<font color=\"#000000\" >");
        stringBuffer.append(",");
        stringBuffer.append(getString(R.string.ticket_child_price));
        stringBuffer.append("</font>");
        stringBuffer.append("<font color=\"#FFa849\" >");
        stringBuffer.append("￥");
        if (goPolicy != null) {
            // The child price is (price + p_rebate) / 2; for example, a price of 800 and a
            // p_rebate of 100 give 450.
            stringBuffer.append((goPolicy.price + goPolicy.p_rebate) / 2);
        } else {
            stringBuffer.append((checkPolicies.get(0).price + checkPolicies.get(0).p_rebate) / 2);
        }
        stringBuffer.append("</font>");
        stringBuffer.append("<br>");

        //返程
        stringBuffer.append("<font color=\"#FFa849\" >");
        stringBuffer.append("[");
        stringBuffer.append(getString(R.string.ticket_return_trip_label));
        stringBuffer.append("]");
        stringBuffer.append("</font>");
        stringBuffer.append("<font color=\"#000000\" >");
        stringBuffer.append(getString(R.string.ticket_adult_price));
        stringBuffer.append("</font>");
        stringBuffer.append("<font color=\"#FFa849\" >");
        stringBuffer.append("￥");
        if (returnPolicy != null) {
            stringBuffer.append(returnPolicy.price);
        } else {
            stringBuffer.append(checkPolicies.get(1).price);
        }
        stringBuffer.append("</font>");

        stringBuffer.append("<font color=\"#000000\" >");
        stringBuffer.append(",");
        stringBuffer.append(getString(R.string.ticket_child_price));
        stringBuffer.append("</font>");
        stringBuffer.append("<font color=\"#FFa849\" >");
        stringBuffer.append("￥");
        if (returnPolicy != null) {
            stringBuffer.append((returnPolicy.price + returnPolicy.p_rebate) / 2);
        } else {
            stringBuffer.append((checkPolicies.get(1).price + checkPolicies.get(1).p_rebate) / 2);
        }
        stringBuffer.append("</font>");

        stringBuffer.append("<br>");
        stringBuffer.append("<br>");

        stringBuffer.append("<font color=\"#000000\" >");
        stringBuffer.append(getString(R.string.passenger_policy_change_dlg_tip_two));
        stringBuffer.append("<br>");
        stringBuffer.append(getString(R.string.passenger_policy_change_dlg_tip_three));
        stringBuffer.append("</font>");
        // The trimmed markup is parsed by Html.fromHtml in showPolicyChangeDialog.
        return stringBuffer.toString().trim();
    }
}
