package com.milarix.uiengine.graphics.ogsfilter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.shaders.UIEdgeDetectionAlphaShader;
import com.milarix.uiengine.shaders.UIEdgeDetectionBlueShader;
import com.milarix.uiengine.shaders.UIEdgeDetectionGreenShader;
import com.milarix.uiengine.shaders.UIEdgeDetectionShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * OpenGL filter implemented to offer the edge detection effect.
 * 
 */
public class UIEdgeDetectionOGLFilter implements UIOGLFilter {

	/**
	 * Null means no cover. onRender then sets u_enableCover to 0 and binds nothing on unit 1.
	 */
	private Texture coverTexture;

	/**
	 * Different types of the shader that can be used with the edge detection
	 * effect
	 * 
	 */
	public enum ShaderType
	{
		/** Enable the Red channel */
		RED,
		/** Enable the Green channel */
		GREEN,
		/** Enable the Blue channel */
		BLUE,
		/** Enable the Alpha channel */
		ALPHA
	}

	/** The Texture filtered */
	private Texture originalTexture;
	/** To render the sprite in a secondary buffer */
	private FrameBuffer frameBuffers[];
	/** Shader program used for different renderers */
	private ShaderProgram shaderPrograms[];
	/** Object used to render the sprite */
	private Mesh mesh;

	/**
	 * Scales the texel step in onRender. setLineSize keeps it within 0..5.
	 */
	private float lineSize = 1.0f;

