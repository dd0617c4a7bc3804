package com.milarix.launcherframework.nodes.clickeffect;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UINode;

/**
 * 高亮点击效果: a white layer over the item fades out in 0.2 s, then the callback runs.
 */
public class HighlightClickEffect extends ClickEffect {

    @Override
    public UINode createEffectNode() {
        return new UIColorView(new Color(1f, 1f, 1f, 0.6f));
    }

    @Override
    public void playEffect(final UINode clickEffectNodeContainer, UINode hsItemView, final Runnable callback) {
        super.playEffect(clickEffectNodeContainer, hsItemView, callback);
        effectNode.setSize(clickEffectNodeContainer.getWidth(), clickEffectNodeContainer.getHeight());
        effectNode.ignoreAnchorPointForPosition(true);
        effectNode.setPosition(0, 0);
        clickEffectNodeContainer.addChild(effectNode);

        UIFadeOutAction fadeAction = UIFadeOutAction.obtain(0.2f);
        fadeAction.addListener(new UIAction.UIActionAdapter() {
            @Override
            public void onActionStop(UIAction action) {
                effectNode.removeFromParent();
                if (callback != null) {
                    callback.run();
                }
            }
        });
        effectNode.runAction(fadeAction);
    }
}
