/*
 * Builds the rainy weather layer: leaf paths are read from weather/weather_rainy.xml into
 * LayerProperty records, and the leaves1..leaves3 entries become sprites cut from
 * weather/rainy.atlas. start() launches two rain particle emitters plus a 10 second tween. The
 * tween feeds its 0..1 value to onPercentChanged, which hands it to updateLeaves so each leaf can
 * begin its Bezier flight, while the tween's listener fades the whole layer in and out. The
 * constructor must load properties before sprites, since sprites are built from them. dispose()
 * releases the sprites, emitters, notification observer and atlas.
 */
package com.milarix.launcherframework.weathertheme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionTween;
import com.milarix.uiengine.actions.base.UIActionTweenListener;
import com.milarix.uiengine.actions.instant.UIRunnableAction;
import com.milarix.uiengine.actions.interval.UIBezierToAction;
import com.milarix.uiengine.actions.interval.UIDelayTimeAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.math.UIGeometryUtils;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.particle.UIParticleSystemQuad;
import com.milarix.uiengine.utils.UIFileUtils;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RainyWeatherLayer
 */
public class RainyWeather extends WeatherLayer {
    /**
     * Leaf sprites for the config entries named leaves1, leaves2 and leaves3; each stays null when
     * its entry or atlas region is missing, which updateLeaf and dispose both check for.
     */
    private UISprite leafSprite1;
    private UISprite leafSprite2;
    private UISprite leafSprite3;

    /**
     * Sequences passed to updateLeaf; updateLeaf assembles a new sequence only while the value it
     * receives is null.
     */
    private UISequenceAction leafAction1;
    private UISequenceAction leafAction2;
    private UISequenceAction leafAction3;

    /**
     * Rain emitters created by start() and added to bgLayer; dispose() removes them only if they
     * were set.
     */
    private UIParticleSystemQuad rainFront;
    private UIParticleSystemQuad rainBack;

    /** The config properties common */
    private final String keyName = "name";
    /**
     * Attribute names read from each child element of weather_rainy.xml; the position attributes
     * hold screen fractions, and control_point and control_time hold comma-separated lists.
     */
    private final String keyRes = "res";
    private final String keyWidth = "w";
    private final String keyHeight = "h";
    private final String keySrcX = "srcx";
    private final String keySrcY = "srcy";
    private final String keyDstX = "dstx";
    private final String keyDstY = "dsty";
    private final String keyAlpha = "alpha";
    private final String keyEntryTime = "entry_time";
    private final String keyExitTime = "exit_time";
    private final String keyControlPoint = "control_point";
    private final String keyControlTime = "control_time";

    /**
     * Particle definitions for the two rain emitters, resolved through UIFileUtils in start().
     */
    private final String frontPlistPath = "weather/rainyFront.plist";
    private final String backPlistPath = "weather/rainyBack.plist";

    /**
     * Config times are fractions of one animation cycle; multiplying by 10 turns them into seconds
     * that match the 10 second tween in start(), so entry_time 0.2 gives a 2 second delay.
     */
    private final int timeScale = 10;

    private UIFileUtils fileUtils = UIFileUtils.getInstance();

    /**
     * Atlas holding every leaf and icon region; it is created in loadLeafSprites and disposed in
     * dispose().
     */
    private TextureAtlas rainAtlas = null;

    /**
     * One record per XML child element, in file order; loadLeafProperties fills it before
     * loadLeafSprites reads it.
     */
    private ArrayList<LayerProperty> properties = new ArrayList<LayerProperty>();

    /**
     * First icon_ani entry whose region exists in the atlas; dispose() clears it.
     */
    private LayerProperty iconAniProperty = null;

    private UINotificationListener wallpaperListener = new UINotificationListener() {
        @Override
        public void onReceive(Object userObject) {
            ((HashMap) userObject).get("texture");
        }
    };

    /**
     * Constructor.
     *
     * @param scene The scene to attach.
     * @param curCellLayout The cellLayout to attach.
     */
    public RainyWeather(BaseLauncherScene scene, UICellLayout curCellLayout) {
        super(scene, curCellLayout);

        // Load configure properties of all sprites
        loadLeafProperties();

        // Loading all leaf sprites
        loadLeafSprites();

        // Add leaf sprites to different layers
        frontLayer.addChild(leafSprite1);
        frontLayer.addChild(leafSprite2);
        frontLayer.addChild(leafSprite3);

        // Registers for msg_wallpaper_changed with this object as owner; dispose() removes the
        // same observer by owner and name.
        UINotificationCenter.getInstance().addObserver(this, wallpaperListener, "msg_wallpaper_changed",
                null);

        reset();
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
        // Receives the tween value 0..1 from start(); the base layer updates first, then the
        // leaves.
        updateLeaves(percent);
    }

