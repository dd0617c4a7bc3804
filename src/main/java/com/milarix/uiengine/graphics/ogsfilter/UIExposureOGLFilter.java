/*
 * Draws the source texture through a shader with a single float uniform, u_exposure, into an
 * offscreen RGBA4444 framebuffer the size of the source, and getTexture returns the result.
 * setExposure stores a clamped value, and onRender sends it on every draw, so a change shows on
 * the next render. updateOriginalTexture replaces the source only with a texture of the same size,
 * because the framebuffer keeps its first dimensions.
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
import com.milarix.uiengine.shaders.UIExposureShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIExposureOGLFilter implements UIOGLFilter
{

	private float exposure;

	/**
	 * Each of the six vertices holds x, y, z, u, v. Together they form two triangles spanning clip
	 * space from -1 to 1 with texture coordinates 0 to 1, so the source covers the framebuffer
	 * exactly.
	 */
	private float quadVertices[] = new float[] { 1, 1, 0, 1, 1, -1, 1, 0f, 0f, 1, -1, -1, 0f, 0f, 0f, -1, -1, 0f, 0f, 0f, 1, -1, 0, 1f, 0, 1, 1, 0, 1f, 1f };

	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaderPrograms;
	private Mesh mesh;

	private Texture sourceTexture;


	/**
	 * 构造函数
	 * 
	 * @param texture 原始纹理
	 */
	public UIExposureOGLFilter(Texture texture)
	{
		sourceTexture = texture;
		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture.getHeight(), false);

		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIExposureShader());

		// usage 1 = position, 16 = texture coordinates
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2,
				"a_texCoord0"));
	}

	@Override
	public void dispose()
	{
		if (frameBuffers != null)
		{
			for (FrameBuffer frameBuffer : frameBuffers)
			{
				frameBuffer.dispose();
			}
		}
		if (mesh != null)
		{
			mesh.dispose();
		}
	}

	/**
	 * 得到exposure
	 * 
	 * @return Returns the exposure.
	 */
	public float getExposure()
	{
		return exposure;
	}

	@Override
	public Texture getTexture()
	{
		return frameBuffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender()
	{
		frameBuffers[0].begin();

		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());

		// Blending is disabled so the draw overwrites the framebuffer instead of blending with its
		// earlier contents.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();

		sourceTexture.bind();

		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformf("u_exposure", exposure);

		mesh.setVertices(quadVertices);

		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * 设置exposure
	 * 
	 * @param exposure the exposure to set
	 */
	public void setExposure(float exposure)
	{
		// The value is clamped to -2.5..2.5, so for example 3 is stored as 2.5. Until this setter
		// is called, exposure is 0.
		if (exposure > 2.5f)
		{
			exposure = 2.5f;
		}
		else if (exposure < -2.5f)
		{
			exposure = -2.5f;
		}
		this.exposure = exposure;
	}

	@Override
	public boolean updateOriginalTexture(Texture texture)
	{
		boolean isUpdate = false;

		// The size must match the framebuffer built in the constructor. On a mismatch the old
		// source is kept and false is returned.
		if (texture.getWidth() != sourceTexture.getWidth() || texture.getHeight() != sourceTexture.getHeight())
		{
			isUpdate = false;
		}
		else
		{
			sourceTexture = texture;
			isUpdate = true;
		}

		return isUpdate;
	}
}
