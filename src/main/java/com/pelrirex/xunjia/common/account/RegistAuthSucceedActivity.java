/*
 * Shows the certification-submitted screen and picks one of two paths from the From extra. With
 * "main", the next button is labelled as a return and back just finishes. Any other value,
 * including none, sets fromRegister, hides the back arrow and needs a double back press. The next
 * button starts MainActivity and finishes the tracked activities and this one, first sending a
 * "havecert" broadcast on the registration path.
 */
package com.pelrirex.xunjia.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.TitleBar.TitleBarListener;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;

public class RegistAuthSucceedActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String TAG = RegistAuthSucceedActivity.class.getSimpleName();

	private TitleBar titleBar;
	
    private ImageView backView;
    private TextView nextButton;
    
    private String from;
    private boolean fromRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_succeed);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
    	// May be null when the starter adds no extra; initViews reads this value, so it must
    	// already be set.
    	from = getIntent().getStringExtra("From");
    }

    @Override
    public void initViews() {
        titleBar = getTitleBar(this, new TitleBarListener() {
			@Override
			public void onAction() {
				finish();
			}
		});
        titleBar.setTitle(R.string.register_authenticaing);
        
        nextButton = (TextView)findView(R.id.tvNext);
        backView = (ImageView)findView(R.id.ivBack);
        nextButton.setOnClickListener(this);
        
        // The isEmpty check comes first, so a null from never reaches equals.
        if (!TextUtils.isEmpty(from) && from.equals("main")) {
        	nextButton.setText(R.string.workench_return);
        } else{
        	fromRegister = true;
        	backView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNext:
			if (fromRegister) {
				// Sent only on the registration path, before MainActivity starts.
				Intent intent = new Intent("havecert");
				sendBroadcast(intent);
			}
			startActivity(new Intent(this, MainActivity.class));
			MenuStore.getInstance().finishActivities();
			finish();
			break;
		default:
			break;
		}
	}
	
	private long lastBackTime;
	private void handleBack() {
		// Uses the same 3000 ms double-press window as the registration picker.
		if (System.currentTimeMillis() - lastBackTime > 3000L) {
			ToastUtils.show(R.string.click_again_finish);
			lastBackTime = System.currentTimeMillis();
		} else {
			MenuStore.getInstance().finishActivities();
			RegistAuthSucceedActivity.this.finish();
		}
		
	}
	@Override
	public void onBackPressed(){
		if (!TextUtils.isEmpty(from) && from.equals("main")) {
			finish();
		} else{
			this.handleBack();
		}
		
	}
}
