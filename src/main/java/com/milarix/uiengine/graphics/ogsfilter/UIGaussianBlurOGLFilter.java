/*
 * Blurs a source texture with a separable Gaussian kernel in two GPU passes. The vertical pass
 * renders the source into the first framebuffer, and the horizontal pass renders that result into
 * the second, whose color texture getTexture returns. setBlur maps a 0–1 strength to a sigma. Each
 * onRender rebuilds the kernel from that sigma, folds neighbouring taps into fewer samples and
 * uploads offsets and weights as 4x4 matrix uniforms. Both framebuffers are sized from the source
 * at construction, so updateOriginalTexture accepts only textures with those same dimensions.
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
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.shaders.UIGaussianBlurHorizShader;
import com.milarix.uiengine.shaders.UIGaussianBlurVertiShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIGaussianBlurOGLFilter implements UIOGLFilter {
	private Texture sourceTexture;
	private FrameBuffer[] frameBuffers;
	private ShaderProgram[] shaders;
	private float blur;

	private float sigma = 1.0f;
	private float radiusScale = 2.0f;
	private float kernelSize = 16.0f;
	/**
	 * With kernelSize 16 and radiusScale 2 this is (16 - 1) * 2 / 2 = 15. At sigma 15 the radius
	 * is 30 taps, which fold into 16 samples and exactly fill the 16-float arrays and matrices
	 * used in onRender.
	 */
	private float maxSigma = (kernelSize * 1.0f - 1.0f) * 2.0f / radiusScale;

	/**
	 * Two triangles covering clip space from -1 to 1, so each pass draws over the whole
	 * framebuffer.
	 */
	private float[] vertices = new float[] {
		1.0f, 1.0f, 0.0f,
		-1.0f, 1.0f, 0.0f,
		-1.0f, -1.0f, 0.0f,
		
		-1.0f, -1.0f, 0.0f,
		1.0f, -1.0f, 0.0f,
		1.0f, 1.0f, 0.0f,		
	};

	private Mesh mesh;

	public UIGaussianBlurOGLFilter(Texture sourceTexture) {
		this.sourceTexture = sourceTexture;
		// Linear filtering makes one sample placed between two texels return their weighted blend,
		// which the folded taps in onRender rely on.
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		frameBuffers = new FrameBuffer[2];
		frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(), this.sourceTexture.getHeight(), false);
		frameBuffers[1] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(), this.sourceTexture.getHeight(), false);

		shaders = new ShaderProgram[2];
		shaders[0] = UIShaderUtil.getShaderProgram(new UIGaussianBlurVertiShader());
		shaders[1] = UIShaderUtil.getShaderProgram(new UIGaussianBlurHorizShader());

		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));
	}

	@Override
	public void dispose() {
		// Frees both framebuffers and the mesh and nulls the framebuffer slots, so getTexture and
		// onRender must not run after this.
		if(frameBuffers != null) {
			frameBuffers[0].dispose();
			frameBuffers[0] = null;
			frameBuffers[1].dispose();
			frameBuffers[1] = null;
		}
		if (mesh != null) {
			mesh.dispose();
		}
	}

	public float getBlur() {
		return blur;
	}
	
	@Override
	public Texture getTexture() {
		return frameBuffers[1].getColorBufferTexture();
	}

	@Override
	public void onRender() {
   		float[] tempLinearOffset = new float[16];
   		float[] tempLinearOffset2 = new float[16];
   		float[] tempLinearWeight = new float[16];
				
		// The radius in taps is truncated, so sigma 1.5 gives (int) 3.0 = 3. Tap 0 is the center
		// and taps 1..radius lie on one side.
		int sigmaRadius = (int) (sigma * radiusScale);
		int initWeightLength = sigmaRadius + 1;
		
		int newWeightLength; 
		
		// The center stays alone and the other taps pair up, and an odd radius leaves one unpaired
		// tap at the end. Radius 3 therefore gives 3 samples, and radius 2 gives 2.
		if(sigmaRadius % 2 == 0) {
			newWeightLength = sigmaRadius / 2 + 1;
		} else {
			newWeightLength = sigmaRadius / 2 + 1 + 1;
		}
		
		int[] tempWeightOffset = new int[initWeightLength];
		float[] tempWeight = new float[initWeightLength];
		
		float weightSum;	
		// Sigma 0 (blur 0) skips the Gaussian formula, which would divide by zero, and keeps a
		// single full-weight center tap, so both passes reproduce the source.
		if(0 != sigma) {
			for(int i=0; i<initWeightLength; i++) {
				tempWeightOffset[i] = i;
				tempWeight[i] = (float) (Math.pow(Math.E, -i*i/(2*sigma*sigma)) / Math.sqrt(2*Math.PI*sigma*sigma));
			}
		} else {
			tempWeightOffset[0] = 0;
			tempWeight[0] = 1.0f;
		}

		// Merge pairs of neighbouring taps into one linearly filtered sample.
		float[] newWeightOffset = new float[newWeightLength];
		float[] newWeight = new float[newWeightLength];
		newWeightOffset[0] = tempWeightOffset[0];
		newWeight[0] = tempWeight[0];
		weightSum = newWeight[0] + 0;
				
		// For radius 3, i=1 merges taps 1 and 2 at offset (1*w1 + 2*w2)/(w1 + w2). At i=2, tap 4
		// is past the end, so tap 3 is kept alone at offset 3.
		for(int i=1; i<newWeightLength; i++) {
			int index = i * 2 - 1;
			int index2 = i * 2; 
			if (index2 >= initWeightLength) {
				newWeight[i] = tempWeight[index];
				newWeightOffset[i] = tempWeightOffset[index];
			} else {
				newWeight[i] = tempWeight[index] + tempWeight[index2];
				newWeightOffset[i] = 
						(tempWeightOffset[index] * tempWeight[index] + tempWeightOffset[index2] * tempWeight[index2]) 
						/ newWeight[i];
			}
			// Each side sample counts twice because the kernel is mirrored about the center.
			// Dividing by this sum makes the center plus both sides total 1.
			weightSum += newWeight[i] * 2;
		}
		
		for(int i = 0; i < newWeightLength; i ++) {
			newWeight[i] = newWeight[i] / weightSum;
		}
		
		for (int i = 0; i < newWeightLength; i ++) {
			// Dividing by the texture size turns texel offsets into texture-coordinate units. The
			// width-based offsets feed the horizontal pass and the height-based ones feed the
			// vertical pass.
			tempLinearOffset[i] = newWeightOffset[i] / sourceTexture.getWidth();
			tempLinearOffset2[i] = newWeightOffset[i] / sourceTexture.getHeight();
			tempLinearWeight[i] = newWeight[i];
		}

		Matrix4 offsets = new Matrix4();
		Matrix4 offsets2 = new Matrix4();
		Matrix4 weights = new Matrix4();
		// Matrix4.set copies 16 floats, so entries past newWeightLength stay 0. u_range tells the
		// shader how many entries are live.
		offsets.set(tempLinearOffset);
		offsets2.set(tempLinearOffset2);
		weights.set(tempLinearWeight);

		int offsetLength = newWeightLength;
		
		int i = 0;

		//Vertical Blur.
		frameBuffers[i].begin();
		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
        // Blending is off so the pass overwrites the framebuffer instead of mixing with its
        // earlier contents.
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);		
		shaders[i].begin();
		{
			sourceTexture.bind();
			shaders[i].setUniformi("u_texture", 0);
			shaders[i].setUniformMatrix("u_offsetMatrix1", offsets2);
			shaders[i].setUniformMatrix("u_weightMatrix1", weights);
			shaders[i].setUniformi("u_range", offsetLength);
			mesh.setVertices(vertices);
			mesh.render(shaders[i], GL20.GL_TRIANGLES, 0, 6);
		}
		shaders[i].end();
		frameBuffers[i].end();

		i ++;

		//Horizontal Blur.
		frameBuffers[i].begin();
		Gdx.gl20.glViewport(0, 0, sourceTexture.getWidth(), sourceTexture.getHeight());
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
		shaders[i].begin();
		{
			// The horizontal pass samples the vertical result, so the two passes must run in this
			// order and frameBuffers[0] must be ended before it is bound here.
			frameBuffers[i-1].getColorBufferTexture().bind();
			shaders[i].setUniformi("u_texture", 0);
			shaders[i].setUniformMatrix("u_offsetMatrix1", offsets);
			shaders[i].setUniformMatrix("u_weightMatrix1", weights);
			shaders[i].setUniformi("u_range", offsetLength);
			mesh.setVertices(vertices);
			mesh.render(shaders[i], GL20.GL_TRIANGLES, 0, 6);
		}
		shaders[i].end();
		frameBuffers[i].end();

	}

	/**
	 * Clamps to [0, 1] and scales linearly, so blur 0.1 gives sigma 1.5. Until this is called,
	 * sigma keeps its initial 1 while getBlur reports 0.
	 */
	public void setBlur(float blur) {
		if(blur > 1.0f) {
			this.blur = 1.0f;
		} else if(blur < 0.0f) {
			this.blur = 0.0f;
		} else {
			this.blur = blur;
		}
		
		this.sigma = this.blur * maxSigma;
	}

	@Override
	public boolean updateOriginalTexture(Texture sourceTexture) {
		// The framebuffers were sized from the first texture, so a texture of a different size is
		// refused and the old source is kept. An accepted texture also gets linear filtering.
		if (sourceTexture.getWidth() != this.sourceTexture.getWidth()
				|| sourceTexture.getHeight() != this.sourceTexture.getHeight()) {
			return false;
		}

		this.sourceTexture = sourceTexture;
		this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		return true;
	}
}
