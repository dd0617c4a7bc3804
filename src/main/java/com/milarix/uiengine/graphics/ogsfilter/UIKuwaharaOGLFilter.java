/*
 * Renders a source texture through the Kuwahara shader with an integer radius uniform, writing
 * into a same-size off-screen frame buffer. setKuwahara clamps the radius and stores it as a
 * float. onRender truncates it to int for u_radius while drawing the full-screen quad, and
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
import com.milarix.uiengine.shaders.UIKuwaharaShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIKuwaharaOGLFilter implements UIOGLFilter{
	private Texture source;		
	private FrameBuffer[] buffers;
	private ShaderProgram[] shaders;
	
	/**
	 * The radius is kept as a float in [0, 15] after setKuwahara and starts at 0; getKuwahara
	 * returns this float, not the integer the shader receives.
	 */
	private float radius;
	
	private Mesh mesh;
	private float[] vertices = new float[] {1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
			 								-1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
											1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
	
	public UIKuwaharaOGLFilter(Texture source){
		this.source = source;
		this.source.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		buffers = new FrameBuffer[1];
		buffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.source.getWidth(), this.source.getHeight(), false);
		
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIKuwaharaShader());
		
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
	
	public float getKuwahara(){
		return radius;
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
		source.bind();
		shaders[0].setUniformi("u_texture", 0);
		// The cast drops the fraction, so a radius of 3.9 reaches the shader as 3, and anything
		// below 1 reaches it as 0.
		shaders[0].setUniformi("u_radius", (int)radius);
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		//对应shaders[0].end()
		shaders[0].end();
		buffers[0].end();
	}
	
	/**
	 * Values are clamped to [0, 15], e.g. 20 stores 15 and -2 stores 0; the new value takes effect
	 * at the next onRender.
	 */
	public void setKuwahara(float blurRadius){
		if(blurRadius > 15){
			this.radius = 15;
		}else if(blurRadius < 0){
			this.radius = 0;
		}else{
			this.radius = blurRadius;
		}
	}
	
	@Override
	public boolean updateOriginalTexture(Texture texture){
		// Identical dimensions are required because the buffer and viewport keep the original
		// size; otherwise false is returned and the source is unchanged.
		if(texture.getWidth() == this.source.getWidth() && texture.getHeight() == this.source.getHeight()){
			this.source = texture;
			return true;
		}
		
		return false;
	}
}
