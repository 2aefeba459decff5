/*
 * Shows a photo the user picked and a form whose rows change with a numeric certificate type from
 * the launching intent, then uploads the photo and form values to one of three upload paths.
 * initParams reads the photo path and type, initViews binds the rows, initData creates the
 * uploader, lays out the form for the type and builds the confirm dialogs, and initListeners
 * attaches click handlers; each later step relies on the fields set by the earlier ones.
 * Submitting goes from the title button through a confirm dialog to submitCert, which checks the
 * type's required fields, then postCert, then FileUploader, whose callbacks either finish with
 * result 12 or show an alert. The selection ids (range, category, level, language) are shared
 * fields filled by the pick dialogs, by the language picker's result or from UserSession, and read
 * back when the parameters are built.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.data.lang.LanguageCodes;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.widget.ItemEdText;
import com.pelrirex.xunjia.widget.ItemText;
import com.pelrirex.xunjia.common.frame.http.FileUploader;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.mine.MultiselectActivity;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUploadType;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoUrlInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The same screen serves identity cards, business licences, permits, guide certificates, the
 * avatar and group-send images; photoType decides which rows are visible, what is validated and
 * which URL receives the upload.
 */
public class PhotoUploadOtherActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container handed to ToastUtils2 for every alert on this screen, and to the uploader through
     * setAlertView.
     */
    private LinearLayout alertLayout;
    /**
     * Local path of the photo: first from the "photo_item" intent extra, then replaced when a
     * result with code 2 arrives. It is passed unchanged to the uploader.
     */
    private String photoPath;

    /**
     * Created in initData and cancelled in onDestroy, so it stays null until initData has run.
     */
    private FileUploader uploader;
    /**
     * Read from the "photo_type" extra, defaulting to -1. A value that matches no case gets no
     * layout changes in setupByCertType and makes submitCert send nothing.
     */
    private int photoType;

    private TextView rightButton;
    private TextView titleView;
    private ImageView photoView;
    private RelativeLayout progressLayout;
    private TextView progressText;
    /**
     * The three edit rows are reused across types and given different titles; for example,
     * primaryEdit is the name row for type 1 but the licence date row for type 4.
     */
    private ItemEdText primaryEdit;
    private ItemEdText secondaryEdit;
    private ItemEdText tertiaryEdit;
    //导游证相关条目
    private ItemText categoryItem;
    private ItemText levelItem;
    private ItemText languageItem;

    private ConfirmDialog2 dialogHelper;
    private Dialog exitDialog;
    private Dialog submitDialog;
    private ItemText rangeItem;
    /**
     * These lists, adapters and dialogs are built only for the types that use them (range for 5,
     * category and level for 9) and stay null for every other type.
     */
    private List<PhotoUploadType> rangeList;
    private List<PhotoUploadType> categoryList;
    private List<PhotoUploadType> levelList;
    private BaseListAdapter<PhotoUploadType> rangeAdapter;
    private BaseListAdapter<PhotoUploadType> categoryAdapter;
    private BaseListAdapter<PhotoUploadType> levelAdapter;
    private Dialog rangeDialog;
    private Dialog categoryDialog;
    private Dialog levelDialog;
    //许可证经营范围id
    private String rangeId = "0";
    //导游证分类id
    private String categoryId;
    //导游证级别id
    private String levelId;
    //导游证语种id
    private String languageId;
    /**
     * Display text for the chosen languages; it is passed to the picker as "curLang" so the picker
     * can start from the current choice.
     */
    private String selectedLangText;
    /**
     * Used only when launching the language picker; onActivityResult switches on the result code,
     * not on this request code.
     */
    public final int requestCodeLanguage = 10086;
    /**
     * Builds the licence range choices from five string resources, with each id being the entry's
     * index as a string, "0" to "4".
     */
    private List<PhotoUploadType> createRangeTypes() {
        List<String> typeItems = new ArrayList<>();
        List<PhotoUploadType> photoUploadTypes = new ArrayList<>();
        typeItems.add(getResources().getString(R.string.upload_cert_xuke_range_0));
        typeItems.add(getResources().getString(R.string.upload_cert_xuke_range_1));
        typeItems.add(getResources().getString(R.string.upload_cert_xuke_range_2));
        typeItems.add(getResources().getString(R.string.upload_cert_xuke_range_3));
        typeItems.add(getResources().getString(R.string.upload_cert_xuke_range_4));
        for (int i = 0; i < typeItems.size(); i++) {
            PhotoUploadType photoUploadType = new PhotoUploadType();
            photoUploadType.id = i + "";
            photoUploadType.name = typeItems.get(i);
            photoUploadTypes.add(photoUploadType);
        }
        return photoUploadTypes;
    }

    /**
     * The names are fixed literals. The cast to int matters because Math.pow returns a double: for
     * i = 2 it gives 4.0, the cast makes it 4, so the id is "4" and not "4.0".
     */
    private List<PhotoUploadType> createCategoryTypes() {
        List<String> typeItems = new ArrayList<String>();
        List<PhotoUploadType> photoUploadTypes = new ArrayList<>();
        typeItems.add("导游");
        typeItems.add("领队");
        typeItems.add("其他");
        for (int i = 0; i < typeItems.size(); i++) {
            PhotoUploadType photoUploadType = new PhotoUploadType();
            // ids are bit flags: 1, 2, 4
            photoUploadType.id = (int) Math.pow(2, i) + "";
            photoUploadType.name = typeItems.get(i);
            photoUploadTypes.add(photoUploadType);
        }
        return photoUploadTypes;
    }

    /**
     * Ids run from "1" to "4" in list order, the same rank values that showLevel turns back into
     * names.
     */
    private List<PhotoUploadType> createLevelTypes() {
        List<String> typeItems = new ArrayList<String>();
        List<PhotoUploadType> photoUploadTypes = new ArrayList<>();
        typeItems.add("初级");
        typeItems.add("中级");
        typeItems.add("高级");
        typeItems.add("特级");
        for (int i = 0; i < typeItems.size(); i++) {
            PhotoUploadType photoUploadType = new PhotoUploadType();
            photoUploadType.id = (i + 1) + "";
            photoUploadType.name = typeItems.get(i);
            photoUploadTypes.add(photoUploadType);
        }
        return photoUploadTypes;
    }

    /**
     * Uses the shared list-dialog layout; tapping a row writes its name into rangeItem and its id
     * into rangeId, then closes the dialog. initRangeAdapter must run first, because the adapter
     * set below is read from the field at this point.
     */
    private Dialog createRangeDialog() {
        final Dialog rangeDialog = new Dialog(this, R.style.MDialog);
        rangeDialog.setContentView(R.layout.dlg_upload_type);
        rangeDialog.setCanceledOnTouchOutside(true);
        ListView lvPhotoType = (ListView) rangeDialog.getWindow().findViewById(R.id.lvPhotoType);
        lvPhotoType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                rangeItem.setContent(rangeList.get(position).name);
                rangeId = rangeList.get(position).id;
                AppUtils.logDebug("PhotoUploadOtherActivity", "mPhotoType = " + photoType);
                rangeDialog.dismiss();
            }
        });
        lvPhotoType.setAdapter(rangeAdapter);
        return rangeDialog;
    }

    /**
     * Tapping the entry named "导游" shows the level row with its title and hint reset; any other
     * entry hides it, and submitCert then skips the level check. levelId is not cleared here, so
     * "rank" keeps whatever was loaded or chosen before.
     */
    private Dialog createCategoryDialog() {
        final Dialog categoryDialog = new Dialog(this, R.style.MDialog);
        categoryDialog.setContentView(R.layout.dlg_upload_type);
        categoryDialog.setCanceledOnTouchOutside(true);
        ListView lvPhotoType = (ListView) categoryDialog.getWindow().findViewById(R.id.lvPhotoType);
        lvPhotoType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The displayed text is what submitCert checks for emptiness, while categoryId set
                // below is the value actually sent.
                categoryItem.setContent(categoryList.get(position).name);

                if ("导游".equals(categoryList.get(position).name)) {
                    levelItem.setVisibility(View.VISIBLE);
                    levelItem.setTitle("导游等级");
                    levelItem.setContentHint("请选择等级");
                } else {
                    levelItem.setVisibility(View.GONE);
                }
                categoryId = categoryList.get(position).id;
                AppUtils.logDebug("PhotoUploadOtherActivity", "mPhotoType = " + photoType);
                categoryDialog.dismiss();
            }
        });
        lvPhotoType.setAdapter(categoryAdapter);
        return categoryDialog;
    }

    /**
     * Writes the chosen level's name to the row and its id ("1" to "4") to levelId;
     * initLevelAdapter must have built levelAdapter beforehand.
     */
    private Dialog createLevelDialog() {
        final Dialog levelDialog = new Dialog(this, R.style.MDialog);
        levelDialog.setContentView(R.layout.dlg_upload_type);
        levelDialog.setCanceledOnTouchOutside(true);
        ListView lvPhotoType = (ListView) levelDialog.getWindow().findViewById(R.id.lvPhotoType);
        lvPhotoType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                levelItem.setContent(levelList.get(position).name);
                levelId = levelList.get(position).id;
                AppUtils.logDebug("PhotoUploadOtherActivity", "mPhotoType = " + photoType);
                levelDialog.dismiss();
            }
        });
        lvPhotoType.setAdapter(levelAdapter);
        return levelDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 2:
                photoPath = data.getStringExtra("photo_item");
                loadPhoto(photoPath);
                break;
            case 1008:
                if (data != null) {
                    languageId = data.getStringExtra("selectId");
                    selectedLangText = data.getStringExtra("selectLang");
                    languageItem.setContent(selectedLangText);
                }
                break;
        }

    }

    /**
     * The extra keys written here are the same keys initParams reads, so a caller using this
     * factory always supplies the path and the type.
     */
    public static Intent newIntent(Context packageContext, String photoPath, int certType) {
        Intent intent = new Intent(packageContext, PhotoUploadOtherActivity.class);
        intent.putExtra("photo_item", photoPath);
        intent.putExtra("photo_type", certType);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is reported under a fixed page name and paired with the matching call in
        // onPause.
        Analytics.onPageResume(this, "PhotoUploadCertActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this, "PhotoUploadCertActivity");
    }

    private void loadPhoto(String path) {
        // Loads the preview at a 200 by 200 target size; this is called both at start and after a
        // new photo is picked.
        ImageLoader.loadImage(path, photoView, 200, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups made while the base class
        // is creating the activity find these views.
        setContentView(R.layout.activity_uploadphoto_cert);
        super.onCreate(savedInstanceState);
    }

    /**
     * The exit dialog's confirm sets result 3 and finishes; the submit dialog's confirm runs
     * submitCert. Both cancels do nothing, leaving the user on the form. Back and title-button
     * clicks show these dialogs, so this must run before those clicks can happen.
     */
    private void initDialogs() {
        dialogHelper = new ConfirmDialog2(this);
        exitDialog = dialogHelper.createDialog(getResources().getString(R.string.upload_canel).toString(), new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                PhotoUploadOtherActivity.this.setResult(3);
                AppUtils.finishActivity(PhotoUploadOtherActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
        submitDialog = dialogHelper.createDialog(getResources().getString(R.string.upload_dlg_hint).toString(), new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                submitCert();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * convert reads the name from the list by position instead of using the data argument; both
     * refer to the same item because the adapter is built on that same list.
     */
    private void initRangeAdapter() {
        rangeList = createRangeTypes();
        rangeAdapter = new BaseListAdapter<PhotoUploadType>(this, R.layout.item_dlg_upload_type, rangeList) {
            @Override
            protected void convert(ViewHolder vh, PhotoUploadType data, int position) {
                vh.setText(R.id.tvType, rangeList.get(position).name);
            }
        };
    }

    private void initCategoryAdapter() {
        categoryList = createCategoryTypes();
        categoryAdapter = new BaseListAdapter<PhotoUploadType>(this, R.layout.item_dlg_upload_type, categoryList) {
            @Override
            protected void convert(ViewHolder vh, PhotoUploadType data, int position) {
                vh.setText(R.id.tvType, categoryList.get(position).name);
            }
        };
    }

    private void initLevelAdapter() {
        levelList = createLevelTypes();
        levelAdapter = new BaseListAdapter<PhotoUploadType>(this, R.layout.item_dlg_upload_type, levelList) {
            @Override
            protected void convert(ViewHolder vh, PhotoUploadType data, int position) {
                vh.setText(R.id.tvType, levelList.get(position).name);
            }
        };
    }

    /**
     * Always shows the submit button, then hides or retitles rows for the given type. Types 5 and
     * 9 also build their pick lists and dialogs here, which initListeners later opens. Types with
     * no case, such as -1, keep the layout's default rows.
     */
    private void setupByCertType() {
        setupRightButton();
        switch (photoType) {
            case 1:
                titleView.setText(R.string.profile_certs_idcard_front);
                primaryEdit.setTitle(R.string.upload_cert_idcard_name);
                secondaryEdit.setTitle(R.string.upload_cert_idcard_id);
                primaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                secondaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                secondaryEdit.setBG(R.drawable.bg_main_block_bottom_selector);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            case 2:
                titleView.setText(R.string.profile_certs_idcard_back);
                primaryEdit.setVisibility(View.GONE);
                secondaryEdit.setVisibility(View.GONE);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            case 3:
                titleView.setText(R.string.profile_certs_service_jingli);
                primaryEdit.setVisibility(View.GONE);
                secondaryEdit.setVisibility(View.GONE);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            case 4:
                titleView.setText(R.string.profile_certs_service_zhizhao);
                primaryEdit.setTitle(R.string.upload_cert_zhizao_date);
                secondaryEdit.setTitle(R.string.upload_cert_zhizao_address);
                tertiaryEdit.setTitle(R.string.upload_cert_zhizao_representive);
                primaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                secondaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                tertiaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            case 5:
                titleView.setText(R.string.profile_certs_service_xuke);
                primaryEdit.setTitle(R.string.upload_cert_xuke_id);
                rangeItem.setTitle(getResources().getString(R.string.upload_cert_xuke_rang));
                // The range row is made visible only for type 5; for every other type its
                // visibility is left as the layout defines it.
                rangeItem.setVisibility(View.VISIBLE);
                rangeItem.showArrow(false);
                primaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                rangeItem.setBackgroundColor(Color.parseColor("#ffffff"));
                rangeItem.setContentHint(getResources().getString(R.string.upload_photo_select));
                secondaryEdit.setVisibility(View.GONE);
                initRangeAdapter();
                rangeDialog = createRangeDialog();
                tertiaryEdit.setTitle(R.string.upload_cert_xuke_date);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            case 6:
                titleView.setText(R.string.profile_certs_service_vcard);
                primaryEdit.setVisibility(View.GONE);
                secondaryEdit.setVisibility(View.GONE);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            case 8:
                titleView.setText(R.string.profile_certs_service_vcard_back);
                primaryEdit.setVisibility(View.GONE);
                secondaryEdit.setVisibility(View.GONE);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            case 7:
                titleView.setText(R.string.profile_certs_shop_auth);
                primaryEdit.setTitle(R.string.upload_cert_auth_date);
                secondaryEdit.setTitle(R.string.upload_cert_auth_expire_date);
                primaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                secondaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                secondaryEdit.setBG(R.drawable.bg_main_block_bottom_selector);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            // Fills the guide certificate form from UserSession so a repeat visit shows the saved
            // number, rank and languages.
            case 9://添加导游证
                titleView.setText("资质认证");
                primaryEdit.setTitle("证书名称");
                primaryEdit.setTextContent("导游证");
                // The name row is prefilled and disabled, so its text cannot be changed; type 9
                // validation does not check it.
                primaryEdit.getEditText().setEnabled(false);
                primaryEdit.setTitleColor(Color.parseColor("#ffb2b2b2"));
                primaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));

                secondaryEdit.setTitle("导游证号");
                if (TextUtils.isEmpty(UserSession.userInfo.guideID)) {
                    secondaryEdit.setContentHint("请输入");
                } else {
                    String tempStr = UserSession.userInfo.guideID;
                    // Drops the first character and splits the rest into groups of 4 and 6. For a
                    // stored id "X1234567890" this gives "D-1234-567890". It needs at least 11
                    // characters, and on success the dashes are stripped again before the id is
                    // saved.
                    String tmpStr = "D-" + tempStr.substring(1, 5) + "-" + tempStr.substring(5, 11);
                    secondaryEdit.setTextContent(tmpStr);
                }
                secondaryEdit.setTitleColor(Color.parseColor("#ffb2b2b2"));
                secondaryEdit.setBackgroundColor(Color.parseColor("#ffffff"));
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setTitle("导游分类");
                // The preset text is the name of category entry 0, whose id is assigned to
                // categoryId below, and the level row is shown to match that category.
                categoryItem.setContent("导游");
                categoryItem.setBackgroundColor(Color.parseColor("#ffffff"));
                levelItem.setVisibility(View.VISIBLE);
                levelItem.setTitle("导游等级");
                levelItem.setBackgroundColor(Color.parseColor("#ffffff"));
                if (TextUtils.isEmpty(UserSession.userInfo.daoyou_rank)) {
                    levelItem.setContentHint("请选择等级");
                } else {
                    showLevel(UserSession.userInfo.daoyou_rank, levelItem);
                }
                // Order matters: categoryList exists only after initCategoryAdapter, and each
                // dialog needs its adapter built first.
                initCategoryAdapter();
                categoryId = categoryList.get(0).id;
                initLevelAdapter();
                levelDialog = createLevelDialog();
                categoryDialog = createCategoryDialog();
                if (TextUtils.isEmpty(UserSession.userInfo.daoyou_lang)) {
                    languageItem.setTitle("擅长语种");
                    languageItem.setContentHint("请选择语种");
                } else {
                    // Splits the stored ids on commas and joins the mapped names with commas. For
                    // two ids the test 2 - 0 > 1 appends a comma after the first name, and 2 - 1 >
                    // 1 is false, so no comma follows the last.
                    languageId = UserSession.userInfo.daoyou_lang;
                    String langIdTmp[] = languageId.split(",");
                    StringBuffer content = new StringBuffer();
                    for (int i = 0; i < langIdTmp.length; i++) {
                        content.append(LanguageCodes.LANGUAGE_NAMES.get(langIdTmp[i]));
                        if (langIdTmp.length - i > 1) {
                            content.append(",");
                        }

                    }
                    languageItem.setContent(content.toString());
                    selectedLangText = content.toString();

                }
                languageItem.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case 88://修改用户头像
                titleView.setText(R.string.profile_avatar);
                primaryEdit.setVisibility(View.GONE);
                secondaryEdit.setVisibility(View.GONE);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;

            case 101://添加群发图片
                titleView.setText(R.string.profile_qunfa_image_add);
                primaryEdit.setVisibility(View.GONE);
                secondaryEdit.setVisibility(View.GONE);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
            case 102://修改群发图片
                titleView.setText(R.string.profile_qunfa_image_change);
                primaryEdit.setVisibility(View.GONE);
                secondaryEdit.setVisibility(View.GONE);
                tertiaryEdit.setVisibility(View.GONE);
                categoryItem.setVisibility(View.GONE);
                levelItem.setVisibility(View.GONE);
                languageItem.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps rank "1" to "4" to the same names that createLevelTypes lists. levelId is set even for
     * a rank outside that range, in which case the row text is left unchanged.
     */
    private void showLevel(String daoyou_rank, ItemText levelItem) {
        levelId = daoyou_rank;
        if ("1".equals(daoyou_rank)) {
            levelItem.setContent("初级");
        } else if ("2".equals(daoyou_rank)) {
            levelItem.setContent("中级");
        } else if ("3".equals(daoyou_rank)) {
            levelItem.setContent("高级");
        } else if ("4".equals(daoyou_rank)) {
            levelItem.setContent("特级");
        }
    }

    /**
     * The button reached through btnTitleRight is the submit trigger; postCert and hideProgress
     * toggle whether it can be clicked.
     */
    private void setupRightButton() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.upload_title_btn);
    }

    @Override
    protected void onDestroy() {
        if (uploader != null)
            uploader.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog.show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                exitDialog.show();
                break;
            case R.id.tvChange:
                AppUtils.startActivityForResult(this, PhotosLoadBucketCertActivity.createIntent(this, true, photoType), 0);
                break;
            case R.id.btnTitleRight:
                submitDialog.show();
                break;
        }
    }

    /**
     * Shows the progress overlay and makes the submit button unclickable until hideProgress runs,
     * so a second submit cannot start mid-upload. The caller's map is modified in place, gaining
     * "uid" and, for certificate types, "cert_type".
     */
    private void postCert(String url, String photoPath, Map<String, String> parameters) {

        progressLayout.setVisibility(View.VISIBLE);
        rightButton.setClickable(false);
        parameters.put("uid", UserSession.userInfo.uid);
        // avatar, 99 and group-send images are not certificates
        if (photoType != 88 && photoType != 99 && photoType != 101 && photoType != 102)
            parameters.put("cert_type", photoType + "");
        uploader.upload(url, photoPath, parameters, uploadCallback, false);
    }

    /**
     * Every failure path hides progress and shows an alert. Response errors map their code through
     * showUploadError, and success sets result 12 and finishes the activity.
     */
    private FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {

        @Override
        public void onProgress(Integer integer) {
            // Values below 100 are shown as a percentage, for example 42 as "42%". At 100 or
            // above, a fixed hint string replaces the number.
            if (integer < 100) {
                progressText.setText(integer + "%");
            } else {
                progressText.setText(R.string.upload_system_hint);
            }
        }

        @Override
        public void onNotOriginality() {

            AppUtils.logDebug("PhotoUploadOtherActivity", "isNotOriginality");
            hideProgress();
            ToastUtils2.showAlert(PhotoUploadOtherActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.logDebug("PhotoUploadOtherActivity", "resolveDataError" + e.toString());
            hideProgress();
            ToastUtils2.showAlert(PhotoUploadOtherActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void onServiceError(int ret) {
            AppUtils.logDebug("PhotoUploadOtherActivity", "serviceError");
            hideProgress();
            ToastUtils2.showAlert(PhotoUploadOtherActivity.this, R.string.error_cert_upload_error, alertLayout);
        }

        @Override
        public void onResponseSuccess(String result) {

            AppUtils.logDebug("PhotoUploadOtherActivity", "responseSuccessed = " + result);
            hideProgress();
            // Group-send image uploads (101 and 102) parse the response into PhotoUrlInfo and
            // return its imgUrl under "imageUrl". Every other type returns result 12 with no data.
            if (photoType == 101 || photoType == 102) {
                Intent intent = new Intent();
                PhotoUrlInfo photoUrlInfo = AppUtils.parseJson(result, PhotoUrlInfo.class);
                intent.putExtra("imageUrl", photoUrlInfo.data.imgUrl);
                PhotoUploadOtherActivity.this.setResult(12, intent);
            } else {

                if (photoType == 9) {
                    // Writes the submitted values back into the session so that the next type 9
                    // screen prefills them; for example, "D-1234-567890" is stored as
                    // "D1234567890".
                    UserSession.userInfo.guideID = secondaryEdit.getText().replaceAll("-", "");
                    UserSession.userInfo.daoyou_rank = levelId;
                    UserSession.userInfo.daoyou_lang = languageId;
                }
                PhotoUploadOtherActivity.this.setResult(12);
            }
            AppUtils.finishActivity(PhotoUploadOtherActivity.this);
        }

        @Override
        public void onResponseError(int ret) {

            AppUtils.logDebug("PhotoUploadOtherActivity", "responseError = " + ret);
            // Codes that showUploadError does not list produce no alert, but the progress overlay
            // is still hidden and the button re-enabled.
            showUploadError(ret);
            hideProgress();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.logDebug("PhotoUploadOtherActivity", "noNetWorkError");
            hideProgress();
            ToastUtils2.showAlert(PhotoUploadOtherActivity.this, R.string.error_cert_upload_error, alertLayout);
        }
    };

    /**
     * Re-enables submit even when the overlay is missing, and resets the text to "0%" so the next
     * upload starts from zero.
     */
    private void hideProgress() {
        rightButton.setClickable(true);
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
            progressText.setText("0%");
        }
    }

    /**
     * Maps the negative server codes -1 to -7 and -10 to messages; any other code shows nothing.
     */
    private void showUploadError(int errorCode) {
        switch (errorCode) {
            case -1:
                ToastUtils2.showAlert(this, R.string.error_cert_id_null, alertLayout);
                break;
            case -2:
                ToastUtils2.showAlert(this, R.string.error_cert_photo_null, alertLayout);
                break;
            case -3:
                ToastUtils2.showAlert(this, R.string.error_cert_photo_exits, alertLayout);
                break;
            case -4:
                ToastUtils2.showAlert(this, R.string.error_cert_photo_too_large, alertLayout);
                break;
            case -5:
                ToastUtils2.showAlert(this, "导游证已经审核通过", alertLayout);
                break;
            case -6:
                ToastUtils2.showAlert(this, "导游证号格式不正确", alertLayout);
                break;
            case -7:
                ToastUtils2.showAlert(this, "上传导游证失败", alertLayout);
                break;
            case -10:
                ToastUtils2.showAlert(this, "证件类型不正确", alertLayout);
                break;

        }
    }

    /**
     * Each type checks its required rows and either posts or shows the same missing-fields alert.
     * Types 2, 3, 6 and 8 send only the photo, while unknown types do nothing, with no alert.
     */
    private void submitCert() {
        Map<String, String> parameters = new HashMap<String, String>();
        switch (photoType) {
            case 1:
                if (!TextUtils.isEmpty(primaryEdit.getText())
                        && !TextUtils.isEmpty(secondaryEdit.getText())) {
                    parameters.put("realname", primaryEdit.getText());
                    parameters.put("id_card", secondaryEdit.getText());
                    postCert(ApiUrls.BASE_URL + ApiUrls.CERT_UPLOAD_PATH, photoPath, parameters);
                } else {
                    ToastUtils2.showAlert(this, R.string.error_upload_cert_params_null, alertLayout);
                }
                break;
            case 3:
            case 2:
            case 6:
            case 8:
                postCert(ApiUrls.BASE_URL + ApiUrls.CERT_UPLOAD_PATH, photoPath, parameters);
                break;
            case 4:
                if (!TextUtils.isEmpty(primaryEdit.getText())
                        && !TextUtils.isEmpty(secondaryEdit.getText())
                        && !TextUtils.isEmpty(tertiaryEdit.getText())) {
                    parameters.put("pub_date", primaryEdit.getText());
                    parameters.put("address", secondaryEdit.getText());
                    parameters.put("legal_CEO", tertiaryEdit.getText());
                    postCert(ApiUrls.BASE_URL + ApiUrls.CERT_UPLOAD_PATH, photoPath, parameters);
                } else {
                    ToastUtils2.showAlert(this, R.string.error_upload_cert_params_null, alertLayout);
                }
                break;
            case 5:
                // The range is validated by its displayed text because rangeId already holds "0"
                // before anything is picked.
                if (!TextUtils.isEmpty(primaryEdit.getText())
                        && !TextUtils.isEmpty(rangeItem.getTextViewContent().getText().toString())
                        && !TextUtils.isEmpty(tertiaryEdit.getText())) {
                    parameters.put("cert_range", rangeId);
                    parameters.put("cert_id", primaryEdit.getText());
                    parameters.put("pub_date", tertiaryEdit.getText());
                    postCert(ApiUrls.BASE_URL + ApiUrls.CERT_UPLOAD_PATH, photoPath, parameters);
                } else {
                    ToastUtils2.showAlert(this, R.string.error_upload_cert_params_null, alertLayout);
                }
                break;
            case 7:
                if (!TextUtils.isEmpty(primaryEdit.getText())
                        && !TextUtils.isEmpty(secondaryEdit.getText())) {
                    parameters.put("pub_date", primaryEdit.getText());
                    parameters.put("expire_date", secondaryEdit.getText());
                    postCert(ApiUrls.BASE_URL + ApiUrls.CERT_UPLOAD_PATH, photoPath, parameters);
                } else {
                    ToastUtils2.showAlert(this, R.string.error_upload_cert_params_null, alertLayout);
                }
                break;
            //提交导游证信息
            case 9:
                if (!TextUtils.isEmpty(secondaryEdit.getText())
                        && !TextUtils.isEmpty(categoryItem.getTextViewContent().getText().toString())
                        && !TextUtils.isEmpty(languageItem.getTextViewContent().getText().toString())) {
                    // The level is required only while its row is visible; the break inside this
                    // check leaves the switch, so nothing is posted.
                    if (levelItem.getVisibility() == View.VISIBLE) {
                        if (TextUtils.isEmpty(levelItem.getTextViewContent().getText().toString())) {
                            ToastUtils2.showAlert(this, R.string.error_upload_cert_params_null, alertLayout);
                            break;
                        }
                    }
                    parameters.put("guideID", secondaryEdit.getText());
                    parameters.put("class", categoryId);
                    parameters.put("rank", levelId);
                    parameters.put("lang", languageId);
                    postCert(ApiUrls.BASE_URL + ApiUrls.CERT_UPLOAD_PATH, photoPath, parameters);
                } else {
                    ToastUtils2.showAlert(this, R.string.error_upload_cert_params_null, alertLayout);
                }
                break;
            //提交头像信息
            case 88:
                // The avatar and group-send images go to their own paths, and postCert leaves
                // "cert_type" out of the parameters for these types.
                postCert(ApiUrls.BASE_URL + ApiUrls.AVATAR_UPLOAD_PATH, photoPath, parameters);
                break;
            //提交群发图片
            case 101:
            case 102:
                postCert(ApiUrls.BASE_URL + ApiUrls.QUNFA_IMAGE_UPLOAD_PATH, photoPath, parameters);
                break;

        }
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        photoPath = intent.getStringExtra("photo_item");
        photoType = intent.getIntExtra("photo_type", -1);
        AppUtils.logDebug("PhotoUploadOtherActivity", " mPhotoType = " + photoType);
    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        rightButton = (TextView) findViewById(R.id.btnTitleRight);
        titleView = (TextView) findViewById(R.id.tvTitle);
        photoView = (ImageView) findViewById(R.id.ivPhoto);
        primaryEdit = (ItemEdText) findViewById(R.id.iet1);
        secondaryEdit = (ItemEdText) findViewById(R.id.iet2);
        tertiaryEdit = (ItemEdText) findViewById(R.id.iet3);
        //导游证分类
        categoryItem = (ItemText) findViewById(R.id.iet4);
        //导游证等级
        levelItem = (ItemText) findViewById(R.id.iet5);
        //导游证语种
        languageItem = (ItemText) findViewById(R.id.iet6);

        rangeItem = (ItemText) findViewById(R.id.it2);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
        progressText = (TextView) findViewById(R.id.tvProgress);
    }

    @Override
    public void initData() {
        uploader = new FileUploader(this);
        uploader.setAlertView(alertLayout);

        setupByCertType();

        if (photoPath != null)
            loadPhoto(photoPath);
        initDialogs();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvChange).setOnClickListener(this);
        findViewById(R.id.btnTitleRight).setOnClickListener(this);
        if (photoType == 5) {
            rangeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rangeDialog.show();
                }
            });
        } else if (photoType == 9) {
            //导游证分类dialog
            categoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryDialog.show();
                }
            });
            levelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    levelDialog.show();
                }
            });
            languageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PhotoUploadOtherActivity.this, MultiselectActivity.class);
                    intent.putExtra("curLang", selectedLangText);
                    startActivityForResult(intent, requestCodeLanguage);

                }
            });
        }
    }

}
