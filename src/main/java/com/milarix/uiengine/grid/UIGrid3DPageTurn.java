/*
 * Draws the target node's frame-buffer texture on the 3D grid mesh with face culling, depth
 * testing and premultiplied blending, as a polygon-offset pass with counter-clockwise front faces
 * followed by a normal pass with clockwise front faces. beforeRender saves the target's opacity
 * and makes it fully opaque before the base class renders into the frame buffer. afterRender lets
 * the base class end the buffer and call render, then marks the target as grid-only and restores
 * the saved opacity. Culling, blending, depth testing and depth writes are returned to their
 * earlier on or off state after drawing.
 */
package com.milarix.uiengine.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import java.nio.ByteBuffer;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.UIShaderPositionTexturePassColor;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * A 3D grid that renders the frame buffer texture with culling and depth test,
 * using a polygon offset pass followed by a normal pass.
 */
public class UIGrid3DPageTurn extends UIGrid3D {
	
	private UINode target;

	/**
	 * Opacity captured in beforeRender; a value of 1.0 tells afterRender there is nothing to
	 * restore.
	 */
	private float savedOpacity = 1.0f;
	
	public UIGrid3DPageTurn(UINode node, int gridX, int gridY) {
		super(node, gridX, gridY);
		
		// Replaces the shader chosen in initWithNode with one that takes the u_passColor uniform
		// set in each pass.
		mShaderProgram = UIShaderUtil.getShaderProgram(new UIShaderPositionTexturePassColor());
		setTarget(node);
		
		retain();
	}
	
	/**
	 * Set the pass color, premultiplied by alpha.
	 */
	private void setPassColor(float r, float g, float b, float alpha) {
		// RGB is multiplied by alpha to match the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend; alpha 0.5
		// gives (0.5, 0.5, 0.5, 0.5).
		mShaderProgram.setUniformf("u_passColor", r * alpha, g * alpha, b * alpha, alpha);
	}
	
	/**
	 * @param texture
	 * @param enableNormalPass Whether to render the texture.
	 * @param enableOffsetPass Whether to render using polygon offset.
	 * @param alpha
	 */
	private void renderTexture(Texture texture, boolean enableNormalPass, boolean enableOffsetPass, float alpha) {
		texture.bind();
		
		final Matrix4 projection = UIStage.getInstance().getCamera().projection;
		final Matrix4 modelView = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
        
        sCombinedMatrix.set(projection).mul(modelView);

        // Each isOriginal flag records the earlier GL state, so only the changes made here are
        // undone at the end.
        boolean isOriginalDisableCullFace = !Gdx.gl20.glIsEnabled(GL20.GL_CULL_FACE);
        if (isOriginalDisableCullFace) Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
        
        // cache the glEnable
        boolean isOriginalDisableBlend = !Gdx.gl20.glIsEnabled(GL20.GL_BLEND);
        if (isOriginalDisableBlend) Gdx.gl20.glEnable(GL20.GL_BLEND);
        Gdx.gl20.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // backup all states
        ByteBuffer depthWriteMask = BufferUtils.newByteBuffer(16);
        // A nonzero first byte means depth writes were on; they are turned off so the grid tests
        // against existing depth with LEQUAL without writing its own.
        Gdx.gl20.glGetBooleanv(GL20.GL_DEPTH_WRITEMASK, depthWriteMask);
        boolean isOriginalEnableDepthWrite = depthWriteMask.get(0) != 0;
        if (isOriginalEnableDepthWrite) {
        	Gdx.gl20.glDepthMask(false);
        }
        
        boolean isOriginalDisableDepthTest = !Gdx.gl20.glIsEnabled(GL20.GL_DEPTH_TEST);
        if (isOriginalDisableDepthTest) Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl20.glDepthFunc(GL20.GL_LEQUAL);

        mShaderProgram.begin();
        mShaderProgram.setUniformMatrix("u_projTrans", sCombinedMatrix);
        
        // Uploads the current transformed vertices so setVertex changes made since the last frame
        // are drawn.
        mMesh.setVertices(mTransformedVertices);
        if (enableOffsetPass) {
        	Gdx.gl20.glFrontFace(GL20.GL_CCW);

            // turn on polygon offset
            boolean isOldEnablePolyOffsetFill = Gdx.gl20.glIsEnabled(GL20.GL_POLYGON_OFFSET_FILL);
            if (!isOldEnablePolyOffsetFill) Gdx.gl20.glEnable(GL20.GL_POLYGON_OFFSET_FILL);
            
            // Negative factor and units move this pass's depth toward the viewer.
            Gdx.gl20.glPolygonOffset(-1.0f, -2.0f);
            setPassColor(1.0f, 1.0f, 1.0f, alpha);

            mShaderProgram.setUniformMatrix("u_projTrans", sCombinedMatrix);
            mMesh.render(mShaderProgram, GL20.GL_TRIANGLES);

            if (!isOldEnablePolyOffsetFill) Gdx.gl20.glDisable(GL20.GL_POLYGON_OFFSET_FILL);
        }

        if (enableNormalPass) {
            // With culling on, flipping the winding swaps which triangle side is culled, so this
            // pass draws the faces the offset pass discarded.
            Gdx.gl20.glFrontFace(GL20.GL_CW);
            setPassColor(1.0f, 1.0f, 1.0f, alpha);

            mMesh.render(mShaderProgram, GL20.GL_TRIANGLES);
        }

        // restore backup from frame
        if (isOriginalDisableCullFace) Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
        if (isOriginalDisableBlend) Gdx.gl20.glDisable(GL20.GL_BLEND);
        if (isOriginalDisableDepthTest) Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
        if (isOriginalEnableDepthWrite) Gdx.gl20.glDepthMask(true);
        
        mShaderProgram.end();
	}
	
	@Override
	public void afterRender(UINode node) {
		// The base call ends the frame buffer and draws the grid, so opacity is restored only
		// after drawing.
		super.afterRender(node);
		
		if (target != null) {
			// We don't render the main target node.
			target.setOnlyGridRender(true);
			if (1.0f != savedOpacity) {
				// Restore the opacity.
				target.setOpacity(savedOpacity);
			}
		}
	}
	
	@Override
	public void beforeRender(UINode node) {
		if (target != null) {
			// Make sure that the main target node's opacity set to full opaque.
			savedOpacity = target.getOpacity();
			// The target is drawn into the frame buffer at full opacity; render then uses alpha
			// 1.0 for both passes.
			target.setOpacity(1.0F);
		}
		else {
			savedOpacity = 1.0f;
		}
		super.beforeRender(node);
	}
	
	@Override
	public void render() {
		renderTexture(mFrameBuffer.getColorBufferTexture(), true, true, 1.0f);
	}
	
	public void setTarget(UINode target) {
		this.target = target;
		if (target != null) {
			// Turns normal rendering of the target back on until afterRender sets it to grid-only
			// again.
			target.setOnlyGridRender(false);
		}
	}
}
