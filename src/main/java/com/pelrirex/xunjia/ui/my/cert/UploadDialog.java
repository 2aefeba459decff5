/*
 * Shows a bottom popup with a tip and three choices: pick an image from the gallery, take a photo,
 * or cancel. The constructor builds and shows the popup right away and dims the activity window to
 * half opacity, and the dismiss listener restores full opacity. The gallery and camera choices
 * start activities for result on the hosting CertificationActivity with request codes 1 and 2, so
 * that activity's onActivityResult receives the outcome.
 */
package com.pelrirex.xunjia.ui.my.cert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

/**
 * Description : 上传对话框
 */

public class UploadDialog {
    private PopupWindow mPopupWindow;
    private TextView tvTip;

    public UploadDialog(final Activity activity, View view, String tip) {
        mPopupWindow = new PopupWindow(activity);
        final View convertView = View.inflate(activity,R.layout.upload_photo, null);

        initView(convertView, tip);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches and the back key can close the
        // popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        mPopupWindow.setContentView(convertView);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        backgroundAlpha(activity, 0.5f);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Every way of closing, including an outside touch, restores the window alpha to 1.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
                dismiss();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        // The alpha applies to the whole activity window, from 0 (clear) to 1 (opaque).
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 初始化布局
     *
     * @param convertView
     */
    private void initView(View convertView, String tip) {


        tvTip = (TextView) convertView.findViewById(R.id.tvTip);
        tvTip.setText(tip);
        //相册
        convertView.findViewById(R.id.tvXiangCe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below requires the popup to have been built with a
                // CertificationActivity; request code 1 marks the gallery pick.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ((CertificationActivity) convertView.getContext()).startActivityForResult(intent, 1);
                dismiss();
            }
        });

        //拍照
        convertView.findViewById(R.id.tvPaiZhao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用照相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ((CertificationActivity) convertView.getContext()).startActivityForResult(intent, 2);
                // Closes right after launching; the camera result comes back to the activity with
                // request code 2 and no output URI set.
                dismiss();
            }
        });

        //取消
        convertView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Tapping the filter area inside the layout also closes the popup.
        convertView.findViewById(R.id.rlBgFilter).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

    }

    /**
     * Nulls the window after closing it, so later calls do nothing.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }


}
