package com.milarix.uiengine.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;

/**
 * A dummy implementation of {@link UIGridBase}. It can be used as parent class for a customized renderer.
 *
 */
public class UIGridDummy extends UIGridBase {
	
	/**
	 * Constructor.
	 * 
	 * @param target The target node.
	 * @param gridNumX The division of x-axis.
	 * @param gridNumY The division of y-axis.
	 */
	public UIGridDummy(UINode target, int gridNumX, int gridNumY) {
		// Like the base, this still builds the frame buffer and steps. Only vertices and drawing
		// are left out.
		this(target, gridNumX, gridNumY, false);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param target The target node.
	 * @param gridNumX The division of x-axis.
	 * @param gridNumY The division of y-axis.
	 * @param isTextureFlipped Whether output is flipped vertically.
	 */
	public UIGridDummy(UINode target, int gridNumX, int gridNumY, boolean isTextureFlipped) {
		initWithNode(target, gridNumX, gridNumY, isTextureFlipped);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param target The target node.
	 * @param gridNumX The division of x-axis.
	 * @param gridNumY The division of y-axis.
	 * @param isTextureFlipped Whether output is flipped vertically.
	 * @param frameBuffer The target frame buffer.
	 */
	public UIGridDummy(UINode target, int gridNumX, int gridNumY, boolean isTextureFlipped, FrameBuffer frameBuffer) {
		// Set before initWithNode so this buffer is kept, marked custom, and not disposed by this
		// grid.
		mFrameBuffer = frameBuffer;
		initWithNode(target, gridNumX, gridNumY, isTextureFlipped);
	}
	
	@Override
	public void afterRender(UINode target) {
		// There is no null check, so this needs a frame buffer, which sprite targets never get.
		// Unlike the base, nothing is drawn; the caller takes the result from
		// getColorBufferTexture.
		mFrameBuffer.end();
		Gdx.gl20.glClearColor(mOldClearColor.get(0), mOldClearColor.get(1), mOldClearColor.get(2), mOldClearColor.get(3));
		
		// framebuffer绘制完毕后，恢复OpenGL矩阵状态！
		UIGLMatrix.glPopMatrix();
		restoreProjection(target);
	}
	
	@Override
	protected void calculateVertexPoints() {
		// DO NOTHING
	}

	/**
	 * Get the texture of frame buffer.
	 * 
	 * @see #getFrameBuffer()
	 */
	public Texture getColorBufferTexture() {
		return mFrameBuffer.getColorBufferTexture();
	}
	
	/**
	 * Get the main frame buffer.
	 * 
	 * @see #getColorBufferTexture()
	 */
	public FrameBuffer getFrameBuffer() {
		return mFrameBuffer;
	}
	
	@Override
	public void render() {
		// DO NOTHING
	}
	
	@Override
	public void reuse() {
		// Only counts down. There is no vertex data to carry over.
		if (mReuseGrid > 0) {
			mReuseGrid --;
		}
	}
}
