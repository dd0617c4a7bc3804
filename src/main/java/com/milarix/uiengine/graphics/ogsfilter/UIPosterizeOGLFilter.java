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
import com.milarix.uiengine.shaders.UIPosterizeShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * 色彩分离色调化
 */
public class UIPosterizeOGLFilter implements UIOGLFilter {
	/**
	 * Sent to the shader as u_colorLevels. It is a float, so fractional levels such as 0.5 are
	 * allowed.
	 */
	private float posterize;						//	色阶数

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

	public UIPosterizeOGLFilter(Texture texture) {
		this.texture = texture;
		this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		// The output is allocated once at the source size in RGBA4444, 4 bits per channel.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.texture.getWidth(), this.texture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIPosterizeShader());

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
		// The viewport equals the framebuffer size, which equals the source texture size, so the
		// quad covers it pixel for pixel.
		Gdx.gl20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaders[0].begin();

		texture.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniformf("u_colorLevels", posterize);

		mesh.setVertices(vertices);							//	顶点
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);

		shaders[0].end();

		frameBuffers[0].end();			//	还原
	}

	@Override
	public boolean updateOriginalTexture(Texture texture) {
		// A texture of another size is refused because the framebuffer cannot follow a size
		// change.
		if (texture.getWidth() != this.texture.getWidth() || texture.getHeight() != this.texture.getHeight()) {
			return false;
		}
		this.texture = texture;	//	更新原始纹理
		return true;
	}

	/**
	 * 获得	色块数
	 * 0.5-15
	 */
	public float getPosterize() {
		return posterize;
	}

	/**
	 * 设定	色块数
	 * 0.5-15
	 */
	public void setPosterize(float posterize) {
		// Clamped, not rejected: 20 becomes 15 and 0.2 becomes 0.5.
		if (posterize > 15) {
			posterize = 15f;
		}
		else if (posterize < 0.5f) {
			posterize = 0.5f;
		}
		this.posterize = posterize;
	}
}
