/*
 * Draws a text string into a texture and shows it as a sprite, keeping font name, size, box,
 * alignment, fill colour, shadow and stroke as label state. Each setter compares the new value
 * with the stored one and, when it differs, calls updateTexture. On Android that invokes a font
 * method looked up by reflection in initialize, and the font answers through the
 * updateLabelTexture and updateLabelSize callbacks. On other platforms it calls
 * updateLabelTexture(null), which builds the texture from a font pixmap. initialize must run
 * before any redraw, because it sets mFont and the reflective method.
 */
package com.milarix.uiengine.widgets.textlabels;

import com.badlogic.gdx.Application;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pool;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.font.UIFont.HAlignment;
import com.milarix.uiengine.font.UIFont.StringBounds;
import com.milarix.uiengine.font.UIFont.VAlignment;
import com.milarix.uiengine.graphics.UIPixmapTextureData;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * UITextLabelTTF 字体
 */
public class UITextLabelTTF extends UISprite implements UILabelProtocol, UITextLabelTTFCallBack {

	/**
	 * Set only on Android, and only when the font class has a public generateTexture2D with
	 * exactly the twenty parameter types listed in initialize; otherwise it stays null and
	 * updateTexture on Android draws nothing.
	 */
	private Method generateTextureMethod;
	/**
	 * One instance for every label: updateTexture and updateLabelTexture overwrite its width and
	 * height from mDimensions before each use, so its contents are valid only for the current
	 * redraw.
	 */
	private static final StringBounds sharedStringBounds = new StringBounds();
	/**
	 * One instance for every label: prepareTextDefinition fills it just before the reflective call
	 * and reset empties it right after.
	 */
	private static final UIFontDefinition sharedTextDefinition = new UIFontDefinition();

	/**
	 * Still null while a constructor runs until its setString call, which therefore always
	 * redraws; the setters that call length() need it set.
	 */
	protected String mTextContent;
	protected String mFontName;
	protected float mFontSize;

	/**
	 * Box size handed to the font as StringBounds, truncated to int; most constructors leave it at
	 * 0 by 0.
	 */
	protected final Vector2 mDimensions = new Vector2();
	protected HAlignment mHAlignment = HAlignment.CENTER;
	protected VAlignment mVAlignment = VAlignment.TOP;
	/**
	 * Only r, g and b are compared when the fill colour is set, so a change of alpha alone is
	 * never applied.
	 */
	protected final Color mTextFillColor = new Color().set(Color.WHITE);
	/**
	 * Shadow and stroke start off with zero values for labels built from a font name; only
	 * enableShadow, enableStroke or a text definition turn them on.
	 */
	protected boolean mShadowEnabled;
	protected float mShadowOffsetX;
	protected float mShadowOffsetY;
	protected float mShadowBlur;
	protected float mShadowOpacity;
	protected boolean mStrokeEnabled;
	protected final Color mStrokeColor = new Color();
	protected float mStrokeSize;

	// font object
	protected UIFont mFont;
	// 是否裁切到限制区域
	private boolean clipToBounds = false;
	// 断词换行
	protected boolean isWordKeep = true;

	/**
	 * Carries every label setting as one value: used to build a label, returned by
	 * getTextDefinition and applied by setTextDefinition.
	 */
	public static class UIFontDefinition implements Pool.Poolable {
		public String mFontName;
		public float mFontSize;
		public HAlignment mHAlignment = HAlignment.CENTER;
		public VAlignment mVAlignment = VAlignment.TOP;
		public final Vector2 mDimensions = new Vector2().set(Vector2.Zero);
		public final Color mFontFillColor = new Color().set(Color.WHITE);
		public final UIFontShadow mShadow = new UIFontShadow();
		public final UIFontStroke mStroke = new UIFontStroke();

		/**
		 * Puts back the values of a freshly built instance, shadow and stroke included and
		 * enabled, so a reset definition matches a new one.
		 */
		@Override
		public void reset() {
			mFontName = null;
			mFontSize = 0.0f;
			mHAlignment = HAlignment.CENTER;
			mVAlignment = VAlignment.TOP;
			mDimensions.set(Vector2.Zero);
			mFontFillColor.set(Color.WHITE);
			mShadow.mShadowEnabled = true;
			mShadow.mShadowOffsetX = 1.0f;
			mShadow.mShadowOffsetY = 2.0f;
			mShadow.mShadowBlur = 1.0f;
			mShadow.mShadowOpacity = 1.0f;
			mStroke.mStrokeEnabled = true;
			mStroke.mStrokeColor.set(Color.BLACK);
			mStroke.mStrokeSize = 1.5f;
		}
	}

