/*
 * Android UI helpers for toasts and money text, plus a shared bitmap slot.
 */
package com.pos.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.text.DecimalFormat;

public class UiUtil {
	public static Bitmap lastBitmap = null;
	private static Toast toast;

	public static void showToast(Context ctx, String msg) {
		// The toast is built once from the application context and then reused, so each call
		// replaces the text being shown.
		if (toast == null) {
			toast = Toast.makeText(ctx.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.show();
	}

	public static String formatMoney(String money) {
		// For example, "1234567.5" becomes "1,234,567.50".
		DecimalFormat df = new DecimalFormat("#,###,##0.00");
		double d = Double.parseDouble(money);
		return df.format(d);
	}
}
