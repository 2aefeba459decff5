/*
 * Shows short Crouton messages over an activity, optionally inside a given container. Each variant
 * builds a Style, cancels all pending Croutons, then shows the new one, so only the latest message
 * remains. The error, normal and action variants differ in their fixed background values, and the
 * action variant stays until tapped. The Res versions first look up the string from a resource id.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ToastHelper {
	/**
	 * The only variant that takes both background and text colors from the caller; the others set
	 * only the background and keep the Style's default text color.
	 */
	public static void showColoredToast(Activity activity, int color, String msg, int textColor, ViewGroup container) {
		de.keyboardsurfer.android.widget.crouton.Style.Builder builder = new de.keyboardsurfer.android.widget.crouton.Style.Builder();
        builder.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(de.keyboardsurfer.android.widget.crouton.Configuration.DURATION_SHORT).build());
        builder.setBackgroundColorValue(color);
        builder.setTextColorValue(textColor);
        de.keyboardsurfer.android.widget.crouton.Style toastStyle = builder.build();
        
        // Clearing first means the new message replaces any earlier one instead of waiting behind
        // it.
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        de.keyboardsurfer.android.widget.crouton.Crouton toast = de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, msg, toastStyle, container);
        toast.show();
	}

	/**
	 * Resolves msgResId through the activity's resources, then delegates.
	 */
	public static void showColoredToastRes(Activity activity, int color, int msgResId, int textColor, ViewGroup container) {
		showColoredToast(activity, color, activity.getResources().getString(msgResId), textColor, container);
	}

	/**
	 * Uses a fixed error background and logs each call.
	 */
	public static void showErrorToast(Activity activity, String message, ViewGroup container) {
		CommUtil.logDebug("MyToast", "showToastError");
		de.keyboardsurfer.android.widget.crouton.Style.Builder builder = new de.keyboardsurfer.android.widget.crouton.Style.Builder();
        builder.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(de.keyboardsurfer.android.widget.crouton.Configuration.DURATION_SHORT).build());
        builder.setBackgroundColorValue(-48060);
        de.keyboardsurfer.android.widget.crouton.Style toastStyle = builder.build();
        
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        de.keyboardsurfer.android.widget.crouton.Crouton toast = de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, message, toastStyle, container);
        toast.show();
	}
	
	public static void showNormalToast(Activity activity, String message, ViewGroup container) {
		de.keyboardsurfer.android.widget.crouton.Style.Builder builder = new de.keyboardsurfer.android.widget.crouton.Style.Builder();
        builder.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(de.keyboardsurfer.android.widget.crouton.Configuration.DURATION_SHORT).build());
        builder.setBackgroundColorValue(-6697984);
        de.keyboardsurfer.android.widget.crouton.Style toastStyle = builder.build();
        
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        de.keyboardsurfer.android.widget.crouton.Crouton toast = de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, message, toastStyle, container);
        toast.show();
	}

	/**
	 * Unlike showNormalToastRes, a null activity throws NullPointerException here when the string
	 * is resolved.
	 */
	public static void showErrorToastRes(Activity activity, int msgResId, ViewGroup container) {
		showErrorToast(activity, activity.getResources().getString(msgResId), container);
	}
	
	public static void showNormalToastRes(Activity activity, int msgResId, ViewGroup container) {
		// Returns without showing anything when activity is null.
		if(activity != null){
			showNormalToast(activity, activity.getResources().getString(msgResId), container);
		}
	}

	public static void showActionToast(Activity activity, String msg, ViewGroup container) {
		de.keyboardsurfer.android.widget.crouton.Style.Builder builder = new de.keyboardsurfer.android.widget.crouton.Style.Builder();
        // Differs from the other show methods by passing DURATION_INFINITE here instead of DURATION_SHORT, and by attaching
        // a click listener.
        builder.setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(de.keyboardsurfer.android.widget.crouton.Configuration.DURATION_INFINITE).build());
        builder.setBackgroundColorValue(-13388315);
        de.keyboardsurfer.android.widget.crouton.Style toastStyle = builder.build();
        
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        // Declared final so the click listener can hide this exact Crouton.
        final de.keyboardsurfer.android.widget.crouton.Crouton toast = de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, msg, toastStyle, container);
        toast.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With an infinite duration, a tap removes it, or else the cancel run by the next
				// toast shown through this class.
				de.keyboardsurfer.android.widget.crouton.Crouton.hide(toast);
			}
        	
        }).show();
	}

	/**
	 * Resolves the string id and delegates, so activity must be non-null.
	 */
	public static void showActionToastRes(Activity activity, int msgResId, ViewGroup container) {
		showActionToast(activity, activity.getResources().getString(msgResId), container);
	}
}
