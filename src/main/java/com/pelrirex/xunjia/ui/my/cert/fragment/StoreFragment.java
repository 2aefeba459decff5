/*
 * Shows a store qualification screen with three document rows, and each row switches among four
 * panels (send, waiting, failed, succeeded) according to an integer status. init binds the views
 * and asks the host CertificationActivity whether the user may proceed. If not, it covers the
 * content with a shade. It then draws every row at status 0. Later, updateStatusUI passes in a
 * CertsData whose c4, c5 and c7 strings become the three statuses, and setStatus stores them, sets
 * the summary text and color, and redraws each row. Clicking a row's send, waiting or replace
 * control opens UploadCertActivity for a result, with a flag value and request code that depend on
 * the row and the action.
 */
package com.pelrirex.xunjia.ui.my.cert.fragment;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.api.manager.model.CertsData;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.cert.CertificationActivity;
import com.pelrirex.xunjia.ui.my.cert.activity.UploadCertActivity;
import com.pelrirex.xunjia.util.Utils;

import rx.functions.Action1;

public class StoreFragment extends BaseFuncFragment {

    private static final String TAG = "StoreCertFragment";
    /**
     * Request codes given to startActivityForResult. A row's send and waiting panels share its
     * plain code, while its replace button uses the matching _REPLACE code, so a returned result
     * can tell a first upload from a replacement.
     */
    private static final int REQUEST_CODE_LICENSE = 20;
    private static final int REQUEST_CODE_BUSNESSCERT = 10;
    private static final int REQUEST_CODE_AUTHORIZATION = 30;
    private static final int REQUEST_CODE_LICENSE_REPLACE = 202;
    private static final int REQUEST_CODE_BUSNESSCERT_REPLACE = 101;
    private static final int REQUEST_CODE_AUTHORIZATION_REPLACE = 303;

    private static final int WHAT_HIDE_BUSNESSCERT_FAILD = 10;
    private static final int WHAT_HIDE_BUSNESSCERT_SEND = 1;
    private static final int WHAT_HIDE_BUSNESS_FAILD = 20;
    private static final int WHAT_HIDE_BUSNESS_SEND = 2;
    private static final int WHAT_HIDE_AUTHORIZATION_SEND = 3;
    private static final int WHAT_HIDE_AUTHORIZATION_FAILD = 30;
    private ImageView ivSuccess;
    private LinearLayout llCenter;

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    private RelativeLayout rlTips;
    private TextView tvTipBtn;
    private boolean isCompleteIdentification = false;


    /**
     * Last status of each row, written only by setStatus and read by the showWhich methods. Per
     * their switch cases, 0 is send, 1 is waiting, 2 is succeeded and 3 is failed. Each stays 0
     * until the first update.
     */
    private int status_cert = 0;
    private int status_business = 0;
    private int status_authorize = 0;

    private RelativeLayout rlShade;//遮罩;
    private LinearLayout llMain;
    private RelativeLayout rlSendCert;
    private RelativeLayout rlWaitCert;
    private RelativeLayout rlFaildCert;
    private TextView tvCertReplaceBtn;
    private RelativeLayout rlSuccCert;

    private RelativeLayout rlSendBusiness;
    private RelativeLayout rlWaitBusiness;
    private RelativeLayout rlFaildBusiness;
    private TextView tvBusinessReplaceBtn;
    private RelativeLayout rlSuccBusiness;

    private RelativeLayout rlSendAuthorize;
    private RelativeLayout rlWaitAuthorize;
    private RelativeLayout rlFaildAuthorize;
    private TextView tvAuthorizeReplaceBtn;
    private RelativeLayout rlSuccAuthorize;
    private TextView tvStatus;

    private Animation alphaAnimation_out = null;
    private Animation alphaAnimation_int = null;

    private boolean isSuccess = false;

