/*
 * Shows one combined review status for four documents (c3 to c6) by switching among five views:
 * send, type selection, success image, failed and waiting. onCreateView hides everything and shows
 * the send view. refresh then binds the certificate data held by CertificationActivity, or asks
 * that activity to load it. Tapping send, waiting or replace cross-fades to the type-selection
 * view, whose four buttons open the upload screen with a type number. A result of 12 switches to
 * waiting, scrolls to the bottom and reloads.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.MyScrollView;
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.mine.Certs;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

/**
 * onClick here serves only the four type buttons; the panel taps use their own anonymous
 * listeners.
 */
public class TourismCertFragment extends Fragment implements OnClickListener {

    private View rootView;
    private LinearLayout typeSelectLayout;
    private RelativeLayout sendCertLayout;
    private ImageView successImage;
    private RelativeLayout failureLayout;
    private RelativeLayout waitingLayout;
    private TextView statusText;
    private TextView replaceButton;
    private MyScrollView scrollView;
    /**
     * Mode last passed to showMode or set by a tap: 0 send, 1 type selection, 2 success, 3 failed,
     * 4 waiting.
     */
    private int currentMode = 0;
    public PullToRefreshLayout refreshLayout;
    private LinearLayout alertLayout;

    Animation fadeOutAnim = null;
    Animation fadeInAnim = null;
    /**
     * 认证状态：1 未认证 2 已认证 3 审核失败 4 审核中
     */
    private int certType = 1;
    private boolean isFirst = true;

    public void stopRefresh(boolean reload) {
        refreshLayout.setRefreshComplete();
    }

