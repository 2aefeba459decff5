/*
 * Shows a transaction receipt, collects a signature through HandWriting, and uploads a snapshot of
 * the receipt panel. The flipper's displayed child holds the state: 0 while unsigned, 1 once a
 * signature bitmap is shown. Confirming an email choice or the discard dialog ends in uploadSlip.
 * uploadSlip signs a parameter map and posts it on a SignUploadTask. The server reply decides
 * whether the screen closes after a delay, shows an error, or closes at once after repeated
 * failures.
 */
package com.pos.activity;

import app.bank.AppHolder;
import app.bank.TransactionInfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import app.receipt.ReceiptPanel;

import callback.CancelCallback;

import app.codec.StringResources;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.ui.ProgressDialog2;
import app.ui.ConfirmDialog;
import app.ui.EmailInputPopup;

import payment.DateUtils;
import app.payment.PayConfig;

import net.HttpClientUtil;

public class SignOrderActivity extends Activity
  implements View.OnClickListener, EmailInputPopup.EmailCallback
{
	private String recipientEmail = "";
	/**
	 * Taken from the email popup and sent as a decimal string.
	 */
	private int sendMailFlag;
	private TransactionInfo order = new TransactionInfo();
	private ReceiptPanel layout = null;
	private ConfirmDialog discardDialog = null;
	private String imgType;
	private ProgressDialog2 progressDialog;
	/**
	 * Makes uploadSlip return early while a task is in flight; handleUploadResult clears it when
	 * the reply arrives.
	 */
	boolean uploading = false;

	/**
	 * Counts uploads that returned null; the sixth closes the screen.
	 */
	int retryCount;
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Finishes only while the dialog is still showing. After onDestroy has nulled the
			// dialog, a late message does nothing.
			if ((SignOrderActivity.this.progressDialog != null) && (SignOrderActivity.this.progressDialog.isShowing())) {
				SignOrderActivity.this.progressDialog.dismiss();
				SignOrderActivity.this.finish();
			}
		}
	};
	String pendingEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.layout = new ReceiptPanel(this);
		setContentView(this.layout);

		// Replaces the default TransactionInfo with the one the caller passed under entity.
		this.order = ((TransactionInfo)getIntent().getSerializableExtra("entity"));
		this.imgType = getIntent().getStringExtra("imgTyp");
		String s;
		// imgTyp values starting with 00 get the consume message and any other value the void
		// message; the same value is uploaded as imgTyp.
		if (this.imgType.startsWith("00"))
			s = StringResources.getConsumeSuccessMessage();
		else {
			s = StringResources.getVoidSuccessMessage();
		}
		layout.statusValue.setText(s);
		populateFields();

		bindDiscardButton();
		this.layout.noteView.setText(DateUtils.getCurrentDateHourMinute("yyyy-MM-dd"));
		this.progressDialog = new ProgressDialog2(this);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the signature bitmap shared with HandWriting, and dismisses the dialog so it does
		// not outlive the window.
		if (com.pos.utils.AppUtils.sharedBitmap != null) com.pos.utils.AppUtils.sharedBitmap.recycle();
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	private void bindDiscardButton()
	{
		this.layout.topBar.leftIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SignOrderActivity.this.discardDialog = new ConfirmDialog(SignOrderActivity.this, "您确定放弃签名？", null, new CancelCallback()
				{
					@Override
					public void onConfirm()
					{
						// Enabling the drawing cache lets getDrawingCache return a bitmap of the
						// banner. The bitmap is stretched to 600x800 without filtering before
						// upload.
						SignOrderActivity.this.layout.bannerLayout.setDrawingCacheEnabled(true);
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(SignOrderActivity.this.layout.bannerLayout.getDrawingCache(), 600, 800, false);
						SignOrderActivity.this.uploadSlip(scaledBitmap);
					}

					@Override
					public void onCancel()
					{
					}
				});
				SignOrderActivity.this.discardDialog.show();
			}
		});
	}

	private void populateFields()
	{
		this.layout.flipper.setOnClickListener(this);
		this.layout.leftRow.setOnClickListener(this);
		this.layout.completeButton.setOnClickListener(this);
		this.layout.titleLabel.setOnClickListener(this);
		this.layout.topBar.titleText.setText("签购单");
		if ((this.order.slipNo != null) && (this.order.slipNo != null)) {
			// Keep the first 6 and last 4 characters, mask the rest.
			int length = this.order.slipNo.length();
			StringBuffer sb = new StringBuffer();
			// For a 16-character slipNo the loop runs from 6 to 11, giving six asterisks between
			// the kept ends.
			for (int i = 6; i < length - 4; i++) {
				sb.append("*");
			}
			String maksed = this.order.slipNo.substring(0, 6) + sb.toString() + this.order.slipNo.substring(length - 4, length);
			this.layout.cardNumberValue.setText(maksed);
		}
		this.layout.merchantNameValue.setText(AppHolder.state.merchantName);

		this.layout.amountValue.setText(this.order.operator);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// OK with isClear false shows the shared bitmap and switches to child 1. A cancel, missing
		// data or a cleared pad falls back to child 0.
		if ((data != null) && (resultCode == Activity.RESULT_OK) && (!data.getBooleanExtra("isClear", false))) {
			this.layout.iconView.setImageBitmap(null);
			this.layout.iconView.setImageBitmap(com.pos.utils.AppUtils.sharedBitmap);
			this.layout.flipper.setDisplayedChild(1);
		} else {
			this.layout.flipper.setDisplayedChild(0);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Both IDs open the email popup, but only when a signature is shown; otherwise a prompt
		// asks the user to sign first.
		case 536577:
		case 536578:
			if (this.layout.flipper.getDisplayedChild() == 1) {
				EmailInputPopup popup = new EmailInputPopup(this);
				popup.setCallback(this);
				popup.showAtLocation(v, Gravity.CENTER, 0, 0);
			} else {
				com.pos.utils.AppUtils.showToast(this, StringResources.getSignFirstPrompt());
			}
			break;
		case 536579:
			// Re-signing is offered only when a signature is shown. The image is cleared before
			// HandWriting opens with request code 2.
			if (this.layout.flipper.getDisplayedChild() == 1) {
				this.layout.iconView.setImageBitmap(null);
				startActivityForResult(new Intent(this, HandWriting.class), 2);
			}
			break;
		// Opens HandWriting whatever the flipper state.
		case 536580:
			this.layout.iconView.setImageBitmap(null);
			startActivityForResult(new Intent(this, HandWriting.class), 2);
		}
	}

	private String encodeBitmap(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 80 has no effect. Base64 flag 0 is DEFAULT, which
		// wraps lines.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
		return new String(Base64.encode(baos.toByteArray(), 0));
	}
	public String createOrderId()
	{
		StringBuffer orderidSB = new StringBuffer();
		// Joins the current time text with the reference, batch and trace numbers, in that order.
		orderidSB.append(DateUtils.getCurrentTimeText());
		orderidSB.append(this.order.reference);
		orderidSB.append(this.order.batchNo);
		orderidSB.append(this.order.traceNo);
		return orderidSB.toString();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key opens the same discard dialog as the top-left icon, and confirming it
			// uploads the banner snapshot.
			this.discardDialog = new ConfirmDialog(this, "您确定放弃签名？", null, new CancelCallback()
			{
				@Override
				public void onConfirm()
				{
					SignOrderActivity.this.layout.bannerLayout.setDrawingCacheEnabled(true);
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(SignOrderActivity.this.layout.bannerLayout.getDrawingCache(), 600, 800, false);
					SignOrderActivity.this.uploadSlip(scaledBitmap);
				}

				@Override
				public void onCancel()
				{
				}
			});
			this.discardDialog.show();
		}
		return false;
	}

	private void uploadSlip(Bitmap signatureBitmap) {
		if (uploading) return;
		uploading = true;
		Map<String, String> params = new HashMap<>();
		params.put("characterSet", "02");
		params.put("signType","MD5");
		params.put("type", "UpTxnImg");
		params.put("version", "1.0.0");
		params.put("merchantId", AppHolder.state.merchantId);
		params.put("requestId", String.valueOf(System.currentTimeMillis()));//系统时间
		params.put("imgTyp",this.imgType);
		params.put("trmNO",AppHolder.state.terminalNo);
		params.put("orderId",createOrderId());
		params.put("slipImgData",encodeBitmap(signatureBitmap));
		params.put("slipSignFlag","01");
		params.put("sendMailFlag",	sendMailFlag+"");
		// recipientEmail stays empty unless callbackEmail has received sendMailFlag 0.
		params.put("recSlipMail",	recipientEmail);

		// The field list names the keys in signing order. The result is stored as hmac after
		// signing, so hmac is not among the listed fields.
		String sign =PayConfig.signParamsWithCallback(params, "characterSet+signType+type+version+merchantId" +
						"+requestId +imgTyp+trmNO+orderId+slipImgData+slipSignFlag+sendMailFlag+recSlipMail",
				AppHolder.state.signKey, new HttpClientUtil.StringCallback()
				{
					@Override
					public void onString(String string) {

					}
				});
		params.put("hmac", sign);
		progressDialog.setMessage(StringResources.getUploadingSignedOrderMessage());
		progressDialog.show();
		// AsyncTask runs upload on a background thread and handleUploadResult on the main thread,
		// with the dialog showing until then.
		new SignUploadTask().execute(new Map[]{params});
	}

	@Override
	public void callbackEmail(String email,int sendMailFlag)
	{
		// Ignored unless a signature is shown. Any flag other than 0 keeps the previous
		// recipientEmail.
		if (this.layout.flipper.getDisplayedChild() == 1) {
			this.sendMailFlag = sendMailFlag;
			if(sendMailFlag==0)
			{
				this.recipientEmail = email;
			}
			this.layout.bannerLayout.setDrawingCacheEnabled(true);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.layout.bannerLayout.getDrawingCache(), 600, 800, false);
			uploadSlip(scaledBitmap);
		}
	}

	private class SignUploadTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object[] params)
		{
			return upload((Map[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			handleUploadResult((Map)result);
		}

		protected Map<String, String> upload(Map<String, String>[] params)
		{
			try
			{
				// Any exception is printed and becomes a null result, which handleUploadResult
				// counts in retryCount.
				return HttpClientUtil.postWithLongTimeout(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void handleUploadResult(Map<String, String> result)
		{
			SignOrderActivity.this.uploading = false;
			if (result != null) {
				String code = result.get("returnCode");
				// 000000 and C55013 both schedule the handler message after 3000 ms, which
				// dismisses the dialog and finishes. The two differ only in status text: success
				// or already uploaded.
				if (code.equals("000000"))
				{
					SignOrderActivity.this.handler.sendEmptyMessageDelayed(0, 3000L);
					SignOrderActivity.this.progressDialog.setMessage("上传签购单成功");
				}
				else if (code.equals("C55013")) {
					SignOrderActivity.this.handler.sendEmptyMessageDelayed(0, 3000L);
					SignOrderActivity.this.progressDialog.setMessage("签购单已上传");
				} else {
					// Other codes keep the screen open so the user can retry.
					SignOrderActivity.this.progressDialog.dismiss();
					Toast.makeText(SignOrderActivity.this, "上传签购单失败", Toast.LENGTH_LONG).show();
				}
			} else {
				// Null results 1 to 5 dismiss the dialog and show a toast. The sixth finishes
				// without dismissing, leaving onDestroy to close the dialog.
				SignOrderActivity.this.retryCount = (retryCount+1);
				if (SignOrderActivity.this.retryCount > 5) {
					SignOrderActivity.this.finish();
					return;
				}
				SignOrderActivity.this.progressDialog.dismiss();
				Toast.makeText(SignOrderActivity.this, "上传 签购单不成功", Toast.LENGTH_LONG).show();
			}
		}
	}
}
