package com.milarix.uiengine.widgets.textlabels;

import com.badlogic.gdx.Application;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.graphics.UIPixmapTextureData;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Label that renders its text into a texture through a UIFont.
 * 
 * Supports alignment, dimensions, shadow and stroke.
 * On Android the texture is generated through a reflected font method that reports back
 * through {@link UITextLabelTTFCallBack}.
 */

public class UITextLabelTTFSync extends UISprite implements UILabelProtocol, UITextLabelTTFCallBack {

	/**
	 * Shared by every label and overwritten at the start of each texture update. Its values are
	 * read only within that same call, so nothing may keep it past the call.
	 */
	final static private UIFont.StringBounds sharedStringBounds = new UIFont.StringBounds();

	public static class UIFontShadow {
		public boolean mShadowEnabled = true;
		public float mShadowOffsetX = 1.0f;
		public float mShadowOffsetY = 2.0f;
		public float mShadowBlur = 1.0f;
		public float mShadowOpacity = 1.0f;
	}

	public static class UIFontStroke {
		public boolean mStrokeEnabled = true;
		public final Color mStrokeColor = new Color().set(Color.BLACK);
		public float mStrokeSize = 1.5f;
	}

	public static class UIFontDefinition implements Pool.Poolable {
		public String mFontName;
		public float mFontSize;
		public UIFont.HAlignment mHAlignment = UIFont.HAlignment.CENTER;
		public UIFont.VAlignment mVAlignment = UIFont.VAlignment.TOP;
		public final Vector2 mDimensions = new Vector2().set(Vector2.Zero);
		public final Color mFontFillColor = new Color().set(Color.WHITE);

		// shadow attributes
		public final UIFontShadow mShadow = new UIFontShadow();
		// stroke attributes
		public final UIFontStroke mStroke = new UIFontStroke();

		/**
		 * Restores the same values as the field initializers, so a pooled instance matches a new
		 * one.
		 */
		@Override
		public void reset() {
			mFontName = null;
			mFontSize = 0;

			mHAlignment = UIFont.HAlignment.CENTER;
			mVAlignment = UIFont.VAlignment.TOP;

			mDimensions.set(Vector2.Zero);
			mFontFillColor.set(Color.WHITE);

			mShadow.mShadowEnabled = true;
			mShadow.mShadowOffsetX = 1;
			mShadow.mShadowOffsetY = 2;
			mShadow.mShadowBlur = 1;
			mShadow.mShadowOpacity = 1;

			mStroke.mStrokeEnabled = true;
			mStroke.mStrokeColor.set(Color.BLACK);
			mStroke.mStrokeSize = 1.5f;
		}
	}

	/**
	 * Shared by every label. updateTexture fills it through prepareTextDefinition and resets it
	 * after the reflected call, so it holds defaults between calls.
	 */
	final static private UIFontDefinition sharedFontDefinition = new UIFontDefinition();

	protected UIFont mFont;

	protected String mTextContent;
	protected String mFontName;
	protected float mFontSize;
	protected final Vector2 mDimensions = new Vector2();
	protected UIFont.HAlignment mHAlignment = UIFont.HAlignment.CENTER;
	protected UIFont.VAlignment mVAlignment = UIFont.VAlignment.TOP;
	protected final Color mTextFillColor = new Color().set(Color.WHITE);

	protected boolean mStrokeEnabled;
	protected final Color mStrokeColor = new Color();
	protected float mStrokeSize;

	protected boolean mShadowEnabled;
	protected float mShadowOffsetX; 
	protected float mShadowOffsetY;
	protected float mShadowBlur;
	protected float mShadowOpacity;

	private Method generateTextureMethod;

	public UITextLabelTTFSync() {
		this("", "Helvetica", 12.0f, 0.0f, 0.0f, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, null);
	}

	/**
	 * Create a label with text and font size.
	 */
	public UITextLabelTTFSync(String text, float fontSize) {
		this(text, "Helvetica", fontSize, 0.0f, 0.0f, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, null);
	}

