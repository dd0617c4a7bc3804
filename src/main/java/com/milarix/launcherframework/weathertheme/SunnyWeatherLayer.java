/*
 * Builds the sunny weather scene from a layer list in an XML file and an image atlas, then
 * animates it over one normalized timeline. The constructor reads every layer entry into a
 * LayerProperty and turns each entry into a sprite placed at its start point. The sun and clouds
 * go on the background layer, and the light spots and halos go on the front layer. start runs a
 * tween from 0 to 1 whose value goes to onPercentChanged, which moves each sprite toward its end
 * point inside its own entry and exit window and fades it in and out. dispose stops that tween
 * before freeing the sprites and the atlas.
 */
package com.milarix.launcherframework.weathertheme;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionTween;
import com.milarix.uiengine.actions.base.UIActionTweenListener;
import com.milarix.uiengine.graphics.UITextureAtlas;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UIFileUtils;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

import java.util.ArrayList;

public class SunnyWeatherLayer extends WeatherLayer {

    /* ---------------------- layer constants ---------------------- */

    private final String NAME_KEY               = "name";
    /**
     * Attribute names read from each child element of the layer XML; positions are fractions of
     * the screen and times are fractions of the 0 to 1 timeline.
     */
    private final String RES_KEY                = "res";
    private final String WIDTH_KEY              = "w";
    private final String HEIGHT_KEY             = "h";
    private final String SRC_X_KEY              = "srcx";
    private final String SRC_Y_KEY              = "srcy";
    private final String DST_X_KEY              = "dstx";
    private final String DST_Y_KEY              = "dsty";
    private final String ALPHA_KEY              = "alpha";
    private final String ENTRY_TIME_KEY         = "entry_time";
    private final String EXIT_TIME_KEY          = "exit_time";

    private final int spriteLimit = 10;

    /* ---------------------- *local* variables ---------------------- */

    private ArrayList<UISprite>             haloSprites;
    /**
     * Every halo and light spot sprite, in XML order; these lists, not the single fields, drive
     * the per-frame update.
     */
    private ArrayList<UISprite>             lightSpotSprites;
    /**
     * Atlas regions of the icon_ani entries, in XML order; they point into the atlas textures, so
     * they are cleared when the atlas is disposed.
     */
    private com.badlogic.gdx.utils.Array<TextureRegion> regions;
    /**
     * One entry per parsed XML child; each sprite keeps its entry as user data so the update
     * methods can read it back.
     */
    private ArrayList<LayerProperty>        properties;

    /**
     * Latest sprite created for each name; for the sun and clouds, a later entry with the same
     * name replaces the earlier sprite, which is then never added to a layer.
     */
    private UISprite sunSprite;
    private UISprite haloSprite;
    private UISprite lightSpotSprite;
    private UISprite cloud1Sprite;
    private UISprite cloud2Sprite;
    private UISprite cloud3Sprite;

    private UIFileUtils             fileUtils;
    private UITextureAtlas              atlas;
    /**
     * First icon_ani entry whose region was found; its duration is spread over the collected
     * regions.
     */
    private LayerProperty           iconAniProperty;

    /**
     * loadProperties has to run before createSprites, which only iterates the parsed list; the
     * sprites are attached afterwards, with light spots added to the front layer before halos.
     */
    public SunnyWeatherLayer(BaseLauncherScene scene, UICellLayout curCellLayout) {
        super(scene, curCellLayout);

        haloSprites         = new ArrayList<UISprite>();
        lightSpotSprites    = new ArrayList<UISprite>();
        regions             = new com.badlogic.gdx.utils.Array<TextureRegion>();
        properties          = new ArrayList<LayerProperty>();

        sunSprite           = null;
        haloSprite          = null;
        lightSpotSprite     = null;
        cloud1Sprite        = null;
        cloud2Sprite        = null;
        cloud3Sprite        = null;

        fileUtils           = UIFileUtils.getInstance();
        atlas               = null;
        iconAniProperty     = null;

        loadProperties();

        createSprites();

        bgLayer.addChild(sunSprite);
        bgLayer.addChild(cloud1Sprite);
        bgLayer.addChild(cloud2Sprite);
        bgLayer.addChild(cloud3Sprite);

        for (UISprite sprite : lightSpotSprites) {
            frontLayer.addChild(sprite);
        }

        for (UISprite sprite : haloSprites) {
            frontLayer.addChild(sprite);
        }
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
        // The base class handles the layer's own part first; clouds are then updated, and after
        // them the sun, light spots and halos, all from the same percent.
        super.onPercentChanged(percent);

        updateClouds(percent);
        updateSunAndLightSpots(percent);
    }

