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
import com.milarix.uiengine.shaders.UIPixelationShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * 像素化
 */
public class UIPixelationOGLFilter implements UIOGLFilter {
	/**
	 * Size of one source pixel in texture coordinates: 1/512 ≈ 0.00195 for a 512-wide texture.
	 */
	private float texelWidth;							//	像素宽度
	private float texelHeight;							//	像素高度
	private float pixelation;							//	像素粒度,格子大小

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

	public UIPixelationOGLFilter(Texture texture) {
		this.texture = texture;
		this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// Computed once from the constructor's texture. updateOriginalTexture accepts only
		// same-sized textures, so these values stay valid.
		updateTexelSize(this.texture.getWidth(), this.texture.getHeight());

		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.texture.getWidth(), this.texture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIPixelationShader());

		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, 
				new VertexAttribute(Usage.Position, 3, "a_position"), 			//	位置
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));			//	纹理坐标
	}
	
	/**
	 * 更新像素大小
	 */
	private void updateTexelSize(int width, int height) {
		// A zero width or height makes this float division give Infinity rather than throw.
		texelWidth = 1f / width;
		texelHeight = 1f / height;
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
		// Blending is off so the output overwrites the framebuffer instead of blending with it.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaders[0].begin();

		texture.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniformf("u_pixelation", pixelation);
		shaders[0].setUniformf("u_width", texelWidth);
		shaders[0].setUniformf("u_height", texelHeight);

		mesh.setVertices(vertices);							//	顶点
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);

		shaders[0].end();

		frameBuffers[0].end();			//	还原
	}

	@Override
	public boolean updateOriginalTexture(Texture texture) {
		// The framebuffer and texel sizes were fixed from the first texture, so a texture of
		// another size is refused.
		if (texture.getWidth() != this.texture.getWidth() || texture.getHeight() != this.texture.getHeight()) {
			return false;
		}
		this.texture = texture;	//	更新原始纹理
		return true;
	}
	
	/**
	 * 获得	像素粒度
	 * 1-50
	 */
	public float getPixelation() {
		return pixelation;
	}

	/**
	 * 设定	像素粒度,格子大小
	 * 1-50
	 */
	public void setPixelation(float pixelation) {
		// Clamped, not rejected: 0.3 becomes 1 and 80 becomes 50.
		if (pixelation > 50) {
			pixelation = 50f;
		}
		else if (pixelation < 1) {
			pixelation = 1f;
		}
		this.pixelation = pixelation;
	}
}
