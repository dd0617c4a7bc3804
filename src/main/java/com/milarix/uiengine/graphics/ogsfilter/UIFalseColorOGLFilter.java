/*
 * Draws the source texture through a shader that takes two colour vectors, u_firstColor and
 * u_secondColor, into an offscreen RGBA4444 framebuffer the size of the source, and getTexture
 * returns the result. Both arrays start as null and every onRender reads them, so setFalseColor
 * must come before the first render. The arrays are stored by reference, so changing their
 * contents later alters the next render without another call. A replacement source must have the
 * same size as the framebuffer.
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
import com.milarix.uiengine.shaders.UIFalseColorShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIFalseColorOGLFilter implements UIOGLFilter
{

	private float[] firstColor;
	private float[] secondColor;

	/**
	 * Two triangles of x, y, z, u, v vertices cover clip space and map texture coordinates 0 to 1.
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
	public UIFalseColorOGLFilter(Texture texture)
	{
		sourceTexture = texture;
		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture.getHeight(), false);

		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIFalseColorShader());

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

		// Blending is disabled so the result replaces the framebuffer contents.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();

		sourceTexture.bind();

		shaderPrograms[0].setUniformi("u_texture", 0);
		// Each array must hold at least three floats, because only elements 0 to 2 are sent, as
		// one vec3.
		shaderPrograms[0].setUniform3fv("u_firstColor", firstColor, 0, 3);
		shaderPrograms[0].setUniform3fv("u_secondColor", secondColor, 0, 3);

		mesh.setVertices(quadVertices);

		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * 设置falseColor
	 * 
	 * @param firstColor
	 * @param secondColor
	 */
	public void setFalseColor(float[] firstColor, float[] secondColor)
	{
		this.firstColor = firstColor;
		this.secondColor = secondColor;
	}

	@Override
	public boolean updateOriginalTexture(Texture texture)
	{
		boolean isUpdate = false;

		// A texture of a different size is refused with false, and the current source stays in
		// use.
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
