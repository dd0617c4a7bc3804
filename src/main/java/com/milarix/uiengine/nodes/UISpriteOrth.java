/*
 * Draws a texture, or a snapshot of another node rendered to a texture, as a six-vertex quad
 * through its own shader and mesh instead of through the sprite batch. The setPositionSize methods
 * turn pixel position and size into -1..1 screen units and write the corners into SpriteOrthQuad,
 * shrinking edges by the cosine of rotateX and rotateY to fake a turn about the X or Y axis.
 * setTextureCoords fills the UV slots of the same array. init builds the shader and mesh, onRender
 * pauses the batch, and doRender uploads SpriteOrthQuad and draws it. Subclasses change the shader
 * by overriding init and doRender.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.shaders.UINoFilterShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * 带变形的sprite。
 *
 */
public class UISpriteOrth extends UISprite {

    /**
     * Holds six vertices of five floats, position then UV; init recreates it and dispose frees it.
     */
    protected Mesh OrthMesh;
    /**
     * One-element array holding the shader that doRender uses; init fills it.
     */
    protected ShaderProgram[] fboProgram;
    protected final float[] mOrthVertices = new float[6 * 4];
    protected int mOrthTextureRegionWidth;
    protected int mOrthTextureRegionHeight;
    protected float mOrthU;
    protected float mOrthV;
    protected float mOrthU2;
    protected float mOrthV2;
    /**
     * Six vertices of five floats each (x, y, z, u, v), forming the triangles top-right, top-left,
     * bottom-left and bottom-left, bottom-right, top-right in -1..1 units. X sits at indices 0, 5,
     * ..., 25 and y at 1, 6, ..., 26. U sits at 3, 8, ... and v at 4, 9, .... The default covers
     * the whole screen.
     */
    protected float[] SpriteOrthQuad = new float[]{
            1.0F, 1.0F, 0.0F, 1.0F, 0.0F,
            -1.0F, 1.0F, 0.0F, 0.0F, 0.0F,
            -1.0F, -1.0F, 0.0F, 0.0F, 1.0F,
            -1.0F, -1.0F, 0.0F, 0.0F, 1.0F,
            1.0F, -1.0F, 0.0F, 1.0F, 1.0F,
            1.0F, 1.0F, 0.0F, 1.0F, 0.0F
    };

    /**
     * 是否上下翻转纹理坐标。
     */
    private  boolean flip = false;
    /**
     * Set only by the node constructor; it owns the snapshot texture and is disposed with this
     * sprite.
     */
    private UIRenderTexture renderTexture;

    /**
     * 拥有可以绕原点进行旋转的精灵类。
     *
     * @param texture 此精灵的纹理。
     */
    public UISpriteOrth(Texture texture) {
        init(texture);
    }

    /**
     * 拥有可以flip操作的精灵类。
     *
     * @param texture 此精灵的纹理。
     * @param flip    是否上下翻转纹理。
     */
    public UISpriteOrth(Texture texture, boolean flip) {
        this.flip = flip;
        init(texture);
    }

    /**
     * 拥有背景为透明、可以与上层alpha混合的精灵类。
     *
     * @param node UINode类。
     * @param flip 是否上下翻转纹理。
     */
    public UISpriteOrth(UINode node, boolean flip) {
        // Works on a clone so that the z clamp and forced visibility below leave the caller's node
        // unchanged.
        UINode cloneNode = node.clone();
        this.flip = flip;
        float z = cloneNode.getZ();
        // Clamps z into [-1, 0]: for example -3 becomes -1 and 0.4 becomes 0.
        if (z < -1) {
            z = -1;
        } else if (z > 0) {
            z = 0;
        }
        cloneNode.setZ(z);
        cloneNode.setVisible(true);
        // The snapshot's texture becomes this sprite's texture.
        renderTexture = new UIRenderTexture(cloneNode);
        init(renderTexture.getSprite().getTexture());
        // Places the quad at the clone's position and size with no rotation, replacing the texture
        // size that init set.
        setPositionSizeRotation(cloneNode.getX(), cloneNode.getY(), cloneNode.getWidth(), cloneNode.getHeight(), 0,
                0);
    }

