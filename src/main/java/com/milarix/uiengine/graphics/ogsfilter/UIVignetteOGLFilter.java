/*
 * Renders the source texture through a vignette shader into a same-sized RGBA4444 frame buffer,
 * and getTexture returns that buffer's color texture. The center, color, start and end values are
 * supplied by setVignette, and setVignetteStart later adjusts only the start. The two arrays are
 * assigned only in setVignette, so it has to run before the first onRender uploads them as
 * uniforms and draws the quad.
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
import com.milarix.uiengine.shaders.UIVignetteShader;

/**
 * OpenGLES Shader滤镜 : 晕影效果
 */
public class UIVignetteOGLFilter implements UIOGLFilter {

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
	/*晕影效果*/
	private float[] vignetteCenter;
	/**
	 * The center and color arrays are held by reference rather than copied, so changes the caller
	 * makes to them appear on the next render.
	 */
	private float[] vignetteColor;
	/**
	 * Start and end are each kept within 0..1 by the setters; both are zero until one of the
	 * setters runs.
	 */
	private float vignetteStart;
	private float vignetteEnd;

	public UIVignetteOGLFilter(Texture baseTexture) {
		/*保存基本纹理*/
		texture = baseTexture;
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		/*创建帧缓存*/
		frameBuffers = new FrameBuffer[1];
		// The buffer is fixed to the size of the source texture, so a replacement texture must
		// have the same dimensions.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, texture.getWidth(), texture.getHeight(), false);
		
		/*创建着色器*/
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIVignetteShader());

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
		// This returns the filtered image drawn by the latest onRender; the texture belongs to the
		// frame buffer that dispose releases.
		return frameBuffers[0].getColorBufferTexture();
	}
	/**
	 * 返回晕影开始位置
	 * @return 晕影开始位置
	 */
	public float getVignetteStart() {
		return this.vignetteStart;
	}
	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#onRender()
	 */
	@Override
	public void onRender() {
		/*绑定第一个帧缓存、指定视口*/
		frameBuffers[0].begin();
		// A viewport equal to the buffer size lets the -1..1 quad fill it exactly.
		Gdx.gl.glViewport(0, 0, texture.getWidth(), texture.getHeight());
		
		//透明混合
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		
		/*启用着色器、绑定材质、设置材质单元、设置颜色过滤、渲染网格*/
		shaders[0].begin();
		texture.bind();
		shaders[0].setUniformi( "u_texture", 0 );
		// Only the first two center values and the first three color values are sent, so longer
		// arrays are accepted and their extra elements are ignored.
		shaders[0].setUniform2fv("u_vignetteCenter", vignetteCenter, 0, 2);
		shaders[0].setUniform3fv("u_vignetteColor", vignetteColor, 0, 3);
		shaders[0].setUniformf("u_vignetteStart", vignetteStart);
		shaders[0].setUniformf("u_vignetteEnd", vignetteEnd);
		// The vertex data is five floats per vertex, position and then texture coordinates, and
		// the six vertices form two triangles.
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		shaders[0].end();
		
		/*解除绑定第一个帧缓存*/
		frameBuffers[0].end();
	}
	/**
	 * 设置暗角效果
	 * @param vignetteCenter 暗角中心点
	 * @param vignetteColor 暗角颜色，RGB格式
	 * @param vignetteStart 暗角开始位置
	 * @param vignetteEnd 暗角结束位置
	 */
	public void setVignette(float[] vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
		// The stored arrays are the caller's own objects, not copies.
		this.vignetteCenter = vignetteCenter;
		this.vignetteColor = vignetteColor;
		// Start and end are clamped separately, so 1.3 becomes 1 and -0.2 becomes 0.
		if (vignetteStart > 1) {
			vignetteStart = 1;
		} else if (vignetteStart < 0) {
			vignetteStart = 0;
		}
		this.vignetteStart = vignetteStart;
		if (vignetteEnd > 1) {
			vignetteEnd = 1;
		} else if (vignetteEnd < 0) {
			vignetteEnd = 0;
		}
		this.vignetteEnd = vignetteEnd;
	}
	/**
	 * 设置晕影开始位置
	 * 
	 * @param vignetteStart 晕影开始位置
	 */
	public void setVignetteStart(float vignetteStart) {
		// Only the start changes; center, color and end keep the values from setVignette.
		if (vignetteStart > 1) {
			vignetteStart = 1;
		} else if (vignetteStart < 0) {
			vignetteStart = 0;
		}
		this.vignetteStart = vignetteStart;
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
			// A texture of the same width and height replaces the source; any other size leaves
			// the current texture and returns false.
			this.texture = baseTexture;
			result = true;
		}
		
		return result;	
	}

}
