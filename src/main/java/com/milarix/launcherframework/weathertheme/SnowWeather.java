/*
 * Runs the snow weather layer as three particle emitters (mid, back, front) built from
 * weather/snow_*.plist files, read either from the bundle or from external storage. start()
 * creates emitters only when the midSnow list is empty. Each emitter is a SnowParticle whose
 * onExit removes it from the list that holds it, so the lists track emitters still in the scene. A
 * drag start clears the bucket sprites and disables the layer, and restart enables it again.
 * dispose() stops, detaches and disposes every emitter still listed.
 */
package com.milarix.launcherframework.weathertheme;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.particle.UIParticleSystemQuad;
import com.milarix.uiengine.utils.UIFileUtils;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Coordinates fall of a snow layer
 */
public class SnowWeather extends WeatherLayer {
    private UIFileUtils fileUtils = UIFileUtils.getInstance();

    /**
     * Emitters by depth: mid and front go to frontLayer, back goes to bgLayer, and
     * SnowParticle.onExit removes entries.
     */
    private ArrayList<SnowParticle> midSnow = new ArrayList<SnowParticle>(3);
    private ArrayList<SnowParticle> backSnow = new ArrayList<SnowParticle>(3);
    private ArrayList<SnowParticle> frontSnow = new ArrayList<SnowParticle>(3);

    private final float initialDelay = 5;
    private final float snowScale = 1.0f;

    /**
     * Chooses the plist source in start(): false reads the bundled files through UIFileUtils, true
     * reads from external storage.
     */
    private boolean useExternalPlist = false;

    /**
     * Loaded once by loadSnowflakeSprite; a later call keeps the existing sprite.
     */
    private UISprite snowflakeSprite = null;

