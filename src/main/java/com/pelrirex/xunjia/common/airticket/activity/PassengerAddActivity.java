/*
 * Collects one air-ticket passenger's name, document type and number, plus gender and birthday for
 * document types other than type 1, and stores the result in the shared AirTicketCache.passengers
 * list. When started from the passenger list with a "position" extra, it edits that entry;
 * otherwise it appends a new one. Save runs onSaveClicked, which sets the isChild/isAdult age
 * flags through updateChildFlags and, for a child, checks the outbound and possibly return child
 * policies held in AirTicketSession. savePassenger then validates the form, optionally adds or
 * updates the frequent-passenger record on the server, runs checkDuplicate and finally
 * saveAndFinish.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.api.AirTicketApi;
import com.pelrirex.xunjia.common.airticket.model.AirTicketCache;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.model.ChildPolicy;
import com.pelrirex.xunjia.common.airticket.model.PassengerInfo;
import com.pelrirex.xunjia.common.airticket.model.PassengerUsedNum;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog.DateDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CategoryPickerDialog;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.IdCardValidator;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.json.JsonSerializer;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassenger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增乘客页
 */
public class PassengerAddActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private EditText nameEdit;
    private TextView certificateTypeText;
    private EditText certificateNumEdit;
    private LinearLayout noIdcardLayout;
    private TextView sexText;
    private TextView birthdayText;
    private ImageView usedImage;
    private CenterPictureTextView saveButton;

    private View rootView;

    /**
     * Request code used when opening PassengerUsedActivity; onActivityResult only reacts to this
     * code.
     */
    private final int requestCodeUsed = 101;
    /**
     * Result code (102) returned to the caller when this page was opened from the passenger list
     * and a passenger was saved.
     */
    private final int resultCodeSaved = requestCodeUsed + 1;
    private final int requestCodeAdd = 100;
    /**
     * Selected document type id. Type 1 is the type checked by IdCardValidator; for it, gender and
     * birthday are read from the number itself, so the gender and birthday rows are hidden.
     */
    private int identityType = 1;
    /**
     * Parallel to cardNames: index i of both arrays describes the same document type, as
     * loadCategories and the prefill in initData assume.
     */
    private int[] cardIds;
    private String[] cardNames;
    private List<Categorie> identityTypes = new ArrayList<Categorie>(6);
    /**
     * 1 or 0, paired with "男"/"女" through genderIds and genderNames; it is only sent for document
     * types other than 1.
     */
    private int gender = 1;
    private int[] genderIds = new int[]{1, 0};
    private String[] genderNames = new String[]{"男", "女"};
    private List<Categorie> genders = new ArrayList<Categorie>(2);
    private boolean isInternational = false;
    private IdCardValidator idCardValidator;
    /**
     * Birth date parts seed the date dialog and the birthday text. The month is 1-based here and
     * converted to 0-based only when it is passed to DateDialog.
     */
    private int birthYear = 0;
    private int birthMonth = 0;
    private int birthDay = 0;
    /**
     * Index in AirTicketCache.passengers of the passenger being edited; used by saveAndFinish to
     * replace it and by checkDuplicate to skip it.
     */
    private int position = 0;
    /**
     * Snapshot of the edited passenger's type, number, frequent flag and server id, taken in
     * initData and compared in isPassengerChanged.
     */
    private int originalIdentityType;
    private String originalIdentityNo = "";
    private boolean originalUsed = false;
    private String originalUsedId = "";
    private LinearLayout alertLayout;
    protected LoadingDialog loadingDialog = null;
    // true: 从乘客列表跳转进来，修改已选乘客; false: 直接新增乘客
    private boolean fromPassengerList = false;
    // true: 新增乘客; false: 修改乘客
    private boolean isNewPassenger = true;
    /**
     * Together these encode three age states: child (true, false), adult (false, true) and under
     * two (false, false), which onSaveClicked rejects. The default is adult.
     */
    private boolean isChild = false;
    private boolean isAdult = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_passenger_add);
        super.onCreate(savedInstanceState);
        pushActivity("AddPassgenerActivity", this);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("isFromPassengerListActivity")) {
                fromPassengerList = intent.getBooleanExtra("isFromPassengerListActivity", false);
            }
        }
    }

    @Override
    public void initViews() {
        rootView = findViewById(R.id.rlRootView);
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleText = (TextView) findViewById(R.id.tvTitle);
        rightText = (TextView) findViewById(R.id.tv_right);
        nameEdit = (EditText) findViewById(R.id.etPassengerName);
        certificateTypeText = (TextView) findViewById(R.id.tvCertificateType);
        certificateNumEdit = (EditText) findViewById(R.id.etCertificateNum);
        noIdcardLayout = (LinearLayout) findViewById(R.id.llNotUseIdcard);
        sexText = (TextView) findViewById(R.id.tvPassengerSex);
        birthdayText = (TextView) findViewById(R.id.tvPassengerBirthday);
        usedImage = (ImageView) findViewById(R.id.ivSetUsedPassagener);
        saveButton = (CenterPictureTextView) findViewById(R.id.cptvSave);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    }

    @Override
    public void initData() {
        // The default birthday uses a year from a string resource plus today's month and day; for
        // example, a year of 1990 on 5 March gives "1990-03-05".
        birthYear = Integer.parseInt(getResources().getString(R.string.check_from_birthday_year));
        birthMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        birthDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Month and day are zero-padded so the text is always yyyy-MM-dd. The edit prefill and
        // savePassenger rely on that fixed shape when they reuse or parse the birthday.
        if (birthMonth < 10) {
            if (birthDay < 10) {
                birthdayText.setText(birthYear + "-0" + birthMonth + "-0" + birthDay);
            } else {
                birthdayText.setText(birthYear + "-0" + birthMonth + "-" + birthDay);
            }
        } else {
            if (birthDay < 10) {
                birthdayText.setText(birthYear + "-" + birthMonth + "-0" + birthDay);
            } else {
                birthdayText.setText(birthYear + "-" + birthMonth + "-" + birthDay);
            }
        }
        titleText.setText(R.string.ticket_add_passgener_title);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.ticket_used_passgener_label);
        // Cached once here and read later by savePassenger, which blocks child ID numbers on
        // domestic flights only.
        isInternational = AirTicketCache.getInstance().isInternational;
        noIdcardLayout.setVisibility(View.GONE);
        // Save starts disabled; textWatcher enables it once both name and number are non-empty.
        disableSave();
        // Must run before the prefill below, which looks up cardNames.
        loadCategories();
        // Edit mode needs both the list flag and a position; anything else is treated as adding a
        // new passenger.
        if (fromPassengerList && getIntent().hasExtra("position")) {
            ArrayList<PassengerInfo> selectedPassengers = AirTicketCache.getInstance().passengers;
            position = getIntent().getIntExtra("position", 0);
            // The form is only filled when the cache has entries, and position is assumed to be
            // within its range.
            if (selectedPassengers.size() > 0) {
                // These originals let isPassengerChanged detect edits and let an update reuse the
                // existing server id.
                originalUsed = selectedPassengers.get(position).isUsed;
                originalIdentityType = selectedPassengers.get(position).info.identityType;
                originalIdentityNo = selectedPassengers.get(position).info.identityNo;
                originalUsedId = selectedPassengers.get(position).id_used;
                usedImage.setSelected(selectedPassengers.get(position).isUsed);
                isChild = selectedPassengers.get(position).isChild;
                nameEdit.setText(selectedPassengers.get(position).info.name);
                identityType = selectedPassengers.get(position).info.identityType;
                // The name is looked up with identityType - 1, so type ids must be 1-based and in
                // the same order as the card_ids resource.
                certificateTypeText.setText(cardNames[identityType - 1]);
                certificateNumEdit.setText(selectedPassengers.get(position).info.identityNo);
                // Non-type-1 documents carry their own gender and birthday, so those rows are
                // shown and restored.
                if (1 != identityType) {
                    noIdcardLayout.setVisibility(View.VISIBLE);
                    gender = selectedPassengers.get(position).info.gender;
                    if (1 == gender) {
                        sexText.setText(getString(R.string.passenger_sex_male));
                    } else {
                        sexText.setText(getString(R.string.passenger_sex_female));
                    }
                    birthdayText.setText(selectedPassengers.get(position).info.birthday);
                    String temp = selectedPassengers.get(position).info.birthday;
                    // The stored birthday is cut at fixed offsets: "2012-07-09" gives 2012, 7 and
                    // 9, which seed the date dialog.
                    birthYear = Integer.parseInt(temp.substring(0, 4));
                    birthMonth = Integer.parseInt(temp.substring(5, 7));
                    birthDay = Integer.parseInt(temp.substring(8, 10));
                } else {
                    noIdcardLayout.setVisibility(View.GONE);
                }
                // A prefilled passenger already has a name and number, so Save is enabled straight
                // away.
                enableSave();
            }
            isNewPassenger = false;
        } else {
            isNewPassenger = true;
        }
        idCardValidator = new IdCardValidator();
        loadingDialog = getLoadingDialog(getString(R.string.loading));
        loadingDialog.setAlertLayout(alertLayout);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        certificateTypeText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        usedImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        nameEdit.addTextChangedListener(textWatcher);
        certificateNumEdit.addTextChangedListener(textWatcher);
        nameEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;
            case R.id.tvCertificateType:
                showCardTypePicker();
                break;
            case R.id.tvPassengerSex:
                showSexPicker();
                break;
            case R.id.tvPassengerBirthday:
                showDatePicker();
                break;
            case R.id.ivSetUsedPassagener:
                // This toggles the "save as frequent passenger" flag. Only turning it on is
                // limited: when the locally stored frequent-passenger count is already 100, adding
                // one would exceed 100, so an alert is shown and the flag stays off.
                if (usedImage.isSelected()) {
                    usedImage.setSelected(false);
                } else {
                    int userPassengerNum = AppUtils.getUsedPassengerCount(this);
                    if (userPassengerNum + 1 > 100) {
                        ToastUtils2.showAlert(PassengerAddActivity.this, R.string.error_passenger_used_num_limit, (LinearLayout) findViewById(R.id.llAlert));
                    } else {
                        usedImage.setSelected(true);
                    }
                }
                break;
            case R.id.cptvSave:
                onSaveClicked();
                break;
            case R.id.tv_right:
                // 常用乘客
                Intent intent = new Intent(PassengerAddActivity.this, PassengerUsedActivity.class);
                // This flag tells PassengerUsedActivity that it was opened from here; it answers
                // through onActivityResult.
                intent.putExtra("isFromPassengerAddActivity", true);
                AppUtils.startActivityForResult(PassengerAddActivity.this, intent, requestCodeUsed);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodeUsed:
                // Only result code 301 is acted on: it opens the passenger list and closes this
                // page. Other results leave the form as it is.
                if (resultCode == 301) {
                    Intent intent = new Intent(PassengerAddActivity.this, PassengerListActivity.class);
                    this.startActivity(intent);
                    AppUtils.finishActivity(this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nameEdit.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden through the root view's window token whenever the page loses the
        // foreground.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public void disableSave() {
        saveButton.setEnabled(false);
        // The disabled state is also shown as a gray background, since the button's own disabled
        // look is not relied on.
        saveButton.setBackgroundResource(R.color.bg_dividing_gray);
    }

    public void enableSave() {
        saveButton.setEnabled(true);
        saveButton.setBackgroundResource(R.drawable.btn_selector_login_login);
    }

    /**
     * One watcher serves both edit fields. Every change re-checks both fields, so clearing either
     * one disables Save again.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(certificateNumEdit.getText())) {
                disableSave();
            } else {
                enableSave();
            }
        }

    };

    /**
     * Builds the picker lists from the resource arrays. card_names must be at least as long as
     * card_ids because both are read by the same index.
     */
    private void loadCategories() {
        cardIds = getResources().getIntArray(R.array.card_ids);
        cardNames = getResources().getStringArray(R.array.card_names);
        // identityTypes is cleared before it is filled, while genders is appended to without
        // clearing.
        identityTypes.clear();
        for (int i = 0; i < cardIds.length; i++) {
            Categorie categorie = new Categorie();
            categorie.categories_id = cardIds[i];
            categorie.categories_name = cardNames[i];
            identityTypes.add(categorie);
        }
        for (int i = 0; i < genderIds.length; i++) {
            Categorie categorie = new Categorie();
            categorie.categories_id = genderIds[i];
            categorie.categories_name = genderNames[i];
            genders.add(categorie);
        }
    }

    private void showCardTypePicker() {
        final CategoryPickerDialog categoryPicker = new CategoryPickerDialog(PassengerAddActivity.this, identityTypes);
        categoryPicker.setOnCategoryPickedListener(new CategoryPickerDialog.OnCategoryPickedListener() {

            @Override
            public void onCategoryPicked(Categorie category) {
                // A null pick changes nothing and leaves the dialog open.
                if (category != null) {
                    identityType = category.categories_id;
                    certificateTypeText.setText(category.categories_name);
                    categoryPicker.dismiss();
                    // Type 1 hides the gender and birthday rows because savePassenger derives both
                    // from the ID number.
                    if (identityType == 1) {
                        noIdcardLayout.setVisibility(View.GONE);
                    } else {
                        noIdcardLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    private void showSexPicker() {
        final CategoryPickerDialog categoryPicker = new CategoryPickerDialog(PassengerAddActivity.this, genders);
        categoryPicker.setOnCategoryPickedListener(new CategoryPickerDialog.OnCategoryPickedListener() {

            @Override
            public void onCategoryPicked(Categorie category) {
                if (category != null) {
                    gender = category.categories_id;
                    sexText.setText(category.categories_name);
                    categoryPicker.dismiss();
                }
            }

        });
    }

    /**
     * A picked date is split into year, month and day, the age flags are recomputed, and the text
     * is rewritten in the same zero-padded yyyy-MM-dd form used in initData.
     */
    private void showDatePicker() {
        DateDialog checkInDialog = new DateDialog(this);
        checkInDialog.setOnDateSelectListener(new DateDialog.OnDateSelectListener() {

            @Override
            public void onDateSelected(String date) {
                Date time = DateUtils.parseDate(date);
                birthYear = Integer.valueOf(DateUtils.formatYear(time));
                birthMonth = Integer.valueOf(DateUtils.formatMonth(time));
                birthDay = Integer.valueOf(DateUtils.formatDay(time));
                updateChildFlags(birthYear, birthMonth, birthDay);
                if (birthMonth < 10) {
                    if (birthDay < 10) {
                        birthdayText.setText(birthYear + "-0" + birthMonth + "-0" + birthDay);
                    } else {
                        birthdayText.setText(birthYear + "-0" + birthMonth + "-" + birthDay);
                    }
                } else {
                    if (birthDay < 10) {
                        birthdayText.setText(birthYear + "-" + birthMonth + "-0" + birthDay);
                    } else {
                        birthdayText.setText(birthYear + "-" + birthMonth + "-" + birthDay);
                    }
                }
            }

            @Override
            public void onCancel() {
            }

        });
        // DateDialog is given a 0-based month, so a stored month of 3 (March) is passed as 2.
        checkInDialog.setDateSimple(birthYear, birthMonth - 1, birthDay).show();
    }

    /******************************************************************************************************************************
     *                                           点击保存 规则Start
     ******************************************************************************************************************************/
    private void onSaveClicked() {
        // For type 1 this refreshes the age flags from the ID number. For other types the flags
        // come from the last birthday picked, or the adult default. An invalid ID number only
        // raises an alert here; validateInput rejects it later in savePassenger.
        validateIdCard();
        // Three outcomes: a child goes through the child-policy checks, an adult saves directly,
        // and an under-two passenger gets a dialog and nothing is saved.
        if (isChild || isAdult) {
            if (isChild) {
                // A one-way trip only needs the outbound child policy; otherwise both the outbound
                // and return policies must allow children.
                if (AirTicketSession.getInstance().isOneWay) {
                    checkChildPolicy();
                } else {
                    checkBothChildPolicies();
                }
            } else {
                savePassenger();
            }
        } else {
            new ConfirmDialog2(PassengerAddActivity.this).setContent("", getString(R.string.ticket_used_passenger_no_support_baby), false).show();
        }
    }

    private void validateIdCard() {
        if (identityType == 1) {
            String idCardNo = certificateNumEdit.getText().toString().trim();
            if (!idCardValidator.isValid(idCardNo)) {
                ToastUtils2.showAlert(PassengerAddActivity.this, R.string.idcard_error, (LinearLayout) findViewById(R.id.llAlert));
            } else {
                // Characters at indices 6 to 13 of the ID number hold the birth date: "20150308"
                // there gives 2015, 3 and 8.
                String parseYear = idCardNo.substring(6, 10);
                String parseMonth = idCardNo.substring(10, 12);
                String parseDay = idCardNo.substring(12, 14);
                updateChildFlags(Integer.parseInt(parseYear), Integer.parseInt(parseMonth), Integer.parseInt(parseDay));
            }
        }
    }

    private void savePassenger() {
        // Builds the passenger record from the form. Gender and birthday are filled only after
        // validateInput passes.
        PassengerInfo saveInfo = new PassengerInfo();
        saveInfo.isUsed = usedImage.isSelected();
        saveInfo.isChild = isChild;
        saveInfo.isAdult = isAdult;
        // Info is a non-static inner class, so it has to be created through an enclosing
        // PassengerInfo instance.
        saveInfo.info = (new PassengerInfo()).new Info();
        saveInfo.info.name = nameEdit.getText().toString().trim();
        saveInfo.info.identityType = identityType;
        saveInfo.info.identityNo = certificateNumEdit.getText().toString().trim();
        // This keeps the server id of the edited frequent passenger; it is empty for a new one,
        // which routes the save to an add instead of an update.
        saveInfo.id_used = originalUsedId;
        // 保险
        if (AirTicketCache.getInstance().insuranceInfos.size() > 0) {
            saveInfo.info.secures = new String[AirTicketCache.getInstance().insuranceInfos.size()];
            saveInfo.info.desc_link = new String[AirTicketCache.getInstance().insuranceInfos.size()];
            saveInfo.info.isSelect = new Boolean[AirTicketCache.getInstance().insuranceInfos.size()];
            for (int k = 0; k < AirTicketCache.getInstance().insuranceInfos.size(); k++) {
                saveInfo.info.desc_link[k] = AirTicketCache.getInstance().insuranceInfos.get(k).desc_link;
                if ("1".equals(AirTicketCache.getInstance().insuranceInfos.get(k).is_default_select)) {
                    saveInfo.info.isSelect[k] = true;
                    saveInfo.info.secures[k] = AirTicketCache.getInstance().insuranceInfos.get(k).product_code;
                } else {
                    saveInfo.info.isSelect[k] = false;
                    saveInfo.info.secures[k] = "";
                }
            }
        }
        // Besides checking the fields, validateInput recomputes the age flags on domestic trips
        // and refuses children there.
        if (validateInput(saveInfo)) {
            if (1 == identityType) {
                String idCardNo = "" + saveInfo.info.identityNo;
                // Gender comes from the parity of the digit at index 16: an odd digit such as 7
                // gives 1 (男), and an even digit such as 4 gives 0 (女).
                int parseNo = Integer.parseInt(idCardNo.substring(16, 17));
                int remainder = parseNo % 2;
                if (remainder == 0) {
                    saveInfo.info.gender = 0;//女
                } else {
                    saveInfo.info.gender = 1;//男
                }
                String parseYear = idCardNo.substring(6, 10);
                String parseMonth = idCardNo.substring(10, 12);
                String parseDay = idCardNo.substring(12, 14);
                saveInfo.info.birthday = parseYear + "-" + parseMonth + "-" + parseDay;
                // For type 1, the birthday from the number replaces whatever the date picker held,
                // and the age flags follow it.
                updateChildFlags(Integer.parseInt(parseYear), Integer.parseInt(parseMonth), Integer.parseInt(parseDay));
            } else {
                saveInfo.info.gender = gender;
                saveInfo.info.birthday = birthdayText.getText().toString().trim();
            }
            // A type-1 number that AppUtils.isChildIdCard reports as a child is refused on
            // domestic trips even after the earlier checks.
            if (saveInfo.info.identityType == 1 && AppUtils.isChildIdCard(saveInfo.info.identityNo) && !isInternational) {
                ToastUtils2.showAlert(PassengerAddActivity.this, R.string.passenger_policy_children_not_support, (LinearLayout) findViewById(R.id.llAlert));
            } else {
                // ---------- 是否保存为常用乘客
                if (usedImage.isSelected()) {
                    if (isNewPassenger) {
                        addUsedPassenger(saveInfo);
                    } else {
                        if (isPassengerChanged(saveInfo)) {
                            if ("".equals(saveInfo.id_used)) {
                                addUsedPassenger(saveInfo);
                            } else {
                                updateUsedPassenger(saveInfo);
                            }
                        } else {
                            if (!checkDuplicate(saveInfo)) {
                                saveAndFinish(saveInfo);
                            }
                        }
                    }
                } else {
                    if (!checkDuplicate(saveInfo)) {
                        saveAndFinish(saveInfo);
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and only the first failure is reported: empty number, empty name,
     * invalid type-1 number, then the domestic child rule. International trips skip the child rule
     * entirely.
     */
    private boolean validateInput(final PassengerInfo info) {
        boolean valid = true;
        if (TextUtils.isEmpty(info.info.identityNo)) {
            ToastUtils2.showAlert(PassengerAddActivity.this, R.string.error_passenger_card_num, (LinearLayout) findViewById(R.id.llAlert));
            valid = false;
        } else if (TextUtils.isEmpty(info.info.name)) {
            ToastUtils2.showAlert(PassengerAddActivity.this, R.string.error_passenger_name_empty, (LinearLayout) findViewById(R.id.llAlert));
            valid = false;
        } else if (!idCardValidator.isValid(info.info.identityNo) && info.info.identityType == 1) {
            ToastUtils2.showAlert(this, R.string.idcard_error, (LinearLayout) findViewById(R.id.llAlert));
            valid = false;
        } else if (!AirTicketCache.getInstance().isInternational) {
            if (info.info.identityType == 1) {
                String idNumber = "" + info.info.identityNo;
                String parseYear = idNumber.substring(6, 10);
                String parseMonth = idNumber.substring(10, 12);
                String parseDay = idNumber.substring(12, 14);
                updateChildFlags(Integer.parseInt(parseYear), Integer.parseInt(parseMonth), Integer.parseInt(parseDay));
            }
            if (isChild) {
                ToastUtils2.showAlert(PassengerAddActivity.this, R.string.passenger_policy_change_tip, (LinearLayout) findViewById(R.id.llAlert));
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Only document number, document type and the frequent flag count as a change; editing just
     * the name, gender or birthday returns false, so no server update is sent.
     */
    private boolean isPassengerChanged(PassengerInfo saveInfo) {
        if (!originalIdentityNo.equals(saveInfo.info.identityNo) || originalIdentityType != saveInfo.info.identityType || originalUsed != saveInfo.isUsed) {
            return true;
        }
        return false;
    }
    /******************************************************************************************************************************
     *                                           点击保存 规则End
     ******************************************************************************************************************************/

    private void addUsedPassenger(final PassengerInfo saveInfo) {
        // Sends a one-element JSON list of UsedPassenger together with the user's uid. person_type
        // is 2 for a child, 1 for an adult and 3 when both age flags are false.
        Map<String, String> params = new HashMap<String, String>();
        UsedPassenger passenger = new UsedPassenger();
        passenger.name = saveInfo.info.name;
        passenger.mobile = "";
        passenger.identity_type = saveInfo.info.identityType;
        passenger.identity_no = saveInfo.info.identityNo;
        // 是否是儿童希望保存为常用乘客, 默认为成人
        if (isChild) {
            passenger.person_type = 2;
        } else {
            if (isAdult) {
                passenger.person_type = 1;
            } else {
                passenger.person_type = 3;
            }
        }
        passenger.gender = saveInfo.info.gender;
        passenger.birthday = saveInfo.info.birthday;
        List<UsedPassenger> list = new ArrayList<UsedPassenger>(1);
        list.add(passenger);
        String ser_string = JsonSerializer.getInstance().toJson(list);
        // This requires a logged-in user, since the uid is read directly from
        // UserSession.userInfo.
        params.put("uid", UserSession.userInfo.uid);
        params.put("passengers", ser_string);
        // Every callback dismisses the loading dialog. Only onSuccess continues to save; on an
        // error, exception or network failure the page stays open and nothing is stored locally.
        loadingDialog.request(ApiUrls.addUsedPassengerUrl, params, new HttpRequest.HttpCallback() {
            @Override
            public void onStart(int key) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String resp) {
                loadingDialog.dismiss();
                AppUtils.debugLog("AddPassgenerActivity", resp);
                PassengerUsedNum data = AppUtils.parseJson(resp, PassengerUsedNum.class);
                // usedNum must be a numeric string. The new count is saved locally so the
                // 100-passenger limit in onClick stays current.
                int passengerPersons = Integer.parseInt(data.data.usedNum);
                AppUtils.saveUsedPassengerCount(PassengerAddActivity.this, passengerPersons);
                // The new server id is stored on the record, so a later edit of this passenger
                // updates it instead of adding a second one.
                saveInfo.id_used = data.data.passengerId;
                if (!checkDuplicate(saveInfo)) {
                    saveAndFinish(saveInfo);
                }
            }

            @Override
            public void onError(int key) {
                loadingDialog.dismiss();
            }

            @Override
            public void onException(Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDialog.dismiss();
            }

        }, true, false);
    }

    /**
     * Sends the edited fields as flat parameters keyed by passenger_id. Unlike the add request,
     * person_type here is only 2 for a child and 1 otherwise. The local frequent-passenger count
     * is not changed.
     */
    private void updateUsedPassenger(final PassengerInfo saveInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("passenger_id", saveInfo.id_used);
        params.put("name", saveInfo.info.name);
        params.put("mobile", "");
        if (isChild) {
            params.put("person_type", "2");
        } else {
            params.put("person_type", "1");
        }
        params.put("identity_type", "" + saveInfo.info.identityType);
        params.put("identity_no", saveInfo.info.identityNo);
        params.put("gender", "" + saveInfo.info.gender);
        params.put("birthday", saveInfo.info.birthday);
        loadingDialog.request(ApiUrls.updateUsedPassengerUrl, params, new HttpRequest.HttpCallback() {

            @Override
            public void onStart(int key) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String resp) {
                loadingDialog.dismiss();
                AppUtils.debugLog("AddPassgenerActivity", resp);
                // A successful update still goes through the duplicate check before the cached
                // list is changed.
                if (!checkDuplicate(saveInfo)) {
                    saveAndFinish(saveInfo);
                }
            }

            @Override
            public void onError(int key) {
                loadingDialog.dismiss();
            }

            @Override
            public void onException(Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDialog.dismiss();
            }

        }, true, false);
    }

    /**
     * Looks for a cached passenger with the same document number and type. On a match, the alert
     * shows the match's 1-based index, so a match at k = 2 is reported as passenger 3.
     */
    private boolean checkDuplicate(PassengerInfo saveInfo) {
        boolean duplicate = false;
        final ArrayList<PassengerInfo> passengers = AirTicketCache.getInstance().passengers;
        if (passengers.size() > 0) {
            for (int k = 0; k < passengers.size(); k++) {
                if (passengers.get(k).info.identityNo.equals(saveInfo.info.identityNo) && passengers.get(k).info.identityType == saveInfo.info.identityType) {
                    // the passenger being edited matches itself
                    if (fromPassengerList && getIntent().hasExtra("position") && position == k) {
                        return duplicate;
                    }
                    String format = String.format( getString(R.string.error_passenger_repeat), k+1 );
                    ToastUtils2.showAlertText(this, format, (LinearLayout) findViewById(R.id.llAlert));
                    return true;
                }
            }
        }
        return duplicate;
    }

    /**
     * An edit removes the old entry at position and appends the new one, so the edited passenger
     * moves to the end of the list.
     */
    private void saveAndFinish(final PassengerInfo saveInfo) {
        if (!isNewPassenger) {
            AirTicketCache.getInstance().passengers.remove(position);
        }
        AirTicketCache.getInstance().passengers.add(saveInfo);
        // Opened from the list, the page returns resultCodeSaved to the caller. Otherwise it opens
        // the passenger list itself, passing on a non-zero seatCount extra.
        if (fromPassengerList) {
            this.setResult(resultCodeSaved);
        } else {
            Intent intent = new Intent(PassengerAddActivity.this, PassengerListActivity.class);
            final int seatCount = getIntent().getIntExtra("seatCount", 0);
            if (seatCount != 0) {
                intent.putExtra("seatCount", seatCount);
            }
            AppUtils.startActivity(PassengerAddActivity.this, intent);
        }
        AppUtils.finishActivity(PassengerAddActivity.this);
    }

    /**
     * 查看是否是儿童
     */
    private void updateChildFlags(final int y, final int m, final int d) {
        AppUtils.infoLog("AddPassgenerActivity", "year: " + y + ", month: " + m + ", day: " + d + ", isChild: " + isChild);
        Calendar calendar = Calendar.getInstance();  // 当前时间
        if (y + 12 > calendar.get(Calendar.YEAR)) {
            isChild = true;
            isAdult = false;
        } else if (y + 12 == calendar.get(Calendar.YEAR)) {
            if (m > calendar.get(Calendar.MONTH) + 1) {
                isChild = true;
                isAdult = false;
            } else if (m == calendar.get(Calendar.MONTH) + 1) {
                if (d > calendar.get(Calendar.DAY_OF_MONTH)) {
                    isChild = true;
                    isAdult = false;
                } else {
                    isChild = false;
                    isAdult = true;
                }
            } else {
                isChild = false;
                isAdult = true;
            }
        } else {
            isChild = false;
            isAdult = true;
        }
        AppUtils.infoLog("AddPassgenerActivity", "year: " + y + ", month: " + m + ", day: " + d + ", isChild: " + isChild);
        // too young: neither child nor adult
        if (y + 2 > calendar.get(Calendar.YEAR)) {
            isChild = false;
            isAdult = false;
        } else if (y + 2 == calendar.get(Calendar.YEAR)) {
            if (m > calendar.get(Calendar.MONTH) + 1) {
                isChild = false;
                isAdult = false;
            } else if (m == calendar.get(Calendar.MONTH) + 1) {
                if (d > calendar.get(Calendar.DAY_OF_MONTH)) {
                    isChild = false;
                    isAdult = false;
                }
            }
        }
        AppUtils.infoLog("AddPassgenerActivity", "year: " + y + ", month: " + m + ", day: " + d + ", isChild: " + isChild);
    }

    // checks only the first child policy
    private void checkChildPolicy() {
        if (AirTicketSession.getInstance().goChildPolicy == null) {
            AirTicketSession.getInstance().loadChildPolicy(PassengerAddActivity.this, true, new AirTicketApi.PolicyCallback<ChildPolicy>() {
                @Override
                public void onSuccess(ChildPolicy policy) {
                    super.onSuccess(policy);
                    if (AirTicketSession.getInstance().goChildPolicy == null) {
                        ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_filed), alertLayout);
                    } else {
                        if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1) {
                            savePassenger();
                        } else {
                            ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_not_support), alertLayout);
                        }
                    }
                }

                @Override
                public void onFailure(String reason) {
                    super.onFailure(reason);
                    ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_filed), alertLayout);
                }
            });
        } else {
            if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1) {
                savePassenger();
            } else {
                ToastUtils2.showAlertText(this, getString(R.string.child_policy_not_support), alertLayout);
            }
        }
    }

    // checks both child policies
    private void checkBothChildPolicies() {
        if (AirTicketSession.getInstance().goChildPolicy == null) {
            AirTicketSession.getInstance().loadChildPolicy(PassengerAddActivity.this, true, new AirTicketApi.PolicyCallback<ChildPolicy>() {
                @Override
                public void onSuccess(ChildPolicy policy) {
                    super.onSuccess(policy);
                    if (AirTicketSession.getInstance().goChildPolicy == null) {
                        ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_filed), alertLayout);
                    } else {
                        // The outbound policy is now present; the return policy is loaded only if
                        // it was not cached earlier.
                        if (AirTicketSession.getInstance().backChildPolicy == null) {
                            AirTicketSession.getInstance().loadChildPolicy(PassengerAddActivity.this, false, new AirTicketApi.PolicyCallback<ChildPolicy>() {
                                @Override
                                public void onSuccess(ChildPolicy policy) {
                                    super.onSuccess(policy);
                                    if (AirTicketSession.getInstance().backChildPolicy == null) {
                                        ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_filed), alertLayout);
                                    } else {
                                        if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1 && AirTicketSession.getInstance().backChildPolicy.can_support_child == 1) {
                                            savePassenger();
                                        } else {
                                            ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_not_support), alertLayout);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String reason) {
                                    super.onFailure(reason);
                                    ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_filed), alertLayout);
                                }
                            });
                        } else {
                            if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1 && AirTicketSession.getInstance().backChildPolicy.can_support_child == 1) {
                                savePassenger();
                            } else {
                                ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_not_support), alertLayout);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String reason) {
                    super.onFailure(reason);
                    ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_filed), alertLayout);
                }
            });
        } else {
            // The outbound policy was already cached, so only the return policy may need a
            // request.
            if (AirTicketSession.getInstance().backChildPolicy == null) {
                AirTicketSession.getInstance().loadChildPolicy(PassengerAddActivity.this, false, new AirTicketApi.PolicyCallback<ChildPolicy>() {
                    @Override
                    public void onSuccess(ChildPolicy policy) {
                        super.onSuccess(policy);
                        if (AirTicketSession.getInstance().backChildPolicy == null) {
                            ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_filed), alertLayout);
                        } else {
                            if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1 && AirTicketSession.getInstance().backChildPolicy.can_support_child == 1) {
                                savePassenger();
                            } else {
                                ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_not_support), alertLayout);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        super.onFailure(reason);
                        ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_filed), alertLayout);
                    }
                });
            } else {
                // Both policies are cached, so the decision is made at once with no request.
                if (AirTicketSession.getInstance().goChildPolicy.can_support_child == 1 && AirTicketSession.getInstance().backChildPolicy.can_support_child == 1) {
                    savePassenger();
                } else {
                    ToastUtils2.showAlertText(PassengerAddActivity.this, getString(R.string.child_policy_not_support), alertLayout);
                }
            }
        }
    }

}
