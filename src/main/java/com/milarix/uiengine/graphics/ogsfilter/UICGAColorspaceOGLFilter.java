/*
 * Renders a texture through the UICGAColorspaceShader on the GPU in one pass and has no adjustable
 * parameters. onRender draws the source as a full-screen quad into a single RGBA4444 frame buffer
 * with blending off. getTexture returns that buffer's texture, which holds the result only after
 * onRender has run. Textures given to updateOriginalTexture must match the original size because
 * the frame buffer is never recreated.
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
import com.milarix.uiengine.shaders.UICGAColorspaceShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UICGAColorspaceOGLFilter implements UIOGLFilter {
	private Texture sourceTexture;
	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaders;

	private Mesh mesh;

	/**
	 * Two triangles covering clip space -1..1, each vertex x, y, z then u, v in 0..1, so the quad
	 * fills the frame buffer.
	 */
	private float[] vertices = { 1, 1, 0.0f, 1.0f, 1.0f, -1, 1, 0.0f, 0.0f, 1.0f, -1, -1, 0.0f, 0.0f, 0.0f, -1, -1,
			0.0f, 0.0f, 0.0f, 1, -1, 0.0f, 1.0f, 0.0f, 1, 1, 0.0f, 1.0f, 1.0f

	};

	public UICGAColorspaceOGLFilter(Texture sourceTexture) {
		this.sourceTexture = sourceTexture;
		// Linear filtering on the source makes the shader's samples interpolate between texels.
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(),
				this.sourceTexture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UICGAColorspaceShader());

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
		// Blending is disabled so the output replaces the buffer contents.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		this.sourceTexture.bind();
		shaders[0].setUniformi("u_texture", 0);
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		shaders[0].end();
		frameBuffers[0].end();
	}

	@Override
	public void dispose() {
		// Frees the frame buffer and the mesh; neither the source texture nor the shader program
		// is disposed here.
		if (this.frameBuffers != null) {
			for (FrameBuffer fb : frameBuffers) {
				fb.dispose();
			}
		}
		if (this.mesh != null) {
			this.mesh.dispose();
		}
	}

	@Override
	public boolean updateOriginalTexture(Texture sourceTexture) {
		// A size mismatch returns false and the previous source stays in use.
		if (sourceTexture.getWidth() != this.sourceTexture.getWidth()
				|| sourceTexture.getHeight() != this.sourceTexture.getHeight()) {
			return false;
		} else {
			this.sourceTexture = sourceTexture;
			return true;
		}
	}

}
