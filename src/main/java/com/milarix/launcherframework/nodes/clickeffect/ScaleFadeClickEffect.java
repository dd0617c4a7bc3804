/*
 * Plays a click effect by putting the inherited effect node into the given container and running a
 * scale and a fade-out in parallel, wrapped in an easing interpolation. When that action stops, a
 * task posted to the GL thread removes the effect node and removes and disposes the whole
 * container, and then the callback runs. createEffectNode builds a sprite from a themed texture
 * that is found by name.
 */
package com.milarix.launcherframework.nodes.clickeffect;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.InterpolatorFactory;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseInterpolationAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;

/**
 * 提供Scale和fade out的点击效果
 */
public class ScaleFadeClickEffect extends ClickEffect {

    @Override
    public void playEffect(final UINode clickEffectNodeContainer, final UINode hsItemView, final Runnable callback) {
        super.playEffect(clickEffectNodeContainer, hsItemView, callback);

        // Detaches the node from any earlier container so it can be added to this one.
        if (effectNode.getParentNode() != null) {
            effectNode.removeFromParent();
        }

        clickEffectNodeContainer.addChild(effectNode);

        if(effectNode != null) {
            // The new action below is given the same name, so a repeated click stops the earlier
            // effect action before it starts another one.
            effectNode.stopActionByName("CLICK_EFFECT_ACTION");

            UIScaleToAction scaleInAction = UIScaleToAction.obtain(0.2f, 10);
            UIFadeOutAction fadeAction = UIFadeOutAction.obtain(0.2f);

            UIParallelAction parallelAction = UIParallelAction.obtain(scaleInAction, fadeAction);

            UIEaseInterpolationAction elasticOutAction = UIEaseInterpolationAction.obtain(parallelAction, InterpolatorFactory.createInterpolator(1));

            elasticOutAction.setName("CLICK_EFFECT_ACTION");

            elasticOutAction.addListener(new UIAction.UIActionAdapter() {

                @Override
                public void onActionStop(UIAction action) {
                    // Node cleanup is posted through runOnGLThreadSafely, but the callback runs
                    // right here, so it may run before the nodes are removed. When Gdx.cntx is null,
                    // neither the cleanup nor the callback runs.
                    if (Gdx.cntx != null) {
                        Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                if(effectNode != null && !effectNode.isDisposed()){
                                    effectNode.removeFromParent();
                                }

                                // The container is disposed together with the effect, so each
                                // container passed in serves a single effect.
                                if (clickEffectNodeContainer != null && !clickEffectNodeContainer.isDisposed()) {
                                    clickEffectNodeContainer.removeFromParent();
                                    clickEffectNodeContainer.dispose();
                                }
                            }
                        });

                        if (callback != null) {
                            callback.run();
                        }
					}
				}
            });
            // From here, the stop listener above does the cleanup and runs the callback.
            effectNode.runAction(elasticOutAction);
        }
    }

    @Override
    public UINode createEffectNode(){
        // Looks up the texture by its resource name through the shared ResourceManager.
        Texture clickEffectTexture = ResourceManager.getInstance().findTexture("theme_speed_click_effect");
        return new UISprite(clickEffectTexture);
    }
}
