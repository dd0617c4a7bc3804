package com.milarix.uiengine.font;

/**
 * Text clean-up before a font measures and draws it.
 */
public final class UIFontUtils {
	private UIFontUtils() {
	}

	/**
	 * The fonts split lines at "\n" only: "\r\n" and "\r" become "\n", and null becomes "".
	 */
	public static String refactorString(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("\r\n", "\n").replace('\r', '\n');
	}
}
