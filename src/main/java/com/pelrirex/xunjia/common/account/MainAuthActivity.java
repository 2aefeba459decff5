/*
 * Lets the user pick one of four certificate image types and then opens the shared photo-upload
 * screen for that type. selectCertType keeps the four image views' selected state and the
 * selectedType field in step. onClick reads selectedType when the upload frame is tapped and turns
 * it into a flag value on the Intent. A result code of 12 coming back opens
 * RegistAuthSucceedActivity with From set to "main" and closes this screen, while back simply
 * finishes it.
 */
package com.pelrirex.xunjia.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;

public class MainAuthActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = MainAuthActivity.class.getSimpleName();
	
	private TitleBar titleBar;
	
	private ImageView backView;
	private ImageView businessCardView;
	private ImageView businessCertificateView;
	private ImageView businessLicenseView;
	private ImageView businessHandlerView;
	private FrameLayout uploadFrame;
	
	/**
	 * Starts at 1000, the same type initData preselects, so an upload tap always has a type; only
	 * 1000 to 1003 are used.
	 */
	private int selectedType = 1000;
	    /**
     * 注意：super.onCreate 要在 setContentView 之后调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_authentication);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        
        titleBar = getTitleBar(this, null);
        titleBar.setTitle(R.string.register_authentication);
        
        backView = (ImageView)findView(R.id.ivBack);
        
        businessCardView = (ImageView)findView(R.id.ivBusinessCard);
        businessCertificateView = (ImageView)findView(R.id.ivBusinessCertificate);
        businessHandlerView = (ImageView)findView(R.id.ivBusinessHandler);
        businessLicenseView = (ImageView)findView(R.id.ivBusinessLicense);
        
        uploadFrame = (FrameLayout)findView(R.id.flUpload);
        
        businessCardView.setOnClickListener(this);
        businessLicenseView.setOnClickListener(this);
        businessCertificateView.setOnClickListener(this);
        businessHandlerView.setOnClickListener(this);
        uploadFrame.setOnClickListener(this);

    }

    @Override
    public void initData() {
    	// Must run after initViews, because selectCertType dereferences the image view fields that
    	// initViews assigns.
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
			// Each type maps to a fixed flag value: 1000 gives 6, 1001 gives 5, 1002 gives 4 and
			// 1003 gives 3. For example, tapping ivBusinessLicense stores 1002, so the upload tap
			// calls setFlags(4); any other value leaves the flags untouched.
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
			// Request code 999 is passed, but onActivityResult only looks at the result code.
			startActivityForResult(intent, 999);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Leaves exactly one of the four views selected and sets selectedType to match it; a value
	 * outside 1000 to 1003 changes nothing.
	 */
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
		// Only result code 12 is acted on and requestCode is not checked. From=main makes the
		// success screen show the return label and finish on a single back press.
		if (resultCode == 12) {
			Intent intent = new Intent(this, RegistAuthSucceedActivity.class);
			intent.putExtra("From", "main");
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed(){
		// Finishes at once, with no double-press check.
		finish();
	}

	

}