	/**
	 * Defaults equal those restored by UIFontDefinition.reset.
	 */
	public static class UIFontShadow {
		public boolean mShadowEnabled = true;
		public float mShadowOffsetX = 1.0f;
		public float mShadowOffsetY = 2.0f;
		public float mShadowBlur = 1.0f;
		public float mShadowOpacity = 1.0f;
	}

	/**
	 * Defaults equal those restored by UIFontDefinition.reset.
	 */
	public static class UIFontStroke {
		public boolean mStrokeEnabled = true;
		public final Color mStrokeColor = new Color().set(Color.BLACK);
		public float mStrokeSize = 1.5f;
	}

	/**
	 * Empty text, font name "Helvetica", size 12, a 0 by 0 box, centre/top alignment and the
	 * Gdx.font font.
	 */
	public UITextLabelTTF() {
		this("", "Helvetica", 12);
	}

	public UITextLabelTTF(boolean clipToBounds) {
		this("", "Helvetica", 12, 0.0f, 0.0f, HAlignment.CENTER, VAlignment.TOP, (UIFont) null, clipToBounds);
	}

	public UITextLabelTTF(String text, float fontSize) {
		this(text, "Helvetica", fontSize);
	}

	public UITextLabelTTF(String text, float fontSize, boolean clipToBounds) {
		this(text, "Helvetica", fontSize, clipToBounds);
	}

	public UITextLabelTTF(String text, float fontSize, Color fontFillColor) {
		this(text, "Helvetica", fontSize, fontFillColor);
	}

	public UITextLabelTTF(String text, float fontSize, Color fontFillColor, boolean clipToBounds) {
		this(text, "Helvetica", fontSize, fontFillColor, clipToBounds);
	}

	/**
	 * A null font makes initialize fall back to Gdx.font.
	 */
	public UITextLabelTTF(String text, UIFontDefinition textDefinition) {
		this(text, textDefinition, (UIFont) null);
	}

