package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ToastHelper {
	/**
	 * Colors are passed through as given, and the toast is shown at once in container. Callers in
	 * PhoneUrlSpan pass null for container.
	 */
	public static void showColoredToast(Activity activity, int color, String msg, int textColor, ViewGroup container) {
		de.a.a.a.a.f_2.a_2 builder = new de.a.a.a.a.f_2.a_2();
        builder.a(new de.a.a.a.a.a_2.a_3().a(3000).a());
        builder.a(color);
        builder.b(textColor);
        de.a.a.a.a.f_2 toastStyle = builder.a();
        
        // Every show method runs this same sequence before creating its toast, so keep them in
        // step when changing one.
        de.a.a.a.a.b_2.a();
        de.a.a.a.a.b_2 toast = de.a.a.a.a.b_2.a(activity, msg, toastStyle, container);
        toast.b();
	}

	public static void showColoredToastRes(Activity activity, int color, int msgResId, int textColor, ViewGroup container) {
		showColoredToast(activity, color, activity.getResources().getString(msgResId), textColor, container);
	}

	public static void showErrorToast(Activity activity, String message, ViewGroup container) {
		CommUtil.logDebug("MyToast", "showToastError");
		de.a.a.a.a.f_2.a_2 builder = new de.a.a.a.a.f_2.a_2();
        builder.a(new de.a.a.a.a.a_2.a_3().a(3000).a());
        builder.a(-48060);
        de.a.a.a.a.f_2 toastStyle = builder.a();
        
        de.a.a.a.a.b_2.a();
        de.a.a.a.a.b_2 toast = de.a.a.a.a.b_2.a(activity, message, toastStyle, container);
        toast.b();
	}
	
	public static void showNormalToast(Activity activity, String message, ViewGroup container) {
		de.a.a.a.a.f_2.a_2 builder = new de.a.a.a.a.f_2.a_2();
        builder.a(new de.a.a.a.a.a_2.a_3().a(3000).a());
        builder.a(-6697984);
        de.a.a.a.a.f_2 toastStyle = builder.a();
        
        de.a.a.a.a.b_2.a();
        de.a.a.a.a.b_2 toast = de.a.a.a.a.b_2.a(activity, message, toastStyle, container);
        toast.b();
	}

	public static void showErrorToastRes(Activity activity, int msgResId, ViewGroup container) {
		showErrorToast(activity, activity.getResources().getString(msgResId), container);
	}
	
	/**
	 * Only this variant does nothing when activity is null. The other variants resolve msgResId
	 * through activity first.
	 */
	public static void showNormalToastRes(Activity activity, int msgResId, ViewGroup container) {
		if(activity != null){
			showNormalToast(activity, activity.getResources().getString(msgResId), container);
		}
	}

	public static void showActionToast(Activity activity, String msg, ViewGroup container) {
		de.a.a.a.a.f_2.a_2 builder = new de.a.a.a.a.f_2.a_2();
        // Differs from the other show methods by passing -1 here instead of 3000, and by attaching
        // a click listener.
        builder.a(new de.a.a.a.a.a_2.a_3().a(-1).a());
        builder.a(-13388315);
        de.a.a.a.a.f_2 toastStyle = builder.a();
        
        de.a.a.a.a.b_2.a();
        // toast is final so the anonymous listener can capture it and hand this same instance back
        // on click.
        final de.a.a.a.a.b_2 toast = de.a.a.a.a.b_2.a(activity, msg, toastStyle, container);
        toast.a(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				de.a.a.a.a.b_2.a(toast);
			}
        	
        }).b();
	}

	public static void showActionToastRes(Activity activity, int msgResId, ViewGroup container) {
		showActionToast(activity, activity.getResources().getString(msgResId), container);
	}
}
