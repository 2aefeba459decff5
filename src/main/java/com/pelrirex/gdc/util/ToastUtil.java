/*
 * Short toasts that skip empty or null messages and zero resource ids; the overloads without a
 * Context fall back to the application context held in AppHolder.
 */
package com.pelrirex.gdc.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrirex.gdc.app.AppHolder;

public class ToastUtil {

   public static void showToastRes(int stringId) {
      showToastRes(AppHolder.context, stringId);
   }
   public static void showToast(String msg) {
      showToast(AppHolder.context, msg);
   }

   public static void showToast(Context context, String msg) {
      if (!TextUtils.isEmpty(msg)) {
         Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
      }
   }

   public static void showToastRes(Context context, int stringId) {
      // Id 0 is never a valid resource, so it means no message.
      if (stringId != 0) {
         showToast(context, context.getResources().getString(stringId));
      }
   }
}
