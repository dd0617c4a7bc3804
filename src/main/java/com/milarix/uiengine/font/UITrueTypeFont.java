/*
 * Renders text with Android's Paint and Canvas into ARGB bitmaps, then turns them into pixmaps or
 * label textures. Each render path builds a Paint with newPaint and lays the text out with
 * computeTextProperty, which breaks lines through splitString and divideStringWithMaxWidth. It
 * then draws an optional stroke pass and a fill pass with an optional shadow, placing each line
 * with computeX and computeY. Ellipsis settings from setEllipsize are instance state read by later
 * layouts, while typefaces loaded from .ttf names are shared by all instances through a static
 * cache. generateTexture2D can draw on a worker thread and build the texture in a runnable posted
 * through Gdx.app.
 */
package com.milarix.uiengine.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.graphics.UIBitmapTextureData;
import com.milarix.uiengine.graphics.UIBitmapUtils;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTFCallBack;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The ellipsis settings belong to each instance, while the typeface cache is shared by every
 * instance.
 */
public class UITrueTypeFont implements UIFont {
    /**
     * Typefaces keyed by font name. Only the static synchronized getTypeFace reads or writes this
     * map, so access from generateTexture2D's worker threads is serialized.
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * When true, wrapped text collapses into one line that ends in mEllipsizedString, and
     * splitString drops its height-based line limit.
     */
    protected boolean mEllipsize;
    /**
     * Suffix appended to the kept text when ellipsizing. Its measured width is reserved when the
     * first line has to be shortened.
     */
    protected String mEllipsizedString;

    @Override
    public Pixmap generatePixmap(
            String aszText, String fontName, float fontSize, HAlignment hAlignment, VAlignment vAlignment, Color color,
            StringBounds stringBounds) {
            // Defaults: a shadow with offset (1, 1), blur 1 and full opacity, a stroke with all
            // colour components 1.0 and size 1.5, and wrapLetter true.
            return generatePixmap(aszText, fontName, fontSize, hAlignment, vAlignment, color, stringBounds, true, 1.0f, 1.0f,
            1.0f, 1.0f, true, 1.0f, 1.0f, 1.0f, 1.5f);
    }
    public Pixmap generatePixmap(
            String aszText, String fontName, float fontSize, HAlignment hAlignment, VAlignment vAlignment, Color color,
            StringBounds stringBounds, boolean bShadow, float fShadowOffsetX, float fShadowOffsetY, float fShadowBlur,
            float fShadowOpacity, boolean bStroke, float fStrokeR, float fStrokeG, float fStrokeB, float fStrokeSize) {
        // wrapLetter defaults to true, so line breaks prefer spaces.
        return generatePixmap(aszText, fontName, fontSize, hAlignment, vAlignment, color, stringBounds, bShadow, fShadowOffsetX,
            fShadowOffsetY, fShadowBlur, fShadowOpacity, bStroke, fStrokeR, fStrokeG, fStrokeB, fStrokeSize, true);
    }
    
    public Pixmap generatePixmap(
            String aszText, String fontName, float fontSize, HAlignment hAlignment, VAlignment vAlignment, Color color,
            StringBounds stringBounds, boolean bShadow, float fShadowOffsetX, float fShadowOffsetY, float fShadowBlur,
            float fShadowOpacity, boolean bStroke, float fStrokeR, float fStrokeG, float fStrokeB, float fStrokeSize, boolean wrapLetter) {
        Bitmap bitmap = generateBitmap(aszText, fontName, fontSize, hAlignment, vAlignment, color, stringBounds, bShadow,
                fShadowOffsetX, fShadowOffsetY, fShadowBlur, fShadowOpacity, bStroke, fStrokeR, fStrokeG, fStrokeB, fStrokeSize, wrapLetter);

        // generateBitmap returns null when the laid-out width or height is 0, and that null is
        // passed straight to bitmap2Pixmap.
        return UIBitmapUtils.bitmap2Pixmap(bitmap, true);
    }

