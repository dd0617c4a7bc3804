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
import com.milarix.uiengine.shaders.UIRGBShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * RGB single-channel color adjustment filter.
 * 
 */
public class UIRGBOGLFilter implements UIOGLFilter {
	/**
	 * The caller's texture is referenced, not copied. updateOriginalTexture may later swap it for
	 * another texture of the same size.
	 */
	private Texture sourceTexture;

	// Frame buffer object
	private FrameBuffer[] frameBuffers;

	private ShaderProgram[] shaderPrograms;

	private Mesh mesh;

	// Single color factor
	private float redAmount;
	private float greenAmount;
	private float blueAmount;
	private float rgbValue;

	/**
	 * Two triangles cover the whole viewport in clip space. There are six vertices of five floats
	 * each: x, y, z, then u, v. The corners (-1,-1) and (1,1) appear twice because the mesh has no
	 * index buffer.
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
	public UIRGBOGLFilter(Texture src) {
		sourceTexture = src;

		// Linear filtering is set on the caller's own texture, so it stays in effect outside this
		// filter too.
		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Set frame buffers and shader programs
		frameBuffers = new FrameBuffer[1];
		// The output buffer is sized once from the source, which is why updateOriginalTexture
		// accepts only textures of the same size.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture
				.getHeight(), false);
		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIRGBShader());
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(
				VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(
				VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	/**
	 * Disposes all resources.
	 */
	@Override
	public void dispose() {
		if (frameBuffers != null) {
			for (FrameBuffer buffer : frameBuffers) {
				buffer.dispose();
			}
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}

	/**
	 * Get current value ranging from 0 to 1.
	 * 
	 * @return current value
	 */
	public float getRGB() {
		return rgbValue;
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
		// With blending off, the quad overwrites the buffer's colour and alpha instead of mixing
		// with them. Blending is left disabled after this call.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();
		sourceTexture.bind();
		// The sampler reads texture unit 0, so the source must be bound on that unit.
		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformf("u_red", redAmount);
		shaderPrograms[0].setUniformf("u_green", greenAmount);
		shaderPrograms[0].setUniformf("u_blue", blueAmount);

		mesh.setVertices(quadVertices);
		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * Set the value ranging from 0 to 1.
	 */
	public void setRGB(float value) {
		// Clamps to [0, 1]. A NaN fails both tests and is stored unchanged.
		if (value < 0) {
			value = 0;
		} else if (value > 1) {
			value = 1;
		}
		rgbValue = value;

		// Red falls from 1 at 0 to 0 at 0.5, green is a half sine peaking at 0.5, and blue rises
		// from 0 at 0.5 to 1 at 1. For example, 0.25 gives red 0.5, green about 0.71 and blue 0.
		redAmount = 1 - rgbValue * 2f;
		redAmount = redAmount < 0 ? 0 : redAmount;

		greenAmount = (float)Math.sin(rgbValue * Math.PI);

		blueAmount = rgbValue * 2f - 1f;
		blueAmount = blueAmount < 0 ? 0 : blueAmount;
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
		// Since the frame buffer keeps its original size, a texture of a different size is
		// refused. The old source stays in use and false is returned.
		if (newT.getWidth() != sourceTexture.getWidth() || newT.getHeight() != sourceTexture.getHeight()) {
			return false;
		} else {
			sourceTexture = newT;
			return true;
		}
	}
}
