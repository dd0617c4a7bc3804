package com.milarix.launcherframework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * A toast shown for a duration in milliseconds: it is cancelled once the duration has passed.
 */
public class CustomToast {
	private final Toast toast;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int duration = 2000;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};

	public CustomToast(Context context) {
		toast = new Toast(context);
	}

	public void setView(View view) {
		toast.setView(view);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	/** Duration in milliseconds. */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void show() {
		toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, duration);
	}

	public void cancel() {
		handler.removeCallbacks(hideRunnable);
		toast.cancel();
	}
}