	/**
	 * Create a label with definition.
	 */
	public UITextLabelTTFSync(String text, UIFontDefinition definition) {
		this(text, definition, null);
	}

	/**
	 * Create a label with definition.
	 */
	public UITextLabelTTFSync(String text, UIFontDefinition definition, UIFont font) {
		// initialize must come first. setString below triggers updateTexture, which needs mFont
		// and the reflected method.
		initialize(font);
		// Passes false so the texture is built only once, by setString, after all fields are set.
		updateWithTextDefinition(definition, false);
		setString(text);
	}

	/**
	 * Create a label with font name and font size.
	 */
	public UITextLabelTTFSync(String text, String fontName, float fontSize) {
		this(text, fontName, fontSize, 0.0f, 0.0f, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, null);
	}

	/**
	 * Create a label with font name and font size, font dimension.
	 */
	public UITextLabelTTFSync(String text, String fontName, float fontSize, float dimensionWidth,
			float dimensionHeight) {
		this(text, fontName, fontSize, dimensionWidth, dimensionHeight, UIFont.HAlignment.CENTER,
				UIFont.VAlignment.TOP, null);
	}

	/**
	 * Create a label with font name and font size, font dimension,
	 * alignment of the font (horizontal).
	 */
	public UITextLabelTTFSync(String text, String fontName, float fontSize, float dimensionWidth,
			float dimensionHeight, UIFont.HAlignment alignment) {
		this(text, fontName, fontSize, dimensionWidth, dimensionHeight, alignment, UIFont.VAlignment.TOP, null);
	}

	/**
	 * Create a label with font name and font size, font dimension,
	 * alignment of the font (horizontal, vertical).
	 */
	public UITextLabelTTFSync(String text, String fontName, float fontSize, float dimensionWidth,
			float dimensionHeight, UIFont.HAlignment alignment, UIFont.VAlignment vAlignment) {
		this(text, fontName, fontSize, dimensionWidth, dimensionHeight, alignment, vAlignment, null);
	}

	public UITextLabelTTFSync(String text, String fontName, float fontSize, float dimensionWidth,
			float dimensionHeight, UIFont.HAlignment alignment, UIFont.VAlignment vAlignment, UIFont font) {
		// Shadow and stroke stay disabled here because their fields keep Java defaults. A
		// UIFontDefinition, by contrast, starts with both enabled.
		initialize(font);

		mFontName = fontName;
		mFontSize = fontSize;
		mDimensions.set(dimensionWidth, dimensionHeight);
		mHAlignment = alignment;
		mVAlignment = vAlignment;

		// mTextContent is still null, so this always calls updateTexture, even for empty text.
		setString(text);
	}

	/**
	 * Disable drawing of the shadow.
	 */
	public void disableShadow() {
		disableShadow(true);
	}

	/**
	 * Disable drawing of the shadow.
	 */
	public void disableShadow(boolean needUpdateTexture) {
		// An early return avoids rebuilding the texture when the shadow is already off.
		if (!mShadowEnabled)
			return;

		mShadowEnabled = false;

		if (needUpdateTexture) {
			updateTexture();
		}
	}

	/**
	 * Disable drawing of the stroke.
	 */
	public void disableStroke() {
		disableStroke(true);
	}