    @Override
    public void dispose() {
        // Actions on the layer itself, including the start() tween, are stopped before the leaves
        // are torn down.
        stopAllActions();

        // Each leaf stops its Bezier sequence before it leaves the tree and is disposed; a leaf
        // that was never created is null and skipped.
        if (leafSprite1 != null) {
            leafSprite1.stopAllActions();
            leafSprite1.removeFromParent();
            leafSprite1.dispose();
        }

        if (leafSprite2 != null) {
            leafSprite2.stopAllActions();
            leafSprite2.removeFromParent();
            leafSprite2.dispose();
        }

        if (leafSprite3 != null) {
            leafSprite3.stopAllActions();
            leafSprite3.removeFromParent();
            leafSprite3.dispose();
        }

        // The emitters exist only after start() has run.
        if (rainFront != null) {
            rainFront.removeFromParent();
            rainFront.dispose();
        }
        if (rainBack != null) {
            rainBack.removeFromParent();
            rainBack.dispose();
        }

        iconAniProperty = null;

        // Matches the addObserver call in the constructor.
        UINotificationCenter.getInstance().removeObserver(this, "msg_wallpaper_changed");

        // The atlas is disposed after every sprite cut from its regions has been disposed.
        rainAtlas.dispose();
        super.dispose();
    }

    @Override
    protected void reset() {
        super.reset();
    }

    @Override
    public void onDragStart() {
        super.onDragStart();
    }

    @Override
    public void restart() {
        super.restart();
        // After the base restart, reset() runs again.
        reset();
    }

