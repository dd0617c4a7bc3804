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
import com.milarix.uiengine.shaders.UISharpnessShader;

/**
 * Sharpness color adjustment filter.
 * 
 */
public class UISharpnessOGLFilter implements UIOGLFilter {
	/**
	 * The caller's texture is referenced, not copied, and only same-sized textures can replace it.
	 */
	private Texture sourceTexture;

	// Frame buffer object
	private FrameBuffer[] frameBuffers;

	private ShaderProgram[] shaderPrograms;

	private Mesh mesh;

	private float sharpness;

	/**
	 * Two triangles span clip space from -1 to 1. Each vertex is x, y, z followed by u, v, and two
	 * corners are listed twice because there is no index buffer.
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
	public UISharpnessOGLFilter(Texture src) {
		sourceTexture = src;

		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Set frame buffers and shader programs
		frameBuffers = new FrameBuffer[1];
		// The buffer is sized to the source at construction, so step sizes derived from the source
		// also fit the output.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture
				.getHeight(), false);
		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UISharpnessShader());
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
	 * Get current Sharpness value.
	 * 
	 * @return sharpness value
	 * @see {@link #setSharpness(float)}
	 */
	public float getSharpness() {
		return sharpness;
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
		// Blending is off so the result overwrites the buffer instead of mixing with it.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();
		sourceTexture.bind();
		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformf("u_sharpness", sharpness);
		// One texel in texture coordinates is computed fresh on each render. For example, a
		// 256-pixel-wide source gives 1/256, about 0.0039.
		shaderPrograms[0].setUniformf("u_imageWidthFactor", 1 / (float)sourceTexture.getWidth());
		shaderPrograms[0].setUniformf("u_imageHeightFactor", 1 / (float)sourceTexture.getHeight());

		mesh.setVertices(quadVertices);
		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * Set the Sharpness value.
	 * 
	 * @param sharpness value ranging from -4 to 4.
	 */
	public void setSharpness(float sharpness) {
		// Clamps to [-4, 4]. A NaN passes through unchanged.
		if (sharpness > 4) {
			sharpness = 4;
		} else if (sharpness < -4) {
			sharpness = -4f;
		}
		this.sharpness = sharpness;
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
		// On a size mismatch the old source stays and false is returned.
		if (newT.getWidth() != sourceTexture.getWidth() || newT.getHeight() != sourceTexture.getHeight()) {
			return false;
		} else {
			sourceTexture = newT;
			return true;
		}
	}
}
