/*
 * Page transition that slides inner pages normally, but when the user drags past the first or last
 * page it tilts and squashes that edge page in 3D and fades in a shadow sprite. Textures and
 * sprites are created in the constructor, attached once to the edge page, released in
 * onDeinitTransition and recreated by the next onInitTransition. The maximum angle sets both the
 * rotation and the squash, and the ratio sets how fast the shadow reaches full opacity.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.common.UICellProtocol;

/**
 * Android Launcher3所用的渲染效果
 */
public final class UIBarrelAndroidLauncher3 extends UIBarrel {
    private Texture leftTexture;
    private Texture rightTexture;

    private UINineSprite leftSprite;
    private UINineSprite rightSprite;

    /**
     * Each sprite is added as a child only once, to the first edge page it meets; these flags are
     * reset on deinit.
     */
    private boolean leftAdded = false;
    private boolean rightAdded = false;

    /** 旋转角度范围（最大角度的两倍） **/
    private float angleRange = 40;
    /**
     * Progress at which the edge shadow reaches full opacity, kept in [0, 1].
     */
    private float ratio = 0.3f;
    /**
     * Scale lost per unit of progress, derived from the max angle.
     */
    private float angleScale = 0.4f;

    public UIBarrelAndroidLauncher3(float ratio, float maxAngle) {
        super();

        this.setRatio(ratio);
        this.setMaxAngle(maxAngle);

        loadSprites();
    }

    public UIBarrelAndroidLauncher3() {
        super();

        // The default max angle of 20 gives an angle range of 40 and an angleScale of 0.3, and
        // ratio stays 0.3.
        this.setMaxAngle(20);

        loadSprites();
    }

    /**
     * Maps progress to shadow opacity by dividing by the ratio and clamping to [0, 1]: with ratio
     * 0.3, progress 0.15 gives 0.5 and 0.6 gives 1, and a ratio of 0 always gives 0.
     */
    private float toRatio(float ratio) {
        if (this.ratio <= 0) {
            return 0;
        }

        float newRatio = ratio / this.ratio;
        if (newRatio < 0) {
            return 0;
        } else if (newRatio > 1) {
            return 1;
        } else {
            return newRatio;
        }
    }

    /**
     * Runs in constructors, and again from onInitTransition when onDeinitTransition has
     * nulled the sprites.
     */
    private void loadSprites() {
        leftTexture = new Texture(Gdx.files.internal("lqengineres/pic/barrel_classic_left.png"));
        leftSprite = new UINineSprite(leftTexture, 0, 0, leftTexture.getHeight() / 2 - 1, leftTexture.getHeight() / 2 - 1);
        rightTexture = new Texture(Gdx.files.internal("lqengineres/pic/barrel_classic_right.png"));
        rightSprite = new UINineSprite(rightTexture, 0, 0, rightTexture.getHeight() / 2 - 1, rightTexture.getHeight() / 2 - 1);
    }

    private void updateAngleScale() {
        // 根据最大角度计算缩放系数
        angleScale = this.angleRange / 2.0f * 0.015000001f;
    }

    public float getMaxAngle() {
        return this.angleRange / 2;
    }

    public float getRatio() {
        return this.ratio;
    }

    @Override
    public void onDeinitTransition() {
        super.onDeinitTransition();

        // Sprites are detached from the page and disposed before their textures, and the added
        // flags are reset, so the next init can reload and re-add them.
        if (this.leftSprite != null) {
            this.leftSprite.removeFromParent();
            this.leftSprite.dispose();
            this.leftSprite = null;
        }

        if (this.rightSprite != null) {
            this.rightSprite.removeFromParent();
            this.rightSprite.dispose();
            this.rightSprite = null;
        }

        if (this.rightTexture != null) {
            this.rightTexture.dispose();
            this.rightTexture = null;
        }

        if (this.leftTexture != null) {
            this.leftTexture.dispose();
            this.leftTexture = null;
        }

        this.leftAdded = false;
        this.rightAdded = false;
    }

