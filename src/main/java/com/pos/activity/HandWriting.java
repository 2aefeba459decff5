/*
 * Shows a signature pad and returns the outcome to the caller. The pad's beginSigning callback
 * marks it signed, and the middle button clears both the pad and that mark. The right button
 * returns RESULT_OK with the bitmap when signed, or RESULT_CANCELED otherwise. The left button
 * always cancels.
 */
package com.pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pos.utils.AppUtils;

import app.receipt.PageLayoutView;

import callback.SignatureListener;

public class HandWriting extends Activity implements SignatureListener
{
	private boolean signed = false;
	private PageLayoutView ui = null;
	private String signPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.ui = new PageLayoutView(this);
		setContentView(this.ui);
		this.ui.contentView.requestFocus();
		this.ui.contentView.setSigningListener(this);

		this.ui.middleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The pad is cleared before signed is reset, so a later confirm without new
				// strokes cancels.
				HandWriting.this.ui.contentView.clear();
				HandWriting.this.signed = false;
			}
		});
		this.ui.rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					if (HandWriting.this.signed)
					{
						// The bitmap goes through a static field rather than the Intent;
						// SignOrderActivity reads it in onActivityResult.
						AppUtils.sharedBitmap = HandWriting.this.ui.contentView.getBitmap();
						Intent result = new Intent();
						// signPath stays empty in this class. isClear lets the caller ignore an OK
						// result for a blank pad.
						result.putExtra("sign_path", HandWriting.this.signPath);
						result.putExtra("isClear", HandWriting.this.ui.contentView.isCleared());

						HandWriting.this.setResult(Activity.RESULT_OK, result);
					}
					else
					{
						HandWriting.this.setResult(Activity.RESULT_CANCELED);
					}

					HandWriting.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		this.ui.leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HandWriting.this.setResult(Activity.RESULT_CANCELED);
				HandWriting.this.finish();
			}
		});
	}

	@Override
	public void beginSigning()
	{
		this.ui.contentText.setVisibility(View.GONE);
		this.signed = true;
	}
}