    @Override
    public void dispose() {
        // Frees the render texture first, then the mesh, then the base. Nulling each one makes a
        // second dispose call skip them.
        if (renderTexture != null) {
            renderTexture.dispose();
            renderTexture = null;
        }
        if (OrthMesh != null) {
            OrthMesh.dispose();
            OrthMesh = null;
        }
        super.dispose();

    }

    public void doRender() {
        // Binds texture unit 0 and hands it to u_texture. The vertices are uploaded again on every
        // draw, so the latest geometry and UVs from the setters apply. Positions are already in
        // -1..1 units, and no matrix uniform is set here.
        fboProgram[0].begin();
        getTexture().bind(0);
        fboProgram[0].setUniformi("u_texture", 0);
        OrthMesh.setVertices(SpriteOrthQuad);
        // Blending uses this sprite's own source and destination functions.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(mBlendSrcFunc, mBlendDstFunc);
        // Six vertices with no index buffer draw the two triangles of SpriteOrthQuad.
        OrthMesh.render(fboProgram[0], GL20.GL_TRIANGLES, 0, 6);
        fboProgram[0].end();
    }

    @Override
    public ShaderProgram getShaderProgram() {
        // Hands a new UINoFilterShader to UIShaderUtil on each call; init calls it once and stores
        // the result.
        return UIShaderUtil.getShaderProgram(new UINoFilterShader());
    }

