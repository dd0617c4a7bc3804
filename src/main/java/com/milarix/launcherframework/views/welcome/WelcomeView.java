/*
 * Shows a full-screen splash image and, after a delay, asks a LoadCallback whether loading has
 * finished. startDelayedCheck schedules a sequence of a delaySeconds wait followed by the check.
 * On success the view dismisses itself and then reports true; otherwise it reports false and stays
 * on screen. Dismissing hides the view, detaches it, notifies the OnDismissListener and disposes
 * the splash sprite.
 */
package com.milarix.launcherframework.views.welcome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.instant.UIRunnableAction;
import com.milarix.uiengine.actions.interval.UIDelayTimeAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UIFileUtils;

public class WelcomeView extends UIView
{

    // 启动动画播放的间隔时间（秒）
    protected float delaySeconds = 3.0f;// 定义3秒切换
    // 是否已经加载成功的回调
    private LoadCallback loadCallback;
    protected UISprite iconSprite;
    private OnDismissListener dismissListener;

    public WelcomeView()
    {
        // buildViews builds the splash nodes here, so a subclass that overrides it replaces the
        // layout.
        buildViews();
    }

    public void setLoadCallback(LoadCallback loadFinishedListener)
    {
        this.loadCallback = loadFinishedListener;
    }

    protected void buildViews()
    {
        UINode welcomeView = new UINode();
        welcomeView.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // icon图
        iconSprite = createIconSprite();
        iconSprite.setPosition(welcomeView.getWidth() / 2, welcomeView.getHeight() / 2);
        iconSprite.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        welcomeView.addChild(iconSprite);
        addChild(welcomeView);
    }

    /**
     * Subclasses can override this to supply another splash image; buildViews places the sprite at
     * the screen centre and sizes it to the full screen.
     */
    protected UISprite createIconSprite()
    {
        Texture welcome_icon_texture = new UITexture(UIFileUtils.getInstance().getFile("lq_welcome_icon.jpg"));
        return new UISprite(welcome_icon_texture);
    }

    /**
     * Each call checks only once: a false result does not schedule another check, and with no
     * callback set the scheduled action does nothing.
     */
    public void startDelayedCheck()
    {
        UIAction sequenceAction = UISequenceAction.obtain(UIDelayTimeAction.obtain(this.delaySeconds),
                UIRunnableAction.obtain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (loadCallback != null)
                        {
                            if (loadCallback.isLoaded())
                            {
                                // dismiss runs before the true result is reported, so by the time
                                // the callback hears of success the view is already hidden,
                                // detached and disposed.
                                dismiss();
                                loadCallback.onLoadResult(true);
                            }
                            else
                            {
                                loadCallback.onLoadResult(false);
                            }
                        }

                    }
                }));
        runAction(sequenceAction);
    }

    public void dispose()
    {
        super.dispose();
        iconSprite.dispose();
    }

    /**
     * The listener is called before dispose, so it still sees a view that has not been disposed.
     */
    public void dismiss()
    {
        setVisible(false);
        removeFromParent();
        if (dismissListener != null)
        {
            dismissListener.onDismiss();
        }
        dispose();
    }

    public static interface OnDismissListener
    {
        public void onDismiss();
    }

    public static interface LoadCallback
    {
        //是否已经加载成功
        public boolean isLoaded();

        //加载结果回调
        public void onLoadResult(boolean isLoaded);
    }

}
