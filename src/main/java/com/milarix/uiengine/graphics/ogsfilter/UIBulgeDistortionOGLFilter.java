/*
 * Applies a bulge distortion to a texture on the GPU in one pass. Radius, scale, centre and aspect
 * ratio are stored by the setters, together through setBulgeDistortion or one at a time. onRender
 * passes them as uniforms while drawing the source texture as a full-screen quad into one RGBA4444
 * frame buffer. getTexture returns that buffer's texture, and updateOriginalTexture accepts only
 * textures of the original size.
 */
package com.milarix.uiengine.graphics.ogsfilter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.shaders.UIBulgeDistortionShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIBulgeDistortionOGLFilter implements UIOGLFilter {
	private Texture sourceTexture;
	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaders;

	private Mesh mesh;

	/**
	 * Two triangles over clip space -1..1; each vertex is x, y, z then u, v in 0..1.
	 */
	private float[] vertices = { 1, 1, 0.0f, 1.0f, 1.0f, -1, 1, 0.0f, 0.0f, 1.0f, -1, -1, 0.0f, 0.0f, 0.0f, -1, -1,
			0.0f, 0.0f, 0.0f, 1, -1, 0.0f, 1.0f, 0.0f, 1, 1, 0.0f, 1.0f, 1.0f

	};

	/**
	 * Clamped to 0..1 by setRadius.
	 */
	private float radius;
	/**
	 * Clamped to -1..1 by setScale; unlike radius, it may be negative.
	 */
	private float scale;
	/**
	 * Held by reference, not copied, so later changes to the caller's array show up on the next
	 * render.
	 */
	private float[] center;
	/**
	 * Height divided by width, e.g. 480 / 640 = 0.75; stays 0 until setAspectRatio runs.
	 */
	private float aspectRatio;

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		if (radius > 1.0f) {
			this.radius = 1.0f;
		} else if (radius < 0.0f) {
			this.radius = 0.0f;
		} else {
			this.radius = radius;
		}
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		if (scale > 1.0f) {
			this.scale = 1.0f;
		} else if (scale < -1.0f) {
			this.scale = -1.0f;
		} else {
			this.scale = scale;
		}
	}

	public void setAspectRatio() {
		// Casting to float before dividing avoids integer division, which would give 0 for any
		// texture wider than it is tall.
		aspectRatio = (float) this.sourceTexture.getHeight() / this.sourceTexture.getWidth();
	}

	public void setCenter(float[] center) {
		this.center = center;
	}

	/**
	 * Sets every value onRender uploads, including the aspect ratio of the current source.
	 */
	public void setBulgeDistortion(float radius, float scale, float[] center) {
		this.setRadius(radius);
		this.setScale(scale);
		this.setCenter(center);
		this.setAspectRatio();
	}

	public UIBulgeDistortionOGLFilter(Texture sourceTexture) {
		this.sourceTexture = sourceTexture;
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(),
				this.sourceTexture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIBulgeDistortionShader());

		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	@Override
	public Texture getTexture() {
		return this.frameBuffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		frameBuffers[0].begin();
		Gdx.gl20.glViewport(0, 0, this.sourceTexture.getWidth(), this.sourceTexture.getHeight());
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		this.sourceTexture.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniformf("u_radius", radius);
		shaders[0].setUniformf("u_scale", scale);
		// Only the first two values of center are uploaded.
		shaders[0].setUniform2fv("u_center", center, 0, 2);
		shaders[0].setUniformf("u_aspectRatio", aspectRatio);
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		shaders[0].end();
		frameBuffers[0].end();
	}

	@Override
	public void dispose() {
		if (this.frameBuffers != null) {
			for (FrameBuffer fb : frameBuffers) {
				fb.dispose();
			}
		}
		if (this.mesh != null) {
			mesh.dispose();
		}
	}

	@Override
	public boolean updateOriginalTexture(Texture sourceTexture) {
		// Refusing other sizes keeps the frame buffer and the stored aspect ratio valid for the
		// new source.
		if (sourceTexture.getWidth() != this.sourceTexture.getWidth()
				|| sourceTexture.getHeight() != this.sourceTexture.getHeight()) {
			return false;
		} else {
			this.sourceTexture = sourceTexture;
			return true;
		}
	}
}