    @Override
    public void dispose() {
        // Stopping the tween first keeps it from calling onPercentChanged on sprites that are
        // about to be disposed.
        stopAllActions();

        for (UISprite sprite : haloSprites) {
            sprite.removeFromParent();
            sprite.dispose();
        }
        haloSprites.clear();
        // haloSprite is one of the list entries just disposed, so clearing it here makes the later
        // null check skip it instead of disposing it twice; the same holds for lightSpotSprite
        // below.
        haloSprite = null;

        for (UISprite sprite : lightSpotSprites) {
            sprite.removeFromParent();
            sprite.dispose();
        }
        lightSpotSprites.clear();
        lightSpotSprite = null;

        if (properties.size() != 0) {
            properties.clear();
        }

        if (sunSprite != null) {
            sunSprite.removeFromParent();
            sunSprite.dispose();
            sunSprite = null;
        }
        if (haloSprite != null) {
            haloSprite.removeFromParent();
            haloSprite.dispose();
            haloSprite = null;
        }
        if (lightSpotSprite != null) {
            lightSpotSprite.removeFromParent();
            lightSpotSprite.dispose();
            lightSpotSprite = null;
        }
        if (cloud1Sprite != null) {
            cloud1Sprite.removeFromParent();
            cloud1Sprite.dispose();
            cloud1Sprite = null;
        }
        if (cloud2Sprite != null) {
            cloud2Sprite.removeFromParent();
            cloud2Sprite.dispose();
            cloud2Sprite = null;
        }
        if (cloud3Sprite != null) {
            cloud3Sprite.removeFromParent();
            cloud3Sprite.dispose();
            cloud3Sprite = null;
        }

        // The atlas goes last because the sprites and regions draw from its textures.
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
        regions.clear();

        iconAniProperty = null;

        super.dispose();
    }


    /* ---------------------- private functions ---------------------- */

