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
import com.milarix.uiengine.shaders.UIContrastShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * OpenGL filter implemented to offer the contrast effect.
 * 
 */
public class UIContrastOGLFilter implements UIOGLFilter {
	
	/**
	 * Full-screen quad with the same layout as the other filters: position x, y, z, then texture
	 * u, v.
	 */
	private float[] vertices = new float[] {
		     1,    1, 0, 1, 1,
		    -1,    1, 0, 0, 1,
		    -1,   -1, 0, 0, 0,
		    -1,   -1, 0, 0, 0,
		     1,   -1, 0, 1, 0,
		     1,    1, 0, 1, 1
	};
	
	/** The Texture filtered */
	private Texture originalTexture;
	/** Object used to render the sprite */
	private Mesh mesh;
	/** To render the sprite in a secondary buffer */
	private FrameBuffer frameBuffers[];
	/** Shader program used for different renderers */
	private ShaderProgram shaderPrograms[];
	
	/**
	 * Stays 0 until setContrast is called, and within 0..4 after it unless NaN is given.
	 */
	private float contrast;
	
	/**
	 * The constructor of the OpenGL filter - creating the object used to render,
	 * the secondary buffer and loading the right shader of each type to the shader program.
	 * @param originalTexture 	The Texture filtered (in session)
	 */
	public UIContrastOGLFilter(Texture originalTexture) {
		this.originalTexture = originalTexture;
		this.originalTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.frameBuffers = new FrameBuffer[1];
		// The buffer keeps the size of the first texture. RGBA4444 keeps 4 bits per channel.
		this.frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.originalTexture.getWidth(), this.originalTexture.getHeight(), false);
		this.shaderPrograms = new ShaderProgram[1];
		this.shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIContrastShader());
		// Usage 1 is position (3 floats) and 16 is texture coordinates (2 floats), matching the
		// 5-float vertices.
		this.mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}
	
	/**
	 * Dispose and release the memory used in each assets
	 */
	@Override
	public void dispose() {
		if (this.frameBuffers != null) {
			for (FrameBuffer buffer: this.frameBuffers) {
				// Disposing the frame buffer also releases the texture returned by getTexture.
				buffer.dispose();
			}
		}
		if (this.mesh != null) {
			this.mesh.dispose();
		}
	}
	
	/**
	 * @return 	The value of the contrast
	 */
	public float getContrast() {
		return this.contrast;
	}
	
	/**
	 * @return 	The texture currently valid
	 */
	@Override
	public Texture getTexture() {
		return this.frameBuffers[0].getColorBufferTexture();
	}
	
	/**
	 * This method is called at each render step which will render the sprite with the right shaders.
	 */
	@Override
	public void onRender() {
		this.frameBuffers[0].begin();
		// The viewport equals the buffer size so the quad fills it.
		Gdx.gl20.glViewport(0, 0, this.originalTexture.getWidth(), this.originalTexture.getHeight());
		// Blending is off so the output overwrites the buffer.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		this.shaderPrograms[0].begin();
		this.originalTexture.bind();
		this.shaderPrograms[0].setUniformi("u_texture", 0);
		this.shaderPrograms[0].setUniformf("u_contrast", this.contrast);
		this.mesh.setVertices(this.vertices);
		this.mesh.render(this.shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);
		this.shaderPrograms[0].end();
		this.frameBuffers[0].end();
	}
	
	/**
	 * To set the contrast of the filter, clamped between 0 and 4.
	 */
	public void setContrast(float contrast) {
		// The range is 0..4. NaN fails both tests and reaches the else branch unchanged.
		if (contrast > 4.0f) {
			this.contrast = 4.0f;
		} else if (contrast < 0.0f) {
			this.contrast = 0.0f;
		} else {
			this.contrast = contrast;
		}
	}
	/**
	 * Define the new texture to filter.
	 * @param texture 	The new texture to filter
	 * @return 			The boolean stating if the texture has been updated or not
	 */
	@Override
	public boolean updateOriginalTexture(Texture texture) {
		boolean ret = false;
		// Textures of another size are rejected because the frame buffer keeps its first size. In
		// that case false is returned and the old texture is kept.
		if ((texture.getWidth() == this.originalTexture.getWidth()) && (texture.getHeight() == this.originalTexture.getHeight())) {
			this.originalTexture = texture;
			ret = true;
		}
		return ret;
	}
}
