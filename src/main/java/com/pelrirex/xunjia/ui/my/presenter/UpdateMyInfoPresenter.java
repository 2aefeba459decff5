/*
 * Submits edited profile fields and starts real-name verification by delegating to an inner
 * SmrzPresenter. updateMyInfo forwards its ten strings to UserManager in the same order and
 * reports success to the view with no data.
 */
package com.pelrirex.xunjia.ui.my.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.base.IBaseView;

/*
 * 更新用户信息
 *
 */
public class UpdateMyInfoPresenter extends BasePresenter<IBaseView> {
    private SmrzPresenter smrzPresenter;
    public UpdateMyInfoPresenter(Activity activity) {
        super(activity);
        // Built with the same Activity, but this class never gives it a view, so its result goes
        // to its own mView rather than this presenter's.
        smrzPresenter = new SmrzPresenter(activity);
    }


    public void updateMyInfo(String contactName,String tel,String nickname,String areaId,String title
            ,String dept,String jobTitle,String jobTime,String selfIntro,String guideId){
        // All ten arguments are Strings, so swapping two still compiles but sends values under the
        // wrong fields; the order must match UserManager.updateMyInfo.
        addSubscribe(UserManager.getInstance().updateMyInfo(contactName,  tel,  nickname,  areaId,  title
                ,  dept,  jobTitle,  jobTime,  selfIntro,  guideId).subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
            @Override
            public void onSuccess(TypeConverInfo baseData) {
                mView.success();
            }
        })));
    }

    /**
     * 实名
     */
    public void smrz(){
        if(smrzPresenter != null){
            smrzPresenter.smrz();
        }
    }

    @Override
    public void dealError(ErrorThrowable throwable) {
    }
}
