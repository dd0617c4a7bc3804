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
import com.milarix.uiengine.shaders.UICrosshatchShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * OpenGL filter implemented to offer the crosshatch effect.
 * 
 */
public class UICrosshatchOGLFilter implements UIOGLFilter {
	
	/**
	 * Two triangles filling clip space, with texture coordinates 0..1 in the last two floats of
	 * each vertex.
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
	 * Holds the same value as crossHatchSpacing and is kept for getCrosshatch.
	 */
	private float crosshatch;
	
	/**
	 * Within 0.00006..0.006 once set, and 0 before.
	 */
	private float lineWidth;
	
	private float crossHatchSpacing;
	
	/**
	 * The constructor of the OpenGL filter - creating the object used to render,
	 * the secondary buffer and loading the right shader of each type to the shader program.
	 * @param originalTexture 	The Texture filtered (in session)
	 */
	public UICrosshatchOGLFilter(Texture originalTexture) {
		this.originalTexture = originalTexture;
		this.originalTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.frameBuffers = new FrameBuffer[1];
		// The size comes from the first texture and never changes, so updateOriginalTexture
		// compares against it.
		this.frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.originalTexture.getWidth(), this.originalTexture.getHeight(), false);
		this.shaderPrograms = new ShaderProgram[1];
		this.shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UICrosshatchShader());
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
	 * @return 	The value of crosshatch
	 */
	public float getCrosshatch() {
		return this.crosshatch;
	}
	
	/**
	 * @return 	The value of lineWidth
	 */
	public float getLineWidth() {
		return this.lineWidth;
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
		// Blending is off so each pass overwrites the buffer.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		this.shaderPrograms[0].begin();
		this.originalTexture.bind();
		this.shaderPrograms[0].setUniformi("u_texture", 0);
		// Spacing and line width both stay 0 until set, since the constructor assigns neither.
		this.shaderPrograms[0].setUniformf("u_crossHatchSpacing", this.crossHatchSpacing);
		this.shaderPrograms[0].setUniformf("u_lineWidth", this.lineWidth);
		this.mesh.setVertices(this.vertices);
		this.mesh.render(this.shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);
		this.shaderPrograms[0].end();
		this.frameBuffers[0].end();
	}
	
	/**
	 * To update the shader program with the new values of the filter.
	 * @param crosshatch 	 The value of crosshatch
	 * @param lineWidth 	 The value of lineWidth
	 */
	public void setCrosshatch(float crosshatch, float lineWidth) {
		// The two setters are independent, so their order does not matter.
		this.setCrosshatchSapcing(crosshatch);
		this.setLineWidth(lineWidth);
	}
	
	/**
	 * @param crosshatch 	The spacing of the crosshatch
	 */
	public void setCrosshatchSapcing(float crosshatch) {
		// The range is 0.0006..0.06, ten times the line width range. NaN passes through unchanged.
		if (crosshatch > 0.06f) {
			crosshatch = 0.06f;
		} else if (crosshatch < 0.0006f) {
			crosshatch = 0.0006f;
		}
		this.crosshatch = crosshatch;
		this.crossHatchSpacing = this.crosshatch;
	}
	
	/**
	 * @param lineWidth 	The value lineWidth
	 */
	public void setLineWidth(float lineWidth) {
		// The range is 0.00006..0.006, a tenth of the spacing range.
		if (lineWidth > 0.006f) {
			lineWidth = 0.006f;
		} else if (lineWidth < 0.00006f) {
			lineWidth = 0.00006f;
		}
		this.lineWidth = lineWidth;
	}
	
	/**
	 * Define the new texture to filter.
	 * @param texture 	The new texture to filter
	 * @return 			The boolean stating if the texture has been updated or not
	 */
	@Override
	public boolean updateOriginalTexture(Texture texture) {
		boolean ret = false;
		// Only a texture of equal width and height replaces the current one. Otherwise false is
		// returned.
		if ((texture.getWidth() == this.originalTexture.getWidth()) && (texture.getHeight() == this.originalTexture.getHeight())) {
			this.originalTexture = texture;
			ret = true;
		}
		return ret;
	}
}
