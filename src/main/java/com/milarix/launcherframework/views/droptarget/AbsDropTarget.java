/*
 * Base class for launcher drop targets. It tints a dragged view red on enter and white on exit,
 * and it registers itself with the drag layer. Its default drop hooks accept and do nothing, so
 * subclasses supply acceptance and layout. resize sends the call to the portrait or landscape
 * layout, based on the device configuration. The protected checks sort drags by source (drawer,
 * workspace, folder or hotseat) and by item type.
 */
package com.milarix.launcherframework.views.droptarget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.drawer.AppDrawerBase;
import com.milarix.launcherframework.views.folder.AbstractFolderView;
import com.milarix.launcherframework.views.hotseat.BaseHotseat;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragListener;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;

public abstract class AbsDropTarget extends UINode implements UIDragListener, UIDropTarget
{
    /**
     * Returned by isDropEnabled; this class never sets it.
     */
    protected boolean dropEnabled;
    protected DropTargetCallback callback;
    protected UIDragLayer dragLayer;
    /**
     * Applied to the drag view while it is over this target and reset to white on exit.
     */
    protected final Color highlightColor = new Color().set(Color.RED);

    protected byte state = 1;

    public AbsDropTarget(DropTargetCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onDragStart(UIDragSource source, UINode dragView, Object dragInfo, int dragAction)
    {
        Log.i("LFAbsDropTarget", "onDragStart");
    }

    @Override
    public void onDragEnd()
    {
        Log.i("LFAbsDropTarget", "onDragEnd");
    }

    @Override
    public boolean isDropEnabled()
    {
        return dropEnabled;
    }

    @Override
    public UIDropTarget getDropTargetDelegate(UIDragObject dragObject)
    {
        // Null means no other target handles drops on this one's behalf.
        return null;
    }

    @Override
    public void onDragEnter(UIDragObject dragObject)
    {
        dragObject.mDragView.setColor(highlightColor);
    }

    @Override
    public void onDragOver(UIDragObject dragObject)
    {
    }

    @Override
    public void onDragExit(UIDragObject dragObject)
    {
        dragObject.mDragView.setColor(Color.WHITE);
    }

    @Override
    public boolean acceptDrop(UIDragObject dragObject)
    {
        // Refuses every drop until a subclass overrides this.
        return false;
    }

    @Override
    public void onDrop(UIDragObject dragObject)
    {
    }

    @Override
    public void onFlingToDelete(UIDragObject dragObject, Vector2 vel)
    {
    }

    protected abstract void layoutPortrait(int width, int height);

    protected abstract void layoutLandscape(int width, int height);

    public abstract void showFor(ItemInfo item, boolean animate);

    public abstract void hide(boolean animate);

    @Override
    public void resize(int width, int height)
    {
        LauncherUtils.noOp("LFAbsDropTarget->resize-begin");
        layoutForOrientation(width, height);
        LauncherUtils.noOp("LFAbsDropTarget->resize-end");
    }

    /**
     * Falls back to portrait when Gdx.cntx is null. An orientation that is neither portrait nor
     * landscape skips layout entirely.
     */
    protected void layoutForOrientation(int width, int height)
    {
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        if (Gdx.cntx != null)
        {
            Context vContext = (Context) Gdx.cntx.getApplicationContext();
            orientation = vContext.getResources().getConfiguration().orientation;
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutPortrait(width, height);
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutLandscape(width, height);
        }
    }

    protected boolean isAcceptedSource(UIDragSource source, Object info)
    {
        // Only app shortcuts dragged out of an app drawer pass this check.
        return source instanceof AppDrawerBase && info instanceof AppShortcutInfo;
    }

    public void setDragLayer(UIDragLayer dragLayer)
    {
        this.dragLayer = dragLayer;

        // A null layer is stored, but registration is skipped. Registration makes this object a
        // drag listener, a drop target and the fling-to-delete target, all three.
        if (this.dragLayer != null)
        {
            this.dragLayer.addDragListener(this);
            this.dragLayer.addDropTarget(this);
            this.dragLayer.setFlingToDeleteDropTarget(this);
        }
    }

    /**
     * check the DragSource is Workspace or folder or hotseat?
     */
    protected boolean isFromLauncherView(UIDragObject dragObject)
    {
        return dragObject.mDragSource instanceof WorkspaceListener
            || dragObject.mDragSource instanceof AbstractFolderView
            || dragObject.mDragSource instanceof BaseHotseat;
    }

    /**
     * check the dragged item is shortcut or folder?
     */
    protected boolean isShortcutDrag(UIDragObject dragObject)
    {
        // True only when the drag comes from the workspace, a folder or the hotseat and carries a
        // shortcut or a user folder.
        return isFromLauncherView(dragObject)
            && (dragObject.mDragInfo instanceof ShortcutItemInfo || dragObject.mDragInfo instanceof UserFolderInfo);
    }

    /**
     * check the dragged item is widget?
     */
    protected boolean isWidgetDrag(UIDragObject dragObject)
    {
        return isFromLauncherView(dragObject)
            && dragObject.mDragInfo instanceof LauncherAppWidgetInfo;
    }

    /**
     * check the item is dragged from workspace?
     */
    protected boolean isWorkspaceItemDrag(UIDragObject dragObject)
    {
        // Only the workspace source counts here, unlike isFromLauncherView. The item must be a
        // FolderInfo.
        return dragObject.mDragSource instanceof WorkspaceListener
            && dragObject.mDragInfo instanceof FolderInfo;
    }

    public boolean isDropAccepted()
    {
        return true;
    }

}
