/*
 * Shows the signed-in user's profile rows and routes each tap to an editor screen, the city
 * search, or an avatar picker. loadMineInfo posts to the profile endpoint, and populateInfo writes
 * the parsed items into infoViews by index, with rowLayouts at the same index. Editors are started
 * with distinct request codes, and onActivityResult dispatches their returns, mostly by reloading
 * the profile. The avatar path runs in this order: the bottom panel, then the camera (request 16)
 * or the album, then the square crop (request 111), then the upload screen. A result code of 12
 * marks certification pending and reloads.
 */
package com.pelrirex.xunjia.common.mine.settings;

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
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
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
import com.pelrirex.xunjia.common.message.UriUtils;
import com.pelrirex.xunjia.common.mine.cert.CertificationGuideActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotoUploadOtherActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadBucketCertActivity;
import com.pelrirex.xunjia.common.mine.model.MineInfo;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.ArrayList;
import java.util.List;

public class MineDetailInfoGActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MineDetailInfoGActivity.class.getSimpleName();
    private CenterTitleBar titleBar;
    private RelativeLayout btnName, btnHead, btnNickName, btnArea, btnWorkTime, btnIntroduce;
    private RelativeLayout btnCompanyName, btnPhone, btnOfficeTel, btnEmail, btnFax, btnQQ;
    private TextView tvName, tvNickName, tvGuideID, tvArea, tvWorkTime, tvIntroduce;
    private TextView tvCompanyName, tvPhone, tvOfficeTel, tvEmail, tvFax, tvQQ;
    private CircleImageView ivHead;
    private ImageView ivArrow;
    private AlertView popupAlert;
    private LinearLayout llAlert;

    //用于拍照滤镜布局 元素获取
    private CommentPanelController filterAnimator;
    /**
     * Profile value views, kept index-aligned with rowLayouts and with the item list built in
     * populateInfo.
     */
    private List<View> infoViews;
    /**
     * Row containers at the same indexes as infoViews, so populateInfo can disable the row that
     * belongs to a value.
     */
    private List<RelativeLayout> rowLayouts;
    private RelativeLayout rlBgFilter, btnSex, btnGuideID;
    private LinearLayout llFilter;
    private TextView tvSex;
    /**
     * Set when the camera returns. handlePhotoResult forwards a crop result only while this is
     * non-null, and nothing here clears it.
     */
    private Uri photoUri;

    /**
     * Carries no extras, because the screen loads everything itself from the server.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MineDetailInfoGActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_detail_info_g);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        // Rows whose ids have no case in onClick do nothing when tapped until populateInfo
        // replaces or clears their listener.
        titleBar = (CenterTitleBar) findView(R.id.title);
        btnName = (RelativeLayout) findView(R.id.btnName);
        btnHead = (RelativeLayout) findView(R.id.btnHead);
        btnNickName = (RelativeLayout) findView(R.id.btnNickName);
        btnSex = (RelativeLayout) findView(R.id.btnSex);
        btnGuideID = (RelativeLayout) findView(R.id.btnGuideID);
        btnArea = (RelativeLayout) findView(R.id.btnArea);
        btnWorkTime = (RelativeLayout) findView(R.id.btnWorkTime);
        btnIntroduce = (RelativeLayout) findView(R.id.btnIntroduce);
        btnCompanyName = (RelativeLayout) findView(R.id.btnCompanyName);
        btnPhone = (RelativeLayout) findView(R.id.btnPhone);
        btnOfficeTel = (RelativeLayout) findView(R.id.btnOfficeTel);
        btnEmail = (RelativeLayout) findView(R.id.btnEmail);
        btnFax = (RelativeLayout) findView(R.id.btnFax);
        btnQQ = (RelativeLayout) findView(R.id.btnQQ);

        tvName = (TextView) findView(R.id.tvName);
        ivHead = (CircleImageView) findView(R.id.ivHead);
        ivArrow = (ImageView) findView(R.id.ivArrow);
        tvNickName = (TextView) findView(R.id.tvNickName);
        tvSex = (TextView) findView(R.id.tvSex);
        tvGuideID = (TextView) findView(R.id.tvGuideID);
        tvArea = (TextView) findView(R.id.tvArea);
        tvWorkTime = (TextView) findView(R.id.tvWorkTime);
        tvIntroduce = (TextView) findView(R.id.tvIntroduce);

        tvCompanyName = (TextView) findView(R.id.tvCompanyName);
        tvPhone = (TextView) findView(R.id.tvPhone);
        tvOfficeTel = (TextView) findView(R.id.tvOfficeTel);
        tvEmail = (TextView) findView(R.id.tvEmail);
        tvFax = (TextView) findView(R.id.tvFax);
        tvQQ = (TextView) findView(R.id.tvQQ);

        btnName.setOnClickListener(this);
        btnHead.setOnClickListener(this);
        btnNickName.setOnClickListener(this);
        btnSex.setOnClickListener(this);
        btnArea.setOnClickListener(this);
        btnWorkTime.setOnClickListener(this);
        btnIntroduce.setOnClickListener(this);

        btnCompanyName.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        btnOfficeTel.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnFax.setOnClickListener(this);
        btnQQ.setOnClickListener(this);

        // These four views belong to the bottom avatar panel: cancel, album, camera and the empty
        // backdrop.
        findViewById(R.id.llCancel).setOnClickListener(this);
        findViewById(R.id.llPhotoBucket).setOnClickListener(this);
        findViewById(R.id.llCamera).setOnClickListener(this);
        findViewById(R.id.viewEmpty).setOnClickListener(this);

        llAlert = (LinearLayout) findView(R.id.llAlert);
        popupAlert = new AlertView(this, llAlert, -1);
        rlBgFilter = (RelativeLayout) findView(R.id.rlBgFilter);
        llFilter = (LinearLayout) findView(R.id.llFilter);
    }

    @Override
    public void initData() {
        // Back leaves with RESULT_CANCELED, and the right-hand text opens the certification guide.
        titleBar.initBackButton();
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
        titleBar.setTitle("我的账户资料");
        titleBar.setRightText("资质认证");
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineDetailInfoGActivity.this, CertificationGuideActivity.class);
                startActivity(intent);
            }
        });
        filterAnimator = new CommentPanelController(false);
        // The lists must exist before loadMineInfo's success callback reaches populateInfo, which
        // indexes into both of them.
        initViewLists();
        loadMineInfo();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
        // Each editor gets the same code as both its mode and its request code, along with the
        // row's current text as an extra. For example, QQ uses 1006 and the key "qq". None of
        // these codes has its own branch in onActivityResult, so the result-code checks there
        // decide what happens.
        switch (v.getId()) {
            case R.id.btnNickName:
                startActivityForResult(MineEditNormalInfoActivity.createIntent(this, 1000), 1000);
                break;
            case R.id.btnArea:
                Intent intentCity = new Intent(MineDetailInfoGActivity.this, SearchCityActivity.class);
                // Request code 0. A return with resultCode 1 and data carries the chosen city
                // under "city_info".
                AppUtils.startActivityForResult(this, intentCity, 0);
                break;
            case R.id.btnWorkTime:
                Intent intentTime = MineEditNormalInfoActivity.createIntent(this, 1001);
                intentTime.putExtra("job_time", tvWorkTime.getText().toString());
                startActivityForResult(intentTime, 1001);
                break;
            case R.id.btnIntroduce:
                Intent intentIntro = MineEditNormalInfoActivity.createIntent(this, 1008);
                intentIntro.putExtra("self_intro", tvIntroduce.getText().toString());
                startActivityForResult(intentIntro, 1008);
                break;
            case R.id.btnPhone:
                Intent intentPhone = MineEditNormalInfoActivity.createIntent(this, 1007);
                intentPhone.putExtra("phone", tvPhone.getText().toString());
                startActivityForResult(intentPhone, 1007);
                break;
            case R.id.btnOfficeTel:
                Intent intentOfficeTel = MineEditNormalInfoActivity.createIntent(this, 1004);
                intentOfficeTel.putExtra("contact_tel", tvOfficeTel.getText().toString());
                startActivityForResult(intentOfficeTel, 1004);
                break;
            case R.id.btnFax:
                Intent intentFax = MineEditNormalInfoActivity.createIntent(this, 1005);
                intentFax.putExtra("fax", tvFax.getText().toString());
                startActivityForResult(intentFax, 1005);
                break;
            case R.id.btnQQ:
                Intent intentQQ = MineEditNormalInfoActivity.createIntent(this, 1006);
                intentQQ.putExtra("qq", tvQQ.getText().toString());
                startActivityForResult(intentQQ, 1006);
                break;
            case R.id.btnHead:
                showAvatarOptions();
                break;
            case R.id.llCancel:
                filterAnimator.toggle(rlBgFilter, llFilter, null, false);
                break;
            case R.id.btnSex:
                Intent intentSex = MineEditNormalInfoActivity.createIntent(this, 1009);
                intentSex.putExtra("sex", tvSex.getText().toString());
                startActivityForResult(intentSex, 1009);
                break;
            case R.id.llPhotoBucket:
                // Opens the album picker. Its chain ends in the upload screen, whose result code
                // 12 is handled in onActivityResult.
                AppUtils.startActivityForResult(MineDetailInfoGActivity.this, PhotosLoadBucketCertActivity.createIntent(this,
                        false, 88), 0);
                break;
            case R.id.llCamera:
                // Closes the panel before the camera starts. The photo comes back under request
                // code 16.
                filterAnimator.toggle(rlBgFilter, llFilter, null, false);
                AppUtils.openCamera(this, 16, llAlert);
                break;
            case R.id.viewEmpty:
                filterAnimator.toggle(rlBgFilter, llFilter, null, false);
                break;
        }
    }

    /**
     * Posts with no parameters. Every failure callback logs and shows the retry alert, whose retry
     * calls this method again.
     */
    private void loadMineInfo() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.post(ApiUrls.baseUrl + ApiUrls.mineDetailUrl, null, new HttpRequest.HttpCallback() {
            @Override
            public void onException(Exception e) {
                AppUtils.logInfo("MineDetailInfo", "e: " + e.getMessage());
                showRetryAlert();
            }

            @Override
            public void onSuccess(String response) {
                // Hides any retry alert left from an earlier failed attempt before showing the
                // data.
                hideAlert();
                AppUtils.logDebug("MineDetailInfo", response);
                MineInfo info = AppUtils.parseJson(response, MineInfo.class);
                if (info != null) {
                    populateInfo(info);
                    // This line assumes the parsed data carries contact_name; a null there would
                    // throw. An empty name becomes "" before it is written to both the session and
                    // the preferences.
                    String contactName = TextUtils.isEmpty(info.data.contact_name.value) ? "" : info.data.contact_name.value;
                    //存储联系人名字到session
                    UserSession.userInfo.contact_name = contactName;
                    //保存联系人
                    UserStore.saveContactName(MineDetailInfoGActivity.this, contactName);
                }
            }

            @Override
            public void onStatusError(int httpCode) {
                AppUtils.logInfo("MineDetailInfo", "code: " + httpCode);
                showRetryAlert();
            }

            @Override
            public void onResultError(int errorCode) {
                AppUtils.logInfo("MineDetailInfo", "code: " + errorCode);
                showRetryAlert();
            }

            @Override
            public void onComplete() {
                showRetryAlert();
            }
        }, true, false);
    }

    /**
     * 网络异常或错误，显示重试弹框
     */
    private void showRetryAlert() {
        // Tapping retry repeats the whole request, which creates a new loading dialog each time.
        popupAlert.showRetry(new AlertView.RetryListener() {
            @Override
            public void onRetry() {
                loadMineInfo();
            }
        }, null);
    }

    /**
     * 隐藏提示弹框
     */
    private void hideAlert() {
        popupAlert.hide();
    }

    //初始化列表
    private void initViewLists() {
        // The order here must match the item list in populateInfo. Index 7 shows the server's
        // title and index 9 shows mobile, while the office tel and fax rows are absent, so
        // populateInfo never fills them.
        infoViews = new ArrayList<>();
        infoViews.add(tvName);
        infoViews.add(ivHead);
        infoViews.add(tvNickName);
        infoViews.add(tvSex);
        infoViews.add(tvGuideID);
        infoViews.add(tvArea);
        infoViews.add(tvWorkTime);
        infoViews.add(tvCompanyName);
        infoViews.add(tvIntroduce);
        infoViews.add(tvPhone);
        infoViews.add(tvEmail);
        infoViews.add(tvQQ);

        rowLayouts = new ArrayList<>();
        rowLayouts.add(btnName);
        rowLayouts.add(btnHead);
        rowLayouts.add(btnNickName);
        rowLayouts.add(btnSex);
        rowLayouts.add(btnGuideID);
        rowLayouts.add(btnArea);
        rowLayouts.add(btnWorkTime);
        rowLayouts.add(btnCompanyName);
        rowLayouts.add(btnIntroduce);
        rowLayouts.add(btnPhone);
        rowLayouts.add(btnEmail);
        rowLayouts.add(btnQQ);
    }

    //填充页面内容
    private void populateInfo(MineInfo info) {
        // Runs once per successful load, so a reload re-applies colours, arrows and listeners from
        // fresh data.
        MineInfo.Items data = info.data;
        //与infoViews按下标一一对应
        List<MineInfo.Item> list = new ArrayList<>();
        list.add(data.contact_name);
        list.add(data.avatar);
        list.add(data.nickname);
        list.add(data.sex);
        list.add(data.guideID);
        list.add(data.zone_cn);
        list.add(data.job_time);
        list.add(data.title);
        list.add(data.self_intro);
        list.add(data.mobile);
        list.add(data.email);
        list.add(data.qq);

        // Index roles are fixed: 0 name, 1 avatar, 3 sex, 4 guide ID, 10 email. The guide ID value
        // is formatted only when it has at least 11 characters. Its first character is dropped and
        // the rest is split 4+6, so "X1234567890" shows as "D-1234-567890". Its row never had a
        // click listener, so it is display-only.
        for (int i = 0; i < list.size(); i++) {
            final MineInfo.Item item = list.get(i);
            View textView = infoViews.get(i);
            // The avatar uses the default drawable when empty and otherwise loads the URL. Its
            // editable flag only toggles the single ivArrow view.
            if (i == 1) {
                if (TextUtils.isEmpty(item.value)) {
                    ((CircleImageView) textView).setImageResource(R.drawable.ic_mine_def);
                } else {
                    ImageLoader.display(this, item.value, (CircleImageView) textView);
                }
                if ("1".equals(item.editable)) {
                    ivArrow.setVisibility(View.VISIBLE);
                } else {
                    ivArrow.setVisibility(View.GONE);
                }
            } else if (i == 3) {
                // An empty value or "0" shows the grey placeholder, and "1" shows 男. Any other
                // value, for example "2", shows 女.
                if (TextUtils.isEmpty(item.value) || "0".equals(item.value)) {
                    ((TextView) textView).setText("未填写");
                    ((TextView) textView).setTextColor(Color.parseColor("#aeaeae"));
                } else {
                    if ("1".equals(item.value)) {
                        ((TextView) textView).setText("男");
                        ((TextView) textView).setTextColor(Color.parseColor("#333333"));
                    } else {
                        ((TextView) textView).setText("女");
                        ((TextView) textView).setTextColor(Color.parseColor("#333333"));
                    }
                }
                // A non-editable row loses its arrow and its click listener, and its background is
                // set to plain white.
                if ("1".equals(item.editable)) {
                    ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
                } else {
                    ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rowLayouts.get(i).setOnClickListener(null);
                    rowLayouts.get(i).setBackgroundColor(Color.parseColor("#ffffff"));
                }
            } else if (i == 4) {
                // Values shorter than 11 characters are shown as they are, or as the placeholder
                // when empty. In both cases the text uses the dark colour.
                if (item.value != null && item.value.length() >= 11) {
                    ((TextView) textView).setText("D-" + item.value.substring(1, 5) + "-" + item.value.substring(5, 11));
                } else {
                    ((TextView) textView).setText(TextUtils.isEmpty(item.value) ? "未填写" : item.value);
                }
                ((TextView) textView).setTextColor(Color.parseColor("#333333"));
                ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rowLayouts.get(i).setBackgroundColor(Color.parseColor("#ffffff"));
            } else if (i == 0) {
                if (TextUtils.isEmpty(item.value)) {
                    ((TextView) textView).setText("未填写");
                    ((TextView) textView).setTextColor(Color.parseColor("#aeaeae"));
                } else {
                    ((TextView) textView).setText(item.value);
                    ((TextView) textView).setTextColor(Color.parseColor("#333333"));
                }
                // The name row's listener is replaced on every load and reads item.editable when
                // tapped. It opens the name editor in mode 1000 if editable and 1001 otherwise,
                // both under request code 0.
                rowLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(item.editable)) {
                            startActivityForResult(MineEditNameActivity.createIntent(MineDetailInfoGActivity.this,
                                    1000, tvName.getText().toString()), 0);
                        } else {
                            startActivityForResult(MineEditNameActivity.createIntent(MineDetailInfoGActivity.this,
                                    1001, tvName.getText().toString()), 0);
                        }
                    }
                });
            } else {
                // This default branch covers nickname, area, work time, company/title, intro,
                // phone, email and QQ.
                if (TextUtils.isEmpty(item.value)) {
                    ((TextView) textView).setText("未填写");
                    ((TextView) textView).setTextColor(Color.parseColor("#aeaeae"));
                } else {
                    ((TextView) textView).setText(item.value);
                    ((TextView) textView).setTextColor(Color.parseColor("#333333"));
                }
                if ("1".equals(item.editable)) {
                    ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
                } else {
                    ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rowLayouts.get(i).setOnClickListener(null);
                    rowLayouts.get(i).setBackgroundColor(Color.parseColor("#ffffff"));
                }
                // Email is forced to display-only after the editable check above, so it overrides
                // an arrow that check may have just added.
                if (i == 10) {
                    ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rowLayouts.get(i).setOnClickListener(null);
                    rowLayouts.get(i).setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    //点击头像，显示底部弹框  选择图片
    private void showAvatarOptions() {
        // Hidden again by cancel, by the backdrop, by choosing the camera, or after a successful
        // certification upload.
        filterAnimator.show(rlBgFilter, llFilter, false, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are checked first and result codes after them. A return that is neither 16
        // nor 111 is therefore classified only by its resultCode.
        if (requestCode == 16) {//用户拍照后回调
            if (resultCode != RESULT_OK) {
                return;
            }
            Uri uri = null;
            // Some camera apps return the photo URI in the data intent and others return nothing.
            // In that case AppUtils.tempUri is used instead.
            if (data != null && data.getData() != null)
                uri = data.getData();
            if (uri == null)
                uri = AppUtils.tempUri;
            photoUri = uri;
            // The URI is turned into a file path because the crop screen takes a path extra.
            cropImage(UriUtils.getPath(this, uri));
        } else if (requestCode == 111) {
            handlePhotoResult(data, resultCode);
        } else if (resultCode == 12) {
            // Result 12 marks certification pending, closes the panel, shows a success toast and
            // refreshes the profile.
            UserStore.setCertPending(this, true);
            filterAnimator.toggle(rlBgFilter, llFilter, null, false);
            ToastUtils2.showSuccess(this, R.string.upload_cert_successed, llAlert);
            loadMineInfo();
        } else if (resultCode == 1 && data != null) {
            // This assumes the extra is present whenever resultCode is 1. Only the city name is
            // written to the area row.
            HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
            int zone_id = cityInfo.zone_id;
            tvArea.setText(cityInfo.name);
        } else {
            // Any other return, including cancelled editors, reloads the profile from the server.
            loadMineInfo();
        }
    }

    /**
     * An aspect of 3:3 gives a square crop, and the result comes back under request code 111.
     */
    private void cropImage(String path) {
        final Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, 111);
    }

    private void handlePhotoResult(Intent data, int resultCode) {
        // The cropped file path is read from "image-path". A crop result is forwarded only after a
        // camera photo has set photoUri.
        if (data != null && photoUri != null) {
            String path = data.getStringExtra("image-path");
            AppUtils.startActivityForResult(this, PhotoUploadOtherActivity.newIntent(this, path, 88),
                    0);
        } else if (resultCode == -7) {
            ToastUtils2.showError(this, R.string.error_image_null, llAlert);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one before the load finishes. The name
        // therefore reflects the session value, which both loadMineInfo and other screens may
        // update.
        tvName.setText(UserSession.userInfo.contact_name);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key-up leaves with RESULT_CANCELED. The method returns true for every key, so
        // all key-up events are consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return true;
    }
}
