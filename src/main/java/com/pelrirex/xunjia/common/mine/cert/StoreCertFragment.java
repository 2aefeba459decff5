/*
 * Shows three review items side by side, read from c4, c5 and c7. Each has an integer status from
 * 0 to 3 that picks one of four panels (send, waiting, success, failed), and the three statuses
 * together set a summary line. onCreateView finds the views, wires pull-to-refresh and draws all
 * three sections in status 0. refresh then either binds the certificate data held by
 * CertificationActivity or asks that activity to load it. Tapping a send, waiting or replace
 * control opens the upload screen; a successful result cross-fades that section to its waiting
 * panel, hides the old panel through a delayed Handler message, and asks the activity to reload.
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

public class StoreCertFragment extends Fragment implements OnClickListener {

    private boolean initialized = false;
    private View rootView;
    private int position;
    private TextView authorizeReplaceButton;

    private LinearLayout mainLayout;
    private LinearLayout alertLayout;
    private TextView businessReplaceButton;
    private TextView certReplaceButton;
    private boolean loaded = false;
    private LinearLayout centerLayout;
    private TextView statusText;
    private ImageView successImage;

    private RelativeLayout shadeLayout;
    private TextView tipButton;
    private RelativeLayout tipsLayout;

    public PullToRefreshLayout refreshLayout;
    private MyScrollView scrollView;

    private RelativeLayout sendCertLayout = null;
    private RelativeLayout waitCertLayout = null;
    private RelativeLayout failedCertLayout = null;
    private RelativeLayout succCertLayout = null;
    /**
     * certStatus, businessStatus and authorizeStatus hold the last values passed to updateStatus.
     * The update*Layout methods read these fields, so they must be assigned before those methods
     * run.
     */
    private int certStatus = 0;

    private RelativeLayout sendBusinessLayout = null;
    private RelativeLayout waitBusinessLayout = null;
    private RelativeLayout failedBusinessLayout = null;
    private RelativeLayout succBusinessLayout = null;
    private int businessStatus = 0;


    private RelativeLayout sendAuthorizeLayout = null;
    private RelativeLayout waitAuthorizeLayout = null;
    private RelativeLayout failedAuthorizeLayout = null;
    private RelativeLayout succAuthorizeLayout = null;
    private int authorizeStatus = 0;

    private Animation fadeOutAnim = null;
    private Animation fadeInAnim = null;

    private void bindCerts(Certs cert){
        if(cert == null || cert.data == null){
            return;
        }

        // Each status is parsed from a decimal string; a value that is not an integer makes
        // parseInt throw NumberFormatException. Click listeners are attached only here, so the
        // panels ignore taps until data has been bound once.
        int certs = Integer.parseInt(cert.data.c4);
        int business = Integer.parseInt(cert.data.c5);
        int authorize = Integer.parseInt(cert.data.c7);
        updateStatus(certs, business, authorize);
        setClickListeners();
    }

    /**
     * 停止刷新
     */
    public void stopRefresh(boolean reload) {
        refreshLayout.setRefreshComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommUtil.logDebug("StoreCertFragment", "onCreate");
        // Reads the value stored by newInstance; a fragment created without an arguments Bundle
        // fails here with a NullPointerException.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        CommUtil.logDebug("StoreCertFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_store_cert, null);
        // findViews must run first because every later step uses its fields. initAnimations ends
        // by calling updateStatus, which touches all twelve panels and the status text.
        findViews();
        initPullToRefresh();
        initAnimations();
        return rootView;
    }


    /**
     * 刷新界面
     */
    public void refresh() {
        Activity activity = getActivity();
        // Returns early when the fragment is detached or its activity is closing, because the cast
        // and resource lookups below need a live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CertificationActivity certificationActivity = (CertificationActivity) activity;
        // Binds when the activity already holds certs, and also when its load state is 0 even
        // though certs is null. In that case bindCerts returns at once, so the call only stops the
        // spinner. Any other state starts a new load.
        if (certificationActivity.certs != null || certificationActivity.getLoadState() == 0) {
            bindCerts(certificationActivity.certs);
            stopRefresh(false);
        } else {
            requestCerts();
        }
    }

    private void requestCerts() {
        // Shows the spinner before asking CertificationActivity to load. The spinner stays until
        // stopRefresh is called.
        refreshLayout.setRefreshing(true);
        CertificationActivity certificationActivity = (CertificationActivity) getActivity();
        certificationActivity.loadCerts();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * 构造函数
     */
    public static StoreCertFragment newInstance(int position) {
        CommUtil.logDebug("StoreCertFragment", "newInstance");
        StoreCertFragment f = new StoreCertFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("position", position);
        f.setArguments(bdl);
        return f;
    }

    private void findViews() {

        scrollView = (MyScrollView) rootView.findViewById(R.id.svScroll);
        shadeLayout = (RelativeLayout) rootView.findViewById(R.id.rlShade);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llMain);
        tipsLayout = (RelativeLayout) rootView.findViewById(R.id.rlTips);

        sendCertLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendCert);
        waitCertLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitCert);
        failedCertLayout = (RelativeLayout) rootView.findViewById(R.id.rlFaildCert);
        certReplaceButton = (TextView) rootView.findViewById(R.id.tvCertReplaceBtn);
        succCertLayout = (RelativeLayout) rootView.findViewById(R.id.rlSuccCert);


        sendBusinessLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendBusiness);
        waitBusinessLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitBusiness);
        failedBusinessLayout = (RelativeLayout) rootView.findViewById(R.id.rlFaildBusiness);
        businessReplaceButton = (TextView) rootView.findViewById(R.id.tvBusinessReplaceBtn);
        succBusinessLayout = (RelativeLayout) rootView.findViewById(R.id.rlSuccBusiness);



        sendAuthorizeLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendAuthorize);
        waitAuthorizeLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitAuthorize);
        failedAuthorizeLayout = (RelativeLayout) rootView.findViewById(R.id.rlFaildAuthorize);
        authorizeReplaceButton = (TextView) rootView.findViewById(R.id.tvAuthorizeReplaceBtn);
        succAuthorizeLayout = (RelativeLayout) rootView.findViewById(R.id.rlSuccAuthorize);

        centerLayout = (LinearLayout) rootView.findViewById(R.id.llCenter);
        successImage = (ImageView) rootView.findViewById(R.id.ivSuccess);

        // The alert area belongs to the hosting CertificationActivity, so this must run while the
        // fragment is attached. The upload-success toast is placed in it.
        alertLayout = ((CertificationActivity) getActivity()).getAlertLayout();
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
    }

    private void showSuccessIcon() {
        centerLayout.setVisibility(View.GONE);
        successImage.setVisibility(View.VISIBLE);
    }

    private void setClickListeners() {
        // Success and failed panels get no listener. In the failed state, only the replace button
        // inside that panel reacts.
        sendCertLayout.setOnClickListener(this);
        waitCertLayout.setOnClickListener(this);
        certReplaceButton.setOnClickListener(this);

        sendBusinessLayout.setOnClickListener(this);
        waitBusinessLayout.setOnClickListener(this);
        businessReplaceButton.setOnClickListener(this);

        sendAuthorizeLayout.setOnClickListener(this);
        waitAuthorizeLayout.setOnClickListener(this);
        authorizeReplaceButton.setOnClickListener(this);

    }


    private void updateTip() {

        CertificationActivity act = (CertificationActivity) getActivity();
        // When the activity reports the tip as not yet shown, the shade overlay is sized and
        // armed; otherwise the tips area is removed.
        if (!act.isTipShown()) {
            showTip();
        } else {
            tipsLayout.setVisibility(View.GONE);
        }

    }

    private void initAnimations() {
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Besides loading the fades, this draws the default state. updateStatus(0,0,0) shows the
        // three send panels and, because no other rule matches, the grey not-certified summary.
        initialized = true;
        updateTip();
        updateStatus(0, 0, 0);
    }

    private void showTip() {
        // Measuring with UNSPECIFIED specs gives the main block's full natural size, not a size
        // limited by the screen. The shade gets that width and that height plus 90 dp, so it
        // covers the whole scrolling content.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mainLayout.measure(width, height);
        width = mainLayout.getMeasuredWidth();
        height = mainLayout.getMeasuredHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                height + CommUtil.dpToPx(getActivity(), 90.0F));
        shadeLayout.setLayoutParams(params);
        // Alpha 150 of 255 leaves the background partly see-through. Making the shade clickable
        // lets it take the touches meant for the controls beneath it.
        shadeLayout.getBackground().setAlpha(150);
        shadeLayout.setClickable(true);
        tipButton = (TextView) rootView
                .findViewById(R.id.tvTipBtn);
        // Dismissal is left to CertificationActivity.onTipClicked; nothing in this fragment hides
        // the tip.
        tipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CertificationActivity) getActivity()).onTipClicked();
            }
        });
    }


    private void initPullToRefresh() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);

        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(scrollView)
                .setup(refreshLayout);
    }

    private void updateStatus(int certs, int business, int authorize) {
        certStatus = certs;
        businessStatus = business;
        authorizeStatus = authorize;

        // Summary precedence: all three at 2 gives success; otherwise any 3 gives failed;
        // otherwise all three at 1 gives in-review. Every other mix falls to the grey
        // not-certified text. For example (2,1,2) shows not-certified and (2,3,1) shows failed.
        if (certs == 2 && business == 2 && authorize == 2) {
            showSuccessIcon();
            statusText.setText(getResources().getString(R.string.profile_certs_status_certed_new));
            statusText.setTextColor(getResources().getColor(R.color.text_cert_green));
        } else if (certs == 3 || business == 3 || authorize == 3) {
            statusText.setText(getResources().getString(R.string.profile_certs_status_faild));
            statusText.setTextColor(getResources().getColor(R.color.text_cert_red));

        } else if (certs == 1 && business == 1 && authorize == 1) {
            //全部在审核
            statusText.setText(getResources().getString(
                    R.string.profile_certs_status_certing));
            statusText.setTextColor(getResources().getColor(R.color.text_cert_grey));
        } else {
            //不等情况，审核未全通过
            statusText.setText(getResources().getString(R.string.profile_certs_status_uncerted_new));
            statusText.setTextColor(getResources().getColor(R.color.text_cert_grey));
        }

        updateCertLayout();
        updateBusinessLayout();
        updateAuthorizeLayout();
    }

    private void updateCertLayout() {
        // All four panels are hidden first, so exactly one stays visible for statuses 0 to 3. Any
        // other value leaves the section empty.
        sendCertLayout.setVisibility(View.GONE);
        succCertLayout.setVisibility(View.GONE);
        failedCertLayout.setVisibility(View.GONE);
        waitCertLayout.setVisibility(View.GONE);

        switch (certStatus) {
            case 0:
                sendCertLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                waitCertLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                succCertLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                failedCertLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateBusinessLayout() {
        // Same rule as updateCertLayout, applied to the business panels.
        sendBusinessLayout.setVisibility(View.GONE);
        succBusinessLayout.setVisibility(View.GONE);
        failedBusinessLayout.setVisibility(View.GONE);
        waitBusinessLayout.setVisibility(View.GONE);

        switch (businessStatus) {
            case 0:
                sendBusinessLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                waitBusinessLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                succBusinessLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                failedBusinessLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateAuthorizeLayout() {
        // Same rule again, applied to the authorize panels.
        sendAuthorizeLayout.setVisibility(View.GONE);
        succAuthorizeLayout.setVisibility(View.GONE);
        failedAuthorizeLayout.setVisibility(View.GONE);
        waitAuthorizeLayout.setVisibility(View.GONE);

        switch (authorizeStatus) {
            case 0:
                sendAuthorizeLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                waitAuthorizeLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                succAuthorizeLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                failedAuthorizeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Created without a Looper argument, so messages run on the thread that constructs the
     * fragment. Ids 1, 2 and 3 hide a section's send panel, and 10, 20 and 30 hide its failed
     * panel; switchLayout posts them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    sendCertLayout.setVisibility(View.GONE);
                    break;
                case 10:
                    failedCertLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    sendBusinessLayout.setVisibility(View.GONE);
                    break;
                case 20:
                    failedBusinessLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    sendAuthorizeLayout.setVisibility(View.GONE);
                    break;
                case 30:
                    failedAuthorizeLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private void switchLayout(View showView, View gonView, int msgId) {
        // The new panel becomes visible at once and fades in while the old one fades out. The old
        // panel stays VISIBLE until the handler sets it GONE 400 ms later.
        showView.setVisibility(View.VISIBLE);
        gonView.startAnimation(fadeOutAnim);
        showView.startAnimation(fadeInAnim);

        handler.sendEmptyMessageDelayed(msgId, 400);
    }

    @Override
    public void onClick(View v) {
        // Send and waiting panels open the upload screen with request codes 10, 20 and 30; replace
        // buttons use 101, 202 and 303. The first argument, 4, 5 or 7, is the section's type
        // number.
        switch (v.getId()) {
            case R.id.rlSendCert:
            case R.id.rlWaitCert: {
                startUpload(4, 10);
                break;
            }
            case R.id.tvCertReplaceBtn: {
                startUpload(4, 101);
                break;
            }
            case R.id.rlSendBusiness:
            case R.id.rlWaitBusiness: {
                startUpload(5, 20);
                break;
            }
            case R.id.tvBusinessReplaceBtn: {
                startUpload(5, 202);
                break;
            }

            case R.id.rlSendAuthorize: {
                // Logs the analytics event and then falls into the next case, so it uploads
                // exactly as the waiting panel does.
                AnalyticsUtils.onEventWithLabel(getActivity(), "tJobAuth", 	"企业授权书");
            }//有代码，无break
            case R.id.rlWaitAuthorize: {
                startUpload(7, 30);
                break;
            }
            case R.id.tvAuthorizeReplaceBtn: {
                startUpload(7, 303);
                break;
            }
            default:
                break;
        }
    }

    private void startUpload(int flags, int reqCode) {
        // The type number travels as the Intent's flags value, and FROM names this fragment. The
        // request code comes back in onActivityResult.
        Intent intent = new Intent(getActivity(),
                UploadPhotoCommonActivity.class);
        intent.putExtra("FROM", "StoreCertFragment");
        intent.setFlags(flags);
        startActivityForResult(intent, reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 12 counts as a finished upload; any other result, including cancel,
        // changes nothing.
        if (resultCode != 12)
            return;

        ToastHelper.showNormalToastRes
                (getActivity(), R.string.upload_cert_successed, alertLayout);

        // The request code picks which panel fades to waiting: 10, 20 and 30 replace the send
        // panel, and 101, 202 and 303 replace the failed panel. Unknown codes skip the animation
        // but still reach the reload below.
        switch (requestCode) {
            case 10: {
                switchLayout(waitCertLayout, sendCertLayout, 1);
                break;
            }
            case 101: {
                switchLayout(waitCertLayout, failedCertLayout, 10);
                break;
            }

            case 20: {
                switchLayout(waitBusinessLayout, sendBusinessLayout, 2);
                break;
            }
            case 202: {
                switchLayout(waitBusinessLayout, failedBusinessLayout, 20);
                break;
            }

            case 30: {

                switchLayout(waitAuthorizeLayout, sendAuthorizeLayout, 3);
                break;
            }
            case 303: {
                switchLayout(waitAuthorizeLayout, failedAuthorizeLayout, 30);
                break;
            }

            default:
                break;
        }
        ((CertificationActivity) getActivity()).loadCerts();

    }
}