    @Override
    public void onInitTransition(boolean vertical, float pageWidth, float pageHeight, float pageSpacing, int pageCount, float dummyOffset, UICellProtocol cellLayout) {
        super.onInitTransition(vertical, pageWidth, pageHeight, pageSpacing, pageCount, dummyOffset, cellLayout);

        if (this.leftSprite == null || this.rightSprite == null) {
            loadSprites();
        }

        // Both shadows are sized to one page and placed at half its width and height.
        this.leftSprite.setSize(pageWidth, pageHeight);
        this.leftSprite.setPosition(pageWidth / 2, pageHeight / 2);

        this.rightSprite.setSize(pageWidth, pageHeight);
        this.rightSprite.setPosition(pageWidth / 2, pageHeight / 2);
    }

    @Override
    public void onTransition(UIBarrelProperty property) {
        // super has already set the resting position; each branch below either slides the page by
        // the progress or, for an edge overscroll, tilts it in place.
        super.onTransition(property);

        final float ratio = property.mTime;
        final UINode target = property.mTarget;
        final boolean loopback = property.mLoopback;
        float distance;

        if (this.mVertical) {
            distance = this.mPageHeight + this.mPageSpacing;
        } else {
            distance = this.mPageWidth + this.mPageSpacing;
        }

        if (loopback) {
            if (this.mVertical) {
                target.moveBy(0, distance * ratio);
            } else {
                target.moveBy(distance * ratio, 0);
            }
        } else if (property.mTargetIndex == 0) {
            if (!this.leftAdded && this.leftSprite != null) {
                this.leftAdded = true;
                target.addChild(leftSprite, -1);
            }

            // Positive progress on the first page is an overscroll: with max angle 20, progress
            // 0.5 gives scale 0.85 and a rotation of 20, and the page is not moved.
            if (ratio > 0) {
                this.leftSprite.setVisible(true);
                this.leftSprite.setOpacity(toRatio(ratio));

                target.disableTransformVisual3D();

                if (this.mVertical) {
                    target.setScaleY(1 - angleScale * ratio);
                    target.rotateXVisual3D(angleRange * ratio);
                } else {
                    target.setScaleX(1 - angleScale * ratio);
                    target.rotateYVisual3D(angleRange * ratio);
                }
            } else {
                this.leftSprite.setVisible(false);

                if (this.mVertical) {
                    target.moveBy(0, distance * ratio);
                } else {
                    target.moveBy(distance * ratio, 0);
                }
            }
        } else if (property.mTargetIndex == this.mPageCount - 1) {
            if (!this.rightAdded && this.rightSprite != null) {
                this.rightAdded = true;
                target.addChild(rightSprite, -1);
            }
            
            // Mirror case for the last page with negative progress; the sign flips the rotation
            // and the scale term, so -0.5 gives scale 0.85 and rotation -20.
            if (ratio < 0) {
                this.rightSprite.setVisible(true);
                this.rightSprite.setOpacity(toRatio(-ratio));

                target.disableTransformVisual3D();

                if (this.mVertical) {
                    target.setScaleY(1 + angleScale * ratio);
                    target.rotateXVisual3D(angleRange * ratio);
                } else {
                    target.setScaleX(1 + angleScale * ratio);
                    target.rotateYVisual3D(angleRange * ratio);
                }
            } else {
                this.rightSprite.setVisible(false);

                if (this.mVertical) {
                    target.moveBy(0, distance * ratio);
                } else {
                    target.moveBy(distance * ratio, 0);
                }
            }
        } else {
            if (this.mVertical) {
                target.moveBy(0, distance * ratio);
            } else {
                target.moveBy(distance * ratio, 0);
            }
        }
    }

    public void setMaxAngle(float angle) {
        this.angleRange = angle * 2;
        this.updateAngleScale();
    }

    public void setRatio(float ratio) {
        // Clamps into [0, 1]; negative values and NaN become 0.
        if (ratio > 0 && ratio <= 1) {
            this.ratio = ratio;
        } else if (ratio > 1) {
            this.ratio = 1;
        } else {
            this.ratio = 0;
        }
    }
}