    /**
     * Every constructor runs this, so a subclass override runs before that subclass's own field
     * initializers.
     */
    public void init(Texture texture) {
        setTexture(texture);

        setSize(texture.getWidth(), texture.getHeight());

        fboProgram = new ShaderProgram[1];
        fboProgram[0] = getShaderProgram();

        // Frees the previous mesh when init is called again, so re-initialising does not leak it.
        if (OrthMesh != null) {
            OrthMesh.dispose();
        }
        // Three position floats and two texture floats per vertex, matching the five-float stride
        // of SpriteOrthQuad.
        OrthMesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 6, 0,
                new VertexAttribute(Usage.Position, 3, "a_position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
    }

    public boolean isFlip() {
        return flip;
    }

    @Override
    public void onRender(UISpriteBatch spriteBatch) {
        // Ends the batch so its queued sprites are flushed before this draw, which keeps the draw
        // order. It is begun again afterwards so later nodes can use it.
        spriteBatch.end();

        doRender();

        spriteBatch.begin();
    }


    /**
     * 设置精灵的旋转信息。
     *
     * @param x              精灵的x坐标。
     * @param y              精灵的y坐标。
     * @param width          精灵的宽度。
     * @param height         精灵的高度。
     * @param rotateX        绕x轴旋转的角度。
     * @param rotateY        绕y轴旋转的角度。
     */
    public void setPositionSizeRotation(float x, float y, float width, float height, float rotateX, float rotateY) {
        // Keeps the current anchor point.
        setPositionSizeRotationAnchor(x, y, width, height, rotateX, rotateY, getAnchorPointX(), getAnchorPointY());
    }

    /**
     * 设置精灵的旋转信息。
     *
     * @param x              精灵的x坐标。
     * @param y              精灵的y坐标。
     * @param width          精灵的宽度。
     * @param height         精灵的高度。
     * @param rotateX        绕x轴旋转的角度。
     * @param rotateY        绕y轴旋转的角度。
     * @param anchorPointX   精灵的锚点x。如：0.0f 为精灵的左下角或左边，0.5f为精灵的正中心。
     * @param anchorPointY   精灵的锚点y。如：0.0f 为精灵的左下角或左边，0.5f为精灵的正中心。
     */
    public void setPositionSizeRotationAnchor(float x, float y, float width, float height, float rotateX, float rotateY, float anchorPointX, float anchorPointY) {
        // Sizes in -1..1 units: twice the size divided by Gdx.graphics's width or height. E.g. width 200
        // against a width of 800 gives left = 0.5, and rotateY 60 degrees then gives left_top =
        // 0.25. At 90 degrees cos is 0 and the quad collapses to a line.
        float left = 0 + 2 * width / Gdx.graphics.getWidth();
        float top = 0 + 2 * height / Gdx.graphics.getHeight();
        float left_top = (float) (left * Math.cos(rotateY * Math.PI / 180.0));
        float top_top = (float) (top * Math.cos(rotateX * Math.PI / 180.0));

        // Shifts by (anchor - 0.5) * size so the anchor lands on x,y, then maps the result to
        // -1..1; this gives the quad's centre. For example, x 100, width 200, anchor 0 and screen
        // width 800 give (100 + 100) * 2 / 800 - 1 = -0.5. With left at 0.5, the edges fall at
        // -0.75 and -0.25, that is, pixels 100 and 300.
        float glOriginX = (x - (0.5f - (1.0f - anchorPointX)) * width) * 2 / Gdx.graphics.getWidth() - 1.0f;
        float glOriginY = (y - (0.5f - (1.0f - anchorPointY)) * height) * 2 / Gdx.graphics.getHeight() - 1.0f;
        // Moves all four corners symmetrically about the centre, so rotation narrows or shortens
        // the quad without skewing it.
        SpriteOrthQuad[0] = left_top / 2 + glOriginX;
        SpriteOrthQuad[5] = glOriginX - left_top / 2;
        SpriteOrthQuad[10] = glOriginX - left_top / 2;
        SpriteOrthQuad[15] = glOriginX - left_top / 2;
        SpriteOrthQuad[20] = left_top / 2 + glOriginX;
        SpriteOrthQuad[25] = left_top / 2 + glOriginX;
        SpriteOrthQuad[1] = top_top / 2 + glOriginY;
        SpriteOrthQuad[6] = top_top / 2 + glOriginY;
        SpriteOrthQuad[11] = glOriginY - top_top / 2;
        SpriteOrthQuad[16] = glOriginY - top_top / 2;
        SpriteOrthQuad[21] = glOriginY - top_top / 2;
        SpriteOrthQuad[26] = top_top / 2 + glOriginY;

        // Stores the unrotated size and position in the base class, so getters and later rotation
        // calls start from them.
        super.setSize(width, height);
        super.setPosition(x, y);
        super.setAnchorPoint(anchorPointX, anchorPointY);
    }

    /**
     * 设置精灵的旋转信息，不改变锚点。
     *
     * @param x              精灵的x坐标。
     * @param y              精灵的y坐标。
     * @param width          精灵的宽度。
     * @param height         精灵的高度。
     * @param rotateX        绕x轴旋转的角度。
     * @param rotateY        绕y轴旋转的角度。
     */
    public void setPositionSizeRotationXY(float x, float y, float width, float height, float rotateX, float rotateY) {
        float left = 0 + 2 * width / Gdx.graphics.getWidth();
        float top = 0 + 2 * height / Gdx.graphics.getHeight();
        float left_top = (float) (left * Math.cos(rotateY * Math.PI / 180.0));
        float top_top = (float) (top * Math.cos(rotateX * Math.PI / 180.0));

        // Treats x and y as the quad's centre, with no anchor offset.
        float glOriginX = (x * 2 / Gdx.graphics.getWidth() - 1.0f);
        float glOriginY = (y * 2 / Gdx.graphics.getHeight() - 1.0f);

        // Only vertex 1 (top-left) and vertex 4 (bottom-right) use the cosine-scaled sizes, while
        // the other corners keep full size, so rotation skews the quad instead of narrowing it.
        // For example, rotateY 60 halves left_top, moving the top-left x from centre - left/2 to
        // centre - left/4 while the bottom-left stays put.
        SpriteOrthQuad[0] = left / 2 + glOriginX;
        SpriteOrthQuad[5] = glOriginX - left_top / 2;
        SpriteOrthQuad[10] = glOriginX - left / 2;
        SpriteOrthQuad[15] = glOriginX - left / 2;
        SpriteOrthQuad[20] = left_top / 2 + glOriginX;
        SpriteOrthQuad[25] = left / 2 + glOriginX;
        SpriteOrthQuad[1] = top / 2 + glOriginY;
        SpriteOrthQuad[6] = top_top / 2 + glOriginY;
        SpriteOrthQuad[11] = glOriginY - top / 2;
        SpriteOrthQuad[16] = glOriginY - top / 2;
        SpriteOrthQuad[21] = glOriginY - top_top / 2;
        SpriteOrthQuad[26] = top / 2 + glOriginY;

        super.setSize(width, height);
        super.setPosition(x, y);
    }

    /**
     * 设置精灵的旋转信息及锚点。
     */
    public void setPositionSizeRotationXYAnchor(float x, float y, float width, float height, float rotateX, float rotateY, float anchorPointX, float anchorPointY) {
        float left = 0 + 2 * width / Gdx.graphics.getWidth();
        float top = 0 + 2 * height / Gdx.graphics.getHeight();
        float left_top = (float) (left * Math.cos(rotateY * Math.PI / 180.0));
        float top_top = (float) (top * Math.cos(rotateX * Math.PI / 180.0));

        // Uses the same anchor shift as setPositionSizeRotationAnchor, combined with the skewed
        // corners of setPositionSizeRotationXY below.
        float glOriginX = (x - (0.5f - (1.0f - anchorPointX)) * width) * 2 / Gdx.graphics.getWidth() - 1.0f;
        float glOriginY = (y - (0.5f - (1.0f - anchorPointY)) * height) * 2 / Gdx.graphics.getHeight() - 1.0f;

        SpriteOrthQuad[0] = left / 2 + glOriginX;
        SpriteOrthQuad[5] = glOriginX - left_top / 2;
        SpriteOrthQuad[10] = glOriginX - left / 2;
        SpriteOrthQuad[15] = glOriginX - left / 2;
        SpriteOrthQuad[20] = left_top / 2 + glOriginX;
        SpriteOrthQuad[25] = left / 2 + glOriginX;
        SpriteOrthQuad[1] = top / 2 + glOriginY;
        SpriteOrthQuad[6] = top_top / 2 + glOriginY;
        SpriteOrthQuad[11] = glOriginY - top / 2;
        SpriteOrthQuad[16] = glOriginY - top / 2;
        SpriteOrthQuad[21] = glOriginY - top_top / 2;
        SpriteOrthQuad[26] = top / 2 + glOriginY;

        super.setSize(width, height);
        super.setPosition(x, y);
        super.setAnchorPoint(anchorPointX, anchorPointY);
    }

    @Override
    public void setTextureCoords(float u1, float v1, float u2, float v2) {
        // Right-hand vertices (0, 4, 5) get u2 and left-hand ones get u1; top vertices (0, 1, 5)
        // get v1 and bottom ones get v2. Flip uses 1 - v: with v1 at 0 and v2 at 1, the top gets 1
        // and the bottom gets 0, turning the image upside down.
        if (isFlip()) {
            SpriteOrthQuad[4] = 1.0f - v1;
            SpriteOrthQuad[9] = 1.0f - v1;
            SpriteOrthQuad[14] = 1.0f - v2;
            SpriteOrthQuad[19] = 1.0f - v2;
            SpriteOrthQuad[24] = 1.0f - v2;
            SpriteOrthQuad[29] = 1.0f - v1;
        } else {
            SpriteOrthQuad[4] = v1;
            SpriteOrthQuad[9] = v1;
            SpriteOrthQuad[14] = v2;
            SpriteOrthQuad[19] = v2;
            SpriteOrthQuad[24] = v2;
            SpriteOrthQuad[29] = v1;
        }
        SpriteOrthQuad[3] = u2;
        SpriteOrthQuad[8] = u1;
        SpriteOrthQuad[13] = u1;
        SpriteOrthQuad[18] = u1;
        SpriteOrthQuad[23] = u2;
        SpriteOrthQuad[28] = u2;
        // Keeps the base sprite's own UV state in step with the quad.
        super.setTextureCoords(u1, v1, u2, v2);
    }


    /**
     * 围绕精灵中心点旋转。
     *
     * @param degrees 旋转的角度。
     */
    public void setToRotationXOrth(float degrees) {
        // Shortens the quad vertically by cos(degrees) about its centre, with no Y rotation, and
        // keeps the anchor.
        setPositionSizeRotation(getX(), getY(), getWidth(), getHeight(), degrees, 0);
    }

    /**
     * 围绕精灵中心点旋转。
     * @param x the angle of rotate in degrees about x axis.
     * @param y the angle of rotate in degrees about y axis.
     */
    public void setToRotationXYOrth(float x, float y) {
        // Goes through setPositionSizeRotationXY, so getX and getY are used as the centre and the
        // quad is skewed rather than narrowed.
        setPositionSizeRotationXY(getX(), getY(), getWidth(), getHeight(), x, y);
    }

    /**
     * 围绕精灵中心点旋转。
     *
     * @param degrees 旋转的角度。
     */
    public void setToRotationYOrth(float degrees) {
        setPositionSizeRotation(getX(), getY(), getWidth(), getHeight(), 0, degrees);
    }

}
