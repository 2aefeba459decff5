/*
 * Shows the real-name certification state of the two ID card sides, each as one of four panels,
 * plus an overall status line. Tapping a side's send, waiting or replace control starts
 * UploadCertActivity for that side and records which side was tapped. When new statuses arrive
 * through updateStatusUI, setStatus saves only the tapped side's status in app preferences, or
 * both if none was tapped. It then reads both back, clears the tap flags and redraws. Preferences
 * therefore hold each side's last saved status between updates, while the fields status_0 and
 * status_1 decide which panels are visible.
 */
package com.pelrirex.xunjia.ui.my.cert.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.api.manager.model.CertsData;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.cert.activity.UploadCertActivity;

import rx.functions.Action1;

public class CertificationFragment extends BaseFuncFragment {
    public static final String TAG = "CertificationFragment";
    /**
     * Message codes the handler uses to hide one side's send panel or failed panel.
     */
    private static final int WHAT_HIDE_SEND_0 = 10;
    private static final int WHAT_HIDE_SEND_1 = 11;
    private static final int WHAT_HIDE_FAILD_0 = 100;
    private static final int WHAT_HIDE_FAILD_1 = 111;


    /**
     * Request codes for a first upload of each side. The replace buttons use the 1001 and 1002
     * pair instead.
     */
    private static final int REQUEST_CODE_IDENTIFICATION_0 = 101;
    private static final int REQUEST_CODE_IDENTIFICATION_1 = 102;
    private static final int REQUEST_CODE_IDENTIFICATION_REPLACE_0 = 1001;
    private static final int REQUEST_CODE_IDENTIFICATION_REPLACE_1 = 1002;
    /**
     * Last displayed status of the front and back side, set in setStatus and read by the showWhich
     * methods.
     */
    private int status_0 = 0;
    private int status_1 = 0;

    private RelativeLayout rlSendObverse, rlWaitObverse, rlFaildObverse, rlSuccObverse;  //正面
    private RelativeLayout rlSendReverse, rlWaitReverse, rlFaildReverse, rlSuccReverse;  //反面
    private RelativeLayout rlObverse, rlReverse;
    private LinearLayout llAlert;
    private TextView tvStatus;
    private TextView tvReverseReplaceBtn, tvObverseReplaceBtn;
    private ImageView ivSuccess;

    //加载Hide 和显示动画
    private Animation alphaAnimation_out = null;
    private Animation alphaAnimation_int = null;

    /**
     * Records which side was tapped last. Each click handler sets exactly one to true, and
     * setStatus clears both at its end, so they decide which side the next update saves.
     */
    private boolean isPhoteUploadFirst = false;
    private boolean isPhoteUploadSecond = false;

    public static CertificationFragment newInstance() {
        return new CertificationFragment();
    }

    @Override
    public void init() {
        initView();
        alphaAnimation_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        alphaAnimation_int = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Both tap flags are false here, so this writes 0 for both sides to preferences and shows
        // the two not-sent panels.
        setStatus(0, 0);
    }

    private void initView() {
        rlSendObverse = findView(R.id.rlSendObverse);
        rlWaitObverse = findView(R.id.rlWaitObverse);
        rlFaildObverse = findView(R.id.rlFaildObverse);
        tvObverseReplaceBtn = findView(R.id.tvObverseReplaceBtn);
        rlSuccObverse = findView(R.id.rlSuccObverse);

        rlSendReverse = findView(R.id.rlSendReverse);
        rlWaitReverse = findView(R.id.rlWaitReverse);
        rlFaildReverse = findView(R.id.rlFaildReverse);
        tvReverseReplaceBtn = findView(R.id.tvReverseReplaceBtn);
        rlSuccReverse = findView(R.id.rlSuccReverse);

        tvStatus = findView(R.id.tvStatus);
        rlObverse = findView(R.id.rlObverse);
        rlReverse = findView(R.id.rlReverse);
        ivSuccess = findView(R.id.ivSuccess);
    }


