/*
 * Renders a source texture through the hue shader with one hue offset, writing into a same-size
 * off-screen frame buffer whose colour texture getTexture returns. setHueAdjust clamps the offset
 * and onRender draws the full-screen quad with it, so the result changes only when onRender runs
 * again.
 */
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
import com.milarix.uiengine.shaders.UIHueShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIHueOGLFilter implements UIOGLFilter{
	private Texture source;		
	private FrameBuffer[] buffers;
	private ShaderProgram[] shaders;
	
	/**
	 * The offset stays in [0, 6.2831855], which is 0 to 2π, once setHueAdjust is called; it starts
	 * at 0.
	 */
	private float hueAdjust;
	
	private Mesh mesh;
	private float[] vertices = new float[] {1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
											-1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
											1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
	
	public UIHueOGLFilter(Texture source){
		this.source = source;
		// Linear filtering is set only here; a texture later swapped in by updateOriginalTexture
		// keeps its own filter settings.
		this.source.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		buffers = new FrameBuffer[1];
		buffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.source.getWidth(), this.source.getHeight(), false);
		
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIHueShader());
		
		// usage 1 = position, 16 = texture coordinates
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}
	
	@Override
	public void dispose() {
		if(buffers != null){
			for(FrameBuffer fb : buffers){
				fb.dispose();
			}
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}
	
	public float getHueAdjust(){
		return hueAdjust;
	}

	@Override
	public Texture getTexture() {
		return buffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		buffers[0].begin();
		Gdx.gl20.glViewport(0, 0, source.getWidth(), source.getHeight());
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		// bind() with no unit argument binds to the active texture unit, and the u_texture value 0
		// below assumes that unit is 0.
		source.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniformf("u_hueAdjust", hueAdjust);
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		//对应shaders[0].end()
		shaders[0].end();
		buffers[0].end();
	}
	
	/**
	 * Out-of-range input is clamped, not wrapped, so 7.0 becomes 6.2831855 and -1.0 becomes 0.
	 */
	public void setHueAdjust(float hueAdjust){
		// 6.2831855f = 2 * PI
		if(hueAdjust > 6.2831855f){
			this.hueAdjust = 6.2831855f;
		}else if(hueAdjust < 0){
			this.hueAdjust = 0;
		}else{
			this.hueAdjust = hueAdjust;
		}
	}
	
	@Override
	public boolean updateOriginalTexture(Texture texture){
		// The size check keeps the source consistent with the frame buffer and viewport; on a
		// mismatch nothing changes and false is returned.
		if(texture.getWidth() == this.source.getWidth() && texture.getHeight() == this.source.getHeight()){
			this.source = texture;
			return true;
		}
		
		return false;
	}
}
