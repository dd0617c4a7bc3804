/*
 * Draws a filtered copy of the source texture into an offscreen RGBA4444 framebuffer the same size
 * as the source, and getTexture returns that copy. setEmbossIntensity scales a fixed 3x3 kernel
 * into convolutionMatrix. setEmboss turns a texel distance into texture-coordinate steps for each
 * axis. onRender passes the matrix and both steps to the shader as uniforms and draws one
 * full-screen quad. Until the setters run, the matrix is a new Matrix3 and both steps are zero.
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
import com.badlogic.gdx.math.Matrix3;
import com.milarix.uiengine.shaders.UIEmbossShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIEmbossOGLFilter implements UIOGLFilter
{

	private float embossIntensity = 1.0f;
	private float emboss;
	private float embossStepX;
	private float embossStepY;

	/**
	 * setEmbossIntensity multiplies six of these entries by the intensity and copies entries 2, 4
	 * and 6 unchanged, so the centre weight stays 1.
	 */
	private float baseKernel[] = new float[] { -2, -1, 0, -1, 1, 1, -0, 1, 2 };
	private float scaledKernel[] = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	Matrix3 convolutionMatrix = new Matrix3();

	/**
	 * Six vertices of five floats each (x, y, z, u, v) form two triangles. They span clip space
	 * from -1 to 1 and map texture coordinates 0 to 1, so the whole source covers the whole
	 * framebuffer.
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
	public UIEmbossOGLFilter(Texture texture)
	{
		sourceTexture = texture;
		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		// The framebuffer takes the size of the first source, and updateOriginalTexture relies on
		// this when it refuses textures of any other size.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture.getHeight(), false);

		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIEmbossShader());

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
	 * 得到emboss
	 * 
	 * @return Returns the emboss.
	 */
	public float getEmboss()
	{
		return emboss;
	}

	public float getEmbossIntensity()
	{
		return embossIntensity;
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

		// With blending off, the shader output replaces whatever the framebuffer held instead of
		// mixing with it.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();

		sourceTexture.bind();

		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformMatrix("u_convolutionMatrix", convolutionMatrix);
		shaderPrograms[0].setUniformf("u_texWidth", embossStepX);
		shaderPrograms[0].setUniformf("u_texHeight", embossStepY);

		mesh.setVertices(quadVertices);

		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	/**
	 * 设置emboss
	 * 
	 * @param emboss The emboss to set.
	 */
	public void setEmboss(float emboss)
	{
		// The distance is clamped to 0..5, and each step is that distance divided by the texture
		// size. For example, emboss 2 on a 256-wide texture gives embossStepX = 2 / 256 =
		// 0.0078125.
		if (emboss > 5)
		{
			emboss = 5;
		}
		else if (emboss < 0)
		{
			emboss = 0;
		}
		this.emboss = emboss;
		embossStepX = this.emboss / sourceTexture.getWidth();
		embossStepY = this.emboss / sourceTexture.getHeight();
	}

	public void setEmbossIntensity(float embossIntensity)
	{
		// Intensity is clamped to 0..4. For example, intensity 2 turns the kernel into -4, -2, 0,
		// -2, 1, 2, -0, 2, 4.
		if (embossIntensity > 4 * 1.0f)
		{
			embossIntensity = 4 * 1.0f;
		}
		else if (embossIntensity < 0)
		{
			embossIntensity = 0;
		}
		this.embossIntensity = embossIntensity;
		scaledKernel[0] = this.embossIntensity * baseKernel[0];
		scaledKernel[1] = this.embossIntensity * baseKernel[1];
		scaledKernel[2] = baseKernel[2];
		scaledKernel[3] = this.embossIntensity * baseKernel[3];
		scaledKernel[4] = baseKernel[4];
		scaledKernel[5] = this.embossIntensity * baseKernel[5];
		scaledKernel[6] = baseKernel[6];
		scaledKernel[7] = this.embossIntensity * baseKernel[7];
		scaledKernel[8] = this.embossIntensity * baseKernel[8];

		convolutionMatrix.set(scaledKernel);
	}

	@Override
	public boolean updateOriginalTexture(Texture texture)
	{
		boolean isUpdate = false;

		// Only a texture of the same size is accepted, because the framebuffer and the emboss
		// steps were computed from the old size. On a mismatch the old source stays in use and
		// false is returned.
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