    @Override
    public void setListener() {
        // The send and waiting panels both start a first upload of the front side, which travels
        // as side 1.
        clickView(rlSendObverse).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                startPhotoUpload(1, "上传 身份证正面， 进行实名认证", REQUEST_CODE_IDENTIFICATION_0);
                isPhoteUploadFirst = true;
                isPhoteUploadSecond = false;
            }
        });
        clickView(rlWaitObverse).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                startPhotoUpload(1, "上传 身份证正面， 进行实名认证", REQUEST_CODE_IDENTIFICATION_0);
                isPhoteUploadFirst = true;
                isPhoteUploadSecond = false;
            }
        });
        clickView(tvObverseReplaceBtn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                startPhotoUpload(1, "上传 身份证正面， 进行实名认证", REQUEST_CODE_IDENTIFICATION_REPLACE_0);
                isPhoteUploadFirst = true;
                isPhoteUploadSecond = false;
            }
        });
        // The back side uses side 2 and the same tip text pattern.
        clickView(rlSendReverse).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                startPhotoUpload(2, "上传 身份证背面， 进行实名认证", REQUEST_CODE_IDENTIFICATION_1);
                isPhoteUploadFirst = false;
                isPhoteUploadSecond = true;
            }
        });
        clickView(rlWaitReverse).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                startPhotoUpload(2, "上传 身份证背面， 进行实名认证", REQUEST_CODE_IDENTIFICATION_1);
                isPhoteUploadFirst = false;
                isPhoteUploadSecond = true;
            }
        });
        clickView(tvReverseReplaceBtn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                startPhotoUpload(2, "上传 身份证背面， 进行实名认证", REQUEST_CODE_IDENTIFICATION_REPLACE_1);
                isPhoteUploadFirst = false;
                isPhoteUploadSecond = true;
            }
        });
    }

    /**
     * The side number replaces the Intent's flags rather than being added to them, and the tip
     * text goes in CONTENT.
     */
    private void startPhotoUpload(int from, String contect, int requestCode) {
        Intent intent = new Intent(getActivity(), UploadCertActivity.class);
        intent.putExtra("FROM", "IdentificationFragment");
        intent.setFlags(from);
        intent.putExtra("CONTENT", contect);
        startActivityForResult(intent, requestCode);
    }

    public void updateStatusUI(CertsData certsData) {
        if (certsData != null) {
            setCerts(certsData);
        }
    }

    private void setCerts(CertsData certs) {
        if (certs != null) {
            // cert1 and cert2 must be numeric strings, because Integer.parseInt throws
            // NumberFormatException for null or other text.
            setStatus(Integer.parseInt(certs.cert1), Integer.parseInt(certs.cert2));
        }
    }

    private void setStatus(int status_0, int status_1) {
        // status: 0 = not sent, 1 = waiting, 2 = success, 3 = failed
        if (isPhoteUploadFirst && !isPhoteUploadSecond) {
            SPHelp.setAppParam("photo_first_check_status", status_0);
            NetWorkLog.d(TAG, "点击了“正面”按钮，重新赋值，1为：" + status_0);
        } else if (!isPhoteUploadFirst && isPhoteUploadSecond) {
            SPHelp.setAppParam("photo_second_check_status", status_1);
            NetWorkLog.d(TAG, "点击了“背面”按钮，重新赋值，2为：" + status_1);
        } else if (!isPhoteUploadFirst && !isPhoteUploadSecond) {
            SPHelp.setAppParam("photo_first_check_status", status_0);
            SPHelp.setAppParam("photo_second_check_status", status_1);
            NetWorkLog.d(TAG, "没有点击按钮，重新赋值，1为：" + status_0 + "，2为：" + status_1);
        } else {
            NetWorkLog.d(TAG, "没有点击按钮，无赋值");
        }

        // The parameters are overwritten with the saved values, so a side that was not stored
        // above shows its earlier status. Example: front tapped, update (3,1), back previously
        // saved as 2, gives front 3 and back 2.
        status_0 = (Integer) SPHelp.getAppParam("photo_first_check_status", 0);
        status_1 = (Integer) SPHelp.getAppParam("photo_second_check_status", 0);
        isPhoteUploadFirst = false;
        isPhoteUploadSecond = false;

        // Copied to the fields because showWhichObverse and showWhichReverse read the fields, not
        // these parameters.
        this.status_0 = status_0;
        this.status_1 = status_1;


        // Checks run in order: both 2 means success, any 3 means failure, both 1 means in
        // progress. Any other mix, such as (2,1) or (1,0), shows not certified.
        if (status_0 == 2 && status_1 == 2) {  //成功
            success();
            tvStatus.setText(getResources().getString(R.string.profile_certs_status_certed_new));  //已认证
            tvStatus.setTextColor(getResources().getColor(R.color.text_cert_green));
        } else if (status_0 == 3 || status_1 == 3) {
            tvStatus.setText(getResources().getString(R.string.profile_certs_status_faild));       //失败
            tvStatus.setTextColor(getResources().getColor(R.color.text_cert_red));
        } else if (status_0 == 1 && status_1 == 1) {
            tvStatus.setText(getResources().getString(R.string.profile_certs_status_certing));      //认证中
            tvStatus.setTextColor(getResources().getColor(R.color.text_cert_grey));
        } else {
            tvStatus.setText(getResources().getString(R.string.profile_certs_status_uncerted_new)); //未认证
            tvStatus.setTextColor(getResources().getColor(R.color.text_cert_grey));
        }

        showWhichObverse();
        showWhichReverse();
    }

    /**
     * Hides all four back panels, then shows the one matching status_1. A value outside 0 to 3
     * leaves all of them hidden.
     */
    private void showWhichReverse() {
        rlSendReverse.setVisibility(View.GONE);
        rlSuccReverse.setVisibility(View.GONE);
        rlFaildReverse.setVisibility(View.GONE);
        rlWaitReverse.setVisibility(View.GONE);

        switch (status_1) {
            case 0:
                rlSendReverse.setVisibility(View.VISIBLE);
                break;
            case 1:
                rlWaitReverse.setVisibility(View.VISIBLE);
                break;
            case 2:
                rlSuccReverse.setVisibility(View.VISIBLE);
                break;
            case 3:
                rlFaildReverse.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Works like showWhichReverse, but for the front panels and status_0.
     */
    private void showWhichObverse() {
        rlSendObverse.setVisibility(View.GONE);
        rlSuccObverse.setVisibility(View.GONE);
        rlFaildObverse.setVisibility(View.GONE);
        rlWaitObverse.setVisibility(View.GONE);

        switch (status_0) {
            case 0:
                rlSendObverse.setVisibility(View.VISIBLE);
                break;
            case 1:
                rlWaitObverse.setVisibility(View.VISIBLE);
                break;
            case 2:
                rlSuccObverse.setVisibility(View.VISIBLE);
                break;
            case 3:
                rlFaildObverse.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces both side containers with the single success image.
     */
    private void success() {
        rlObverse.setVisibility(View.GONE);
        rlReverse.setVisibility(View.GONE);
        ivSuccess.setVisibility(View.VISIBLE);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_identification;
    }

    /**
     * Hides one panel per message code on the main thread, without changing the stored statuses.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_SEND_0:
                    rlSendObverse.setVisibility(View.GONE);
                    break;
                case WHAT_HIDE_SEND_1:
                    rlSendReverse.setVisibility(View.GONE);
                    break;
                case WHAT_HIDE_FAILD_0:
                    rlFaildObverse.setVisibility(View.GONE);
                    break;
                case WHAT_HIDE_FAILD_1:
                    rlFaildReverse.setVisibility(View.GONE);
                    break;
            }
        }
    };

}
