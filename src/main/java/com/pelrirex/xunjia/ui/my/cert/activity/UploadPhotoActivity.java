/*
 * Shows one picked image, asks for the certificate fields that belong to its photo type, then
 * compresses the image and sends it with those fields through the presenter. getExtra stores the
 * image path and type code. init, initTitleBar and upload each switch on that code to choose which
 * rows are shown, which title is set and which presenter arguments are filled. The right title
 * button confirms and then uploads. The left button and the back key confirm and then finish with
 * result 3. success() finishes with RESULT_OK. For type 5, a list dialog fills mCertRange, which
 * upload parses into the range argument.
 */
package com.pelrirex.xunjia.ui.my.cert.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUploadType;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.dialog.DialogUtil;
import com.pelrirex.basemodule.dialog.RemindDialog;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.base.IBaseView;
import com.pelrirex.xunjia.ui.my.presenter.UploadPhotoPresenter;
import com.pelrirex.xunjia.util.FileUtils;
import com.pelrirex.xunjia.util.ImageFactory;
import com.pelrirex.xunjia.widget.BaseAdapterHelper;
import com.pelrirex.xunjia.widget.ItemEdText;
import com.pelrirex.xunjia.widget.ItemText;
import com.pelrirex.xunjia.widget.QuickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Bound to UploadPhotoPresenter, which the base class receives through getPresenter(); success()
 * is the IBaseView callback that ends the screen after a good upload.
 */
