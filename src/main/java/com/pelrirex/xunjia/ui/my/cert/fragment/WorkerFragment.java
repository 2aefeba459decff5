/*
 * Shows a certification-status screen built from five stacked panels (send-cert, type-select,
 * success, failure, waiting), exactly one of which is meant to be visible. init finds the views,
 * hides everything, loads the fade animations and shows the send-cert panel. updateStatusUI turns
 * a CertsData result into a status, and setStatus turns that status into a visible panel and a
 * coloured status label. Tapping the send-cert, waiting or replace controls cross-fades to the
 * type-select panel and uses the Handler to hide the old panel 400 ms later. Each certificate type
 * in that panel opens UploadCertActivity for a result.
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
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.cert.activity.UploadCertActivity;

import rx.functions.Action1;

public class WorkerFragment extends BaseFuncFragment {

    private static final String TAG = "WorkerFragment";
    public static final int REQUEST_CODE_LICENSE = 999;
    private View vMain;
    /**
     * Index of the panel currently treated as shown. showModule compares against it to decide
     * whether to hide everything first, and the click handlers set it to TYPESELECT directly
     * because they change visibility by hand.
     */
    private int currentIndex = 0;
    /**
     * Panel indices for showModule. SUCCESS, FAILD and WAITTING double as status codes, and the
     * cases 1 to 4 in setStatus match these values.
     */
    public static final int SENDCERT = 0;
    public static final int TYPESELECT = 1;
    public static final int SUCCESS = 2;
    public static final int FAILD = 3;
    public static final int WAITTING = 4;

    private LinearLayout llTypeSelect;
    private RelativeLayout rlSendCert;
    private ImageView ivSuccess;
    private RelativeLayout rlfailure;
    private TextView tvReplaceBtn;
    private RelativeLayout rlWaitting;
    private TextView tvStatus;
    private int mPosition;
    private String content;
    Animation alphaAnimation_out = null;
    Animation alphaAnimation_int = null;
    /**
     * Last value passed to setStatus; init replaces the starting 1 with SENDCERT.
     */
    private int status = 1;

    public static WorkerFragment newInstance() {
        return new WorkerFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tourism;
    }

    @Override
    public void init() {
        // Views must be found before hideAllModule and setStatus dereference them, and the
        // animations must be loaded before any click handler plays them.
        initView();
        hideAllModule();
        setAnimation();
        setStatus(SENDCERT);
    }

    private void initView() {
        llTypeSelect = (LinearLayout) findView(R.id.llTypeSelect);
        rlSendCert = (RelativeLayout) findView(R.id.rlSendCert);
        ivSuccess = (ImageView) findView(R.id.ivSuccess);
        rlfailure = (RelativeLayout) findView(R.id.rlfailure);
        rlWaitting = (RelativeLayout) findView(R.id.rlWaitting);
        tvStatus = (TextView) findView(R.id.tvStatus);
        tvReplaceBtn = (TextView) findView(R.id.tvReplaceBtn);
    }

    @Override
    public void setListener() {
        // The type-select panel is made visible at once so it can fade in over the send-cert
        // panel. The send-cert panel stays visible during its fade-out and is only set to GONE
        // when the delayed WHAT_HIDE_SEND message arrives.
        clickView(rlSendCert).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                llTypeSelect.setVisibility(View.VISIBLE);
                currentIndex = TYPESELECT;
                rlSendCert.startAnimation(alphaAnimation_out);
                llTypeSelect.startAnimation(alphaAnimation_int);
                handler.sendEmptyMessageDelayed(WHAT_HIDE_SEND, 400);
            }
        });
        // Same cross-fade as the send-cert tap, starting from the waiting panel, which
        // WHAT_HIDE_WAITTING hides after the delay.
        clickView(rlWaitting).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                llTypeSelect.setVisibility(View.VISIBLE);
                currentIndex = TYPESELECT;
                rlWaitting.startAnimation(alphaAnimation_out);
                llTypeSelect.startAnimation(alphaAnimation_int);
                handler.sendEmptyMessageDelayed(WHAT_HIDE_WAITTING, 400);
            }
        });
        // Same cross-fade again, starting from the failure panel, which WHAT_HIDE_FAILD hides
        // after the delay.
        clickView(tvReplaceBtn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                llTypeSelect.setVisibility(View.VISIBLE);
                currentIndex = TYPESELECT;
                rlfailure.startAnimation(alphaAnimation_out);
                llTypeSelect.startAnimation(alphaAnimation_int);
                handler.sendEmptyMessageDelayed(WHAT_HIDE_FAILD, 400);
            }
        });
        // Each of the four certificate buttons starts UploadCertActivity with the same request
        // code and FROM tag. Only the prompt text and the flags value differ, and the flags value
        // is distinct per button (6, 4, 5, 3).
        clickView(findView(R.id.tvBusnesscard)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Intent intent = new Intent(getActivity(), UploadCertActivity.class);
                intent.putExtra("FROM", "LicenseFragment");
                intent.putExtra("CONTENT", "上传 旅行社工作名片 进行从业资质认证");
                intent.setFlags(6);
                startActivityForResult(intent, REQUEST_CODE_LICENSE);
            }
        });
        clickView(findView(R.id.tvBusnesscert)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Intent intent = new Intent(getActivity(), UploadCertActivity.class);
                intent.putExtra("FROM", "LicenseFragment");
                intent.putExtra("CONTENT", "上传 旅行社营业执照（副本） 进行从业资质认证");
                intent.setFlags(4);
                startActivityForResult(intent, REQUEST_CODE_LICENSE);
            }
        });
        clickView(findView(R.id.tvLicense)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Intent intent = new Intent(getActivity(), UploadCertActivity.class);
                intent.putExtra("FROM", "LicenseFragment");
                intent.putExtra("CONTENT", "上传 经营许可证（备案登记证） 进行从业资质认证");
                intent.setFlags(5);
                startActivityForResult(intent, REQUEST_CODE_LICENSE);
            }
        });
        clickView(findView(R.id.tvManage_license)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Intent intent = new Intent(getActivity(), UploadCertActivity.class);
                intent.putExtra("FROM", "LicenseFragment");
                intent.putExtra("CONTENT", "上传 旅行社（总）经理资格证 进行从业资质认证");
                intent.setFlags(3);
                startActivityForResult(intent, REQUEST_CODE_LICENSE);
            }
        });
    }

    /**
     * What codes for the delayed hides, one per panel that can be cross-faded away; handleMessage
     * maps each code to its panel.
     */
    private final static int WHAT_HIDE_SEND = 777;
    private final static int WHAT_HIDE_FAILD = 555;
    private final static int WHAT_HIDE_WAITTING = 666;

    /**
     * Created without a Looper argument, so messages are handled on the looper of the thread that
     * builds the fragment. Unknown what codes fall into the default branch and are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_SEND:
                    rlSendCert.setVisibility(View.GONE);
                    break;
                case WHAT_HIDE_FAILD:
                    rlfailure.setVisibility(View.GONE);
                    break;
                case WHAT_HIDE_WAITTING:
                    rlWaitting.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets all five panels to GONE; callers then make a single panel visible again.
     */
    private void hideAllModule() {
        llTypeSelect.setVisibility(View.GONE);
        rlSendCert.setVisibility(View.GONE);
        ivSuccess.setVisibility(View.GONE);
        rlfailure.setVisibility(View.GONE);
        rlWaitting.setVisibility(View.GONE);
    }

    private void setAnimation() {
        alphaAnimation_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        alphaAnimation_int = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }


    public void updateStatusUI(CertsData data) {
        setCerts(data);
    }

    private void setCerts(CertsData data) {
        // Both guards return without touching the UI: with no activity attached the view work and
        // resources are unavailable, and with null data there is nothing to show.
        if (getActivity() == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // Values are checked across c3 to c6 in a fixed order: any "2" wins, then any "1", then
        // any "3". For example c3="3" and c4="1" give WAITTING. If no field holds one of these
        // values, the current status and panel stay as they are.
        if (data.c3.equals("2") || data.c4.equals("2") || data.c5.equals("2") || data.c6.equals("2")) {
            setStatus(SUCCESS);
        } else if (data.c3.equals("1") || data.c4.equals("1") || data.c5.equals("1") || data.c6.equals("1")) {
            setStatus(WAITTING);
        } else if (data.c3.equals("3") || data.c4.equals("3") || data.c5.equals("3") || data.c6.equals("3")) {
            setStatus(FAILD);
        }
    }


    private void setStatus(int mStatus) {
        status = mStatus;
        // Status 1 equals TYPESELECT, but here it shows the send-cert panel instead. Every other
        // value is used directly as a panel index.
        if (status == 1) {
            showModule(SENDCERT);
        } else {
            showModule(mStatus);
        }
        // Only statuses 1 to 4 change the label text and colour. SENDCERT (0) leaves tvStatus as
        // it was.
        switch (mStatus) {
            case 1:
                tvStatus.setText(getResources().getString(R.string.profile_certs_status_uncerted_new));
                tvStatus.setTextColor(getResources().getColor(R.color.text_cert_grey));
                break;
            case 2:
                tvStatus.setText(getResources().getString(R.string.profile_certs_status_certed_new));
                tvStatus.setTextColor(getResources().getColor(R.color.text_cert_green));
                break;
            case 3:
                tvStatus.setText(getResources().getString(R.string.profile_certs_status_faild));
                tvStatus.setTextColor(getResources().getColor(R.color.text_cert_red));
                break;
            case 4:
                tvStatus.setText(getResources().getString(R.string.profile_certs_status_certing));
                tvStatus.setTextColor(getResources().getColor(R.color.text_cert_grey));
                break;
            default:
                break;
        }
    }


    public void showModule(int index) {
        // Panels are reset only when the index changes. Repeating the current index just sets its
        // panel visible again, so panels made visible elsewhere are not hidden.
        if (currentIndex != index) {
            hideAllModule();
            currentIndex = index;
        }
        switch (index) {
            case SENDCERT:
                rlSendCert.setVisibility(View.VISIBLE);
                break;
            case TYPESELECT:
                llTypeSelect.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                ivSuccess.setVisibility(View.VISIBLE);
                break;
            case FAILD:
                rlfailure.setVisibility(View.VISIBLE);
                break;
            case WAITTING:
                rlWaitting.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
