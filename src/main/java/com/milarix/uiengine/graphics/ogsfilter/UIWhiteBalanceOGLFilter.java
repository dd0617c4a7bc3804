/*
 * Applies a white-balance shader to the source texture, rendering into a same-sized RGBA4444 frame
 * buffer that getTexture returns. The setters clamp a color temperature of 2000..8000 and a tint
 * of -100..100, and convert them into the temperature and tint values the shader expects. onRender
 * uploads those values with the texture and draws a full quad. Both values remain zero until a
 * setter runs, which leaves the temperature and tint uniforms at zero.
 */
package com.milarix.uiengine.graphics.ogsfilter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Mesh.VertexDataType;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.shaders.UIWhiteBalanceShader;

/**
 * OpenGLES Shader滤镜 : 白平衡效果
 */
public class UIWhiteBalanceOGLFilter implements UIOGLFilter {

	/*材质*/
	private Texture texture;
	/*帧缓存*/
	private FrameBuffer[] frameBuffers;
	/*着色器*/
	private ShaderProgram[] shaders;
	/*网格对象*/
	private Mesh mesh;
	/*顶点坐标*/
	private float[] vertices = new float[]{    
			 1,  1,0, 1, 1,
            -1,  1,0, 0, 1,
            -1, -1,0, 0, 0,
            -1, -1,0, 0, 0,
             1, -1,0, 1, 0,
             1,  1,0, 1, 1
	};
	/**
	 * The clamped color temperature is kept for the getter; the shader receives the derived
	 * temperature instead.
	 */
	private float whiteBalance;
	/**
	 * The shader-scaled temperature is zero at 5000 and negative below it.
	 */
	private float temperature;
	/**
	 * The tint is scaled to -1..1 and is set only by the two-argument setter.
	 */
	private float tint;

	public UIWhiteBalanceOGLFilter(Texture baseTexture) {
		/*保存基本纹理*/
		texture = baseTexture;
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		/*创建帧缓存*/
		frameBuffers = new FrameBuffer[1];
		// The buffer is sized once from the source texture, so later textures must match that
		// size.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, texture.getWidth(), texture.getHeight(), false);
		
		/*创建着色器*/
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIWhiteBalanceShader());

		/*创建网格*/
		mesh = new Mesh(VertexDataType.VertexArray,false,6,0,
	            new VertexAttribute(Usage.Position, 3, "a_position"),
	            new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	/* (non-Javadoc)
	 * @see com.badlogic.gdx.utils.Disposable#dispose()
	 */
	@Override
	public void dispose() {
		// The frame buffers and the mesh are released; the source texture is not disposed.
		if(frameBuffers != null) {
			for(FrameBuffer frameBuffer : frameBuffers) {
				frameBuffer.dispose();
			}
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}
	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#getTexture()
	 */
	@Override
	public Texture getTexture() {
		// The returned texture belongs to the frame buffer; it holds the output of the last
		// onRender and is freed by dispose.
		return frameBuffers[0].getColorBufferTexture();
	}
	/**
	 * 返回白平衡效果
	 * @return 白平衡效果
	 */
	public float getWhiteBalance() {
		return this.whiteBalance;
	}
	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#onRender()
	 */
	@Override
	public void onRender() {
		/*绑定第一个帧缓存、指定视口*/
		frameBuffers[0].begin();
		// The viewport matches the frame buffer, so the -1..1 quad covers every pixel.
		Gdx.gl.glViewport(0, 0, texture.getWidth(), texture.getHeight());
		
		//透明混合
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		
		/*启用着色器、绑定材质、设置材质单元、设置颜色过滤、渲染网格*/
		shaders[0].begin();
		texture.bind();
		shaders[0].setUniformi( "u_texture", 0 );
		// These two derived values are the only effect parameters sent; whiteBalance itself never
		// reaches the shader.
		shaders[0].setUniformf("u_temperature", temperature);
		shaders[0].setUniformf("u_tint", tint);
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		shaders[0].end();
		
		/*解除绑定第一个帧缓存*/
		frameBuffers[0].end();
	}
	/**
	 * 设置白平衡颜色温度范围
	 * @param whiteBalance 白平衡颜色温度： 2000.0f~8000.0f
	 */
	public void setWhiteBalance(float whiteBalance) {
		// The value is clamped to 2000..8000, so 9000 becomes 8000 and 1000 becomes 2000.
		if (whiteBalance > 8000.0f) {
			whiteBalance = 8000.0f;
		} else if (whiteBalance < 2000.0f) {
			whiteBalance = 2000.0f;
		}
		this.whiteBalance = whiteBalance;
		// Two slopes meet at 5000: a value of 2000 gives 0.0004 × -3000 = -1.2, 5000 gives 0, and
		// 8000 gives 0.00006 × 3000 = 0.18.
		if (this.whiteBalance < 5000) {
			temperature = (float)0.0004 * (this.whiteBalance-5000.0f);
		} else {
			temperature = (float)0.00006 * (this.whiteBalance-5000.0f);
		}
	}
	/**
	 * 设置白平衡范围
	 * @param whiteBalance 白平衡： 2000.0f~8000.0f
	 * @param tint 白平衡色距：-100.0f~100.0f
	 */
	public void setWhiteBalance(float whiteBalance, float tint) {
		// Delegating first updates the temperature; the one-argument form alone leaves the tint
		// unchanged.
		setWhiteBalance(whiteBalance);
		if (tint > 100.0f) {
			tint = 100.0f;
		} else if (tint < -100.0f) {
			tint = -100.0f;
		}
		// Dividing by 100 maps -100..100 onto -1..1, so a tint of 50 becomes 0.5.
		this.tint = tint / 100.0f;
	}
	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#updateOriginalTexture(com.badlogic.gdx.graphics.Texture)
	 */
	@Override
	public boolean updateOriginalTexture(Texture baseTexture) {
		boolean result = false;
		
		/*未改变的情况下首先仅替换材质*/
		if (baseTexture.getWidth() == texture.getWidth() && 
			baseTexture.getHeight() == texture.getHeight()) {
			// The texture is replaced only when both dimensions match; otherwise the current
			// texture is kept and false is returned.
			this.texture = baseTexture;
			result = true;
		}
		
		return result;	
	}

}