	/**
	 * Disable drawing of the stroke.
	 */
	public void disableStroke(boolean needUpdateTexture) {
		if (!mStrokeEnabled)
			return;

		mStrokeEnabled = false;

		if (needUpdateTexture) {
			updateTexture();
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		mTextContent = null;
		mFontName = null;

		mFont = null;

		generateTextureMethod = null;
	}

	/**
	 * Enable shadow for the label.
	 */
	public void enableShadow(float shadowOffsetX, float shadowOffsetY, float shadowOpacity, float shadowBlur) {
		enableShadow(shadowOffsetX, shadowOffsetY, shadowOpacity, shadowBlur, true);
	}

	/**
	 * Enable shadow for the label.
	 */
	public void enableShadow(float shadowOffsetX, float shadowOffsetY, float shadowOpacity, float shadowBlur,
			boolean needUpdateTexture) {
		boolean update = false;

		if (!mShadowEnabled) {
			mShadowEnabled = true;
			update = true;
		}

		// The two offsets are stored together whenever either one differs.
		if (mShadowOffsetX != shadowOffsetX || mShadowOffsetY != shadowOffsetY) {
			mShadowOffsetX = shadowOffsetX;
			mShadowOffsetY = shadowOffsetY;
			update = true;
		}

		if (mShadowOpacity != shadowOpacity) {
			mShadowOpacity = shadowOpacity;
			update = true;
		}

		if (mShadowBlur != shadowBlur) {
			mShadowBlur = shadowBlur;
			update = true;
		}

		// The texture is rebuilt only when a value actually changed and the caller asked for it.
		if (update && needUpdateTexture) {
			updateTexture();
		}
	}

	/**
	 * Enable stroke for the label.
	 */
	public void enableStroke(Color strokeColor, float size) {
		enableStroke(strokeColor, size, true);
	}

	/**
	 * Enable stroke for the label.
	 */
	public void enableStroke(Color strokeColor, float size, boolean needUpdateTexture) {
		boolean update = false;

		if (!mStrokeEnabled) {
			mStrokeEnabled = true;
			update = true;
		}

		// Only r, g and b are compared. A color differing in no other place than alpha
		// leaves mStrokeColor untouched and triggers no rebuild.
		if (mStrokeColor.r != strokeColor.r || mStrokeColor.g != strokeColor.g || mStrokeColor.b != strokeColor.b) {
			mStrokeColor.set(strokeColor);
			update = true;
		}

		if (mStrokeSize != size) {
			mStrokeSize = size;
			update = true;
		}

		if (update && needUpdateTexture) {
			updateTexture();
		}
	}

	/**
	 * Get the dimensions of the label.
	 */
	public Vector2 getDimensions() {
		// Returns the live vector. Changing it directly triggers no texture rebuild; use
		// setDimensions instead.
		return mDimensions;
	}

	/**
	 * Get the color of the label.
	 */
	public Color getFontFillColor() {
		// Returns the live color. Changing it directly triggers no texture rebuild.
		return mTextFillColor;
	}

	/**
	 * Get the name of the font used by the label.
	 */
	public String getFontName() {
		return mFontName;
	}

	/**
	 * Get the size of the font.
	 */
	public float getFontSize() {
		return mFontSize;
	}

	/**
	 * Get the horizontal alignment of the label.
	 */
	public UIFont.HAlignment getHorizontalAlignment() {
		return mHAlignment;
	}

	/**
	 * Get the text the label is displaying.
	 */
	@Override
	public String getString() {
		return mTextContent;
	}

	/**
	 * Get the text definition.
	 */
	public UIFontDefinition getTextDefinition() {
		// Returns a new object rather than the shared one, so the caller may keep it.
		final UIFontDefinition definition = new UIFontDefinition();
		prepareTextDefinition(definition);
		return definition;
	}

	/**
	 * Get the vertical alignment of the label.
	 */
	public UIFont.VAlignment getVerticalAlignment() {
		return mVAlignment;
	}

	/**
	 * Initialize the label with the given font, or the default one when none is given.
	 */
	protected void initialize(UIFont font) {
		mFont = font;

		// Falls back to Gdx.font and throws if that is null too. A label therefore never holds a null
		// mFont after construction.
		if (mFont == null) {
			mFont = Gdx.font;
			if (mFont == null) {
				throw new UIRuntimeException("");
			}
		}

		// The lookup runs only on Android. If it fails, generateTextureMethod stays null and
		// updateTexture on Android leaves the texture as it is.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			try {
				// the font must offer generateTexture2D taking a UITextLabelTTFCallBack
				Class<?>[] params = new Class<?> [] {String.class, String.class, float.class, 
						UIFont.HAlignment.class, UIFont.VAlignment.class, Color.class, 
						UIFont.StringBounds.class, boolean.class, float.class, float.class, 
						float.class, float.class, boolean.class, float.class, 
						float.class, float.class, float.class, boolean.class, boolean.class, UITextLabelTTFCallBack.class};
				generateTextureMethod = mFont.getClass().getMethod("generateTexture2D", params);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	protected void prepareTextDefinition(UIFontDefinition textDefinition) {
		textDefinition.mFontName = mFontName;
		textDefinition.mFontSize = mFontSize;
		textDefinition.mHAlignment = mHAlignment;
		textDefinition.mVAlignment = mVAlignment;
		textDefinition.mDimensions.set(mDimensions);
		textDefinition.mFontFillColor.set(mTextFillColor);

		// When the effect is off, only the flag is written and the target's other fields keep
		// their prior values.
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
	 * Set the dimensions of the label.
	 */
	public void setDimensions(float width, float height) {
		if (width != mDimensions.x || height != mDimensions.y) {
			mDimensions.set(width, height);

			// Rebuilds only when there is text to draw. mTextContent is non-null here because
			// setString rejects null.
			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	/**
	 * Set the color of the label.
	 */
	public void setFontFillColor(Color color) {
		setFontFillColor(color, true);
	}

	/**
	 * Set the color of the label.
	 */
	public void setFontFillColor(Color color, boolean needUpdateTexture) {
		if (mTextFillColor.r != color.r || mTextFillColor.g != color.g || mTextFillColor.b != color.b) {
			mTextFillColor.set(color);

			if (needUpdateTexture) {
				updateTexture();
			}
		}
	}

	/**
	 * Set the font of the label.
	 */
	public void setFontName(String fontName) {
		// Both the current and the new name must be non-null for compareTo.
		if (mFontName.compareTo(fontName) != 0) {
			mFontName = fontName;

			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	/**
	 * Set the size of the font.
	 */
	public void setFontSize(float fontSize) {
		if (fontSize != mFontSize) {
			mFontSize = fontSize;

			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	/**
	 * Set the horizontal alignment of the label.
	 */
	public void setHorizontalAlignment(UIFont.HAlignment alignment) {
		if (alignment != mHAlignment) {
			mHAlignment = alignment;

			if (mTextContent.length() > 0) {
				updateTexture();
			}
		}
	}

	/**
	 * Set the text displayed in the label.
	 */
	@Override
	public void setString(String text) {
		if (null == text) {
			throw new UIRuntimeException("Invalid string");
		}

		// The first call always rebuilds; after that, only different text rebuilds.
		if ((mTextContent == null) || (mTextContent.compareTo(text) != 0)) {
			mTextContent = text;

			updateTexture();
		}
	}

	/**
	 * Set the text definition.
	 */
	public void setTextDefinition(UIFontDefinition definition) {
		if (null != definition) {
			updateWithTextDefinition(definition, true);
		}
	}

	/**
	 * Set the vertical alignment of the label.
	 */
	public void setVerticalAlignment(UIFont.VAlignment alignment) {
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

	@Override
	public void updateLabelTexture(final UITexture newTexture) {
		UITexture texture = newTexture;
		if (texture == null) {
			// A null texture on Android means the reflected generator gave none. Either way, the
			// fallback below renders fill color only, with no shadow or stroke.
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				Gdx.app.error("TextLabelTTF", "Reflection method invoke fail");
			}
			final UIFont.StringBounds stringBounds = sharedStringBounds;
			// The dimensions are truncated to whole pixels; for example, 100.7 becomes 100.
			stringBounds.mWidth = (int)mDimensions.x;
			stringBounds.mHeight = (int)mDimensions.y;

			Pixmap pixmap = mFont.generatePixmap(mTextContent, mFontName, mFontSize,
					mHAlignment, mVAlignment, mTextFillColor, stringBounds);

			// When the EGL context is released on pause, the pixmap stays inside
			// UIPixmapTextureData instead of being disposed. The override disposes it together
			// with the texture.
			if (UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing()) {
				UIPixmapTextureData data = new UIPixmapTextureData(pixmap);
				texture = new UITexture(data) {
					@Override
					public void dispose() {
						// A texture whose glHandle is 0 returns here, so neither the pixmap nor
						// the base dispose runs.
						if (glHandle == 0) return;
						getTextureData().consumePixmap().dispose();
						super.dispose();	
					}
				};
			} else {
				texture = new UITexture(pixmap);
				// The pixmap is no longer needed once it has been uploaded into the texture.
				pixmap.dispose();
			}
		}

		setTexture(texture);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// The label size follows the generated texture, replacing any size set earlier.
		setSize(texture.getWidth(), texture.getHeight());
	}

	/**
	 * Update the texture of the label, recreates it. 
	 */
	protected void updateTexture() {
		final UIFont.StringBounds stringBounds = sharedStringBounds;
		stringBounds.mWidth = (int)mDimensions.x;
		stringBounds.mHeight = (int)mDimensions.y;

		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			if (generateTextureMethod != null) {
				final UIFontDefinition fontDefinition = sharedFontDefinition;
				prepareTextDefinition(fontDefinition);
				// The shadow Y offset is passed negated; for example, the default 2 is sent as -2.
				// The font calls back updateLabelTexture and updateLabelSize on this label.
				try {
					// the font calls back updateLabelTexture / updateLabelSize on this label
					generateTextureMethod.invoke(mFont, mTextContent, mFontName, mFontSize,
							mHAlignment, mVAlignment, fontDefinition.mFontFillColor, stringBounds,
							fontDefinition.mShadow.mShadowEnabled, fontDefinition.mShadow.mShadowOffsetX,
							-fontDefinition.mShadow.mShadowOffsetY,
							fontDefinition.mShadow.mShadowBlur, fontDefinition.mShadow.mShadowOpacity, 
							fontDefinition.mStroke.mStrokeEnabled, fontDefinition.mStroke.mStrokeColor.r,
							fontDefinition.mStroke.mStrokeColor.g, fontDefinition.mStroke.mStrokeColor.b,
							fontDefinition.mStroke.mStrokeSize, false, true, this);
				} catch (IllegalArgumentException e) {
					// Invocation failures are only printed, and the current texture and size are
					// kept.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Runs whether or not the invoke succeeded, so the next label starts from
				// defaults.
				fontDefinition.reset();
			}
		} else {
			// Builds the texture from a pixmap in this call. That path passes no shadow or stroke
			// settings to the font.
			this.updateLabelTexture(null);
		}
	}

	protected void updateWithTextDefinition(UIFontDefinition definition, boolean mustUpdateTexture) {
		// Fields are copied without rebuilding. The enable, disable and fill setters all get
		// false, so at most one updateTexture runs, at the end.
		mDimensions.set(definition.mDimensions);
		mHAlignment = definition.mHAlignment;
		mVAlignment = definition.mVAlignment;
		mFontName = definition.mFontName;
		mFontSize = definition.mFontSize;

		if (definition.mShadow.mShadowEnabled) {
			enableShadow(definition.mShadow.mShadowOffsetX, 
					definition.mShadow.mShadowOffsetY, 
					definition.mShadow.mShadowOpacity,
					definition.mShadow.mShadowBlur, false);
		} else {
			disableShadow(false);
		}

		if (definition.mStroke.mStrokeEnabled) {
			enableStroke(definition.mStroke.mStrokeColor, definition.mStroke.mStrokeSize, false);
		} else {
			disableStroke(false);
		}

		setFontFillColor(definition.mFontFillColor, false);		

		if (mustUpdateTexture) {
			updateTexture();
		}
	}
}
