/*
 * Drives the personal-info screen. It inflates a layout chosen by the logged-in user's account
 * type and caches that layout's views in fields, then fills them from a MyInfo. The User is
 * captured once in the constructor, and both initLayoutByRole and updateUI branch on its
 * acct_type, so initLayoutByRole must run before updateUI or the view fields are still null.
 * getMyInfo and uploadAvart run asynchronous UserManager requests and hand their results to the
 * view's success and successIcon callbacks. Fields that the chosen role's branch never looks up
 * stay null; set and setHide skip a null TextView.
 */
package com.pelrirex.xunjia.ui.my.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.AvatarInfo;
import com.pelrirex.api.manager.model.MyInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.view.IMyInfoView;
import com.pelrirex.xunjia.util.RoleEnum;

/*
 * 个人信息
 */
public class MyInfoPresenter extends BasePresenter<IMyInfoView> {
    //边框
    private RelativeLayout btnNickName, btnHead, btnName, btnArea, btnCompanyName,
            btnWorkTime, btnIntroduce, btnCompanyGroup, btnCompanyJob,
            btnOfficeTel, btnFax, btnQQ,
            btnPhone, btnEmail,
            btnSex, btnGuideID;
    //数据
    private TextView xxid_tv, tvName, tvNickName, tvWorkTime, tvIntroduce, tvCompanyGroup, tvCompanyJob,
            tvArea, tvCompanyName,
            tvCode, tvDepartment, tvDepartmentType,
            tvPhone, tvOfficeNo, tvFaxNo,
            tvOfficeTel, tvFax, tvQQ,
            tvEmail,
            tvSex, tvGuideID;
    /**
     * Filled only by initView, so it stays null for the ERP role; updateUI loads the avatar into
     * it only outside the ERP branch.
     */
    private ImageView ivHead;
    //ERP
    private FrameLayout flCode, flName, flDepartment, flDepartmentType, flPhone, flOfficeNo, flFaxNo;
    //存储登录信息
    private User user;

    /**
     * Snapshots the current User once, so later acct_type and sex checks use this copy; only the
     * ID line in updateUI re-reads the user from UserManager.
     */
    public MyInfoPresenter(Activity activity) {
        super(activity);
        user = UserManager.getInstance().getUser();
    }

    /**
     * 获取用户个人信息
     */
    public void getMyInfo() {
        // The subscription is registered through addSubscribe and only the success path is handled
        // here; the MyInfo is passed to the view unchanged.
        addSubscribe(UserManager.getInstance().getMyInfo().subscribe(getSubscriber(new ISubscribeSuccess<MyInfo>() {
            @Override
            public void onSuccess(MyInfo baseData) {
                mView.success(baseData);
            }
        })));
    }

    /**
     * 根据角色修改界面
     */
    public void initLayoutByRole() {
        // acct_type selects one of five role branches. A value matching none of them keeps the
        // distributor layout inflated just below, but initView is not called, so no view fields
        // are looked up.
        int acctType = user.acct_type;
        //默认为渠道商
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_personal_distributor_msg, null);

        if (acctType == RoleEnum.DISTRIBUTORS.acctType) {  //渠道商
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_personal_distributor_msg, null);
            // initView must run on the freshly inflated tree, because it fills the shared fields
            // that updateUI writes to; the lookups below then add the role-specific rows.
            initView(viewGroup);

            tvWorkTime = viewGroup.findViewById(R.id.tvWorkTime);
            tvIntroduce = viewGroup.findViewById(R.id.tvIntroduce);
            tvCompanyGroup = viewGroup.findViewById(R.id.tvCompanyGroup);
            tvCompanyJob = viewGroup.findViewById(R.id.tvCompanyJob);

