package com.milarix.engine.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Theme files the tests make: zip themes and the stored theme settings.
 */
public class ThemeFiles {

	public static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Entries are name, content pairs; content is a byte[], a String, or null for a folder.
	 */
	public static File zip(File dir, String name, Object... entries) throws Exception {
		File file = new File(dir, name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			Object content = entries[i + 1];
			if (content instanceof String) {
				out.write(((String) content).getBytes(StandardCharsets.UTF_8));
			} else if (content != null) {
				out.write((byte[]) content);
			}
			out.closeEntry();
		}
		out.close();
		return file;
	}

	/**
	 * Stores the theme that the next ResourceManager.setup starts with.
	 */
	public static void storeTheme(Context context, int location, String kind, String packageName,
			String zipPath) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"theme_config_file_launcher", Context.MODE_PRIVATE).edit();
		editor.putInt("themeiconpackagelocation2", location);
		editor.putString("themesource", kind);
		editor.putString("themePackageName", packageName);
		editor.putString("themeZipFilePath", zipPath);
		editor.putInt("themeType", 17);
		editor.commit();
	}
}
