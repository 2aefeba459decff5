/*
 * Lets the user pick, per passenger, the two ticket insurance options and fill in the birthday and
 * gender they need, then passes the edited list back to the booking flow. readIntentExtras loads
 * the passenger list from the intent and the option names from cache. initData binds the list to
 * rows that toggle each passenger's option objects in place, and updateInsuranceCounts re-totals
 * the summary after each toggle. submitInsurance checks that each insured passenger has a
 * birthday, then broadcasts the whole list inside this app and closes. The back paths instead
 * return result code 2 with a flag saying whether a save happened.
 */
package com.pelrirex.xunjia.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.base.dialog.DateDialog;
import com.pelrirex.xunjia.model.Categorie;
import com.pelrirex.xunjia.model.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.model.purchase.InsuranceItem;
import com.pelrirex.xunjia.model.purchase.InsurancesType;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CacheHelper;
import com.pelrirex.xunjia.util.CategoryPicker;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.IdCardParser;
import com.pelrirex.xunjia.util.IdCardValidator;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TicketInsureanceActivity extends BaseActivity {
    /**
     * Passenger list with each passenger's option objects; the adapter and submit work on these
     * same objects, so row toggles change what gets broadcast.
     */
    private AirTicketInsurance ticketInsurance;
    /**
     * Cached option definitions used only for the summary labels; index 0 is the accident option
     * and index 1 the guarantee option, the same order as each passenger's options.
     */
    private InsurancesType insuranceType;
    private ListView listView;
    private CommonAdapter<InsuranceItem> adapter;
    /**
     * Defaults to one way when the intent has no flag; a round trip doubles the summary counts and
     * changes each row's label.
     */
    private boolean isOneWay = true;
    /**
     * Set only by a successful submit and reported back through the saveClick extra.
     */
    private boolean saveClicked = false;
    /**
     * Name of the first insured passenger without a birthday; submitInsurance resets it to empty
     * before and after each check, so empty means no error.
     */
    private String errorPassenger = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_insureance);
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Returns result code 2 with the save flag so the caller can tell whether the list
                // was submitted before leaving.
                Intent intent = new Intent();
                intent.putExtra("saveClick", saveClicked);
                setResult(2, intent);
                AppUtils.finishActivity(TicketInsureanceActivity.this);
            }

        });
    }

    @Override
    public void readIntentExtras() {
        isOneWay = getIntent().getBooleanExtra("isOneWay", true);
        // Must be present: initData reads its list without a null check.
        ticketInsurance = (AirTicketInsurance) getIntent().getSerializableExtra("airTicketInsurance");
        // Option names come from a cache entry; when it is missing the summary labels are left
        // unchanged.
        insuranceType = (InsurancesType) CacheHelper.readObject(MyApplication.getInstance(), "ticket_insurance_type");
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.lv_data);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.ticket_insureance));
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInsurance();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hardware back returns the same result as the back icon: result code 2 plus the save
            // flag.
            Intent intent = new Intent();
            intent.putExtra("saveClick", saveClicked);
            setResult(2, intent);
            AppUtils.finishActivity(TicketInsureanceActivity.this);
        }
        return false;
    }

    @Override
    public void initData() {
        // show the insurance note once
        if (!PrefUtil.isInsuranceNoteShown(this)) {
            // The flag is stored before the note is launched, so the note won't come back even if
            // the user leaves it at once.
            PrefUtil.markInsuranceNoteShown(this);
            AppUtils.startActivity(this, new Intent(this, TicketInsureanceNoteActivity.class));
        }
        // The title bar's right button opens the insurance rules page.
        titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightClick() {
                Intent intent = new Intent(TicketInsureanceActivity.this, InsuranceRuleActivity.class);
                AppUtils.startActivity(TicketInsureanceActivity.this, intent);
            }
        });
        titleBar.setRightImage(R.drawable.send_rules);
        titleBar.setTitle(R.string.ticket_insureance);
        // Gender choices for the picker; the ids match the rows' gender code (1 for boy, 0 for
        // girl), and boy is listed first.
        final List<Categorie> categories = new ArrayList<Categorie>();
        Categorie girl = new Categorie();
        girl.categories_id = 0;
        girl.categories_name = getString(R.string.girl);
        Categorie boy = new Categorie();
        boy.categories_id = 1;
        boy.categories_name = getString(R.string.boy);
        categories.add(boy);
        categories.add(girl);
        // One buffer is shared by all row bindings and cleared before each label is built, so no
        // label keeps text from another.
        final StringBuffer buffer = getStringBuffer();
        // Rows are bound to ticketInsurance's own list, so edits made in rows change the objects
        // that are later broadcast.
        adapter = new CommonAdapter<InsuranceItem>(this, R.layout.item_air_ticket_insurance, ticketInsurance.getList()) {
            @Override
            protected void convert(ViewHolder holder, InsuranceItem model, int pos) {
                IdCardValidator idCardValidator = new IdCardValidator();
                holder.setText(R.id.tv_name, model.getPassenger());
                if (model.getGender() == 1) {
                    holder.setText(R.id.tv_sex, getString(R.string.boy));
                } else {
                    holder.setText(R.id.tv_sex, getString(R.string.girl));
                }

                buffer.delete(0, buffer.length());
                // Builds the accident label as name(trip type;price label:¥price/unit), using the
                // first option's price, or a blank price when the passenger has no options.
                buffer.append(getString(R.string.ticket_item_insureance_accident)).append("(");
                if (isOneWay) {
                    buffer.append(getString(R.string.btn_text_one_way));
                } else {
                    buffer.append(getString(R.string.btn_text_round_way));
                }
                buffer.append(";").append(getString(R.string.itme_policy_4)).append(":\uffe5").append(model.getData() != null && model.getData().size() > 0 ? model.getData().get(0).getPrice() : "").append("/").append(getString(R.string.insureance_one)).append(")");
                SpannableString span = new SpannableString(buffer.toString());
                // Colors the first five characters of the label, which begin with the option name.
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.insureance_name)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.tv_accident_insurance, span);


                // The guarantee label is built the same way, from the second option's price.
                buffer.delete(0, buffer.length());
                buffer.append(getString(R.string.ticket_item_insureance_guarantee));
                buffer.append("(");
                if (isOneWay) {
                    buffer.append(getString(R.string.btn_text_one_way));
                } else {
                    buffer.append(getString(R.string.btn_text_round_way));
                }
                buffer.append(";");
                buffer.append(getString(R.string.itme_policy_4)).append(":\uffe5").append(model.getData() != null && model.getData().size() > 1 ? model.getData().get(1).getPrice() : "").append("/").append(getString(R.string.insureance_one)).append(")");
                SpannableString span2 = new SpannableString(buffer.toString());
                span2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.insureance_name)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.tv_guarantee_insurance, span2);
                // Checkmarks and click handlers are set only when a passenger has at least two
                // options; each area is tagged with its option object so the shared listener can
                // toggle it.
                if (model.getData() != null && model.getData().size() > 1) {
                    if (model.getData().get(0).isChoice()) {
                        holder.getView(R.id.iv_accident_insurance).setSelected(true);
                    } else {
                        holder.getView(R.id.iv_accident_insurance).setSelected(false);
                    }
                    if (model.getData().get(1).isChoice()) {
                        holder.getView(R.id.iv_guarantee_insurance).setSelected(true);
                    } else {
                        holder.getView(R.id.iv_guarantee_insurance).setSelected(false);
                    }
                    holder.getView(R.id.rtyt_accident_insurance).setTag(model.getData().get(0));
                    holder.getView(R.id.rtyt_accident_insurance).setOnClickListener(clickListener);
                    holder.getView(R.id.rtyt_guarantee_insurance).setTag(model.getData().get(1));
                    holder.getView(R.id.rtyt_guarantee_insurance).setOnClickListener(clickListener);

                }
                // a valid ID card number determines birthday and gender
                if (idCardValidator.isValidFormat(model.identityNo) && idCardValidator.isValid(model.identityNo)) {
                    // Editing is turned off: the arrow and dividers are hidden and both listeners
                    // are cleared, because a recycled row view may still hold listeners from an
                    // earlier binding.
                    holder.getView(R.id.iv_direct).setVisibility(View.GONE);
                    holder.getView(R.id.line).setVisibility(View.GONE);
                    holder.getView(R.id.line_1).setVisibility(View.GONE);
                    holder.getView(R.id.rtlt_idcard).setOnClickListener(null);
                    holder.getView(R.id.rtlt_sex).setOnClickListener(null);
                    IdCardParser parser = new IdCardParser(model.identityNo);
                    parser.getBirthday();
                    String _birthday = DateUtil.formatDate(parser.getBirthday());
                    holder.setText(R.id.tv_birthday, _birthday);
                    // The parsed values are written back to the model, so submit's birthday check
                    // passes for these passengers even if they never open the date picker.
                    model.setBirthday(_birthday);
                    // Gender comes from comparing the parser's text with the boy string, ignoring
                    // case; any other text gives 0.
                    if (getString(R.string.boy).equalsIgnoreCase(parser.getGender())) {
                        model.setGender(1);
                    } else {
                        model.setGender(0);
                    }
                    holder.setText(R.id.tv_sex, parser.getGender());
                } else {
                    // Otherwise the fields stay editable: the stored birthday or a placeholder is
                    // shown, and both areas are tagged with the passenger for the shared listener.
                    holder.getView(R.id.iv_direct).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line_1).setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(model.getBirthday())) {
                        holder.setText(R.id.tv_birthday, model.getBirthday());
                    } else {
                        holder.setText(R.id.tv_birthday, getString(R.string.born));
                    }
                    if (model.getGender() == 1) {
                        holder.setText(R.id.tv_sex, getString(R.string.boy));
                    } else {
                        holder.setText(R.id.tv_sex, getString(R.string.girl));
                    }
                    holder.getView(R.id.rtlt_idcard).setTag(model);
                    holder.getView(R.id.rtlt_idcard).setOnClickListener(clickListener);
                    holder.getView(R.id.rtlt_sex).setTag(model);
                    holder.getView(R.id.rtlt_sex).setOnClickListener(clickListener);
                }
                AppUtils.log(model.getPassenger() + "......................>" + model.getBirthday());
            }

            // Builds a gender picker; a selection writes the category id as the gender and
            // refreshes the list so the row shows it, while a null selection leaves the dialog
            // open.
            private void showGenderPicker(final InsuranceItem insuranceItem) {
                final CategoryPicker dialog = new CategoryPicker(TicketInsureanceActivity.this, categories);
                dialog.setCategoryListener(new CategoryPicker.CategoryListener() {
                    @Override
                    public void onCategorySelected(Categorie categorie) {
                        if (categorie != null) {
                            insuranceItem.setGender(categorie.categories_id);
                            dialog.dismiss();
                            notifyDataSetChanged();
                        }

                    }
                });
            }

            // One listener serves every row; it tells the tapped area apart by view id and gets
            // the passenger or option from the view's tag.
            private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.rtlt_idcard:
                            // The birthday text view is found inside the tapped area so the
                            // confirm callback can update it directly without rebinding.
                            final TextView textView = (TextView) v.findViewById(R.id.tv_birthday);
                            final InsuranceItem insuranceItem = (InsuranceItem) v.getTag();
                            // Start date for the dialog: the parsed birthday if there is one,
                            // otherwise today's month and day in 1990.
                            Date date = DateUtil.parseDate(insuranceItem.getBirthday());
                            int year = 1990;
                            int month = Calendar.getInstance().get(Calendar.MONTH);
                            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                            if (date != null) {
                                try {
                                    year = Integer.valueOf(DateUtil.getYear(date));
                                    month = Integer.valueOf(DateUtil.getMonth(date));
                                    day = DateUtil.getDay(date);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // The parsed month is lowered by one to match the zero-based form
                                // of the Calendar.MONTH default, e.g. 7 becomes 6.
                                month = month - 1;
                            }
                            new DateDialog(TicketInsureanceActivity.this).setDateListener(new DateDialog.DateSelectListener() {

                                @Override
                                public void onConfirm(String yearMonthDay) {
                                    // The chosen date string is stored unchanged on the passenger;
                                    // submit only checks that it is not empty.
                                    insuranceItem.setBirthday(yearMonthDay);
                                    textView.setText(yearMonthDay);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }).setDate(year, month, day).show();
                            break;
                        case R.id.rtyt_accident_insurance:
                            // Flips both the checkmark and the option's choice flag, then recounts
                            // the summary; nothing is rebound, so the list is not re-rendered.
                            View accidentView = v.findViewById(R.id.iv_accident_insurance);
                            InsurancesType.TypeItem accidentInfo = (InsurancesType.TypeItem) v.getTag();
                            if (accidentInfo.isChoice()) {
                                accidentView.setSelected(false);
                                accidentInfo.setChoice(false);
                            } else {
                                accidentView.setSelected(true);
                                accidentInfo.setChoice(true);
                            }
                            updateInsuranceCounts();
                            break;
                        case R.id.rtyt_guarantee_insurance:
                            // Same toggle-and-recount for the guarantee option.
                            View guaranteeView = v.findViewById(R.id.iv_guarantee_insurance);
                            InsurancesType.TypeItem guaranteeInfo = (InsurancesType.TypeItem) v.getTag();
                            if (guaranteeInfo.isChoice()) {
                                guaranteeView.setSelected(false);
                                guaranteeInfo.setChoice(false);
                            } else {
                                guaranteeView.setSelected(true);
                                guaranteeInfo.setChoice(true);
                            }
                            updateInsuranceCounts();
                            break;
                        case R.id.rtlt_sex:
                            final InsuranceItem insuranceItemGender = (InsuranceItem) v.getTag();
                            showGenderPicker(insuranceItemGender);
                            break;
                    }
                }
            };

        };
        // The summary is counted once after binding so it reflects options already chosen when
        // this screen opened.
        listView.setAdapter(adapter);
        updateInsuranceCounts();
    }


    /**
     * Counts chosen accident and guarantee options over passengers with at least two options,
     * doubled for round trips: 3 passengers with 2 accident choices on a round trip show 4. Labels
     * are written only when cached option names exist, and those names need at least two entries.
     */
    void updateInsuranceCounts() {
        int guarantee = 0, accident = 0;
        if (ticketInsurance != null && ticketInsurance.getList() != null) {
            for (InsuranceItem item : ticketInsurance.getList()) {
                if (item.getData() != null && item.getData().size() > 1) {
                    if (item.getData().get(0).isChoice()) {
                        accident++;
                    }
                    if (item.getData().get(1).isChoice()) {
                        guarantee++;
                    }
                }
            }
        }
        if (!isOneWay) {
            accident = accident * 2;
            guarantee = guarantee * 2;
        }
        if (insuranceType != null) {
            ((TextView) findViewById(R.id.tv_accident_insureance)).setText(accident + getString(R.string.insureance_one) + insuranceType.getData().get(0).getShow_name());
            ((TextView) findViewById(R.id.tv_guarantee_insureance)).setText(guarantee + getString(R.string.insureance_one) + insuranceType.getData().get(1).getShow_name());
        }
    }

    void submitInsurance() {
        // Finds the first passenger with an empty birthday who has any option chosen; passengers
        // with no option chosen need no birthday.
        boolean errorPop = false;
        errorPassenger = "";
        // an insured passenger must have a birthday
        for (InsuranceItem item : ticketInsurance.getList()) {
            if (TextUtils.isEmpty(item.getBirthday())) {
                for (InsurancesType.TypeItem typeItem : item.getData()) {
                    if (typeItem.isChoice()) {
                        errorPassenger = item.getPassenger();
                        errorPop = true;
                        break;
                    }
                }
            }
            if (errorPop) {
                break;
            }
        }
        if (TextUtils.isEmpty(errorPassenger)) {
            // Success path: the save flag is set, but no activity result is set here, so the
            // caller learns of the save through the broadcast.
            saveClicked = true;
            Intent intent = new Intent();
            intent.putExtra("airTicketInsurance", ticketInsurance);
            // The broadcast is limited to this app's package and carries the whole edited list.
            intent.setAction("ACTION_WRITE_PASSENGERS_INSUREANCE");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            AppUtils.finishActivity(this);
        } else {
            // The alert names the passenger; errorPassenger is cleared again so a later submit
            // starts empty.
            AlertUtil.showAlert(this, getString(R.string.error_insurance) + errorPassenger + getString(R.string.error_insurance_born), (RelativeLayout) findViewById(R.id.rlAlert));
            errorPassenger = "";
        }
    }


}