            btnWorkTime = viewGroup.findViewById(R.id.btnWorkTime);
            btnIntroduce = viewGroup.findViewById(R.id.btnIntroduce);
            btnCompanyGroup = viewGroup.findViewById(R.id.btnCompanyGroup);
            btnCompanyJob = viewGroup.findViewById(R.id.btnCompanyJob);

        } else if (acctType == RoleEnum.YOUKE.acctType) {  //游客
            // Visitors get the same layout and the same extra rows as distributors, which is why
            // updateUI handles both roles in one branch.
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_personal_distributor_msg, null);

            initView(viewGroup);

            tvWorkTime = viewGroup.findViewById(R.id.tvWorkTime);
            tvIntroduce = viewGroup.findViewById(R.id.tvIntroduce);
            tvCompanyGroup = viewGroup.findViewById(R.id.tvCompanyGroup);
            tvCompanyJob = viewGroup.findViewById(R.id.tvCompanyJob);

            btnWorkTime = viewGroup.findViewById(R.id.btnWorkTime);
            btnIntroduce = viewGroup.findViewById(R.id.btnIntroduce);
            btnCompanyGroup = viewGroup.findViewById(R.id.btnCompanyGroup);
            btnCompanyJob = viewGroup.findViewById(R.id.btnCompanyJob);

        } else if (acctType == RoleEnum.SUPPLIERS.acctType) { //供应商
            // Suppliers get only the shared fields from initView, so work time, intro, group and
            // job stay null and set skips them.
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_personal_supplier_msg, null);

            initView(viewGroup);
        } else if (acctType == RoleEnum.GULDE.acctType) { //导游
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_personal_guide_msg, null);

            // Guides add sex, guide ID, work time and intro rows on top of the shared fields; the
            // group and job rows are not looked up.
            initView(viewGroup);

            tvSex = viewGroup.findViewById(R.id.tvSex);
            tvIntroduce = viewGroup.findViewById(R.id.tvIntroduce);
            tvGuideID = viewGroup.findViewById(R.id.tvGuideID);
            tvWorkTime = viewGroup.findViewById(R.id.tvWorkTime);

            btnSex = viewGroup.findViewById(R.id.btnSex);
            btnGuideID = viewGroup.findViewById(R.id.btnGuideID);
            btnWorkTime = viewGroup.findViewById(R.id.btnWorkTime);
            btnIntroduce = viewGroup.findViewById(R.id.btnIntroduce);
        } else if (acctType == RoleEnum.ERP.acctType) { //ERP
            // The ERP branch skips initView and looks up its own text views plus the FrameLayout
            // rows that setHide collapses, so fields such as tvNickName, xxid_tv and ivHead are
            // never set for this role.
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_personal_erp_msg, null);

            tvName = viewGroup.findViewById(R.id.tvName);
            tvCode = viewGroup.findViewById(R.id.tvCode);
            tvDepartment = viewGroup.findViewById(R.id.tvDepartment);
            tvDepartmentType = viewGroup.findViewById(R.id.tvDepartmentType);
            tvPhone = viewGroup.findViewById(R.id.tvPhone);
            tvOfficeNo = viewGroup.findViewById(R.id.tvOfficeNo);
            tvFaxNo = viewGroup.findViewById(R.id.tvFaxNo);

            flCode = viewGroup.findViewById(R.id.flCode);
            flName = viewGroup.findViewById(R.id.flName);
            flDepartment = viewGroup.findViewById(R.id.flDepartment);
            flDepartmentType = viewGroup.findViewById(R.id.flDepartmentType);
            flFaxNo = viewGroup.findViewById(R.id.flFaxNo);
            flOfficeNo = viewGroup.findViewById(R.id.flOfficeNo);
            flPhone = viewGroup.findViewById(R.id.flPhone);

        }
        // Because inflate was given a null root, the tree is not attached to any parent when the
        // view receives it along with the role.
        mView.initLayoutByRole(viewGroup, acctType);
    }


    /**
     * 初始化布局
     */
    private void initView(View viewGroup) {
        // Looks up the views shared by the distributor, visitor, supplier and guide layouts.
        // findViewById returns null for any id a layout lacks, and set then skips that field.
        tvName = viewGroup.findViewById(R.id.tvName);
        tvNickName = viewGroup.findViewById(R.id.tvNickName);
        ivHead = viewGroup.findViewById(R.id.ivHead);
        xxid_tv = viewGroup.findViewById(R.id.xxid_tv);
        tvArea = viewGroup.findViewById(R.id.tvArea);
        tvCompanyName = viewGroup.findViewById(R.id.tvCompanyName);
        tvPhone = viewGroup.findViewById(R.id.tvPhone);
        tvEmail = viewGroup.findViewById(R.id.tvEmail);


        tvOfficeTel = viewGroup.findViewById(R.id.tvOfficeTel);
        tvFax = viewGroup.findViewById(R.id.tvFax);
        tvQQ = viewGroup.findViewById(R.id.tvQQ);


        btnName = viewGroup.findViewById(R.id.btnName);
        btnHead = viewGroup.findViewById(R.id.btnHead);
        btnNickName = viewGroup.findViewById(R.id.btnNickName);

        btnCompanyName = viewGroup.findViewById(R.id.btnCompanyName);

        btnArea = viewGroup.findViewById(R.id.btnArea);
        btnPhone = viewGroup.findViewById(R.id.btnPhone);
        btnEmail = viewGroup.findViewById(R.id.btnEmail);

        btnOfficeTel = viewGroup.findViewById(R.id.btnOfficeTel);
        btnFax = viewGroup.findViewById(R.id.btnFax);
        btnQQ = viewGroup.findViewById(R.id.btnQQ);

    }

    /**
     * 数据加载成功后
     */
    public void updateUI(MyInfo bean) {
        // The branches here must mirror initLayoutByRole, because each one writes only to fields
        // that the matching layout branch looked up.
        int acctType = user.acct_type;

        if (acctType != RoleEnum.ERP.acctType) {

            set(tvName, null, bean.contact_name);

            // Each refresh writes the server's contact name back into UserManager.
            UserManager.getInstance().updateContactName(bean.contact_name.value);

            // The name row always shows the arrow, overriding set's editable check. set was called
            // with no button here, so the name row's click listener is never cleared.
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0); // 设置到控件中


            set(tvOfficeTel, btnOfficeTel, bean.contact_tel);
            set(tvFax, btnFax, bean.fax);
            set(tvPhone, btnPhone, bean.mobile);

            // Work time and intro are filled for both this branch and the guide branch, because
            // both layouts define those rows.
            if (acctType == RoleEnum.DISTRIBUTORS.acctType || acctType == RoleEnum.YOUKE.acctType) {
                set(tvWorkTime, btnWorkTime, bean.job_time);
                set(tvIntroduce, btnIntroduce, bean.self_intro);
                set(tvCompanyGroup, btnCompanyGroup, bean.dept);
                set(tvCompanyJob, btnCompanyJob, bean.job_title);


            } else if (acctType == RoleEnum.GULDE.acctType) { //导游
                set(tvGuideID, btnGuideID, bean.guideID);
                set(tvWorkTime, btnWorkTime, bean.job_time);
                set(tvIntroduce, btnIntroduce, bean.self_intro);

                // 性别 0 未知 1 男 2 女 其他 未填写
                if (user.sex.equals("0")) {
                    // Sex comes from the User captured at construction, not from the MyInfo. For
                    // example, "2" shows 女 in #333333, while any value other than "0", "1" or "2"
                    // shows 未填写 in the #aeaeae grey that set uses for empty fields.
                    tvSex.setText("未知");
                    tvSex.setTextColor(Color.parseColor("#333333"));
                } else if (user.sex.equals("1")) {
                    tvSex.setText("男");
                    tvSex.setTextColor(Color.parseColor("#333333"));
                } else if (user.sex.equals("2")) {
                    tvSex.setText("女");
                    tvSex.setTextColor(Color.parseColor("#333333"));
                } else {
                    tvSex.setText("未填写");
                    tvSex.setTextColor(Color.parseColor("#aeaeae"));
                }

            }
            set(tvNickName, btnNickName, bean.nickname);

            set(tvArea, btnArea, bean.zone_cn);


            set(tvCompanyName, btnCompanyName, bean.title);

            // Email is always shown read-only, whatever its editable flag: the arrow is removed
            // and the row's click listener is cleared. An empty email shows blank text rather than
            // the 未填写 placeholder.
            tvEmail.setText(bean.email.value);

            tvEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // 设置到控件中
            tvEmail.setTextColor(Color.parseColor("#333333"));
            btnEmail.setOnClickListener(null);

            set(tvOfficeTel, btnOfficeTel, bean.contact_tel);
            set(tvFax, btnFax, bean.fax);

            set(tvQQ, btnQQ, bean.qq);


            // The ID reads uid from UserManager's current user, not the cached one. The avatar
            // load below uses a timestamp signature, so each call gets a new Glide cache key, and
            // it falls back to the app logo on error.
            xxid_tv.setText(UserManager.getInstance().getUser().uid);
            xxid_tv.setTextColor(Color.parseColor("#333333"));

            //设置用户头像
            Glide.with(mActivity)
                    .load(bean.avatar.value)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.icon_app_logo)
                    .into(ivHead);
        } else {
            //ERP
            setHide(tvName, flName, bean.contact_name.value);
            // ERP rows are collapsed when empty instead of showing 未填写. The code and
            // department-type rows get no MyInfo value, so setHide always hides them.
            setHide(tvPhone, flPhone, bean.mobile.value);
            setHide(tvOfficeNo, flOfficeNo, bean.contact_tel.value);
            setHide(tvFaxNo, flFaxNo, bean.fax.value);
            setHide(tvCode, flCode, "");
            setHide(tvDepartmentType, flDepartmentType, "");

            setHide(tvDepartment, flDepartment, bean.dept.value);
        }
    }

    /**
     * 根据字段更新UI
     */
    private void set(TextView textView, RelativeLayout btn, MyInfo.Item item) {
        // A null textView is skipped, so a field that the current role's layout never looked up is
        // ignored.
        if (textView != null) {
            // TextUtils.isEmpty treats null and "" alike, so both show 未填写 in #aeaeae; any other
            // value is shown as-is in #333333.
            if (TextUtils.isEmpty(item.value)) {
                textView.setText("未填写");
                textView.setTextColor(Color.parseColor("#aeaeae"));
            } else {
                textView.setText(item.value);
                textView.setTextColor(Color.parseColor("#333333"));
            }
            // Only editable equal to "1" keeps the arrow, and "1".equals also copes with a null
            // flag. Any other value removes the arrow and detaches the row's click listener,
            // dropping any listener set on it earlier.
            if ("1".equals(item.editable)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (btn != null) {
                    btn.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Unlike set, an empty value collapses the whole FrameLayout row with GONE and leaves the text
     * untouched. btn must be non-null whenever textView is, or the visibility call throws.
     */
    private void setHide(TextView textView, FrameLayout btn, String value) {
        if (textView != null) {
            if (!TextUtils.isEmpty(value)) {
                textView.setText(value);
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 上传头像
     *
     * @param path
     */
    public void uploadAvart(String path) {
        // Uploads the file at path and forwards the AvatarInfo to successIcon; ivHead is not
        // reloaded here.
        addSubscribe(UserManager.getInstance().uploadAvatar(path).subscribe(getSubscriber(new ISubscribeSuccess<AvatarInfo>() {
            @Override
            public void onSuccess(AvatarInfo baseData) {
                mView.successIcon(baseData);
            }
        })));
    }

    /**
     * The body is empty, so this presenter takes no action of its own when an ErrorThrowable is
     * passed to it.
     */
    @Override
    public void dealError(ErrorThrowable throwable) {

    }
}