    private void createSprites() {
        // The atlas must be loaded before the loop, since every entry except wallpaper looks up
        // its region by resName.
        com.badlogic.gdx.files.FileHandle file = fileUtils.getFile("weather/sunny.atlas");
        atlas = new UITextureAtlas(file);

        for (LayerProperty property : properties) {
            String name = property.name;

            // Each entry is handled in its own try, so a failure is printed and the loop moves on
            // to the next entry; a region missing from the atlas produces no sprite at all.
            try {
                if (name.equals("wallpaper")) {
                    // do nothing

                } else if (name.equals("icon_ani")) {
                    TextureAtlas.AtlasRegion region = atlas.findRegion(property.resName);

                    if (region != null) {
                        regions.add(region);

                        // Only the first icon_ani entry is kept; later ones add frames but not
                        // timing.
                        if (iconAniProperty == null) {
                            iconAniProperty = property;
                        }
                    }

                } else {
                    TextureAtlas.AtlasRegion region = atlas.findRegion(property.resName);

                    if (region != null) {
                        // Until the timeline reaches its entry time, the sprite stays at this
                        // source point and configured opacity.
                        UISprite sprite = new UISprite(region);
                        sprite.setSize(property.width, property.height);
                        sprite.setPosition(property.srcX, property.srcY);
                        sprite.setOpacity(property.alpha);
                        // The property rides along as user data; the update methods cast it back
                        // to read the timing and motion.
                        sprite.getUserData().object = property;

                        if (name.equals("sun")) {
                            sunSprite = sprite;
                        } else if (name.equals("halo")) {
                            // Halo and light spot entries may repeat: each sprite joins its list,
                            // and the single field ends up holding the last one.
                            haloSprite = sprite;

                            haloSprites.add(sprite);
                        } else if (name.equals("light_spot")) {
                            lightSpotSprite = sprite;

                            lightSpotSprites.add(sprite);
                        } else if (name.equals("cloud1")) {
                            cloud1Sprite = sprite;
                        } else if (name.equals("cloud2")) {
                            cloud2Sprite = sprite;
                        } else if (name.equals("cloud3")) {
                            cloud3Sprite = sprite;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (regions.size != 0) {
            new com.badlogic.gdx.graphics.g2d.Animation(iconAniProperty.duration / regions.size, regions, com.badlogic.gdx.graphics.g2d.Animation.PlayMode.NORMAL);
        }
    }

    private void loadProperties() {
        UIFileUtils fileUtils = UIFileUtils.getInstance();

        try {
            XmlReader reader = new XmlReader();
            // A missing or non-numeric attribute throws inside the loop, which stops parsing;
            // entries read before the failure stay in the list.
            XmlReader.Element root = reader.parse(fileUtils.getFile("weather/weather_sunny.xml"));

            for (int i = 0; i < root.getChildCount(); i++) {
                LayerProperty property = new LayerProperty();

                XmlReader.Element layerNode = root.getChild(i);

                /* basic attributes */

                property.name       = layerNode.getAttribute(NAME_KEY);
                property.resName    = layerNode.getAttribute(RES_KEY);
                property.width      = Float.parseFloat(layerNode.getAttribute(WIDTH_KEY)) ;
                property.height     = Float.parseFloat(layerNode.getAttribute(HEIGHT_KEY));
                // Source and destination are given as screen fractions and stored in pixels; for
                // example, srcx 0.1 on a 1080-pixel-wide screen gives 108.
                property.srcX       = Float.parseFloat(layerNode.getAttribute(SRC_X_KEY)) * screenWidth;
                property.srcY       = Float.parseFloat(layerNode.getAttribute(SRC_Y_KEY)) * screenHeight;
                property.dstX       = Float.parseFloat(layerNode.getAttribute(DST_X_KEY)) * screenWidth;
                property.dstY       = Float.parseFloat(layerNode.getAttribute(DST_Y_KEY)) * screenHeight;
                property.alpha      = Float.parseFloat(layerNode.getAttribute(ALPHA_KEY));
                property.entryTime  = Float.parseFloat(layerNode.getAttribute(ENTRY_TIME_KEY));
                property.exitTime   = Float.parseFloat(layerNode.getAttribute(EXIT_TIME_KEY));

                /* additional attributes */

                property.deltaX = property.dstX - property.srcX;
                property.deltaY = property.dstY - property.srcY;

                property.duration = property.exitTime - property.entryTime;

                // Speed is distance per unit of timeline, so the sprite reaches its destination
                // once duration has elapsed. With srcX 108, dstX 540, entry 0.2 and exit 0.7,
                // duration is 0.5 and speedX is 864. At percent 0.45, progress is 0.25 and x is
                // 108 + 216 = 324. Equal entry and exit times give zero duration and a non-finite
                // speed.
                property.speedX = property.deltaX / property.duration;
                property.speedY = property.deltaY / property.duration;

                properties.add(property);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The three clouds are moved one by one with the same rule; each sprite is left untouched
     * until percent reaches its entry time, then placed along its path.
     */
    private void updateClouds(float percent) {
        /* cloud 1 */
        LayerProperty property = (LayerProperty) cloud1Sprite.getUserData().object;

        if (percent >= property.entryTime) {
            float progress = percent - property.entryTime;

            cloud1Sprite.setPosition(property.srcX + progress * property.speedX, property.srcY + progress * property.speedY);

            // Fade in over the first 0.1 of the window and fade out over the last 0.1. With alpha
            // 0.8, progress 0.05 gives 0.05 × 0.8 × 10 = 0.4, and with exit 0.9, percent 0.85
            // gives the same 0.4. Between the two ranges, the opacity is left as last set.
            if (progress < 0.1f) {
                cloud1Sprite.setOpacity(progress * property.alpha * 10.0f);

            } else if (percent >= property.exitTime - 0.1f) {
                cloud1Sprite.setOpacity((property.exitTime - percent) * property.alpha * 10.0f);
            }
        }

        /* cloud 2 */
        property = (LayerProperty) cloud2Sprite.getUserData().object;

        if (percent >= property.entryTime) {
            float progress = percent - property.entryTime;

            cloud2Sprite.setPosition(property.srcX + progress * property.speedX, property.srcY + progress * property.speedY);

            if (progress < 0.1f) {
                cloud2Sprite.setOpacity(progress * property.alpha * 10.0f);

            } else if (percent >= property.exitTime - 0.1f) {
                cloud2Sprite.setOpacity((property.exitTime - percent) * property.alpha * 10.0f);
            }
        }

        /* cloud 3 */
        property = (LayerProperty) cloud3Sprite.getUserData().object;

        if (percent >= property.entryTime) {
            float progress = percent - property.entryTime;

            cloud3Sprite.setPosition(property.srcX + progress * property.speedX, property.srcY + progress * property.speedY);

            if (progress < 0.1f) {
                cloud3Sprite.setOpacity(progress * property.alpha * 10.0f);

            } else if (percent >= property.exitTime - 0.1f) {
                cloud3Sprite.setOpacity((property.exitTime - percent) * property.alpha * 10.0f);
            }
        }
    }

    private void updateSunAndLightSpots(float percent) {
        /* sun */
        LayerProperty property = (LayerProperty) sunSprite.getUserData().object;

        if (percent >= property.entryTime) {
            float progress = percent - property.entryTime;

            sunSprite.setPosition(property.srcX + progress * property.speedX, property.srcY + progress * property.speedY);
            // Rotation grows linearly to 90 degrees across the sun's window; with duration 0.5 and
            // progress 0.25 it is 45.
            sunSprite.setRotation(progress * 90.0f / property.duration);
            sunSprite.setName("mSunSprite");

            if (progress < 0.1f) {
                sunSprite.setOpacity(progress * property.alpha * 10.0f);

            } else if (percent >= property.exitTime - 0.1f) {
                sunSprite.setOpacity((property.exitTime - percent) * property.alpha * 10.0f);
            }
        }

        /* light spots */
        for (UISprite sprite : lightSpotSprites) {
            property = (LayerProperty) sprite.getUserData().object;

            if (percent >= property.entryTime) {
                float progress = percent - property.entryTime;

                sprite.setPosition(property.srcX + progress * property.speedX, property.srcY + progress * property.speedY);

                if (progress < 0.1f) {
                    sprite.setOpacity(progress * property.alpha * 10.0f);

                } else if (percent >= property.exitTime - 0.1f) {
                    sprite.setOpacity((property.exitTime - percent) * property.alpha * 10.0f);
                }
            }
        }

        /* halos */
        for (UISprite sprite : haloSprites) {
            property = (LayerProperty) sprite.getUserData().object;

            if (percent >= property.entryTime) {
                float progress = percent - property.entryTime;

                sprite.setPosition(property.srcX + progress * property.speedX, property.srcY + progress * property.speedY);

                if (progress < 0.1f) {
                    sprite.setOpacity(progress * property.alpha * 10.0f);

                } else if (percent >= property.exitTime - 0.1f) {
                    sprite.setOpacity((property.exitTime - percent) * property.alpha * 10.0f);
                }
            }
        }
    }

    /* ---------------------- overwritten WeatherLayer's public functions ---------------------- */

    @Override
    public void start() {
        // A new tween is built only when none exists or the last one has finished, so calling
        // start while it runs does nothing.
        if (animation == null || animation.isDone()) {
            // The tween drives its value from 0 to 1 and hands each value to onPercentChanged,
            // which is what moves the sprites.
            animation = UIActionTween.obtain(10.0f, "percent", null, 0, 1, new UIActionTweenListener() {
                @Override
                public void updateTweenAction(float value, String key, Object userObject) {
                    onPercentChanged(value);
                }
            });
            animation.setTag(89952178);
            animation.addListener(new UIAction.UIActionListener() {
                @Override
                public void onActionStart(UIAction action) {
                }

                @Override
                public void onActionUpdate(UIAction action, float value) {
                    // The whole layer fades in across the first tenth of the tween and out across
                    // the last tenth: value 0.05 gives opacity 0.5, and value 0.95 also gives 0.5.
                    if (value < 0.1) {
                        setOpacity(value * 10.0f);

                    } else if (value > 0.9) {
                        setOpacity((1.0f - value) * 10.0f);
                    }
                }

                @Override
                public void onActionStop(UIAction action) {
                    // The layer stays hidden after the tween stops, until the next start makes it
                    // visible again.
                    setVisible(false);
                }
            });
            runAction(animation);
            setVisible(true);
        }
    }
}
