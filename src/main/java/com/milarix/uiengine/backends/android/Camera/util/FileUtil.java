package com.milarix.uiengine.backends.android.Camera.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves camera pictures.
 */
public final class FileUtil {
	private FileUtil() {
	}

	/**
	 * Writes the bitmap as a JPEG named fileName + ".jpg" in the folder dirName of the external
	 * storage, making the folder when missing. A failure is logged.
	 */
	public static void saveBitmap(Bitmap bitmap, String dirName, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e("FileUtil", "cannot make " + dir);
			return;
		}
		File file = new File(dir, fileName + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e("FileUtil", "saveBitmap failed: " + file, e);
		}
	}
}
