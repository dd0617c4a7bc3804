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
import com.milarix.uiengine.shaders.UIPatternShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * Pattern
 * 图案化
 */
public class UIPatternOGLFilter implements UIOGLFilter {
	private float[] patternCenter;					//	图案开始点
	private float[] patternColor;					//	图案颜色

	private float patternStart;						//	开始	图案化
	private float patternEnd;						//	结束	图案化

	/**
	 * √5/2 + 0.1 ≈ 1.118 + 0.1 ≈ 1.218. This is the upper bound for both patternStart and
	 * patternEnd.
	 */
	private final float maxPatternStart = (float) (Math.sqrt(5d) / 2d) + 0.1f;		// 图案化的最大外部距离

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

	public UIPatternOGLFilter(Texture texture) {
		this.texture = texture;
		this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[1];
		// The framebuffer size is fixed here from the source texture, and updateOriginalTexture
		// relies on that.
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.texture.getWidth(), this.texture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIPatternShader());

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
		// Blending is off, so each render fully replaces the framebuffer content.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

		shaders[0].begin();

		texture.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniform2fv("u_patternCenter", patternCenter, 0, 2);
		shaders[0].setUniform3fv("u_patternColor", patternColor, 0 ,3);
		shaders[0].setUniformf("u_patternStart", patternStart);
		shaders[0].setUniformf("u_patternEnd", patternEnd);

		mesh.setVertices(vertices);							//	顶点
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);

		shaders[0].end();

		frameBuffers[0].end();			//	还原
	}

	@Override
	public boolean updateOriginalTexture(Texture texture) {
		// Only textures with the same width and height are accepted. Otherwise the old texture is
		// kept and false is returned.
		if (texture.getWidth() != this.texture.getWidth() || texture.getHeight() != this.texture.getHeight()) {
			return false;
		}
		this.texture = texture;	//	更新原始纹理
		return true;
	}

	/**
	 * 获得	图案化开始范围
	 * 0 ~ max（√5/2+0.1f）
	 */
	public float getPatternStart() {
		return patternStart;
	}

	/**
	 * 设定	图案化开始范围
	 * 0 ~ max（√5/2+0.1f）
	 */
	public void setPatternStart(float patternStart) {
		// Clamped to 0 through about 1.218: 2 becomes about 1.218 and -1 becomes 0.
		if (patternStart > maxPatternStart) {
			patternStart = maxPatternStart;
		}
		else if (patternStart < 0) {
			patternStart = 0;
		}
		this.patternStart = patternStart;
	}
	
	/**
	 * 设定图案属性
	 * @param patternCenter 	图案中心点
	 * @param patternColor 		图案颜色
	 * @param patternStart 		图案化开始值
	 * @param patternEnd 		图案化结束值
	 */
	public void setPattern(float[] patternCenter, float[] patternColor, float patternStart, float patternEnd) {
		// The caller's arrays are kept by reference, not copied, so later changes to them show up
		// in the next render.
		this.patternCenter = patternCenter;
		this.patternColor = patternColor;
		// Start and end are clamped independently to the same range. Nothing here keeps start
		// below end.
		if (patternStart > maxPatternStart) {
			patternStart = maxPatternStart;
		}
		else if (patternStart < 0f) {
			patternStart = 0f;
		}
		this.patternStart = patternStart;
		if (patternEnd > maxPatternStart) {
			patternEnd = maxPatternStart;
		}
		else if (patternEnd < 0f) {
			patternEnd = 0f;
		}
		this.patternEnd = patternEnd;
	}
}
