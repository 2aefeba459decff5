/*
 * Shows the review state of the front and back identity photos and lets the user open the upload
 * screen for either side. Each side has a code: 0 upload pending, 1 under review, 2 passed, 3
 * failed. The host CertificationGuideActivity owns the certificate data, and loadCertStatus either
 * applies its cached certs or starts a pull-to-refresh and asks the host to request them.
 * updateCertStatus merges the incoming codes with those saved in AppPrefs, guided by which side
 * was last tapped, and then redraws the status text and both panels. When an upload returns
 * success, that side's panel cross-fades to its review layout and the host is asked for fresh
 * certs.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.app.Activity;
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
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.MyScrollView;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.mine.Certs;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

public class IdentificationGFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    public PullToRefreshLayout refreshLayout;
    // 认证状态文字
    private TextView statusText;

    // ScrollView
    private MyScrollView scrollView;

    // 中间图片
    private ImageView successImage;

    // 提示布局
    private LinearLayout alertLayout;

    // 正面布局
    private RelativeLayout obverseLayout;
    // 发送照片布局
    private RelativeLayout sendObverseLayout;
    // 照片审核中
    private RelativeLayout waitObverseLayout;
    // 审核失败
    private RelativeLayout failedObverseLayout;
    /**
     * Click target for replacing a failed front photo; setClickListeners registers this view
     * rather than failedObverseLayout.
     */
    private TextView obverseReplaceButton;
    // 审核通过
    private RelativeLayout succObverseLayout;

    // 反面布局
    private RelativeLayout reverseLayout;
    // 发送照片布局
    private RelativeLayout sendReverseLayout;
    // 照片审核中
    private RelativeLayout waitReverseLayout;
    // 审核失败
    private RelativeLayout failedReverseLayout;
    private TextView reverseReplaceButton;
    // 审核通过
    private RelativeLayout succReverseLayout;

    /**
     * Code currently drawn for each side, read by updateObverseView and updateReverseView: 0
     * upload pending, 1 under review, 2 passed, 3 failed. Any other value leaves all four layouts
     * of that side hidden.
     */
    private int obverseState = 0;  // 正面审核状态
    private int reverseState = 0;  // 反面审核状态

    // 更新图片的动画：显示与隐藏
    private Animation fadeOutAnimation = null;
    /**
     * Both are loaded in loadAnimations and shared by the two sides in playFlipAnimation; they
     * stay null until onCreateView has run.
     */
    private Animation fadeInAnimation = null;

    // 标记是否点击了图片
    private boolean obverseClicked = false;
    /**
     * onClick sets exactly one of these just before opening the upload screen. updateCertStatus
     * reads them to decide which saved codes to overwrite, then clears both.
     */
    private boolean reverseClicked = false;

    /**
     * Stores the position under the "position" key of the fragment arguments, which are kept when
     * the fragment is recreated.
     */
    public static IdentificationGFragment newInstance(int position) {
        CommUtil.logDebug("IdentificationFragment", "newInstance");
        IdentificationGFragment fragment = new IdentificationGFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 刷新完成后调用
     *
     * @param status 未使用
     */
    public void refreshCertification(boolean status) {
        // Ends the pull-to-refresh indicator; the flag is ignored.
        refreshLayout.setRefreshComplete();
    }

    /**
     * 加载认证状态
     */
    public void loadCertStatus() {
        // Does nothing once the host is gone or finishing, because the casts and view updates
        // below need a live CertificationGuideActivity.
        Activity activity = getActivity();
        if (null != activity && !activity.isFinishing()) {
            // Uses the host's cached certs when present, or when its load state is 0 even with
            // null certs. In that case applyCerts ignores the null and only the refresh indicator
            // is stopped; otherwise a new request is started.
            if ((null != ((CertificationGuideActivity) activity).certs) ||
                    (((CertificationGuideActivity) activity).getLoadState() == 0)) {
                applyCerts(((CertificationGuideActivity) activity).certs);
                refreshCertification(false);
            } else {
                requestRefresh();
            }
        }
    }

    /**
     * 刷新认证状态
     */
    private void requestRefresh() {
        // Shows the spinner before the request is sent; refreshCertification stops it once certs
        // have been applied.
        refreshLayout.setRefreshing(true);
        CommUtil.logDebug("IdentificationFragment", "onRefreshStarted");
        ((CertificationGuideActivity) getActivity()).requestCerts();
    }

    /**
     * 更新认证状态
     *
     * @param certs 认证状态
     */
    private void applyCerts(Certs certs) {
        // A null certs or data leaves the screen unchanged. c1 is the front code and c2 the back
        // code, and a non-numeric string makes parseInt throw NumberFormatException. Listeners are
        // attached only here, so the panels cannot be tapped before the first certs arrive.
        if (null != certs && null != certs.data) {
            updateCertStatus(Integer.parseInt(certs.data.c1), Integer.parseInt(certs.data.c2));
            setClickListeners();
        }
    }

    // 更新验证请求的处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each code is posted by playFlipAnimation 400 ms after a fade-out starts, and hides
            // the layout that faded: 10 front upload, 11 back upload, 100 front failure, 111 back
            // failure. A view animation does not change a view's visibility, so only this GONE
            // takes the faded layout out of the screen.
            switch (msg.what) {
                case 10:
                    sendObverseLayout.setVisibility(View.GONE);
                    break;
                case 11:
                    sendReverseLayout.setVisibility(View.GONE);
                    break;
                case 100:
                    failedObverseLayout.setVisibility(View.GONE);
                    break;
                case 111:
                    failedReverseLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommUtil.logDebug("IdentificationFragment", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommUtil.logDebug("IdentificationFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_identification, null);
        // Order matters here. bindViews must set scrollView before initPullToRefresh marks it
        // pullable, and loadAnimations calls updateCertStatus, which uses the bound views.
        bindViews();
        initPullToRefresh();
        loadAnimations();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadAnimations() {
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Draws the first screen with both codes 0. When no side has been tapped, this also writes
        // 0 for both sides into AppPrefs.
        updateCertStatus(0, 0);
    }

    /**
     * 设置监听器
     */
    private void setClickListeners() {
        // 正面
        sendObverseLayout.setOnClickListener(this);
        // The upload layout and the under-review layout both open the upload screen. Passed
        // layouts get no listener, and for a failed side only its replace button does.
        waitObverseLayout.setOnClickListener(this);
        obverseReplaceButton.setOnClickListener(this);
        // 反面
        sendReverseLayout.setOnClickListener(this);
        waitReverseLayout.setOnClickListener(this);
        reverseReplaceButton.setOnClickListener(this);
    }

    /**
     * 加载控件
     */
    private void bindViews() {
        // ScrollView
        scrollView = (MyScrollView) rootView.findViewById(R.id.svScroll);

        // 正面
        // 待上传布局
        sendObverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendObverse);
        // 审核中
        waitObverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitObverse);
        // 审核失败
        failedObverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlFaildObverse);
        obverseReplaceButton = (TextView) rootView.findViewById(R.id.tvObverseReplaceBtn);
        // 审核通过
        succObverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlSuccObverse);

        // 反面
        // 待上传布局
        sendReverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendReverse);
        // 审核中
        waitReverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitReverse);
        // 审核失败
        failedReverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlFaildReverse);
        reverseReplaceButton = (TextView) rootView.findViewById(R.id.tvReverseReplaceBtn);
        // 审核通过
        succReverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlSuccReverse);

        // 提示布局
        alertLayout = ((CertificationGuideActivity) getActivity()).getAlertLayout();
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        obverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlObverse);
        reverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlReverse);
        successImage = (ImageView) rootView.findViewById(R.id.ivSuccess);
    }

    /**
     * 初始化下拉刷新
     */
    private void initPullToRefresh() {
        // Now find the PullToRefreshLayout to setup
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);

        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(scrollView).setup(refreshLayout);
    }

    /**
     * 设置界面状态
     */
    private void updateCertStatus(int obverseStatus, int reverseStatus) {
        // 代码顺序不可改
        // 赋值：1.初始化，不点击  2.点击正面，不点击反面  3.点击反面，不点击正面  4.同时点击正反面
        if (!obverseClicked && !reverseClicked) {
            // 初始化赋值
            AppPrefs.setPhotoFirstCheckStatus(getActivity(), obverseStatus);
            // With no side tapped, both server codes are stored.
            AppPrefs.setPhotoSecondCheckStatus(getActivity(), reverseStatus);
            CommUtil.logDebug("IdentificationFragment", "没有点击按钮，重新赋值，1为：" + obverseStatus
                    + "，2为：" + reverseStatus);

        } else if (obverseClicked && !reverseClicked) {
            // 仅点击了正面按钮，img赋值
            AppPrefs.setPhotoFirstCheckStatus(getActivity(), obverseStatus);
            // After a front tap, only the front code is stored and the back keeps its saved value.
            // For example, a call with (1, 3) while AppPrefs holds back code 0 draws front 1 and
            // back 0.
            CommUtil.logDebug("IdentificationFragment", "点击了“正面”按钮，重新赋值，1为："
                    + obverseStatus);
        } else if (!obverseClicked) {
            // 点击了背面按钮，img赋值
            AppPrefs.setPhotoSecondCheckStatus(getActivity(), reverseStatus);
            // After a back tap, only the back code is stored and the front keeps its saved value.
            CommUtil.logDebug("IdentificationFragment", "点击了“背面”按钮，重新赋值，2为："
                    + reverseStatus);
        } else {
            // Both flags set: no code is stored, and the saved values are drawn unchanged.
            CommUtil.logDebug("IdentificationFragment", "没有点击按钮，无赋值");
        }

        // 偏好设置中的值，一定要在赋值之后
        int obverse = AppPrefs.getPhotoFirstCheckStatus(getActivity());
        // Reading back from AppPrefs after the writes above lets the side that was not tapped keep
        // its last saved code.
        int reverse = AppPrefs.getPhotoSecondCheckStatus(getActivity());
        // 初始化标记假
        obverseClicked = false;
        reverseClicked = false;

        // The click flags are cleared first, so the next update stores both codes unless another
        // tap comes before it. These fields are set before the two view updates at the end, which
        // read them.
        obverseState = obverse;
        reverseState = reverse;
        // The checks run in this order: both 2 means certified, then any 3 means failed, then both
        // 1 means under review, and every other mix counts as not certified. For example, (2, 1)
        // shows not certified while the front panel shows passed, and (1, 3) shows failed. Only
        // the certified case calls showCertedState, which hides both panels, and no branch here
        // makes them visible again.
        if (obverse == 2 && reverse == 2) { // 认证成功
            showCertedState();
            statusText.setText(getResources().getString(R.string.profile_certs_status_certed_new));
            statusText.setTextColor(getResources().getColor(R.color.text_cert_green));
        } else if (obverse == 3 || reverse == 3) { // 认证失败
            statusText.setText(getResources().getString(R.string.profile_certs_status_faild));
            statusText.setTextColor(getResources().getColor(R.color.text_cert_red));
        } else if (obverse == 1 && reverse == 1) {
            statusText.setText(getResources().getString(R.string.profile_certs_status_certing));
            statusText.setTextColor(getResources().getColor(R.color.text_cert_grey));
        } else {
            statusText.setText(getResources().getString(R.string.profile_certs_status_uncerted_new));
            statusText.setTextColor(getResources().getColor(R.color.text_cert_grey));
        }
        updateObverseView();
        updateReverseView();
    }

    /**
     * 当验证成功时，显示
     */
    private void showCertedState() {
        obverseLayout.setVisibility(View.GONE);
        reverseLayout.setVisibility(View.GONE);
        successImage.setVisibility(View.VISIBLE);
    }

    /**
     * 更新正面验证情况
     */
    private void updateObverseView() {
        // All four front layouts are hidden first, so at most the one matching obverseState is
        // visible afterwards.
        sendObverseLayout.setVisibility(View.GONE);
        succObverseLayout.setVisibility(View.GONE);
        failedObverseLayout.setVisibility(View.GONE);
        waitObverseLayout.setVisibility(View.GONE);
        switch (obverseState) {
            case 0: // 待认证
                sendObverseLayout.setVisibility(View.VISIBLE);
                break;
            case 1: // 审核中
                waitObverseLayout.setVisibility(View.VISIBLE);
                break;
            case 2: // 审核通过
                succObverseLayout.setVisibility(View.VISIBLE);
                break;
            case 3: // 审核失败
                failedObverseLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 更新反面验证情况
     */
    private void updateReverseView() {
        // Same scheme as updateObverseView, applied to the back side.
        sendReverseLayout.setVisibility(View.GONE);
        succReverseLayout.setVisibility(View.GONE);
        failedReverseLayout.setVisibility(View.GONE);
        waitReverseLayout.setVisibility(View.GONE);
        switch (reverseState) {
            case 0: // 待认证
                sendReverseLayout.setVisibility(View.VISIBLE);
                break;
            case 1: // 审核中
                waitReverseLayout.setVisibility(View.VISIBLE);
                break;
            case 2: // 审核通过
                succReverseLayout.setVisibility(View.VISIBLE);
                break;
            case 3: // 审核失败
                failedReverseLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap opens the upload screen with side 1 for front or 2 for back, marks that side as
        // tapped and clears the other, so the next updateCertStatus stores only that side's code.
        // Upload and review taps use request codes 101 and 102, and replace taps use 1001 and
        // 1002; onActivityResult uses these codes to pick the layout to fade out.
        switch (v.getId()) {
            case R.id.rlSendObverse:
                // 待上传，点击跳到上传界面，上传正面照片
                openUploadPage(1, 101);
                obverseClicked = true;
                reverseClicked = false;
                break;
            case R.id.rlWaitObverse:
                // 审核中，点击跳到上传界面，上传正面照片
                openUploadPage(1, 101);
                obverseClicked = true;
                reverseClicked = false;
                break;
            case R.id.tvObverseReplaceBtn:
                // 审核失败，点击跳到上传界面，更换正面照片
                openUploadPage(1, 1001);
                obverseClicked = true;
                reverseClicked = false;
                break;
            case R.id.rlSendReverse:
                // 待上传，点击跳到上传界面，上传反面照片
                openUploadPage(2, 102);
                obverseClicked = false;
                reverseClicked = true;
                break;
            case R.id.rlWaitReverse:
                // 审核中，点击跳到上传界面，上传反面照片
                openUploadPage(2, 102);
                obverseClicked = false;
                reverseClicked = true;
                break;
            case R.id.tvReverseReplaceBtn:
                // 审核失败，点击跳到上传界面，更换反面照片
                openUploadPage(2, 1002);
                obverseClicked = false;
                reverseClicked = true;
                break;
            default:
                break;
        }
    }

    /**
     * 打开上传界面
     *
     * @param flag 打开上传界面的类型：1.正面 2.反面
     * @param num  请求码
     */
    private void openUploadPage(int flag, int num) {
        Intent intent = new Intent(getActivity(), UploadPhotoCommonActivity.class);

        // FROM names the calling screen for the upload activity. The side is passed as the
        // intent's flags value rather than as an extra.
        intent.putExtra("FROM", "IdentificationFragment");
        intent.setFlags(flag);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with the same request code.
        startActivityForResult(intent, num);
    }

    /**
     * 上传界面返回后调用，更新界面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 12 counts as a successful upload. Any other result leaves the screen as
        // it is and the tapped-side flag still set; after success the host is asked for fresh
        // certs.
        if (resultCode == 12) {
            ToastHelper.showNormalToastRes(getActivity(), R.string.upload_cert_successed, alertLayout);
            switch (requestCode) {
                case 101: // 正面
                    // For request 101 the front review layout fades in over the upload layout, and
                    // message 10 hides the upload layout 400 ms later.
                    playFlipAnimation(waitObverseLayout, sendObverseLayout, 10);
                    break;
                case 102: // 反面
                    playFlipAnimation(waitReverseLayout, sendReverseLayout, 11);
                    break;
                case 1001: // 正面更换照片
                    playFlipAnimation(waitObverseLayout, failedObverseLayout, 100);
                    break;
                case 1002: // 反面更换照片
                    playFlipAnimation(waitReverseLayout, failedReverseLayout, 111);
                    break;
                default:
                    break;
            }
            ((CertificationGuideActivity) getActivity()).requestCerts();
        }
    }

    /**
     * 播放动画
     *
     * @param showView 需要显示的view
     * @param hideView 需要隐藏的view
     */
    private void playFlipAnimation(View showView, View hideView, int msgWhat) {
        // showView is made visible before its fade-in so the animation can be seen. hideView stays
        // laid out until the delayed message sets it to GONE.
        showView.setVisibility(View.VISIBLE);
        hideView.startAnimation(fadeOutAnimation);
        showView.startAnimation(fadeInAnimation);
        // The delay lets the fade-out play before the view is removed. msgWhat must be one of the
        // codes the handler knows, or the faded view stays visible.
        handler.sendEmptyMessageDelayed(msgWhat, 400);
    }

}