    public Bitmap generateBitmap(String aszText, String fontName, float fontSize, HAlignment hAlignment, VAlignment vAlignment,
            Color textTintColor, StringBounds boundsContext, boolean enableShadow,
            float shadowOffsetX, float shadowOffsetY, float blur, float opacity,
            boolean enableStroke, float strokeR, float strokeG, float strokeB, float strokeSize) {
        // wrapLetter defaults to true, as in the pixmap overloads.
        return generateBitmap(aszText, fontName, fontSize, hAlignment, vAlignment, textTintColor, boundsContext, enableShadow,
                shadowOffsetX, shadowOffsetY, blur, opacity, enableStroke, strokeR, strokeG, strokeB, strokeSize, true);
    }

    public Bitmap generateBitmap(String aszText, String fontName, float fontSize, HAlignment hAlignment, VAlignment vAlignment,
            Color textTintColor, StringBounds boundsContext, boolean enableShadow,
            float shadowOffsetX, float shadowOffsetY, float blur, float opacity,
            boolean enableStroke, float strokeR, float strokeG, float strokeB, float strokeSize,boolean wrapLetter) {
        // The text goes through UIFontUtils.refactorString before it is measured, so layout and
        // drawing both use the same result.
        aszText = UIFontUtils.refactorString(aszText);
        Paint paint = newPaint(fontName, fontSize, hAlignment);
        // Only the RGB of the tint is used and alpha is forced to 255. Components map 0..1 to
        // 0..255 by truncation, so 0.5 gives 127.
        int r = (int) (255.0 * textTintColor.r);
        int g = (int) (255.0 * textTintColor.g);
        int b = (int) (255.0 * textTintColor.b);
        paint.setARGB(255, r, g, b);
        // A null bounds object is replaced so that mWidth and mHeight can be read below.
        if (null == boundsContext) {
            boundsContext = new StringBounds();
        }
        // Layout reads this instance's ellipsis state, so a setEllipsize call between renders
        // changes the result.
        TextProperty textProperty = computeTextProperty(aszText, boundsContext.mWidth, boundsContext.mHeight, mEllipsize,
                mEllipsizedString, paint, wrapLetter);

        // A constrained height of 0 means the bitmap fits the text. Otherwise the constraint wins:
        // three 30-pixel lines in an mHeight of 60 give a 60-pixel bitmap, and the third line
        // falls outside it.
        int bitmapTotalHeight = boundsContext.mHeight == 0 ? textProperty.mTotalHeight : boundsContext.mHeight;
        float bitmapTotalWidth = 0.0f;
        // Bitmap.createBitmap rejects a 0 dimension, so the error is logged and null is returned
        // instead. Callers must handle null.
        if (textProperty.mMaxWidth == 0 || bitmapTotalHeight == 0) {
            Gdx.app.error("TrueTypeFont", "textProperty mMaxWidth is 0 or bitmapTotalHeight is 0\n");
            return null;
        }
        float gradientAlpha = 0;
        // Both added terms are 0, so the bitmap is exactly mMaxWidth by bitmapTotalHeight. A
        // shadow or stroke reaching past that area is clipped.
        Bitmap bitmap = Bitmap.createBitmap((int) bitmapTotalWidth + textProperty.mMaxWidth, (int) gradientAlpha + bitmapTotalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int y = computeY(fontMetricsInt, boundsContext.mHeight, textProperty.mTotalHeight, vAlignment);
        String[] lines = textProperty.mLines;
        int x;
        // The outline is drawn first with a separate STROKE paint, so the fill pass covers its
        // inner half and the shadow later set on the fill paint does not apply to it. Android
        // centres a stroke on the outline, and the width set is half of strokeSize, so 1.5 becomes
        // 0.75.
        if(enableStroke) {
            Paint strokePaint = newPaint(fontName, fontSize, hAlignment);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeSize * 0.5f);
            int strokeRR = (int)(255.0f * strokeR);
            int strokeRG = (int)(255.0f * strokeG);
            int strokeRB = (int)(255.0f * strokeB);
            strokePaint.setARGB(255, strokeRR, strokeRG, strokeRB);
            y = computeY(fontMetricsInt, boundsContext.mHeight, textProperty.mTotalHeight, vAlignment);
            for (String line : textProperty.mLines) {
                x = computeX(line, textProperty.mMaxWidth, hAlignment);
                canvas.drawText(line, 0 + x, 0 + y, strokePaint);
                y += textProperty.mHeightPerLine;
            }
        }
        float startY = 0;
        float startX = 0;
        if(enableShadow){
            // The shadow is black with alpha taken from opacity: 0.5 gives 127, shifted into the
            // top byte as 0x7F000000.
            int aShadowOpacity = (int) (255.0f * opacity);
            int shadowColor = (aShadowOpacity & 0xff) << 24;
            paint.setShadowLayer(blur, shadowOffsetX, shadowOffsetY, shadowColor);
            // shift the text only when the shadow is cast up or left
            startY = Math.abs(shadowOffsetY);
            startX = Math.abs(shadowOffsetX);
            // A negative offset moves the glyphs right or down by its size so the shadow stays
            // inside the bitmap. For example, shadowOffsetX -2 draws at x + 2, while positive
            // offsets leave the text in place.
            if(!(shadowOffsetX<0)) {
                startX = 0;
            }
            if(!(shadowOffsetY<0)) {
                startY = 0;
            }
        }
        // The baseline is recomputed because the stroke loop already advanced y.
        y = computeY(fontMetricsInt, boundsContext.mHeight, textProperty.mTotalHeight, vAlignment);
        // Each following baseline is one mHeightPerLine below the previous one.
        for (String line : lines) {
            x = computeX(line, textProperty.mMaxWidth, hAlignment);
            canvas.drawText(line, startX + x, startY + y, paint);
            y += textProperty.mHeightPerLine;
        }
        return bitmap;
    }

