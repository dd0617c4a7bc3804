/*
 * Renders a source texture through the highlight-and-shadow shader into an off-screen frame buffer
 * of the same size. setHighlightShadow stores two clamped strengths, onRender sends them as
 * uniforms while drawing a full-screen quad, and getTexture returns the buffer's colour texture.
 * Call onRender after changing parameters or the source so that getTexture reflects the change.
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
import com.milarix.uiengine.shaders.UIHighlightShadowShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIHighlightShadowOGLFilter implements UIOGLFilter{
	private Texture source;
	private FrameBuffer[] buffers;
	private ShaderProgram[] shaders;
	
	private float highlight, shadow;
	
	private Mesh mesh;
	/**
	 * Two triangles with five floats per vertex (x, y, z, u, v) span clip space from -1 to 1 with
	 * texture coordinates 0 to 1, so one draw covers the whole buffer.
	 */
	private float[] vertices = new float[] {1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
											-1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
											1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
	
	public UIHighlightShadowOGLFilter(Texture source){
		this.source = source;
		this.source.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		buffers = new FrameBuffer[1];
		// The buffer is sized from the source, uses RGBA4444 colour and has no depth attachment;
		// updateOriginalTexture depends on this size.
		buffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.source.getWidth(), this.source.getHeight(), false);
		
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIHighlightShadowShader());
		
		// usage 1 = position, 16 = texture coordinates
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}
	
	@Override
	public void dispose() {
		if(buffers != null){
			for(FrameBuffer frameBuffer : buffers){
				frameBuffer.dispose();
			}
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}
	
	public float getHighlight(){
		return highlight;
	}
	
	public float getShadow(){
		return shadow;
	}
	
	@Override
	public Texture getTexture() {
		return buffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		buffers[0].begin();
		Gdx.gl20.glViewport(0, 0, source.getWidth(), source.getHeight());
		// With blending off, the shader output overwrites the buffer instead of mixing with its
		// earlier contents.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		
		source.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniformf("u_highlights", highlight);
		shaders[0].setUniformf("u_shadows", shadow);
		
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		
		shaders[0].end();
		buffers[0].end();
	}
	
	/**
	 * Each value is clamped to [0, 2] on its own, e.g. (2.5, -0.3) stores highlight 2 and shadow
	 * 0.
	 */
	public void setHighlightShadow(float highlight, float shadow){
		if(highlight > 2.0f){
			this.highlight = 2.0f;
		}else if(highlight < 0){
			this.highlight = 0;
		}else{
			this.highlight = highlight;
		}
		
		if(shadow > 2.0f){
			this.shadow = 2.0f;
		}else if(shadow < 0){
			this.shadow = 0;
		}else{
			this.shadow = shadow;
		}
	}
	
	@Override
	public boolean updateOriginalTexture(Texture texture){
		// Only a texture of identical width and height is accepted, because the buffer and
		// viewport were sized from the original; otherwise the old source stays and false is
		// returned.
		if(texture.getWidth() == this.source.getWidth() && texture.getHeight() == this.source.getHeight()){
			this.source = texture;
			return true;
		}
		
		return false;
	}
}