public class UploadPhotoActivity extends BaseTitleBarActivity<UploadPhotoPresenter>
        implements IBaseView {

    private static final String TAG = "UploadPhotoActivity";
    /**
     * ivPhoto imageView
     **/
    private ImageView ivPhoto;
    private String mLang;
    // 图片路径
    private String mPhotoItem;
    // 类型
    private int mPhotoType;

    // 真实姓名
    private String realName;
    // 身份证
    private String idCard;
    // 日期
    private String pubDate;
    // 注册地址
    private String address;
    // 执照证件号码
    private String certId;
    // 经营范围
    private int certRange;
    // 法定代表人
    private String legalCEO;
    // 有效期
    private String expireDate;

    public static final int RESULT_UPLOAD_SUCCESSED = 12;


    /**
     * Photo type codes matched against the "photoType" extra. Types 1, 4, 5 and 7 need text fields
     * filled before upload; 5 is the only one with the range picker.
     */
    public static final int TYPE_CERT_XUKE = 5;
    public static final int TYPE_CERT_ZHIZAO = 4;
    public static final int TYPE_CERT_AUTH = 7;
    public static final int TYPE_CERT_IDCARD_FRONT = 1;
    public static final int TYPE_CERT_IDCARD_BACK = 2;
    public static final int TYPE_CERT_JINGLI = 3;
    public static final int TYPE_CERT_VCARD = 6;
    public static final int TYPE_CERT_VCARD_BACK = 8;
    public static final int TYPE_CERT_GUIDE = 9;
    //头像类型
    public static final int TYPE_AVATAR = 88;
    public static final int TYPE_AVATAR_ACTIVE = 99;
    //群发管理-添加图片类型
    public static final int TYPE_QUNFA_IMAGE_ADD = 101;
    //群发管理-编辑图片列表图片类型
    public static final int TYPE_QUNFA_IMAGE_CHANGE = 102;
    public static final String PHOTO_UPLOAD = "1";
    public static final String PHOTO_EDIT = "2";


    public static final int RUSULT_CHANGE = 2;

    /**
     * Built by getType with five entries whose ids are "0" to "4", equal to their positions; the
     * adapter and the dialog click handler both index into this same list.
     */
    private List<PhotoUploadType> mTypeList;
    private QuickAdapter<PhotoUploadType> mRangeAdapter;
    private String langStr;
    /**
     * Holds the title string resource id chosen in initTitleBar, for the types that set a title.
     */
    private int titleText;
    /**
     * Created only for TYPE_CERT_XUKE in initUI; the it2 click listener checks the type before
     * show(), because for other types this stays null.
     */
    private Dialog mRangeDlg;
    /**
     * Id of the chosen range entry, kept as a string and parsed with Integer.parseInt in upload;
     * dialog picks overwrite it with ids "0" to "4".
     */
    private String mCertRange = "0";

    /**
     * Generic rows whose meaning depends on type: for 1 iet1/iet2 are name and id number, for 4
     * iet1/iet2/iet3 are date, address and representative, for 7 date and expiry, for 5 iet1 is
     * the cert id, it2 the range and iet3 the date.
     */
    private ItemEdText iet1, iet2, iet3;
    private ItemText it4, it5, it6, it2;
    private LinearLayout llAlert;



    @Override
    public UploadPhotoPresenter getPresenter() {
        // Returns a new presenter tied to this activity as its view; upload() later sends through
        // mPresenter.
        return new UploadPhotoPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_photo_cert;
    }

    @Override
    public void init() {
        // initView must run first because initUI and initBitmap use the fields it fills (ivPhoto,
        // the item rows).
        initView();
        initUI();
        initBitmap(mPhotoItem);
    }

    /**
     * initView
     */
    private void initView() {
        // The it4 to it6 fields are looked up by the ids iet4 to iet6. initTitleBar repeats the
        // row lookups but not those for llAlert and ivPhoto.
        llAlert = (LinearLayout) findView(R.id.llAlert);
        ivPhoto = (ImageView) findView(R.id.ivPhoto);
        iet1 = (ItemEdText) findView(R.id.iet1);
        iet2 = (ItemEdText) findView(R.id.iet2);
        iet3 = (ItemEdText) findView(R.id.iet3);
        it4 = (ItemText) findView(R.id.iet4);
        it5 = (ItemText) findView(R.id.iet5);
        it6 = (ItemText) findView(R.id.iet6);
        it2 = (ItemText) findView(R.id.it2);


    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Types 2, 3, 6, 8, 101, 102 and 88 hide all six rows, leaving just the photo. Types 1 and
        // 7 keep two rows and give iet2 the bottom-block drawable as the last visible row. Type 4
        // keeps three. Type 9, and any code with no case, leaves the layout as inflated.
        switch (mPhotoType) {
            case TYPE_CERT_GUIDE:
                break;
            case TYPE_CERT_IDCARD_BACK:
                iet1.setVisibility(View.GONE);
                iet2.setVisibility(View.GONE);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            case TYPE_CERT_IDCARD_FRONT:
                iet1.setTitle(R.string.upload_cert_idcard_name);
                iet2.setTitle(R.string.upload_cert_idcard_id);
                iet1.setBackgroundColor(Color.parseColor("#ffffff"));
                iet2.setBackgroundColor(Color.parseColor("#ffffff"));
                iet2.setBG(R.drawable.bg_main_block_bottom_selector);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            case TYPE_CERT_VCARD:
                iet1.setVisibility(View.GONE);
                iet2.setVisibility(View.GONE);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);

                break;
            case TYPE_CERT_VCARD_BACK:
                iet1.setVisibility(View.GONE);
                iet2.setVisibility(View.GONE);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            case TYPE_CERT_JINGLI:
                iet1.setVisibility(View.GONE);
                iet2.setVisibility(View.GONE);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            case TYPE_CERT_ZHIZAO:
                iet1.setTitle(R.string.upload_cert_zhizao_date);
                iet2.setTitle(R.string.upload_cert_zhizao_address);
                iet3.setTitle(R.string.upload_cert_zhizao_representive);
                iet1.setBackgroundColor(Color.parseColor("#ffffff"));
                iet2.setBackgroundColor(Color.parseColor("#ffffff"));
                iet3.setBackgroundColor(Color.parseColor("#ffffff"));
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            case TYPE_CERT_AUTH:
                iet1.setTitle(R.string.upload_cert_auth_date);
                iet2.setTitle(R.string.upload_cert_auth_expire_date);
                iet1.setBackgroundColor(Color.parseColor("#ffffff"));
                iet2.setBackgroundColor(Color.parseColor("#ffffff"));
                iet2.setBG(R.drawable.bg_main_block_bottom_selector);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            case TYPE_QUNFA_IMAGE_ADD:

                iet1.setVisibility(View.GONE);
                iet2.setVisibility(View.GONE);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            case TYPE_QUNFA_IMAGE_CHANGE:

                iet1.setVisibility(View.GONE);
                iet2.setVisibility(View.GONE);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            case TYPE_AVATAR:

                iet1.setVisibility(View.GONE);
                iet2.setVisibility(View.GONE);
                iet3.setVisibility(View.GONE);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            // initDlgAdapter has to run before getRangDlg, since the dialog's ListView is given
            // mRangeAdapter; in the other order it would get null.
            case TYPE_CERT_XUKE:
                iet1.setTitle(R.string.upload_cert_xuke_id);
                it2.setTitle(getResources().getString(R.string.upload_cert_xuke_rang));
                it2.setVisibility(View.VISIBLE);
                it2.showArrow(false);
                iet1.setBackgroundColor(Color.parseColor("#ffffff"));
                it2.setBackgroundColor(Color.parseColor("#ffffff"));
                it2.setContentHint(getResources().getString(R.string.upload_photo_select));
                iet2.setVisibility(View.GONE);
                initDlgAdapter();
                mRangeDlg = getRangDlg();
                iet3.setTitle(R.string.upload_cert_xuke_date);
                it4.setVisibility(View.GONE);
                it5.setVisibility(View.GONE);
                it6.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    /**
     * convert reads the name from mTypeList by position instead of using item; both refer to the
     * same list, so the result is the same.
     */
    private void initDlgAdapter() {
        mTypeList = getType();
        mRangeAdapter = new QuickAdapter<PhotoUploadType>(this, R.layout.item_dlg_upload_type, mTypeList) {
            @Override
            protected void convert(BaseAdapterHelper helper, PhotoUploadType item, int position) {
                helper.setText(R.id.tvType, mTypeList.get(position).name);
            }
        };
    }

    @Override
    public void setListener() {
        // The "change" view opens UploadPhotoCommonActivity with FROM set to "LicenseFragment". It
        // passes the current type code through setFlags rather than as an extra, then closes this
        // screen.
        ClickView(findView(R.id.tvChange)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Intent intent = new Intent(UploadPhotoActivity.this, UploadPhotoCommonActivity.class);
                intent.putExtra("FROM", "LicenseFragment");
                intent.setFlags(mPhotoType);
                startActivity(intent);
                finish();
            }
        });
        // The range dialog opens only for type 5, since mRangeDlg exists only then.
        ClickView(it2).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (mPhotoType == TYPE_CERT_XUKE) {
                    mRangeDlg.show();
                }
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        // The rows are looked up again here, so these fields are set even if the title bar is set
        // up before initView runs.
        iet1 = (ItemEdText) findView(R.id.iet1);
        iet2 = (ItemEdText) findView(R.id.iet2);
        iet3 = (ItemEdText) findView(R.id.iet3);
        it4 = (ItemText) findView(R.id.iet4);
        it5 = (ItemText) findView(R.id.iet5);
        it6 = (ItemText) findView(R.id.iet6);
        it2 = (ItemText) findView(R.id.it2);

        // Type 9 and codes without a case, including 99, keep whatever title the title bar already
        // has.
        switch (mPhotoType) {
            case TYPE_QUNFA_IMAGE_ADD:
                titleText = R.string.profile_qunfa_image_add;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_QUNFA_IMAGE_CHANGE:
                titleText = R.string.profile_qunfa_image_change;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_CERT_GUIDE:
                break;
            case TYPE_CERT_IDCARD_BACK:
                titleText = R.string.profile_certs_idcard_back;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_CERT_IDCARD_FRONT:
                titleText = R.string.profile_certs_idcard_front;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_CERT_VCARD:

                titleText = R.string.profile_certs_service_vcard;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_CERT_VCARD_BACK:
                titleText = R.string.profile_certs_service_vcard_back;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_CERT_JINGLI:

                titleText = R.string.profile_certs_service_jingli;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_CERT_ZHIZAO:

                titleText = R.string.profile_certs_service_zhizhao;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_CERT_AUTH:

                titleText = R.string.profile_certs_shop_auth;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_CERT_XUKE:

                titleText = R.string.profile_certs_service_xuke;
                titleBar.setTitleText(titleText);
                break;
            case TYPE_AVATAR:
                titleText = R.string.profile_avatar;
                titleBar.setTitleText(titleText);
                break;
        }
        // The right button shows a confirm dialog. On confirm it calls upload() only when a path
        // came in through "imagUrl"; with a null path, confirming does nothing.
        titleBar.setRightVisible(true);
        titleBar.setRightText("上传");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showRemindDialog(UploadPhotoActivity.this, "确定上传图片？", new RemindDialog.OnDialogListener() {
                    @Override
                    public void onSure() {
                        if (mPhotoItem != null) {
                            upload();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // Cancelling sets result code 3, which differs from RESULT_OK (-1) set in success(), so
        // the caller can tell a cancel from an upload.
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showRemindDialog(UploadPhotoActivity.this, "确定取消上传图片？", new RemindDialog.OnDialogListener() {
                    @Override
                    public void onSure() {
                        setResult(3);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * 上传
     */
    private void upload() {
        // The original size is read first so it can be logged next to the compressed size.
        String oldSize = FileUtils.getSize(new File(mPhotoItem));
        // The output name is the current time in milliseconds. For example, 1700000000123 gives
        // "<external storage>/1700000000123.jpg", so each call writes a new file.
        String targetPath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
        // Compresses mPhotoItem into targetPath with the argument 30 and returns the path to use.
        String uploadPath = ImageFactory.compressImage(mPhotoItem, targetPath, 30);
        File file = new File(uploadPath);
        String newSize = FileUtils.getSize(file);
        NetWorkLog.d("UploadActivity", "oldSize " + oldSize);
        NetWorkLog.d("UploadActivity", "newSize " + newSize);
        // If the compressed file doesn't exist, uploadPath falls back to the original path, so the
        // upload still goes ahead.
        if (file.exists()) {
            NetWorkLog.d("UploadActivity", "图片压缩上传size " + newSize);
        } else {
            // 压缩失败时上传原图
            NetWorkLog.d("UploadActivity", "原图上传size " + oldSize);
            uploadPath = mPhotoItem;
        }
        // Every call passes 14 arguments. From the values placed here, the slots after type and
        // path are realName, idCard, pubDate, address, legalCEO, certId, certRange and expireDate.
        // Unused string slots get null and unused int slots get -1. Types without a case send
        // nothing.
        switch (mPhotoType) {

            case TYPE_CERT_IDCARD_FRONT:
                // Checks the raw text, then trims it. A failed check shows a toast and returns
                // before anything is sent, leaving the user on the form.
                if (TextUtils.isEmpty(iet1.getText()) || TextUtils.isEmpty(iet2.getText())) {
                    ToastUtil.showToast(R.string.error_upload_cert_params_null);
                    return;
                }
                realName = iet1.getText().toString().trim();
                idCard = iet2.getText().toString().trim();
                mPresenter.upload(mPhotoType, uploadPath, realName,
                        idCard, null, null,
                        null, null, -1,
                        null, null, -1,
                        -1, null);
                break;
            case TYPE_CERT_IDCARD_BACK://身份证-反面
                mPresenter.upload(mPhotoType, uploadPath, null, null, null, null,
                        null, null, -1, null, null, -1, -1, null);
                break;
            // Types 6, 8 and 3 fall through to one call that sends only the image.
            case TYPE_CERT_VCARD:
            case TYPE_CERT_VCARD_BACK:
            case TYPE_CERT_JINGLI:
                mPresenter.upload(mPhotoType, uploadPath, null,
                        null, null, null,
                        null, null, -1,
                        null, null, -1,
                        -1, null);
                break;
            case TYPE_CERT_ZHIZAO:
                // All three of date, address and representative are required. They go to the
                // pubDate, address and legalCEO slots.
                if (TextUtils.isEmpty(iet1.getText()) || TextUtils.isEmpty(iet2.getText()) || TextUtils.isEmpty(iet3.getText())) {
                    ToastUtil.showToast(R.string.error_upload_cert_params_null);
                    return;
                }
                pubDate = iet1.getText().toString().trim();
                address = iet2.getText().toString().trim();
                legalCEO = iet3.getText().toString().trim();
                mPresenter.upload(mPhotoType, uploadPath, null,
                        null, pubDate, address,
                        legalCEO, null, -1, null,
                        null, -1,
                        -1, null);
                break;
            case TYPE_CERT_AUTH:
                if (TextUtils.isEmpty(iet1.getText()) || TextUtils.isEmpty(iet2.getText())) {
                    ToastUtil.showToast(R.string.error_upload_cert_params_null);
                    return;
                }
                // The expiry date goes to the slot after the int range slot; pubDate is shared
                // with the other types.
                pubDate = iet1.getText().toString().trim();
                expireDate = iet2.getText().toString().trim();
                mPresenter.upload(mPhotoType, uploadPath, null,
                        null, pubDate, null,
                        null, null, -1, expireDate,
                        null, -1,
                        -1, null);
                break;
            case TYPE_CERT_XUKE:
                // For this type the range row's displayed content must be non-empty. It is empty
                // until a dialog pick sets it, so an unpicked range blocks the upload.
                if (TextUtils.isEmpty(iet1.getText()) || TextUtils.isEmpty(it2.getTextViewContent().getText().toString()) || TextUtils.isEmpty(iet3.getText())) {
                    ToastUtil.showToast(R.string.error_upload_cert_params_null);
                    return;
                }
                // The date here comes from iet3, not iet1, because iet1 holds the certificate id
                // for this type. For example, picking the third row sets mCertRange to "2", so
                // certRange is sent as 2.
                pubDate = iet3.getText().toString().trim();
                certId = iet1.getText().toString().trim();
                certRange = Integer.parseInt(mCertRange);
                mPresenter.upload(mPhotoType, uploadPath, null,
                        null, pubDate, null,
                        null, certId, certRange, null,
                        null, -1,
                        -1, null);
                break;

            default:
                break;
        }
    }

    @Override
    public void success() {
        // Finishes with RESULT_OK and a success toast once the presenter reports success.
        setResult(Activity.RESULT_OK);
        ToastUtil.showToast("上传成功");
        finish();
    }

    @Override
    public void getExtra() {
        super.getExtra();
        // The keys are "imagUrl" and "photoType". A missing type defaults to 0, which matches no
        // case in any of the switches, so the screen shows the bare layout and upload sends
        // nothing.
        mPhotoItem = getIntent().getStringExtra("imagUrl");
        mPhotoType = getIntent().getIntExtra("photoType", 0);
    }

    private List<PhotoUploadType> getType() {
        // Range labels come from five string resources. Each entry's id is its index as a string,
        // e.g. the label from upload_cert_xuke_range_3 gets id "3".
        List<String> typeList = new ArrayList<>();
        List<PhotoUploadType> types = new ArrayList<>();
        typeList.add(getResources().getString(R.string.upload_cert_xuke_range_0));
        typeList.add(getResources().getString(R.string.upload_cert_xuke_range_1));
        typeList.add(getResources().getString(R.string.upload_cert_xuke_range_2));
        typeList.add(getResources().getString(R.string.upload_cert_xuke_range_3));
        typeList.add(getResources().getString(R.string.upload_cert_xuke_range_4));
        for (int i = 0; i < typeList.size(); i++) {
            PhotoUploadType type = new PhotoUploadType();
            type.id = i + "";
            type.name = typeList.get(i);
            types.add(type);
        }
        return types;
    }

    private Dialog getRangDlg() {
        // Tapping outside closes the dialog and keeps any earlier choice in mCertRange and it2.
        final Dialog dlg = new Dialog(this, R.style.MDialog);
        dlg.setContentView(R.layout.dlg_upload_type);
        dlg.setCanceledOnTouchOutside(true);

        ListView lv = (ListView) dlg.getWindow().findViewById(R.id.lvPhotoType);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the picked name in it2 and stores its id. The handler dismisses through
                // the mRangeDlg field, which initUI assigns right after this method returns,
                // before any tap can happen.
                it2.setContent(mTypeList.get(position).name);
                mCertRange = mTypeList.get(position).id;
                mRangeDlg.dismiss();
            }
        });
        lv.setAdapter(mRangeAdapter);
        return dlg;
    }

    /**
     * Loads with disk and memory caching turned off, so a file rewritten at the same path is read
     * fresh. Load failures show the app logo drawable.
     */
    private void initBitmap(String path) {
        //Glide show image with no cache.
        Glide.with(this).load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.icon_app_logo)
                .dontAnimate()
                .into(ivPhoto);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back asks for the same confirmation as the left title button and returns true, so the
        // key is consumed and the activity only closes with result 3 on confirm. Other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtil.showRemindDialog(this, "确定取消上传图片？", new RemindDialog.OnDialogListener() {
                @Override
                public void onSure() {
                    setResult(3);
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
