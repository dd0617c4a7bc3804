/*
 * Renders a source texture through the monochrome shader with an intensity and an RGB filter
 * colour, writing into a same-size off-screen frame buffer. setIntensity and setFilterColor store
 * the parameters, and onRender sends them as uniforms while drawing the full-screen quad.
 * getTexture returns the buffer's colour texture.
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
import com.milarix.uiengine.shaders.UIMonochromeShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIMonochromeOGLFilter implements UIOGLFilter{
	private Texture source;
	private FrameBuffer[] buffers;
	private ShaderProgram[] shaders;
	
	private float intensity;
	/**
	 * setFilterColor stores this array by reference, so later edits to the caller's array show up
	 * at the next render; it is null until set.
	 */
	private float[] filterColor;
	
	private Mesh mesh;
	private float[] vertices = new float[] {1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
											-1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
											1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
	
	public UIMonochromeOGLFilter(Texture source){
		super();
		this.source = source;
		this.source.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		buffers = new FrameBuffer[1];
		buffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.source.getWidth(), this.source.getHeight(), false);
		
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIMonochromeShader());
		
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
	
	public float getIntensity(){
		return intensity;
	}
	
	@Override
	public Texture getTexture() {
		return buffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		buffers[0].begin();
		Gdx.gl20.glViewport(0, 0, source.getWidth(), source.getHeight());
		// Blending is disabled so the shader output replaces the buffer's earlier contents.
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		
		source.bind();
		shaders[0].setUniformi("u_texture", 0);
		shaders[0].setUniformf("u_intensity", intensity);
		// Three floats are read from index 0, so setFilterColor must have supplied an array of at
		// least three elements before onRender.
		shaders[0].setUniform3fv("u_filterColor", filterColor, 0, 3);
		
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		
		shaders[0].end();
		buffers[0].end();
	}
	
	public void setFilterColor(float[] filterColor){
		this.filterColor = filterColor;
	}
	
	/**
	 * Values are clamped to [0, 1], e.g. 1.3 stores 1.0; intensity starts at 0.
	 */
	public void setIntensity(float intensity){
		if(intensity > 1.0f){
			this.intensity = 1.0f;
		}else if(intensity < 0){
			this.intensity = 0;
		}else{
			this.intensity = intensity;
		}
	}
	
	@Override
	public boolean updateOriginalTexture(Texture texture){
		// Only a texture of the same width and height replaces the source; otherwise false is
		// returned and the buffer keeps drawing from the old one.
		if(texture.getWidth() == this.source.getWidth() && texture.getHeight() == this.source.getHeight()){
			this.source = texture;
			return true;
		}
		
		return false;
	}
}
