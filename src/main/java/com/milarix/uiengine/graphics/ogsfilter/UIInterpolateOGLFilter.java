/*
 * Feeds two textures and an interpolation factor to the interpolate shader over a full-screen
 * quad, writing into an off-screen frame buffer sized from the source texture. The source goes to
 * texture unit 0 and the destination to unit 1, and a factor clamped to [0, 1] is the third
 * uniform. updateOriginalTexture can swap only the source later; the destination is fixed at
 * construction.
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
import com.milarix.uiengine.shaders.UIInterpolateShader;
import com.milarix.uiengine.shaders.UIShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * 
 * <p>插值滤镜</p>
 */
public class UIInterpolateOGLFilter implements UIOGLFilter{
	private Texture sourceTexture;
	/**
	 * This field is set only by the constructor, before initialize runs, and is bound to unit 1 on
	 * each render; its size plays no part in the buffer or viewport.
	 */
	private Texture destTexture;
	private FrameBuffer[] buffers;
	private ShaderProgram[] shaders;
	
	/**
	 * The factor starts at 0.0 and stays within [0, 1] once set through setInterpolate.
	 */
	private float interpolate = 0.0f;
	
	private Mesh mesh;
	private float[] vertices = new float[] {1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
			 								-1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
			 								-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
			 								
			 								-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
			 								1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
			 								1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
	
	public UIInterpolateOGLFilter(Texture sourceTexture, Texture destTexture) {
		this.destTexture = destTexture;
		initialize(sourceTexture, new UIInterpolateShader());
	}
	
	/**
	 * Shared setup that takes the shader as a parameter: it sets linear filtering on the source,
	 * sizes the RGBA4444 buffer from it and builds the mesh with position and texture-coordinate
	 * attributes.
	 */
	private void initialize(Texture texture, UIShader shader){
		this.sourceTexture = texture;
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		buffers = new FrameBuffer[1];
		buffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(), this.sourceTexture.getHeight(), false);
		
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(shader);
		
		// usage 1 = position, 16 = texture coordinates
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, 
				new VertexAttribute(Usage.Position, 3, "a_position"),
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
	
	public float getInterpolate(){
		return interpolate;
	}

	@Override
	public Texture getTexture() {
		return buffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		buffers[0].begin();
		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		
		// Each bind(unit) call makes that unit active, so binding the source to unit 0 last leaves
		// unit 0 active afterwards; the sampler uniforms must match these unit numbers.
		destTexture.bind(1);
		shaders[0].setUniformi("u_textureDst", 1);
		sourceTexture.bind(0);
		shaders[0].setUniformi("u_textureSrc", 0);
		shaders[0].setUniformf("u_interpolate", interpolate);
		
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		
		shaders[0].end();
		buffers[0].end();
	}
	
	/**
	 * <p>设置插度</p>
	 * @param value 值范围 [0, 1]
	 */
	public void setInterpolate(float value){
		// Values are clamped to the documented range, e.g. 1.4 stores 1.0 and -0.2 stores 0.
		if(value > 1.0f){
			interpolate = 1.0f;
		}else if(value < 0){
			interpolate = 0;
		}else{
			this.interpolate = value;
		}
	}
	
	@Override
	public boolean updateOriginalTexture(Texture texture){
		if(texture.getWidth() == this.sourceTexture.getWidth() && texture.getHeight() == this.sourceTexture.getHeight()){
			this.sourceTexture = texture;
			return true;
		}
		
		return false;
	}
}
