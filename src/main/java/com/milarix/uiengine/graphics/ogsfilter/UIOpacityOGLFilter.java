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
import com.milarix.uiengine.shaders.UIOpacityShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * 透明度
 */
public class UIOpacityOGLFilter implements UIOGLFilter {
	/**
	 * Sent to the shader as u_opacity on every render. It starts at 0 until setOpacity is called.
	 */
	private float opacity;							//	透明度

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

	public UIOpacityOGLFilter(Texture texture) {
		this.texture = texture;
		this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		// RGBA4444 keeps 4 bits per channel, so the filtered result has at most 16 levels per
		// channel.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.texture.getWidth(), this.texture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIOpacityShader());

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
		// Blending is off, so the quad replaces the previous framebuffer content instead of
		// blending over it.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaders[0].begin();

		texture.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniformf("u_opacity", opacity);

		mesh.setVertices(vertices);							//	顶点
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);

		shaders[0].end();

		frameBuffers[0].end();			//	还原
	}

	@Override
	public boolean updateOriginalTexture(Texture texture) {
		// A texture of another size is refused because the framebuffer size was fixed in the
		// constructor.
		if (texture.getWidth() != this.texture.getWidth() || texture.getHeight() != this.texture.getHeight()) {
			return false;
		}
		this.texture = texture;	//	更新原始纹理
		return true;
	}
	
	/**
	 * 获得	透明度
	 * 0-1
	 */
	public float getOpacity() {
		return opacity;
	}

	/**
	 * 设定	透明度
	 * 0-1
	 */
	public void setOpacity(float opacity) {
		// Clamped, not rejected: 1.5 becomes 1 and -0.2 becomes 0.
		if (opacity > 1) {
			opacity = 1f;
		}
		else if (opacity < 0) {
			opacity = 0f;
		}
		this.opacity = opacity;
	}
}
