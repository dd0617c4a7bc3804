/*
 * Renders UINode content into an offscreen FrameBuffer and shows the result through a child
 * UISprite that is flipped vertically and placed at the node centre. Drawing into the buffer is
 * bracketed by begin and end, which push and pop the projection and modelview stacks around the
 * FrameBuffer bind. The beginWithClear family and the clear helpers clear chosen buffers while
 * saving and restoring the GL clear values. The target constructors render a node once, centred,
 * at construction; with auto draw on, onRender redraws the other children each frame. Pixels can
 * be read back into Pixmaps, optionally run through a retained UIColorFilter, and written out as
 * CIM or PNG.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.BufferUtils;
import com.milarix.uiengine.graphics.UIColorFilter;
import com.milarix.uiengine.graphics.UIPixmapUtils;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class UIRenderTexture extends UINode {
	/**
	 * Format codes accepted by saveToFile; any other value makes it throw.
	 */
	public static final int IMG_FORMAT_CIM = 0x00;
	public static final int IMG_FORMAT_PNG = 0x01;

	/**
	 * Offscreen target; its size is the node size rounded up, plus twice the margin on each axis.
	 */
	private FrameBuffer mFrameBuffer;
	/**
	 * Child sprite that displays the frame buffer's color texture; visit draws it, and onRender
	 * skips it.
	 */
	private UISprite mSprite;
	/**
	 * Reused pixmap that end fills from the frame buffer and hands to the color filter; it is
	 * allocated at buffer size on first use.
	 */
	private Pixmap mSnapshot;
	/**
	 * Contents read when the background notification arrives; the overriding createTexture turns
	 * them into the next color texture and then clears this field.
	 */
	private Pixmap mPendingPixmap;
	private Format mFormat;
	/**
	 * mFilterForever makes every end apply the filter; mFilterPending asks for a single pass, is
	 * set at creation and is cleared after that pass.
	 */
	private boolean mFilterForever;
	private boolean mFilterPending;
	/**
	 * onRender redraws children into the buffer only while this is true.
	 */
	private boolean mAutoDraw;

	/**
	 * Clear settings that onRender passes to beginWithClear; mClearFlags starts at 0, so nothing
	 * is cleared until flags are set.
	 */
	private int mClearFlags;
	private Color mClearColor = new Color().set(Color.CLEAR);
	private float mClearDepth;
	private int mClearStencil;
	private UIColorFilter mColorFilter;

	/**
	 * Scratch buffers that hold the GL clear values read before a clear, so they can be put back
	 * after it.
	 */
	private FloatBuffer mSavedClearColor = BufferUtils.newFloatBuffer(4);
	private FloatBuffer mSavedClearDepth = BufferUtils.newFloatBuffer(1);
	private IntBuffer mSavedClearStencil = BufferUtils.newIntBuffer(1);

	/**
	 * Extra pixels on each side of the frame buffer; they must be set before
	 * initWithWidthAndHeight runs, because it reads them to size the buffer.
	 */
	private int mMarginX = 0;
	private int mMarginY = 0;

	/**
	 * Creates an empty RGBA8888 texture with no depth buffer and no filter.
	 */
	public UIRenderTexture(float width, float height) {
		initWithWidthAndHeight(width, height, Format.RGBA8888, 0, null);
	}

	public UIRenderTexture(float width, float height, Format format) {
		initWithWidthAndHeight(width, height, format, 0, null);
	}

	public UIRenderTexture(float width, float height, Format format, int depth) {
		initWithWidthAndHeight(width, height, format, depth, null);
	}

	public UIRenderTexture(float width, float height, Format format, int depth, UIColorFilter colorFilter) {
		initWithWidthAndHeight(width, height, format, depth, colorFilter);
	}

	/**
	 * Captures the target into a texture sized to its scaled bounds, with no margins.
	 */
	public UIRenderTexture(UINode target) {
		this(target, 0, 0);
	}

	/**
	 * Margins are stored before init because the buffer size depends on them; for example, a
	 * 100x50 target with margins 4 and 2 gets a 108x54 buffer.
	 */
	public UIRenderTexture(UINode target, int marginX, int marginY) {
		mMarginX = marginX;
		mMarginY = marginY;
		initWithTarget(target, Format.RGBA8888, 0, null);
	}

	public UIRenderTexture(UINode target, Format format) {
		initWithTarget(target, format, 0, null);
	}

	public UIRenderTexture(UINode target, Format format, int depth) {
		initWithTarget(target, format, depth, null);
	}

	public UIRenderTexture(UINode target, Format format, int depth, UIColorFilter colorFilter) {
		initWithTarget(target, format, depth, colorFilter);
	}

	/**
	 * Both matrix stacks are saved before the buffer is bound, so end can restore them; every
	 * begin must be paired with an end.
	 */
	public void begin() {
		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_PROJECTION);
		UIGLMatrix.glPushMatrix();

		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_MODELVIEW);
		UIGLMatrix.glPushMatrix();

		mFrameBuffer.begin();
	}

	/**
	 * The overloads choose the flags: color only, color plus depth, or color, depth and stencil;
	 * depth and stencil that are not passed default to 0.
	 */
	public void beginWithClear(float r, float g, float b, float a) {
		beginWithClear(r, g, b, a, 0.0f, 0, GL20.GL_COLOR_BUFFER_BIT);
	}

	public void beginWithClear(float r, float g, float b, float a, float depth) {
		beginWithClear(r, g, b, a, depth, 0, GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
	}

	public void beginWithClear(float r, float g, float b, float a, float depth, int stencil) {
		beginWithClear(r, g, b, a, depth, stencil, GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
	}

	/**
	 * Binds through begin. For each requested bit it saves the current GL clear value and sets the
	 * given one, issues a single glClear, and then restores the saved values, so the caller's
	 * clear state is unchanged. The buffer stays bound until end is called; with flags 0 nothing
	 * is cleared or saved.
	 */
	public void beginWithClear(float r, float g, float b, float a, float depth, int stencil, int flags) {
		begin();

		GL20 gl = Gdx.gl20;
		// the requested bits are cleared as given
		int clearBitsMask = flags;
		// Each save step rewinds its scratch buffer first so the GL query writes from index 0.
		if ((clearBitsMask & GL20.GL_COLOR_BUFFER_BIT) != 0) {
			((Buffer) mSavedClearColor).position(0);
			((Buffer) mSavedClearColor).limit(4);
			gl.glGetFloatv(GL20.GL_COLOR_CLEAR_VALUE, mSavedClearColor);
			gl.glClearColor(r, g, b, a);
		}
		if ((clearBitsMask & GL20.GL_DEPTH_BUFFER_BIT) != 0) {
			((Buffer) mSavedClearDepth).position(0);
			((Buffer) mSavedClearDepth).limit(1);
			gl.glGetFloatv(GL20.GL_DEPTH_CLEAR_VALUE, mSavedClearDepth);
			gl.glClearDepthf(depth);
		}
		if ((clearBitsMask & GL20.GL_STENCIL_BUFFER_BIT) != 0) {
			((Buffer) mSavedClearStencil).position(0);
			((Buffer) mSavedClearStencil).limit(1);
			gl.glGetIntegerv(GL20.GL_STENCIL_CLEAR_VALUE, mSavedClearStencil);
			gl.glClearStencil(stencil);
		}

		// Clearing happens once, with the combined mask, after all the clear values are in place.
		if (clearBitsMask != 0) {
			gl.glClear(clearBitsMask);
		}
		// Only values that were saved are restored, since the others were never read.
		if ((clearBitsMask & GL20.GL_COLOR_BUFFER_BIT) != 0) {
			gl.glClearColor(mSavedClearColor.get(0), mSavedClearColor.get(1), mSavedClearColor.get(2), mSavedClearColor.get(3));
		}
		if ((clearBitsMask & GL20.GL_DEPTH_BUFFER_BIT) != 0) {
			gl.glClearDepthf(mSavedClearDepth.get(0));
		}
		if ((clearBitsMask & GL20.GL_STENCIL_BUFFER_BIT) != 0) {
			gl.glClearStencil(mSavedClearStencil.get(0));
		}
	}

	/**
	 * Clears color only and unbinds right away.
	 */
	public void clear(float r, float g, float b, float a) {
		beginWithClear(r, g, b, a);
		end();
	}

	/**
	 * Uses the same save, clear and restore pattern for depth alone, wrapped in begin and end.
	 */
	public void clearDepth(float depth) {
		begin();

		GL20 gl = Gdx.gl20;
		((Buffer) mSavedClearDepth).position(0);
		((Buffer) mSavedClearDepth).limit(1);
		gl.glGetFloatv(GL20.GL_DEPTH_CLEAR_VALUE, mSavedClearDepth);

		gl.glClearDepthf(depth);
		gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		gl.glClearDepthf(mSavedClearDepth.get(0));
		end();
	}

	/**
	 * Uses the same save, clear and restore pattern for stencil alone.
	 */
	public void clearStencil(int stencil) {
		begin();

		GL20 gl = Gdx.gl20;
		((Buffer) mSavedClearStencil).position(0);
		((Buffer) mSavedClearStencil).limit(1);
		gl.glGetIntegerv(GL20.GL_STENCIL_CLEAR_VALUE, mSavedClearStencil);

		gl.glClearStencil(stencil);
		gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
		gl.glClearStencil(mSavedClearStencil.get(0));
		end();
	}

	@Override
	public void dispose() {
		if (mFrameBuffer != null) {
			mFrameBuffer.dispose();
			mFrameBuffer = null;
		}

		mSprite = null;

		if (mSnapshot != null) {
			mSnapshot.dispose();
			mSnapshot = null;
		}

		mFormat = null;
		mClearColor = null;

		if (mColorFilter != null) {
			mColorFilter.release();
			mColorFilter = null;
		}

		mSavedClearColor = null;
		mSavedClearDepth = null;
		mSavedClearStencil = null;

		super.dispose();
	}

	/**
	 * When a filter is set and a pass is pending or forced, the whole bound buffer is read into
	 * mSnapshot and the filter is applied to that pixmap; then the buffer is unbound and both
	 * matrix stacks from begin are popped.
	 */
	public void end() {
		if (mColorFilter != null) {
			if (mFilterPending || mFilterForever) {
				if (mSnapshot == null) {
					mSnapshot = new Pixmap(mFrameBuffer.getWidth(), mFrameBuffer.getHeight(), mFormat);
				}

				// Pack alignment 1 reads rows with no padding between them.
				Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
				// The read must come before mFrameBuffer.end, while this buffer is still bound.
				Gdx.gl.glReadPixels(0, 0, mFrameBuffer.getWidth(), mFrameBuffer.getHeight(), GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE,
						mSnapshot.getPixels());

				mColorFilter.apply(mSnapshot);

				// A one-time pass is consumed here; mFilterForever alone keeps later ends
				// filtering.
				mFilterPending = false;
			}
		}

		mFrameBuffer.end();

		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_PROJECTION);
		UIGLMatrix.glPopMatrix();

		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_MODELVIEW);
		UIGLMatrix.glPopMatrix();
	}

	public Color getClearColor() {
		return mClearColor;
	}

	public float getClearDepth() {
		return mClearDepth;
	}

	public int getClearFlags() {
		return mClearFlags;
	}

	public int getClearStencil() {
		return mClearStencil;
	}

	public int getMarginX() {
		return mMarginX;
	}

	public int getMarginY() {
		return mMarginY;
	}

	public UISprite getSprite() {
		return mSprite;
	}

	public UIColorFilter gsetColorFilter() {
		return mColorFilter;
	}

	/**
	 * Sizes the texture to the target's scaled size, then draws the target once through a
	 * temporary batch whose orthographic projection covers the buffer. Before drawing, the target
	 * is re-anchored at its centre in the middle of the buffer; afterwards its anchor settings and
	 * position are restored. For example, a 200x100 target at scale 0.5 with no margins gives a
	 * 100x50 texture with the target centred at (50, 25).
	 */
	protected void initWithTarget(UINode target, Format format, int depth, UIColorFilter colorFilter) {
		boolean savedIgnoreAnchorPointForPosition = target.isIgnoreAnchorPointForPosition();
		float savedAnchorPointX = target.getAnchorPointX();
		float savedAnchorPointY = target.getAnchorPointY();
		float savedX = target.getX();
		float savedY = target.getY();

		float scaleX = target.getScaleX();
		float scaleY = target.getScaleY();

		float width = target.getWidth() * scaleX;
		float height = target.getHeight() * scaleY;

		initWithWidthAndHeight(width, height, format, depth, colorFilter);

		// Centring at half the buffer size leaves equal margins on opposite sides.
		target.ignoreAnchorPointForPosition(false);
		target.setAnchorPoint(0.5f, 0.5f);
		target.setPosition(mFrameBuffer.getWidth() / 2.0f, mFrameBuffer.getHeight() / 2.0f);

		// The batch exists only for this capture and is disposed right after it.
		UISpriteBatch fakeSpriteBatch = new UISpriteBatch(20, null /* ignore */);
		fakeSpriteBatch.setProjectionMatrix(new Matrix4().setToOrtho2D(0, 0, mFrameBuffer.getWidth(), mFrameBuffer.getHeight()));

		begin();

		fakeSpriteBatch.begin();
		target.visit(fakeSpriteBatch);
		fakeSpriteBatch.end();

		end();

		fakeSpriteBatch.dispose();

		target.ignoreAnchorPointForPosition(savedIgnoreAnchorPointForPosition);
		target.setAnchorPoint(savedAnchorPointX, savedAnchorPointY);
		target.setPosition(savedX, savedY);
	}

	/**
	 * The node keeps the exact float size, while the buffer rounds each side up and adds both
	 * margins; for example, 99.2 x 40 with no margins gives a 100x40 buffer.
	 */
	protected void initWithWidthAndHeight(float width, float height, Format format, int depth, UIColorFilter colorFilter) {
		setSize(width, height);

		int frameBufferWidth = (int) Math.ceil(width);
		int frameBufferHeight = (int) Math.ceil(height);

		// When the configuration releases the GL context on pause, an anonymous FrameBuffer
		// overrides createTexture, so a pixmap saved on backgrounding becomes the color texture
		// instead of an empty one.
		if (UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing()) {
			mFrameBuffer = new FrameBuffer(format, frameBufferWidth + (mMarginX << 1), frameBufferHeight + (mMarginY << 1),
					depth != 0) {
				@Override
				protected Texture createTexture(FrameBufferTextureAttachmentSpec attachmentSpec) {
					// restore the content saved before the context was lost
					if (mPendingPixmap == null) {
						// With no saved content, the usual empty texture is built.
						return super.createTexture(attachmentSpec);
					}
					Texture colorTexture = new Texture(mPendingPixmap);

					// The pixmap is disposed once the Texture is built from it, and the field is
					// cleared so later builds fall back to an empty texture.
					mPendingPixmap.dispose();
					mPendingPixmap = null;
					colorTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					colorTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
					return colorTexture;
				}
			};
		} else {
			mFrameBuffer = new FrameBuffer(format, frameBufferWidth + (mMarginX << 1), frameBufferHeight + (mMarginY << 1), depth != 0);
		}

		// The texture is flipped on Y because GL frame buffer content is stored bottom row first.
		mSprite = new UISprite(mFrameBuffer.getColorBufferTexture());
		mSprite.setFlipY(true);
		mSprite.setPosition(width / 2, height / 2);
		addChild(mSprite);

		mFormat = format;
		// A new texture gets one filter pass at its first end.
		mFilterPending = true;

		mColorFilter = colorFilter;
		// The filter is retained here and released in setColorFilter or dispose.
		if (mColorFilter != null) {
			mColorFilter.retain();
		}

		if (UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing()) {
			// On the background notification, the current contents are read, unflipped and
			// filtered if a filter is set, into mPendingPixmap for the overriding createTexture.
			UINotificationCenter.getInstance().addObserver(this, new UINotificationListener() {
				@Override
				public void onReceive(Object param) {
					mPendingPixmap = newPixmap(false);
				}
			}, "msg_come_to_background", null);
		}
	}

	public boolean isAutoDraw() {
		return mAutoDraw;
	}

	public boolean isFilterForever() {
		return mFilterForever;
	}

	/**
	 * Reads the whole buffer.
	 */
	public Pixmap newPixmap(boolean flipY) {
		return newPixmap(flipY, new Rectangle(0, 0, 1, 1));
	}

	/**
	 * ratioRect is a fraction of the buffer, not pixels: each part is multiplied by the buffer
	 * size and truncated. On a 200x100 buffer, (0.5, 0, 0.5, 1) reads a 100x100 block starting at
	 * x 100. The read runs between begin and end so the buffer is bound, the filter is applied
	 * afterwards, and the caller owns and must dispose the pixmap.
	 */
	public Pixmap newPixmap(boolean flipY, Rectangle ratioRect) {
		// The read is always GL_RGBA unsigned bytes, so the pixmap must use this format.
		if (mFormat != Pixmap.Format.RGBA8888) {
			throw new UIRuntimeException("Only RGBA8888 can be saved as pixmap");
		}

		Pixmap pixmap = new Pixmap((int) (mFrameBuffer.getWidth() * ratioRect.width), (int) (mFrameBuffer.getHeight() * ratioRect.height),
				mFormat);

		begin();
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		Gdx.gl.glReadPixels((int) (mFrameBuffer.getWidth() * ratioRect.x), (int) (mFrameBuffer.getHeight() * ratioRect.y),
				(int) (mFrameBuffer.getWidth() * ratioRect.width), (int) (mFrameBuffer.getHeight() * ratioRect.height), GL20.GL_RGBA,
				GL20.GL_UNSIGNED_BYTE, pixmap.getPixels());
		end();

		if (mColorFilter != null) {
			mColorFilter.apply(pixmap);
		}

		if (flipY) {
			UIPixmapUtils.flipPixmap(pixmap);
		}

		return pixmap;
	}

	@Override
	public void onRender(UISpriteBatch spriteBatch) {
		if (!mAutoDraw) {
			return;
		}

		if (mChildren == null || mChildren.size() <= 0) {
			return;
		}

		beginWithClear(mClearColor.r, mClearColor.g, mClearColor.b, mClearColor.a, mClearDepth, mClearStencil, mClearFlags);

		sortAllChildren();
		for (UINode child : mChildren) {
			if (child != mSprite) {
				child.visit(spriteBatch);
			}
		}

		end();
	}

	/**
	 * Reads the buffer flipped, writes it in the chosen format and disposes the pixmap; an unknown
	 * format code throws.
	 */
	public void saveToFile(FileHandle fileHandle, int format) {
		Pixmap pixmap = newPixmap(true);

		if (format == IMG_FORMAT_CIM) {
			PixmapIO.writeCIM(fileHandle, pixmap);
		} else if (format == IMG_FORMAT_PNG) {
			PixmapIO.writePNG(fileHandle, pixmap);
		} else {
			throw new UIRuntimeException("Unsupported format");
		}

		pixmap.dispose();
	}

	public void setAutoDraw(boolean autoDraw) {
		mAutoDraw = autoDraw;
	}

	/**
	 * Copies into the owned Color rather than keeping the argument.
	 */
	public void setClearColor(float red, float green, float blue, float alpha) {
		mClearColor.set(red, green, blue, alpha);
	}

	public void setClearColor(Color color) {
		mClearColor.set(color);
	}

	public void setClearDepth(float clearDepth) {
		mClearDepth = clearDepth;
	}

	/**
	 * GL clear bit mask used by onRender; 0 disables clearing.
	 */
	public void setClearFlags(int clearFlags) {
		mClearFlags = clearFlags;
	}

	public void setClearStencil(int clearStencil) {
		mClearStencil = clearStencil;
	}

	/**
	 * The new filter is retained before the old one is released, so passing the current filter
	 * again never drops its count to zero in between.
	 */
	public void setColorFilter(UIColorFilter colorFilter) {
		if (colorFilter != null) {
			colorFilter.retain();
		}

		if (mColorFilter != null) {
			mColorFilter.release();
		}

		mColorFilter = colorFilter;
	}

	/**
	 * When true, every end applies the filter again, not only the first end after creation.
	 */
	public void setFilterForever(boolean filterForever) {
		mFilterForever = filterForever;
	}

	@Override
	public void visit(UISpriteBatch spriteBatch) {
		if (!isVisible()) {
			return;
		}

		UIGLMatrix.glPushMatrix();

		if (mGrid != null && mGrid.isActive()) {
			spriteBatch.flush();
			mGrid.beforeRender(this);
			transformAncestors();
		}
		transform();

		if (mClippingToBounds) {
			spriteBatch.flush();
			// A negative clip width or height means no explicit rectangle, so the no-argument
			// clipBegin is used.
			if (mClippingRect.width < 0.0f || mClippingRect.height < 0.0f) {
				clipBegin();
			} else {
				clipBegin(mClippingRect.x, mClippingRect.y, mClippingRect.width, mClippingRect.height);
			}
		}

		beforeRender();

		mSprite.visit(spriteBatch);

		spriteBatch.flush();
		onRender(spriteBatch);

		mOrderOfArrival = 0;
		afterRender();

		if (mClippingToBounds) {
			spriteBatch.flush();
			clipEnd();
		}

		// The grid's afterRender runs with the batch ended, and the batch is begun again for the
		// caller.
		if (mGrid != null && mGrid.isActive()) {
			spriteBatch.end();
			mGrid.afterRender(this);
			spriteBatch.begin();
		}

		UIGLMatrix.glPopMatrix();
	}
}
