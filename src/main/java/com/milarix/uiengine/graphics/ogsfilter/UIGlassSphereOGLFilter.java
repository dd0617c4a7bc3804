/*
 * Renders the source once through the UIGlassSphereShader program into a single same-sized
 * framebuffer, passing radius, refractive index, center and aspect ratio as uniforms. Callers
 * configure it with setGlassSphere or the individual setters before onRender, then read the output
 * through getTexture.
 */
package com.milarix.uiengine.graphics.ogsfilter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.milarix.uiengine.shaders.UIGlassSphereShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIGlassSphereOGLFilter implements UIOGLFilter {
	private Texture sourceTexture;
	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaders;
	private float radius;
	private float refractiveIndex;
	/**
	 * Held by reference, not copied. onRender reads its first two values, so it must hold at least
	 * two elements before rendering.
	 */
	private float[] center;
	/**
	 * Height divided by width. It is 0 until setAspectRatio runs.
	 */
	private float aspectRatio;

	// Interleaved x, y, z, u, v.
	private float[] vertices = new float[] {
		 1.0f,  1.0f, 0.0f, 1.0f, 1.0f,
		-1.0f,  1.0f, 0.0f, 0.0f, 1.0f,
		-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
		-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
		 1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
		 1.0f,  1.0f, 0.0f, 1.0f, 1.0f
	};
	
	private Mesh mesh;

	public UIGlassSphereOGLFilter(Texture sourceTexture) {
		this.sourceTexture = sourceTexture;
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		frameBuffers = new FrameBuffer[1];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(), this.sourceTexture.getHeight(), false);

		shaders = new ShaderProgram[1];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIGlassSphereShader());

		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, 
				new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
	}

	@Override
	public void dispose() {
		// Frees every framebuffer and the mesh without nulling them.
		if(frameBuffers != null) {
			for(FrameBuffer frameBuffer : frameBuffers) {
				frameBuffer.dispose();
			}
		}		
		if (mesh != null) {
			mesh.dispose();
		}
	}

	public float getRadius() {
		return radius;
	}
	
	@Override
	public Texture getTexture() {
		return frameBuffers[0].getColorBufferTexture();
	}

	@Override
	public void onRender() {
		frameBuffers[0].begin();
		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[0].begin();
		{
			sourceTexture.bind();
			shaders[0].setUniformi("u_texture", 0);

			shaders[0].setUniformf("u_radius", radius);
			shaders[0].setUniformf("u_refractiveIndex", refractiveIndex);
			// Reads two floats from center starting at index 0, so setCenter or setGlassSphere
			// must run first.
			shaders[0].setUniform2fv("u_center", center, 0, 2);
			shaders[0].setUniformf("u_aspectRatio", aspectRatio);

			mesh.setVertices(vertices);
			mesh.render(shaders[0], GL20.GL_TRIANGLES, 0, 6);
		}
		shaders[0].end();
		frameBuffers[0].end();
	}

	/**
	 * For an 800 x 600 source this is 600 / 800 = 0.75. The float cast avoids integer division,
	 * which would give 0.
	 */
	public void setAspectRatio() {
		aspectRatio = (float) sourceTexture.getHeight() / sourceTexture.getWidth();
	}

	public void setCenter(float[] center) {
		this.center = center;
	}

	/**
	 * Sets every sphere parameter at once and also refreshes the aspect ratio from the current
	 * source.
	 */
	public void setGlassSphere(float radius, float refractiveIndex, float[] center) {
		setRadius(radius);
		setRefractiveIndex(refractiveIndex);
		setCenter(center);
		setAspectRatio();
	}

	/**
	 * Clamps to [0, 0.5], so 0.8 becomes 0.5 and -0.1 becomes 0.
	 */
	public void setRadius(float radius) {
		if(radius > 0.5f) {
			radius = 0.5f;
		} else if(radius < 0) {
			radius = 0;
		}

		this.radius = radius;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setRefractiveIndex(float refractiveIndex) {
		this.refractiveIndex = refractiveIndex;
	}

	@Override
	public boolean updateOriginalTexture(Texture sourceTexture) {
		// The framebuffer and aspect ratio came from the first texture, so the same size is
		// required. Unlike the constructor, this keeps the accepted texture's current filter.
		if (sourceTexture.getWidth() != this.sourceTexture.getWidth()
				|| sourceTexture.getHeight() != this.sourceTexture.getHeight()) {
			return false;
		}
		
		this.sourceTexture = sourceTexture;

		return true;
	}
}
