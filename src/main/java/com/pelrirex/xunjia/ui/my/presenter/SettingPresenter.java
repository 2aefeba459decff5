/*
 * Chooses the settings layout for the current user's role and fetches the latest app version. The
 * User is captured once at construction and getLayoutForRole branches on its acct_type. The
 * inflated tree goes to the view's getLayoutForRole callback, and the version result goes to
 * success.
 */
package com.pelrirex.xunjia.ui.my.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.AppVersionManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.view.ISettingView;
import com.pelrirex.xunjia.util.RoleEnum;

/**
 * 设置
 */
public class SettingPresenter extends BasePresenter<ISettingView> {


    private User user;

    public SettingPresenter(Activity activity) {
        super(activity);
        user = UserManager.getInstance().getUser();
    }


    /**
     * Distributors, suppliers, guides and any unmatched role share activity_my_setting, with
     * guides also hiding the about entry. Visitors and ERP users each get their own layout.
     */
    public void getLayoutForRole() {
        int acctType = user.acct_type;
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_my_setting, null);

        if (acctType == RoleEnum.DISTRIBUTORS.acctType || acctType == RoleEnum.SUPPLIERS.acctType) {
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_my_setting, null);

        } else if (acctType == RoleEnum.GULDE.acctType) { //导游
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_my_setting, null);
            // activity_my_setting must contain tvAbout, otherwise findViewById returns null and
            // this call throws.
            viewGroup.findViewById(R.id.tvAbout).setVisibility(View.GONE);

        } else if (acctType == RoleEnum.YOUKE.acctType) { //游客
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_youke_setting, null);

        } else if (acctType == RoleEnum.ERP.acctType) { //ERP
            viewGroup = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.activity_erp_setting, null);

        }
        mView.getLayoutForRole(viewGroup, acctType);
    }

    /**
     * 获取最新版本
     */
    public void getLasterVersion() {
        // Only success is handled, passing the AppVersion straight to the view.
        addSubscribe(AppVersionManager.getInstance().latestVersion().subscribe(getSubscriber(new ISubscribeSuccess<AppVersion>() {
            @Override
            public void onSuccess(AppVersion bean) {
                mView.success(bean);
            }
        })));
    }

    /**
     * The body is empty, so errors passed here cause no action in this presenter.
     */
    @Override
    public void dealError(ErrorThrowable throwable) {

    }
}
