/*
 * Draws the source texture through a shader driven by the single float uniform u_gamma into an
 * offscreen RGBA4444 framebuffer the size of the source, and getTexture returns the result.
 * setGamma clamps and stores the value. onRender binds the framebuffer, shader and source, then
 * sends the value on every draw. gamma is 0 until setGamma runs, which is a value the setter never
 * produces itself. A replacement source is accepted only at the same size.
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
import com.milarix.uiengine.shaders.UIGammaShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIGammaOGLFilter implements UIOGLFilter
{

	private float gamma;

	/**
	 * Two triangles of x, y, z, u, v vertices cover clip space -1..1 and map texture coordinates
	 * 0..1 onto them.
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
	public UIGammaOGLFilter(Texture texture)
	{
		sourceTexture = texture;
		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture.getHeight(), false);

		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIGammaShader());

		// usage 1 = position, 16 = texture coordinates
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2,
				"a_texCoord0"));
	}

	@Override
	public void dispose()
	{
		// Only the framebuffer and the mesh are released here; the texture from getTexture is unusable
		// afterwards.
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
	 * 得到gamma
	 * 
	 * @return Returns the gamma.
	 */
	public float getGamma()
	{
		return gamma;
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

		// The viewport matches the framebuffer size, so the quad fills the output exactly.
		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());

		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();

		sourceTexture.bind();

		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformf("u_gamma", gamma);

		mesh.setVertices(quadVertices);

		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * 设置gamma
	 * 
	 * @param gamma The gamma to set.
	 */
	public void setGamma(float gamma)
	{
		// The value is clamped to 0.1..5, so zero and negative values never reach the shader
		// through this setter; for example, 0 becomes 0.1.
		if (gamma > 5)
		{
			gamma = 5;
		}
		else if (gamma < 0.1f)
		{
			gamma = 0.1f;
		}
		this.gamma = gamma;
	}

	@Override
	public boolean updateOriginalTexture(Texture texture)
	{
		boolean isUpdate = false;

		// A texture of a different size is refused with false, because the framebuffer keeps its
		// constructor size; the old source stays in use.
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
