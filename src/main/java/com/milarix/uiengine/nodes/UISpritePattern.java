/*
 * Extends the orthographic quad with a pattern shader. init loads UIPatternShader, and doRender
 * passes the pattern centre, colour, start, mix, alpha and width/height ratio as uniforms before
 * drawing SpriteOrthQuad. The setters clamp mix and alpha to 0..1 and the start to 0..√2, and
 * setPatternColor scales a colour given in 0–255 down to 0..1. Centre and colour arrays are kept
 * by reference, so changing them later changes the next frame.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.shaders.UIPatternShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * 图片扭曲。
 *
 */
public class UISpritePattern extends UISpriteOrth {

    /**
     * Sent as u_widthHeightRatio; the default is 1.
     */
    protected float mPatternWidthHeightRatio = 1;
    protected float mMix = 0.0f;
    protected float mPatternAlpha = 1.0f;
    /**
     * Centre (2 floats) and colour (3 floats) stay null under the constructors without pattern
     * values. doRender reads them, so set them before the first render.
     */
    protected float[] mPatternCenter;
    protected float[] mPatternColor;
    protected float mPatternStart;
    /**
     * Upper bound for the start value, √2 ≈ 1.414.
     */
    protected final float mPatternMax = (float) Math.sqrt(2.0f);

    public UISpritePattern(Texture texture) {
        super(texture);
    }

    public UISpritePattern(Texture texture, boolean flip) {
        super(texture, flip);
    }

    public UISpritePattern(UINode node, boolean flip) {
        super(node, flip);
    }

    /**
     * 初始化扭曲操作。
     *
     * @param node 含有内容的images类。
     * @param flip 是否进行反转。
     * @param col 颜色。
     * @param patternCenter 扭曲中心点。
     * @param patternStart 扭曲发生的半径。
     * @param patternAlpha 扭曲的透明度。
     */
    public UISpritePattern(UINode node, boolean flip, float[] patternCenter, float[] col, float patternStart,
                           float patternAlpha) {
        super(node, flip);
        setPattern(patternCenter, col, patternStart, patternAlpha);
    }

    /**
     * 初始化扭曲操作。
     *
     * @param node 含有内容的images类。
     * @param flip 是否进行反转。
     * @param patternCenter 扭曲中心点。
     * @param patternColor 扭曲颜色。
     * @param patternStart 扭曲发生的半径。
     * @param mAlpha 扭曲的透明值。
     * @param ratio 扭曲宽高比。
     */
    public UISpritePattern(UINode node, boolean flip, float[] patternCenter, float[] patternColor, float patternStart,
                           float mAlpha, float ratio) {
        super(node, flip);
        setPattern(patternCenter, patternColor, patternStart, mAlpha, ratio);
    }

    @Override
    public void doRender() {
        // Sets the uniforms after begin, while the shader is active. The rest matches the parent
        // draw.
        fboProgram[0].begin();
        getTexture().bind(0);
        fboProgram[0].setUniformi("u_texture", 0);
        fboProgram[0].setUniform2fv("u_patternCenter", mPatternCenter, 0, 2);
        fboProgram[0].setUniform3fv("u_patternColor", mPatternColor, 0, 3);
        fboProgram[0].setUniformf("u_patternStart", mPatternStart);
        fboProgram[0].setUniformf("u_mix", mMix);
        fboProgram[0].setUniformf("u_patternAlpha", mPatternAlpha);
        fboProgram[0].setUniformf("u_widthHeightRatio", mPatternWidthHeightRatio);
        OrthMesh.setVertices(SpriteOrthQuad);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(mBlendSrcFunc, mBlendDstFunc);
        OrthMesh.render(fboProgram[0], GL20.GL_TRIANGLES, 0, 6);
        fboProgram[0].end();
    }

    public float[] getPatternCenter() {
        return mPatternCenter;
    }

    public float getPatternStart() {
        return mPatternStart;
    }

    /**
     * Runs inside UISpriteOrth's constructor, before this class's field initializers, so it must
     * not depend on them.
     */
    @Override
    public void init(Texture texture) {
        setTexture(texture);
        setSize(texture.getWidth(), texture.getHeight());

        fboProgram = new ShaderProgram[1];
        fboProgram[0] = UIShaderUtil.getShaderProgram(new UIPatternShader());

        if (OrthMesh != null) {
            OrthMesh.dispose();
        }
        OrthMesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0, new VertexAttribute(Usage.Position, 3, "a_position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
    }

    /**
     * 设置背景的显示效果。
     *
     * @param alpha 显示效果。
     */
    public void setMix(float alpha) {
        // Clamps to 0..1: for example 1.5 becomes 1 and -0.2 becomes 0.
        if (alpha > 1.0f) {
            alpha = 1.0f;
        } else if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        mMix = alpha;
    }

    /**
     * 设置扭曲后的所有值。
     *
     * @param center 爆点的中心点
     * @param color 扭曲色
     * @param start 扭曲半径
     * @param alpha 可见度0（不可见）- 1（可见）
     */
    public void setPattern(float[] center, float[] color, float start, float alpha) {
        mPatternCenter = center;
        // Colour goes through setPatternColor here, so 0–255 values are scaled.
        setPatternColor(color);
        setPatternStart(start);
        setPatternAlpha(alpha);
    }

    /**
     * 设置扭曲后的所有值。
     *
     * @param center 爆点的中心点
     * @param color 扭曲色
     * @param start 扭曲半径
     * @param alpha 可见度0（不可见）- 1（可见）
     * @param ratio 扭曲的高宽比。
     */
    public void setPattern(float[] center, float[] color, float start, float alpha, float ratio) {
        mPatternCenter = center;
        // Colour is stored as given here, without the 0–255 scaling.
        mPatternColor = color;
        setPatternStart(start);
        setPatternAlpha(alpha);
        mPatternWidthHeightRatio = ratio;
    }

    /**
     * 设置扭曲的透明度。
     *
     * @param mPatternAlpha 透明度。
     */
    public void setPatternAlpha(float mPatternAlpha) {
        // Clamps to 0..1, so 1.3 becomes 1.
        if (mPatternAlpha > 1.0f) {
            mPatternAlpha = 1.0f;
        } else if (mPatternAlpha < 0.0f) {
            mPatternAlpha = 0.0f;
        }
        this.mPatternAlpha = mPatternAlpha;
    }

    /**
     * 爆点的中心点
     *
     * @param center 传递进来的值为float【2】
     */
    public void setPatternCenter(float[] center) {
        mPatternCenter = center;
    }

    public void setPatternColor(float[] color) {
        // If any of the first three components exceeds 1, all three are treated as 0–255 and
        // divided by 255 in place, which changes the caller's array. For example, {255, 128, 0}
        // becomes {1, 0.502, 0}, while {1, 0.5, 0} is kept as is. The array needs at least three
        // elements.
        boolean isNeedChange = false;
        for (int i = 0; i < 3; i++) {
            if (color[i] > 1.0f) {
                isNeedChange = true;
                break;
            }
        }
        if (isNeedChange) {
            for (int i = 0; i < 3; i++) {
                color[i] = color[i] / 255;
            }
        }
        mPatternColor = color;
    }

    public void setPatternStart(float start) {
        // Clamps to 0..√2: for example 2 becomes 1.414 and -0.5 becomes 0.
        if (start > mPatternMax) {
            start = mPatternMax;
        } else if (start < 0.0f) {
            start = 0.0f;
        }
        mPatternStart = start;
    }
}
