/*
 * Renders a source texture through the invert shader into an off-screen frame buffer of the same
 * size; the filter has no adjustable parameters. onRender draws the full-screen quad with the
 * source bound as u_texture, and getTexture returns the buffer's colour texture.
 * updateOriginalTexture lets a same-size texture replace the source between renders.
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
import com.milarix.uiengine.shaders.UIInvertShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIInvertOGLFilter implements UIOGLFilter{
	private Texture source;		
	private FrameBuffer[] buffers;
	private ShaderProgram[] shaders;
	
	private Mesh mesh;
	/**
	 * Each vertex holds x, y, z, u, v, matching the mesh's Position (3) and TextureCoordinates (2)
	 * attributes; the two triangles cover clip space with texture coordinates 0 to 1.
	 */
	private float[] vertices = new float[] {1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
			 								-1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											
											-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
											1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
											1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
	
	public UIInvertOGLFilter(Texture source){
		this.source = source;
		this.source.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		buffers = new FrameBuffer[1];
		buffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.source.getWidth(), this.source.getHeight(), false);
		
		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIInvertShader());
		
		// usage 1 = position, 16 = texture coordinates
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
	}

	@Override
	public void dispose() {
		// Frees the frame buffers and mesh created in the constructor, so the filter cannot render
		// after this call.
		if(buffers != null){
			for(FrameBuffer fb : buffers){
				fb.dispose();
			}
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}
	
	@Override
	public Texture getTexture() {
		return buffers[0].getColorBufferTexture();
	}
	
	@Override
	public void onRender() {
		buffers[0].begin();
		// The viewport equals the buffer size, so the quad fills the buffer exactly.
		Gdx.gl20.glViewport(0, 0, source.getWidth(), source.getHeight());
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		source.bind();
		shaders[0].setUniformi("u_texture", 0);
		mesh.setVertices(vertices);
		mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		//对应shaders[0].end()
		shaders[0].end();
		buffers[0].end();
	}
	
	@Override
	public boolean updateOriginalTexture(Texture texture){
		// A size mismatch returns false and keeps the old source, because the buffer's size is
		// fixed.
		if(texture.getWidth() == this.source.getWidth() && texture.getHeight() == this.source.getHeight()){
			this.source = texture;
			return true;
		}
		
		return false;
	}
}