    /**
     * Load all sprites by config properties
     */
    private void loadLeafSprites() {
        // The atlas is loaded once, before the loop, and every sprite region comes from it.
        FileHandle file = fileUtils.getFile("weather/rainy.atlas");
        rainAtlas = new TextureAtlas(file);

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inScaled = false;

        // Each entry has its own try block, so an exception on one entry is printed and the loop
        // moves on to the next.
        for (LayerProperty property : properties) {
            String name = property.name;

            try {
                // wallpaper entries produce no sprite here.
                if (name.equals("wallpaper")) {
                    continue;
                }

                // Only the first icon_ani entry with an existing region is kept; later entries and
                // entries without a region are ignored.
                if (name.equals("icon_ani")) {
                    TextureRegion region = rainAtlas.findRegion(property.resName);
                    if (region != null) {
                        if (iconAniProperty == null) {
                            iconAniProperty = property;
                        }
                    }

                    continue;
                }

                // A missing region (null) leaves the entry without a sprite, so the matching
                // leafSprite field stays null.
                TextureRegion region = rainAtlas.findRegion(property.resName);
                if (region != null) {
                    UISprite sprite = new UISprite(region);
                    // Size comes straight from w and h; position uses srcx and srcy, already
                    // scaled to pixels; opacity is the raw alpha attribute.
                    sprite.setSize(property.width, property.height);
                    sprite.setPosition(property.srcX, property.srcY);
                    sprite.setOpacity(property.alpha);

                    // The property rides on the sprite's user data, which updateLeaf casts back to
                    // LayerProperty.
                    sprite.getUserData().object = property;

                    // Only the names leaves1, leaves2 and leaves3 keep their sprite; a sprite
                    // built for any other name is dropped.
                    if (name.equals("leaves1")) {
                        leafSprite1 = sprite;
                    } else if (name.equals("leaves2")) {
                        leafSprite2 = sprite;
                    } else if (name.equals("leaves3")) {
                        leafSprite3 = sprite;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Load all properties of all sprites from config file
     */
    private void loadLeafProperties() {
        UIFileUtils fileUtils = UIFileUtils.getInstance();

        try {
            XmlReader reader = new XmlReader();
            // The whole parse sits in one try block. An exception on any element is printed and
            // ends the loop, and the entries already added stay in properties.
            XmlReader.Element root = reader.parse(fileUtils.getFile("weather/weather_rainy.xml"));

            for (int i = 0; i < root.getChildCount(); i++) {
                LayerProperty property = new LayerProperty();
                XmlReader.Element data = root.getChild(i);

                // libGDX getAttribute without a default throws when the attribute is absent. This
                // makes name, res, w, h, the four positions, alpha and both times required.
                property.name = data.getAttribute(keyName);
                property.resName = data.getAttribute(keyRes);
                property.width = Float.parseFloat(data.getAttribute(keyWidth));
                property.height = Float.parseFloat(data.getAttribute(keyHeight));
                // Positions are fractions of the screen: srcx 0.5 on a 1080 pixel wide screen
                // becomes 540.
                property.srcX = Float.parseFloat((data.getAttribute(keySrcX))) * screenWidth;
                property.srcY = Float.parseFloat((data.getAttribute(keySrcY))) * screenHeight;
                property.dstX = Float.parseFloat((data.getAttribute(keyDstX))) * screenWidth;
                property.dstY = Float.parseFloat((data.getAttribute(keyDstY))) * screenHeight;
                property.alpha = Float.parseFloat((data.getAttribute(keyAlpha)));

                property.entryTime = Float.parseFloat(data.getAttribute(keyEntryTime));
                property.exitTime = Float.parseFloat(data.getAttribute(keyExitTime));

                /** Load Bezier path */
                String pointStr = data.getAttribute(keyControlPoint, null);
                // control_point is a flat x,y list, and each pair is scaled like the positions, so
                // "0.1,0.9" on 1080x1920 gives (108, 1728). An odd count makes pointArray[j + 1]
                // go out of bounds, which ends the parse through the outer catch.
                if (pointStr != null) {
                    String[] pointArray = pointStr.split(",");
                    for (int j = 0; j < pointArray.length; j += 2) {
                        float x = Float.parseFloat(pointArray[j]) * screenWidth;
                        float y = Float.parseFloat(pointArray[j + 1]) * screenHeight;

                        Vector2 pos = new Vector2(x, y);
                        property.keyPoints.add(pos);
                    }
                }

                /** Load Bezier time */
                String timeStr = data.getAttribute(keyControlTime, null);
                // control_time holds one fraction of duration per Bezier segment and is kept
                // unscaled.
                if (timeStr != null) {
                    String[] timeArray = timeStr.split(",");
                    for (int j = 0; j < timeArray.length; j++) {
                        float duration = Float.parseFloat(timeArray[j]);
                        property.keyTimes.add(duration);
                    }
                }

                // deltaX and deltaY are the straight-line travel, duration is the share of the
                // cycle between entry and exit, and speed is travel per unit of that share. Equal
                // entry and exit times give a zero duration, and the float division then yields
                // infinite or NaN speeds.
                property.deltaX = property.dstX - property.srcX;
                property.deltaY = property.dstY - property.srcY;
                property.duration = property.exitTime - property.entryTime;
                property.speedX = property.deltaX / property.duration;
                property.speedY = property.deltaY / property.duration;

                properties.add(property);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the leaves position.
     */
    private void updateLeaves(float percent) {
        // The three leaves are updated independently, each with its own sprite and sequence field.
        updateLeaf(percent, leafSprite1, leafAction1);
        updateLeaf(percent, leafSprite2, leafAction2);
        updateLeaf(percent, leafSprite3, leafAction3);
    }

    /**
     * Updates the leaf position.
     *
     * @param percent The normalized percentage.
     */
    private void updateLeaf(float percent, final UISprite leaveSprite, UIAction leaveAction) {
        // A null sprite, from a missing entry or region, is skipped.
        if (leaveSprite != null) {
            LayerProperty property = (LayerProperty)leaveSprite.getUserData().object;

            // A sequence is assembled only when the leaf has key points and no action was passed
            // in.
            if (property.keyPoints.size() != 0 && leaveAction == null) {
                // Key points come in groups of four per cubic Bezier: start, two control points
                // and end. Points beyond a multiple of four are ignored, so 9 points give 2
                // segments.
                int bezierNum = property.keyPoints.size() / 4;

                // the array to hold the actions
                Array<UIAction> bezierActionArray = new Array<UIAction>();

                // delay action at beginning
                UIDelayTimeAction startDelayAction = UIDelayTimeAction.obtain(property.entryTime * timeScale);
                // The leading delay is entry_time scaled to seconds.
                bezierActionArray.add(startDelayAction);

                // Segment i lasts keyTimes[i] of the leaf's duration, in seconds, and keyTimes
                // needs at least bezierNum entries or get(i) throws. Example: entry 0.1, exit 0.9,
                // control_time "0.5,0.5" give a 1 s delay, two 4 s segments and a 1 s tail, adding
                // up to the 10 s cycle.
                for (int i = 0; i < bezierNum; i++) {
                    // calculate bezier action duration
                    float bezierActionDuration = property.keyTimes.get(i) * property.duration * timeScale;

                    // get configure data
                    UIGeometryUtils.UIBezierConfig actionConfig = new UIGeometryUtils.UIBezierConfig();
                    // Only points 4i+1 to 4i+3 feed the action; the group's first point is not
                    // passed, and point 0 serves below as the reset position.
                    Vector2 ctrlPoint1 = property.keyPoints.get(i * 4 + 1);
                    actionConfig.mControlPoint1.set(ctrlPoint1);
                    Vector2 ctrlPoint2 = property.keyPoints.get(i * 4 + 2);
                    actionConfig.mControlPoint2.set(ctrlPoint2);
                    Vector2 endPoint = property.keyPoints.get(i * 4 + 3);
                    actionConfig.mEndPosition.set(endPoint);

                    // create bezier action
                    UIBezierToAction action = UIBezierToAction.obtainBezierTo(bezierActionDuration, actionConfig);
                    action.setAutoRotate(true, 0);

                    // add bezier action to list
                    bezierActionArray.add(action);
                }

                // delay action at end
                UIDelayTimeAction endTimeAction = UIDelayTimeAction.obtain((1.0f - property.exitTime) * timeScale);
                // The tail delay fills the rest of the cycle after exit_time.
                bezierActionArray.add(endTimeAction);

                // runnable action
                UIRunnableAction hideAction = UIRunnableAction.obtain(new Runnable() {
                    @Override
                    public void run() {
                        leaveSprite.setOpacity(0);
                    }
                });
                // The last step sets the leaf's opacity to 0 once the path and the tail delay are
                // done.
                bezierActionArray.add(hideAction);

                // sequence action
                leaveAction = UISequenceAction.obtain(bezierActionArray);
                // The tag lets a later call find and stop this sequence on the sprite.
                leaveAction.setTag(26989892);
            }

            if (leaveAction != null) {
                // Only percent exactly 0 starts a flight. Any earlier run with the same tag is
                // stopped, the leaf is shown at full opacity on key point 0, and then the sequence
                // runs.
                if (percent == 0.0f) {
                    // stop the previous leaf action if it is still running
                    if (leaveSprite.getActionByTag(26989892) != null) {
                        leaveSprite.stopActionByTag(26989892);
                    }

                    Vector2 startPos = property.keyPoints.get(0);
                    leaveSprite.setOpacity(1);
                    leaveSprite.setPosition(startPos);
                    leaveSprite.runAction(leaveAction);
                }
            }
        }
    }

    /**
     * Start to show up the rain.
     */
    @Override
    public void start() {
        // Emitters and tween are created only when no tween exists or the last one is done, so
        // repeated start() calls during a cycle do nothing.
        if (animation == null || animation.isDone()) {
            // get rain back file
            FileHandle rainyBackHandle = UIFileUtils.getInstance().getFile(backPlistPath);
            rainBack = new UIParticleSystemQuad(rainyBackHandle);
            // Both emitters sit on the top edge, starting 100 px left of the screen, with a
            // horizontal variance of width + 100 and a vertical variance of 80. They emit for 10
            // seconds, the same as the tween, and remove themselves when finished.
            rainBack.setPosition(-100f, Gdx.graphics.getHeight());
            rainBack.setPosVar(Gdx.graphics.getWidth() + 100, 80f);
            rainBack.setDuration(10f);
            rainBack.setAutoRemoveOnFinish(true);
            bgLayer.addChild(rainBack);

            // get rain front file
            FileHandle rainyFrontHandle = UIFileUtils.getInstance().getFile(frontPlistPath);
            rainFront = new UIParticleSystemQuad(rainyFrontHandle);
            rainFront.setPosition(-100f, Gdx.graphics.getHeight());
            rainFront.setPosVar(Gdx.graphics.getWidth() + 100, 80f);
            rainFront.setDuration(10f);
            rainFront.setAutoRemoveOnFinish(true);
            bgLayer.addChild(rainFront);

            // Tweens a value from 0 to 1 over 10 seconds; each update calls onPercentChanged,
            // which drives the leaves.
            animation = UIActionTween.obtain(10f, "percent", null, 0.0f, 1.0f, new UIActionTweenListener() {
                @Override
                public void updateTweenAction(float value, String key, Object userObject) {
                    onPercentChanged(value);
                }
            });
            // Tag for the tween on this layer.
            animation.setTag(89952178);
            animation.addListener(new UIAction.UIActionListener() {
                @Override
                public void onActionStart(UIAction action) {

                }

                @Override
                public void onActionUpdate(UIAction action, float t) {
                    // Fades in over the first tenth and out over the last: t 0.05 and t 0.95 both
                    // give opacity 0.5, and values between 0.1 and 0.9 leave opacity unchanged.
                    if (t < 0.1) {
                        setOpacity(10 * t);
                    } else if (t > 0.9) {
                        setOpacity(10 * (1 - t));
                    }
                }

                @Override
                public void onActionStop(UIAction action) {
                    // The layer hides when the tween stops; the next start() shows it again.
                    setVisible(false);
                }
            });
            // The layer becomes visible right after the tween is scheduled.
            runAction(animation);
            setVisible(true);
            
        }

    }

}
