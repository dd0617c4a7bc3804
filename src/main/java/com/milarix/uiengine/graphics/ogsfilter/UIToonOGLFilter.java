/*
 * Renders the source texture through a toon shader into a same-sized RGBA4444 frame buffer, whose
 * color texture getTexture exposes as the result. Construction routes through initialize, which
 * stores the texture, builds the buffer, compiles the given shader and creates the quad mesh. On
 * each onRender, edge offsets are derived from lineSize, and they are sent with the fixed
 * threshold and quantization level before the quad is drawn.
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
import com.milarix.uiengine.shaders.UIShader;
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.shaders.UIToonShader;

/**
 * OpenGLES Shader滤镜 : 卡通渲染效果
 */
public class UIToonOGLFilter implements UIOGLFilter {

	/*材质*/
	private Texture texture;
	/*帧缓存*/
	private FrameBuffer[] frameBuffers;
	/*着色器*/
	private ShaderProgram[] shaders;
	/*网格对象*/
	private Mesh mesh;
	/* 边线的大小 */
	private float lineSize = 1.0f;
	/* 效果的阙值 */
	private float threshold = 0.2f;
	/* 量化等级 */
	private float quantizationLevels = 10f;
	/*顶点坐标*/
	private float[] vertices = new float[]{    
        1,  1,0, 1, 1,
       -1,  1,0, 0, 1,
       -1, -1,0, 0, 0,
       -1, -1,0, 0, 0,
        1, -1,0, 1, 0,
        1,  1,0, 1, 1
	};
	
	public UIToonOGLFilter(Texture baseTexture) {
		// Setup lives in initialize, which takes the shader to compile; this constructor passes a
		// new toon shader.
		initialize(baseTexture, new UIToonShader());
	}
	
	//构造函数
	private void initialize(Texture baseTexture, UIShader shader) {
		/*保存基本纹理*/
		texture = baseTexture;
		// Linear filtering applies to the texture given here; a texture swapped in later keeps
		// whatever filter it already has.
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		/*创建帧缓存*/
		frameBuffers = new FrameBuffer[1];
		// The buffer matches the source size and is never resized, which is why
		// updateOriginalTexture rejects textures of a different size.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, texture.getWidth(), texture.getHeight(), false);
		
		/*创建着色器*/
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(shader);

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
	
	/** 获取边线的大小 */
	public float getLineSize() {
		return lineSize;
	}
	
	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#getTexture()
	 */
	@Override
	public Texture getTexture() {
		// This is the frame buffer's own color texture; it holds the result after onRender and
		// goes away when dispose releases the buffer.
		return frameBuffers[0].getColorBufferTexture();
	}

	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#onRender()
	 */
	@Override
	public void onRender() {
		/*绑定第一个帧缓存、指定视口*/
		frameBuffers[0].begin();
		Gdx.gl.glViewport(0, 0, texture.getWidth(), texture.getHeight());
		
		//透明混合
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		
		/*启用着色器、绑定材质、设置材质单元、设置颜色过滤、渲染网格*/
		shaders[0].begin();
		// The texture is bound explicitly to unit 0, which matches the u_texture sampler value set
		// on the next line.
		texture.bind(0);
		shaders[0].setUniformi( "u_texture", 0 );
		// The offsets are recomputed on every render; for example, lineSize 1 on a 256-pixel-wide
		// texture gives 1 / 256 = 0.00390625, one pixel.
		shaders[0].setUniformf( "texelWidth", lineSize / texture.getWidth() );
		shaders[0].setUniformf( "texelHeight", lineSize / texture.getHeight() );
		// threshold and quantizationLevels keep their field values of 0.2 and 10, because this
		// class has no setters for them.
		shaders[0].setUniformf( "threshold", threshold );
		shaders[0].setUniformf( "quantizationLevels", quantizationLevels );
		mesh.setVertices(vertices);
		// Six vertices of five floats each form two triangles, covering the full viewport.
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		shaders[0].end();
		
		/*解除绑定第一个帧缓存*/
		frameBuffers[0].end();
	}
	
	/** 设置边线的大小
	 * @param lineSize */
	public void setLineSize(float lineSize) {
		// The value is clamped to 0..5, so 7 is stored as 5 and -1 as 0.
		if (lineSize > 5) {
			this.lineSize = 5f;
		} else if (lineSize < 0) {
			this.lineSize = 0;
		} else {
			this.lineSize = lineSize;
		}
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
			// The new texture is accepted only when both dimensions match; otherwise the current
			// texture is kept and false is returned.
			this.texture = baseTexture;
			result = true;
		}
		
		return result;	
	}

}