    /**
     * Constructor.
     *
     * @param scene The scene to attach.
     * @param curCellLayout The cellLayout to attach.
     */
    public SnowWeather(BaseLauncherScene scene, UICellLayout curCellLayout) {
        super(scene, curCellLayout);
        loadSnowflakeSprite();
        reset();
        // The layer starts enabled; onDragStart disables it and restart enables it again.
        setEnabled(true);
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onExit() {
        super.onExit();
    }

    @Override
    public void onPercentChanged(float percent) {
        super.onPercentChanged(percent);
        updateSnow(percent);
    }

    @Override
    public void dispose() {
        // Each list is walked through a copy because removeFromParent may reach
        // SnowParticle.onExit, which removes the same particle from these lists; clear() then
        // drops any entries left.
        if (midSnow.size() != 0) {
            for (SnowParticle snow : new ArrayList<SnowParticle>(midSnow)) {
                snow.stopSystem();
                snow.removeFromParent();
                snow.dispose();
            }
            midSnow.clear();
        }
        if (frontSnow.size() != 0) {
            for (SnowParticle snow : new ArrayList<SnowParticle>(frontSnow)) {
                snow.stopSystem();
                snow.removeFromParent();
                snow.dispose();
            }
            frontSnow.clear();
        }
        if (backSnow.size() != 0) {
            for (SnowParticle snow : new ArrayList<SnowParticle>(backSnow)) {
                snow.stopSystem();
                snow.removeFromParent();
                snow.dispose();
            }
            backSnow.clear();
        }

        super.dispose();
    }

    private void loadSnowflakeSprite() {
        if (snowflakeSprite == null) {
            snowflakeSprite = new UISprite(fileUtils.getFile("weather/snowflake.png"));
        }
    }

    private void removeAllSnow() {
        // Every bucket's sprite list is emptied through the iterator's remove, which allows
        // removal during the walk, and each sprite is detached from its parent.
        for (int i = 0; i < buckets.length; i++) {
            Iterator<UISprite> iterator = buckets[i].sprites.iterator();
            while (iterator.hasNext()) {
                final UISprite sprite = iterator.next();
                iterator.remove();
                sprite.removeFromParent();
            }
        }
    }

    private void updateSnow(float percent) {
    }

    @Override
    protected void reset() {
        super.reset();
    }

    @Override
    public void onDragStart() {
        super.onDragStart();
        // Snow sprites are removed before the layer is disabled.
        removeAllSnow();
        setEnabled(false);

    }

    @Override
    public void restart() {
        super.restart();
        setEnabled(true);
    }

    @Override
    public void start() {
        UIFileUtils fileUtils = UIFileUtils.getInstance();
        SnowParticle snowParticle;

        // Only an empty midSnow triggers a rebuild; inside it, back and front are each added
        // unless their list already holds three.
        if (midSnow.size() <= 0) {
        	int midSize = midSnow.size();
            if(midSize != 3 ){
            	if (useExternalPlist) {
                    FileHandle fs = Gdx.files.external("lqLauncher/weather/snow_mid.plist");
                    snowParticle = new SnowParticle(fs);
                } else {
                    snowParticle = new SnowParticle(fileUtils.getFile("weather/snow_mid.plist"));
                }
                // The emitter sits on the top edge with its source at half the width and a
                // horizontal variance of half the width, so spawn points span the screen width.
                snowParticle.setPosition(0, Gdx.graphics.getHeight());
                snowParticle.setSourcePosition(Gdx.graphics.getWidth() / 2, 0);
                snowParticle.setPosVar(Gdx.graphics.getWidth() / 2, 0);
                snowParticle.setHasPremultipliedAlpha(false);
                // Life is the time the slowest particle (speed - speedVar) needs to cross the
                // screen height, plus 2 seconds: height 1920, speed 200 and speedVar 40 give 1920
                // / 160 + 2 = 14 s. Equal speed and speedVar make the float division infinite.
                snowParticle.setLife((float) Gdx.graphics.getHeight()
                        / (snowParticle.getSpeed() - snowParticle.getSpeedVar()) + 2);
                snowParticle.setLifeVar(0);
                snowParticle.setAutoRemoveOnFinish(true);
                // The mid emitter draws on frontLayer, not bgLayer.
                frontLayer.addChild(snowParticle);
                midSnow.add(snowParticle);
            }

            int backSize = backSnow.size();
            if(backSize != 3){
            	if (useExternalPlist) {
                    FileHandle fs = Gdx.files.external("lqLauncher/weather/snow_back.plist");
                    snowParticle = new SnowParticle(fs);
                } else {
                    snowParticle = new SnowParticle(fileUtils.getFile("weather/snow_back.plist"));
                }
                snowParticle.setPosition(0, Gdx.graphics.getHeight());
                snowParticle.setSourcePosition(Gdx.graphics.getWidth() / 2, 0);
                snowParticle.setPosVar(Gdx.graphics.getWidth() / 2, 0);
                snowParticle.setHasPremultipliedAlpha(false);
                snowParticle.setLife((float) Gdx.graphics.getHeight()
                        / (snowParticle.getSpeed() - snowParticle.getSpeedVar()) + 2);
                snowParticle.setLifeVar(0);
                snowParticle.setAutoRemoveOnFinish(true);
                bgLayer.addChild(snowParticle);
                backSnow.add(snowParticle);
            }

            int frontSize = frontSnow.size();
            if(frontSize != 3){
            	if (useExternalPlist) {
                    FileHandle fs = Gdx.files.external("lqLauncher/weather/snow_front.plist");
                    snowParticle = new SnowParticle(fs);
                } else {
                    snowParticle = new SnowParticle(fileUtils.getFile("weather/snow_front.plist"));
                }
                snowParticle.setPosition(0, Gdx.graphics.getHeight());
                snowParticle.setSourcePosition(Gdx.graphics.getWidth() / 2, 0);
                snowParticle.setPosVar(Gdx.graphics.getWidth() / 2, 0);
                snowParticle.setHasPremultipliedAlpha(false);
                snowParticle.setLife((float) Gdx.graphics.getHeight()
                        / (snowParticle.getSpeed() - snowParticle.getSpeedVar()) + 2);
                snowParticle.setLifeVar(0);
                snowParticle.setAutoRemoveOnFinish(true);
                // Only the front emitter is flagged, and postStep checks that flag.
                snowParticle.setFront(true);
                frontLayer.addChild(snowParticle);
                frontSnow.add(snowParticle);
            }
        }

    }

    /**
     * Called from SnowParticle.onExit; it drops the particle from whichever list holds it.
     */
    private void removeParticle(SnowParticle p) {
        if (frontSnow.contains(p)) {
            frontSnow.remove(p);
        }

        if (backSnow.contains(p)) {
            backSnow.remove(p);
        }

        if (midSnow.contains(p)) {
            midSnow.remove(p);
        }
    }

    /**
     * Particle system that carries a front flag and removes itself from SnowWeather's lists when
     * it leaves the scene.
     */
    class SnowParticle extends UIParticleSystemQuad {
        private boolean front = false;

        /**
         * Seconds accumulated in updateSystem across frames.
         */
        private float elapsed = 0f;

        /**
         * Constructor
         * 
         * @param file the particle plist file
         */
        public SnowParticle(FileHandle file) {
            super(file);
        }

        @Override
        public void onExit() {
            super.onExit();
            // Runs after the base exit, so a removed emitter no longer counts for start().
            removeParticle(this);
        }

        public void setFront(boolean special) {
            front = special;
        }

        @Override
        protected boolean initWithTotalParticles(int numberOfParticles) {
            return super.initWithTotalParticles(numberOfParticles);
        }

        @Override
        protected void updateSystem(float dt) {
            float screenWidth = Gdx.graphics.getWidth();

            float minFront = screenWidth * 0.0016f;
            float minBack = screenWidth * 0.001f;
            elapsed += dt;

            super.updateSystem(dt);
        }

        @Override
        protected void postStep() {
            super.postStep();
            if (SnowWeather.this.isEnabled() && front) {
            }
        }
    }
}
