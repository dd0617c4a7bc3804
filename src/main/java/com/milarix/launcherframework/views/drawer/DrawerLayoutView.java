/*
 * Drawer container whose background node follows the view's size and which pushes the drag layer,
 * scene and visibility down to its contentView and pageView. Back key and dismiss both close the
 * drawer through the scene, so setScene must have been called before either runs.
 */
package com.milarix.launcherframework.views.drawer;

import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;

public abstract class DrawerLayoutView extends DrawerDelegateView
{
    protected UINode background;

    protected BaseLauncherScene scene;

    protected UIDragLayer dragLayer;

    /**
     * Stores and forwards at once; a contentView assigned after this call does not get the drag
     * layer unless the subclass passes it on.
     */
    public void setDragLayer(UIDragLayer dragLayer)
    {
        this.dragLayer = dragLayer;
        if (contentView != null) {
            contentView.setDragLayer(dragLayer);
        }
    }

    public void setScene(BaseLauncherScene scene)
    {
        this.scene = scene;
        if (contentView != null) {
            contentView.setScene(scene);
        }
    }

    public BaseLauncherScene getScene()
    {
        return scene;
    }

    /**
     * Each size setter mirrors the new size onto the background so it always covers the whole
     * view.
     */
    @Override
    public void setSize(float width, float height)
    {
        super.setSize(width, height);
        if (background != null) {
            background.setSize(width, height);
        }
    }

    @Override
    public void setHeight(float height)
    {
        super.setHeight(height);
        if (background != null) {
            background.setHeight(height);
        }
    }

    @Override
    public void setWidth(float width)
    {
        super.setWidth(width);
        if (background != null) {
            background.setWidth(width);
        }
    }

    @Override
    public void onKeyBackUp()
    {
        // Throws if no scene has been set.
        getScene().hideDrawer();
    }

    @Override
    public void dispose()
    {
        // The isDisposed guard makes a second dispose call do nothing.
        if (!isDisposed())
        {
            dragLayer = null;

            if (background != null) {
                // Textures of a sprite or nine-patch background are released explicitly before the
                // background node itself is freed.
                if (background instanceof UISprite) {
                    if (((UISprite) background).getTexture() != null) {
                        ((UISprite) background).getTexture().dispose();
                    }
                } else if (background instanceof UINineSprite) {
                    if (((UINineSprite) background).getTexture() != null) {
                        ((UINineSprite) background).getTexture().dispose();
                    }
                }
                background.dispose();
                background = null;
            }

            // The parent class is disposed last, after this class has released its own nodes.
            super.dispose();
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (contentView != null) {
            contentView.setVisible(visible);
        }
        if (pageView != null) {
            pageView.setVisible(visible);
        }
	}
    
    /**
     * Tells the content the drawer is hidden before the scene actually hides it.
     */
    public void dismiss()
    {
    	contentView.onDrawerHidden();
        scene.hideDrawer();
    }
}
