/*
 * Lets the user choose two insurance options for each passenger (index 0 is labelled as accident,
 * index 1 as guarantee), fill in birthday and gender where no valid ID card fixes them, and save
 * the result. The AirTicketInsurance passed in the intent is the only data model: the adapter
 * rows, the click handlers and the date and gender pickers all change its InsuranceItem and
 * TypeItem objects in place. updatePriceSummary recounts the chosen options after each toggle,
 * doubling them for a round trip, and takes the option names from an InsurancesType read from a
 * cache. Saving checks that each passenger with a chosen option has a birthday, then broadcasts
 * the whole model inside the app package and closes. Leaving with back instead returns result code
 * 2 and a saveClick flag.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog.DateDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CacheManager;
import com.pelrirex.xunjia.common.frame.utils.CategoryPickerDialog;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.IdCardInfo;
import com.pelrirex.xunjia.common.frame.utils.IdCardValidator;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsuranceItem;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsurancesType;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsurancesType.TypeItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TicketInsureanceActivity extends BaseActivity {
    private BaseListAdapter<InsuranceItem> insuranceAdapter;
    private AirTicketInsurance airTicketInsurance;
    private ListView insuranceListView;
    private InsurancesType insurancesType;
    /**
     * Defaults to one-way; initParams replaces it with the "isOneWay" intent extra.
     */
    private boolean isOneWay = true;// 单程
    /**
     * Becomes true only in submitInsurance, immediately before that method finishes the activity.
     */
    private boolean saveClicked = false;

    /**
     * Holds the name of the first passenger that failed the birthday check; it is reset before and
     * after each check.
     */
    private String missingBirthdayPassenger = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_insureance);
        super.onCreate(savedInstanceState);
    }

    /**
     * Counts chosen options across passengers: count1 for option 0 and count2 for option 1. Items
     * with fewer than two options are skipped. For a round trip each count is doubled, so 3
     * passengers with the first option chosen show 6.
     */
    void updatePriceSummary() {
        int count1 = 0;
        int count2 = 0;

        if (airTicketInsurance != null && airTicketInsurance.getList() != null) {
            for (InsuranceItem item : airTicketInsurance.getList()) {
                if (item.getData() != null && item.getData().size() > 1) {
                    if (item.getData().get(0).isChoice())
                        count1++;

                    if (item.getData().get(1).isChoice())
                        count2++;
                }
            }
        }

        if (!isOneWay) {
            count1 *= 2;
            count2 *= 2;
        }

        // The labels need at least two entries in insurancesType.getData().
        if (insurancesType != null) {

            ((TextView) findViewById(R.id.tv_accident_insureance)).setText(count1
                    + getString(R.string.insureance_one)
                    + insurancesType.getData().get(0).getShow_name());

            ((TextView) findViewById(R.id.tv_guarantee_insureance)).setText(count2
                    + getString(R.string.insureance_one)
                    + insurancesType.getData().get(1).getShow_name());
        } else {
            // With no cached types the labels are left unchanged; the cache is read again so that
            // a later call can fill them in.
            insurancesType = (InsurancesType) CacheManager.readObject(MyApplication.getInstance(),
                    "ticket_insurance_type");
        }

    }

    @Override
    public void initData() {
        // The note screen opens only on the first visit, because the flag is stored before the
        // screen is started.
        if (!UserStore.isInsuranceNoteShown(this)) {
            UserStore.markInsuranceNoteShown(this);
            Intent intent = new Intent(this,TicketInsureanceNoteActivity.class);
            AppUtils.startActivity(this, intent);
        }
        // The right title-bar button opens the insurance rules screen.
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightButtonClick() {
                Intent intent = new Intent(TicketInsureanceActivity.this,
                        InsuranceRuleActivity.class);
                AppUtils.startActivity(TicketInsureanceActivity.this, intent);

            }
        });
        loadingHelper.setRightButtonImage(R.drawable.send_rules);
        loadingHelper.setTitleText(R.string.ticket_insureance);

        // Gender choices for the picker, boy listed first. The ids match getGender(): 1 means boy
        // and 0 means girl.
        final List<Categorie> list = new ArrayList<Categorie>();
        Categorie categorie = new Categorie();
        categorie.categories_id = 0;
        categorie.categories_name = getString(R.string.girl);

        Categorie categorie1 = new Categorie();
        categorie1.categories_id = 1;
        categorie1.categories_name = getString(R.string.boy);

        list.add(categorie1);
        list.add(categorie);

        // A single buffer serves every row; it is cleared before each label is built.
        final StringBuffer buffer = getStringBuffer();
        // The rows are the passenger list of the intent's airTicketInsurance, so that object must
        // already have been read.
        insuranceAdapter = new BaseListAdapter<InsuranceItem>(TicketInsureanceActivity.this,
                R.layout.item_air_ticket_insurance, airTicketInsurance.getList()) {
            @Override
            protected void convert(ViewHolder holder, final InsuranceItem t, int position) {

                IdCardValidator idCardValidate = new IdCardValidator();
                holder.setText(R.id.tv_name, t.getPassenger());

                if (t.getGender() == 1) {
                    holder.setText(R.id.tv_sex, getString(R.string.boy));
                } else {
                    holder.setText(R.id.tv_sex, getString(R.string.girl));
                }

                buffer.delete(0, buffer.length());
                buffer.append(getString(R.string.ticket_item_insureance_accident)).append("(");

                if (isOneWay) {
                    buffer.append(getString(R.string.btn_text_one_way));
                } else {
                    buffer.append(getString(R.string.btn_text_round_way));
                }
                // Builds e.g. "<accident>(<one-way>;<price label>:￥<price>/<unit>)". The price is
                // left blank when the item has no option at that index.
                buffer.append(";").append(getString(R.string.itme_policy_4)).append(":\uffe5")
                        .append(t.getData() != null && t.getData().size() > 0 ? t.getData().get(0).getPrice() : "").append("/")
                        .append(getString(R.string.insureance_one)).append(")");
                SpannableString spannableString = new SpannableString(buffer.toString());
                // Colours the first five characters; the label always has more than five, since
                // the fixed punctuation alone adds six.
                spannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.insureance_name)),
                        0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.setText(R.id.tv_accident_insurance, spannableString);

                buffer.delete(0, buffer.length());
                buffer.append(getString(R.string.ticket_item_insureance_guarantee));
                buffer.append("(");
                if (isOneWay) {
                    buffer.append(getString(R.string.btn_text_one_way));
                } else {
                    buffer.append(getString(R.string.btn_text_round_way));
                }

                buffer.append(";");
                buffer.append(getString(R.string.itme_policy_4)).append(":\uffe5")
                        .append(t.getData() != null && t.getData().size() > 1 ? t.getData().get(1).getPrice() : "").append("/")
                        .append(getString(R.string.insureance_one)).append(")");
                spannableString = new SpannableString(buffer.toString());
                spannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.insureance_name)),
                        0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.setText(R.id.tv_guarantee_insurance, spannableString);

                // The toggles are wired only when an item has both options. Each toggle is tagged
                // with its TypeItem, so the click handler changes the model directly.
                if (t.getData() != null && t.getData().size() > 1) {
                    if (t.getData().get(0).isChoice()) {
                        holder.getView(R.id.iv_accident_insurance).setSelected(true);
                    } else {
                        holder.getView(R.id.iv_accident_insurance).setSelected(false);
                    }
                    if (t.getData().get(1).isChoice()) {
                        holder.getView(R.id.iv_guarantee_insurance).setSelected(true);
                    } else {
                        holder.getView(R.id.iv_guarantee_insurance).setSelected(false);
                    }

                    holder.getView(R.id.rtyt_accident_insurance).setTag(t.getData().get(0));
                    holder.getView(R.id.rtyt_accident_insurance).setOnClickListener(itemClickListener);
                    holder.getView(R.id.rtyt_guarantee_insurance).setTag(t.getData().get(1));
                    holder.getView(R.id.rtyt_guarantee_insurance).setOnClickListener(itemClickListener);
                }

                // A valid ID card number fixes birthday and gender, so they are not editable
                if (idCardValidate.isFormatValid(t.identityNo) && idCardValidate.isChecksumValid(t.identityNo)) {

                    // The birthday and gender rows become read-only. Their listeners are cleared
                    // because a recycled row may still carry them.
                    holder.getView(R.id.iv_direct).setVisibility(View.GONE);
                    holder.getView(R.id.line).setVisibility(View.GONE);
                    holder.getView(R.id.line_1).setVisibility(View.GONE);
                    holder.getView(R.id.rtlt_idcard).setOnClickListener(null);
                    holder.getView(R.id.rtlt_sex).setOnClickListener(null);

                    IdCardInfo parser = new IdCardInfo(t.identityNo);
                    // The result of this call is discarded; the next line calls it again.
                    parser.getBirthDate();

                    // The birthday derived from the ID card is written back to the item, so
                    // submitInsurance sees it as filled in.
                    String printStr = DateUtils.formatDate(parser.getBirthDate());
                    holder.setText(R.id.tv_birthday, printStr);
                    t.setBirthday(printStr);

                    // The parsed gender string is compared to the "boy" string ignoring case; any
                    // other value stores 0.
                    if (getString(R.string.boy).equalsIgnoreCase(parser.getGender())) {
                        t.setGender(1);
                    } else {
                        t.setGender(0);
                    }
                    holder.setText(R.id.tv_sex, parser.getGender());
                } else {
                    holder.getView(R.id.iv_direct).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line_1).setVisibility(View.VISIBLE);

                    // Shows the R.string.born placeholder until a birthday is set.
                    if (!TextUtils.isEmpty(t.getBirthday())) {
                        holder.setText(R.id.tv_birthday, t.getBirthday());
                    } else {
                        holder.setText(R.id.tv_birthday, getString(R.string.born));
                    }
                    if (t.getGender() == 1) {
                        holder.setText(R.id.tv_sex, getString(R.string.boy));
                    } else {
                        holder.setText(R.id.tv_sex, getString(R.string.girl));
                    }

                    // Tagging the rows with the item tells the shared click listener which
                    // passenger to edit.
                    holder.getView(R.id.rtlt_idcard).setTag(t);
                    holder.getView(R.id.rtlt_idcard).setOnClickListener(itemClickListener);
                    holder.getView(R.id.rtlt_sex).setTag(t);
                    holder.getView(R.id.rtlt_sex).setOnClickListener(itemClickListener);
                }

                AppUtils.log(t.getPassenger() + "......................>" + t.getBirthday());
            }

            private OnClickListener itemClickListener = new OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.rtlt_sex:
                            InsuranceItem insuranceItem = (InsuranceItem) v.getTag();
                            pickGender(insuranceItem);
                            break;

                        case R.id.rtlt_idcard:
                            // The date text view is found inside the tapped row, so the chosen
                            // date can be shown without rebinding the list.
                            final TextView textView_date = (TextView) v
                                    .findViewById(R.id.tv_birthday);
                            final InsuranceItem insuranceItem_1 = (InsuranceItem) v.getTag();
                            Date date = DateUtils.parseDate(insuranceItem_1.getBirthday());
                            // With no stored birthday the dialog opens on 1990 and today's month
                            // and day; Calendar.MONTH is zero-based.
                            int year = 1990;
                            int month = Calendar.getInstance().get(Calendar.MONTH);
                            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                            if (date != null) {
                                try {
                                    year = Integer.valueOf(DateUtils.getYear(date));
                                    month = Integer.valueOf(DateUtils.getMonth(date));
                                    day = DateUtils.getDayOfMonth(date);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // Decrements the parsed month to match the zero-based
                                // Calendar.MONTH used by the default.
                                month -= 1;
                            }

                            new DateDialog(TicketInsureanceActivity.this)
                                    .setOnDateSelectListener(new DateDialog.OnDateSelectListener() {

                                        @Override
                                        public void onDateSelected(String date) {
                                            // The picked date string is stored as given, and it is
                                            // the value submitInsurance checks.
                                            insuranceItem_1.setBirthday(date);
                                            textView_date.setText(date);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }).setDateSimple(year, month, day).show();
                            break;

                        case R.id.rtyt_accident_insurance:
                            View accidentView = v.findViewById(R.id.iv_accident_insurance);
                            TypeItem accidentItem = (TypeItem) v.getTag();

                            // Flips the checkbox image and the model flag together, then recounts
                            // the summary.
                            if (accidentItem.isChoice()) {
                                accidentView.setSelected(false);
                                accidentItem.setChoice(false);
                            } else {
                                accidentView.setSelected(true);
                                accidentItem.setChoice(true);
                            }
                            updatePriceSummary();
                            break;

                        case R.id.rtyt_guarantee_insurance:
                            View guaranteeView = v.findViewById(R.id.iv_guarantee_insurance);
                            TypeItem guaranteeItem = (TypeItem) v.getTag();
                            if (guaranteeItem.isChoice()) {
                                guaranteeView.setSelected(false);
                                guaranteeItem.setChoice(false);
                            } else {
                                guaranteeView.setSelected(true);
                                guaranteeItem.setChoice(true);
                            }
                            updatePriceSummary();
                            break;
                    }

                }

                // Picking a gender stores its categories_id (1 boy, 0 girl), closes the dialog and
                // rebinds the rows so the new label shows.
                private void pickGender(final InsuranceItem t) {
                    final CategoryPickerDialog pickerDialog = new CategoryPickerDialog(
                            TicketInsureanceActivity.this, list);
                    pickerDialog.setOnCategoryPickedListener(new CategoryPickerDialog.OnCategoryPickedListener() {
                        @Override
                        public void onCategoryPicked(Categorie categorie) {
                            if (categorie != null) {
                                t.setGender(categorie.categories_id);
                                pickerDialog.dismiss();
                                notifyDataSetChanged();
                            }
                        }
                    });

                }
            };

        };
        // insuranceListView was looked up in initViews.
        insuranceListView.setAdapter(insuranceAdapter);

        // The initial summary reflects the choices already present in the intent data.
        updatePriceSummary();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns result code 2 with saveClicked. The method returns false for every key,
        // back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("saveClick", saveClicked);
            setResult(2, intent);
            AppUtils.finishActivity(this);
        }
        return false;
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("saveClick", saveClicked);
                setResult(2, intent);
                AppUtils.finishActivity(TicketInsureanceActivity.this);
            }
        });

    }

    @Override
    public void initParams() {
        // A missing extra means one-way.
        isOneWay = getIntent().getBooleanExtra("isOneWay", true);
        airTicketInsurance = (AirTicketInsurance) getIntent().getSerializableExtra(
                "airTicketInsurance");
        // Option names come from the "ticket_insurance_type" cache entry; it may be null, which
        // updatePriceSummary handles.
        insurancesType = (InsurancesType) CacheManager.readObject(MyApplication.getInstance(),
                "ticket_insurance_type");

    }

    @Override
    public void initViews() {
        insuranceListView = ((ListView) findViewById(R.id.lv_data));
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.ticket_insureance));

        findViewById(R.id.tv_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInsurance();
            }
        });
    }

    // Every passenger with a chosen insurance needs a birthday before saving
    void submitInsurance() {

        // Finds the first passenger with no birthday who has any option chosen. The flag carries
        // the inner break out of the outer loop. E.g. A has a birthday and B has none but has an
        // option chosen, so B is reported; a passenger with no birthday and nothing chosen passes.
        missingBirthdayPassenger = "";
        for (InsuranceItem t : airTicketInsurance.getList()) {
            if (TextUtils.isEmpty(t.getBirthday())) {
                boolean break_out = false;// 标记
                // Assumes each item's option list is non-null.
                for (TypeItem item : t.getData()) {
                    if (item.isChoice()) {
                        missingBirthdayPassenger = t.getPassenger();
                        break_out = true;
                        break;
                    }
                }
                if (break_out)
                    break;
            }
        }

        if (TextUtils.isEmpty(missingBirthdayPassenger)) {
            saveClicked = true;
            // The broadcast is limited to this app's package. It carries the whole model,
            // including the toggled options, birthdays and genders.
            Intent intent = new Intent();
            intent.putExtra("airTicketInsurance", airTicketInsurance);
            intent.setAction("ACTION_WRITE_PASSENGERS_INSUREANCE");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            AppUtils.finishActivity(this);
        } else {
            // The alert wraps the passenger's name in two message strings and shows inside
            // rlAlert; the name is then cleared for the next attempt.
            ToastUtils2.showAlert(this, getString(R.string.error_insurance) + missingBirthdayPassenger
                    + getString(R.string.error_insurance_born),
                    (RelativeLayout) findViewById(R.id.rlAlert));
            missingBirthdayPassenger = "";
        }
    }

}
