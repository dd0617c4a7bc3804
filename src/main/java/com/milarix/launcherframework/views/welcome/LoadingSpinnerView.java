/*
 * Loading indicator made of three sprites; once the view is shown, its outer sprite spins without
 * end, and disposing the view also disposes each sprite that is set and not yet disposed.
 */
package com.milarix.launcherframework.views.welcome;

import com.milarix.uiengine.actions.interval.UIRepeatForeverAction;
import com.milarix.uiengine.actions.interval.UIRotateByAction;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;

public class LoadingSpinnerView extends UIView
{

    private UISprite backgroundSprite;
    private UISprite middleSprite;
    private UISprite outerSprite;

    /**
     * Each sprite is checked for null and for earlier disposal, so calling dispose more than once
     * is harmless.
     */
    public void dispose()
    {
        super.dispose();
        if (this.backgroundSprite != null && !backgroundSprite.isDisposed())
        {
            backgroundSprite.dispose();
        }
        if (this.middleSprite != null && !middleSprite.isDisposed())
        {
            middleSprite.dispose();
        }
        if (this.outerSprite != null && !outerSprite.isDisposed())
        {
            outerSprite.dispose();
        }
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // A show starts a forever-repeating rotation on the outer sprite unless one is already
        // running; hiding does not stop it here.
        if (visible && outerSprite.getActionByName("home_loading_img_out_Sprit") == null)
        {
            // The rotate action from obtain(1, 360) is wrapped in an endless repeat, and the name
            // set on it is what the lookup above finds on the next show.
            UIRotateByAction rotateByAction = UIRotateByAction.obtain(1, 360);
            UIRepeatForeverAction ufa = UIRepeatForeverAction.obtain(rotateByAction);
            ufa.setName("home_loading_img_out_Sprit");
            outerSprite.runAction(ufa);
        }
    }

}
