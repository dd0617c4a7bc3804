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
import com.milarix.uiengine.shaders.UISwirlShader;

/**
 * Swirl color adjustment filter.
 * 
 */
public class UISwirlOGLFilter implements UIOGLFilter {
	/**
	 * The caller's texture is referenced, not copied, and only a same-sized texture can replace
	 * it.
	 */
	private Texture sourceTexture;

	// Frame buffer object
	private FrameBuffer[] frameBuffers;

	private ShaderProgram[] shaderPrograms;

	private Mesh mesh;

	/**
	 * Stored unclamped, unlike angle.
	 */
	private float radius;

	/**
	 * Specifies the center of the effect in texture coordinates.
	 */
	private float[] center;

	private float angle;

	/**
	 * Two triangles fill clip space from -1 to 1, with five floats per vertex (x, y, z, u, v). Two
	 * corners appear twice because no indices are used.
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
	public UISwirlOGLFilter(Texture src) {
		sourceTexture = src;

		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Set frame buffers and shader programs
		frameBuffers = new FrameBuffer[1];
		// The output is sized once from the source, so updateOriginalTexture rejects other sizes.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture
				.getHeight(), false);
		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UISwirlShader());
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(
				VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(
				VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	/**
	 * Disposes all resources.
	 */
	@Override
	public void dispose() {
		// Disposing a frame buffer also frees its colour texture, so getTexture results are
		// unusable afterwards.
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
	 * Get current Angle value.
	 * 
	 * @return Angle value ranging from 0 to 2
	 * @see {@link #setAngle(float)}
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * Get current radius value
	 * 
	 * @return radius value
	 * @see {@link #setRadius(float)}
	 */
	public float getRadius() {
		return radius;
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
		// Blending is turned off so the swirled image replaces the buffer contents outright.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();
		sourceTexture.bind();
		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformf("u_radius", radius);
		// center must have been set before rendering, otherwise a null array is passed here.
		shaderPrograms[0].setUniform2fv("u_center", center, 0, 2);
		shaderPrograms[0].setUniformf("u_angle", angle);

		mesh.setVertices(quadVertices);
		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * Set the angle value.
	 * 
	 * @param angle value ranging from 0 to 2
	 */
	public void setAngle(float angle) {
		// Clamps to [0, 2]. A NaN is stored unchanged.
		if (angle > 2) {
			angle = 2;
		} else if (angle < 0) {
			angle = 0;
		}
		this.angle = angle;
	}

	/**
	 * Specifies the center of the effect in texture coordinates.
	 */
	public void setCenter(float[] c) {
		// The caller's array is stored, not copied, so edits to it affect later renders.
		center = c;
	}

	/**
	 * Set the radius value for this filter.
	 * 
	 * @param r radius in texture coordinates
	 */
	public void setRadius(float r) {
		// Any value is accepted, including negative ones.
		radius = r;
	}

	/**
	 * Set Swirl parameter
	 * 
	 * @param radius in texture coordinates
	 * @param angle ranging from 0 to 2
	 * @param center in texture coordinates
	 */
	public void setSwirl(float radius, float angle, float[] center) {
		// Only the angle is clamped here; radius and center are taken as given.
		setRadius(radius);
		setAngle(angle);
		setCenter(center);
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
		// On a size mismatch the old source is kept and false is returned.
		if (newT.getWidth() != sourceTexture.getWidth() || newT.getHeight() != sourceTexture.getHeight()) {
			return false;
		} else {
			sourceTexture = newT;
			return true;
		}
	}
}