    @Override
    public void init() {
        // Views must be bound first, because checkIdentification and setStatus both dereference
        // the view fields and would throw NullPointerException without them.
        initView();
        alphaAnimation_out = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
        alphaAnimation_int = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in);

        isCompleteIdentification = true;
        checkIdentification();
        // Draws the starting state. Every row shows its send panel, and the summary falls to the
        // last branch of setStatus, since (0,0,0) is not all 2, has no 3 and is not all 1.
        setStatus(0, 0, 0);
    }

    /**
     * 判断是否可以进行开店资质认证
     */
    private void checkIdentification() {
        // The cast requires the host to be CertificationActivity. Any other host throws
        // ClassCastException here and again in the tip button's click handler.
        if (!((CertificationActivity) getActivity()).checkIdentificationStatus()) {
            notOperate();
        } else {
            rlTips.setVisibility(View.GONE);
        }
    }

    /*
    Covers the content with a shade and offers a jump to identification
     */
    private void notOperate() {
        // Measuring with UNSPECIFIED in both directions gives llMain's full content size whatever
        // its parent allows, and it works even before a layout pass has set real bounds.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        llMain.measure(w, h);
        int height = llMain.getMeasuredHeight();
        int width = llMain.getMeasuredWidth();
        // The shade matches the content width and is as tall as the content plus 90 dp run through
        // Utils.dip2px, so it reaches past the bottom of llMain.
        rlShade.setLayoutParams(new RelativeLayout.LayoutParams(width, (height + Utils.dip2px(getActivity(), 90))));
        // An alpha of 150 out of 255 leaves the content partly visible through the shade's
        // background.
        rlShade.getBackground().setAlpha(150);//0~255透明度值;
        // Being clickable makes the shade consume touches, so the row controls under it cannot be
        // pressed.
        rlShade.setClickable(true);

        tvTipBtn = (TextView) findView(R.id.tvTipBtn);
        tvTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CertificationActivity) getActivity()).jumpIdentification();
            }
        });
    }

    private void initView() {
        rlShade = (RelativeLayout) findView(R.id.rlShade);//遮罩;
        llMain = (LinearLayout) findView(R.id.llMain);
        rlTips = (RelativeLayout) findView(R.id.rlTips);
        rlSendCert = (RelativeLayout) findView(R.id.rlSendCert);
        rlWaitCert = (RelativeLayout) findView(R.id.rlWaitCert);
        rlFaildCert = (RelativeLayout) findView(R.id.rlFaildCert);
        tvCertReplaceBtn = (TextView) findView(R.id.tvCertReplaceBtn);
        rlSuccCert = (RelativeLayout) findView(R.id.rlSuccCert);

        rlSendBusiness = (RelativeLayout) findView(R.id.rlSendBusiness);
        rlWaitBusiness = (RelativeLayout) findView(R.id.rlWaitBusiness);
        rlFaildBusiness = (RelativeLayout) findView(R.id.rlFaildBusiness);
        tvBusinessReplaceBtn = (TextView) findView(R.id.tvBusinessReplaceBtn);
        rlSuccBusiness = (RelativeLayout) findView(R.id.rlSuccBusiness);

        rlSendAuthorize = (RelativeLayout) findView(R.id.rlSendAuthorize);
        rlWaitAuthorize = (RelativeLayout) findView(R.id.rlWaitAuthorize);
        rlFaildAuthorize = (RelativeLayout) findView(R.id.rlFaildAuthorize);
        tvAuthorizeReplaceBtn = (TextView) findView(R.id.tvAuthorizeReplaceBtn);
        rlSuccAuthorize = (RelativeLayout) findView(R.id.rlSuccAuthorize);
        llCenter = (LinearLayout) findView(R.id.llCenter);
        ivSuccess = (ImageView) findView(R.id.ivSuccess);
        tvStatus = (TextView) findView(R.id.tvStatus);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_store_cert;
    }

    @Override
    public void setListener() {
        // Nine clicks are wired, three per row, and each row's send and waiting panels start the
        // same upload. The flag values 4, 5 and 7 line up with the c4, c5 and c7 fields that
        // setCerts reads for the same rows. For example, the rlSendCert row is drawn from c4 and
        // uploads with flag 4.
        clickView(rlSendCert).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(4, "\u4e0a\u4f20 \u65c5\u884c\u793e\u8425\u4e1a\u6267\u7167\uff08\u526f\u672c\uff09 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_BUSNESSCERT);
            }
        });
        clickView(rlWaitCert).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(4, "\u4e0a\u4f20 \u65c5\u884c\u793e\u8425\u4e1a\u6267\u7167\uff08\u526f\u672c\uff09 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_BUSNESSCERT);
            }
        });
        clickView(tvCertReplaceBtn).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(4, "\u4e0a\u4f20 \u65c5\u884c\u793e\u8425\u4e1a\u6267\u7167\uff08\u526f\u672c\uff09 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_BUSNESSCERT_REPLACE);
            }
        });

        clickView(rlSendBusiness).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(5, "\u4e0a\u4f20 \u7ecf\u8425\u8bb8\u53ef\u8bc1\uff08\u5907\u6848\u767b\u8bb0\u8bc1\uff09 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_LICENSE);
            }
        });
        clickView(rlWaitBusiness).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(5, "\u4e0a\u4f20 \u7ecf\u8425\u8bb8\u53ef\u8bc1\uff08\u5907\u6848\u767b\u8bb0\u8bc1\uff09 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_LICENSE);
            }
        });
        clickView(tvBusinessReplaceBtn).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(5, "\u4e0a\u4f20 \u7ecf\u8425\u8bb8\u53ef\u8bc1\uff08\u5907\u6848\u767b\u8bb0\u8bc1\uff09 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_LICENSE_REPLACE);
            }
        });

        clickView(rlSendAuthorize).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(7, "\u4e0a\u4f20 \u4f01\u4e1a\u6388\u6743\u4e66 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_AUTHORIZATION);
            }
        });
        clickView(rlWaitAuthorize).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(7, "\u4e0a\u4f20 \u4f01\u4e1a\u6388\u6743\u4e66 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_AUTHORIZATION);
            }
        });
        clickView(tvAuthorizeReplaceBtn).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                startPhotoUpload(7, "\u4e0a\u4f20 \u4f01\u4e1a\u6388\u6743\u4e66 \u8fdb\u884c\u5f00\u5e97\u8d44\u8d28\u8ba4\u8bc1", REQUEST_CODE_AUTHORIZATION_REPLACE);
            }
        });

    }

    /**
     * A null cert leaves the stored statuses and every panel unchanged.
     */
    public void updateStatusUI(CertsData cert) {
        if (null != cert) {
            setCerts(cert);
        }
    }

    private void setCerts(CertsData certs) {
        if (null != certs) {
            // Integer.parseInt throws NumberFormatException if any of c4, c5 or c7 is null or not
            // a decimal integer, and then none of the three statuses changes. A number outside 0
            // to 3 parses fine but hides all four panels of its row.
            int data0 = Integer.parseInt(certs.c4);
            int data1 = Integer.parseInt(certs.c5);
            int data2 = Integer.parseInt(certs.c7);
            setStatus(data0 , data1 ,  data2);
        }
    }

    private void setStatus(int data0, int data1, int data2) {
        status_cert = data0;
        status_business = data1;
        status_authorize = data2;

        // The branches are checked in order, so the success text needs all three at 2. For
        // example, (2,2,3) skips this branch and shows the failed text.
        if (data0 == 2 && data1 == 2 && data2 == 2) {
            success();
            tvStatus.setText(getResources().getString(R.string.profile_certs_status_certed_new));
            tvStatus.setTextColor(getResources().getColor(R.color.text_cert_green));
        } else if (data0 == 3 || data1 == 3 || data2 == 3) {
            tvStatus.setText(getResources().getString(R.string.profile_certs_status_faild));
            tvStatus.setTextColor(getResources().getColor(R.color.text_cert_red));
        } else if (data0 == 1 && data1 == 1 && data2 == 1) {
            tvStatus.setText(getResources().getString(R.string.profile_certs_status_certing));
            tvStatus.setTextColor(getResources().getColor(R.color.text_cert_grey));
        } else {
            tvStatus.setText(getResources().getString(R.string.profile_certs_status_uncerted_new));
            tvStatus.setTextColor(getResources().getColor(R.color.text_cert_grey));
        }
        // The rows are redrawn after the fields are assigned, because each showWhich method reads
        // the stored status rather than taking it as a parameter.
        showWhichCert();
        showWhichBusiness();
        showWhichAuthorize();
    }

    /**
     * All four panels are hidden first, so for statuses 0 to 3 exactly one ends up visible and for
     * any other value none does.
     */
    private void showWhichCert() {
        //c4
        rlSendCert.setVisibility(View.GONE);
        rlSuccCert.setVisibility(View.GONE);
        rlFaildCert.setVisibility(View.GONE);
        rlWaitCert.setVisibility(View.GONE);
        switch (status_cert) {
            case 0://提交未认证
                rlSendCert.setVisibility(View.VISIBLE);
                break;
            case 1://认证中
                rlWaitCert.setVisibility(View.VISIBLE);
                break;
            case 2://认证成功
                rlSuccCert.setVisibility(View.VISIBLE);
                break;
            case 3://认证失败
                rlFaildCert.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same pattern as showWhichCert, driven by status_business, which comes from c5.
     */
    private void showWhichBusiness() {
        //c5
        rlSendBusiness.setVisibility(View.GONE);
        rlSuccBusiness.setVisibility(View.GONE);
        rlFaildBusiness.setVisibility(View.GONE);
        rlWaitBusiness.setVisibility(View.GONE);
        switch (status_business) {
            case 0://提交未认证
                rlSendBusiness.setVisibility(View.VISIBLE);
                break;
            case 1://认证中
                rlWaitBusiness.setVisibility(View.VISIBLE);
                break;
            case 2://认证成功
                rlSuccBusiness.setVisibility(View.VISIBLE);
                break;
            case 3://认证失败
                rlFaildBusiness.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same pattern as showWhichCert, driven by status_authorize, which comes from c7.
     */
    private void showWhichAuthorize() {
        //c7
        rlSendAuthorize.setVisibility(View.GONE);
        rlSuccAuthorize.setVisibility(View.GONE);
        rlFaildAuthorize.setVisibility(View.GONE);
        rlWaitAuthorize.setVisibility(View.GONE);
        switch (status_authorize) {
            case 0://提交未认证
                rlSendAuthorize.setVisibility(View.VISIBLE);
                break;
            case 1://认证中
                rlWaitAuthorize.setVisibility(View.VISIBLE);
                break;
            case 2://认证成功
                rlSuccAuthorize.setVisibility(View.VISIBLE);
                break;
            case 3://认证失败
                rlFaildAuthorize.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Swaps the centre content for the success image. Nothing in this class makes llCenter visible
     * again, so the image stays even if a later update drops a row below 2.
     */
    private void success() {
        llCenter.setVisibility(View.GONE);
        ivSuccess.setVisibility(View.VISIBLE);
    }


    /**
     * The flags argument goes to Intent.setFlags rather than into an extra. The FROM extra names
     * this fragment, and CONTENT carries the notice string. The fragment's startActivityForResult
     * returns the result tagged with requestCode.
     */
    private void startPhotoUpload(int flags, String photouploadNotice, int requestCode) {
        Intent intent = new Intent(getActivity(), UploadCertActivity.class);
        intent.putExtra("FROM", "StoreCertFragment");
        intent.setFlags(flags);
        intent.putExtra("CONTENT", photouploadNotice);
        startActivityForResult(intent, requestCode);
    }

}
