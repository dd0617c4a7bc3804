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
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.shaders.UISketchShader;

/**
 * Sketch image processing filter.
 * 
 */
public class UISketchOGLFilter implements UIOGLFilter {
	/**
	 * The caller's texture is referenced. The texel offsets below are derived from its size.
	 */
	private Texture sourceTexture;

	// Frame buffer object
	private FrameBuffer[] frameBuffers;

	private ShaderProgram[] shaderPrograms;

	private Mesh mesh;

	/**
	 * convolutionAmount itself is never sent to the shader; only the offsets derived from it are.
	 */
	private float convolutionAmount;

	/**
	 * Both offsets are 0 until set3x3_ConvolutionMatrix is called.
	 */
	private float texelWidthOffset;

	private float texelHeightOffset;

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
	 * @param t texture to be passed in the filter currently.
	 */
	public UISketchOGLFilter(Texture t) {
		sourceTexture = t;

		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Set frame buffers and shader programs
		frameBuffers = new FrameBuffer[1];
		// The output buffer is fixed to the source size, so offsets computed from the source also
		// match the output.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture
				.getHeight(), false);
		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UISketchShader());
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(
				VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(
				VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	/**
	 * Disposes all resources.
	 */
	@Override
	public void dispose() {
		if (this.frameBuffers != null) {
			for (FrameBuffer buffer : this.frameBuffers) {
				buffer.dispose();
			}
		}
		if (this.mesh != null) {
			this.mesh.dispose();
		}
	}

	/**
	 * get the 3x3 ConvolutionMatrix currently.
	 * <p>Normally ranging from 0 to 5
	 * 
	 * @return 3x3 ConvolutionMatrix
	 * @see {@link #set3x3_ConvolutionMatrix(float)}
	 */
	public float get3x3_ConvolutionMatrix() {
		return convolutionAmount;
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
		// The output replaces the buffer contents because blending is turned off.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();
		sourceTexture.bind();
		shaderPrograms[0].setUniformi("u_texture", 0);
		// These are the offsets stored by set3x3_ConvolutionMatrix. They are not recomputed here.
		shaderPrograms[0].setUniformf("u_texWidth", texelWidthOffset);
		shaderPrograms[0].setUniformf("u_texHeight", texelHeightOffset);

		mesh.setVertices(quadVertices);
		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * Set the 3x3 ConvolutionMatrix.
	 * <p>Normally ranging from 0 to 5
	 */
	public void set3x3_ConvolutionMatrix(float m) {
		// Clamps to [0, 5]. A NaN is not caught.
		if (m > 5) {
			m = 5;
		} else if (m < 0) {
			m = 0;
		}
		convolutionAmount = m;
		// Offset in texture coordinates is the amount divided by the pixel size. For example, 2 on
		// a 512-pixel-wide texture gives about 0.0039. A replacement texture must be the same
		// size, so these values stay valid.
		texelWidthOffset = convolutionAmount / sourceTexture.getWidth();
		texelHeightOffset = convolutionAmount / sourceTexture.getHeight();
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
		// A different width or height is refused, so the offsets set earlier still apply.
		if (newT.getWidth() != sourceTexture.getWidth() || newT.getHeight() != sourceTexture.getHeight()) {
			return false;
		} else {
			sourceTexture = newT;
			return true;
		}
	}
}
