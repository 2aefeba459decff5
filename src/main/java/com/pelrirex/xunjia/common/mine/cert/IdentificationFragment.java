/*
 * Shows ID-card certification for a fragment hosted by CertificationActivity, tracking the front
 * (obverse) and back (reverse) sides separately. Each side has send, waiting, success and failed
 * layouts. loadData either starts a refresh through the activity or parses certs.data.c1 and c2 as
 * integers and passes them to updateCertStatus. That method stores them in AppPrefs, reads them
 * back, sets one combined status text and shows each side's layout. Which values are stored
 * depends on the obverseClicked and reverseClicked flags that onClick sets before an upload, so
 * after an upload only that side is overwritten. A result code of 12 cross-fades the uploaded side
 * to its waiting layout, hides the replaced layout through hideHandler after a delay, and asks the
 * activity to refresh.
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

/**
 * 非领队认证 - 身份证认证
 */
public class IdentificationFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	private MyScrollView scrollView;
	private RelativeLayout sendObverseLayout;
	private RelativeLayout waitObverseLayout;
	private RelativeLayout failedObverseLayout;
	private TextView obverseReplaceButton;
	private RelativeLayout successObverseLayout;
	private RelativeLayout sendReverseLayout;
	private RelativeLayout waitReverseLayout;
	private RelativeLayout failedReverseLayout;
	private TextView reverseReplaceButton;
	private RelativeLayout successReverseLayout;

	private LinearLayout alertLayout;
	private TextView statusText;
	private RelativeLayout obverseLayout;
	private RelativeLayout reverseLayout;
	private ImageView successImage;

	/**
	 * Side states shown by showObverseState and showReverseState: 0 send, 1 waiting, 2 success, 3
	 * failed; any other value shows no layout for that side.
	 */
	private int obverseState = 0;
	private int reverseState = 0;
	private Animation fadeOutAnim = null;
	private Animation fadeInAnim = null;
	
	/**
	 * Set by onClick for the side being uploaded, then cleared by the next updateCertStatus call.
	 */
	private boolean obverseClicked = false;
	private boolean reverseClicked = false;

	public PullToRefreshLayout refreshLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommUtil.logDebug("IdentificationFragment", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommUtil.logDebug("IdentificationFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_identification, null);
		bindViews();
		setupPullToRefresh();
		initAnimations();
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public static IdentificationFragment newInstance(int position) {
		CommUtil.logDebug("IdentificationFragment", "newInstance");
		IdentificationFragment fragment = new IdentificationFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	private void initAnimations() {
		fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		// Runs with both click flags false, so 0 is saved for both sides in AppPrefs and both send
		// layouts appear. It must come after bindViews because it touches the views.
		updateCertStatus(0, 0);
	}

	private void bindClickListeners() {
		sendObverseLayout.setOnClickListener(this);
		waitObverseLayout.setOnClickListener(this);
		obverseReplaceButton.setOnClickListener(this);
		sendReverseLayout.setOnClickListener(this);
		waitReverseLayout.setOnClickListener(this);
		reverseReplaceButton.setOnClickListener(this);
	}

	private void bindViews() {
		scrollView = (MyScrollView) rootView.findViewById(R.id.svScroll);
		sendObverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendObverse);
		waitObverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitObverse);
		failedObverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlFaildObverse);
		obverseReplaceButton = (TextView) rootView.findViewById(R.id.tvObverseReplaceBtn);
		successObverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlSuccObverse);
		sendReverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlSendReverse);
		waitReverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlWaitReverse);
		failedReverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlFaildReverse);
		reverseReplaceButton = (TextView) rootView.findViewById(R.id.tvReverseReplaceBtn);
		successReverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlSuccReverse);
		
		// The activity's alert container, passed to ToastHelper when an upload succeeds.
		alertLayout = ((CertificationActivity) getActivity()).getAlertLayout();
		statusText = (TextView) rootView.findViewById(R.id.tvStatus);
		obverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlObverse);
		reverseLayout = (RelativeLayout) rootView.findViewById(R.id.rlReverse);
		successImage = (ImageView) rootView.findViewById(R.id.ivSuccess);
	}
	
	private void setupPullToRefresh() {
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(scrollView).setup(refreshLayout);
	}

	/**
	 * The argument is not used.
	 */
	public void finishRefresh(boolean somethingUpdated) {		
		refreshLayout.setRefreshComplete();
	}

	public void loadData() {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Same rule as in the guide screen: refresh only while certs is null and the retry count
		// is nonzero. Otherwise apply what is present, where null is ignored, and stop the
		// indicator.
		if (((CertificationActivity) activity).certs == null && ((CertificationActivity) activity).getRetryCount() != 0) {
			startRefreshing();
		} else {
			applyCertData(((CertificationActivity) activity).certs);
			finishRefresh(false);
		}
	}

	private void startRefreshing() {
		refreshLayout.setRefreshing(true);
		CommUtil.logDebug("IdentificationFragment", "onRefreshStarted");
		((CertificationActivity) getActivity()).refreshCerts();
	}

	private void applyCertData(Certs certs) {
		if (certs == null || certs.data == null) {
			return;
		}
		// c1 feeds the front state and c2 the back state. For example, c1 "2" with c2 "1" shows
		// the front success layout and the back waiting layout. The text is "uncerted", because
		// the sides are not both 2, neither is 3, and they are not both 1.
		updateCertStatus(Integer.parseInt(certs.data.c1), Integer.parseInt(certs.data.c2));
		// Taps only take effect once real cert data has been applied.
		bindClickListeners();
	}
	
	// 动画结束后隐藏被替换的布局
	Handler hideHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					sendObverseLayout.setVisibility(View.GONE);
					break;
				case 100:
					failedObverseLayout.setVisibility(View.GONE);
					break;
				case 11:
					sendReverseLayout.setVisibility(View.GONE);
					break;
				case 111:
					failedReverseLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		};
	};
	
	private void updateCertStatus(int obverseState, int reverseState) {
		// After an upload tap only the tapped side's new server value is stored, and the other
		// side is read back from AppPrefs below. With no tap, both values are stored. For example,
		// after a front upload, c1=1 and c2=0 store only 1 for the front.
		if (this.obverseClicked==true && this.reverseClicked == false) {
			//点击了“正面”按钮
			AppPrefs.saveObverseState(getActivity(), obverseState);
			CommUtil.logDebug("IdentificationFragment", "点击了“正面”按钮，重新赋值，1为："+obverseState);
		} else if (this.obverseClicked==false && this.reverseClicked == true) {
			//点击了“背面”按钮
			AppPrefs.saveReverseState(getActivity(), reverseState);
			CommUtil.logDebug("IdentificationFragment", "点击了“背面”按钮，重新赋值，2为："+reverseState);
		} else if(this.obverseClicked==false && this.reverseClicked == false){
			//没有点击任何按钮
			AppPrefs.saveObverseState(getActivity(), obverseState);
			AppPrefs.saveReverseState(getActivity(), reverseState);
			CommUtil.logDebug("IdentificationFragment", "没有点击按钮，重新赋值，1为："+obverseState+"，2为："+reverseState);
		} else {
			CommUtil.logDebug("IdentificationFragment", "没有点击按钮，无赋值"); 
		}
		
		int tempobverseState = AppPrefs.getObverseState(getActivity()); 
		int tempreverseState = AppPrefs.getReverseState(getActivity());
			
		// Clearing the flags means the next refresh without a tap stores both sides again.
		this.obverseClicked = false;
		this.reverseClicked = false;
					
		this.obverseState = tempobverseState;
		this.reverseState = tempreverseState;

		// Checked in order: both sides 2 means certified, and the side layouts are swapped for the
		// success image. Otherwise any side at 3 means failed (red), both at 1 means in progress,
		// and anything else means not certified.
		if(this.obverseState == 2 && this.reverseState == 2) {
			showSuccessState();
			statusText.setText(getResources().getString(R.string.profile_certs_status_certed_new));
			statusText.setTextColor(getResources().getColor(R.color.text_cert_green));
		} else if(this.obverseState == 3 || this.reverseState == 3) {
			statusText.setText(getResources().getString(R.string.profile_certs_status_faild));
			statusText.setTextColor(getResources().getColor(R.color.text_cert_red));
		} else if(this.obverseState == 1 && this.reverseState == 1) {
			statusText.setText(getResources().getString(R.string.profile_certs_status_certing));
			statusText.setTextColor(getResources().getColor(R.color.text_cert_grey));
		} else{
			statusText.setText(getResources().getString(R.string.profile_certs_status_uncerted_new));
			statusText.setTextColor(getResources().getColor(R.color.text_cert_grey));
		}

		// Both sides are updated even in the success case, inside the hidden containers.
		showObverseState();
		showReverseState();
	}
	
	private void showSuccessState() {
		obverseLayout.setVisibility(View.GONE);
		reverseLayout.setVisibility(View.GONE);
		successImage.setVisibility(View.VISIBLE);
	}
	
	private void showObverseState() {

		// Hiding all four first leaves exactly one visible for states 0 to 3, and none otherwise.
		sendObverseLayout.setVisibility(View.GONE);
		successObverseLayout.setVisibility(View.GONE);
		failedObverseLayout.setVisibility(View.GONE);
		waitObverseLayout.setVisibility(View.GONE);
		
		switch (obverseState) {
			case 0:
				sendObverseLayout.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				waitObverseLayout.setVisibility(View.VISIBLE);
				break;
				
			case 2:
				successObverseLayout.setVisibility(View.VISIBLE);
				break;
				
			case 3:
				failedObverseLayout.setVisibility(View.VISIBLE);
				break;
	
			default:
				break;
		}
	}
	
	private void showReverseState() {

		sendReverseLayout.setVisibility(View.GONE);
		successReverseLayout.setVisibility(View.GONE);
		failedReverseLayout.setVisibility(View.GONE);
		waitReverseLayout.setVisibility(View.GONE);
		
		switch (reverseState) {
			case 0:
				sendReverseLayout.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				waitReverseLayout.setVisibility(View.VISIBLE);
				break;
				
			case 2:
				successReverseLayout.setVisibility(View.VISIBLE);
				break;
				
			case 3:
				failedReverseLayout.setVisibility(View.VISIBLE);
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Flags 1 and 2 select the front or back side for the upload screen. Request codes 101 and
		// 102 come from the send or waiting layouts, and 1001 and 1002 from the replace buttons
		// after a failure. The click flags can be set after startActivityForResult because the
		// result is delivered later.
		switch (v.getId()) {
			case R.id.rlSendObverse:
			case R.id.rlWaitObverse:
				startUpload(1, 101);
				obverseClicked = true;
				reverseClicked = false;
				break;
			case R.id.rlSendReverse:
			case R.id.rlWaitReverse:
				startUpload(2, 102);
				obverseClicked = false;
				reverseClicked = true;
				break;
			case R.id.tvObverseReplaceBtn:
				startUpload(1, 1001);
				obverseClicked = true;
				reverseClicked = false;
				break;
			case R.id.tvReverseReplaceBtn:
				startUpload(2, 1002);
				obverseClicked = false;
				reverseClicked = true;
				break;
			default:
				break;
		}
	}

	private void startUpload(int flags, int requestCode) {
		Intent intent = new Intent(getActivity(), UploadPhotoCommonActivity.class);
		intent.putExtra("FROM", "IdentificationFragment");
		intent.setFlags(flags);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode selects the layouts to swap. For example, 1001 shows waitObverseLayout,
		// fades out failedObverseLayout, and message 100 sets the failed layout to GONE 400 ms
		// later.
		if (resultCode == 12) {
			ToastHelper.showNormalToastRes(getActivity(), R.string.upload_cert_successed, alertLayout);
			switch (requestCode) {
				case 101:
					animateSwitch(waitObverseLayout, sendObverseLayout, 10);
					break;
				case 1001:
					animateSwitch(waitObverseLayout, failedObverseLayout, 100);
					break;
				case 102:
					animateSwitch(waitReverseLayout, sendReverseLayout, 11);
					break;
				case 1002:
					animateSwitch(waitReverseLayout, failedReverseLayout, 111);
					break;
				default:
					break;
			}
			
			((CertificationActivity) getActivity()).refreshCerts();
		}
	}

	private void animateSwitch(View showView, View hideView, int msgWhat) {
		// The shown view becomes visible before its fade-in starts. The hidden view stays visible
		// during its fade-out and is set to GONE only when the delayed message is handled.
		showView.setVisibility(View.VISIBLE);
		hideView.startAnimation(fadeOutAnim);
		showView.startAnimation(fadeInAnim);
		hideHandler.sendEmptyMessageDelayed(msgWhat, 400L);
	}

}
