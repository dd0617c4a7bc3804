/*
 * Runs one Gaussian blur pass along a single axis, with offsets scaled by the texture width, from
 * the source texture into a same-sized RGBA4444 framebuffer returned by getTexture. setBlur maps
 * an amount from 0 to 1 onto a sigma of up to maxSigma. Each onRender rebuilds the weights from
 * sigma, merges neighbouring taps into fewer samples at fractional offsets and normalizes them. It
 * then loads offsets and weights into Matrix4 uniforms and draws a full-screen quad. sigma starts
 * at 1, so a blur is drawn even before setBlur is called.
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
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.shaders.UIGaussianBlurHorizShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIGaussianBlurHorizOGLFilter implements UIOGLFilter
{

	private float blur;

	private float sigma = 1;
	private float sampleStep = 2f;
	private float sampleCount = 16;
	/**
	 * maxSigma is the largest sigma whose samples still fit 16 slots: (16 - 1) * 2 / 2 = 15, which
	 * gives a radius of 30 and 16 merged samples.
	 */
	private float maxSigma = (sampleCount * 1 - 1) * 2 / sampleStep;

	private float quadVertices[] = new float[] { 1.0f, 1.0f, 0.0f, // top right
			-1.0f, 1.0f, 0.0f, // top left
			-1.0f, -1.0f, 0.0f, // bottom left
			-1.0f, -1.0f, 0.0f, // bottom left
			1.0f, -1.0f, 0.0f, // bottom right
			1.0f, 1.0f, 0.0f // top right
	};

	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaderPrograms;
	private Mesh mesh;

	private Texture sourceTexture;


	/**
	 * 构造函数
	 * 
	 * @param texture 原始纹理
	 */
	public UIGaussianBlurHorizOGLFilter(Texture texture)
	{
		sigma = 1;
		sampleStep = 2f;
		sampleCount = 16;
		maxSigma = (sampleCount * 1 - 1) * 2 / sampleStep;

		sourceTexture = texture;
		sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, sourceTexture.getWidth(), sourceTexture.getHeight(), false);

		shaderPrograms = new ShaderProgram[1];
		shaderPrograms[0] = UIShaderUtil.getShaderProgram(new UIGaussianBlurHorizShader());

		// usage 1 = position
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"));
	}

	@Override
	public void dispose()
	{
		if (frameBuffers != null)
		{
			frameBuffers[0].dispose();
			frameBuffers[0] = null;
		}
		if (mesh != null)
		{
			mesh.dispose();
		}
	}

	public float getBlur()
	{
		return blur;
	}

	@Override
	public Texture getTexture()
	{
		return frameBuffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender()
	{
		// Each array has sixteen entries because it is later loaded into a Matrix4; slots past
		// realSize stay zero.
		float[] offsetValuesX = new float[16];
		float[] offsetValuesY = new float[16];
		float[] weightValues = new float[16];

		// Taps reach sigma * sampleStep texels, truncated to an integer. For example, sigma 1.5
		// gives radius 3 and four taps, at indices 0 to 3.
		int radius = (int) (sigma * sampleStep);
		int size = radius + 1;
		int[] indexArr = new int[size];
		float[] weightArr = new float[size];

		// make the index and weight arrays
		if (0 != sigma)
		{
			for (int i = 0; i < size; ++i)
			{
				indexArr[i] = i;

				// This is the Gaussian density for offset i; the normalization step later cancels
				// its constant factor.
				float tNormalizedInverse = (float) ((Math.pow(Math.E, -(i * i) / (2 * sigma * sigma))) / (Math.sqrt(2 * Math.PI * sigma * sigma)));
				weightArr[i] = tNormalizedInverse;
			}
		}
		else
		{
			// With sigma 0 the radius is also 0, leaving a single centre tap of weight 1.
			indexArr[0] = 0;
			weightArr[0] = 1;
		}

		int realSize = 0;
		float realWeightAll = 0;
		// There is one centre sample, one merged sample per pair of taps, and one more for an
		// unpaired last tap. Radius 3 gives 3 / 2 + 1 + 1 = 3, and radius 4 gives 4 / 2 + 1 = 3.
		if (radius % 2 == 0)
		{
			realSize = radius / 2 + 1;
		}
		else
		{
			realSize = radius / 2 + 1 + 1;
		}
		float[] realIndexArr = new float[realSize];
		float[] realWeightArr = new float[realSize];

		realIndexArr[0] = indexArr[0];
		realWeightArr[0] = weightArr[0];
		realWeightAll += realWeightArr[0];

		// merge each pair of neighbouring taps into one weighted sample
		for (int i = 1, j = 1; i < realSize; ++i, j += 2)
		{

			int tNextIndex = j + 1;
			if (tNextIndex >= size)
			{
				realWeightArr[i] = weightArr[j];
				realIndexArr[i] = indexArr[j];
			}
			else
			{
				// The merged position lies between the two taps, weighted by their weights, so one
				// linearly filtered fetch returns both; this relies on the Linear filter set on
				// the source texture.
				realWeightArr[i] = weightArr[j] + weightArr[tNextIndex];
				realIndexArr[i] = (weightArr[j] * indexArr[j] + weightArr[tNextIndex] * indexArr[tNextIndex]) / realWeightArr[i];
			}
			// Off-centre weights are doubled, matching a kernel symmetric about the centre. For
			// radius 3 the total is w0 + 2(w1 + w2) + 2 w3.
			realWeightAll += 2 * realWeightArr[i];
		}

		// 归一化
		for (int i = 0; i < realSize; ++i)
		{
			// After this loop, the centre weight plus twice every other weight sums to 1.
			realWeightArr[i] = realWeightArr[i] / realWeightAll;
		}

		for (int i = 0; i < realSize; ++i)
		{
			// Texel offsets become texture-coordinate offsets; for example, 1.4 texels on a
			// 512-wide texture is 1.4 / 512, about 0.0027.
			offsetValuesX[i] = realIndexArr[i] / sourceTexture.getWidth();
			offsetValuesY[i] = realIndexArr[i] / sourceTexture.getHeight();
			weightValues[i] = realWeightArr[i];
		}
		Matrix4 offsetMatrix1 = new Matrix4();
		Matrix4 offsetMatrix2 = new Matrix4();
		Matrix4 weightMatrix = new Matrix4();
		offsetMatrix1.set(offsetValuesX);
		offsetMatrix2.set(offsetValuesY);
		weightMatrix.set(weightValues);

		// 渲染
		frameBuffers[0].begin();

		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());

		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaderPrograms[0].begin();

		sourceTexture.bind();

		shaderPrograms[0].setUniformi("u_texture", 0);
		shaderPrograms[0].setUniformMatrix("u_offsetMatrix1", offsetMatrix1);
		shaderPrograms[0].setUniformMatrix("u_weightMatrix1", weightMatrix);
		// u_range tells the shader how many matrix entries are valid, from 1 to 16.
		shaderPrograms[0].setUniformi("u_range", realSize);
		mesh.setVertices(quadVertices);

		mesh.render(shaderPrograms[0], GL20.GL_TRIANGLES, 0, 6);

		shaderPrograms[0].end();

		frameBuffers[0].end();
	}

	public void setBlur(float blur)
	{
		// The amount is clamped to 0..1 and scaled linearly, so blur 0.1 gives sigma 1.5 and blur
		// 1 gives sigma 15.
		if (blur > 1)
		{
			this.blur = 1;
		}
		else if (blur < 0)
		{
			this.blur = 0;
		}
		else
		{
			this.blur = blur;
		}
		this.sigma = this.blur * maxSigma;
	}

	@Override
	public boolean updateOriginalTexture(Texture texture)
	{
		boolean isUpdate = false;

		if (texture.getWidth() != sourceTexture.getWidth() || texture.getHeight() != sourceTexture.getHeight())
		{
			isUpdate = false;
		}
		else
		{
			sourceTexture = texture;
			// The Linear filter is applied again to the replacement texture so the merged
			// fractional offsets still interpolate between texels.
			sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			isUpdate = true;
		}

		return isUpdate;
	}

}
