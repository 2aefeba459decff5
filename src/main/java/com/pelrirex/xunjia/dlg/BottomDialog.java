/*
 * A bottom dialog on BaseDialog whose close icon spins about its centre. Showing the dialog turns
 * the icon from 0 to 90 degrees over 300 ms. Tapping the icon while the dialog is showing starts a
 * turn from 0 to -90 degrees and dismisses the dialog. initViews sends the icon's clicks to this
 * dialog's onClick and looks up the grid view.
 */
package com.pelrirex.xunjia.dlg;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog.BaseDialog;

/**
 * 
 * com.pelrirex.xunjia.dlg <br>
 *
 * ClassDescription: 自定义一个底部的dialog样式<br>
 *
 */
public class BottomDialog extends BaseDialog {

	ImageView noButton;
	GridView gridView;

	@Override
	public void initViews() {
		super.initViews();
		noButton = (ImageView) this.findViewById(R.id.btn_no);
		noButton.setOnClickListener(this);
		gridView = (GridView) this.findViewById(R.id.gv_view);

	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	/**
	 * dialog出现是动画
	 */
	@Override
	public void show() {
		super.show();
		noButton.startAnimation(createRotateInAnimation());
	}
	
	/**
	 * 图由0°转到90°
	 * 
	 * @return
	 */
	private Animation createRotateInAnimation() {
		RotateAnimation animation = new RotateAnimation(0f, 90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// No fill-after is set, so when the 300 ms turn ends the icon is drawn at its unrotated
		// angle again.
		animation.setDuration(300);
		return animation;
	}

	/**
	 * 图由0°转到-90°
	 * 
	 * @return
	 */
	private Animation createRotateOutAnimation() {
		RotateAnimation animation = new RotateAnimation(0f, -90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		// Fill-after keeps the icon at -90 degrees after the animation ends.
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_no:
			if (isShowing()) {
				noButton.startAnimation(createRotateOutAnimation());
				this.dismiss();
			}
			break;

		default:
			break;
		}

	}

	protected BottomDialog() {
		super(null, 0);
	}

}
