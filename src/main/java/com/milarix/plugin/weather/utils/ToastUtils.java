package com.milarix.plugin.weather.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrelix.livesdk.utils.ToastHelper;

/**
 * Shows the widget's messages through the SDK's ToastHelper. The widget calls in from the GL
 * thread, so the toast is posted to the Android UI thread.
 */
public class ToastUtils {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showToast(final Context context, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastHelper.showToast(context, msg);
			}
		});
	}
}
