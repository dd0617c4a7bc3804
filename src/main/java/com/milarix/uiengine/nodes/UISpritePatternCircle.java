/*
 * A variant of the pattern sprite whose shader takes four centres and four radii instead of one.
 * init loads UIPatternCircleShader, and doRender sends each centre and radius to its own numbered
 * uniform, along with the shared colour, ratio, mix and alpha. setPatternCircle and
 * setPatternRadius replace the arrays by reference.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.shaders.UIPatternCircleShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * 图片扭曲。
 */
public class UISpritePatternCircle extends UISpritePattern {
    /**
     * Four centres of two floats each. doRender reads indices 0 to 3, so any replacement needs at
     * least that many.
     */
    float[][] patternCenters;
    /**
     * Four radii, all 0 until set. Any replacement needs at least four entries.
     */
    float[] patternRadius = new float[4];

    /**
     * 初始化扭曲操作。
     * @param texture 含有内容的texture。
     */
    public UISpritePatternCircle(Texture texture) {
        super(texture);
        // Allocated after super, because the superclass constructor runs init first.
        patternCenters = new float[4][2];
    }

    /**
     * 初始化扭曲操作。
     * @param texture 含有内容的texture。
     * @param flip 是否进行反转。
     */
    public UISpritePatternCircle(Texture texture, boolean flip) {
        super(texture, flip);
        patternCenters = new float[4][2];
    }

    /**
     * 初始化扭曲操作。
     * @param node 含有内容的images类。
     * @param flip 是否进行反转。
     */
    public UISpritePatternCircle(UINode node, boolean flip) {
        super(node, flip);
        patternCenters = new float[4][2];
    }

    /**
     *
     * @param node 含有内容的images类。
     * @param flip 是否进行反转。
     * @param patternCenters 所有圆的坐标值
     * @param patternColor 扭曲的颜色
     * @param patternRadius 所有菱形的半径
     * @param mPatternAlphas 扭曲的透明度
     * @param widthHeightRatio 扭曲的高宽比。
     */
    public UISpritePatternCircle(UINode node, boolean flip, float[][] patternCenters, float[] patternColor, float[] patternRadius, float[] mPatternAlphas, float widthHeightRatio) {
        super(node, flip);
        this.patternCenters = new float[4][2];
        setPatternCircle(patternCenters, patternColor, patternRadius, mPatternAlphas, widthHeightRatio);
    }

    @Override
    public void doRender() {
        fboProgram[0].begin();
        getTexture().bind(0);
        fboProgram[0].setUniformi("u_texture", 0);
        fboProgram[0].setUniform2fv("u_patternCenter0", patternCenters[0], 0, 2);
        fboProgram[0].setUniform2fv("u_patternCenter1", patternCenters[1], 0, 2);
        fboProgram[0].setUniform2fv("u_patternCenter2", patternCenters[2], 0, 2);
        fboProgram[0].setUniform2fv("u_patternCenter3", patternCenters[3], 0, 2);
        // Colour, ratio, mix and alpha come from the inherited fields, so setMix and
        // setPatternAlpha still apply.
        fboProgram[0].setUniform3fv("u_patternColor", mPatternColor, 0, 3);
        fboProgram[0].setUniformf("u_patternR0", patternRadius[0]);
        fboProgram[0].setUniformf("u_patternR1", patternRadius[1]);
        fboProgram[0].setUniformf("u_patternR2", patternRadius[2]);
        fboProgram[0].setUniformf("u_patternR3", patternRadius[3]);
        fboProgram[0].setUniformf("u_widthHeightRatio", mPatternWidthHeightRatio);
        fboProgram[0].setUniformf("u_mix", mMix);
        fboProgram[0].setUniformf("u_patternAlpha", mPatternAlpha);
        OrthMesh.setVertices(SpriteOrthQuad);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(mBlendSrcFunc, mBlendDstFunc);
        OrthMesh.render(fboProgram[0], GL20.GL_TRIANGLES, 0, 6);
        fboProgram[0].end();
    }

    /**
     * 初始化。
     */
    @Override
    public void init(Texture texture) {
        // Runs inside the superclass constructor, before patternCenters is assigned.
        setTexture(texture);
        setSize(texture.getWidth(), texture.getHeight());

        fboProgram = new ShaderProgram[1];
        fboProgram[0] = UIShaderUtil.getShaderProgram(new UIPatternCircleShader());

        if (OrthMesh != null) {
            OrthMesh.dispose();
        }
        OrthMesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0,
                new VertexAttribute(Usage.Position, 3, "a_position"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
    }

    /**
     * 设置扭曲后的所有值。
     * @param patternCenters 所有圆点的中心点
     * @param patternColor 所有菱形的颜色
     * @param patternRadius 所有菱形的半径
     * @param mPatternAlphas 所有菱形的透明度
     * @param widthHeightRatio 扭曲的高宽比。
     */
    public void setPatternCircle(float[][] patternCenters, float[] patternColor, float[] patternRadius, float[] mPatternAlphas, float widthHeightRatio) {
        this.patternCenters = patternCenters;
        // Colour is stored as given, with no 0–255 scaling.
        mPatternColor = patternColor;
        this.patternRadius = patternRadius;
        mPatternWidthHeightRatio = widthHeightRatio;
    }

    public void setPatternRadius(float[] patternRadius) {
        this.patternRadius = patternRadius;
    }

}