    public void generateTexture2D(String aszText, String fontName, float fontSize, HAlignment hAlignment,
            VAlignment vAlignment,
            Color tintColor, StringBounds boundsContext,
            boolean enableShadow, float shadowOffsetX, float shadowOffsetY, float blur, float opacity,
            boolean enableStroke, float strokeR, float strokeG, float strokeB, float strokeSize,boolean async,boolean wrapLetter,
            final UITextLabelTTFCallBack callBack) {
        // The async branch lays the text out on the calling thread and reports the size through
        // updateLabelSize before any drawing. It then draws on a new thread, and builds the
        // texture in a runnable posted through Gdx.app.postRunnable, which delivers it with
        // updateLabelTexture.
        if (async) {
            aszText = UIFontUtils.refactorString(aszText);
            final Paint paint = newPaint(fontName, fontSize, hAlignment);
            int r = (int) (255.0 * tintColor.r);
            int g = (int) (255.0 * tintColor.g);
            int b = (int) (255.0 * tintColor.b);
            paint.setARGB(255, r, g, b);
            // boundsContext must be non-null in this branch, because its fields are read here
            // directly.
            TextProperty textProperty = computeTextProperty(aszText, boundsContext.mWidth, boundsContext.mHeight, mEllipsize,
                    mEllipsizedString, paint, wrapLetter);
            int bitmapTotalHeight = boundsContext.mHeight == 0 ? textProperty.mTotalHeight : boundsContext.mHeight;
            callBack.updateLabelSize(textProperty.mMaxWidth, bitmapTotalHeight);
            // These final copies let the anonymous Thread read the values computed above.
            final TextProperty finalTextProperty = textProperty;
            final String finalString = aszText;
            final int finalBitmapTotalHeight = bitmapTotalHeight;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The Paint built above goes to the worker, which sets its shadow layer. The
                    // calling thread does not touch it after start.
                    final Bitmap bitmap = drawTextBitmap(finalString, paint, finalTextProperty, finalBitmapTotalHeight,
                            fontName, fontSize, hAlignment, vAlignment, tintColor, boundsContext, enableShadow,
                            shadowOffsetX, shadowOffsetY, blur, opacity, enableStroke, strokeR, strokeG, strokeB, strokeSize);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // A failed draw still hands null to the callback, and the exception is
                            // then thrown inside the posted runnable rather than on the caller's
                            // thread.
                            if (bitmap == null) {
                            	callBack.updateLabelTexture(null);
                            	throw new UIRuntimeException("generateTexture2D failed");
                            }
                            // This setting is passed to UIBitmapTextureData and also decides
                            // whether that data is disposed right after the texture is built.
                            boolean shouldReleaseGLContext = UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing();
                            UIBitmapTextureData data = new UIBitmapTextureData(bitmap, shouldReleaseGLContext);
                            UITexture texture = new UITexture(data) {
                                @Override
                                public void dispose() {
                                // A second dispose does nothing once glHandle is 0. Managed data
                                // is disposed before the GL texture itself.
                                if (glHandle == 0) return; // Completely disposed
                                if (getTextureData().isManaged()) ((UIBitmapTextureData) getTextureData()).dispose();
                                super.dispose();
                                }
                            };
                            //delete bitmap if not should release GL context when pausing
                            if(!shouldReleaseGLContext){
                                data.dispose();
                            }
                            callBack.updateLabelTexture(texture);
                        }
                    });
                }
            };
            thread.start();

        } else {
            // The synchronous path draws on the caller's thread, and a null bitmap throws without
            // notifying the callback.
            Bitmap bitmap = generateBitmap(aszText, fontName, fontSize, hAlignment, vAlignment, tintColor,
                    boundsContext, enableShadow, shadowOffsetX, shadowOffsetY, blur, opacity,
                    enableStroke, strokeR, strokeG, strokeB, strokeSize, wrapLetter);
            if (bitmap == null) {
            	throw new UIRuntimeException("generateTexture2D failed");
            }

            boolean shouldReleaseGLContext = UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing();
            UIBitmapTextureData data = new UIBitmapTextureData(bitmap, shouldReleaseGLContext);
            UITexture texture = new UITexture(data) {
                @Override
                public void dispose() {
                                if (glHandle == 0) return; // Completely disposed
                                if (getTextureData().isManaged()) ((UIBitmapTextureData) getTextureData()).dispose();
                                super.dispose();
                                }
            };

            if(!shouldReleaseGLContext){
                data.dispose();
            }

            // Here the size comes from the finished texture, whereas the async branch reports the
            // laid-out size before drawing.
            callBack.updateLabelSize(texture.getWidth(), texture.getHeight());
            callBack.updateLabelTexture(texture);
        }
    }

    /**
     * Draws from a layout and Paint that generateTexture2D already computed, so the worker thread
     * does no measuring. Bounds, sizing, stroke, shadow and line placement follow the same steps
     * as generateBitmap.
     */
    private Bitmap drawTextBitmap(String aszText, Paint paint, TextProperty textProperty,
                                    int bitmapTotalHeight,
                                    String fontName, float fontSize, HAlignment hAlignment, VAlignment vAlignment, Color tintColor, StringBounds boundsContext,
                                    boolean enableShadow, float shadowOffsetX, float shadowOffsetY, float blur, float opacity,
                                    boolean enableStroke, float strokeR, float strokeG, float strokeB, float strokeSize) {
            if (boundsContext==null) {
                boundsContext = new StringBounds();
            }
            float bitmapTotalWidth = (float) 0;
            if (textProperty.mMaxWidth == 0 || bitmapTotalHeight == 0) {
                Gdx.app.error("TrueTypeFont", "textProperty mMaxWidth is 0 or bitmapTotalHeight is 0\n");
                return null;
            }
            float gradientAlpha = 0;
            Bitmap bitmap = Bitmap.createBitmap((int) bitmapTotalWidth + textProperty.mMaxWidth, (int) gradientAlpha + bitmapTotalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int y = computeY(fontMetricsInt, boundsContext.mHeight, textProperty.mTotalHeight, vAlignment);
            String[] lines = textProperty.mLines;
            int x = 0;
            // The stroke is drawn before the fill, in the same order as generateBitmap.
            if(enableStroke) {
                Paint  strokePaint = newPaint(fontName, fontSize, hAlignment);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeSize * 0.5f);
                int strokeRR = (int)(255.0f * strokeR);
                int strokeRG = (int)(255.0f * strokeG);
                int strokeRB = (int)(255.0f * strokeB);
                strokePaint.setARGB(255, strokeRR, strokeRG, strokeRB);
                y = computeY(fontMetricsInt, boundsContext.mHeight, textProperty.mTotalHeight, vAlignment);
                for (String line : textProperty.mLines) {
                    x = computeX(line, textProperty.mMaxWidth, hAlignment);
                    canvas.drawText(line, 0 + x, 0 + y, strokePaint);
                    y += textProperty.mHeightPerLine;
                }
            }
            float startY = 0;
            float startX = 0;
            if(enableShadow){
                int aShadowOpacity = (int) (255.0f * opacity);
                int shadowColor = (aShadowOpacity & 0xff) << 24;
                paint.setShadowLayer(blur, shadowOffsetX, shadowOffsetY, shadowColor);
                // shift the text only when the shadow is cast up or left
                startY = Math.abs(shadowOffsetY);
                startX = Math.abs(shadowOffsetX);
                if(!(shadowOffsetX<0)) {
                    startX = 0;
                }
                if(!(shadowOffsetY<0)) {
                    startY = 0;
                }
            }
            // The baseline is reset after the stroke loop advanced it.
            y = computeY(fontMetricsInt, boundsContext.mHeight, textProperty.mTotalHeight, vAlignment);
            for (String line : lines) {
                x = computeX(line, textProperty.mMaxWidth, hAlignment);
                canvas.drawText(line, startX + x, startY + y, paint);
                y += textProperty.mHeightPerLine;
            }
            return bitmap;
    }
    

    
    @Override
    public void setEllipsize(boolean isEllipsize, String ellipsizeEndString) {
        // Only later layout calls see the change. An async render has already taken its layout
        // when its thread starts.
        mEllipsize = isEllipsize;
        mEllipsizedString = ellipsizeEndString;
    }

    public Vector2 getRecommendedSize(
        String aszText, String fontName, float fontSize, HAlignment hAlignment, VAlignment vAlignment, int maxWidth, int maxHeight) {
        // wrapLetter defaults to true.
        return getRecommendedSize(aszText, fontName, fontSize, hAlignment, vAlignment, maxWidth, maxHeight,true);
    }
    
    public Vector2 getRecommendedSize(
            String aszText, String fontName, float fontSize, HAlignment hAlignment, VAlignment vAlignment, int maxWidth, int maxHeight,boolean wrapLetter) {
        Vector2 recommendedSize = new Vector2();
        Paint paint = newPaint(fontName, fontSize, hAlignment);
        int widthOfRecomendSize = 0;
        int heightOfRecomendSize = 0;

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Each line gets extra pixels from the "ui.engine" preferences key "font.offset" (default
        // 5), the same value used by computeTextProperty. For example, ascent -20, descent 5 and
        // offset 5 give 30 per line.
        int offsetOfFontHeight = Gdx.app.getPreferences("ui.engine")
            .getInteger("font.offset", 5);
        
		int fontHeight = (int)(Math.ceil(fontMetricsInt.descent - fontMetricsInt.ascent) + offsetOfFontHeight);
        // Lines are split with a height limit of 0, so only newlines and maxWidth break them.
        String[] lines = splitString(aszText, maxWidth, 0, paint, mEllipsize, wrapLetter);
        // just consider width when "mMaxWidth" parameter in textProperty setted.
		if (maxWidth != 0 && mEllipsize && lines.length > 1) {
			String suffix = lines[0] + mEllipsizedString;
			if ((int) (Math.ceil(paint.measureText(suffix))) > maxWidth) {
				int ellipsizeWidth = (int)(Math.ceil(paint.measureText(mEllipsizedString)));
				LinkedList<String> strings = divideStringWithMaxWidth(suffix, maxWidth - ellipsizeWidth, paint, wrapLetter);
				suffix = strings.getFirst() + mEllipsizedString;
				strings.clear();
			}
			heightOfRecomendSize = fontHeight;
			widthOfRecomendSize = (int)(Math.ceil(paint.measureText(suffix)));
        } else {
			// Otherwise the width is the widest line, even when maxWidth is set, and the height is
			// one fontHeight per line, so three lines at 30 give 90.
			for (String line : lines) {
				int width = (int) (Math.ceil(paint.measureText(line, 0, line.length())));
				widthOfRecomendSize = width > widthOfRecomendSize ? width : widthOfRecomendSize;
				heightOfRecomendSize += fontHeight;
			}
		}
        recommendedSize.x = widthOfRecomendSize;
        recommendedSize.y = heightOfRecomendSize;
        return recommendedSize;
    }
    
    protected static TextProperty computeTextProperty(
        String text, int maxWidth, int maxHeight, boolean ellipsize, String ellipsizedString, Paint paint) {
        // wrapLetter defaults to true.
        return computeTextProperty(text,maxWidth,maxHeight,ellipsize,ellipsizedString,paint,true);
    }
    protected static TextProperty computeTextProperty(
        String text, int maxWidth, int maxHeight, boolean ellipsize, String ellipsizedString, Paint paint, boolean wrapLetter) {
        TextProperty textProperty = new TextProperty();

        int heightPerLine = 0;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int offsetOfFontHeight = Gdx.app.getPreferences("ui.engine")
            .getInteger("font.offset", 5);
        
        // Uses the same line height as getRecommendedSize and splitString, so layout, measurement
        // and splitting agree.
        heightPerLine = (int)(Math.ceil(fontMetricsInt.descent - fontMetricsInt.ascent) + offsetOfFontHeight);
        
        int bitmapTotalWidth = 0;
        int bitmapTotalHeight = 0;

        // maxHeight is not passed on; the split uses a height limit of 0.
        String[] lines = splitString(text, maxWidth, 0, paint, ellipsize, wrapLetter);

        // just consider width when "mMaxWidth" parameter in textProperty setted.
        if (maxWidth == 0) {
            for (String line : lines) {
                int width = (int)(Math.ceil(paint.measureText(line, 0, line.length())));
                bitmapTotalWidth = width > bitmapTotalWidth ? width : bitmapTotalWidth;
            }
        } else {
            if(ellipsize && lines.length>1) {
                String suffix = lines[0] + ellipsizedString;
                if((int) (Math.ceil(paint.measureText(suffix))) > maxWidth) {
                    int ellipsizeWidth = (int)(Math.ceil(paint.measureText(ellipsizedString)));
                    LinkedList<String> strings =  divideStringWithMaxWidth(suffix, maxWidth-ellipsizeWidth, paint, wrapLetter);
                    suffix = strings.getFirst() + ellipsizedString;
                    strings.clear();
                }
                // All lines are replaced by the single ellipsized line, so the total height below
                // is one line.
                lines = new String[]{suffix};
            }
            bitmapTotalWidth = maxWidth;

        }
        // For example, four lines at 30 pixels give a total height of 120.
        bitmapTotalHeight = heightPerLine * lines.length;

        textProperty.mMaxWidth = bitmapTotalWidth;
        textProperty.mHeightPerLine = heightPerLine;
        textProperty.mTotalHeight = bitmapTotalHeight;
        textProperty.mLines = lines;

        return textProperty;
    }
    
    /**
     * Returns the drawText anchor, not a left edge. newPaint sets the Paint alignment from the
     * same hAlignment, so LEFT anchors at 0, CENTER at half the width and RIGHT at the full width;
     * a width of 101 gives 50 for CENTER.
     */
    protected static int computeX(String text, int bitmapTotalWidth, HAlignment hAlignment) {
        int x = 0;
        if (hAlignment == HAlignment.CENTER) {
            x = bitmapTotalWidth >> 1;
        } else if (hAlignment == HAlignment.RIGHT) {
            x = bitmapTotalWidth;
        }
        return x;
    }
    
    protected static int computeY(Paint.FontMetricsInt fontMetricsInt, int constrainHeight, int totalHeight, VAlignment vAlignment) {
        // Ascent is negative, so a baseline of -ascent puts the top of the first line at 0.
        int y = -fontMetricsInt.ascent;
        // Extra room exists only when the constraint exceeds the text height. For example, ascent
        // -20, a constraint of 100 and text of 60 give 40 for CENTER and 60 for BOTTOM, while TOP
        // stays at 20.
        if (constrainHeight > totalHeight) {
            if(vAlignment == VAlignment.CENTER) {
                y += (constrainHeight - totalHeight) / 2;
            } else if(vAlignment == VAlignment.BOTTOM)
                y += (constrainHeight - totalHeight);
        }

        return y;
    }
    
    public static Paint newPaint(String aszFontName, float fontSize, HAlignment hAlignment) {
        Paint paint = new Paint();
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.clearShadowLayer();

        // Names ending in .ttf, in any case, go through getTypeFace. A null result keeps the
        // default typeface, and an exception falls back to a system family with that name.
        if (aszFontName.toLowerCase(Locale.ENGLISH).endsWith(".ttf")) {
            try {
                Typeface typeFace = getTypeFace(aszFontName);
                if (typeFace != null) {
                    paint.setTypeface(typeFace);
                }
            } catch (Exception e) {
                Gdx.app.error("TrueTypeFont", "Error to create ttf type face: " + aszFontName);
                // The file may not find, use system font.
                paint.setTypeface(Typeface.create(aszFontName, Typeface.NORMAL));
            }
        } else {
            // Any other name is treated as a family name.
            paint.setTypeface(Typeface.create(aszFontName, Typeface.NORMAL));
        }

        // This alignment must match computeX, which returns anchors for these alignments.
        if (hAlignment == HAlignment.CENTER) {
            paint.setTextAlign(Paint.Align.CENTER);
        } else if (hAlignment == HAlignment.RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
        }

        return paint;
    }

    /**
     * Splits text at "\n" and, when given, by "maxWidth" and "maxHeight".
     */
    protected static String[] splitString(String text, int maxWidth, int maxHeight, Paint paint, boolean ellipsize,boolean wrapLetter) {
        // split text by "\n" firstly.
        String[] split = text.split("\\n");
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        
        int offsetOfFontHeight = Gdx.app.getPreferences("ui.engine")
            .getInteger("font.offset", 5);
        // The same per-line height as layout, so 30 for ascent -20, descent 5 and offset 5.
        int heightPerLine = (int) Math.ceil(fontMetricsInt.descent - fontMetricsInt.ascent + offsetOfFontHeight);
        // The line limit comes from the height: maxHeight 100 at 30 per line allows 3 lines. A
        // limit of 0 means no limit in the width branch below.
        int numOfFinalLine = maxHeight / heightPerLine;
        if(ellipsize) {
            // valid all text
            numOfFinalLine = -1;
        }

        // if there is "maxWidth" param, we should splite string one by one.
        if (maxWidth != 0) {
            // Each newline-separated paragraph is kept whole if it fits, or divided by width
            // otherwise. The inner break only leaves the piece loop; the check after it stops the
            // paragraph loop.
            LinkedList<String> substringsOfEveryLine = new LinkedList<String>();
			for (String line : split) {
				int width = (int) (Math.ceil(paint.measureText(line)));
				if (width > maxWidth) {
					LinkedList<String> substrings = divideStringWithMaxWidth(line, maxWidth, paint,wrapLetter);
					for (String temp : substrings) {
						substringsOfEveryLine.add(temp);
						if (numOfFinalLine > 0 && substringsOfEveryLine.size() >= numOfFinalLine) {
							break;
						}
					}
				} else {
					substringsOfEveryLine.add(line);
				}
				if (numOfFinalLine > 0 && substringsOfEveryLine.size() >= numOfFinalLine) {
					break;
				}
			}
            // drop the lines that do not fit into "maxHeight"
            if(numOfFinalLine>0 && substringsOfEveryLine.size()>numOfFinalLine) {
                while(substringsOfEveryLine.size()>numOfFinalLine) {
                    substringsOfEveryLine.removeLast();
                }
            }
            String[] strings = new String[substringsOfEveryLine.size()];
            substringsOfEveryLine.toArray(strings);
            return strings;
        } else if (maxHeight != 0) {
            // Without a width limit, only the first numOfFinalLine paragraphs are kept when there
            // are more. A maxHeight below one line height gives a limit of 0 and an empty array.
            if (split.length > numOfFinalLine) {
                LinkedList<String> substringsOfEveryLine = new LinkedList<String>();
                for (int i = 0; i < numOfFinalLine; i++) {
                    substringsOfEveryLine.add(split[i]);
                }
                String[] strings = new String[substringsOfEveryLine.size()];
                substringsOfEveryLine.toArray(strings);
                return strings;
            } else {
                return split;
            }
        } else {
            return split;
        }
    }
    
    /**
     * Grows a window [beginPos, pos) one character at a time and measures it. When the window
     * reaches maxWidth, a piece is cut and the window restarts at the cut. Whatever is left after
     * the last cut is added at the end, and an empty string yields an empty list.
     */
    protected static LinkedList<String> divideStringWithMaxWidth(String temp, int maxWidth, Paint paint,boolean wrapLetter) {
        int len = temp.length();
        int beginPos = 0;
        int pos = 1;
        LinkedList<String> substrings = new LinkedList<String>();
        while(pos <= len) {
            int width = (int) Math.ceil(paint.measureText(temp, beginPos, pos));
            if (width >= maxWidth) {
                // With wrapLetter true, a break prefers the last space inside the current window.
                if(wrapLetter) {
                    // find the best linebreak position.
                    String sub = temp.substring(0, pos);
                    // lastIndexOf searches from the start of the string, so only a space after
                    // beginPos counts as a break for the current piece.
                    int space = sub.lastIndexOf(" ");
                    // For example, in "hello world", if "hello wo" is the first window to reach
                    // maxWidth, the cut falls at the space, giving "hello", and the next piece
                    // starts at "w".
                    if (space != -1 && space > beginPos) {
                        substrings.add(temp.substring(beginPos, space));
                        //move cursor forward after char " "
                        pos = space + 1;
                    } else if (width > maxWidth && pos - 1 > beginPos) {
                        // With no usable space, the character that overflowed is dropped from this
                        // piece, and pos steps back so that character starts the next piece.
                        substrings.add(temp.substring(beginPos, pos - 1));
                        pos--;
                    } else {
                        // An exact fit, or a single char wider than maxWidth, keeps the whole run.
                        substrings.add(temp.substring(beginPos, pos));
                    }
                    // skip butt char " "
                    while (pos < len && temp.charAt(pos) == ' ') {
                        pos++;
                    }
                    // The pos++ at the end of the loop makes the next window one character long,
                    // starting at beginPos.
                    beginPos = pos;
                }else {
                    // This is a letter base wrap implementation.
                    if (width > maxWidth && pos - 1 > beginPos) {
                        substrings.add(temp.substring(beginPos, pos - 1));
                        pos--;
                        beginPos = pos;
                    } else {
                        substrings.add(temp.substring(beginPos, pos));
                        beginPos = pos;
                    }
                }
            }
            pos++;
        }
        if (beginPos < len) {
            substrings.add(temp.substring(beginPos));
        }
        return substrings;
    }

    /**
     * Synchronized because newPaint also runs on generateTexture2D's worker threads when a stroke
     * is drawn.
     */
    protected static synchronized Typeface getTypeFace(String fontName) {
        if (!typefaceCache.containsKey(fontName)) {

            Context context = null;

            if (Gdx.cntx != null) {
                context = (Context) Gdx.cntx.getApplicationContext();
            }

            Typeface typeface = null;

            if (fontName.startsWith("/")) {
                // A name starting with "/" is loaded from that absolute file path.
                typeface = Typeface.createFromFile(fontName);
            } else if ((fontName.indexOf(":") > -1)) {

                // The "package:asset" form reads the asset from another installed package through
                // createPackageContext with CONTEXT_IGNORE_SECURITY. An unknown package is printed
                // and leaves typeface null, as does any name that does not split into exactly two
                // parts.
                String[] parts = fontName.split(":");
                if ((parts != null) && (parts.length == 2)) {
                    String packageName = parts[0];
                    fontName = parts[1];

                    if (context != null) {
                        try {
                            Context otherPkgContext = context
                                .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);

                            AssetManager other = otherPkgContext.getAssets();
                            typeface = Typeface.createFromAsset(other, fontName);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Other names are assets of this application, which needs Gdx.cntx to be set.
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            }

            // Null results are not cached, so a missing font is looked up again on every call. In
            // the package form, fontName has been reassigned, so the key is the part after the
            // colon.
            if (typeface != null) {
                typefaceCache.put(fontName, typeface);
            }

            return typefaceCache.get(fontName);
        } else {
            return typefaceCache.get(fontName);
        }
    }

    /**
     * Measures with the default typeface, from ascent to bottom, and without the font.offset
     * padding, so the result can differ from the line height used in layout.
     */
    public static int getFontHeight(int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        return (int) Math.ceil(fontMetricsInt.bottom - fontMetricsInt.ascent);
    }

}
