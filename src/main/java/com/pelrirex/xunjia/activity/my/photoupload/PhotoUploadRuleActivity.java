/*
 * Shows the photo upload rules page, with a link to the service contract and a bottom panel
 * (filterPopup) that offers taking a photo or picking from a photo folder. Tapping the upload row
 * hides that row and opens the panel; the background, the cancel button, the camera button and the
 * back key each close the panel and show the row again. Picking a folder sets a preference flag to
 * false and starts PhotosLoadBucketActivity; the camera button calls AppUtils.takePhoto.
 * onActivityResult passes some result codes back to this screen's caller and finishes the screen.
 */
package com.pelrirex.xunjia.activity.my.photoupload;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ServiceContractActivity;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.FilterPanel;
import com.xinxin.tool.BaseActivity;

public class PhotoUploadRuleActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout filterBackground;
    private LinearLayout filterLayout;
    private FilterPanel filterPopup;
    private LinearLayout uploadLayout;
    private TextView contractText;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout alertLayout;

    /**
     * Distinct request codes let onActivityResult tell a camera result from a folder-picker
     * result.
     */
    private static int REQUEST_CAMERA = 1;
    private static int REQUEST_BUCKET = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups made while the base class
        // is created find this layout.
        setContentView(R.layout.activity_uploadphoto_rule);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the simple class name, so the resume and pause events below are paired
        // under the same key.
        Analytics.onPageResume(this,
                PhotoUploadRuleActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this,PhotoUploadRuleActivity.class.getSimpleName());
    }

    @Override
    public void getIntentData() {

    }

    @Override
    public void findViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        contractText = (TextView) findViewById(R.id.tvContract);
        filterBackground = (RelativeLayout) findViewById(R.id.rlBgFilter);
        filterLayout = (LinearLayout) findViewById(R.id.llFilter);
        uploadLayout = (LinearLayout) findViewById(R.id.llUpload);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    }

    @Override
    public void initViews() {
        // One editor is kept for the screen's lifetime and reused by both the folder button and
        // the camera result.
        prefsEditor = getSharedPreferences("upload_first", Context.MODE_PRIVATE).edit();

        // These helpers read titleView and contractText, so findViews must already have run.
        initTitleBar();
        initContractLink();
        initFilterPopup();
    }

    @Override
    public void setListeners() {
        filterBackground.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        contractText.setOnClickListener(this);
        this.findViewById(R.id.llPhotoBucket).setOnClickListener(this);
        this.findViewById(R.id.ivBack).setOnClickListener(this);
        this.findViewById(R.id.llCamera).setOnClickListener(this);
        this.findViewById(R.id.llCancel).setOnClickListener(this);
    }

    private void initTitleBar() {
        AppUtils.initDialogBackground((Context) this, findViewById(R.id.rlDlgBg));

        titleView.setText(R.string.upload_rule_title);
    }

    private void initFilterPopup() {
        filterPopup = new FilterPanel(false);
    }

    private void initContractLink() {
        String contractName = contractText.getText().toString();
        SpannableString spannableString = new SpannableString(contractName);

        // Highlights the contract name inside the text as a link
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_link_blue));
        // The span covers characters 7 up to but not including 22, which colours 15 characters.
        // The tvContract text must be at least 22 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        spannableString.setSpan(colorSpan, 7, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contractText.setText(spannableString);
        contractText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed (returns true). With the panel open it only closes the panel, so
        // a second back press is needed to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterPopup.isHidden()) {
                AppUtils.finishActivity(this);
            } else {
                // The upload row is made visible again because opening the panel hid it.
                uploadLayout.setVisibility(View.VISIBLE);
                filterPopup.toggle(filterBackground, filterLayout, null, false);
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlBgFilter:
                uploadLayout.setVisibility(View.VISIBLE);
                filterPopup.toggle(filterBackground, filterLayout, null, false);
                return;

            case R.id.ivBack:
                AppUtils.finishActivity(this);
                return;

            case R.id.tvContract:
                AppUtils.startActivity(this, ServiceContractActivity.createIntent(this, "http://www.travel.example/soft/ty/template/photo_service.html"));
                return;

            case R.id.llUpload:
                // The row is hidden while the panel is open. Each closing path sets it back to
                // VISIBLE.
                uploadLayout.setVisibility(View.INVISIBLE);
                filterPopup.toggle(filterBackground, filterLayout, false, null);
                return;

            case R.id.llCancel:
                uploadLayout.setVisibility(View.VISIBLE);
                filterPopup.toggle(filterBackground, filterLayout, null, false);
                return;

            case R.id.llPhotoBucket: {
                // Stores false in the "upload_first" preferences under the key held in
                // AppConfig.UserInfo2.uid. The panel is left open here, because this screen
                // finishes once the folder picker returns.
                prefsEditor.putBoolean(AppConfig.UserInfo2.uid, false);
                prefsEditor.commit();

                AppUtils.startActivityForResult(this, new Intent(this, PhotosLoadBucketActivity.class), REQUEST_BUCKET);
            }
            return;

            case R.id.llCamera:
                // The panel is closed before the camera starts, so it is already shut if the user
                // comes back without a photo.
                uploadLayout.setVisibility(View.VISIBLE);
                filterPopup.toggle(filterBackground, filterLayout, null, false);
                AppUtils.takePhoto(this,REQUEST_CAMERA,alertLayout);
                return;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logDebug(PhotoUploadRuleActivity.class.getSimpleName(), "requestCode = " + requestCode);
        AppUtils.logDebug(PhotoUploadRuleActivity.class.getSimpleName(), "data = " + data);
        // Example: a camera result with RESULT_OK sets the flag to false, sets result 14 and
        // finishes. A folder result with RESULT_OK finishes without setting a result. Result 13
        // from either is passed on together with its data.
        switch (resultCode) {

            case RESULT_OK:
                if(requestCode == REQUEST_CAMERA) {
                    prefsEditor.putBoolean(AppConfig.UserInfo2.uid, false);
                    prefsEditor.commit();
                    setResult(14);
                }
                finish();
                break;

            case 13:
                setResult(13, data);
                finish();
                break;
        }

        // Runs after the switch, so returning from the folder picker finishes this screen whatever
        // the result code, even when the user backs out. A cancelled camera result leaves the
        // screen open.
        if(requestCode == REQUEST_BUCKET) {
            finish();
        }
    }

}
