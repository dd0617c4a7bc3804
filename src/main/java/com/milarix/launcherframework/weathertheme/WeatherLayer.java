package com.milarix.launcherframework.weathertheme;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionTween;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.particle.UIParticleSystem;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;

import java.util.ArrayList;

/**
 * The base class for weather theme layer.
 * This class outlines some general properties and behaviors
 * common to all weather themes. Subclasses implement start()
 * and may override onInit(), onPercentChanged() etc. to customize
 * their own weather themes.
 *
 */

public abstract class WeatherLayer extends UIView{

    /**
     * Names of the layers attached to the page control.
     */
    private final String bgLayerName = "WeatherBgLayer";
    private final String iconLayerName = "WeatherIconLayer";
    private final String frontLayerName = "WeatherFrontLayer";
    /**
     * Example: srcX 108 and dstX 648 with entry 0.2 and exit 0.7 give deltaX 540, duration 0.5 and
     * speedX 1080.
     */
    protected class LayerProperty {
        public String name;
        public String resName;

        public float width;
        public float height;

        public float srcX;
        public float srcY;
        public float dstX;
        public float dstY;
        // desination

        public float alpha;
        public float entryTime;
        public float exitTime;

        public float deltaX;
        public float deltaY;
        // delta between startX-endX, delatY between startY-endY

        public float duration;
        // duration = exitTime - entryTime

        public float speedX;
        public float speedY;
        // speedX/speedY: pixels moved per unit of animation progress
        // speedX = deltaX/duration
        // speedY = deltaY/duration

        public ArrayList<Vector2> keyPoints = new ArrayList<Vector2>();
        public ArrayList<Float> keyTimes = new ArrayList<Float>();
        // keypoints and keytimes exist as a pair in animation

    }

    /**
     *
     * The SpriteBucket is defined to gather all sprites in each
     * column, so that they can be disposed together.
     */
    protected class SpriteBucket {
        public ArrayList<UISprite> sprites;

        public SpriteBucket() {
            sprites = new ArrayList<UISprite>();
        }

        public void clearSprites() {
            for (UISprite in : sprites) {
                in.dispose();
            }
            sprites.clear();
        }
    }

    // pagecontrol
    protected UIPageControl pageControl;
    // curCellLayout
    protected UICellLayout cellLayout;

    // the layers to add individual weather nodes
    protected UIView bgLayer;
    protected UIView iconLayer;
    protected UIView frontLayer;

    // weather themes hold themselves to a particle system
    protected UIParticleSystem particles;

    protected UIActionTween animation;

    protected float progress;
    protected final float screenWidth;
    protected final float screenHeight;
    protected final float startPercent = 0.0f;
    protected final float endPercent = 5.0f;
    private ArrayList<UIParticleSystem> particleSystems = new ArrayList<UIParticleSystem>(25);
    protected boolean enabled = false;

    // buckets --- arrays of sprite cells
    protected SpriteBucket[] buckets;

    private BaseLauncherScene scene;

    /**
     * onInit runs inside this constructor, before any subclass field initializers or constructor
     * body have run.
     */
    public WeatherLayer(BaseLauncherScene scene, UICellLayout curCellLayout) {
        super();
        this.bgLayer = null;
        this.iconLayer = null;
        this.frontLayer = null;
        this.pageControl = null;
        this.cellLayout = null;
        this.progress = 0.0f;
        this.particles = null;

        // curCellLayout's grandparent must be a UIPageControl, or the cast below throws.
        if(curCellLayout == null){
            throw new UIRuntimeException("curCellLayout should't be null");
        }

        if(scene == null){
            throw new UIRuntimeException("scene should't be null");
        }

        this.scene = scene;
        this.setCellLayout(curCellLayout);
        this.pageControl = (UIPageControl)curCellLayout.getParentNode().getParentNode();
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();

        // There is one bucket per cell column.
        buckets = new SpriteBucket[curCellLayout.getCountX()];

        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new SpriteBucket();
        }

        bgLayer = new UIView();
        bgLayer.setName(bgLayerName);

        iconLayer = new UIView();
        iconLayer.setName(iconLayerName);

        frontLayer = new UIView();
        frontLayer.setName(frontLayerName);

        // The layers are attached to pageControl
        this.attachLayers();
        onInit();
    }

    protected void setCellLayout(UICellLayout curCellLayout){
        this.cellLayout = curCellLayout;
    }

    protected void setEnabled(boolean enable){
        this.enabled = enable;
    }

    protected boolean isEnabled(){
        return this.enabled;
    }

    @Override
    public void dispose() {
        if (bgLayer != null) {
            bgLayer.removeFromParent();
            bgLayer.dispose();
            bgLayer = null;
        }

        if (iconLayer != null) {
            iconLayer.removeFromParent();
            iconLayer.dispose();
            iconLayer = null;
        }

        if (frontLayer != null) {
            frontLayer.removeFromParent();
            frontLayer.dispose();
            frontLayer = null;
        }

        for (int i = 0; i < buckets.length; i++) {
            if (buckets[i] != null) {
                buckets[i].clearSprites();
                // clears the sprite references in
                // each bucket. Generally good.
            }
        }

        super.dispose();
    }
    /**
     * Called as the animation progresses. The layers are only
     * shown while the page control is not scaled. Subclasses
     * override this method to move their own nodes.
     */
    public void onPercentChanged(float percent) {
        if (pageControl.getScaleX() == 1.0f && pageControl.getScaleY() == 1.0f) {
            bgLayer.setVisible(true);
            iconLayer.setVisible(true);
            frontLayer.setVisible(true);
        } else {
            bgLayer.setVisible(false);
            iconLayer.setVisible(false);
            frontLayer.setVisible(false);
        }
    }

    protected void onInit(){

    }

    protected void reset() {
        onInit();
    }

    public void onDragStart() {

    }

    public void restart() {
        reset();
    }

    /**
     * Attach layers
     */
    public void attachLayers() {
        if (bgLayer.getParentNode() != null) {
            bgLayer.removeFromParentAndCleanup(false);
        }

        if (iconLayer.getParentNode() != null) {
            iconLayer.removeFromParentAndCleanup(false);
        }

        if (frontLayer.getParentNode() != null) {
            frontLayer.removeFromParentAndCleanup(false);
        }

        pageControl.addChild(bgLayer);
        bgLayer.setZOrder(-2);
        // pageControl's y is read only at this point, so moving pageControl later needs another
        // attachLayers call.
        bgLayer.setPosition(0, -pageControl.getY());

        pageControl.addChild(iconLayer);
        iconLayer.setZOrder(0);
        iconLayer.setPosition(0, -pageControl.getY());

        pageControl.addChild(frontLayer);
        frontLayer.setZOrder(1);
        frontLayer.setPosition(0, -pageControl.getY());
    }

    @Override
    public void setVisible(boolean visible) {
        // Only show while the animation runs, except for snow
        if(visible && !(this instanceof SnowWeather) && (animation == null || animation.isDone())){
            return;
        }
        super.setVisible(visible);
        bgLayer.setVisible(visible);
        iconLayer.setVisible(visible);
        frontLayer.setVisible(visible);
    }

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);
        bgLayer.setOpacity(opacity);
        iconLayer.setOpacity(opacity);
        frontLayer.setOpacity(opacity);
    }

    @Override
    public UIAction runAction(UIAction action) {
        return bgLayer.runAction(action);
    }

    @Override
    public void stopActionByTag(int id) {
        bgLayer.stopActionByTag(id);
    }

    public abstract void start();
}
