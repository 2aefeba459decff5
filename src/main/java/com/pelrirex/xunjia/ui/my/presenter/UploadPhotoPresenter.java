/*
 * Uploads identity and agency certification data in one UserManager call and reports success to
 * the view with no data.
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
 * 上传证件照
 *
 */
public class UploadPhotoPresenter extends BasePresenter<IBaseView> {
    public UploadPhotoPresenter(Activity activity) {
        super(activity);
    }


    /**
     * 上传证件照
     *
     * @param type
     * @param identify
     * @param passportCode
     * @param guideCode
     * @param certType
     * @param agencyName
     * @param agencyCode
     * @param agencyAdress
     * @param agencyIssuedDate
     * @param agencyIssuedYears
     * @param agencyJoinDate
     * @param agencyContractNumber
     * @param agencyScopeBusiness
     * @param agencyPhotoCode
     */
    public void upload(int type, String identify, String passportCode, String guideCode, String certType,
                       String agencyName, String agencyCode, String agencyAdress, int agencyIssuedDate, String agencyIssuedYears
            , String agencyJoinDate, int agencyContractNumber, int agencyScopeBusiness,String agencyPhotoCode) {
        // The fourteen values are passed by position to uploadCertData. type, agencyIssuedDate,
        // agencyContractNumber and agencyScopeBusiness are ints and the rest are Strings, so
        // reordering two Strings still compiles but sends each value under the wrong field.
        addSubscribe(UserManager.getInstance().uploadCertData(type, identify, passportCode, guideCode, certType, agencyName,
                agencyCode, agencyAdress, agencyIssuedDate, agencyIssuedYears, agencyJoinDate, agencyContractNumber
                , agencyScopeBusiness,agencyPhotoCode).
                subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo baseData) {
                        mView.success();
                    }
                })));
    }

    @Override
    public void dealError(ErrorThrowable throwable) {

    }
}
