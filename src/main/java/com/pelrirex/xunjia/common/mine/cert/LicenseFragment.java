/*
 * Steps a user through a document upload using a prompt, a list of document types, a waiting view,
 * a failure view and a success image, picked by a state code passed to showState. Tapping the
 * prompt or the waiting view cross-fades to the type list. Each type then opens the shared upload
 * screen with its own flags value. A successful upload switches to the waiting state and reveals a
 * start button that opens MainActivity.
 */
package com.pelrirex.xunjia.common.mine.cert;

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

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.customviews.MyScrollView;
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;

public class LicenseFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout typeSelectLayout;
    private RelativeLayout sendCertLayout;
    private ImageView successImage;
    private RelativeLayout failureLayout;
    private RelativeLayout waitingLayout;

    private LinearLayout alertLayout;
    private MyScrollView scrollView;

    /**
     * Last state passed to showState. It starts at 0 while onCreateView hides every layout, so the
     * upload prompt is not visible until showState(0) is called.
     */
    private int currentState = 0;
    private boolean initialized = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lincense, container, false);
        // bindViews must run first, because each later setup step uses the views it binds.
        bindViews();
        hideAllLayouts();
        setupStepButtons();
        bindClickListeners();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();


        // Taken from the activity in onStart, once the activity layout exists; onActivityResult
        // uses both views.
        alertLayout = (LinearLayout) getActivity().findViewById(R.id.llAlert);
        scrollView = (MyScrollView) getActivity().findViewById(R.id.svScroll);

    }


    private void bindViews() {
        typeSelectLayout = (LinearLayout) rootView.findViewById(R.id.llTypeSelect);
        sendCertLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendCert);
        successImage = (ImageView) rootView.findViewById(R.id.ivSuccess);
        failureLayout = (RelativeLayout) rootView.findViewById(R.id.rlfailure);
        waitingLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitting);
    }

    private void setupStepButtons() {
        // Both animations are shared by the two listeners below and declared final so the
        // anonymous classes can capture them.
        final Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        final Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        //待上传点击
        sendCertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeSelectLayout.setVisibility(View.VISIBLE);
                sendCertLayout.startAnimation(fadeOutAnim);
                typeSelectLayout.startAnimation(fadeInAnim);
                // Message 777 hides the prompt 400 ms later, after its fade-out; message 666 below
                // does the same for the waiting view.
                handler.sendEmptyMessageDelayed(777, 400);
            }
        });

        //待审核点击
        waitingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeSelectLayout.setVisibility(View.VISIBLE);
                waitingLayout.startAnimation(fadeOutAnim);
                typeSelectLayout.startAnimation(fadeInAnim);
                handler.sendEmptyMessageDelayed(666, 400);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 777:
                    sendCertLayout.setVisibility(View.GONE);
                    break;
                case 666:
                    waitingLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public void showState(int state) {
        // Layouts are hidden only when the state changes. A repeated call with the same state just
        // shows that layout again and leaves any other visible layout alone. For example, after
        // tapping the prompt the type list shows while the state is still 0, and showState(0) then
        // shows the prompt as well.
        if (currentState != state) {
            hideAllLayouts();
            currentState = state;
        }

        switch (state) {
            case 0:
                sendCertLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                typeSelectLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                successImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                failureLayout.setVisibility(View.VISIBLE);
                break;
            case 4://上传成功...
                waitingLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void hideAllLayouts() {
        typeSelectLayout.setVisibility(View.GONE);
        sendCertLayout.setVisibility(View.GONE);
        successImage.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        // 上传证件照片
        rootView.findViewById(R.id.tvBusnesscard).setOnClickListener(this);
        rootView.findViewById(R.id.tvBusnesscert).setOnClickListener(this);
        rootView.findViewById(R.id.tvLicense).setOnClickListener(this);
        rootView.findViewById(R.id.tvManage_license).setOnClickListener(this);

        rootView.findViewById(R.id.tvStart).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each type button opens the same upload screen with request code 999. The flags value
        // picks the type: 3 for tvManage_license, 6 for tvBusnesscard, 4 for tvBusnesscert and 5
        // for tvLicense.
        Intent intent = new Intent(getActivity(), UploadPhotoCommonActivity.class);
        intent.putExtra("FROM", "LicenseFragment");

        switch (v.getId()) {
            case R.id.tvManage_license:
                intent.setFlags(3);
                break;
            case R.id.tvBusnesscard:
                intent.setFlags(6);
                break;
            case R.id.tvBusnesscert:
                intent.setFlags(4);
                break;
            case R.id.tvLicense:
                intent.setFlags(5);
                break;
            default:
                break;
        }

        startActivityForResult(intent, 999);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 12) {
            ToastHelper.showNormalToastRes(getActivity(), R.string.upload_cert_successed, alertLayout);
            // The explicit hide is needed because showState(4) skips hiding when the state is
            // already 4. After that, the start button is revealed and the activity's scroll view
            // jumps to the bottom.
            hideAllLayouts();
            showState(4);
            rootView.findViewById(R.id.tvStart).setVisibility(View.VISIBLE);
            scrollView.fullScroll(View.FOCUS_DOWN);

        }
    }

}
