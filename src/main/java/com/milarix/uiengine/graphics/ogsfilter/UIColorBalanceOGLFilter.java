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
import com.milarix.uiengine.shaders.UIColorBalanceShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * OpenGL filter implemented to offer the color balance effect.
 * 
 */
public class UIColorBalanceOGLFilter implements UIOGLFilter {
	
	/**
	 * Two triangles covering clip space from -1 to 1. Each vertex has five floats: x, y, z, then
	 * u, v from 0 to 1. The whole texture maps onto the whole frame buffer.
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
	private FrameBuffer[] frameBuffers;
	/** Shader program used for different renderers */
	private ShaderProgram[] shaderPrograms;
	
	/**
	 * Last midtones value after clamping to 0..1. It stays 0 until setMidtonesShift is called.
	 */
	private float colorBalance;
	
	private float[] shadowsShift;
	
	private float[] midtonesShift;
	
	private float[] highlightsShift;
	
	/**
	 * Always 0 or 1, because setPreseveLuminosity normalizes any non-zero input to 1.
	 */
	private int preserveLuminosity;
	
	/**
	 * The constructor of the OpenGL filter - creating the object used to render,
	 * the secondary buffer and loading the right shader of each type to the shader program.
	 * @param originalTexture 	The Texture filtered (in session)
	 */
	public UIColorBalanceOGLFilter(Texture originalTexture) {
		this.originalTexture = originalTexture;
		this.originalTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.frameBuffers = new FrameBuffer[1];
		// RGBA4444 stores 4 bits per channel, so each output channel has 16 levels. The buffer
		// size is fixed here, which is why updateOriginalTexture rejects other sizes.
		this.frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.originalTexture.getWidth(), this.originalTexture.getHeight(), false);
		this.shaderPrograms = new ShaderProgram[1];
		this.shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIColorBalanceShader());
		// Usage 1 is libgdx Position (3 floats) and 16 is TextureCoordinates (2 floats), matching
		// the 5-float stride of vertices.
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
		this.mesh.dispose();
	}
	
	/**
	 * @return 	The value of color balance
	 */
	public float getColorBalance() {
		return this.colorBalance;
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
		// The viewport matches the buffer size so the quad covers every pixel of it.
		Gdx.gl20.glViewport(0, 0, this.originalTexture.getWidth(), this.originalTexture.getHeight());
		// With blending off, each render replaces the previous output instead of mixing with it.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		this.shaderPrograms[0].begin();
		this.originalTexture.bind();
		// The sampler reads unit 0, which matches bind() only while unit 0 is the active unit.
		this.shaderPrograms[0].setUniformi("u_texture", 0);
		this.shaderPrograms[0].setUniform3fv("u_shadowsShift", this.shadowsShift, 0, 3);
		this.shaderPrograms[0].setUniform3fv("u_midtonesShift", this.midtonesShift, 0, 3);
		this.shaderPrograms[0].setUniform3fv("u_highlightsShift", this.highlightsShift, 0, 3);
		this.shaderPrograms[0].setUniformi("u_preserveLuminosity", this.preserveLuminosity);
		this.mesh.setVertices(this.vertices);
		this.mesh.render(this.shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);
		this.shaderPrograms[0].end();
		this.frameBuffers[0].end();
	}
	
	/**
	 * To update the shader program with the new values of the color balance's filter.
	 * @param shadows 				The array of 3 elements containing shadows shift values
	 * @param midtones 				The array of 3 elements containing midtones shift values
	 * @param highlights 			The array of 3 elements containing highlights shift values
	 * @param preseveLuminosity 	Define if the luminosity need to be preserved or not
	 */
	public void setColorBalance(float[] shadows, float[] midtones, float[] highlights, int preseveLuminosity) {
		// The arrays are kept by reference, not copied. Later changes by the caller, or by
		// setMidtonesShift, show up at the next render.
		this.shadowsShift = shadows;
		this.midtonesShift = midtones;
		this.highlightsShift = highlights;
		this.setPreseveLuminosity(preseveLuminosity);
	}
	
	/**
	 * @param midtonesshift 	The value of shift for midtones
	 */
	public void setMidtonesShift(float midtonesshift) {
		// NaN fails both comparisons and is stored unchanged.
		if (midtonesshift > 1.0f) {
			midtonesshift = 1.0f;
		} else if (midtonesshift < 0.0f) {
			midtonesshift = 0.0f;
		}
		this.colorBalance = midtonesshift;
		// This writes into the array given to setColorBalance, which must already be set and hold
		// at least 3 elements. Example: 0.6 gives 0.6, 0.3, 0.2.
		this.midtonesShift[0] = this.colorBalance;
		this.midtonesShift[1] = this.colorBalance / 2;
		this.midtonesShift[2] = this.colorBalance / 3;
	}
	
	/**
	 * @param preseveLuminosity 	Non-zero to preserve the luminosity; stored as 0 or 1
	 */
	public void setPreseveLuminosity(int preseveLuminosity) {
		this.preserveLuminosity = preseveLuminosity != 0 ? 1 : 0;
	}
	
	/**
	 * @param shadows 		The array of 3 elements containing shadows shift values
	 */
	public void setShadowsShift(float[] shadows) {
		this.shadowsShift = shadows;
	}
	
	/**
	 * Define the new texture to filter.
	 * @param texture 	The new texture to filter
	 * @return 			The boolean stating if the texture has been updated or not
	 */
	@Override
	public boolean updateOriginalTexture(Texture texture) {
		boolean ret = false;
		// Only a texture of the same size is accepted, since the frame buffer was sized from the
		// first one. Otherwise the old texture stays and false is returned.
		if ((texture.getWidth() == this.originalTexture.getWidth()) && (texture.getHeight() == this.originalTexture.getHeight())) {
			this.originalTexture = texture;
			ret = true;
		}
		return ret;
	}
}
