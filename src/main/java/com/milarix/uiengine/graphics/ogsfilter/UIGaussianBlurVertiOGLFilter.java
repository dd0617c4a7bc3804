/*
 * Applies only the vertical half of a Gaussian blur. Each onRender builds the same sigma-driven,
 * pair-folded kernel as the two-pass blur and draws the source once into a single framebuffer,
 * whose color texture getTexture returns. setBlur sets the strength that drives sigma, and
 * updateOriginalTexture swaps in a new source of the same size without reallocating the
 * framebuffer.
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
import com.milarix.uiengine.shaders.UIGaussianBlurVertiShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UIGaussianBlurVertiOGLFilter implements UIOGLFilter {
    private Texture sourceTexture;
    private FrameBuffer[] frameBuffers;
    private ShaderProgram[] shaders;
    private float blur;
    private float sigma = 1.0f;
    private float radiusScale = 2.0f;
    private float kernelSize = 16.0f;
    /**
     * (16 - 1) * 2 / 2 = 15, the sigma reached at blur 1. Its radius of 30 folds into 16 samples,
     * matching the array size used in onRender.
     */
    private float maxSigma = (kernelSize * 1.0f - 1.0f) * 2.0f / radiusScale;
    
    /**
     * Two triangles spanning clip space from -1 to 1, so the single pass covers the whole
     * framebuffer.
     */
    private float[] vertices = new float[]{
            1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            -1.0F, -1.0f, 0.0f,
            -1.0F, -1.0f, 0.0f,
            1.0F, -1.0f, 0.0f,
            1.0F, 1.0f, 0.0f
    };
    
    private Mesh mesh;

    public UIGaussianBlurVertiOGLFilter(Texture sourceTexture) {
        this.sourceTexture = sourceTexture;
        // Linear filtering lets a folded sample between two texels return both texels weighted in
        // one fetch.
        this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        frameBuffers = new FrameBuffer[1];
        frameBuffers[0] = new FrameBuffer(Pixmap.Format.RGBA4444, this.sourceTexture.getWidth(), this.sourceTexture.getHeight(), false);
        shaders = new ShaderProgram[1];
        shaders[0] = UIShaderUtil.getShaderProgram(new UIGaussianBlurVertiShader());
        mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));
    }

    @Override
    public void dispose() {
        // Releases the framebuffer and the mesh and nulls the slot, so no render or getTexture
        // call may follow.
        if(this.frameBuffers != null) {
            this.frameBuffers[0].dispose();
            this.frameBuffers[0] = null;
        }
        if (this.mesh != null) {
            this.mesh.dispose();
        }

    }

    public float getBlur() {
        return this.blur;
    }

    @Override
    public Texture getTexture() {
        return this.frameBuffers[0].getColorBufferTexture();
    }

    @Override
    public void onRender() {
        float[] tempLinearOffset = new float[16];
        float[] tempLinearOffset2 = new float[16];
        float[] tempLinearWeight = new float[16];
        // Blur 0.2 gives sigma 3.0 and radius (int) 6.0 = 6, so taps 0..6 are computed.
        int sigmaRadius = (int)(this.sigma * this.radiusScale);
        int initWeightLength = sigmaRadius + 1;
        int newWeightLength;
        // An even radius such as 6 pairs taps (1,2), (3,4) and (5,6) after the center, giving 4
        // samples. An odd radius adds one more sample for the last lone tap.
        if(sigmaRadius % 2 == 0) {
            newWeightLength = sigmaRadius / 2 + 1;
        } else {
            newWeightLength = sigmaRadius / 2 + 1 + 1;
        }

        int[] tempWeightOffset = new int[initWeightLength];
        float[] tempWeight = new float[initWeightLength];
        float weightSum;
        // At sigma 0 the Gaussian would divide by zero, so a lone center tap of weight 1 is used
        // and the pass copies the source.
        if(0.0F != this.sigma) {
            for(int i = 0; i < initWeightLength; ++i) {
                tempWeightOffset[i] = i;
                tempWeight[i] = (float)(Math.pow(Math.E, -i * i / (2.0F * this.sigma * this.sigma)) / Math.sqrt(6.283185307179586D * this.sigma * this.sigma));
            }
        } else {
            tempWeightOffset[0] = 0;
            tempWeight[0] = 1.0F;
        }

        // Merge pairs of neighbouring taps into one linearly filtered sample.
        float[] newWeightOffset = new float[newWeightLength];
        float[] newWeight = new float[newWeightLength];
        newWeightOffset[0] = tempWeightOffset[0];
        newWeight[0] = tempWeight[0];
        weightSum = newWeight[0] + 0.0F;

        int i;
        for(i = 1; i < newWeightLength; ++i) {
            int index = i * 2 - 1;
            int index2 = i * 2;
            // Only the last sample of an odd radius reaches this branch, and it keeps its single
            // tap and integer offset.
            if(index2 >= initWeightLength) {
                newWeight[i] = tempWeight[index];
                newWeightOffset[i] = tempWeightOffset[index];
            } else {
                newWeight[i] = tempWeight[index] + tempWeight[index2];
                // Weighted mean of the two tap positions, so one linearly filtered fetch there
                // reproduces both weights.
                newWeightOffset[i] = (tempWeightOffset[index] * tempWeight[index] + tempWeightOffset[index2] * tempWeight[index2]) / newWeight[i];
            }

            // Side samples are added twice, once for each side of the center, so the normalised
            // weights sum to 1.
            weightSum += newWeight[i] * 2.0F;
        }

        for(i = 0; i < newWeightLength; ++i) {
            newWeight[i] /= weightSum;
        }

        for(i = 0; i < newWeightLength; ++i) {
            tempLinearOffset[i] = newWeightOffset[i] / this.sourceTexture.getWidth();
            // This vertical pass uploads the height-based offsets. They fit in 16 slots because
            // sigma never exceeds 15, which caps newWeightLength at 16.
            tempLinearOffset2[i] = newWeightOffset[i] / this.sourceTexture.getHeight();
            tempLinearWeight[i] = newWeight[i];
        }

        Matrix4 offsets = new Matrix4();
        Matrix4 offsets2 = new Matrix4();
        Matrix4 weights = new Matrix4();
        offsets.set(tempLinearOffset);
        offsets2.set(tempLinearOffset2);
        weights.set(tempLinearWeight);
        int offsetLength = newWeightLength;
        i = 0;
        this.frameBuffers[i].begin();
        Gdx.gl20.glViewport(0, 0, this.sourceTexture.getWidth(), this.sourceTexture.getHeight());
        // Blending is disabled so the output replaces the framebuffer contents.
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
        this.shaders[i].begin();
        this.sourceTexture.bind();
        this.shaders[i].setUniformi("u_texture", 0);
        this.shaders[i].setUniformMatrix("u_offsetMatrix1", offsets2);
        this.shaders[i].setUniformMatrix("u_weightMatrix1", weights);
        // u_range is the number of live entries in the 16-value matrices, and the remaining
        // entries stay 0.
        this.shaders[i].setUniformi("u_range", offsetLength);
        this.mesh.setVertices(this.vertices);
        this.mesh.render(this.shaders[i], GL20.GL_TRIANGLES, 0, 6);
        this.shaders[i].end();
        this.frameBuffers[i].end();
    }

    /**
     * Clamps to [0, 1] and multiplies by maxSigma, so blur 0.2 gives sigma 3. Before any call,
     * sigma is 1 while blur reads 0.
     */
    public void setBlur(float blur) {
        if(blur > 1.0F) {
            this.blur = 1.0F;
        } else if(blur < 0.0F) {
            this.blur = 0.0F;
        } else {
            this.blur = blur;
        }

        this.sigma = this.blur * this.maxSigma;
    }

    @Override
    public boolean updateOriginalTexture(Texture sourceTexture) {
        // The framebuffer size is fixed at construction, so only a same-sized texture is taken,
        // and it is switched to linear filtering.
        if(sourceTexture.getWidth() != this.sourceTexture.getWidth() || sourceTexture.getHeight() != this.sourceTexture.getHeight()) {
            return false;
        } else {
            this.sourceTexture = sourceTexture;
            this.sourceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            return true;
        }
    }
}
