package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.graphics.UITextureCache;
import com.milarix.uiengine.utils.UIFileUtils;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * A sprite that, when built from an atlas, cycles through key frames over time.
 */
public class UISpriteKeyframe2D extends UISprite {
	
    private TextureAtlas statueAtlas;
    private Animation<TextureRegion> statueAnimation;
    /**
     * Seconds added up across renders and used to pick the key frame.
     */
    private float elapsedTime;
	
	// ~ Constructors
	// -------------------------------------------------------------------------------------------
	public UISpriteKeyframe2D() {
		super();
	}

	/**
	 * Creates a sprite node using the specified {@link UITexture} as it's texture.
	 * 
	 * @param path
	 *            the file of the UITexture for the UISpriteKeyframe2D node
	 */
	public UISpriteKeyframe2D(FileHandle path) {
		this(new UITexture(path));
	}

	public UISpriteKeyframe2D(TextureRegion mTextureRegion) {
		applyTextureRegion(mTextureRegion);
	}

	public UISpriteKeyframe2D(TextureRegion mTextureRegion, int x, int y, int width, int height) {
		if(mTextureRegion == null) {
			throw new UIRuntimeException("TextureRegion cannot be null.");
		}

		if(mTextureRegion instanceof AtlasRegion && ((AtlasRegion) mTextureRegion).rotate) {
			// A rotated atlas region is stored sideways, so width and height are swapped.
			this.setSize(Math.abs(height), Math.abs(width));
		} else {
			this.setSize(Math.abs(width), Math.abs(height));
		}

		this.setAnchorPoint(0.5f, 0.5f);
		this.setColor(Color.WHITE);

		this.setTextureRegion(mTextureRegion, x, y, width, height);
	}

	/**
	 * Create a sprite with a texture.
	 * 
	 * @param texture
	 *            with the texture.
	 */
	public UISpriteKeyframe2D(Texture texture) {
		// A null texture throws NullPointerException here, before the null check in
		// initWithTexture is reached.
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	/**
	 * Create a sprite with a texture and a rect.
	 * 
	 * @param texture
	 *            with the texture
	 * @param width
	 * @param height
	 */
	public UISpriteKeyframe2D(Texture texture, int width, int height) {
		this(texture, 0, 0, width, height);
	}

	/**
	 * Create a sprite with a texture and a rect.
	 * 
	 * @param texture
	 *            with the texture
	 * @param x
	 *            initial x position to use for `this` in the given texture
	 * @param y
	 *            initial y position to use for `this` in the given texture
	 * @param width
	 *            of `this`
	 * @param height
	 *            of `this`
	 */
	public UISpriteKeyframe2D(Texture texture, int x, int y, int width, int height) {
		this.initWithTexture(texture, x, y, width, height);
	}

	/**
	 * Create a sprite with a texture and a boolean value indicates if the texture
	 * region should be rotated.
	 * 
	 * @param texture
	 *            with the texture.
	 * @param mRectRotated
	 *            indicate the texture should be rotated.
	 */
	public UISpriteKeyframe2D(Texture texture, boolean mRectRotated) {
		// This is set before initWithTexture runs, so it is already in place when the texture
		// coordinates are set.
		this.mRectRotated = mRectRotated;
		this.initWithTexture(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	/**
	 * Create a sprite with another sprite and a rect.
	 * 
	 * @param sprite
	 *            with the sprite.
	 * @param x
	 *            initial x position to use for `this` in the given texture
	 * @param y
	 *            initial y position to use for `this` in the given texture
	 * @param width
	 *            of `this`
	 * @param height
	 *            of `this`
	 */
	public UISpriteKeyframe2D(UISpriteKeyframe2D sprite, int x, int y, int width, int height) {
		this.initWithTexture(sprite.getTexture(), x, y, width, height);
	}

	/**
	 * Creates a sprite with the texture cached under the given key.
	 * 
	 * @param mImageFileName
	 *            key of the texture in the texture cache.
	 */
	public UISpriteKeyframe2D(String mImageFileName) {
		this(UITextureCache.getInstance().textureForKey(mImageFileName));
	}
	
    public UISpriteKeyframe2D(String mImageFileName, final String[] names) {
		statueAtlas = new TextureAtlas(UIFileUtils.getInstance().getFile(mImageFileName));
		// Region i is looked up as names[i] with index i. A missing region comes back null, and a
		// null first frame makes applyTextureRegion throw. names must not be empty.
		TextureAtlas.AtlasRegion[] textureAtlas = new TextureAtlas.AtlasRegion[names.length];
		for (int i = 0; i < names.length; i++) {
			textureAtlas[i] = statueAtlas.findRegion(names[i], i);
		}
        // Each frame lasts 0.08 s, so ten frames loop every 0.8 s.
        statueAnimation = new Animation<TextureRegion>(0.08f, textureAtlas);   
        this.applyTextureRegion(textureAtlas[0]);
    }

	// Private
	private void applyTextureRegion(TextureRegion mTextureRegion) {
		if(mTextureRegion == null) {
			throw new UIRuntimeException("TextureRegion cannot be null.");
		}

		if(mTextureRegion instanceof AtlasRegion && ((AtlasRegion) mTextureRegion).rotate) {
			this.setSize(((AtlasRegion) mTextureRegion).getRotatedPackedWidth(),
					((AtlasRegion) mTextureRegion).getRotatedPackedHeight());
		} else {
			this.setSize(mTextureRegion.getRegionWidth(), mTextureRegion.getRegionHeight());
		}

		this.setAnchorPoint(0.5f, 0.5f);
		this.setColor(Color.WHITE);

		this.setTextureRegion(mTextureRegion);
	}
	
	private void initWithTexture(Texture texture, int x, int y, int width, int height) {
		if(texture == null) {
			throw new UIRuntimeException("Texture cannot be null.");
		}

		// Negative width or height still gives a positive node size, while the signed values go on
		// to setTextureCoords.
		this.setSize(Math.abs(width), Math.abs(height));
		this.setAnchorPoint(0.5f, 0.5f);
		this.setColor(Color.WHITE);

		this.setTexture(texture);
		this.setTextureCoords(x, y, width, height);
	}

	/**
	 * The atlas loaded for the key frames, with its page textures, is disposed with the node.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if(statueAtlas != null) {
			statueAtlas.dispose();
			statueAtlas = null;
		}
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		// The frame set below is drawn on the next render, not this one.
		super.onRender(batch);
		// only sprites created from an atlas have an animation
		if(statueAnimation != null) {
	        elapsedTime += Gdx.graphics.getDeltaTime();
	        // Looping mode wraps elapsedTime around the animation length.
	        setTextureRegion(statueAnimation.getKeyFrame(elapsedTime, true));
		}

		// Another render is requested every frame, even without an animation, so the view keeps
		// redrawing when rendering is not continuous.
		Gdx.graphics.requestRendering();
	}
}
