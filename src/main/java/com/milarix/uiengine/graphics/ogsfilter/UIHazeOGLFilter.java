/*
 * Draws the source once through the UIHazeShader program into a single same-sized framebuffer,
 * driven by one clamped haze value that is sent as two uniforms. setHaze stores the value,
 * onRender uploads it and getTexture returns the result.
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
import com.milarix.uiengine.shaders.UIHazeShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIHazeOGLFilter implements UIOGLFilter {
	private Texture sourceTexture;
	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaders;
	/**
	 * Within [-0.3, 0.3] once set through setHaze, and 0 by default.
	 */
	private float haze;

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

	public UIHazeOGLFilter(Texture sourceTexture) {
		this.sourceTexture = sourceTexture;
		// Linear filtering is applied only to the texture given here, not to textures accepted
		// later.
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(), this.sourceTexture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIHazeShader());

		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, 
				new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
	}
	
	@Override
	public void dispose() {
		// Disposes each framebuffer and the mesh. The array keeps its references.
		if(frameBuffers != null) {
			for(FrameBuffer frameBuffer : frameBuffers) {
				frameBuffer.dispose();
			}
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}

	public float getHaze() {
		return haze;
	}
		
	@Override
	public Texture getTexture() {
		return frameBuffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		frameBuffers[0].begin();
		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
        // Blending is disabled so the output overwrites rather than mixes.
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		{
			sourceTexture.bind();
			shaders[0].setUniformi("u_texture", 0);
			// The same haze value feeds both u_distance and u_slope, so the two cannot differ.
			shaders[0].setUniformf("u_distance", haze);
			shaders[0].setUniformf("u_slope", haze);

			mesh.setVertices(vertices);
			mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		}
		shaders[0].end();
		frameBuffers[0].end();
	}

	/**
	 * Clamps symmetrically, so 0.5 becomes 0.3, -1 becomes -0.3 and 0.1 is kept.
	 */
	public void setHaze(float haze) {
		if(haze > 0.3f) {
			haze = 0.3f;
		} else if(haze < -0.3f) {
			haze = -0.3f;
		}

		this.haze = haze;
	}

	@Override
	public boolean updateOriginalTexture(Texture sourceTexture) {
		// Only same-sized textures are accepted, matching the framebuffer built in the
		// constructor. Otherwise the old source stays and false is returned.
		if (sourceTexture.getWidth() != this.sourceTexture.getWidth()
				|| sourceTexture.getHeight() != this.sourceTexture.getHeight()) {
			return false;
		}
		
		this.sourceTexture = sourceTexture;

		return true;
	}
}
