/*
 * Copies a bundled APK from the app's assets into the apk folder on storage and then opens the
 * system package installer on that copy. install starts installOrCopy, which launches the
 * installer only when the stored copy's size matches the size recorded in LauncherConfig.
 * Otherwise copyApkAsync copies the asset on a new thread, records the new size, and calls back
 * into installOrCopy once with copying turned off. The static lock makes copy threads write one at
 * a time, and getFileSize is the single measure used both when recording and when comparing sizes.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.milarix.launcherframework.config.LauncherConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInstaller {

	private static final String apkDirSuffix = File.separator + "lqLauncher" + File.separator + "apk" + File.separator;
	
	/**
	 * Held for the whole of writeStreamToFile, so copy threads started by separate copyApkAsync
	 * calls never write at the same time.
	 */
	private static final Object lock = new Object();
	
	public static void install(final Context context, final String apkName) {
		installOrCopy(context, true, apkName);
	}

	/**
	 * needCopy is true only on the first call and the callback passes false, so if sizes still
	 * disagree after a copy (for example a failed copy recorded 0) the method returns instead of
	 * copying again in a loop.
	 */
	private static void installOrCopy(final Context context, boolean needCopy, final String apkName) {
		String tmpStorageRoot = StoragePaths.getApkDir(context);
		final File dstFile = tmpStorageRoot != null ? new File(tmpStorageRoot + File.separator + apkName) : null;

		long lastFileSize = LauncherConfig.getUninstallApkFileSize(context, apkName);
		// A null folder, a recorded size of 0 (nothing recorded yet, or an empty or failed copy)
		// or a size mismatch all mean the stored copy cannot be installed as it is.
		if (dstFile == null || lastFileSize == 0 || (getFileSize(dstFile) != lastFileSize)) {
			if (needCopy) {
				// 文件发生改变，需要重新复制，并安装
				copyApkAsync(context, new Runnable() {

					@Override
					public void run() {
						installOrCopy(context, false, apkName);
					}
				}, apkName);
			}

			return;
		}

		// 启动安装流程
		launchInstaller(context, dstFile);
	}

	/**
	 * Returns without running callback when no storage root exists, when the asset cannot be
	 * opened, or when an existing copy already matches the recorded size; otherwise callback runs
	 * on the copy thread, not on the caller's thread.
	 */
	public static void copyApkAsync(final Context context, final Runnable callback, final String apkName) {
		String tmpStorageRoot = StoragePaths.getApkDir(context);
		final File dstFile = tmpStorageRoot != null ? new File(tmpStorageRoot + File.separator + apkName) : null;

		if (dstFile == null) {
			return;
		}
		
		// 不存在，则直接复制
		if ((dstFile != null) && !dstFile.exists()) {
			// The file does not exist in this branch, so getFileSize returns 0 and the asset is
			// always opened here.
			final InputStream in = (getFileSize(dstFile) == 0) ? openApkAsset(context, apkName) : null;
			if (in != null)
			{
				new Thread(new Runnable() {

					@Override
					public void run() {
						writeStreamToFile(in, dstFile); // 复制文件内容
						// The size is measured after writing so the next comparison uses what
						// actually reached the disk; if the write failed and the file was deleted,
						// 0 is recorded.
						LauncherConfig.setUninstallApkFileSize(context,
								getFileSize(dstFile), apkName); // 记录文件长度

						if (callback != null) {
							callback.run();
						}
					}
				}).start();
			}
		} else if ((dstFile != null) && dstFile.exists()) {
			// 文件存在，但是内容为脏
			long lastFileSize = LauncherConfig.getUninstallApkFileSize(context, apkName);
			long newFileSize = getFileSize(dstFile);

			// Example: a recorded 0 (never copied) and a 2,000-byte file on storage give 0 !=
			// 2000, so the asset is copied over that file.
			if (lastFileSize != newFileSize) {
				final InputStream in = dstFile != null ? openApkAsset(context, apkName) : null;
				if (in != null)
				{
					new Thread(new Runnable() {

						@Override
						public void run() {
							writeStreamToFile(in, dstFile); // 复制文件内容
							LauncherConfig.setUninstallApkFileSize(context,
									getFileSize(dstFile), apkName); // 记录文件长度
							if (callback != null) {
								callback.run();
							}
						}
					}).start();
				}  

			}

		}
	}
	
	/**
	 * Closes in in every case, even when file is null or the copy fails, so the asset stream never
	 * outlives this call.
	 */
	private static void writeStreamToFile(InputStream in, File file) {
		synchronized (lock) {
			try {
				if (in != null && file != null) {
					try {
						// Creates missing parent folders; FileOutputStream in copyStream creates
						// the file itself when it is absent.
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						} else if (!file.exists()) {
							file.createNewFile();
						}

						copyStream(in, file);
					} catch (IOException e) {
						e.printStackTrace();
						// Removes a partly written file so that no partial copy is left for the
						// size check to measure.
						file.delete();
					}
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Errors while copying are printed and the partial file is deleted, but errors while closing still throw.
	 */
	private static void copyStream(InputStream fromFileStream, File toFile)
			throws IOException {
		BufferedInputStream from = new BufferedInputStream(fromFileStream);

		BufferedOutputStream to = null;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(toFile);
			to = new BufferedOutputStream(fos);
			// Copies in 5120-byte chunks; read returns -1 at end of stream, and the last chunk may
			// be shorter, which is why only bytes_read bytes are written each time.
			byte[] buffer = new byte[5120];

			int bytes_read;

			while ((bytes_read = from.read(buffer)) != -1)
				to.write(buffer, 0, bytes_read);
		} catch (Exception e) {
			e.printStackTrace();
			toFile.delete();
		} finally {
			// The buffered output is flushed and closed before fos so its buffered bytes reach the
			// file; an IOException from any close here leaves copyStream and is caught in
			// writeStreamToFile, which deletes the file.
			if (to != null) {
				to.flush();
				to.close();
			}
			if (from != null) {
				from.close();
			}

			if (fos != null) {
				fos.close();
			}

			if (fromFileStream != null) {
				fromFileStream.close();
			}
		}
	}

	/**
	 * Opens assets/apk/<apkName>; a missing asset returns null, which makes copyApkAsync skip both
	 * the copy and its callback.
	 */
	private static InputStream openApkAsset(final Context context,
			final String apkName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(StoragePaths.getApkFolderName() + File.separator + apkName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	/**
	 * Returns 0 for a missing file or on any read error, so a missing copy and an empty one look
	 * alike to callers; the size is what available() reports on a freshly opened stream.
	 */
	private static long getFileSize(File file) {
		long size = 0;
		try {
			if (file.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(file);
				size = fis.available();
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because context may be an application or service context,
	 * which cannot start an activity in a caller's task.
	 */
	public static void launchInstaller(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
