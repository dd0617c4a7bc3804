/*
 * A touchable view holding one joystick sprite, drawn from a texture atlas and sized from the game
 * folder theme. animateJoystick plays every atlas region as a frame, forward and then backward,
 * and notifies a listener at the end. The view owns the atlas and disposes it together with
 * itself.
 */
package com.milarix.launcher.views.gamefolder;

import android.util.Log;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIAnimateAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UIFileUtils;

public class JoystickView extends UIView {
    private TextureAtlas atlas;

    private UISprite joystickSprite;

    protected XmlReader.Element themeConfig;

    public JoystickView() {
        super();

        // Loads the game folder theme config only if none is set yet.
        if (themeConfig == null) {
            themeConfig = ThemeLoader.loadIconConfig("game_folder.xml");
        }

        // Must run before findRegion below, which reads from the atlas.
        loadAtlas("gamefolder_joystick.atlas");

        TextureRegion region = atlas.findRegion("joystick", 1);
        joystickSprite = new UISprite(region);

        // 根据配置文件重置手柄图标大小，以适配不同分辨率屏幕
        float size = themeConfig.getFloat("joystick_size", joystickSprite.getWidth());
        // The size comes from joystick_size and defaults to the sprite's own width. It is applied
        // to both sides, so the sprite is square.
        joystickSprite.setSize(size, size);

        // The sprite is placed at half its size inside a view given the same size, so the sprite
        // and the view share bounds.
        joystickSprite.setPosition(joystickSprite.getWidth() / 2, joystickSprite.getHeight() / 2);
        addChild(joystickSprite);
        setSize(joystickSprite.getWidth(), joystickSprite.getHeight());
        Log.i("cymtest", "mJoystickSprite.width=" + joystickSprite.getWidth() + ",height=" + joystickSprite.getHeight());
        
        enableTouch();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (atlas != null) {
            atlas.dispose();
        }
    }

    public void animateJoystick(UIAction.UIActionListener listener) {
        Array<TextureAtlas.AtlasRegion> frames = atlas.getRegions();
        // Every region in the atlas becomes a frame, each shown for 0.125 s. Eight regions give a
        // 1 s pull followed by a 1 s return.
        Animation animation = new Animation(0.125f, frames);
        animation.setPlayMode(Animation.PlayMode.NORMAL);
        UIAnimateAction dwonAction = UIAnimateAction.obtain(frames.size * 0.125f, animation);
        UIAction upAction = dwonAction.reverse();

        // The listener is attached to the sequence, so it fires only after both halves finish.
        UISequenceAction sequenceAction = UISequenceAction.obtain(dwonAction, upAction);
        if (listener != null) {
            sequenceAction.addListener(listener);
        }

        // Stops any pull still running, so two animations never overlap on the sprite.
        joystickSprite.stopAllActions();
        joystickSprite.runAction(sequenceAction);
    }

    public void loadAtlas(String atlasFile) {
        // The atlas is loaded at most once. A missing file leaves an empty atlas.
        if (atlas == null) {
            FileHandle handle = UIFileUtils.getInstance().getFile(atlasFile);
            if (handle != null) {
                atlas = new TextureAtlas(handle);
            } else {
                atlas = new TextureAtlas();
            }
        }
    }
}
