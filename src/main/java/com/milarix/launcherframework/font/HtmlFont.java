/*
 * Renders a short HTML-like string into a bitmap by first reducing it to plain text: it drops
 * everything from the character before the first "<a", turns break and paragraph tags into
 * newlines and decodes a few entities. The cleaned text is measured and split into lines by
 * UITrueTypeFont, using the ellipsis settings stored by setEllipsize, and each line is drawn with
 * its own x offset. Null is returned when the measured width or height is zero.
 */
package com.milarix.launcherframework.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.gdx.graphics.Color;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.font.UIFontUtils;
import com.milarix.uiengine.font.UITrueTypeFont;

/**
 * this is html font
 * 
 * @see CustomTrueTypeFont
 * 
 */
public class HtmlFont extends CustomTrueTypeFont {

	private boolean ellipsize;

	private String ellipsizeText;

	@Override
	public Bitmap generateBitmap(String text, String path, float fontSize, UIFont.HAlignment hAlignment, UIFont.VAlignment vAlignment,
			Color color, UIFont.StringBounds measureSize, boolean isOpenRenderWithShadow, float shadowOffsetX, float shadowOffsetY,
			float shadowBlur, float shadowOpacity, boolean isOpenRenderWithStroke, float strokeR, float strokeG, float strokeB,
			float strokeTickness, boolean wrapLetter) {

		// html string

		int index = text.indexOf("<a");
		// Truncates only when "<a" is not at the start; for "Hello <a href" the index is 6 and the
		// text becomes "Hello".
		if (index > 0) {
			text = text.substring(0, index - 1);
		}
		// Patterns are regular expressions, but these contain no special characters, so they match
		// literally.
		text = text.replaceAll("<br>", "\n");
		text = text.replaceAll("<br />", "\n");
		text = text.replaceAll("<p>", "\n");
		text = text.replaceAll("</p>", "\n");
		// &quot; is removed, not turned into a quote. Because &amp; is decoded afterwards,
		// "&amp;quot;" survives as "&quot;".
		text = text.replaceAll("&quot;", "");

		text = text.replaceAll("&amp;", "&");

		text = UIFontUtils.refactorString(text);

		// compute text property whith graphics
		Paint paint = UITrueTypeFont.newPaint(path, fontSize, hAlignment);
		// Alpha is fixed at 255, so the color's own alpha has no effect.
		paint.setARGB(255, (int) (255.0 * color.r), (int) (255.0 * color.g), (int) (255.0 * color.b));

		float shadowMultiplyX;
		float shadowMultiplyY;
		float strokeMultiplyX;
		float strokeMultiplyY;

		int maxHeight;

		// init paremeter
		if (measureSize == null) {
			// Missing bounds are replaced by a fresh default object, whose width and height then
			// feed the measuring.
			measureSize = new UIFont.StringBounds();
		}
		UIFont.TextProperty textProperty = UITrueTypeFont.computeTextProperty(text, measureSize.mWidth, measureSize.mHeight, ellipsize,
				ellipsizeText, paint);

		// computed string size
		if (measureSize.mHeight == 0) {
			// A height of 0 means no fixed height, so the bitmap is as tall as all measured lines.
			maxHeight = textProperty.mTotalHeight;
		} else {
			maxHeight = measureSize.mHeight;
		}

		// All four multipliers are zero, so both offsets are zero and the bitmap is exactly the
		// measured text size.
		shadowMultiplyX = shadowMultiplyY = strokeMultiplyX = strokeMultiplyY = 0;
		// Graphics context width Offset
		float offsetX = shadowMultiplyX + strokeMultiplyX;
		// Graphics context height Offset
		float offsetY = shadowMultiplyY + strokeMultiplyY;

		float dx = 0;
		float dy = 0;

		Bitmap bitmap = null;
		if (textProperty.mMaxWidth == 0 || maxHeight == 0) {
			return bitmap;

		} else {
			bitmap = Bitmap.createBitmap(textProperty.mMaxWidth + (int) offsetX, maxHeight + (int) offsetY, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		UITrueTypeFont.computeY(fontMetrics, measureSize.mHeight, textProperty.mTotalHeight, vAlignment);

		String[] lines = textProperty.mLines;

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// FILL_AND_STROKE with a 0.1 stroke adds a thin outline over each glyph's fill.
		paint.setStrokeWidth(0.1f);

		int offX = 0;
		// The first line's baseline comes from the vertical alignment, and each following line
		// moves down by mHeightPerLine.
		int offY = UITrueTypeFont.computeY(fontMetrics, measureSize.mHeight, textProperty.mTotalHeight, vAlignment);
		for (String line : lines) {
			offX = UITrueTypeFont.computeX(line, textProperty.mMaxWidth, hAlignment);
			canvas.drawText(line, offX + dx, offY + dy, paint);

			offY += textProperty.mHeightPerLine;
		}

		return bitmap;
	}

	@Override
	public void setEllipsize(boolean ellipsize, String ellipsizeText) {
		this.ellipsize = ellipsize;
		this.ellipsizeText = ellipsizeText;
	}

}