    /**
     * Hides the view that began fading out 400 ms earlier: 777 the send panel, 555 the failed
     * panel, 666 the waiting panel. Other ids are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
                case 777:
                    sendCertLayout.setVisibility(View.GONE);
                    break;
                case 555:
                    failureLayout.setVisibility(View.GONE);
                    break;
                case 666:
                    waitingLayout.setVisibility(View.GONE);
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tourism,
                container, false);
        findViews();
        initPullToRefresh();
        // Views must be found before anything is hidden or shown. Animations must be loaded before
        // a tap can start a fade. showInitialState then shows the send view.
        hideAllModes();
        initAnimations();
        placeholder();
        showInitialState();
        return rootView;
    }

    /**
     * 刷新界面
     */
    public void refresh() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CertificationActivity certificationActivity = (CertificationActivity) activity;
        // Binds when certs exist or the load state is 0. With null certs, bindCerts returns at
        // once and only the spinner stops.
        if (certificationActivity.certs != null || certificationActivity.getLoadState() == 0) {
            bindCerts(certificationActivity.certs);
            stopRefresh(false);
        } else {
            requestCerts();
        }
    }

    private void requestCerts() {
        // Does nothing, neither spinner nor load, when the view has not been created yet.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            CertificationActivity certificationActivity = (CertificationActivity) getActivity();
            certificationActivity.loadCerts();
        }
    }

    private void showInitialState() {
        // Passes 0, which is outside the documented 1 to 4 range. showMode(0) shows the send view,
        // the status text is left unchanged, and certType becomes 0.
        updateStatus(0);
    }

    private void bindCerts(Certs cert) {

        if (cert == null || cert.data == null) {
            return;
        }

        // Precedence across c3 to c6: any 2 wins, then any 1 (shown as waiting, status 4), then
        // any 3 (failed). For example, c3="3" and c4="1" give waiting. When no field is 1, 2 or 3,
        // the current status is kept.
        if (cert.data.c3.equals("2")
                || cert.data.c4.equals("2")
                || cert.data.c5.equals("2")
                || cert.data.c6.equals("2")
                ) {

            updateStatus(2);
        } else

        if (cert.data.c3.equals("1")
                || cert.data.c4.equals("1")
                || cert.data.c5.equals("1")
                || cert.data.c6.equals("1")
                ) {

            updateStatus(4);
        } else if (cert.data.c3.equals("3")
                || cert.data.c4.equals("3")
                || cert.data.c5.equals("3")
                || cert.data.c6.equals("3")
                ) {

            updateStatus(3);
        }

        // The havecert broadcast goes out on every non-null bind, whichever branch was taken.
        Intent intent = new Intent("havecert");//创建intent对象
        getActivity().sendBroadcast(intent);

        // Listeners are attached only after data arrives, so the panels ignore taps before the
        // first bind.
        setClickListeners();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    private void findViews() {
        typeSelectLayout = (LinearLayout) rootView
                .findViewById(R.id.llTypeSelect);
        sendCertLayout = (RelativeLayout) rootView
                .findViewById(R.id.rlSendCert);
        successImage = (ImageView) rootView.findViewById(R.id.ivSuccess);
        failureLayout = (RelativeLayout) rootView.findViewById(R.id.rlfailure);
        waitingLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitting);

        scrollView = (MyScrollView) rootView.findViewById(R.id.svScroll);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        replaceButton = (TextView) rootView.findViewById(R.id.tvReplaceBtn);
        alertLayout = ((CertificationActivity) getActivity()).getAlertLayout();
    }

    private void initPullToRefresh() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);

        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(scrollView)
                .setup(refreshLayout);
    }

    private void setClickListeners() {
        // Each of the three taps makes the type-selection view visible and records mode 1 without
        // hiding anything. It then cross-fades and posts the handler id that hides the tapped
        // panel 400 ms later.
        sendCertLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                typeSelectLayout.setVisibility(View.VISIBLE);
                currentMode = 1;
                sendCertLayout.startAnimation(fadeOutAnim);
                typeSelectLayout.startAnimation(fadeInAnim);
                handler.sendEmptyMessageDelayed(777, 400);
            }
        });
        waitingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                typeSelectLayout.setVisibility(View.VISIBLE);
                currentMode = 1;
                waitingLayout.startAnimation(fadeOutAnim);
                typeSelectLayout.startAnimation(fadeInAnim);
                handler.sendEmptyMessageDelayed(666, 400);
            }
        });
        replaceButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                typeSelectLayout.setVisibility(View.VISIBLE);
                currentMode = 1;
                // The replace button sits inside the failed panel, so the whole failed panel is
                // faded and later hidden, not just the button.
                failureLayout.startAnimation(fadeOutAnim);
                typeSelectLayout.startAnimation(fadeInAnim);
                handler.sendEmptyMessageDelayed(555, 400);
            }
        });
        rootView.findViewById(R.id.tvBusnesscard).setOnClickListener(this);
        rootView.findViewById(R.id.tvBusnesscert).setOnClickListener(this);
        rootView.findViewById(R.id.tvLicense).setOnClickListener(this);
        rootView.findViewById(R.id.tvManage_license).setOnClickListener(this);
    }

    private void initAnimations() {
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }

    public void showMode(int mode) {
        // Other views are hidden only when the mode changes, so calling with the current mode just
        // re-shows that mode's view. A value outside 0 to 4 hides everything if it differs from
        // the current mode, and shows nothing.
        if (currentMode != mode) {
            hideAllModes();
            currentMode = mode;
        }
        switch (mode) {
            case 0: {
                sendCertLayout.setVisibility(View.VISIBLE);

                break;
            }
            case 1: {
                typeSelectLayout.setVisibility(View.VISIBLE);

                break;
            }
            case 2:
                successImage.setVisibility(View.VISIBLE);

                break;
            case 3:
                failureLayout.setVisibility(View.VISIBLE);

                break;
            case 4: {
                waitingLayout.setVisibility(View.VISIBLE);

                break;
            }


        }
    }

    private void hideAllModes() {
        typeSelectLayout.setVisibility(View.GONE);
        sendCertLayout.setVisibility(View.GONE);
        successImage.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
    }

    private void placeholder() {
    }

    @Override
    public void onClick(View v) {
        // All four buttons share request code 999. Only the type number set as the Intent's flags
        // differs: 6, 4, 5 or 3.
        Intent intent = new Intent(getActivity(),
                UploadPhotoCommonActivity.class);
        intent.putExtra("FROM", "LicenseFragment");
        switch (v.getId()) {
            case R.id.tvBusnesscard: {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tJobAuth", "名片");
                intent.setFlags(6);
                break;
            }
            case R.id.tvBusnesscert: {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tJobAuth", "营业执照");
                intent.setFlags(4);
                break;

            }
            case R.id.tvLicense: {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tJobAuth", "经营许可证");
                intent.setFlags(5);
                break;
            }
            case R.id.tvManage_license: {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tJobAuth", "经理人资格证");
                intent.setFlags(3);
                break;
            }
        }

        startActivityForResult(intent, 999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 12 is handled, and the request code is not checked. The view switches to
        // waiting at once, scrolls to the bottom, and the activity is asked to reload.
        if (resultCode == 12) {
            ToastHelper.showNormalToastRes
                    (getActivity(), R.string.upload_cert_successed, alertLayout);
            CommUtil.logDebug("TourismCertFragment", "llAlert " + alertLayout);
            updateStatus(4);
            scrollView.fullScroll(View.FOCUS_DOWN);
            CertificationActivity certificationActivity = (CertificationActivity) getActivity();
            certificationActivity.loadCerts();
        }
    }

    /**
     * 构造函数
     */
    public static TourismCertFragment newInstance(int position) {
        CommUtil.logDebug("TourismCertFragment", "newInstance");
        TourismCertFragment f = new TourismCertFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("position", position);
        f.setArguments(bdl);
        return f;
    }

    private void updateStatus(int certType) {

        this.certType = certType;

        // Status 1 maps to mode 0 (send); 2, 3 and 4 map to the modes with the same number. Status
        // text is set only for 1 to 4, so other values, such as the 0 from showInitialState, leave
        // it unchanged.
        if (certType == 1) {
            showMode(0);
        } else
            showMode(certType);

        switch (certType) {
            case 1:
                statusText.setText(getResources().getString(R.string.profile_certs_status_uncerted_new));
                statusText.setTextColor(getResources().getColor(R.color.text_cert_grey));
                break;
            case 2:
                statusText.setText(getResources().getString(R.string.profile_certs_status_certed_new));
                statusText.setTextColor(getResources().getColor(R.color.text_cert_green));
                break;
            case 3:
                statusText.setText(getResources().getString(R.string.profile_certs_status_faild));
                statusText.setTextColor(getResources().getColor(R.color.text_cert_red));
                break;
            case 4:
                statusText.setText(getResources().getString(R.string.profile_certs_status_certing));
                statusText.setTextColor(getResources().getColor(R.color.text_cert_grey));
                break;
            default:
                break;
        }

    }

}
