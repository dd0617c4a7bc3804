/*
 * Draws the source texture through a weak-pixel-inclusion shader into a same-sized RGBA4444 frame
 * buffer, exposed by getTexture. setWeakPixelInclusion clamps the strength and converts it into
 * per-texel offsets in texture coordinates. onRender binds the texture, uploads those offsets and
 * draws a full-screen quad. The offsets stay at zero until the setter has been called.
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
import com.milarix.uiengine.shaders.UIWeakPixelInclusionShader;

/**
 * OpenGLES Shader滤镜 : 弱象素效果
 */
public class UIWeakPixelInclusionOGLFilter implements UIOGLFilter {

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
	 * The strength is stored only for the getter; onRender sends just the derived offsets.
	 */
	private float weakPixelInclusion;
	/**
	 * The offsets are in texture coordinates, computed as strength divided by the texture's width
	 * or height.
	 */
	private float texelWidth;
	private float texelHeight;

	public UIWeakPixelInclusionOGLFilter(Texture baseTexture) {
		/*保存基本纹理*/
		texture = baseTexture;
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		/*创建帧缓存*/
		frameBuffers = new FrameBuffer[1];
		// The frame buffer size is taken from the source texture once; updateOriginalTexture
		// relies on this by accepting only textures of that size.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, texture.getWidth(), texture.getHeight(), false);
		
		/*创建着色器*/
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIWeakPixelInclusionShader());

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
		// The returned texture is the frame buffer's color attachment, valid after onRender until
		// dispose.
		return frameBuffers[0].getColorBufferTexture();
	}
	/**
	 * 返回 弱象素包含效果
	 * @return 弱象素包含效果
	 */
	public float getWeakPixelInclusion() {
		return this.weakPixelInclusion;
	}
	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#onRender()
	 */
	@Override
	public void onRender() {
		/*绑定第一个帧缓存、指定视口*/
		frameBuffers[0].begin();
		// The viewport covers the whole frame buffer, so the quad writes every output pixel.
		Gdx.gl.glViewport(0, 0, texture.getWidth(), texture.getHeight());
		
		//透明混合
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		
		/*启用着色器、绑定材质、设置材质单元、设置颜色过滤、渲染网格*/
		shaders[0].begin();
		texture.bind();
		shaders[0].setUniformi( "u_texture", 0 );
		shaders[0].setUniformf( "u_texWidth", texelWidth );
		shaders[0].setUniformf( "u_texHeight", texelHeight );
		mesh.setVertices(vertices);
		// Two triangles built from six five-float vertices cover the viewport.
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		shaders[0].end();
		
		/*解除绑定第一个帧缓存*/
		frameBuffers[0].end();
	}
	/**
	 * 设置 弱象素包含效果
	 * @param weakPixelInclusion 弱象素包含效果
	 */
	public void setWeakPixelInclusion(float weakPixelInclusion) {
		/*指定弱象素偏移范围*/
		if (weakPixelInclusion > 5) {
			// The strength is clamped to 0..5, so 9 becomes 5 and -2 becomes 0.
			weakPixelInclusion = 5;
		} else if (weakPixelInclusion < 0) {
			weakPixelInclusion = 0;
		}
		
		/*弱象素偏移、像素偏移*/
		this.weakPixelInclusion = weakPixelInclusion;
		// For example, a strength of 3 on a 300-pixel-wide texture gives 3 / 300 = 0.01, a
		// three-pixel step; same-size swaps keep this valid.
		this.texelWidth = this.weakPixelInclusion / texture.getWidth();
		this.texelHeight = this.weakPixelInclusion / texture.getHeight();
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
			// Only a texture with identical dimensions is swapped in; otherwise false is returned
			// and the old texture is kept.
			this.texture = baseTexture;
			result = true;
		}
		
		return result;	
	}

}
