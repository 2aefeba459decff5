/*
 * Shows a bottom action sheet for deleting a contact as a PopupWindow that the constructor builds
 * and displays at once. While it is open, the host activity's window is dimmed to half alpha. The
 * dismiss listener restores full alpha, so the screen is restored whichever way the sheet closes:
 * the confirm row, cancel, the filter area, an outside tap or back. The caller's IDeleteFriend
 * callback runs only from the confirm row.
 */
package com.pelrirex.xunjia.ui.peer.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelrirex.xunjia.R;

/**
 * 删除联系人
 */

public class DeleteFriendDialog {
    /**
     * dismiss() sets this to null, so one instance shows the sheet only once, and showing it again
     * needs a new dialog object.
     */
    private PopupWindow mPopupWindow;

    public DeleteFriendDialog(final Activity activity, View parent, final IDeleteFriend iDeleteFriend) {
        mPopupWindow = new PopupWindow(activity);
        View view = View.inflate(activity, R.layout.layout_delete_friend, null);
        initView(view, iDeleteFriend);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        mPopupWindow.setContentView(view);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        // Dims the whole activity window before the popup appears; the dismiss listener below sets
        // it back to 1.0.
        backgroundAlpha(activity, 0.5f);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1.0f);
                dismiss();
            }
        });
    }

    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * tvXiangCe is the confirm row: the callback fires first and then the popup closes, and a null
     * callback just closes it.
     */
    private void initView(View view, final IDeleteFriend iDeleteFriend) {
        view.findViewById(R.id.tvXiangCe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iDeleteFriend != null) iDeleteFriend.deleteFriend();
                dismiss();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.rlBgFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The null and isShowing checks make any call after the popup has closed do nothing.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    public interface IDeleteFriend {
        void deleteFriend();
    }

}
