/*
 * Lets the user compose a group message of text and an optional image, choose recipients and a
 * points price per recipient, then send it. The static factories load prior state into the intent.
 * The base-class init hooks read that intent into fields and views, and onActivityResult takes in
 * picks from the photo screen (request 17) and the contacts screen (request 101). The fields
 * jifenPerPerson, peerCount, smsCount and imageUrl are shared by the cost preview, the checks in
 * sendPost and the request built in submitGroupMsg. Sending either hands text-message recipients
 * to the system messaging app, or posts to the server, deducts points locally on success and opens
 * the message list.
 */
package com.pelrirex.xunjia.common.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.activity.msgbox.MessageGroupListActivity;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.MyLinearLayout;
import com.pelrirex.xunjia.common.frame.customviews.wheelview.NumericWheelAdapter;
import com.pelrirex.xunjia.common.frame.customviews.wheelview.WheelView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.FullImgActivity;
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.OnWheelScrollListener;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.WheelScrollListener;
import com.pelrirex.xunjia.common.message.entities.GroupMsgCost;
import com.pelrirex.xunjia.common.message.entities.GroupMsgFilter;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;
import com.pelrirex.xunjia.common.peer_new.ContactsCountryNewActivity;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick and one onTouch serve every widget registered in initListeners, and each dispatches
 * on the view id.
 */
public class PublishGroupMsgActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {

	private MyLinearLayout publishLayout;// 主布局

	private RelativeLayout titleLayout;
	private ImageView backButton;
	private TextView titleText;
	private ImageView listButton;
	private ScrollView scrollView;

	private EditText contentEdit;
	private TextView contentNumText;
	private RelativeLayout imageLayout;// 图片显示框
	private ImageView imageView;// 图片预览
	private ImageView imageDeleteButton;// 删除
	private ImageView imageAddButton;// 添加
	private TextView imageChangeButton;// 修改
	private RelativeLayout peerSetLayout;// 设置受众
	private TextView peerSetText;// 显示受众设置
	private RelativeLayout jifenSetLayout;// 设置积分
	private TextView jifenSetText;// 显示积分设置
	private TextView jifenShowText;// 显示费用预览
	private TextView jifenTipText;// 积分费用计算提示
	private TextView jifenWarnText;// 积分不足警告
	private CenterPictureTextView sendButton;// 提交
	private LinearLayout alertLayout;// 警告框

	/**
	 * Shows the loading state, posts the request and delivers the outcome to groupMsgCallback;
	 * initData creates it with alertLayout attached for messages.
	 */
	private LoadingDialog loadingHelper4;
	private ConfirmDialog2 confirmDialogHelper;
	/**
	 * Built once by initCancelDialog and shown by onBackPressedAction whenever the draft text is
	 * not blank.
	 */
	private Dialog exitDialog;
	private FilterDialog jifenDialog;
	/**
	 * Replaced each time showJifenDialog runs; both wheel listeners read the current item from it.
	 */
	private WheelView hourWheel;

	/**
	 * Set by the keyboard-state callback in initListeners and read in onKeyUp, so that the first
	 * back press closes the keyboard instead of the screen.
	 */
	private boolean isKeyboardShown = false;// 软键盘是否显示
	/**
	 * True between scroll start and scroll end, so per-value change callbacks during a fling do
	 * not overwrite jifenPerPerson; onScrollEnd applies the final item.
	 */
	private boolean isWheelScrolling = false;// 滚轮是否在滚动中
	private String copyContent = "";
	private String copyImageUrl = "";
	private String shareContent = "";
	private String imageUrl = "";
	/**
	 * Forwarded with imageUrl to the recipient selection screen so it knows which kind of image
	 * reference it gets.
	 */
	private boolean isLocalImage = false;// 是否是本地图片,只记录最后一次
	/**
	 * Becomes the recipient list of the smsto: URI in sendSms; when non-empty, openWaitingList
	 * switches to list mode 6.
	 */
	private String smsPhoneNums = "";// 未注册手机号码，拼接字符串
	/**
	 * Points charged per recipient, 1 to 100 from the wheel. The cost is peerCount *
	 * jifenPerPerson, e.g. 8 recipients at 5 points cost 40.
	 */
	private int jifenPerPerson = 1;
	/**
	 * Registered recipients come from the peerSumNum extra or from the contacts result. smsCount
	 * (unregistered numbers) appears in the label but is never part of the cost.
	 */
	private int peerCount = 0;
	private int smsCount = 0;
	/**
	 * Sent in the request only on the contacts-country path; the other path takes contactUIDs from
	 * the intent.
	 */
	private String contactUids = "";
	/**
	 * Returned by the contacts screen and passed back to it on the next open so the earlier
	 * selection is shown again.
	 */
	private Serializable lastSelectList = null;

	public static Intent createIntent(Context context) {
		return new Intent(context, PublishGroupMsgActivity.class);
	}

