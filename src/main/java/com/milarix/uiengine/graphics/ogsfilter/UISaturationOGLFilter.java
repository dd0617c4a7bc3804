package com.milarix.uiengine.graphics.ogsfilter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.shaders.UISaturationShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * Saturation color adjustment filter.
 * 
 */
public class UISaturationOGLFilter implements UIOGLFilter {
	/**
	 * The caller's texture is referenced, not copied, and can be replaced only by one of the same
	 * size.
	 */
	private Texture sourceTexture;

	// Frame buffer object
	private FrameBuffer[] frameBuffers;

	private ShaderProgram[] shaderPrograms;

	private Mesh mesh;

	// Saturation factor, clamped to the range 0 to 2
	private float saturation;

	/**
	 * Six vertices of x, y, z, u, v form two triangles that fill clip space from -1 to 1. Two
	 * corners are repeated because no indices are used.
	 */
	private float[] quadVertices = { 1.0f, 1.0f, 0.0f, // Position 0
			1.0f, 1.0f, // TexCoord 0
			-1.0f, 1.0f, 0.0f, // Position 1
			0.0f, 1.0f, // TexCoord 1
			-1.0f, -1.0f, 0.0f, // Position 2
			0.0f, 0.0f, // TexCoord 2
			-1.0f, -1.0f, 0.0f, // Position 2
			0.0f, 0.0f, // TexCoord 2
			1.0f, -1.0f, 0.0f, // Position 3
			1.0f, 0.0f, // TexCoord 3
			1.0f, 1.0f, 0.0f, // Position 0
			1.0f, 1.0f // TexCoord 0
	};

	/**
	 * Set Source texture to be passed in the filter currently
	 * 
	 * @param src texture to be passed in the filter currently.
	 */
	public UISaturationOGLFilter(Texture src) {
		sourceTexture = src;

		// The filter mode is changed on the caller's texture itself.
		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Set frame buffers and shader programs
		frameBuffers = new FrameBuffer[1];
		// The output buffer takes the source size at construction and never changes size
		// afterwards.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture
				.getHeight(), false);
		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UISaturationShader());
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(
				VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(
				VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	/**
	 * Disposes all resources.
	 */
	@Override
	public void dispose() {
		// Disposing a frame buffer also releases its colour texture, so getTexture and onRender
		// must not be used after this.
		if (frameBuffers != null) {
			for (FrameBuffer buffer : frameBuffers) {
				buffer.dispose();
			}
		}
		if (this.mesh != null) {
			this.mesh.dispose();
		}
	}

	/**
	 * Get current Saturation value ranging from 0 to 2.
	 * 
	 * @return saturation value
	 * @see {@link #setSaturation(float)}
	 */
	public float getSaturation() {
		return saturation;
	}

	/**
	 * Get the texture passed by this shader.
	 * 
	 * @return texture passed by this shader
	 */
	@Override
	public Texture getTexture() {
		return frameBuffers[0].getColorBufferTexture();
	}

	/**
	 * Do rendering.
	 */
	@Override
	public void onRender() {
		frameBuffers[0].begin();

		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
		// Blending is turned off so the result replaces the buffer contents. It is not turned back
		// on here.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();
		sourceTexture.bind();
		shaderPrograms[0].setUniformi("u_texture", 0);
		// The saturation field is 0 until setSaturation is called.
		shaderPrograms[0].setUniformf("u_saturation", saturation);

		mesh.setVertices(quadVertices);
		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * Set the saturation value.
	 * 
	 * @param saturation value ranging from 0 to 2.
	 */
	public void setSaturation(float saturation) {
		// Clamps to [0, 2]. A NaN passes both checks and is stored as is.
		if (saturation > 2) {
			saturation = 2;
		} else if (saturation < 0) {
			saturation = 0;
		}
		this.saturation = saturation;
	}

	/**
	 * Update texture that will be send to shader.
	 * <p>It will not work when the width or height of newTextrue are different than the oldTexture.
	 * 
	 * @param newT the new texture that will be send to shader.
	 * @return if the texture is updated in the filter currently
	 */
	@Override
	public boolean updateOriginalTexture(Texture newT) {
		// A size mismatch leaves the old source in place and returns false.
		if (newT.getWidth() != sourceTexture.getWidth() || newT.getHeight() != sourceTexture.getHeight()) {
			return false;
		} else {
			sourceTexture = newT;
			return true;
		}
	}
}
