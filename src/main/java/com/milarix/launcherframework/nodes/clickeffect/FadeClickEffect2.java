/*
 * Dims the clicked item view to 0.4 opacity, then schedules a libGDX Timer task that restores full
 * opacity after 0.14 seconds and runs the callback. When the item view is null, this method
 * neither dims anything nor runs the callback.
 */
package com.milarix.launcherframework.nodes.clickeffect;

import com.badlogic.gdx.utils.Timer;
import com.milarix.uiengine.nodes.UINode;

/**
 * 闪光效果
 */
public class FadeClickEffect2 extends ClickEffect {
    
    @Override
    public void playEffect(final UINode clickEffectNodeContainer, final UINode hsItemView, final Runnable callback) {
        super.playEffect(clickEffectNodeContainer, hsItemView, callback);
        if (hsItemView != null) {
            hsItemView.setOpacity(0.4f);

            // 0.14秒后恢复不透明
            Timer.schedule(new Timer.Task() {

                @Override
                public void run() {
                    // Opacity is restored before the callback runs, so the callback sees the item
                    // fully opaque again.
                    hsItemView.setOpacity(1);

                    if (callback != null) {
                        callback.run();
                    }
                }
            }, 0.14f);
        }
    }
}
