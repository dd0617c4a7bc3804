/*
 * Blurs a texture on the GPU in two passes, horizontal then vertical, each drawn as a full-screen
 * quad into its own frame buffer. onRender renders the source texture into frameBuffers[0] with a
 * horizontal offset. It then renders that buffer's texture into frameBuffers[1] with a vertical
 * offset, and getTexture returns the second buffer's texture. Both buffers are sized to the source
 * at construction, so updateOriginalTexture only accepts textures of the same size.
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
import com.milarix.uiengine.shaders.UIBoxBlurShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIBoxBlurOGLFilter implements UIOGLFilter {
	private Texture sourceTexture;
	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaders;

	private Mesh mesh;

	/**
	 * Six vertices of x, y, z, u, v forming two triangles that cover clip space from -1 to 1 with
	 * texture coordinates 0 to 1, so each pass fills the whole frame buffer.
	 */
	private float[] vertices = { 1, 1, 0.0f, 1.0f, 1.0f, -1, 1, 0.0f, 0.0f, 1.0f, -1, -1, 0.0f, 0.0f, 0.0f, -1, -1,
			0.0f, 0.0f, 0.0f, 1, -1, 0.0f, 1.0f, 0.0f, 1, 1, 0.0f, 1.0f, 1.0f

	};

	/**
	 * Sample spacing in texels, kept within 0..2 by setBoxBlur.
	 */
	private float boxBlur;

	public float getBoxBlur() {
		return boxBlur;
	}

	public void setBoxBlur(float boxBlur) {
		// Out-of-range values are clamped, not rejected: 3.5 becomes 2 and -1 becomes 0.
		if (boxBlur > 2.0f) {
			boxBlur = 2.0f;
		} else if (boxBlur < 0.0f) {
			boxBlur = 0.0f;
		}
		this.boxBlur = boxBlur;
	}

	public UIBoxBlurOGLFilter(Texture sourceTexture) {
		this.sourceTexture = sourceTexture;
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[2];
		// RGBA4444 keeps 4 bits per channel, so the blurred output has coarser colour steps than
		// an 8-bit source.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(),
				this.sourceTexture.getHeight(), false);
		frameBuffers[1] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(),
				this.sourceTexture.getHeight(), false);

		shaders = new ShaderProgram[2];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIBoxBlurShader());
		shaders[1] = UIShaderUtil.getShaderProgram(new UIBoxBlurShader());

		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	@Override
	public Texture getTexture() {
		// Holds the blurred image only after onRender has run.
		return this.frameBuffers[1].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		frameBuffers[0].begin();
		Gdx.gl20.glViewport(0, 0, this.sourceTexture.getWidth(), this.sourceTexture.getHeight());
		// Blending is off so the shader output overwrites the frame buffer instead of mixing with
		// what was left there.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		this.sourceTexture.bind();
		shaders[0].setUniformi("u_texture", 0);
		// boxBlur is in texels, and dividing by the width gives texture units, e.g. 1.5 on a
		// 300-wide texture is 0.005.
		shaders[0].setUniformf("u_texelWidthOffset", boxBlur / this.sourceTexture.getWidth());
		shaders[0].setUniformf("u_texelHeightOffset", 0);
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		shaders[0].end();
		frameBuffers[0].end();

		frameBuffers[1].begin();
		Gdx.gl20.glViewport(0, 0, this.sourceTexture.getWidth(), this.sourceTexture.getHeight());
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[1].begin();
		// The second pass reads the horizontal result, so the two passes must run in this order.
		frameBuffers[0].getColorBufferTexture().bind();
		shaders[1].setUniformi("u_texture", 0);
		shaders[1].setUniformf("u_texelWidthOffset", 0);
		shaders[1].setUniformf("u_texelHeightOffset", boxBlur / this.sourceTexture.getHeight());
		mesh.setVertices(vertices);
		mesh.render(shaders[1], GL20.GL_TRIANGLES, 0, 6);
		shaders[1].end();
		frameBuffers[1].end();
	}

	@Override
	public void dispose() {
		// Frees the frame buffers and the mesh; neither the source texture nor the shader programs
		// are disposed here.
		if (this.frameBuffers != null) {
			frameBuffers[0].dispose();
			frameBuffers[0] = null;

			frameBuffers[1].dispose();
			frameBuffers[1] = null;
		}
		if (this.mesh != null) {
			mesh.dispose();
			mesh = null;
		}
	}

	@Override
	public boolean updateOriginalTexture(Texture sourceTexture) {
		// The frame buffers are never recreated, so a texture of a different size is refused with
		// false and the old source is kept.
		if (sourceTexture.getWidth() != this.sourceTexture.getWidth()
				|| sourceTexture.getHeight() != this.sourceTexture.getHeight()) {
			return false;
		} else {
			this.sourceTexture = sourceTexture;
			return true;
		}
	}
}