	/**
	 * Opaque white by default.
	 */
	private Color lineColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);

	/**
	 * The same quad as the other filters as a flat list: 6 vertices of x, y, z, u, v.
	 */
	private float[] vertices = new float[] { 1, 1, 0, 1, 1, -1, 1, 0, 0, 1, -1, -1, 0, 0, 0, -1, -1, 0, 0, 0, 1, -1, 0,
			1, 0, 1, 1, 0, 1, 1 };

	/**
	 * The constructor of the OpenGL filter - creating the object used to
	 * render, the secondary buffer and loading the red shader to the shader
	 * program.
	 * 
	 * @param originalTexture
	 *            The Texture filtered (in session)
	 */
	public UIEdgeDetectionOGLFilter(Texture originalTexture) {
        this.coverTexture = null;
		this.initialize(originalTexture, ShaderType.RED);
	}

	/**
	 * The constructor of the OpenGL filter - creating the object used to
	 * render, the secondary buffer and loading the red shader to the shader
	 * program.
	 *
	 * @param originalTexture
	 *            The Texture filtered (in session)
	 *
	 * @param coverTexture
	 *            The cover texture, or null for none
	 */
    public UIEdgeDetectionOGLFilter(Texture originalTexture, Texture coverTexture){
        this.coverTexture = coverTexture;
        this.initialize(originalTexture, ShaderType.RED);
    }

	/**
	 * The constructor of the OpenGL filter - creating the object used to
	 * render, the secondary buffer and loading the shader of the given type
	 * to the shader program.
	 *
	 * @param originalTexture
	 *            The Texture filtered (in session)
	 *
	 * @param coverTexture
	 *            The cover texture, or null for none
	 *
	 * @param shaderType
	 *            the type of the shader
	 */
	public UIEdgeDetectionOGLFilter(Texture originalTexture, Texture coverTexture, ShaderType shaderType) {
		this.coverTexture = coverTexture;
		this.initialize(originalTexture, shaderType);
	}
	
	/**
	 * The constructor of the OpenGL filter - creating the object used to
	 * render, the secondary buffer and loading the shader of the given type
	 * to the shader program.
	 *
	 * @param originalTexture
	 *            The Texture filtered (in session)
	 *
	 *
	 * @param shaderType
	 *            the type of the shader
	 */
	public UIEdgeDetectionOGLFilter(Texture originalTexture, ShaderType shaderType) {
        this.coverTexture = null;
		this.initialize(originalTexture, shaderType);
	}

	/**
	 * A null type throws NullPointerException at the switch. A constant with no case returns null.
	 */
	private ShaderProgram createShaderProgram(ShaderType type) {
		ShaderProgram ret = null;
		switch (type)
		{
		case RED:
			ret = UIShaderUtil.getShaderProgram(new UIEdgeDetectionShader());
			break;
		case GREEN:
			ret = UIShaderUtil.getShaderProgram(new UIEdgeDetectionGreenShader());
			break;
		case BLUE:
			ret = UIShaderUtil.getShaderProgram(new UIEdgeDetectionBlueShader());
			break;
		case ALPHA:
			ret = UIShaderUtil.getShaderProgram(new UIEdgeDetectionAlphaShader());
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * All constructors go through here. The frame buffer takes the size of this texture and keeps
	 * it.
	 */
	private void initialize(Texture originalTexture, ShaderType type) {
		this.originalTexture = originalTexture;
		this.originalTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.frameBuffers = new FrameBuffer[1];
		this.frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.originalTexture.getWidth(),
				this.originalTexture.getHeight(), false);
		this.shaderPrograms = new ShaderProgram[1];
		this.shaderPrograms[0] = this.createShaderProgram(type);
		// Usage 1 is position (3 floats) and 16 is texture coordinates (2 floats), matching the
		// 5-float vertices.
		this.mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position,
				3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	/**
	 * Dispose and release the memory used in each assets
	 */
	@Override
	public void dispose() {
		if (this.frameBuffers != null) {
			for (FrameBuffer buffer : this.frameBuffers) {
				// Disposing the frame buffer also releases the texture handed out by getTexture.
				buffer.dispose();
			}
		}
		if (this.mesh != null) {
			this.mesh.dispose();
		}
	}

	/**
	 * @return The value of lineSize
	 */
	public float getLineSize() {
		return this.lineSize;
	}

	/**
	 * @return The texture currently valid
	 */
	@Override
	public Texture getTexture() {
		return this.frameBuffers[0].getColorBufferTexture();
	}

	/**
	 * @return Get the line color
	 */
	public Color getmLineColor() {
		// Returns the stored object itself, so changing it changes the next render.
		return this.lineColor;
	}

	/**
	 * This method is called at each render step which will render the sprite
	 * with the right shaders.
	 */
	@Override
	public void onRender() {
		this.frameBuffers[0].begin();
		// The viewport equals the buffer size so the quad fills it.
		Gdx.gl20.glViewport(0, 0, this.originalTexture.getWidth(),
				this.originalTexture.getHeight());
		// Blending is off so the output replaces the buffer.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		this.shaderPrograms[0].begin();
        // The cover goes on unit 1 before the original goes on unit 0, so unit 0 is the active
        // unit afterwards.
        if (this.coverTexture != null) {
            this.shaderPrograms[0].setUniformi("u_enableCover", 1);
            this.coverTexture.bind(1);
            this.shaderPrograms[0].setUniformi("u_coverTexture", 1);
        } else {
            this.shaderPrograms[0].setUniformi("u_enableCover", 0);
        }
		// The explicit unit 0 matches the u_texture sampler below.
		this.originalTexture.bind(0);
		this.shaderPrograms[0].setUniformi("u_texture", 0);
		// Line size in texels is turned into texture coordinates. Example: size 2 on a 512 by 256
		// texture gives 2/512 = 0.00390625 and 2/256 = 0.0078125.
		this.shaderPrograms[0].setUniformf("texelWidth", this.lineSize / this.originalTexture.getWidth());
		this.shaderPrograms[0].setUniformf("texelHeight", this.lineSize / this.originalTexture.getHeight());
		this.shaderPrograms[0].setUniformf("u_lineColor", this.lineColor);

		this.mesh.setVertices(this.vertices);
		this.mesh.render(this.shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);
		this.shaderPrograms[0].end();
		this.frameBuffers[0].end();

	}

    /**
     * @param lineWidth The value of lineWidth
     */public void setLineSize(float lineWidth) {
        // The range is 0..5, and 0 gives a zero step. NaN is stored unchanged.
        if (lineWidth > 5) {
            lineWidth = 5;
        } else if (lineWidth < 0) {
            lineWidth = 0;
        }
        this.lineSize = lineWidth;
    }

	/**
	 * @param color
	 *            The color of the line
	 */
	public void setmLineColor(Color color) {
		// Stored by reference, and null is accepted here.
		this.lineColor = color;
	}

	/**
	 * Define the new texture to filter.
	 * 
	 * @param texture
	 *            The new texture to filter
	 * @return The boolean stating if the texture has been updated or not
	 */
	@Override
	public boolean updateOriginalTexture(Texture texture) {
		boolean ret = false;
		// Only a texture with the same width and height as the current one is taken, because the
		// frame buffer keeps its first size.
		if ((texture.getWidth() == this.originalTexture.getWidth()) && (texture.getHeight() == this.originalTexture.getHeight())) {
			this.originalTexture = texture;
			ret = true;
		}
		return ret;
	}
}
