/*
 * The same certificate-type picker, shown during registration. The title bar gets a skip action to
 * MainActivity, the back arrow is hidden, and back needs a second press within three seconds.
 * selectCertType sets selectedType, and the upload tap reads it to choose the flag value sent to
 * UploadPhotoCommonActivity. A result code of 12 opens RegistAuthSucceedActivity without a From
 * extra, which that screen treats as the registration path.
 */
package com.pelrirex.xunjia.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.TitleBar.TitleBarListener;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;

public class RegistAuthActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = RegistAuthActivity.class.getSimpleName();
	
	private TitleBar titleBar;
	
	private ImageView backView;
	private ImageView businessCardView;
	private ImageView businessCertificateView;
	private ImageView businessLicenseView;
	private ImageView businessHandlerView;
	private FrameLayout uploadFrame;
	
	private int selectedType = 1000;
	    /**
     * 注意：super.onCreate 要在 setContentView 之后调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_authentication);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        
        // Skip action: starts MainActivity, asks MenuStore to finish the activities it tracks,
        // then finishes this screen as well.
        titleBar = getTitleBar(this, new TitleBarListener() {
			@Override
			public void onAction() {
				Intent intent = new Intent(RegistAuthActivity.this, MainActivity.class);
				AppUtils.startActivity(RegistAuthActivity.this, intent);
				MenuStore.getInstance().finishActivities();
				finish();
			}
		});
        titleBar.setTitle(R.string.register_authentication);
        // The action button shows the skip label over a transparent background in the
        // action_button_text color.
        titleBar.setActionButton(R.string.register_skip, R.drawable.transparent, getResources().getColor(R.color.action_button_text));
        
        backView = (ImageView)findView(R.id.ivBack);
        
        businessCardView = (ImageView)findView(R.id.ivBusinessCard);
        businessCertificateView = (ImageView)findView(R.id.ivBusinessCertificate);
        businessHandlerView = (ImageView)findView(R.id.ivBusinessHandler);
        businessLicenseView = (ImageView)findView(R.id.ivBusinessLicense);
        
        uploadFrame = (FrameLayout)findView(R.id.flUpload);
        
        // With the back arrow hidden, this screen is left only through skip, a successful upload
        // or the double back press.
        backView.setVisibility(View.GONE);
        
        businessCardView.setOnClickListener(this);
        businessLicenseView.setOnClickListener(this);
        businessCertificateView.setOnClickListener(this);
        businessHandlerView.setOnClickListener(this);
        uploadFrame.setOnClickListener(this);

    }

    @Override
    public void initData() {
    	
    	// Preselects 1000 to match selectedType's initial value; the view fields must already be
    	// set by initViews.
    	selectCertType(1000);
    }

    @Override
    public void initListeners() {

    }
    
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 名片
		case R.id.ivBusinessCard:
			selectCertType(1000);
			break;
		case R.id.ivBusinessCertificate:
			selectCertType(1001);
			break;
		case R.id.ivBusinessLicense:
			selectCertType(1002);
			break;
		case R.id.ivBusinessHandler:
			selectCertType(1003);
			break;
		case R.id.flUpload:
			Intent intent = new Intent(this, UploadPhotoCommonActivity.class);
			intent.putExtra("FROM", "LicenseFragment");
			// Same mapping as the main-screen picker: 1000 gives 6, 1001 gives 5, 1002 gives 4 and
			// 1003 gives 3. For example, choosing ivBusinessHandler stores 1003, and the upload
			// tap calls setFlags(3).
			switch (selectedType) {
			case 1000:
				intent.setFlags(6);
				break;
			case 1001:
				intent.setFlags(5);
				break;
			case 1002:
				intent.setFlags(4);
				break;
			case 1003:
				intent.setFlags(3);
				break;
			default:
				break;
			}
			// onActivityResult ignores request code 999 and checks only the result code.
			startActivityForResult(intent, 999);
			break;
		default:
			break;
		}

	}
	
	private void selectCertType(int type){
		switch (type) {
		case 1000:
			businessCardView.setSelected(true);
			businessCertificateView.setSelected(false);
			businessLicenseView.setSelected(false);
			businessHandlerView.setSelected(false);
			selectedType = 1000;
			break;
		case 1001:
			businessCardView.setSelected(false);
			businessCertificateView.setSelected(true);
			businessLicenseView.setSelected(false);
			businessHandlerView.setSelected(false);
			selectedType = 1001;
			break;
		case 1002:
			businessCardView.setSelected(false);
			businessCertificateView.setSelected(false);
			businessLicenseView.setSelected(true);
			businessHandlerView.setSelected(false);
			selectedType = 1002;
			break;
		case 1003:
			businessCardView.setSelected(false);
			businessCertificateView.setSelected(false);
			businessLicenseView.setSelected(false);
			businessHandlerView.setSelected(true);
			selectedType = 1003;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no From extra, the success screen finds from empty, sets fromRegister and hides its
		// back arrow.
		if (resultCode == 12) {
			Intent intent = new Intent(this, RegistAuthSucceedActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Starts at 0, so the first back press always shows the toast. A second press 2000 ms later
	 * finishes; one 3500 ms later shows the toast again and resets the timer.
	 */
	private long lastBackTime;
	private void handleBack() {
		if (System.currentTimeMillis() - lastBackTime > 3000L) {
			ToastUtils.show(R.string.click_again_finish);
			lastBackTime = System.currentTimeMillis();
		} else {
			// Closes the activities MenuStore tracks before finishing this one.
			MenuStore.getInstance().finishActivities();
			RegistAuthActivity.this.finish();
		}
		
	}
	
	@Override
	public void onBackPressed(){
		this.handleBack();
	}

	

}
