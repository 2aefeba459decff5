/*
 * Shows the account's certification state as one of five layouts, lets the user pick a certificate
 * type, and opens the upload screen for that type. onCreateView looks up the views, hides them all
 * and wires the taps. onActivityCreated then fetches the alert bar and scroll view from the
 * hosting activity, which onActivityResult needs later. showStatus switches the visible layout and
 * records the status in currentStatus, while the two tap handlers in initAnimations swap layouts
 * with a fade and remove the old one later through uiHandler. A successful upload result moves the
 * screen to the waiting state and reveals the start button.
 */
package com.pelrirex.xunjia.fragment.cert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrirex.xunjia.MainActivityNew;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.views.MyScrollView;

public class LicenseFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout typeSelectLayout;    // 类型选择
    private RelativeLayout sendCertLayout; // 未认证
    private ImageView successImage;

    private RelativeLayout failureLayout; // 认证失败

    private RelativeLayout waitingLayout;  // 认证等待

    /**
     * Holds the last status passed to showStatus and starts at 0. The tap handlers in
     * initAnimations change visibility without updating it, so it can differ from what is on
     * screen.
     */
    private int currentStatus = 0;

    /**
     * Both views come from the hosting activity, not from rootView. They stay null until j runs
     * from onActivityCreated.
     */
    private LinearLayout alertLayout;
    private MyScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lincense, container,
                false);
        // initViews must run first, because hideAllViews, initAnimations and showStatus all
        // dereference the fields it sets.
        initViews();
        // Every state layout starts hidden, and nothing shows until showStatus is called.
        hideAllViews();
        initAnimations();
        initClickListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        j();
    }

    /**
     * Looks the views up through getActivity, so it needs the fragment attached to an activity
     * whose layout holds llAlert and svScroll.
     */
    public void j() {
        alertLayout = (LinearLayout) getActivity().findViewById(R.id.llAlert);
        scrollView = (MyScrollView) getActivity().findViewById(R.id.svScroll);
    }

    private void initViews() {
        typeSelectLayout = (LinearLayout) rootView.findViewById(R.id.llTypeSelect);
        sendCertLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendCert);
        successImage = (ImageView) rootView.findViewById(R.id.ivSuccess);
        failureLayout = (RelativeLayout) rootView.findViewById(R.id.rlfailure);
        waitingLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitting);
    }

    private boolean firstShow = true;

    private void initAnimations() {
        // Both animations are loaded once and shared by the two tap handlers below.
        final Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        final Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        sendCertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is made visible before its fade-in starts. The tapped layout stays in
                // place while it fades out, and message 777 sets it to GONE 400 ms later.
                typeSelectLayout.setVisibility(View.VISIBLE);
                sendCertLayout.startAnimation(fadeOutAnim);
                typeSelectLayout.startAnimation(fadeInAnim);
                uiHandler.sendEmptyMessageDelayed(777, 400);
            }
        });
        waitingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same swap as above for the waiting layout, which message 666 removes after 400
                // ms.
                typeSelectLayout.setVisibility(View.VISIBLE);
                waitingLayout.startAnimation(fadeOutAnim);
                typeSelectLayout.startAnimation(fadeInAnim);
                uiHandler.sendEmptyMessageDelayed(666, 400);

            }
        });
    }

    // Hides the faded-out layout once its animation has run
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only codes 666 and 777, sent from initAnimations, are handled; any other what value
            // is ignored. The handler uses the no-argument constructor, so it runs on the Looper
            // of the thread that builds the fragment.
            switch (msg.what) {
                case 666:
                    waitingLayout.setVisibility(View.GONE);
                    break;
                case 777:
                    sendCertLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public void showStatus(int status) {
        // Everything is hidden only when the status changes. Repeating the current status just
        // re-shows its layout and leaves any other visible layout alone. For example, with
        // currentStatus 0, showStatus(4) hides all five layouts, stores 4 and shows waitingLayout.
        if (currentStatus != status) {
            hideAllViews();
            currentStatus = status;
        }
        switch (status) {
            case 0:
                //未认证
                sendCertLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                //类型选择
                typeSelectLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                //认证成功
                successImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                //认证失败
                failureLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                //认证中
                waitingLayout.setVisibility(View.VISIBLE);
                break;
            // A status outside 0 to 4 shows nothing, but if it differs from the current one it
            // still hides every layout and is stored.
            default:
                break;
        }
    }

    private void hideAllViews() {
        typeSelectLayout.setVisibility(View.GONE);
        sendCertLayout.setVisibility(View.GONE);    // 未认证
        successImage.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
    }

    private void initClickListeners() {
        // The four type links share this fragment's onClick, which tells them apart by view id.
        rootView.findViewById(R.id.tvBusnesscard).setOnClickListener(this);
        rootView.findViewById(R.id.tvBusnesscert).setOnClickListener(this);
        rootView.findViewById(R.id.tvLicense).setOnClickListener(this);
        rootView.findViewById(R.id.tvManage_license).setOnClickListener(this);
        // tvStart opens MainActivityNew and is only made visible after a successful upload result.
        rootView.findViewById(R.id.tvStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainActivityNew.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(),
                UploadPhotoCommonActivity.class);
        // The FROM extra names this fragment to the upload screen.
        intent.putExtra("FROM", "LicenseFragment");
        // The certificate type is passed to the upload screen through the intent flags
        switch (v.getId()) {
            case R.id.tvBusnesscard:
                // tvBusnesscard gives 6, tvBusnesscert 4, tvLicense 5 and tvManage_license 3. An
                // id not listed keeps the Intent's default flags of zero.
                intent.setFlags(6);
                break;
            case R.id.tvBusnesscert:
                intent.setFlags(4);
                break;
            case R.id.tvLicense:
                intent.setFlags(5);
                break;
            case R.id.tvManage_license:
                intent.setFlags(3);
                break;
        }
        // onActivityResult never checks request code 999; only the result code decides.
        startActivityForResult(intent, 999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 12 counts as a successful upload, so any other code leaves the screen
        // unchanged.
        if (resultCode == 12) {
            AlertUtil.showAlert(getActivity(), R.string.upload_cert_successed, alertLayout);
            // This explicit hide is needed because showStatus(4) hides nothing when currentStatus
            // is already 4. Without it, a type picker shown by a tap handler would stay visible.
            hideAllViews();
            showStatus(4);
            rootView.findViewById(R.id.tvStart).setVisibility(View.VISIBLE);
            scrollView.fullScroll(View.FOCUS_DOWN);//自动滚到scrollview最低部
        }
    }
}
