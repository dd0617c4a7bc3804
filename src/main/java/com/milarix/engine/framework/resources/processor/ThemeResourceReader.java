/*
 * Reads resources from a theme archive, the zip file at ThemeInfo.path, to check entries exist,
 * decode bitmaps, hand out raw streams and build font paths. Each method that reads the archive
 * opens its own ZipFile and closes it before returning, except when openStream returns a stream.
 * Lookups try the plain entry name first, then the name prefixed with the ResourceManager
 * singleton's resolution string. Icon lookups are rooted under "icon/". Failures are printed and
 * returned as false or null rather than thrown.
 */
package com.milarix.engine.framework.resources.processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ThemeResourceReader {
	public boolean hasIconFolder(ThemeInfo theme) {
		return isIconFolderPresent(theme);
	}

	/**
	 * Returns true only when the archive opens and has an entry named "icon/" that reports itself
	 * a directory; an unreadable archive or a missing entry gives false.
	 */
	private boolean isIconFolderPresent(ThemeInfo theme) {
		ZipFile zipFile = null;
		boolean flag = false;
		try {
			try {
				zipFile = new ZipFile(theme.path);
			} catch (FileNotFoundException exception) {
				exception.printStackTrace();
				return flag;
			} catch (IOException exception2) {
				exception2.printStackTrace();
				return flag;
			}
			ZipEntry zipEntry = zipFile.getEntry("icon/");
			if (zipEntry == null) {
				return flag;
			}
			boolean flag1 = zipEntry.isDirectory();
			flag = flag1;
		} finally {
			// Runs on the early returns too; zipFile is still null when the constructor failed, so
			// only an opened archive is closed.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * The resolution string is joined directly to fileName with no separator added, so any folder
	 * slash must come from the resolution string itself.
	 */
	public boolean hasFile(ThemeInfo theme, String fileName) {
		ZipFile zipFile = null;
		boolean result = false;
		String screenResolution = ResourceManager.getInstance().getResolution();
		String deviceResolution = ResourceManager.getInstance().getResolution();
		try {
			zipFile = new ZipFile(theme.path);

			// Try the plain name first, then the resolution-specific folders.
			result = ThemeLoader.hasEntryFile(zipFile, fileName);
			if (!result) {
				result = ThemeLoader.hasEntryFile(zipFile, screenResolution + fileName);
			}

			if (!result) {
				result = ThemeLoader.hasEntryFile(zipFile, deviceResolution + fileName);
			}

		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Same search as hasFile, but every candidate is rooted under "icon/", so "a.png" is looked
	 * for as "icon/a.png" before the resolution-prefixed forms.
	 */
	public boolean hasIconFile(ThemeInfo theme, String fileName) {
		ZipFile zipFile = null;
		boolean result = false;
		String screenResolution = ResourceManager.getInstance().getResolution();
		String deviceResolution = ResourceManager.getInstance().getResolution();
		try {
			zipFile = new ZipFile(theme.path);

			result = ThemeLoader.hasEntryFile(zipFile, "icon/" + fileName);
			if (!result) {
				result = ThemeLoader.hasEntryFile(zipFile, "icon/" + screenResolution + fileName);
			}

			if (!result) {
				result = ThemeLoader.hasEntryFile(zipFile, "icon/" + deviceResolution + fileName);
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Tries up to three names under "icon/": the plain path, the resolution-prefixed path, then a
	 * path prefixed by what pickResolution returns for the current resolution. The first stream
	 * openNonEmptyEntry returns is used; null results when none opens, the archive fails or
	 * decoding fails.
	 */
	public Bitmap loadIconBitmap(ThemeInfo theme, String path) {
		ZipFile zipFile = null;
		InputStream inStream = null;
		Bitmap icon = null;
		String screenResolution = ResourceManager.getInstance().getResolution();
		try {
			zipFile = new ZipFile(theme.path);

			inStream = ThemeLoader.openNonEmptyEntry(zipFile, "icon/" + path);

			if (inStream == null) {
				inStream = ThemeLoader.openNonEmptyEntry(zipFile, "icon/" + screenResolution + path);
			}

			if (inStream == null) {
				inStream = ThemeLoader.openNonEmptyEntry(zipFile, "icon/"
						+ ResourceManager.getInstance().pickResolution(screenResolution) + path);
			}

			// Decoding is attempted only when the stream reports available bytes; otherwise icon
			// stays null.
			if ((inStream != null) && (inStream.available() > 0)) {

				icon = BitmapFactory.decodeStream(inStream);
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The entry stream is closed before the archive that backs it.
			if (inStream != null) {
				try {
					inStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return icon;

	}

	/**
	 * Works like loadIconBitmap without the "icon/" root and without the pickResolution fallback,
	 * so only two names are tried.
	 */
	public Bitmap loadBitmap(ThemeInfo theme, String path) {
		ZipFile zipFile = null;
		InputStream inStream = null;
		Bitmap icon = null;
		String screenResolution = ResourceManager.getInstance().getResolution();
		try {
			zipFile = new ZipFile(theme.path);

			inStream = ThemeLoader.openNonEmptyEntry(zipFile, path);

			if (inStream == null) {
				inStream = ThemeLoader.openNonEmptyEntry(zipFile,
						screenResolution + path);
			}

			if ((inStream != null) && (inStream.available() > 0)) {
				icon = BitmapFactory.decodeStream(inStream);
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return icon;

	}

	/**
	 * The zip file is left open when a stream is returned, because that entry stream reads through it.
	 * Callers get null on any failure or when the entry reports no available bytes.
	 */
	public InputStream openStream(ThemeInfo theme, String fileName) {
		InputStream inStream = null;

		String screenResolution = ResourceManager.getInstance().getResolution();
		ZipFile zipFile = null;
		try {
			// The zip file stays open so the returned stream remains readable.
			zipFile = new ZipFile(theme.path);

			inStream = ThemeLoader.openNonEmptyEntry(zipFile, fileName);

			if (inStream == null) {
				inStream = ThemeLoader.openNonEmptyEntry(zipFile, screenResolution + fileName);
			}

			if ((inStream != null) && (inStream.available() > 0)) {
				return inStream;
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only on an exception or an unusable stream; nothing will read from the archive,
		// so it is closed here.
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Does not open the archive and works on the path string alone. The part before the first
	 * "/theme/" gets "/font/" plus fontName, so "/sdcard/theme/a.zip" with "x.ttf" gives
	 * "/sdcard/font/x.ttf". The font file's existence is not checked.
	 */
	public String getFontPath(ThemeInfo theme, String fontName) {
		String path = theme.path;
		String filePath = "Droid Sans Fallback";
		// Fonts live in a "font" folder beside the "theme" folder; otherwise use the system font.
		int index = path.indexOf("/theme/");
		if (index > -1) {
			String sdPath = path.substring(0, index);
			filePath = sdPath + "/font/" + fontName;
		}

		return filePath;
	}
}
