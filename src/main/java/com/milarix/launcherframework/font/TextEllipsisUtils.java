package com.milarix.launcherframework.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.milarix.uiengine.font.UIFont;

/**
 * Tells whether a title is too wide for its label and has to end in an ellipsis.
 */
public class TextEllipsisUtils {

	/**
	 * True when the title, drawn in the named font at the given size, is wider than width. The
	 * alignment does not change the width.
	 */
	public static boolean needsEllipsis(String title, int width, String fontName, float fontSize, UIFont.HAlignment alignment) {
		if (title == null) {
			return false;
		}
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(fontSize);
		return paint.measureText(title) > width;
	}
}
