/*
 * Collects free-text feedback and posts it along with device details, the app version and, when a
 * user is signed in, the user id. The initViews, initData and setListeners overrides find the
 * views, load the version and user id, and wire submit, back and a keyboard-state listener. That
 * listener feeds a flag, so the first back press hides the keyboard and the next one closes the
 * screen. Only a response with status 1 closes the screen with RESULT_OK.
 */
package com.pelrirex.xunjia.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.MyLinearLayout;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	/**
	 * Set from MyLinearLayout keyboard states and cleared when back hides the keyboard; onKeyDown
	 * reads it.
	 */
	private boolean keyboardVisible = false;
	private EditText contentEdit;
	/**
	 * Both stay empty if initData cannot fill them, and an empty userId leaves the user prefix off
	 * the content.
	 */
	private String appVersion = "";
	private String userId = "";
	private LinearLayout alertLayout;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views the overrides below look up exist
		// whenever they run.
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "FeedbackActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "FeedbackActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			WindowManager.LayoutParams mwlp = this.getWindow()
					.getAttributes();
			AppUtils.logDebug("FeedbackActivity", "isKybdsOut" + " = "
					+ keyboardVisible);
			// With the keyboard up, back sets the window's soft input mode to hidden and clears
			// the flag instead of closing; back is consumed either way.
			if (keyboardVisible) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				mwlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				keyboardVisible = false;
			} else {
				AppUtils.closeActivity(this);
			}
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The btnLogin view sends the feedback.
		case R.id.btnLogin: {
			submitFeedback();
			break;
		}
		case R.id.ivBack: {
			AppUtils.closeActivity(this);
			break;
		}
		default:
		}
	}
	
	private String buildDeviceInfo() {
		// Parts are joined with " 、", e.g. model X1, release 4.4 and a 720 by 1280 screen give "X1
		// 、4.4 、720*1280".
		return new StringBuilder().append(getDeviceModel()).append(" 、")
				.append(getSystemVersion()).append(" 、").append(getScreenSize())
				.toString();
	}

	private String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	private String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	private String getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new StringBuilder()
				.append(Integer.toString(dm.widthPixels)).append("*")
				.append(Integer.toString(dm.heightPixels)).toString();
	}

	private void submitFeedback() {
		String cntStr = contentEdit.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input shows the error alert in alertLayout
		// and sends nothing.
		if (TextUtils.isEmpty(cntStr)) {
			AlertUtil.showAlert(this, R.string.error_feedback_null, alertLayout);
		} else {
			final HttpRequester requester = createRequester("");
			final String url = "http://api.example/soft.php/soft/api/feedback?d=android&ver=3.6&sign=";
			final Map<String, String> cparams = buildParams(RequestType.GetType);
			requester.post(url, cparams, new HttpCallbacks.Callback() {

				@Override
				public void onSuccess(String result) {
					// Every callback in this request, onFinish included, cancels the same
					// requester.
					requester.cancel();
					// Only a JSON body with status 1 sets RESULT_OK and closes. Any other status
					// leaves the screen open, and bad JSON or a missing status key is only logged.
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject obj = new JSONObject(result);
							if (obj.getInt("status") == 1) {
								setResult(RESULT_OK);
								AppUtils.closeActivity(FeedbackActivity.this);
							}
						} catch (JSONException e) {
							AppUtils.logError("FeedbackActivity", " " + e);
						}
					}
				}

				@Override
				public void onFailure(int errorNo) {
					requester.cancel();
				}

				@Override
				public void onTimeout(int errorNo) {
					requester.cancel();
				}

				@Override
				public void onException(Exception err) {
					requester.cancel();
				}

				@Override
				public void onFinish() {
					requester.cancel();
				}
			}, true, false);

		}
	}

	@Override
	public void prepare() {
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		contentEdit = (EditText) findViewById(R.id.etFBContent);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		try {
			appVersion = AppUtils.getAppVersion(FeedbackActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppConfig.userInfo != null) {
			// userId comes from the shared AppConfig.userInfo, and only when that is set.
			userId = AppConfig.userInfo.uid;
		}
		titleView.setText(R.string.more_feedback);
		AppUtils.adjustForKeyboard(this, findViewById(R.id.mllOrder));
	}

	@Override
	public void setListeners() {
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		((MyLinearLayout) findViewById(R.id.mllOrder))
				.setOnkbdStateListener(new MyLinearLayout.KeyboardStateListener() {
					/**
					 * 键盘状态监听
					 * 
					 * @param state
					 *            键盘状态
					 */
					@Override
					public void onKeyboardStateChanged(final int state) {
						AppUtils.logDebug("FeedbackActivity",
								"onKeyBoardStateChange  +state = " + " "
										+ state);
						// State -3 sets the flag, -2 clears it, and any other value leaves it as
						// is.
						switch (state) {
						case -3:
							keyboardVisible = true;
							break;
						case -2:
							keyboardVisible = false;
							break;
						default:
							break;
						}
						;
					}
				});
	}

	/**
	 * Only GetType fills the map; any other type gets it back empty. The content is read and
	 * trimmed from the edit field on each call.
	 */
	public Map<String, String> buildParams(RequestType type) {
		Map<String,String> map = new HashMap<String, String>();
		if(RequestType.GetType == type){
			map.put("os_version", buildDeviceInfo());
			map.put("app_version",appVersion);
			if(!TextUtils.isEmpty(userId)){
				// With a user id the content becomes "user_id = <id>：<text>", e.g. id 42 and text
				// hi give "user_id = 42：hi".
				map.put("content", "user_id = " + userId + "："+contentEdit.getText().toString().trim());
			}else{
				map.put("content",contentEdit.getText().toString().trim());
			}
			// The same map, feedback text included, also goes to Analytics as the XFeedback event
			// before it is returned.
			Analytics.trackEvent(FeedbackActivity.this, "XFeedback", map);
		}
	
		return map;
	}
	

}
