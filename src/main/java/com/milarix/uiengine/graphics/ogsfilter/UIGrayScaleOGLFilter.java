/*
 * Draws the source once through the UIGrayScaleShader program into a single framebuffer of the
 * same size, with no parameters beyond the texture. getTexture returns the result.
 */
package com.milarix.uiengine.graphics.ogsfilter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.milarix.uiengine.shaders.UIGrayScaleShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIGrayScaleOGLFilter implements UIOGLFilter {
	private Texture sourceTexture;
	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaders;

	// Interleaved x, y, z, u, v.
	private float[] vertices = new float[] {
		 1.0f,  1.0f, 0.0f, 1.0f, 1.0f,
		-1.0f,  1.0f, 0.0f, 0.0f, 1.0f,
		-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
		-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
		 1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
		 1.0f,  1.0f, 0.0f, 1.0f, 1.0f
	};
	
	private Mesh mesh;

	public UIGrayScaleOGLFilter(Texture sourceTexture) {
		this.sourceTexture = sourceTexture;
		// Linear filtering is set only here, so textures swapped in later keep their own filter.
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		frameBuffers = new FrameBuffer[1];
		// RGBA4444 output sized from the source. This size is what updateOriginalTexture later
		// requires.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(), this.sourceTexture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIGrayScaleShader());

		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, 
				new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
	}

	@Override
	public void dispose() {
		// Frees every framebuffer and the mesh but leaves the array entries in place.
		if(frameBuffers != null) {
			for(FrameBuffer frameBuffer : frameBuffers) {
				frameBuffer.dispose();
			}
		}		
		if (mesh != null) {
			mesh.dispose();
		}
	}
	
	@Override
	public Texture getTexture() {
		return frameBuffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		frameBuffers[0].begin();
		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
        // Blending is off so the draw fully replaces the framebuffer contents.
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		{
			sourceTexture.bind();
			shaders[0].setUniformi("u_texture", 0);

			// Uploads the quad on every render. Its positions cover clip space and its u, v run 0
			// to 1, so the whole source maps onto the whole output.
			mesh.setVertices(vertices);
			mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		}
		shaders[0].end();
		frameBuffers[0].end();
	}

	@Override
	public boolean updateOriginalTexture(Texture sourceTexture) {
		// A texture of a different size is refused and the current source kept, because the
		// framebuffer cannot be resized.
		if (sourceTexture.getWidth() != this.sourceTexture.getWidth()
				|| sourceTexture.getHeight() != this.sourceTexture.getHeight()) {
			return false;
		}
		
		this.sourceTexture = sourceTexture;

		return true;
	}
}
