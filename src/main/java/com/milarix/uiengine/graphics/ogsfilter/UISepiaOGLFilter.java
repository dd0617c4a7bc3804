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
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.shaders.UISepiaShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * Sepia color adjustment filter.
 * 
 */
public class UISepiaOGLFilter implements UIOGLFilter {
	/**
	 * This holds the caller's texture reference. Only same-sized replacements are accepted later.
	 */
	private Texture sourceTexture;

	// Frame buffer object
	private FrameBuffer[] frameBuffers;

	private ShaderProgram[] shaderPrograms;

	private Mesh mesh;

	// Matrix used for Sepia
	private float[] colorMatrix = { .3588f, .7044f, .1368f, 0, .2990f, .5870f, .1140f, 0,
			.2392f, .4696f, .0912f, 0, 0, 0, 0, 1 };

	/**
	 * Kept in [0, 2] by setSepia, and 0 until it is first called.
	 */
	private float sepiaAmount;

	/**
	 * Six vertices of five floats (position x, y, z and texture u, v) make two full-screen
	 * triangles. Two corners repeat because the mesh has no index buffer.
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
	public UISepiaOGLFilter(Texture src) {
		sourceTexture = src;

		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Set frame buffers and shader programs
		frameBuffers = new FrameBuffer[1];
		// The output is sized to the source once. updateOriginalTexture relies on this by refusing
		// other sizes.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture
				.getHeight(), false);
		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UISepiaShader());
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(
				VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(
				VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	/**
	 * Disposes all resources.
	 */
	@Override
	public void dispose() {
		// The frame buffers' colour textures go with them, so the texture from getTexture is
		// invalid afterwards.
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
	 * Get current intensity of Sepia value.
	 * <p>This value normally ranging from 0 to 2
	 * 
	 * @return intensity of Sepia value
	 */
	public float getSepia() {
		return sepiaAmount;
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
		// Disabling blending makes the quad's output, alpha included, replace what was in the
		// buffer.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();
		sourceTexture.bind();
		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformf("u_intensity", sepiaAmount);
		// Matrix4.set copies the 16 values in array order into libGDX's column-major storage. Each
		// run of four in colorMatrix therefore becomes one column as the shader sees it. A new
		// Matrix4 is built on every render.
		Matrix4 mat = new Matrix4();
		mat.set(colorMatrix);

		shaderPrograms[0].setUniformMatrix("u_colorMatrix", mat);

		mesh.setVertices(quadVertices);
		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * Set Sepia intensity.
	 * <p>This value normally ranging from 0 to 2
	 */
	public void setSepia(float factor) {
		// Clamps to [0, 2]. A NaN is not caught by either test.
		if (factor > 2) {
			factor = 2;
		} else if (factor < 0) {
			factor = 0;
		}
		this.sepiaAmount = factor;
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
		// Returns false and keeps the old source when either dimension differs.
		if (newT.getWidth() != sourceTexture.getWidth() || newT.getHeight() != sourceTexture.getHeight()) {
			return false;
		} else {
			sourceTexture = newT;
			return true;
		}
	}
}
