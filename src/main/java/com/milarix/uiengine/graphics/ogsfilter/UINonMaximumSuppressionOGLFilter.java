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
import com.milarix.uiengine.shaders.UINonMaximumSuppressionShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * Non-Maximum Suppression
 * 非极大抑制
 */
public class UINonMaximumSuppressionOGLFilter implements UIOGLFilter {
	/**
	 * Sampling offset in texture coordinates, the pixel range over the width: a range of 4 on a
	 * 256-wide texture gives 4/256 = 0.015625.
	 */
	private float texelWidth;						//宽度偏移值
	private float texelHeight;						//高度偏移值
	private float nonMaximumSuppression;			//采样点宽度范围

	private Texture texture;
	private Mesh mesh;
	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaders;
	private float[] vertices = {
		 1,  1, 0,  1, 1,
		-1,  1, 0,  0, 1,
		-1, -1, 0,  0, 0,
		-1, -1, 0,  0, 0,
		 1, -1, 0,  1, 0,
		 1,  1, 0,  1, 1
	};

	/**
	 * The output framebuffer is created once at the size of this first texture, so every later
	 * source texture must have the same size.
	 */
	public UINonMaximumSuppressionOGLFilter(Texture texture) {
		this.texture = texture;
		this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.texture.getWidth(), this.texture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UINonMaximumSuppressionShader());

		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, 
				new VertexAttribute(Usage.Position, 3, "a_position"), 			//	位置
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));			//	纹理坐标
	}

	@Override
	public void dispose() {
		if (frameBuffers != null) {				//	释放帧缓冲
			for (FrameBuffer frameBuffer : frameBuffers) {
				frameBuffer.dispose();
			}
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}

	@Override
	public Texture getTexture() {
		return frameBuffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		frameBuffers[0].begin();		//	绑定
		Gdx.gl20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
		// Blending is off, so the quad overwrites the framebuffer instead of mixing with what it
		// held before.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaders[0].begin();

		texture.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniformf("u_texWidth", texelWidth);
		shaders[0].setUniformf("u_texHeight", texelHeight);

		mesh.setVertices(vertices);							//	顶点
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);

		shaders[0].end();

		frameBuffers[0].end();			//	还原
	}

	@Override
	public boolean updateOriginalTexture(Texture texture) {
		// The framebuffer keeps its first size, so a texture of another size is refused and the
		// previous one stays in use.
		if (texture.getWidth() != this.texture.getWidth() || texture.getHeight() != this.texture.getHeight()) {
			return false;
		}
		this.texture = texture;	//	更新原始纹理
		return true;
	}
	
	/**
	 * 获得	非极大抑制	像素范围
	 * 0-20
	 */
	public float getNonMaximumSuppression() {
		return nonMaximumSuppression;
	}

	/**
	 * 设定	非极大抑制	像素范围
	 * 0-20
	 */
	public void setNonMaximumSuppression(float nonMaximumSuppression) {
		// Out-of-range values are clamped, not rejected: 25 becomes 20 and -3 becomes 0.
		if (nonMaximumSuppression > 20) {
			nonMaximumSuppression = 20f;
		}
		else if (nonMaximumSuppression < 0) {
			nonMaximumSuppression = 0f;
		}
		this.nonMaximumSuppression = nonMaximumSuppression;

		// The offsets are recomputed only here, so both stay 0 until this setter is called.
		texelWidth = this.nonMaximumSuppression / texture.getWidth();
		texelHeight = this.nonMaximumSuppression / texture.getHeight();
	}
}