	/**
	 * initParams keys on CopyContent; restoreFromIntent shows CopyImageUrl as a network image.
	 */
	public static Intent createCopyIntent(Context context, String content,
			String imageUrl) {
		Intent intent = new Intent(context, PublishGroupMsgActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("CopyContent", content);
		intent.putExtra("CopyImageUrl", imageUrl);
		return intent;
	}

	/**
	 * Turns mapData into string extras. initData treats the presence of "areas" as a finished
	 * selection and parses jifen, peerSumNum and jifenSumNum as integers, so these must be decimal
	 * strings. The phone-number pair is added only when phoneNums is present. The last-content
	 * group is added only when IsLastImageLocal is present. The lists are cast to Serializable, so
	 * the List implementations passed in must be serializable.
	 */
	public static Intent createSelectionIntent(Context context,
			Map<String, String> mapData, ContactsData contact,
			List<PhoneNumInfo> selectedNumbers, List<PhoneNumInfo> smsNumbers,
			List<PhoneNumInfo> sendMsgNumbers, List<String> mAreasChoice,
			List<GroupMsgFilter> mTravelBusitype,
			List<GroupMsgFilter> mTravelPositions) {
		Intent intent = new Intent(context, PublishGroupMsgActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("areas", mapData.get("areas"));
		intent.putExtra("busiType", mapData.get("busiType"));
		intent.putExtra("position", mapData.get("position"));
		intent.putExtra("checkedChoiceAreasNames",
				mapData.get("checkedChoiceAreasNames"));
		intent.putExtra("checkedChoiceBusiTypeNames",
				mapData.get("checkedChoiceBusiTypeNames"));
		intent.putExtra("checkedChoicePositionNames",
				mapData.get("checkedChoicePositionNames"));
		intent.putExtra("jifen", mapData.get("jifen"));
		intent.putExtra("contactUIDs", mapData.get("contactUIDs"));
		intent.putExtra("addressUIDs", mapData.get("addressUIDs"));
		intent.putExtra("peerSumNum", mapData.get("peerSumNum"));
		intent.putExtra("jifenSumNum", mapData.get("jifenSumNum"));
		intent.putExtra("excludeUIDs", mapData.get("excludeUIDs"));

		if (mapData.containsKey("phoneNums")) {
			intent.putExtra("phoneNums", mapData.get("phoneNums"));
			intent.putExtra("smsListSize", mapData.get("smsListSize"));
		}

		if (mapData.containsKey("IsLastImageLocal")) {
			intent.putExtra("lastContent", mapData.get("lastContent"));
			intent.putExtra("lastImageUrl", mapData.get("lastImageUrl"));
			// A value of "0" marks a network image. Any other value, including an empty string,
			// marks a local file.
			if ("0".equals(mapData.get("IsLastImageLocal"))) {
				intent.putExtra("IsLastImageLocal", false);
			} else {
				intent.putExtra("IsLastImageLocal", true);
			}

		}
		if (contact != null) {
			intent.putExtra("checkedContact", contact);
		}

		// All three number lists hang on selectedNumbers being non-null; smsNumbers and
		// sendMsgNumbers may still be null inside.
		if (null != selectedNumbers) {
			intent.putExtra("checkedAddressList",
					(Serializable) selectedNumbers);
			intent.putExtra("smsList", (Serializable) smsNumbers);
			intent.putExtra("sendMsgList", (Serializable) sendMsgNumbers);
		}

		if (null != mAreasChoice) {
			intent.putExtra("mAreasChoice", (Serializable) mAreasChoice);
			intent.putExtra("mTravelBusitype", (Serializable) mTravelBusitype);
			intent.putExtra("mTravelPositions", (Serializable) mTravelPositions);
		}

		return intent;
	}

	/**
	 * With the flag true, tapping rlPeerSet opens ContactsCountryNewActivity instead of the
	 * selection screen, and submitGroupMsg sends contactUids with blank filters.
	 * openContactsCountry reads the catalog back.
	 */
	public static Intent createCatalogIntent(Context context,
			boolean isFromContactsCountryActivity, CatalogInfo.Catalog catalog) {
		Intent intent = new Intent(context, PublishGroupMsgActivity.class);
		intent.putExtra("isFromContactsCountryActivity",
				isFromContactsCountryActivity);
		intent.putExtra("catalog", catalog);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_publish_group_msg);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "PublishGroupMsgActivity");
		// Refreshes the remaining-character counter on every return, which also covers text that
		// was set before the watcher saw it.
		updateContentCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "PublishGroupMsgActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();

		// Without an intent the copy fields keep their empty defaults, so the copy branches in
		// initData and restoreFromIntent do nothing.
		if (intent == null) {
			return;
		}

		if (intent.hasExtra("CopyContent")) {
			copyContent = intent.getStringExtra("CopyContent");
			copyImageUrl = intent.getStringExtra("CopyImageUrl");
		}

	}

