/*
 * Serves as an uncaught-exception handler that turns a Throwable into a text report, writes it to
 * a log file and then ends the process. uncaughtException calls writeCrashLog. writeCrashLog
 * clears the shared report buffer and fills it through appendDeviceInfo with package, screen,
 * telephony and Build fields. It then adds the crash time and the stack traces. Other callers can
 * use writeCrashLog directly with any errno other than 1 to get an "error-" file instead of a
 * "crash-" one.
 */
package com.milarix.launcherframework.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat") public class CrashReporter implements
		Thread.UncaughtExceptionHandler {
	
	/**
	 * Holds one report at a time: writeCrashLog empties it and appendDeviceInfo adds key=value
	 * lines to it.
	 */
	private StringBuffer report = new StringBuffer();
	
	/**
	 * Supplies the context used for package info, telephony and the crash log directory.
	 */
	private Application app = null;

	/**
	 * @param application
	 */
	public CrashReporter(Application application) {
		this.app = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// errno 1 marks a process crash, so the file name gets the "crash-" prefix.
		writeCrashLog(ex, 1);
		
		try {
			// Waits three seconds after the log is written before killing the process; an
			// interrupt only cuts the wait short.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		// Kills the current process outright rather than handing the exception to any other
		// handler.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * save crash info to a log file.
	 * 
	 * @param throwable
	 * @param errno  
	 *  1 进程crash;
	 *  其它值 其它异常
	 * @return
	 */
	public String writeCrashLog(Throwable throwable, int errno) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		// The top-level trace goes into the report text, while the next line also prints it to
		// standard error.
		throwable.printStackTrace(printWriter);
		throwable.printStackTrace();
		// Walks the cause chain and appends each cause's trace in turn, so a chain A→B→C gives A's
		// trace, then B's, then C's; printStackTrace already includes "Caused by" sections, so a
		// cause can appear more than once.
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		// Clears any earlier report, so the file holds device info first, then crash time, then
		// the trace.
		report.setLength(0);
		appendDeviceInfo(app.getApplicationContext());

		// The pattern uses only digits, hyphens and an underscore, so the formatted time can be
		// used in a file name.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		report.append("crashTime").append("=").append(df.format(new Date()))
				.append("\n");
		report.append("STACK_TRACE").append("=").append(result);

		try {
			String fileName = null;
			
			// Any errno other than 1 gets the "error-" prefix; the time is formatted again here,
			// so it can differ by a second from crashTime in the report.
			if (errno == 1) {
				fileName = "crash-"
						+ df.format(new Date()) + ".log";
			} else {
				fileName = "error-"
						+ df.format(new Date()) + ".log";
			}
			File crashLogPath = new File(StoragePaths.getCrashLogDir(app.getApplicationContext()));
			// mkdirs also creates any missing parent directories.
			if (crashLogPath != null && !crashLogPath.exists()) {
				crashLogPath.mkdirs();
			}
			File file = new File(crashLogPath, fileName);
			FileOutputStream trace = new FileOutputStream(file);
			try {
				trace.write(report.toString().getBytes("utf-8"));
				trace.flush();
			} finally {
				// The stream is closed even if the write fails; that failure still reaches the
				// catch below.
				trace.close();
			}
			// Returns only the bare file name, not its path; any exception while writing gives
			// null instead.
			return fileName;
		} catch (Exception e) {
			Log.e("UEHandler", "an error occured while writing report file..."
					+ e.getMessage());
		}
		return null;
	}

	/**
	 * get Debug infomation
	 * 
	 * @param ctx
	 */
	public void appendDeviceInfo(Context ctx) {
		// Package lines are added only when the lookup succeeds; a NameNotFoundException is logged
		// and the telephony section still runs.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				report.append("petName").append("=").append(Build.MODEL)
						.append("\n");
				report.append("versionName").append("=")
						.append(
								pi.versionName == null ? "not set"
										: pi.versionName).append("\n");
				// When Gdx.graphics is null the resolution is written as "unknown".
				report.append("resolution")
						.append("=")
						.append(
								Gdx.graphics != null ? Gdx.graphics.getWidth() + " * "
										+ Gdx.graphics.getHeight() : "unknown").append("\n");
				report.append("versionCode").append("=").append(pi.versionCode)
						.append("\n");
				report.append("SDK_VERSION").append("=")
						.append(Build.VERSION.SDK_INT).append("\n");
				report.append("RELEASE").append("=").append(Build.VERSION.RELEASE)
						.append("\n");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UEHandler", "Error while collect package info"
					+ e.getMessage());
		}

		// Get IMSI and IMEI
		TelephonyManager telMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);

		// getSystemService can return null; a SecurityException from the getters, such as when the
		// phone-state permission is missing, is logged and both lines are skipped.
		if(telMgr != null) {
			try {
			final String imsi, imei;		
			// Each getter is called twice, once for the null check and once for the value.
			if(telMgr.getSubscriberId() != null)
				imsi = telMgr.getSubscriberId();
			else
				imsi = "unknow";

			if(telMgr.getDeviceId() != null)
				imei = telMgr.getDeviceId();
			else
				imei = "unknow";

			report.append("Globe.REQUEST_HEADER_IMSI").append("=")
				.append(imsi).append("\n");
			report.append("Globe.REQUEST_HEADER_IMEI").append("=")
				.append(imei).append("\n");
			} catch (SecurityException e) {
				Log.e("UEHandler", "Error while collect telephony info"
						+ e.getMessage());
			}
		}

		// Device Build
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				report.append(field.getName() + "=").append(field.get(null))
						.append("\n");
			} catch (Exception e) {
				Log.e("UEHandler", "Error while collect crash info"
						+ e.getMessage());
			}
		}
	}
}
