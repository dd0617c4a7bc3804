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
import com.milarix.uiengine.shaders.UIDilation2Shader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * OpenGL filter implemented to offer the dilation effect along the horizontal axis.
 * 
 */
public class UIDilation2OGLFilter implements UIOGLFilter {
	
	/**
	 * Two triangles across clip space, five floats per vertex: position, then texture coordinates.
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
	 * Offset in texels, stored as given with no clamping.
	 */
	private float dilation;
	
	/**
	 * The constructor of the OpenGL filter - creating the object used to render,
	 * the secondary buffer and loading the right shader of each type to the shader program.
	 * @param originalTexture 	The Texture filtered (in session)
	 */
	public UIDilation2OGLFilter(Texture originalTexture) {
		this.originalTexture = originalTexture;
		this.originalTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.frameBuffers = new FrameBuffer[1];
		// The buffer takes the size of the first texture, which later textures must match.
		this.frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.originalTexture.getWidth(), this.originalTexture.getHeight(), false);
		this.shaderPrograms = new ShaderProgram[1];
		this.shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIDilation2Shader());
		this.mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}
	
	/**
	 * Dispose and release the memory used in each assets
	 */
	@Override
	public void dispose() {
		if (this.frameBuffers != null) {
			for (FrameBuffer buffer: this.frameBuffers) {
				buffer.dispose();
			}
		}
		if (this.mesh != null) {
			this.mesh.dispose();
		}
	}
	
	/**
	 * @return 	The value of dilation
	 */
	public float getDilation() {
		return this.dilation;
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
		Gdx.gl20.glViewport(0, 0, this.originalTexture.getWidth(), this.originalTexture.getHeight());
		// With blending off, the new output does not mix with the old.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		this.shaderPrograms[0].begin();
		this.originalTexture.bind();
		this.shaderPrograms[0].setUniformi("u_texture", 0);
		// Texel count divided by width gives the step in texture coordinates. Example: 3 on a
		// 300-wide texture gives 0.01.
		this.shaderPrograms[0].setUniformf("u_texelWidthOffset", this.dilation / this.originalTexture.getWidth());
		// The vertical offset is always 0, so only horizontal neighbours are used.
		this.shaderPrograms[0].setUniformf("u_texelHeightOffset", 0.0f);
		this.mesh.setVertices(this.vertices);
		this.mesh.render(this.shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);
		this.shaderPrograms[0].end();
		this.frameBuffers[0].end();
	}
	
	/**
	 * To update the shader program with the new values of the filter.
	 * @param dilation 	 The value of dilation
	 */
	public void setDilation(float dilation) {
		this.dilation = dilation;
	}
	
	/**
	 * Define the new texture to filter.
	 * @param texture 	The new texture to filter
	 * @return 			The boolean stating if the texture has been updated or not
	 */
	@Override
	public boolean updateOriginalTexture(Texture texture) {
		boolean ret = false;
		// Accepts only a texture of the same size as the current one. A mismatch leaves it
		// unchanged and returns false.
		if ((texture.getWidth() == this.originalTexture.getWidth()) && (texture.getHeight() == this.originalTexture.getHeight())) {
			this.originalTexture = texture;
			ret = true;
		}
		return ret;
	}
}
