/*
 * Feeds a fixed 3x3 kernel and per-axis sampling offsets to the Laplacian shader over a
 * full-screen quad, writing into a same-size off-screen frame buffer. setLaplacian clamps a
 * strength and turns it into offsets in texture coordinates. onRender uploads the kernel as a
 * matrix and the offsets as uniforms. The offsets are computed only in setLaplacian, so they stay
 * 0 until it is called.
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
import com.badlogic.gdx.math.Matrix3;
import com.milarix.uiengine.shaders.UILaplacianShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UILaplacianOGLFilter implements UIOGLFilter{
	private Texture source;		
	private FrameBuffer[] buffers;
	private ShaderProgram[] shaders;
	
	/**
	 * offsetX and offsetY are the strength divided by the source width and height; all three
	 * values start at 0.
	 */
	private float laplacian, offsetX, offsetY;
	
	/**
	 * The weights sum to zero: four corners of 0.5 plus four edges of 1.0 make 6, against -6 at
	 * the centre. Because the kernel is symmetric, its layout does not depend on row-major or
	 * column-major order.
	 */
	private float[] kernel = new float[]{0.5f, 1.0f, 0.5f, 1.0f, -6.0f, 1.0f, 0.5f, 1.0f, 0.5f};
	
	private Mesh mesh;
	private float[] vertices = new float[] {1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
											-1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
											1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
	
	public UILaplacianOGLFilter(Texture source){
		this.source = source;
		this.source.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		buffers = new FrameBuffer[1];
		buffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.source.getWidth(), this.source.getHeight(), false);
		
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UILaplacianShader());
		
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
	
	public float getLaplacian(){
		return laplacian;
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
		Matrix3 convolutionMatrix = new Matrix3();
		convolutionMatrix.set(kernel);
		shaders[0].setUniformMatrix("u_convolutionMatrix", convolutionMatrix);
		// These uniforms carry the sampling offsets, not the raw texture size.
		shaders[0].setUniformf("u_texWidth", offsetX);
		shaders[0].setUniformf("u_texHeight", offsetY);
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		//对应shaders[0].end()
		shaders[0].end();
		buffers[0].end();
	}
	
	public void setLaplacian(float laplacianValue){
		if(laplacianValue > 5){
			this.laplacian = 5;
		}else if(laplacianValue < 0){
			this.laplacian = 0;
		}else{
			this.laplacian = laplacianValue;
		}
		
		// For example, strength 2 on a 256 by 128 source gives offsetX 0.0078125 and offsetY
		// 0.015625; swapping in a source of the same size keeps these values valid.
		this.offsetX = this.laplacian / source.getWidth();
		this.offsetY = this.laplacian / source.getHeight();
	}
	
	@Override
	public boolean updateOriginalTexture(Texture texture){
		// Requiring equal dimensions also keeps offsetX and offsetY correct for the new source.
		if(texture.getWidth() == this.source.getWidth() && texture.getHeight() == this.source.getHeight()){
			this.source = texture;
			return true;
		}
		
		return false;
	}
}
