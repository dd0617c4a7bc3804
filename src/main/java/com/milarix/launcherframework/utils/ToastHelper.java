/*
 * Shows short text toasts from any thread. Each show method starts a new thread whose only job is
 * to post a Runnable to the main-thread handler, where the view is inflated and the toast is
 * shown. The static fields keep the last toast of each kind so the next call can reuse or cancel
 * it, and toastLock guards the posted code that touches them. showToast reuses one CustomToast;
 * showPositionedToast, showOtherToast and showLongOtherToast cancel the previous toast of their
 * kind and build a new one. showToastFromApp forwards to showPositionedToast.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.R;

/**
 * toast 辅助类
 */
public class ToastHelper {

	/**
	 * Bound to the main looper, so posted code runs on the UI thread whichever thread posts it.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private static Toast defaultToast = null;// 默认显示的Toast
	private static CustomToast messageToast = null;// 需要自定义显示的Toast
	private static Toast positionedToast = null;// 带位置的Toast
	private static CustomToast otherMessageToast = null;// 需要自定义显示的Toast
	/**
	 * Toast 锁对象
	 */
	private static Object toastLock = new Object();

	public static void showToast(final Context context, final int msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示 Toast
	 * @param context 上下文
	 * @param msg 要显示的消息字符串
	 * @param len 时长（未使用，固定显示1000）
	 */
	public static void showToast(final Context context, final int msg, final int len) {
		// The SDK level is read before the thread starts and is captured by the posted code.
		final int sdkVersion = Build.VERSION.SDK_INT; 
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (toastLock) {
							final LayoutInflater inflater = LayoutInflater.from(context);
							final View view = inflater.inflate(R.layout.lf_toast_layout_other, null);
							final TextView tv = (TextView) view.findViewById(R.id.txt_dashbox_toast);

							tv.setText(msg);

							// Below Ice Cream Sandwich the existing toast is cancelled first; on
							// newer versions it simply gets the new view and is shown again.
							if (messageToast != null && sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 低版本系统先取消之前的toast
								messageToast.cancel();
							}

							if (messageToast != null) {
								messageToast.setView(view);
								messageToast.setDuration(1000);
							} else {
								// Created only on the first call, with that call's context and
								// gravity; the bottom offset comes from the
								// toast_message_away_from_bottom resource, and later calls keep
								// both.
								messageToast = new CustomToast(context);
								messageToast.setView(view);
								int y = context.getResources().getInteger(R.integer.toast_message_away_from_bottom);
								messageToast.setGravity(Gravity.BOTTOM, 0, y);
								messageToast.setDuration(1000);
							}
							messageToast.show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 显示带位置的 Toast
	 * @param context 上下文
	 * @param msg 消息字符串
	 * @param x x坐标
	 * @param y y坐标
	 */
	public static void showPositionedToast(final Context context, final int msg, final int x, final int y) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (toastLock) {
							// Cancels and drops any earlier positioned toast, so only the newest
							// one remains.
							if (positionedToast != null) {
								positionedToast.cancel();
								positionedToast = null;
							}
							
					        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					        		Context.LAYOUT_INFLATER_SERVICE);
					        View layout1 = inflater.inflate(R.layout.lf_toast_layout,null);
					        TextView tv = (TextView) layout1.findViewById(R.id.txt_dashbox_toast);
					        tv.setText(msg);
					        
					        positionedToast = new Toast(context);
					        positionedToast.setView(layout1);
					        // x and y are offsets from the bottom gravity, not absolute screen
					        // coordinates.
					        positionedToast.setGravity(Gravity.BOTTOM, x, y);
					        positionedToast.setDuration(Toast.LENGTH_SHORT);
					        positionedToast.show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 供与App类中调用的方法
	 * @param messageId 文本的ID
	 * @param duration 时长（未使用）
	 */
	public static void showToastFromApp(final int messageId, final int duration){
		// When Gdx.cntx is null nothing is shown, and duration is never read.
		if(com.milarix.uiengine.Gdx.cntx != null){
			com.milarix.uiengine.Gdx.cntx.runOnUIThreadSafely(new Runnable() {
				@Override
				public void run() {
					Context context = (Context) com.milarix.uiengine.Gdx.cntx.getApplicationContext();
					// Places the toast one third of the screen height above the bottom, for
					// example 600 on an 1800-pixel-high screen.
					ToastHelper.showPositionedToast(context, messageId, 0, Gdx.graphics.getHeight()/3);
				}
			});
		}
	}

	/**
	 * DashBox添加模块toast
	 * @param context 上下文
	 * @param msg 消息字符串
	 */
	public static void showOtherToast(final Context context, final String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized(toastLock) {
							// Shares otherMessageToast with showLongOtherToast, so a call to
							// either one cancels the other's toast.
							if (otherMessageToast != null) {
								otherMessageToast.cancel();
								otherMessageToast = null;
							}
							
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout1 = inflater.inflate(R.layout.lf_toast_layout_other, null);
							TextView tv = (TextView) layout1.findViewById(R.id.txt_dashbox_toast);
							tv.setText(msg);
							otherMessageToast = new CustomToast(context);
							otherMessageToast.setView(layout1);
							// Integer arithmetic puts the toast 11/30 of the height above the
							// bottom, for example 1920 * 11 / 30 = 704.
							otherMessageToast.setGravity(Gravity.BOTTOM, 0,
									Gdx.graphics.getHeight() * 11 / 30);
							otherMessageToast.setDuration(1000);
							otherMessageToast.show();
						}
					}
				});
			}
		}).start();
	}
	 
	/**
	 * DashBox添加模块toast, 显示 3s
	 * @param context 上下文
	 * @param msg 消息字符串
	 */
	public static void showLongOtherToast(final Context context, final String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized(toastLock) {
							if (otherMessageToast != null) {
								otherMessageToast.cancel();
								otherMessageToast = null;
							}
							
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout1 = inflater.inflate(R.layout.lf_toast_layout_other, null);
							TextView tv = (TextView) layout1.findViewById(R.id.txt_dashbox_toast);
							tv.setText(msg);
							otherMessageToast = new CustomToast(context);
							otherMessageToast.setView(layout1);
							otherMessageToast.setGravity(Gravity.BOTTOM, 0,
									Gdx.graphics.getHeight() * 11 / 30);
							// The 3000 duration is the only difference from showOtherToast, which
							// passes 1000.
							otherMessageToast.setDuration(3000);
							otherMessageToast.show();
						}
					}
				});
			}
		}).start();
	}
}
