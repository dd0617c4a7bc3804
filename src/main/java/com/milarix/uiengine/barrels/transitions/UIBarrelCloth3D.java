/*
 * Animates a page transition in which each page folds in 3D like cloth over a textured background.
 * onInitTransition picks the fold width and reloads the background; onTransition runs for each
 * page with a signed time. It gives the page one of two shared ClothGrid meshes, one for negative
 * time and one for positive, and computes the fold amount, depth and background opacity. ClothMove
 * then writes the bent vertices into that grid. ClothGrid.render draws the background and the
 * captured page through the mesh, and onDeinitTransition frees the texture and both grids.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.grid.UIGrid3D;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.UIShaderPositionTexturePassColor;
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.widgets.common.UICellProtocol;

public class UIBarrelCloth3D extends UIBarrel {

    /**
     * Mesh resolution for both ClothGrids: 20 cells across and 100 down, so the fold band bends
     * smoothly along the page height.
     */
    private final int gridColumns = 20;
    private final int gridRows = 100;
    /**
     * Background opacity written by onTransition and read by ClothGrid.render; it is a field of
     * the outer class, so both grids share it.
     */
    private float progress = 0.0f;
    private Texture backgroundTexture = null;

    private ClothGrid negativeGrid;
    private ClothGrid positiveGrid;

    private float easeRange = 0.05f;
    /**
     * Fraction of the 0..1 offset range over which one row turns its full half turn;
     * onInitTransition resets it to 0.6 or 0.9.
     */
    private float foldWidth = 0.6f;
    private boolean reverse = false;
    /**
     * Swing type per grid, index 0 for the negative grid and 1 for the positive grid, recorded
     * only when a page is newly attached.
     */
    private boolean[] flipped = new boolean[2];

    public UIBarrelCloth3D() {
        super();

        backgroundTexture = new Texture(Gdx.files.internal("lqengineres/pic/cloth_bg_scene.png"));
    }

    /**
     * Rotates every grid vertex about the page's vertical centre line by an angle that grows with
     * offset, row by row from startY toward endY, then pushes it back by depthShift along z.
     */
    public void ClothMove(UINode target, float startY, float endY, float offset, boolean flip, float depthShift) {
        float absOffset = Math.abs(offset);
        Vector3 vertex = new Vector3();

        if (flip) {
            float width = target.getWidth();
            UIGrid3D grid = (UIGrid3D) target.getGrid();

            for (int j = 0; j <= target.getGrid().getGridNumX(); j++) {
                for (int i = 0; i <= target.getGrid().getGridNumY(); i++) {
                    grid.getOriginalVertex(j, i, vertex);
                    vertex.x -= width / 2;
                    // Row threshold from 0 at startY to 1 - foldWidth at endY. With foldWidth 0.6
                    // a middle row gets test 0.2, so at offset 0.5 alpha = (0.5 - 0.2) / 0.6 =
                    // 0.5.
                    float test = (float) ((1.0 - foldWidth) * (vertex.y - startY) / (endY - startY));
                    float alpha = 0.0f;
                    if (absOffset < test) {
                        alpha = 0.0f;
                    } else if (absOffset > test + foldWidth) {
                        alpha = 1.0f;
                    } else {
                        alpha = (absOffset - test) / foldWidth;
                    }
                    // Turns the 0..1 fold fraction into up to a half turn, signed by the direction
                    // of offset; alpha 0.5 gives PI/2, which puts the row edge-on with x at the
                    // centre.
                    alpha = (float) (alpha * Math.PI * Math.signum(offset));
                    float tempDepth = (float) (vertex.x * Math.cos(-alpha));
                    vertex.z = (float) (vertex.x * Math.sin(-alpha));
                    vertex.x = tempDepth;
                    vertex.x += width / 2;
                    vertex.z += depthShift;

                    grid.setVertex(j, i, vertex);
                }
            }
        } else {
            float offsetX = target.getPosition().x - target.getPosition().x;
            float width = target.getWidth();
            UIGrid3D grid = (UIGrid3D) target.getGrid();

            for (int j = 0; j <= target.getGrid().getGridNumX(); j++) {
                for (int i = 0; i <= target.getGrid().getGridNumY(); i++) {
                    grid.getOriginalVertex(j, i, vertex);
                    vertex.x -= width / 2;
                    float tempDepth = vertex.x;
                    float test = (float) ((1.0 - foldWidth) * (vertex.y - startY) / (endY - startY));
                    float alpha = 0;
                    if (absOffset < test) {
                        alpha = 0;
                    } else if (absOffset > test + foldWidth) {
                        alpha = 1;
                    } else {
                        alpha = (absOffset - test) / foldWidth;
                    }
                    alpha = (float) (alpha * Math.PI * Math.signum(offset));
                    vertex.x = (float) (vertex.x * Math.cos(-alpha));
                    vertex.z = (float) (tempDepth * Math.sin(-alpha));
                    vertex.x += width / 2;
                    vertex.x += offsetX;
                    vertex.z += depthShift;

                    grid.setVertex(j, i, vertex);
                }
            }
        }
    }

    /**
     * UIGrid3D that draws the mesh with the pass-colour shader, drawing the background first and
     * then the page's frame buffer. It also tracks which node currently owns it.
     */
    private class ClothGrid extends UIGrid3D {

        private float savedOpacity;
        private UINode node;

        public ClothGrid(UINode target, int gridX, int gridY) {
            super(target, gridX, gridY);

            savedOpacity = 1.0f;
            mShaderProgram = UIShaderUtil.getShaderProgram((new UIShaderPositionTexturePassColor()));
            node = target;
        }

        private void drawTexture(Texture texture, float opacity, boolean cullFace) {
            texture.bind();

            Matrix4 cameraMatrix = UIStage.getInstance().getCamera().combined;
            Matrix4 modelViewMatrix = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
            // Mesh vertices are in model space, so the camera matrix is combined with the current
            // model-view matrix.
            sCombinedMatrix.set(cameraMatrix).mul(modelViewMatrix);

            boolean cullFaceEnabled = Gdx.gl20.glIsEnabled(GL20.GL_CULL_FACE);
            if (cullFace) {
                Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
            } else {
                Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
            }

            boolean blendEnabled = Gdx.gl20.glIsEnabled(GL20.GL_BLEND);
            if (!blendEnabled) {
                Gdx.gl20.glEnable(GL20.GL_BLEND);
            }
            // Source is not scaled by its alpha, and u_passColor puts opacity in all four
            // channels, so colour and alpha fade together.
            Gdx.gl20.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

            mShaderProgram.begin();
            mShaderProgram.setUniformMatrix("u_projTrans", sCombinedMatrix);

            mShaderProgram.setUniformf("u_passColor", new Color(opacity, opacity, opacity, opacity));
            mMesh.setVertices(mTransformedVertices);
            mMesh.render(mShaderProgram, GL20.GL_TRIANGLES);

            mShaderProgram.end();

            // Puts the cull-face and blend enable flags back as they were before this draw.
            if (!cullFaceEnabled) {
                Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
            } else {
                Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
            }

            if (!blendEnabled) {
                Gdx.gl20.glDisable(GL20.GL_BLEND);
            }
        }

        public UINode getNode() {
            return node;
        }

        public void setNode(UINode target) {
            node = target;
            if (target != null) {
                target.setOnlyGridRender(false);
            }
        }

        @Override
        public void afterRender(UINode target) {
            super.afterRender(target);

            if (node != null) {
                node.setOnlyGridRender(true);
                // beforeRender forced opacity to 1 for capture; this puts back the value
                // onTransition set.
                if (1.0f != savedOpacity) {
                    node.setOpacity(savedOpacity);
                }
            }

        }

        @Override
        public void beforeRender(UINode target) {
            if (node != null) {
                // The page is captured at full opacity; its own fade is held here until
                // afterRender.
                savedOpacity = node.getOpacity();
                node.setOpacity(1.0f);
            } else {
                savedOpacity = 1.0f;
            }

            super.beforeRender(target);
        }

        @Override
        public void render() {
            if (backgroundTexture != null) {
                // With a single page the background is drawn without culling, so it stays visible
                // from both sides. Otherwise back faces of the folded background are culled.
                if (1 == mPageCount) {
                    drawTexture(backgroundTexture, progress, false);
                } else {
                    drawTexture(backgroundTexture, progress, true);
                }
            }

            // The captured page is drawn with culling, so a row turned past a quarter turn shows
            // its back face and is dropped.
            if (mFrameBuffer.getColorBufferTexture() != null) {
                drawTexture(mFrameBuffer.getColorBufferTexture(), 1.0f, true);
            }

        }

    }

    @Override
    public void onDeinitTransition() {
        super.onDeinitTransition();

        // Everything created for the transition is freed here. The texture is re-created by the
        // next onInitTransition.
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
            backgroundTexture = null;
        }

        if (negativeGrid != null) {
            negativeGrid.release();
            negativeGrid = null;
        }

        if (positiveGrid != null) {
            positiveGrid.release();
            positiveGrid = null;
        }
    }

    @Override
    public void onInitTransition(boolean isTouchDown, float offset, float target, float time,
                                 int mode, float duration, UICellProtocol dataSource) {
        super.onInitTransition(isTouchDown, offset, target, time, mode, duration, dataSource);

        if (backgroundTexture == null) {
            backgroundTexture = new Texture(Gdx.files.internal("lqengineres/pic/cloth_bg_scene.png"));
        }

        // Moving toward a smaller target uses a wider band (0.9), so rows turn more nearly
        // together. For example, test then ranges only from 0 to 0.1.
        reverse = offset > target;
        if (!reverse) {
            foldWidth = 0.6f;
        } else {
            foldWidth = 0.9f;
        }
    }

    @Override
    public void onTransition(UIBarrelProperty uiBarrelProperty) {
        super.onTransition(uiBarrelProperty);
        float time = uiBarrelProperty.mTime;
        UINode target = uiBarrelProperty.mTarget;

        float absTime = Math.abs(time);
        // Pages more than one step away are hidden and get no grid.
        if (isShowAllPage() && (time < -1.0f || time > 1.0f)) {
            target.setVisible(false);
            return;
        }

        target.setOpacity(1.0f - absTime);

        // Grids are created lazily with the first page seen and retained until onDeinitTransition
        // releases them.
        if (negativeGrid == null) {
            negativeGrid = new ClothGrid(target, gridColumns, gridRows);
            negativeGrid.retain();
        }
        if (positiveGrid == null) {
            positiveGrid = new ClothGrid(target, gridColumns, gridRows);
            positiveGrid.retain();
        }

        if (time < 0) {
            if (target.getGrid() != negativeGrid) {
                // Detach the grid from its previous page, but only if that page still points to
                // it, so one mesh is never bound to two nodes.
                if (negativeGrid.getNode() != null && negativeGrid.getNode().getGrid() == negativeGrid) {
                    negativeGrid.getNode().setGrid(null);
                }
                target.setGrid(negativeGrid);
                negativeGrid.setNode(target);
                //left or right second half swing type
                flipped[0] = absTime < 0.5f;
            }
            target.getGrid().setActive(true);
        } else {
            if (target.getGrid() != positiveGrid) {
                if (positiveGrid.getNode() != null && positiveGrid.getNode().getGrid() == positiveGrid) {
                    positiveGrid.getNode().setGrid(null);
                }
                target.setGrid(positiveGrid);
                positiveGrid.setNode(target);
                // Pages attached while within half a step of centre get the first-half swing type.
                flipped[1] = absTime < 0.5f;
            }
            target.getGrid().setActive(true);
        }

        float nodeHeight = target.getHeight();
        // Base push-back is an eighth of the page width, scaled down near both ends of the range.
        float depthShift = -target.getWidth() / 8;

        float m = 0;
        // In the first 5% of travel the page does not fold yet. Depth eases in as a sine and the
        // background opacity goes from 0 to 1; at absTime 0.025 progress is 0.5.
        if (absTime < easeRange) {
            depthShift *= (float) Math.sin(absTime * Math.PI / 2 / easeRange);
            m = 0;
            progress = absTime / easeRange;
        } else if (absTime > 1 - easeRange) {
            // Over the last 5% this cosine-shaped fade drops from 1 at absTime 0.95 to 0 at 1.0,
            // pulling both depth and background opacity back down while the fold stays full.
            float fade = ((float) Math.sin(Math.PI / 2
                    + (absTime - (1.0f - easeRange)) / easeRange * 2.0f * Math.PI / 2) + 1.0f) / 2.0f;
            depthShift *= fade;
            m = Math.signum(time);
            progress = fade;
        } else {
            // The middle 90% of travel is stretched to a 0..1 fold amount; for example, absTime
            // 0.5 gives 0.45 / 0.9 = 0.5.
            m = Math.signum(time) * (absTime - easeRange) / (1 - 2 * easeRange);
            progress = 1.0f;
        }

        progress *= 1.0f;
        // The positive grid folds from y = 0 toward the node height, and the negative grid folds
        // the opposite way.
        if (target.getGrid() == positiveGrid) {
            ClothMove(target, 0, nodeHeight, m, flipped[1], depthShift);

        } else {
            ClothMove(target, nodeHeight, 0, m, flipped[0], depthShift);
        }

    }

}
