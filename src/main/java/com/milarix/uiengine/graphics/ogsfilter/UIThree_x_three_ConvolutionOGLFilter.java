/*
 * Filters the source texture through a 3x3 convolution shader into an off-screen frame buffer of
 * the same size, and getTexture returns that buffer's color texture as the result. The constructor
 * builds the frame buffer, the shader program and a six-vertex mesh. set3x3_ConvolutionMatrix
 * turns its clamped value into sampling offsets, and onRender uploads the kernel, offsets and
 * texture and draws a full quad. The offsets stay at zero until the setter runs.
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
import com.badlogic.gdx.math.Matrix3;
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.shaders.UIThree_x_three_ConvolutionShader;

/**
 * OpenGLES Shader滤镜 : 3X3卷积矩阵效果
 */
public class UIThree_x_three_ConvolutionOGLFilter implements UIOGLFilter {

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
	/*卷积矩阵*/
	private float[] sobelKernel = new float[] {
			-1, 0, 1,
	        -2, 0, 2,
	        -1, 0, 1
	};
	/**
	 * The clamped strength is kept only for the getter; the shader receives just the offsets
	 * derived from it.
	 */
	private float convolutionMatrix;
	/**
	 * Sampling step in texture coordinates, equal to the strength divided by the texture width; it
	 * is zero until set3x3_ConvolutionMatrix is called.
	 */
	private float texelWidth;
	private float texelHeight;

	public UIThree_x_three_ConvolutionOGLFilter(Texture baseTexture) {
		/*保存基本纹理*/
		texture = baseTexture;
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		/*创建帧缓存*/
		frameBuffers = new FrameBuffer[1];
		// The buffer is sized to the source texture once, here, which is why updateOriginalTexture
		// accepts only textures of the same size; RGBA4444 keeps four bits per channel.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, texture.getWidth(), texture.getHeight(), false);
		
		/*创建着色器*/
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIThree_x_three_ConvolutionShader());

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
		// The frame buffers and the mesh are released here; the source texture is not disposed.
		if(frameBuffers != null) {
			for(FrameBuffer frameBuffer : frameBuffers) {
				frameBuffer.dispose();
			}
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}
	/**
	 * 返回 3X3卷积矩阵效果
	 * @return 3X3卷积矩阵效果
	 */
	public float get3x3_ConvolutionMatrix() {
		return this.convolutionMatrix;
	}
	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#getTexture()
	 */
	@Override
	public Texture getTexture() {
		// The frame buffer owns this texture: it holds the filtered image after onRender and is
		// released by dispose.
		return frameBuffers[0].getColorBufferTexture();
	}

	/* (non-Javadoc)
	 * @see com.milarix.uiengine.graphics.ogsfilter.UIOGLFilter#onRender()
	 */
	@Override
	public void onRender() {
		/*绑定第一个帧缓存、指定视口*/
		frameBuffers[0].begin();
		// Setting the viewport to the frame buffer size makes the quad, which spans -1..1, cover
		// every pixel of the buffer.
		Gdx.gl.glViewport(0, 0, texture.getWidth(), texture.getHeight());
		
		//透明混合
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		
		/*启用着色器、绑定材质、设置材质单元、设置颜色过滤、渲染网格*/
		shaders[0].begin();
		texture.bind();
		shaders[0].setUniformi( "u_texture", 0 );
		Matrix3 convolutionProjection = new Matrix3();
		// Matrix3 stores its nine values column-major, so the rows written in sobelKernel reach
		// the shader as its columns; a new Matrix3 is allocated on every render.
		convolutionProjection.set(sobelKernel);
		shaders[0].setUniformMatrix("u_convolutionMatrix", convolutionProjection);
		shaders[0].setUniformf( "u_texWidth", texelWidth );
		shaders[0].setUniformf( "u_texHeight", texelHeight );
		// Each vertex is five floats, three for position and two for texture coordinates, matching
		// the mesh attributes; the six vertices form two triangles.
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		shaders[0].end();
		
		/*解除绑定第一个帧缓存*/
		frameBuffers[0].end();
	}
	/**
	 * 设置 3X3卷积矩阵效果
	 * @param convolutionMatrix 3X3卷积矩阵效果
	 */
	public void set3x3_ConvolutionMatrix(float convolutionMatrix) {
		/*指定卷积矩阵范围*/
		if (convolutionMatrix > 5) {
			// Values above 5 become 5 and negatives become 0, so the step never exceeds five
			// texels.
			convolutionMatrix = 5;
		} else if (convolutionMatrix < 0) {
			convolutionMatrix = 0;
		}
		
		/*卷积矩阵、像素偏移*/
		this.convolutionMatrix = convolutionMatrix;
		// For example, a strength of 2 on a 512-pixel-wide texture gives 2 / 512 = 0.00390625, a
		// two-pixel step; a same-size texture swap keeps these offsets valid.
		this.texelWidth = this.convolutionMatrix / texture.getWidth();
		this.texelHeight = this.convolutionMatrix / texture.getHeight();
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
			// Only a texture of matching width and height replaces the source; otherwise the old
			// texture stays in place and false is returned.
			this.texture = baseTexture;
			result = true;
		}
		
		return result;	
	}

}
