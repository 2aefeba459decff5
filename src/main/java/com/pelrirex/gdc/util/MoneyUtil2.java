/*
 * Rejects a zero amount typed as 0, 0., 0.0 or 0.00 and shows a tip toast; any other non-null
 * text, even 0.000, passes.
 */
package com.pelrirex.gdc.util;

import android.content.Context;

import com.pelrirex.gdc.R;

public class MoneyUtil2 {

   public static boolean isValidMoney(Context context, String text) {
      if (text.equals("0") || text.equals("0.") || text.equals("0.0") || text.equals("0.00")) {
         ToastUtil.showToastRes(context, R.string.tip_receivables_money);
         return false;
      }
      return true;
   }
}
