/*
 * Renders text into a bitmap and gives pure white text a small drop shadow. The text is cleaned by
 * UIFontUtils, measured and split into lines with a paint from createPaint and the ellipsis
 * settings stored by setEllipsize, and the bitmap is sized from the result, or null is returned
 * when the width or height is zero. Each line is drawn at an x offset from its horizontal
 * alignment, starting at a baseline from the vertical alignment and moving down one line height at
 * a time. Text of any other color is drawn flat in the requested color.
 */
package com.milarix.launcherframework.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.badlogic.gdx.graphics.Color;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.font.UIFontUtils;
import com.milarix.uiengine.font.UITrueTypeFont;

/**
 * add shadow font strategy
 * @see CustomTrueTypeFont
 */
public class ShadowFont extends CustomTrueTypeFont {

	private boolean ellipsize;
	private String ellipsizeText;

	@Override
	public Bitmap generateBitmap(String text, String path, float fontSize,
			UIFont.HAlignment hAlignment, UIFont.VAlignment vAlignment, Color color, UIFont.StringBounds measureSize,
			boolean isOpenRenderWithShadow, float shadowOffsetX, float shadowOffsetY,
			float shadowBlur, float shadowOpacity, boolean isOpenRenderWithStroke,
			float strokeR, float strokeG, float strokeB, float strokeTickness,boolean any) {

		String textTmp = UIFontUtils.refactorString(text);

		// compute text property whith graphics
		Paint paint = createPaint(path, fontSize, hAlignment);
		// Alpha is fixed at 255, so the color's own alpha has no effect.
		paint.setARGB(255, (int) (255.0 * color.r), (int) (255.0 * color.g),
				(int) (255.0 * color.b));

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
		UIFont.TextProperty textProperty = UITrueTypeFont.computeTextProperty(textTmp,
				measureSize.mWidth, measureSize.mHeight, ellipsize, ellipsizeText,
				paint);

		// computed string size
		if (measureSize.mHeight == 0) {
			// A height of 0 means no fixed height, so the bitmap is as tall as all measured lines.
			maxHeight = textProperty.mTotalHeight;
		} else {
			maxHeight = measureSize.mHeight;
		}

		// All four multipliers are zero, so the bitmap is exactly the measured text size.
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
			bitmap = Bitmap.createBitmap(textProperty.mMaxWidth + (int) offsetX,
					maxHeight + (int) offsetY, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int offY = UITrueTypeFont.computeY(fontMetrics, measureSize.mHeight,
				textProperty.mTotalHeight, vAlignment);
		String[] lines = textProperty.mLines;
		int offX = 0;
		// Exact float comparison: only r, g and b all equal to 1 take the shadow path.
		if (color.r == 1 && color.g == 1 && color.b == 1) { // white text
			canvas.save();
			// add shadow and draw text
			paint.setStrokeWidth(0);
			paint.setColor(android.graphics.Color.WHITE);
			// Shadow of radius 2, offset 1 pixel down, in mostly opaque black.
			paint.setShadowLayer(2, 0, 1, 0xDD000000);
			offY = UITrueTypeFont.computeY(fontMetrics, measureSize.mHeight,
					textProperty.mTotalHeight, vAlignment);
			for (String line : lines) {
				offX = UITrueTypeFont.computeX(line, textProperty.mMaxWidth,
						hAlignment);
				canvas.drawText(line, offX + dx, offY + dy, paint);
				offY += textProperty.mHeightPerLine;
			}
			canvas.restore();
		} else {
			// Other colors keep the paint from createPaint with the requested color and no shadow.
			for (String line : lines) {
				offX = UITrueTypeFont.computeX(line, textProperty.mMaxWidth,
						hAlignment);
				canvas.drawText(line, offX + dx, offY + dy, paint);
				offY += textProperty.mHeightPerLine;
			}
		}

		return bitmap;
	}

	/**
	 * Builds an anti-aliased paint in the default typeface; CENTER and RIGHT map to the matching
	 * Paint alignment, and anything else, null included, to LEFT.
	 */
	public static Paint createPaint(String path, float fontSize, UIFont.HAlignment horizontalAlignment) {
		Paint paint = new Paint();
		paint.setColor(android.graphics.Color.WHITE);
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT);
		if (horizontalAlignment == UIFont.HAlignment.CENTER) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else if (horizontalAlignment == UIFont.HAlignment.RIGHT) {
			paint.setTextAlign(Paint.Align.RIGHT);
		} else {
			paint.setTextAlign(Paint.Align.LEFT);
		}

		return paint;
	}
	
	@Override
	public void setEllipsize(boolean ellipsize, String ellipsizeText) {
		this.ellipsize = ellipsize;
		this.ellipsizeText  = ellipsizeText;
	}

}