	public UITextLabelTTF(String text, UIFontDefinition textDefinition, boolean clipToBounds) {
		this(text, textDefinition, (UIFont) null, clipToBounds);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize) {
		this(text, fontName, fontSize, 0.0f, 0.0f, HAlignment.CENTER, VAlignment.TOP, (UIFont) null);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, boolean clipToBounds) {
		this(text, fontName, fontSize, 0.0f, 0.0f, HAlignment.CENTER, VAlignment.TOP, (UIFont) null, clipToBounds);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, Color fontFillColor) {
		this(text, fontName, fontSize, 0.0f, 0.0f, HAlignment.CENTER, VAlignment.TOP, (UIFont) null, fontFillColor);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, Color fontFillColor, boolean clipToBounds) {
		this(text, fontName, fontSize, 0.0f, 0.0f, HAlignment.CENTER, VAlignment.TOP, (UIFont) null, fontFillColor,
				clipToBounds);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height) {
		this(text, fontName, fontSize, width, height, HAlignment.CENTER, VAlignment.TOP, (UIFont) null);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height, boolean clipToBounds) {
		this(text, fontName, fontSize, width, height, HAlignment.CENTER, VAlignment.TOP, (UIFont) null, clipToBounds);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height, HAlignment horizontalAlignment) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, VAlignment.TOP, (UIFont) null);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, boolean clipToBounds) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, VAlignment.TOP, (UIFont) null, clipToBounds);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, UIFont.VAlignment verticalAlignment) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, verticalAlignment, (UIFont) null);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, UIFont.VAlignment verticalAlignment, boolean clipToBounds) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, verticalAlignment, (UIFont) null, clipToBounds);
	}

	public UITextLabelTTF(String text, UIFontDefinition textDefinition, UIFont font) {
		this(text, textDefinition, font, false);
	}

	/**
	 * initialize runs first so mFont exists before any redraw; the definition is applied with
	 * refresh false so the only render is the one setString makes, which always happens because
	 * mTextContent is still null.
	 */
	public UITextLabelTTF(String text, UIFontDefinition textDefinition, UIFont font, boolean clipToBounds) {
		this.clipToBounds = clipToBounds;
		initialize(font);
		updateWithTextDefinition(textDefinition, false);
		setString(text);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, VAlignment verticalAlignment, UIFont font) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, verticalAlignment, font, (Color) null);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, VAlignment verticalAlignment, UIFont font, boolean clipToBounds) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, verticalAlignment, font, (Color) null, clipToBounds);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, VAlignment verticalAlignment, UIFont font, Color fontFillColor) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, verticalAlignment, font, fontFillColor, false);
	}

	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, VAlignment verticalAlignment, UIFont font, Color fontFillColor, boolean clipToBounds) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, verticalAlignment, font, fontFillColor, clipToBounds,
				true);
	}

	/**
	 * A null fill colour keeps the white default.
	 */
	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, VAlignment verticalAlignment, UIFont font, boolean clipToBounds, boolean isWordKeep) {
		this(text, fontName, fontSize, width, height, horizontalAlignment, verticalAlignment, font, (Color) null, clipToBounds,
				isWordKeep);
	}

	/**
	 * @param isWordKeep
	 *            是否断词换行
	 */
	public UITextLabelTTF(String text, String fontName, float fontSize, float width, float height,
			HAlignment horizontalAlignment, VAlignment verticalAlignment, UIFont font, Color fontFillColor, boolean clipToBounds,
			boolean isWordKeep) {
		// Fields are stored without redrawing and setString renders once at the end; since
		// mTextContent is still null there, even an empty string is rendered.
		this.isWordKeep = isWordKeep;
		this.clipToBounds = clipToBounds;
		initialize(font);

		mDimensions.set(width, height);
		mHAlignment = horizontalAlignment;
		mVAlignment = verticalAlignment;

		mFontName = fontName;
		mFontSize = fontSize;

		// refresh false, because the text is not set yet and setString renders afterwards.
		if (fontFillColor != null) {
			setFontFillColor(fontFillColor, false);
		}

		setString(text);
	}

	public void disableShadow() {
		disableShadow(true);
	}

	/**
	 * Acts only if the shadow is on; on a label without shadow nothing is changed or redrawn.
	 */
	public void disableShadow(boolean refresh) {
		if (mShadowEnabled) {
			mShadowEnabled = false;
			if (refresh) {
				updateTexture();
			}
		}
	}

	public void disableStroke() {
		disableStroke(true);
	}

	public void disableStroke(boolean refresh) {
		if (mStrokeEnabled) {
			mStrokeEnabled = false;
			if (refresh) {
				updateTexture();
			}
		}
	}

	/**
	 * A copy is a label of its own, drawn into its own texture: same text, font, size, box,
	 * alignment, fill colour, word keeping, shadow and stroke.
	 */
	@Override
	public Object copyWithZone(UIZone zone) {
		// The constructor renders once with shadow and stroke off; both effects are then set with
		// refresh false and one more updateTexture covers them, so a copy renders at most twice.
		// The font object is passed on, not duplicated.
		UITextLabelTTF copy = new UITextLabelTTF(mTextContent, mFontName, mFontSize, mDimensions.x, mDimensions.y,
				mHAlignment, mVAlignment, mFont, mTextFillColor, clipToBounds, isWordKeep);
		if (mShadowEnabled) {
			copy.enableShadow(mShadowOffsetX, mShadowOffsetY, mShadowOpacity, mShadowBlur, false);
		}
		if (mStrokeEnabled) {
			copy.enableStroke(mStrokeColor, mStrokeSize, false);
		}
		if (mShadowEnabled || mStrokeEnabled) {
			copy.updateTexture();
		}
		return copy;
	}

	@Override
	public void dispose() {
		// After the references are cleared the label is not meant to be used again: the text
		// setters call length() on mTextContent.
		super.dispose();

		mTextContent = null;
		mFontName = null;
		mFont = null;
		generateTextureMethod = null;

	}

	public void enableShadow(float offsetX, float offsetY, float opacity, float blur) {
		enableShadow(offsetX, offsetY, opacity, blur, true);
	}

	/**
	 * Each value is compared with the stored one; for example enableShadow(1, 2, 1, 1) on a label
	 * already showing that shadow leaves dirty false and does not redraw.
	 */
	public void enableShadow(float offsetX, float offsetY, float opacity, float blur, boolean refresh) {
		// whether any shadow setting changed
		boolean dirty = false;

		if (!mShadowEnabled) {
			mShadowEnabled = true;
			dirty = true;
		}

		if (mShadowOffsetX != offsetX || mShadowOffsetY != offsetY) {
			mShadowOffsetX = offsetX;
			mShadowOffsetY = offsetY;
			dirty = true;
		}

		if (mShadowOpacity != opacity) {
			mShadowOpacity = opacity;
			dirty = true;
		}

		if (mShadowBlur != blur) {
			mShadowBlur = blur;
			dirty = true;
		}

		if (dirty && refresh) {
			updateTexture();
		}
	}

	public void enableStroke(Color strokeColor, float size) {
		enableStroke(strokeColor, size, true);
	}

	public void enableStroke(Color strokeColor, float size, boolean refresh) {
		// whether any stroke setting changed
		boolean dirty = false;

		if (!mStrokeEnabled) {
			mStrokeEnabled = true;
			dirty = true;
		}

		// As with the fill colour, only r, g and b decide whether the colour changed; when they
		// differ, set copies alpha too.
		if (mStrokeColor.r != strokeColor.r || mStrokeColor.g != strokeColor.g || mStrokeColor.b != strokeColor.b) {
			mStrokeColor.set(strokeColor);
			dirty = true;
		}

		if (mStrokeSize != size) {
			mStrokeSize = size;
			dirty = true;
		}

		if (dirty && refresh) {
			updateTexture();
		}
	}

	/**
	 * Returns the live vector, so changing it changes the box without redrawing until the next
	 * updateTexture.
	 */
	public Vector2 getDimensions() {
		return mDimensions;
	}

	/**
	 * The live colour object; editing it skips the change check in setFontFillColor.
	 */
	public Color getFontFillColor() {
		return mTextFillColor;
	}

	public String getFontName() {
		return mFontName;
	}

	public float getFontSize() {
		return mFontSize;
	}

	public HAlignment getHorizontalAlignment() {
		return mHAlignment;
	}

	@Override
	public String getString() {
		return mTextContent;
	}

	/**
	 * A new definition has shadow and stroke enabled by default, which is why
	 * prepareTextDefinition writes false explicitly when an effect is off.
	 */
	public UIFontDefinition getTextDefinition() {
		UIFontDefinition textDefinition = new UIFontDefinition();
		prepareTextDefinition(textDefinition);
		return textDefinition;
	}

	public VAlignment getVerticalAlignment() {
		return mVAlignment;
	}

	protected void initialize(UIFont font) {
		mFont = font;

		// With no font given, this falls back to Gdx.font and throws if that is null too. A label
		// therefore never runs without a font.
		if (mFont == null) {
			mFont = Gdx.font;
			if (mFont == null) {
				throw new UIRuntimeException("");
			}
		}
		// on Android the font renders the texture itself, looked up by reflection
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			// getMethod finds public methods only; when the font lacks this exact signature the
			// stack trace is printed and generateTextureMethod stays null.
			try {
				generateTextureMethod = mFont.getClass().getMethod("generateTexture2D", String.class, String.class, float.class,
						HAlignment.class, VAlignment.class, Color.class, StringBounds.class, boolean.class, float.class,
						float.class, float.class, float.class, boolean.class, float.class, float.class, float.class, float.class,
						boolean.class, boolean.class, UITextLabelTTFCallBack.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When an effect is off only its flag is written, so the other fields of that effect keep what
	 * the definition already held, such as the reset defaults of the shared definition.
	 */
	protected void prepareTextDefinition(UIFontDefinition textDefinition) {
		textDefinition.mFontName = mFontName;
		textDefinition.mFontSize = mFontSize;
		textDefinition.mHAlignment = mHAlignment;
		textDefinition.mVAlignment = mVAlignment;
		textDefinition.mDimensions.set(mDimensions);
		textDefinition.mFontFillColor.set(mTextFillColor);

		if (mShadowEnabled) {
			textDefinition.mShadow.mShadowEnabled = mShadowEnabled;
			textDefinition.mShadow.mShadowOffsetX = mShadowOffsetX;
			textDefinition.mShadow.mShadowOffsetY = mShadowOffsetY;
			textDefinition.mShadow.mShadowBlur = mShadowBlur;
			textDefinition.mShadow.mShadowOpacity = mShadowOpacity;
		} else {
			textDefinition.mShadow.mShadowEnabled = false;
		}

		if (mStrokeEnabled) {
			textDefinition.mStroke.mStrokeEnabled = mStrokeEnabled;
			textDefinition.mStroke.mStrokeColor.set(mStrokeColor);
			textDefinition.mStroke.mStrokeSize = mStrokeSize;
		} else {
			textDefinition.mStroke.mStrokeEnabled = false;
		}
	}

	/**
	 * Redraws only when a size changes and the text is non-empty. Both values are truncated when
	 * handed to the font, so a change from 100.2 to 100.7 redraws with the same bounds of 100.
	 */
	public void setDimensions(float width, float height) {
		if (width != mDimensions.x || height != mDimensions.y) {
			mDimensions.set(width, height);
			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	public void setFontFillColor(Color tintColor) {
		setFontFillColor(tintColor, true);
	}

	/**
	 * Unlike the other setters this redraws even for empty text; refresh false lets constructors
	 * and updateWithTextDefinition batch changes into a later single updateTexture.
	 */
	public void setFontFillColor(Color tintColor, boolean refresh) {
		// skip is not change
		if (mTextFillColor.r != tintColor.r || mTextFillColor.g != tintColor.g || mTextFillColor.b != tintColor.b) {
			mTextFillColor.set(tintColor);
			if (refresh) {
				updateTexture();
			}
		}
	}

	/**
	 * The stored name must be non-null because compareTo is called on it.
	 */
	public void setFontName(String fontName) {
		if (mFontName.compareTo(fontName) != 0) {
			mFontName = fontName;
			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	public void setFontSize(float fontSize) {
		if (fontSize != mFontSize) {
			mFontSize = fontSize;
			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	public void setHorizontalAlignment(HAlignment alignment) {
		if (alignment != mHAlignment) {
			mHAlignment = alignment;
			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	/**
	 * Snaps each coordinate to a whole number plus the fraction of half the size. For a size of
	 * 101 by 50 the half sizes are 50.5 and 25, giving fractions 0.5 and 0; setPosition(10.7,
	 * 20.3) becomes (10.5, 20.0), so position minus half the size is a whole number.
	 */
	@Override
	public void setPosition(float x, float y) {
		Vector3 tmpWidget = getSize();
		float xHalfDecimal = tmpWidget.x * .5f - (int) (tmpWidget.x * .5f);
		float yHalfDecimal = tmpWidget.y * .5f - (int) (tmpWidget.y * .5f);
		Gdx.app.log("positionTest",
				" setPosition x = " + x + ", y = " + y + " xHalfDecimal = " + xHalfDecimal + ", yHalfDecimal = "
						+ yHalfDecimal);
		super.setPosition((int) x + xHalfDecimal, (int) y + yHalfDecimal);
	}

	@Override
	public void setString(String string) {
		// null text is rejected, equal text skips the redraw, and an empty string that differs
		// from the current text still redraws.
		if (string == null) {
			throw new UIRuntimeException("Invalid string");
		}

		if (mTextContent == null || mTextContent.compareTo(string) != 0) {
			mTextContent = string;

			updateTexture();
		}
	}

	/**
	 * A null definition is ignored; otherwise the definition is applied and the label redrawn
	 * once.
	 */
	public void setTextDefinition(UIFontDefinition textDefinition) {
		if (textDefinition != null) {
			updateWithTextDefinition(textDefinition, true);
		}
	}

	public void setVerticalAlignment(VAlignment alignment) {
		if (alignment != mVAlignment) {
			mVAlignment = alignment;

			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	@Override
	public void updateLabelSize(int width, int height) {
		setSize(width, height);
	}

	/**
	 * A null texture means none was generated, so it is built here from a pixmap.
	 */
	@Override
	public void updateLabelTexture(UITexture texture) {
		if (texture == null) {
			// Reaching the pixmap path on Android is logged as an error, after which the label is
			// drawn the same way as on other platforms.
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				Gdx.app.error("TextLabelTTF", "Reflection method invoke fail");
			}

			// Bounds come from the box truncated to int, as in updateTexture.
			StringBounds stringBounds = sharedStringBounds;
			stringBounds.mWidth = (int) mDimensions.x;
			stringBounds.mHeight = (int) mDimensions.y;

			Pixmap pixmap = mFont.generatePixmap(mTextContent, mFontName, mFontSize, mHAlignment, mVAlignment, mTextFillColor,
					stringBounds);
			// With this configuration set, the pixmap is kept inside the texture data instead of
			// being freed; the overriding dispose frees it with the GL texture and returns at once
			// when glHandle is 0.
			if (UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing()) {
				UIPixmapTextureData texData = new UIPixmapTextureData(pixmap);

				texture = new UITexture(texData) {
					@Override
					public void dispose() {
						if (glHandle == 0) {
							return;
						}

						getTextureData().consumePixmap().dispose();

						super.dispose();
					}
				};
			} else {
				// Otherwise the texture uploads the pixmap, which is freed right away.
				texture = new UITexture(pixmap);
				pixmap.dispose();
			}
		}

		setTexture(texture);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// The sprite takes the size of the rendered texture, not of mDimensions.
		setSize(texture.getWidth(), texture.getHeight());
	}

	/**
	 * The pixmap path receives neither shadow, stroke, clipToBounds nor isWordKeep, so those
	 * settings reach the rendered text only on Android.
	 */
	protected void updateTexture() {
		StringBounds stringBounds = sharedStringBounds;
		stringBounds.mWidth = (int) mDimensions.x;
		stringBounds.mHeight = (int) mDimensions.y;
		// on Android the font reports the result back through this callback
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			if (generateTextureMethod != null) {
				UIFontDefinition definition = sharedTextDefinition;

				prepareTextDefinition(definition);
				try {
					// Arguments follow the order of the signature looked up in initialize; the Y
					// shadow offset is passed with its sign flipped, so a stored offset of 2
					// reaches the font as -2.
					generateTextureMethod.invoke(mFont, mTextContent, mFontName, mFontSize, mHAlignment, mVAlignment,
							definition.mFontFillColor, stringBounds, definition.mShadow.mShadowEnabled,
							definition.mShadow.mShadowOffsetX, -definition.mShadow.mShadowOffsetY, definition.mShadow.mShadowBlur,
							definition.mShadow.mShadowOpacity, definition.mStroke.mStrokeEnabled,
							definition.mStroke.mStrokeColor.r, definition.mStroke.mStrokeColor.g,
							definition.mStroke.mStrokeColor.b, definition.mStroke.mStrokeSize, clipToBounds, isWordKeep, this);
				} catch (IllegalArgumentException e) {
					// Exceptions from the call are printed and not rethrown, so a failed redraw
					// leaves updateTexture returning normally.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Runs after the call whether it failed or not, so the shared definition always
				// goes back to its defaults.
				definition.reset();
			}
		} else {
			updateLabelTexture(null);
		}
	}

	/**
	 * Name, size, box and alignment are assigned without comparison; shadow, stroke and fill
	 * colour go through their setters with refresh false, so at most one updateTexture runs at the
	 * end.
	 */
	protected void updateWithTextDefinition(UIFontDefinition textDefinition, boolean refresh) {
		mDimensions.set(textDefinition.mDimensions);
		mHAlignment = textDefinition.mHAlignment;
		mVAlignment = textDefinition.mVAlignment;
		mFontName = textDefinition.mFontName;
		mFontSize = textDefinition.mFontSize;

		if (textDefinition.mShadow.mShadowEnabled) {
			enableShadow(textDefinition.mShadow.mShadowOffsetX, textDefinition.mShadow.mShadowOffsetY,
					textDefinition.mShadow.mShadowOpacity, textDefinition.mShadow.mShadowBlur, false);
		} else {
			disableShadow(false);
		}

		if (textDefinition.mStroke.mStrokeEnabled) {
			enableStroke(textDefinition.mStroke.mStrokeColor, textDefinition.mStroke.mStrokeSize, false);
		} else {
			disableStroke(false);
		}

		setFontFillColor(textDefinition.mFontFillColor, false);

		if (refresh) {
			updateTexture();
		}
	}

}