	@Override
	public void initViews() {

		// publishLayout
		publishLayout = (MyLinearLayout) findViewById(R.id.mllPublish);

		// titleLayout
		titleLayout = (RelativeLayout) findViewById(R.id.llTitle);
		backButton = (ImageView) findViewById(R.id.ivBack);
		titleText = (TextView) findViewById(R.id.tvTitle);
		listButton = (ImageView) findViewById(R.id.ivMgsListRight);
		scrollView = (ScrollView) findViewById(R.id.svGroupPublish);

		contentEdit = (EditText) findViewById(R.id.etPublishContent);
		contentNumText = (TextView) findViewById(R.id.tvContentNum);

		imageLayout = (RelativeLayout) findViewById(R.id.rlImageShowView);
		imageView = (ImageView) findViewById(R.id.ivImageShowView);
		imageDeleteButton = (ImageView) findViewById(R.id.ivImageDeleteButton);
		imageAddButton = (ImageView) findViewById(R.id.ivImageAddButton);
		imageChangeButton = (TextView) findViewById(R.id.tvImageChangeButton);

		peerSetLayout = (RelativeLayout) findViewById(R.id.rlPeerSet);
		peerSetText = (TextView) findViewById(R.id.tvPeerSet);
		jifenSetLayout = (RelativeLayout) findViewById(R.id.rlJifenSet);
		jifenSetText = (TextView) findViewById(R.id.tvJifenSet);
		jifenShowText = (TextView) findViewById(R.id.tvJifenShow);
		jifenTipText = (TextView) findViewById(R.id.tvJifenTip);
		jifenWarnText = (TextView) findViewById(R.id.tvJifenWarn);

		sendButton = (CenterPictureTextView) findViewById(R.id.cptxGroupmsgSend);

		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	@Override
	public void initData() {
		loadingHelper4 = new LoadingDialog(this);
		loadingHelper4.setAlertLayout(alertLayout);

		titleText.setText(R.string.publish_groupmsg_title);
		listButton.setVisibility(View.VISIBLE);

		// Example: peerSumNum "5" and smsListSize "2" make peerCount + smsCount evaluate to 7
		// before the string is joined, so the label shows 7 followed by the person suffix. The
		// cost preview uses jifenSumNum as passed in and does not recompute it.
		if (getIntent() != null && getIntent().hasExtra("areas")) {
			String peerAll = getIntent().getStringExtra("peerSumNum");
			String jifenSum = getIntent().getStringExtra("jifenSumNum");

			jifenPerPerson = Integer.parseInt(getIntent().getStringExtra(
					"jifen"));

			if (getIntent().hasExtra("smsListSize")) {
				smsCount = Integer.parseInt(getIntent().getStringExtra(
						"smsListSize"));
				smsPhoneNums = getIntent().getStringExtra("phoneNums");
			}

			peerCount = Integer.parseInt(peerAll);

			peerSetText.setTextColor(getResources().getColor(
					R.color.text_gray_chat_left));
			peerSetText.setText(peerCount
					+ smsCount
					+ getResources().getString(
							R.string.publish_groupmsg_person));
			showCostTip(Integer.parseInt(jifenSum));
		} else {
			peerSetText.setText(getResources().getString(
					R.string.publish_groupmsg_select));
			peerSetText.setTextColor(getResources().getColor(
					R.color.text_collection_item_gray));
			// Until recipients are chosen there is nothing to price, so the cost preview stays
			// hidden.
			jifenShowText.setVisibility(View.GONE);
		}

		jifenSetText.setText("" + jifenPerPerson);

		if (!TextUtils.isEmpty(copyContent)) {
			contentEdit.setText(copyContent);
			contentEdit.setSelection(copyContent.length());
			updateContentCount();
		}

		// The exit dialog must exist before the back action can show it. restoreFromIntent runs
		// after the copy text is set, so share or last-content text overwrites it.
		initCancelDialog();
		restoreFromIntent();
	}

	/** 弹出退出Dialog */
	private void initCancelDialog() {
		confirmDialogHelper = new ConfirmDialog2(
				PublishGroupMsgActivity.this);
		exitDialog = confirmDialogHelper
				.createDialog(getResources()
						.getString(R.string.publish_groupmsg_cancel_warn)
						.toString(), new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						AppUtils.finishWithAnim(PublishGroupMsgActivity.this);
					}
				});
	}

	/** 根据Intent恢复数据，如发送历史记录、分享等操作恢复 */
	private void restoreFromIntent() {
		// 初始化界面
		imageLayout.setVisibility(View.GONE);
		imageAddButton.setVisibility(View.VISIBLE);
		imageChangeButton.setVisibility(View.GONE);

		// 复制内容
		if (!"".equals(copyImageUrl)) {
			imageUrl = copyImageUrl;
			showNetImage(imageUrl);
		}

		// 复制分享内容
		if (getIntent().hasExtra("ShareContent")) {
			shareContent = getIntent().getStringExtra("ShareContent");
			imageUrl = getIntent().getStringExtra("ShareImageUrl");
			contentEdit.setText(shareContent);
			contentEdit.setSelection(shareContent.length());
			updateContentCount();
			showNetImage(imageUrl);
		}

		// 上一次的内容和图片（本地图片或网络图片）
		if (getIntent().hasExtra("IsLastImageLocal")) {
			String lastContent = getIntent().getStringExtra("lastContent");
			String lastImageUrl = getIntent().getStringExtra("lastImageUrl");

			imageUrl = lastImageUrl;
			contentEdit.setText(lastContent);
			contentEdit.setSelection(lastContent.length());
			if (getIntent().getBooleanExtra("IsLastImageLocal", false)) {
				showLocalImage(lastImageUrl);
			} else {
				showNetImage(lastImageUrl);
			}
		}
	}

	/** 更新内容限制字数 */
	private void updateContentCount() {
		// Example: 150 characters give -10 in red, an empty box gives 140 in orange;
		// contentWatcher repeats this rule on every edit.
		int lastNum = 140 - contentEdit.length();
		if (lastNum < 0) {
			contentNumText.setTextColor(getResources().getColor(
					R.color.red_warn));
		} else {
			contentNumText.setTextColor(getResources().getColor(
					R.color.orange_light));
		}
		contentNumText.setText("" + lastNum);
	}

	/** 显示本地图片 */
	private void showLocalImage(String oldfilePath) {
		// An empty path leaves the widgets unchanged. Otherwise the preview is shown, the add
		// button hidden and the change button shown, the reverse of clearImage.
		if (!"".equals(oldfilePath)) {
			imageLayout.setVisibility(View.VISIBLE);
			imageAddButton.setVisibility(View.GONE);
			imageChangeButton.setVisibility(View.VISIBLE);
			ImageLoader.displayLocalImage(oldfilePath, imageView,
					R.drawable.big_product_logo, null);
		}
	}

	/** 显示网络图片 */
	private void showNetImage(String urlString) {
		if (!"".equals(urlString)) {
			imageLayout.setVisibility(View.VISIBLE);
			imageAddButton.setVisibility(View.GONE);
			imageChangeButton.setVisibility(View.VISIBLE);
			ImageLoader.displayImage(this, urlString, imageView,
					R.drawable.big_product_logo);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initListeners() {
		publishLayout.setOnkbdStateListener(new MyLinearLayout.OnKbdStateListener() {

			@Override
			public void onStateChanged(int state) {
				// Only -2 and -3 change the flag; every other state is ignored.
				switch (state) {
				case -2:// 软键盘隐藏
					isKeyboardShown = false;
					break;
				case -3:// 软键盘显示
					isKeyboardShown = true;
					break;
				default:
					break;
				}
			}
		});

		// A touch on the title bar or the scroll area hides the keyboard.
		titleLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		contentEdit.setOnTouchListener(this);
		contentEdit.addTextChangedListener(contentWatcher);
		backButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		imageLayout.setOnClickListener(this);
		imageDeleteButton.setOnClickListener(this);
		imageAddButton.setOnClickListener(this);
		imageChangeButton.setOnClickListener(this);
		peerSetLayout.setOnClickListener(this);
		jifenSetLayout.setOnClickListener(this);
		jifenShowText.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.llTitle:
		case R.id.svGroupPublish:
			AppUtils.hideSoftInput(PublishGroupMsgActivity.this, contentEdit);
			break;
		case R.id.etPublishContent:
			// While a finger is on the edit box, its ancestors are asked not to intercept the
			// touch, so dragging scrolls the text instead of the page; the hold is released on
			// ACTION_UP.
			view.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				view.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		default:
			break;
		}
		// Returning false lets each view still handle the event normally, for focus, the cursor
		// and scrolling.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			onBackPressedAction();
			break;
		case R.id.rlImageShowView:
			previewImage();
			break;
		case R.id.ivImageDeleteButton:
			clearImage();
			break;
		case R.id.ivImageAddButton:
		case R.id.tvImageChangeButton: {
			// 跳转至相册
			AppUtils.hideSoftInput(this, contentEdit);
			Intent intent = new Intent(this, UploadPhotoCommonActivity.class);
			intent.putExtra("FROM", "PublishGroupMsgNewActivity");
			intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
			intent.putExtra("Preview", true);
			// The chosen image comes back under request code 17 in onActivityResult.
			startActivityForResult(intent, 17);
			break;
		}
		case R.id.rlPeerSet:
			AppUtils.hideSoftInput(this, contentEdit);
			// The flag from createCatalogIntent decides which recipient screen opens.
			if (getIntent() != null
					&& getIntent().getBooleanExtra(
							"isFromContactsCountryActivity", false)) {
				openContactsCountry();
			} else {
				openPeerSelect();
			}
			break;
		case R.id.rlJifenSet:
			AppUtils.hideSoftInput(this, contentEdit);
			// The current price seeds the wheel position and is the value restored if the dialog
			// is cancelled.
			showJifenDialog(jifenPerPerson);
			break;
		case R.id.tvJifenShow:
			toggleCostWarn();
			break;
		case R.id.cptxGroupmsgSend:
			sendPost();
			break;
		case R.id.ivMgsListRight: {
			Intent intent = new Intent(this, MessageGroupListActivity.class);
			intent.putExtra("isFromPG", true);
			AppUtils.startActivityAnimated(this, intent);
			break;
		}
		}

	}

	/** 返回键点击事件 */
	private void onBackPressedAction() {
		// Blank or whitespace-only text exits at once; anything else asks for confirmation first.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			AppUtils.finishWithAnim(this);
			return;
		}
		exitDialog.show();
	}

	/** 打开预览图 */
	private void previewImage() {
		// Sends one entry, imageUrl. For a local pick this is the imageUrl extra from the upload
		// result, not the displayed file path.
		List<String> list = new ArrayList<String>();
		list.add(imageUrl);
		Intent intent = new Intent(this, FullImgActivity.class);
		intent.putExtra("imgs", (ArrayList<String>) list);
		startActivity(intent);
	}

	/** 移除所有图片 */
	private void clearImage() {
		imageUrl = "";
		isLocalImage = false;
		imageLayout.setVisibility(View.GONE);
		imageAddButton.setVisibility(View.VISIBLE);
		imageChangeButton.setVisibility(View.GONE);
	}

	/** 打开最新选择联系人列表页面 */
	private void openContactsCountry() {
		Intent intent;
		// A positive peerCount means an earlier contacts result exists, so lastSelectList is sent
		// back for re-display; otherwise a fresh selection starts. The result returns under code
		// 101.
		if (peerCount > 0) {// 回显
			intent = ContactsCountryNewActivity.createPublishIntent(this, true,
					jifenPerPerson, lastSelectList,
					(CatalogInfo.Catalog) getIntent().getSerializableExtra("catalog"));
		} else {
			intent = ContactsCountryNewActivity.createPublishIntent(this, true,
					jifenPerPerson, null,
					(CatalogInfo.Catalog) getIntent().getSerializableExtra("catalog"));
		}
		startActivityForResult(intent, 101);
	}

	/** 打开选择联系人 */
	private void openPeerSelect() {

		String content = contentEdit.getText().toString().trim();
		// Copied into a local that shadows the field, so the values forwarded are those at the
		// moment of the tap.
		String imageUrl = this.imageUrl;

		Map<String, String> mapData = new HashMap<String, String>();

		// The filter keys are copied only after a previous selection; otherwise the map goes out
		// empty.
		if (getIntent().hasExtra("areas")) {
			mapData.put("areas", getIntent().getStringExtra("areas"));
			mapData.put("busiType", getIntent().getStringExtra("busiType"));
			mapData.put("position", getIntent().getStringExtra("position"));
			mapData.put(
					"checkedChoiceAreasNames",
					""
							+ getIntent().getStringExtra(
									"checkedChoiceAreasNames"));
			mapData.put(
					"checkedChoiceBusiTypeNames",
					""
							+ getIntent().getStringExtra(
									"checkedChoiceBusiTypeNames"));
			mapData.put(
					"checkedChoicePositionNames",
					""
							+ getIntent().getStringExtra(
									"checkedChoicePositionNames"));
		}

		ContactsData checkedContact = null;
		if (getIntent().hasExtra("checkedContact")) {
			checkedContact = (ContactsData) getIntent().getSerializableExtra(
					"checkedContact");
		}

		List<PhoneNumInfo> selectedNumbers = null;
		List<PhoneNumInfo> smsNumbers = null;// 未注册
		List<PhoneNumInfo> sendMsgNumbers = null;
		// The three number lists are read only when a checked contact extra exists; otherwise they
		// stay null.
		if (getIntent().hasExtra("checkedContact")) {
			selectedNumbers = (List<PhoneNumInfo>) getIntent()
					.getSerializableExtra("checkedAddressList");

			smsNumbers = (List<PhoneNumInfo>) getIntent().getSerializableExtra(
					"smsList");
			sendMsgNumbers = (List<PhoneNumInfo>) getIntent()
					.getSerializableExtra("sendMsgList");
		}

		// When no list extras exist, empty lists are passed instead of null.
		List<String> mAreasChoice = new ArrayList<String>();
		List<GroupMsgFilter> mTravelBusitype = new ArrayList<GroupMsgFilter>();
		List<GroupMsgFilter> mTravelPositions = new ArrayList<GroupMsgFilter>();
		if (getIntent().hasExtra("mAreasChoice")) {
			mAreasChoice = (List<String>) getIntent().getSerializableExtra(
					"mAreasChoice");
			mTravelBusitype = (List<GroupMsgFilter>) getIntent()
					.getSerializableExtra("mTravelBusitype");
			mTravelPositions = (List<GroupMsgFilter>) getIntent()
					.getSerializableExtra("mTravelPositions");
		}

		// Started without a request code, so onActivityResult receives nothing from this screen.
		startActivity(PublishGroupMsgSelectActivity.createIntent(this,
				jifenPerPerson, content, imageUrl, isLocalImage, mapData,
				checkedContact, selectedNumbers, smsNumbers, sendMsgNumbers,
				mAreasChoice, mTravelBusitype, mTravelPositions));
	}

	/** 积分设置 */
	@SuppressLint("NewApi")
	private void showJifenDialog(final int oldHour) {
		// oldHour is captured because the wheel listeners write jifenPerPerson live. Example: the
		// price was 5, the user scrolls to 12 and cancels, and onCancel restores 5.
		jifenPerPerson = oldHour;
		jifenDialog = new FilterDialog(this, R.style.dialog_mohu);
		jifenDialog.setCanceledOnTouchOutside(true);
		jifenDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				jifenPerPerson = oldHour;
			}
		});
		jifenDialog.show();

		Window window1 = jifenDialog.getWindow();
		window1.setContentView(R.layout.dlg_push_time_selecte);

		TextView titleTextView = (TextView) window1
				.findViewById(R.id.tvTitle);
		titleTextView.setText(R.string.get_jf_num_read_title);
		hourWheel = (WheelView) window1.findViewById(R.id.wvHour);
		// Values 1 to 100 sit at indices 0 to 99, so oldHour - 1 and getCurrentItem() + 1 convert
		// between them; 5 maps to index 4.
		hourWheel.setAdapter(new NumericWheelAdapter(1, 100));
		hourWheel.setCurrentItem(oldHour - 1);
		// Cyclic, so scrolling past 100 wraps to 1.
		hourWheel.setCyclic(true);
		// Value changes apply only when no scroll is in progress, and the end of a scroll applies
		// the final item, so jifenPerPerson follows the wheel either way.
		hourWheel.addChangeListener(wheelScrollListener);
		hourWheel.addScrollListener(wheelChangeListener);

		Button btn_no = (Button) window1.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jifenDialog.cancel();
			}
		});
		Button btn_ok = (Button) window1.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming updates the label and recomputes the cost from peerCount alone.
				// dismiss, unlike cancel, skips the restore in onCancel.
				jifenSetText.setText("" + jifenPerPerson);
				showCostTip(peerCount * jifenPerPerson);
				jifenDialog.dismiss();
			}
		});
	}

	/** 开关费用提示 */
	private void toggleCostWarn() {
		// A view that is INVISIBLE matches neither branch. The text is formatted with the current
		// price only when the tip is being shown.
		if (jifenTipText.getVisibility() == View.VISIBLE) {
			jifenTipText.setVisibility(View.GONE);
			jifenTipText.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.scale_out_warn));
		} else if (jifenTipText.getVisibility() == View.GONE) {
			jifenTipText.setText(String.format(
					getString(R.string.publish_groupmsg_cost_warn),
					jifenPerPerson));
			jifenTipText.setVisibility(View.VISIBLE);
			jifenTipText.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.scale_in_warn));
		}
	}

	/** 检测发送帖子 */
	private void sendPost() {
		// The first check that fails shows its warning and stops. The order is network, empty
		// text, over 140 characters, recipient label still showing the placeholder initData set,
		// then a points shortfall.
		if (!AppUtils.isNetworkAvailable(this)) {
			ToastUtils2.showWarn(PublishGroupMsgActivity.this,
					R.string.no_network, alertLayout);
		} else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
			ToastUtils2.showWarn(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_content, alertLayout);
		} else if (contentEdit.getText().length() > 140) {
			ToastUtils2.showWarn(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_content_toolong, alertLayout);
		} else if (getResources().getString(R.string.publish_groupmsg_select)
				.equals(peerSetText.getText())) {
			ToastUtils2.showWarn(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_peer, alertLayout);
		} else if (Integer.parseInt(UserSession.userInfo.jifen) < peerCount
				* jifenPerPerson) {
			ToastUtils2.showWarn(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_jifen_noenugh, alertLayout);
			// 赚取积分对话框
			showEarnIntegralDialog();
		} else {
			// 未注册人员非0
			if ((peerCount <= 0) && (smsCount > 0)) {
				showSmsConfirm();// sms发布确认
			} else {
				showSendConfirm();// 信信群发布确认
			}
		}
	}

	/**** 积分不足提示 ****/
	@SuppressLint("ResourceAsColor")
	private void showEarnIntegralDialog() {
		final AgreeDialog dialog = new AgreeDialog(
				PublishGroupMsgActivity.this);
		dialog.setCancelTextRes(R.string.earn_integral_dlg_left);
		dialog.setTitle(R.string.earn_integral_title);
		dialog.setTitleColor(R.color.black);
		dialog.setTitleTextRes(R.string.earn_integral_dlg_tip);
		dialog.getCancelLayout().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 跳转至赚取积分页面
				Intent intent = new Intent(PublishGroupMsgActivity.this,
						EarnIntegralActivity.class);
				AppUtils.startActivityAnimated(PublishGroupMsgActivity.this, intent);

			}
		});
		dialog.show();
	}

	/** 显示短信确认消息 */
	private void showSmsConfirm() {
		String alertStr = getResources().getString(
				R.string.publish_sms_confirm_warn);
		Dialog dialog = confirmDialogHelper.createDialog(alertStr,
				new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						sendSms();
					}
				});
		dialog.show();
	}

	/** 发送短信 */
	private void sendSms() {
		// The smsto: URI carries the joined number string, sms_body carries the trimmed text, and
		// this screen finishes right after the handoff.
		Uri uri = Uri.parse("smsto:" + smsPhoneNums);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		String smsBody = contentEdit.getText().toString().trim();
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
		finish();
	}

	/** 显示确认消息 */
	private void showSendConfirm() {
		// The confirmation shows the same product that sendPost checked against the balance.
		String costJifen = "" + peerCount * jifenPerPerson;
		String alertStr = String.format(
				getResources().getString(R.string.publish_groupmsg_confirm_warn),
				costJifen);
		Dialog dialog = confirmDialogHelper.createDialog(alertStr,
				new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						submitGroupMsg();
					}
				});
		dialog.show();
	}

	/** 提交群信 */
	private void submitGroupMsg() {
		// The loading state is shown before the request is built; every callback path dismisses
		// it.
		loadingHelper4.setShowLoading(true);
		loadingHelper4.setLoadingText(R.string.publish_warn);

		Map<String, String> params = new HashMap<String, String>();
		params.put("content", contentEdit.getText().toString());
		params.put("imgUrl", imageUrl);
		params.put("jifen", "" + jifenPerPerson);

		// On the contacts-country path only contactUids identifies recipients and the filters are
		// sent blank. Otherwise every field is copied from the extras that createSelectionIntent
		// stored.
		if (getIntent() != null
				&& getIntent().getBooleanExtra("isFromContactsCountryActivity",
						false)) {
			params.put("areas", "");
			params.put("busiType", "");
			params.put("position", "");
			params.put("contactUIDs", contactUids);
			params.put("addressUIDs", "");
			params.put("excludeUIDs", "");
		} else {
			params.put("areas", getIntent().getStringExtra("areas"));
			params.put("busiType", getIntent().getStringExtra("busiType"));
			params.put("position", getIntent().getStringExtra("position"));
			params.put("contactUIDs",
					getIntent().getStringExtra("contactUIDs"));
			params.put("addressUIDs",
					getIntent().getStringExtra("addressUIDs"));
			params.put("excludeUIDs",
					getIntent().getStringExtra("excludeUIDs"));
		}

		// The outcome arrives in groupMsgCallback.
		loadingHelper4.postRequest(ApiUrls.HOST + ApiUrls.PUBLISH_GROUP_MSG, params,
				groupMsgCallback, true, false);
	}

	private WheelScrollListener wheelChangeListener = new WheelScrollListener() {

		@Override
		public void onScrollStart(WheelView wheel) {
			isWheelScrolling = true;
		}

		@Override
		public void onScrollEnd(WheelView wheel) {
			isWheelScrolling = false;
			// Wheel index plus one gives the price, e.g. index 11 means 12 points.
			jifenPerPerson = hourWheel.getCurrentItem() + 1;
		}
	};

	private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {

		@Override
		public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
			if (!isWheelScrolling) {
				jifenPerPerson = hourWheel.getCurrentItem() + 1;
			}
		}
	};

	/**
	 * Keeps the counter current while typing, using the same rule as updateContentCount.
	 */
	TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int lastNum = 140 - s.length();
			if (lastNum < 0) {
				contentNumText.setTextColor(getResources().getColor(
						R.color.red_warn));
			} else {
				contentNumText.setTextColor(getResources().getColor(
						R.color.orange_light));
			}
			contentNumText.setText("" + lastNum);
		}
	};

	private HttpRequest.HttpCallback groupMsgCallback = new HttpRequest.HttpCallback() {
		@Override
		public void onCancel(int requestId) {
			loadingHelper4.dismiss();
		}

		@Override
		public void onSuccess(String response) {

			GroupMsgCost rs = null;

			AppUtils.logD("PublishGroupMsgActivity",
					"response_json_string = " + response);
			rs = AppUtils.parseJson(response, GroupMsgCost.class);

			// 处理
			handleSendResult(1, rs);
			loadingHelper4.dismiss();
			// 发布完 关闭此页面
			AppUtils.finishWithAnim(PublishGroupMsgActivity.this);
		}

		@Override
		public void onError(int errorCode) {
			// Server error codes are turned into warnings by handleSendResult; no points are
			// deducted.
			handleSendResult(errorCode, null);
			loadingHelper4.dismiss();
		}

		@Override
		public void onException(Exception e) {
			loadingHelper4.dismiss();
		}

		@Override
		public void onFinish() {
			loadingHelper4.dismiss();
		}
	};

	/**
	 * Codes -1 to -6 and -8 each map to a warning; any other code, including -7, shows nothing.
	 * Only code 1 deducts points and opens the list.
	 */
	private void handleSendResult(int resultCode, GroupMsgCost groupMsgCost) {
		switch (resultCode) {
		case -1:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_uid);
			break;
		case -2:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_content);
			break;
		case -3:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_areas);
			break;
		case -4:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_empty_other);
			break;
		case -5:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_jifen_noenugh);
			break;
		case -6:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_content_toolong);
			break;
		case -8:
			showToast(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_out_limit);
			break;
		case 1:
			String msg = "";
			// Prefers the server message and uses the default success text when the result or its
			// message is missing.
			if (groupMsgCost == null || TextUtils.isEmpty(groupMsgCost.msg)) {
				msg = getResources().getString(
						R.string.publish_groupmsg_post_successed);
			} else {
				msg = groupMsgCost.msg;
			}
			ToastUtils2.showSuccess(PublishGroupMsgActivity.this,
					msg, alertLayout);
			// 积分扣除
			deductJifen(groupMsgCost);
			// 打开列表
			openWaitingList();
		default:
			break;
		}
	}

	/**
	 * Updates the cached balance and saves it, e.g. 100 - 40 leaves "60". Without cost data the
	 * balance stays as it is.
	 */
	private void deductJifen(GroupMsgCost groupMsgCost) {
		if (groupMsgCost != null && groupMsgCost.data != null) {
			// 扣除积分
			int jifen = Integer.parseInt(UserSession.userInfo.jifen);
			int costJifen = Integer.parseInt(groupMsgCost.data.costJifen);
			UserSession.userInfo.jifen = "" + (jifen - costJifen);
			UserStore.save(PublishGroupMsgActivity.this,
					UserSession.userInfo);
		}
	}

	/** 打开等待列表 */
	private void openWaitingList() {
		Intent intent = new Intent(this, MessageGroupListActivity.class);
		// Mode 1 by default; with text-message numbers it becomes mode 6 and the numbers and
		// trimmed body go along.
		int type = 1;
		if (smsPhoneNums.length() > 0) {
			type = 6;
			intent.putExtra("sms_phone_nums", smsPhoneNums);
			intent.putExtra("sms_body", contentEdit.getText().toString()
					.trim());
		}
		AppUtils.startActivityWithMode(this, intent, type);
	}

	/**
	 * Resolves the string resource and shows it as a warning in this screen's alert area.
	 */
	private void showToast(Activity mActivity, int argumentError) {
		String error = mActivity.getResources().getString(argumentError);
		ToastUtils2.showWarnText(mActivity, error, alertLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 closes this screen whatever the result.
		case 1:
			finish();
			break;
		case 17:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// A data URI with a non-empty path means a local file, shown from that path.
					// Otherwise the imageUrl extra is shown as a network image.
					if (data.getData() != null
							&& !"".equals(data.getData().getPath())) {
						imageUrl = data.getStringExtra("imageUrl");
						// Set true here; cleared when a network image is picked or the image is removed.
						isLocalImage = true;
						showLocalImage(data.getData().getPath());
					} else {
						imageUrl = data.getStringExtra("imageUrl");
						isLocalImage = false;
						showNetImage(imageUrl);
					}
				}
			}
			break;
		case 101:
			if (resultCode == RESULT_OK && data != null) {
				// The contacts result replaces the uids and count; the label here leaves out
				// smsCount. The cost is recomputed, and lastSelectList is kept for the next open.
				contactUids = data.getStringExtra("uidStr");
				peerCount = data.getIntExtra("peerNum", 0);
				peerSetText
						.setText(peerCount
								+ getResources().getString(
										R.string.publish_groupmsg_person));
				peerSetText.setTextColor(getResources().getColor(
						R.color.text_gray_chat_left));
				showCostTip(peerCount * jifenPerPerson);
				lastSelectList = data.getSerializableExtra("lastSelectList");
			}
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handled on key up and always consumed. With the keyboard open it is hidden through the
		// soft-input mode; otherwise the confirm-or-exit logic of the back button runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WindowManager.LayoutParams wl = getWindow().getAttributes();
			AppUtils
					.logD("PublishGroupMsgActivity", "isKybdsOut = " + isKeyboardShown);
			if (isKeyboardShown) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				wl.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				isKeyboardShown = false;
			} else {
				onBackPressedAction();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	// 费用预览
	private void showCostTip(int jifen) {
		jifenShowText.setVisibility(View.VISIBLE);
		jifenShowText.setTextColor(getResources().getColor(
				R.color.text_left_title));

		SpannableStringBuilder style = new SpannableStringBuilder();
		String p1 = getResources().getString(R.string.publish_groupmsg_tip_1);
		String p2 = getResources().getString(R.string.publish_groupmsg_tip_2);
		String p3 = getResources().getString(R.string.publish_groupmsg_tip_3);
		String p4 = UserSession.userInfo.jifen;
		style.append(p1);
		style.append(p4);
		style.append(p2);
		style.append("" + jifen);
		style.append(p3);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.orange_light)), p1.length(), p1.length() + p4.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.orange_light)), p1.length() + p4.length() + p2.length(),
				style.length() - p3.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		jifenShowText.setText(style);

		// A balance below the given cost shows a warning and the red shortfall line; otherwise
		// that line is hidden.
		if (Integer.parseInt(UserSession.userInfo.jifen) < jifen) {
			ToastUtils2.showWarn(PublishGroupMsgActivity.this,
					R.string.error_post_groupmsg_jifen_noenugh, alertLayout);
			showJifenWarn(true);
		} else {
			showJifenWarn(false);
		}
	}

	/**
	 * Shows the prefix followed by the current balance in red, or hides the line.
	 */
	private void showJifenWarn(boolean show) {
		if (show) {
			jifenWarnText.setVisibility(View.VISIBLE);

			String p1 = getResources().getString(
					R.string.publish_groupmsg_select_tip_4);
			SpannableStringBuilder style = new SpannableStringBuilder();
			style.append(p1);
			style.append(UserSession.userInfo.jifen);
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.red_warn)), p1.length(), style.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			jifenWarnText.setText(style);
		} else {
			jifenWarnText.setVisibility(View.GONE);
		}
	}
}
