/*
 * Shows the guide certification status for a fragment hosted by CertificationGuideActivity,
 * reading that activity's certs and retry count. onCreateView inflates the layout, binds views,
 * sets up pull-to-refresh and shows the send layout. loadData then either starts a refresh through
 * the activity or maps certs.data.c9 to a status through setCertStatus, which picks one of four
 * layouts with showState and sets the status text. Click listeners are attached only once cert
 * data has been applied. Tapping any of them opens UploadPhotoCommonActivity, and a result code of
 * 12 marks the status as in progress and asks the activity to refresh again.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.mine.Certs;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

/**
 * 领队认证
 */
public class GuideCertFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private RelativeLayout sendCertLayout;
	private ImageView successImage;
	private RelativeLayout failureLayout;
	private RelativeLayout waitingLayout;
	private MyScrollView scrollView;
	private TextView statusText;
	private TextView replaceButton;
	private LinearLayout alertLayout;
	/**
	 * Last state shown by showState; it starts at 0, the same value showSendState uses.
	 */
	private int currentState = 0;
	Animation fadeOutAnim = null;
	Animation fadeInAnim = null;

	private int certStatus = 1;

	public PullToRefreshLayout refreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_guider, container, false);
		
		bindViews();

		setupPullToRefresh();
		// Needed before showSendState: currentState already equals 0, so showState(0) would not
		// hide the other layouts by itself.
		hideAllStates();
		loadAnimations();
		initExtras();

		showSendState();
		
		return rootView;
	}
	
	public void loadData() {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A refresh is started only when no certs have arrived and the retry count is nonzero.
		// Otherwise whatever the activity holds is applied, and null is ignored by applyCertData.
		// The refresh indicator is also ended.
		if(((CertificationGuideActivity) activity).certs == null&&((CertificationGuideActivity) activity).getRetryCount()!=0 ){
			startRefreshing();
		} else {
			applyCertData(((CertificationGuideActivity) activity).certs);
			finishRefresh(false);
		}
	}
		
	private void startRefreshing() {
		// Lets loadData run before onCreateView has created the refresh layout.
		if(null==refreshLayout){
			return;
		}
		refreshLayout.setRefreshing(true);
		((CertificationGuideActivity) getActivity()).refreshCerts();
	}
	
	private void showSendState() {
		setCertStatus(0);
	}

	private void applyCertData(Certs certs) {
		if (certs == null || certs.data == null) {
			return;
		}
		// Maps server values to local statuses: "2" becomes 2 (certified), "1" becomes 4 (in
		// progress) and "3" becomes 3 (failed). Any other value leaves the screen unchanged, but
		// the broadcast and listener binding below still happen. For example, c9 "1" gives
		// setCertStatus(4), which shows waitingLayout with the grey in-progress text.
		if (certs.data.c9.equals("2")) {
			setCertStatus(2);
		} else if (certs.data.c9.equals("1")) {
			setCertStatus(4);
		} else if (certs.data.c9.equals("3")) {
			setCertStatus(3);
		}
		// Activity中通知
		Intent intent = new Intent("havecert");
		// Sent whenever certs and certs.data are non-null, whatever c9 holds.
		getActivity().sendBroadcast(intent);
		
		// Until this runs, the send, waiting and replace views do not react to taps.
		bindClickListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void bindViews() {
		sendCertLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendCert);
		successImage = (ImageView) rootView.findViewById(R.id.ivSuccess);
		failureLayout = (RelativeLayout) rootView.findViewById(R.id.rlfailure);
		waitingLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitting);
		scrollView = (MyScrollView) rootView.findViewById(R.id.svScroll);
		statusText = (TextView) rootView.findViewById(R.id.tvStatus);
		replaceButton = (TextView) rootView.findViewById(R.id.tvReplaceBtn);
		
		alertLayout = ((CertificationGuideActivity) getActivity()).getAlertLayout();
	}
	
	private void setupPullToRefresh() {
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(scrollView).setup(refreshLayout);
	}

	private void bindClickListeners() {
		sendCertLayout.setOnClickListener(this);
		waitingLayout.setOnClickListener(this);
		replaceButton.setOnClickListener(this);
	}
	
	private void loadAnimations() {
		fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
	}

	public void showState(int state) {
		// All layouts are hidden only on a change of state, so repeating the current state just
		// re-shows its layout. Values 1 and above 4 show nothing after hiding.
		if(currentState != state) {
			hideAllStates();
			currentState = state;
		}
		
		switch (state) {
		case 0:
			sendCertLayout.setVisibility(View.VISIBLE);
			break;

		case 2:
			successImage.setVisibility(View.VISIBLE);
			break;

		case 3:
			failureLayout.setVisibility(View.VISIBLE);
			break;

		case 4:
			waitingLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void hideAllStates() {
		sendCertLayout.setVisibility(View.GONE);
		successImage.setVisibility(View.GONE);
		failureLayout.setVisibility(View.GONE);
		waitingLayout.setVisibility(View.GONE);
	}

	private void initExtras() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlWaitting:
			case R.id.tvReplaceBtn:
			case R.id.rlSendCert://上传照片认证领队
				// All three views start the same upload, with flags 9 and request code 999.
				startUpload(9, 999);
				break;
			default:
				break;
		}
	}

	private void startUpload(int flags, int requestCode) {
		Intent intent = new Intent(getActivity(), UploadPhotoCommonActivity.class);
		intent.putExtra("FROM", "GuideCertFragment");
		intent.setFlags(flags);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 12 is handled, and requestCode is not checked.
		if (resultCode == 12) {
			ToastHelper.showNormalToastRes(getActivity(), R.string.upload_cert_successed, alertLayout);
			CommUtil.logDebug("GuideCertFragment", "llAlert " + alertLayout);
			
			setCertStatus(4);
			// Scrolls to the bottom so the newly shown waiting layout comes into view.
			scrollView.fullScroll(View.FOCUS_DOWN);
			
			//提交成功后，立即刷新
			((CertificationGuideActivity) getActivity()).refreshCerts();
		} 
	}

	/**
	 * The position argument is stored under "position" but is not read by this class.
	 */
	public static GuideCertFragment newInstance(int position) {
		CommUtil.logDebug("GuideCertFragment", "newInstance");
		GuideCertFragment fragment = new GuideCertFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 设置认证状态
	 * 
	 * @param status
	 *            1：未认证 2：已认证 3：认证失败 4：认证中
	 */
	private void setCertStatus(int status) {
		this.certStatus = status;
		// Status 1 has no layout of its own in showState, so it reuses the send layout (state 0).
		// Status 0 from showSendState also shows the send layout, but it has no case in the switch
		// below, so the status text keeps its layout value.
		if (status == 1) {
			showState(0);
		} else {
			showState(status);
		}

		switch (status) {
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
	
	/**
	 * The argument is ignored; the refresh is ended whenever the refresh layout exists.
	 */
	public void finishRefresh(boolean result) {
		// Same null guard as startRefreshing, so callers may end a refresh before the view exists.
		if(null==refreshLayout){
			return;
		}
		refreshLayout.setRefreshComplete();
	}
}
