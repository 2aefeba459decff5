package com.pelrirex.xunjia.lyt.base;

import android.app.AlertDialog;
import android.content.Context;

import cncn.mochou.manage.model.MCMemberInfo;

import java.util.List;

/**
 * A sheet that lists the merchant accounts (members) of one phone number; picking one hands it
 * to the listener. Shown as soon as it is made.
 */
public class MCBottomSheet<T extends MCMemberInfo.ListBean> {

    public interface Listener<T extends MCMemberInfo.ListBean> {
        void onItemClick(T data);
    }

    private final AlertDialog dialog;

    public MCBottomSheet(Context context, final List<T> list, final Listener<T> listener, boolean cancelable) {
        String[] labels = new String[list.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(list.get(i));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("请选择账号")
                .setItems(labels, (d, which) -> listener.onItemClick(list.get(which)))
                .setCancelable(cancelable)
                .create();
        dialog.show();
    }

    private static String label(MCMemberInfo.ListBean member) {
        return member.biz_info != null && member.biz_info.site_name != null ? member.biz_info.site_name : member.domain;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
