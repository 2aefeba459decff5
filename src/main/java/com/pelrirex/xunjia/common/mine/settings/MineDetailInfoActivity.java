/*
 * Shows the user's account profile as fourteen rows, fetched from the profile endpoint and
 * refreshed after most returns from other screens. initViews looks up the rows and value views.
 * initData builds two lists in one shared index order and then calls loadInfo. On success,
 * loadInfo passes the parsed MineInfo to bindInfo, which fills each row by position and decides
 * which rows stay clickable. Row clicks open editor screens, while the avatar row opens a bottom
 * panel with camera or photo bucket choices. onActivityResult sends camera output to a square crop
 * and then to an upload screen, handles certificate upload and city picking, and otherwise reloads
 * the whole profile.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.linechat.views.CircleImageView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.city.SearchCityActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.message.UriUtils;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotoUploadOtherActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadBucketCertActivity;
import com.pelrirex.xunjia.common.mine.model.MineInfo;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the shared click listener for every row and panel button registered in initViews;
 * bindInfo later replaces or clears some of those registrations.
 */
public class MineDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MineDetailInfoActivity.class.getSimpleName();

    public static Intent createIntent(Context context) {
        return new Intent(context, MineDetailInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the base class's onCreate runs, so the views exist when
        // later setup looks them up.
        setContentView(R.layout.activity_mine_detail_info);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
    }

    /**
     * Value views and their row containers, kept in matching order: index i of infoViews sits
     * inside rowLayouts at index i. Both lists also follow the order of the items list in
     * bindInfo, so adding or reordering a field means changing all three together.
     */
    private List<View> infoViews;
    private List<RelativeLayout> rowLayouts;

    @Override
    public void initViews() {
        titleBar = (CenterTitleBar) findView(R.id.title);
        nameLayout = (RelativeLayout) findView(R.id.btnName);
        headLayout = (RelativeLayout) findView(R.id.btnHead);
        nickNameLayout = (RelativeLayout) findView(R.id.btnNickName);
        areaLayout = (RelativeLayout) findView(R.id.btnArea);
        workTimeLayout = (RelativeLayout) findView(R.id.btnWorkTime);
        introduceLayout = (RelativeLayout) findView(R.id.btnIntroduce);
        companyNameLayout = (RelativeLayout) findView(R.id.btnCompanyName);
        companyGroupLayout = (RelativeLayout) findView(R.id.btnCompanyGroup);
        companyJobLayout = (RelativeLayout) findView(R.id.btnCompanyJob);
        phoneLayout = (RelativeLayout) findView(R.id.btnPhone);
        officeTelLayout = (RelativeLayout) findView(R.id.btnOfficeTel);
        emailLayout = (RelativeLayout) findView(R.id.btnEmail);
        faxLayout = (RelativeLayout) findView(R.id.btnFax);
        qqLayout = (RelativeLayout) findView(R.id.btnQQ);

        nameText = (TextView) findView(R.id.tvName);
        headImage = (CircleImageView) findView(R.id.ivHead);
        arrowImage = (ImageView) findView(R.id.ivArrow);
        nickNameText = (TextView) findView(R.id.tvNickName);
        areaText = (TextView) findView(R.id.tvArea);
        workTimeText = (TextView) findView(R.id.tvWorkTime);
        introduceText = (TextView) findView(R.id.tvIntroduce);
        companyNameText = (TextView) findView(R.id.tvCompanyName);
        companyGroupText = (TextView) findView(R.id.tvCompanyGroup);
        companyJobText = (TextView) findView(R.id.tvCompanyJob);
        phoneText = (TextView) findView(R.id.tvPhone);
        officeTelText = (TextView) findView(R.id.tvOfficeTel);
        emailText = (TextView) findView(R.id.tvEmail);
        faxText = (TextView) findView(R.id.tvFax);
        qqText = (TextView) findView(R.id.tvQQ);

        nameLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        workTimeLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
        companyNameLayout.setOnClickListener(this);
        companyGroupLayout.setOnClickListener(this);
        companyJobLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        officeTelLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        faxLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        // Buttons of the avatar panel (cancel, photo bucket, camera); onClick handles each by its
        // id.
        findViewById(R.id.llCancel).setOnClickListener(this);
        findViewById(R.id.llPhotoBucket).setOnClickListener(this);
        findViewById(R.id.llCamera).setOnClickListener(this);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
        // Used by showRetry and dismissAlert to overlay a retry prompt when a profile load fails.
        alertPopup = new AlertView(this, alertLayout, -1);
        filterBgLayout = (RelativeLayout) findView(R.id.rlBgFilter);
        filterLayout = (LinearLayout) findView(R.id.llFilter);
    }

    private CenterTitleBar titleBar;
    private RelativeLayout nameLayout, headLayout, nickNameLayout, areaLayout, workTimeLayout,
            introduceLayout, companyNameLayout, companyGroupLayout, companyJobLayout, phoneLayout,
            officeTelLayout, emailLayout, faxLayout, qqLayout;

    private TextView nameText, nickNameText, areaText, workTimeText, introduceText,
            companyNameText, companyGroupText, companyJobText, phoneText,
            officeTelText, emailText, faxText, qqText;

    private CircleImageView headImage;
    private ImageView arrowImage;

    private AlertView alertPopup;
    private LinearLayout alertLayout;
    /**
     * Shows and hides the avatar source panel made of filterBgLayout and filterLayout; it is
     * created in initData, so the panel cannot be shown before that runs.
     */
    private CommentPanelController filterDialog;
    private RelativeLayout filterBgLayout;
    private LinearLayout filterLayout;

    @Override
    public void initData() {
        titleBar.initBackButton();
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title bar's back button reports RESULT_CANCELED to the caller, the same as
                // the hardware back key in onKeyUp.
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });
        titleBar.setTitle("我的账户资料");
        titleBar.setRightText("资质认证");
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with plain startActivity, so its return produces no onActivityResult call
                // here.
                Intent intent = new Intent(MineDetailInfoActivity.this, CertificationActivity.class);
                startActivity(intent);
            }
        });
        filterDialog = new CommentPanelController(false);
        //init infoView list
        initInfoViews();
        // initInfoViews must run first, because bindInfo, reached from the load callback, indexes
        // into both lists it builds.
        loadInfo();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // Name, company name and email have no case here. The name row gets its own listener in
        // bindInfo, the email row's listener is cleared there, and a company name click falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.llPhotoBucket:
                // The panel is not hidden here; only the panel buttons and the result-code-12
                // branch of onActivityResult hide it.
                AppUtils.launchForResult(MineDetailInfoActivity.this, PhotosLoadBucketCertActivity.createIntent(this, false, 88), 0);
                break;
            case R.id.btnHead:
                showAvatarPicker();
                break;
            case R.id.llCancel:
                filterDialog.hidePanel(filterBgLayout, filterLayout, null, false);
                break;
            case R.id.llCamera:
                filterDialog.hidePanel(filterBgLayout, filterLayout, null, false);
                // Request code 16 is what onActivityResult checks to route the photo into the crop
                // step.
                AppUtils.openCamera(this, 16, alertLayout);
                break;
            case R.id.btnNickName:
                // onActivityResult does not branch on these editor request codes; unless the
                // editor returns result code 1 or 12, the return reloads the profile.
                startActivityForResult(MineEditNormalInfoActivity.createIntent(MineDetailInfoActivity.this, 1000), 1000);
                break;
            case R.id.btnArea:
                Intent intent = new Intent(MineDetailInfoActivity.this, SearchCityActivity.class);
                // A city choice arrives as result code 1 with a city_info extra, which
                // onActivityResult handles.
                AppUtils.launchForResult(MineDetailInfoActivity.this, intent, 0);
                break;
            case R.id.btnWorkTime:
                Intent intentWorkTime = MineEditNormalInfoActivity.createIntent(MineDetailInfoActivity.this, 1001);
                // Each extra carries the text currently shown, which is the grey placeholder when
                // the field is empty.
                intentWorkTime.putExtra("job_time", workTimeText.getText().toString());
                startActivityForResult(intentWorkTime, 1001);
                break;
            case R.id.btnIntroduce:
                Intent intentIntroduce = MineEditNormalInfoActivity.createIntent(MineDetailInfoActivity.this, 1008);
                intentIntroduce.putExtra("self_intro", introduceText.getText().toString());
                startActivityForResult(intentIntroduce, 1008);

                break;
            case R.id.btnCompanyGroup:
                Intent intentCompanyGroup = MineEditNormalInfoActivity.createIntent(MineDetailInfoActivity.this, 1002);
                intentCompanyGroup.putExtra("dept", companyGroupText.getText().toString());
                startActivityForResult(intentCompanyGroup, 1002);
                break;
            case R.id.btnCompanyJob:
                // The job editor gets its current text through createIntent instead of an extra,
                // and it is launched with request code 0.
                Intent intentJob = MineEditJobInfoActivity.createIntent(MineDetailInfoActivity.this, companyJobText.getText().toString());
                startActivityForResult(intentJob, 0);
                break;
            case R.id.btnPhone:
                Intent intentPhone = MineEditNormalInfoActivity.createIntent(MineDetailInfoActivity.this, 1007);
                intentPhone.putExtra("phone", phoneText.getText().toString());
                startActivityForResult(intentPhone, 1007);

                break;
            case R.id.btnOfficeTel:
                Intent intentOfficeTel = MineEditNormalInfoActivity.createIntent(MineDetailInfoActivity.this, 1004);
                intentOfficeTel.putExtra("contact_tel", officeTelText.getText().toString());

                startActivityForResult(intentOfficeTel, 1004);


                break;
            case R.id.btnFax:
                Intent intentFax = MineEditNormalInfoActivity.createIntent(MineDetailInfoActivity.this, 1005);
                intentFax.putExtra("fax", faxText.getText().toString());
                startActivityForResult(intentFax, 1005);


                break;
            case R.id.btnQQ:
                Intent intentQQ = MineEditNormalInfoActivity.createIntent(MineDetailInfoActivity.this, 1006);
                intentQQ.putExtra("qq", qqText.getText().toString());

                startActivityForResult(intentQQ, 1006);
                break;

            default:
                break;
        }
    }

    /**
     * Every failure path (error code, no network, exception, failure) shows the retry alert, whose
     * button calls loadInfo again, so retries can repeat without limit.
     */
    private void loadInfo() {
        LoadingDialog coredialog = new LoadingDialog(this);
        coredialog.sendRequest(ApiUrls.baseUrl + ApiUrls.profilePath, null, new HttpRequest.HttpCallback() {

            @Override
            public void onResponseError(int code) {
                AppUtils.log("MineDetailInfo", "code: " + code);
                showRetry();
            }

            @Override
            public void onNoNetwork() {
                showRetry();

            }

            @Override
            public void onException(Exception e) {
                AppUtils.log("MineDetailInfo", "e: " + e.getMessage());
                showRetry();
            }

            @Override
            public void onFailure(int code) {
                AppUtils.log("MineDetailInfo", "code: " + code);
                showRetry();

            }

            @Override
            public void onSuccess(String result) {
                // Hides any retry alert left over from an earlier failed attempt.
                dismissAlert();
                MineInfo info = AppUtils.parseJson(result, MineInfo.class);
                // When parsing yields null, the views keep their previous content and no alert is
                // shown.
                if (info != null) {
                    bindInfo(info);
                    // An empty name is stored as an empty string both in the in-memory session and
                    // in preferences, and onResume reads it back into the name row.
                    String contactName = TextUtils.isEmpty(info.data.contact_name.value) ? "" : info.data.contact_name.value;
                    UserSession.userInfo.contact_name = contactName;
                    UserStore.saveContactName(MineDetailInfoActivity.this, contactName);
                }
            }
        }, true, false);
    }

    private void showRetry() {
        alertPopup.show(new AlertView.RetryListener() {

            @Override
            public void onRetry() {
                loadInfo();
            }
        }, null);
    }

    private void dismissAlert() {
        alertPopup.hide();
    }

    /**
     * Here email comes before office tel, unlike in initViews; bindInfo's hardcoded index 10
     * relies on email being at that position in both lists.
     */
    private void initInfoViews() {
        infoViews = new ArrayList<View>();
        infoViews.add(nameText);
        infoViews.add(headImage);
        infoViews.add(nickNameText);
        infoViews.add(areaText);
        infoViews.add(workTimeText);
        infoViews.add(introduceText);
        infoViews.add(companyNameText);
        infoViews.add(companyGroupText);
        infoViews.add(companyJobText);
        infoViews.add(phoneText);
        infoViews.add(emailText);
        infoViews.add(officeTelText);
        infoViews.add(faxText);
        infoViews.add(qqText);

        rowLayouts = new ArrayList<RelativeLayout>();
        rowLayouts.add(nameLayout);
        rowLayouts.add(headLayout);
        rowLayouts.add(nickNameLayout);
        rowLayouts.add(areaLayout);
        rowLayouts.add(workTimeLayout);
        rowLayouts.add(introduceLayout);
        rowLayouts.add(companyNameLayout);
        rowLayouts.add(companyGroupLayout);
        rowLayouts.add(companyJobLayout);
        rowLayouts.add(phoneLayout);
        rowLayouts.add(emailLayout);
        rowLayouts.add(officeTelLayout);
        rowLayouts.add(faxLayout);
        rowLayouts.add(qqLayout);
    }

    /**
     * Walks the fourteen items by position. It casts the view at index 1 to CircleImageView and
     * all others to TextView, so each list must keep those types at those indexes. Example: item 9
     * is mobile, so its value goes to phoneText and its editable flag controls phoneLayout.
     */
    private void bindInfo(MineInfo info) {
        MineInfo.Items item = info.data;
        List<MineInfo.Item> items = new ArrayList<MineInfo.Item>();
        items.add(item.contact_name);//0
        items.add(item.avatar);//1
        items.add(item.nickname);//2
        items.add(item.zone_cn);//3
        items.add(item.job_time);//4
        items.add(item.self_intro);//5
        items.add(item.title);//6
        items.add(item.dept);//7
        items.add(item.job_title);//8
        items.add(item.mobile);//9
        items.add(item.email);//10
        items.add(item.contact_tel);//11
        items.add(item.fax);//12
        items.add(item.qq);//13

        for (int i = 0; i < items.size(); i++) {
            final MineInfo.Item item2 = items.get(i);
            View view = infoViews.get(i);

            // For the avatar, an empty URL shows the default drawable. The editable flag only
            // toggles the arrow, and the head row keeps its click listener either way.
            if (i == 1) {
                if (TextUtils.isEmpty(item2.value)) {
                    ((CircleImageView) view).setImageResource(R.drawable.ic_mine_def);
                } else {
                    ImageLoader.loadImage(MineDetailInfoActivity.this, item2.value, (CircleImageView) view);
                }
                if ("1".equals(item2.editable)) {
                    arrowImage.setVisibility(View.VISIBLE);
                } else {
                    arrowImage.setVisibility(View.GONE);
                }
            } else if (i == 0) {
                if (TextUtils.isEmpty(item2.value)) {
                    ((TextView) view).setText("未填写");
                    ((TextView) view).setTextColor(Color.parseColor("#aeaeae"));
                } else {
                    ((TextView) view).setText(item2.value);
                    ((TextView) view).setTextColor(Color.parseColor("#333333"));
                }
                // Replaces the activity as this row's listener. It passes 1000 to the name editor
                // when editable is "1" and 1001 otherwise, both with request code 0.
                rowLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(item2.editable)) {
                            startActivityForResult(MineEditNameActivity.createIntent(MineDetailInfoActivity.this, 1000, nameText.getText().toString()), 0);
                        } else {
                            startActivityForResult(MineEditNameActivity.createIntent(MineDetailInfoActivity.this, 1001, nameText.getText().toString()), 0);
                        }
                    }
                });
            } else {

                // Empty values show the placeholder text in the lighter grey; filled values use
                // the darker colour.
                if (TextUtils.isEmpty(item2.value)) {
                    ((TextView) view).setText("未填写");
                    ((TextView) view).setTextColor(Color.parseColor("#aeaeae"));
                } else {
                    ((TextView) view).setText(item2.value);
                    ((TextView) view).setTextColor(Color.parseColor("#333333"));
                }
                // Editable rows show a right arrow and keep the listener set in initViews;
                // non-editable rows lose both the arrow and the click listener.
                if ("1".equals(item2.editable)) {
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
                } else {
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rowLayouts.get(i).setOnClickListener(null);

                }
                // Email is made read-only whatever the server's editable flag says.
                if (i == 10) {//can not edit email
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rowLayouts.get(i).setOnClickListener(null);
                }

            }
        }
    }

    private void showAvatarPicker() {
        // The panel's buttons are handled in onClick by their ids.
        filterDialog.showPanel(filterBgLayout, filterLayout, false, null);
    }

    /**
     * Branches on requestCode first (16 for camera, 111 for crop) and only then on resultCode, so
     * result codes 12 and 1 are recognised only for other request codes. Trace: the city picker
     * returns result 1 with city_info under request 0 and lands in the city branch. An editor
     * returning RESULT_OK (-1) falls to the last branch and reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri uri = null;
            // When the result carries no Uri, the capture location falls back to
            // AppUtils.cameraUri.
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else {
                uri = AppUtils.cameraUri;

            }
            // handlePhotoResult proceeds only when this has been set.
            cropUri = uri;
            startCrop(UriUtils.getPath(this, uri));
        } else if (requestCode == 111) {
            handlePhotoResult(data, resultCode);
        } else if (resultCode == 12) {
            // Result code 12 marks a completed certificate upload: the flag is saved, the avatar
            // panel closed, a success toast shown and the profile reloaded.
            UserStore.setCertUploaded(this, true);
            filterDialog.hidePanel(filterBgLayout, filterLayout, null, false);
            com.pelrirex.xunjia.common.frame.utils.ToastUtils2.showSuccess(MineDetailInfoActivity.this, R.string.upload_cert_successed, alertLayout);
            loadInfo();
        } else if (resultCode == 1 && data != null) {// 选择城市
            // Only the displayed area text is updated; this branch sends nothing to the server and
            // does not reload.
            HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
            int zone_id = cityInfo.zone_id;
            areaText.setText(cityInfo.name);

        } else {
            // Any other return, including a cancelled editor, refetches the full profile.
            loadInfo();
        }
    }

    /**
     * Uri of the last camera capture; it stays null until a camera result arrives.
     */
    private Uri cropUri;

    /**
     * Equal aspectX and aspectY ask the crop screen for a square crop; its result returns under
     * request code 111 to handlePhotoResult.
     */
    private void startCrop(String path) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, 111);
    }

    /**
     * Takes the cropped image path from the result's image-path extra and hands it to the upload
     * screen with request code 0. With no data, a result code of -7 shows the empty-image error,
     * and other codes are ignored.
     */
    private void handlePhotoResult(Intent data, int resultCode) {
        if (data != null && cropUri != null) {
            AppUtils.launchForResult(MineDetailInfoActivity.this, PhotoUploadOtherActivity.newIntent(this, data.getStringExtra("image-path"), 88), 0);
        } else {
            if (resultCode == -7) {
                ToastUtils2.showError(this, R.string.error_image_null, alertLayout);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult on return from the name editor, so the row shows the
        // session's name before any reload finishes. It also overwrites bindInfo's placeholder
        // with the session value.
        nameText.setText(UserSession.userInfo.contact_name);
    }

    /**
     * Back reports RESULT_CANCELED and finishes. Every other key-up is also reported as handled,
     * so it does not reach the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return true;
        }
        return true;
    }


}
