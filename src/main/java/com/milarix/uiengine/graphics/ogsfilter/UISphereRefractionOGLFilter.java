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
import com.milarix.uiengine.shaders.UISphereRefractionShader;

/**
 * SphereRefraction color adjustment filter.
 * 
 */
public class UISphereRefractionOGLFilter implements UIOGLFilter {
	/**
	 * The caller's texture is referenced, not copied. setAspectRatio reads its size.
	 */
	private Texture sourceTexture;

	// Frame buffer object
	private FrameBuffer[] frameBuffers;

	private ShaderProgram[] shaderPrograms;

	private Mesh mesh;

	/**
	 * Kept in [0, 0.5] by setRadius.
	 */
	private float radius;

	/**
	 * specifies the center of the effect affects, in texture coordinates of the undistorted image
	 * <p>Range { 0.0, 0.0f } - { 1.0, 1.0 }
	 */
	private float[] center;

	/**
	 * The ratio of the image height to its width.
	 * <p>this value is default count automatically when call
	 * {@link #setSphereRefraction(float radius, float refractiveIndex, float[] center)} <br>
	 * which means following sourceTexture(unless is changed manually)
	 */
	private float aspectRatio;

	/**
	 * the refractiveIndex of the material the light is coming from, divided by the refractive index of the metarial it
	 * is entering
	 */
	private float refractiveIndex;

	/**
	 * Six vertices of x, y, z, u, v draw two triangles over the full clip space. Two corners
	 * repeat because no index buffer is used.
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
	public UISphereRefractionOGLFilter(Texture src) {
		sourceTexture = src;

		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Set frame buffers and shader programs
		frameBuffers = new FrameBuffer[1];
		// The output buffer keeps the source size for the filter's lifetime.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture
				.getHeight(), false);
		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UISphereRefractionShader());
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
	 * Get current radius value
	 * 
	 * @return radius value ranging from 0 to 0.5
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
		// Blending is disabled so the result overwrites the frame buffer, including alpha.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();
		sourceTexture.bind();
		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformf("u_radius", radius);
		// center is null until setCenter or setSphereRefraction runs, and aspectRatio stays 0
		// until setAspectRatio runs.
		shaderPrograms[0].setUniform2fv("u_center", center, 0, 2);
		shaderPrograms[0].setUniformf("u_aspectRatio", aspectRatio);
		shaderPrograms[0].setUniformf("u_refractiveIndex", refractiveIndex);

		mesh.setVertices(quadVertices);
		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * set aspect ratio. The ratio of the image height to its width.
	 */
	public void setAspectRatio() {
		// The float cast prevents integer division. For example, 480 high by 800 wide gives 0.6,
		// where integer division would give 0.
		aspectRatio = (float)sourceTexture.getHeight() / sourceTexture.getWidth();
	}

	/**
	 * specifies the center of the effect affects
	 * <p>in texture coordinates of the undistorted image
	 */
	public void setCenter(float[] c) {
		// Stores the caller's array itself, so later changes to it show up on the next render.
		center = c;
	}

	/**
	 * Set the radius value
	 * <p>normally ranging from 0 to 0.5
	 * 
	 * @param radius in texture coordinates of the undistorted image
	 */
	public void setRadius(float radius) {
		// Clamps to [0, 0.5]. A NaN passes both tests.
		if (radius > 0.5f) {
			radius = 0.5f;
		} else if (radius < 0) {
			radius = 0;
		}
		this.radius = radius;
	}

	/**
	 * Set the refractive index.
	 */
	public void setRefractiveIndex(float r) {
		// Any value is accepted; no range is enforced.
		refractiveIndex = r;
	}

	/**
	 * Set SphereRefraction parameter
	 * 
	 * @param radius normally ranging from 0 to 0.5.
	 * @param refractiveIndex the refractive index
	 * @param center specifies the center of the effect affects,in texture coordinates of the undistorted image
	 */
	public void setSphereRefraction(float radius, float refractiveIndex, float[] center) {
		// setAspectRatio is called here because nothing else sets it automatically. It uses
		// whichever source texture is current.
		setRadius(radius);
		setRefractiveIndex(refractiveIndex);
		setCenter(center);
		setAspectRatio();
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
		// Refuses textures of another size and returns false. Because only same-sized textures
		// pass, the stored aspect ratio stays correct.
		if (newT.getWidth() != sourceTexture.getWidth() || newT.getHeight() != sourceTexture.getHeight()) {
			return false;
		} else {
			sourceTexture = newT;
			return true;
		}
	}
}
