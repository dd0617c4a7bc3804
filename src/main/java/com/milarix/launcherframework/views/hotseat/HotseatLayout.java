/*
 * Manages a dock strip of item cells that are kept in two places at once: the items list, which
 * holds their order, and the container's children, which draw them. Loading, adding and removal
 * all change both, and each ends in relayoutCells. That method spreads the cells evenly along one
 * axis, writes each cell's index into its info.screen and persists any changed index through
 * LauncherModel. A drag begins on long press and then moves a placeholder node, itemView, through
 * the list as the pointer moves. A drop puts the dragged node where the placeholder was, or merges
 * it into an existing or new folder when the dock is full. setDimensions must run before any drag,
 * because it creates the placeholder, and initViews must run before attachContainer, which
 * installs the long-press listener that initViews builds.
 */
package com.milarix.launcherframework.views.hotseat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.utils.ItemInfoPrefs;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.droptarget.AbsDropTarget;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderView3;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.launcherframework.views.hotseat.utils.HotseatViewUtils;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.instant.UIRunnableAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIScaleByAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIGestureListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIRenderTexture;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.widgets.celllayout.UICellInfo;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public abstract class HotseatLayout extends BaseHotseat {
    /**
     * Built once in initViews and installed on the container by attachContainer as the gesture
     * capture listener; it only reacts to long presses.
     */
    private UIGestureListener gestureListener;
    /**
     * The folder cell being hovered as a drop target, set in handleDropOver only for a
     * FolderView3; clearOpenFolder sends it onDragExit and nulls it.
     */
    protected BaseFolderView openFolderIcon;
    /**
     * Snapshot shown under the finger while dragging; it is replaced on each long press and
     * disposed in onDragEnd.
     */
    protected UINode dragPreview;
    /**
     * 0 means no folder interaction, 1 means a folder preview was built over an icon
     * (startLayoutAnimation), and 2 means an existing folder accepts the hovered item
     * (handleDropOver); change it only through setDragMode so the matching cleanup runs.
     */
    protected int dragMode = 0;
    /**
     * The cell last seen under the pointer; when a different cell is reported, setDragOverNode
     * resets dragMode so the old cell's folder state is dropped.
     */
    protected UINode dropOverNode;
    protected boolean hoverTimedOut = false;
    protected boolean isDirty = false;

    /**
     * callback is passed to the base class, and most methods below check it for null before use,
     * except resolveWidth and resolveHeight, which throw.
     */
    public HotseatLayout(HotseatCallback hotseatCallback) {
        super(hotseatCallback);
    }

    /**
     * Icon width comes from the callback, and the placeholder is resized to match so that a gap
     * opened during a drag is exactly one icon wide; for example, a callback width of 96 sets
     * itemView to 96 if it differs.
     */
    public int resolveWidth() {
        if (null == callback) {
            throw new RuntimeException("mHotseatCallback must be not null");
        }

        int width = callback.getIconWidth();

        if ( null != itemView && itemView.getWidth() != width ) {
            itemView.setWidth(width);
        }

        return width;
    }

    /**
     * Same as resolveWidth but for height; throws when no callback is set.
     */
    public int resolveHeight() {
        if (null == callback) {
            throw new RuntimeException("mHotseatCallback must be not null");
        }

        int height = callback.getIconHeight();
        if (null != itemView && itemView.getHeight() != height) {
            itemView.setHeight(height);
        }
        return height;
    }

    @Override
    protected boolean isLocked() {
        // Lock state is delegated to the callback when present, falling back to the base class
        // otherwise.
        if ( null != callback ) {
            return callback.isLocked();
        } else {
            return super.isLocked();
        }
    }

    @Override
    protected boolean isDragging() {
        // Drag state likewise comes from the callback first, so onLongPress sees drags started
        // anywhere the callback tracks.
        if ( null != callback ) {
            return callback.isDragging();
        } else {
            return super.isDragging();
        }
    }

    @Override
    public void setDimensions(int cellWidth, int cellHeight) {
        // The placeholder is created or resized to the icon size before the base class applies the
        // cell size; the cellWidth and cellHeight arguments reach only the base class.
        updateTempNodeSize(resolveWidth(), resolveHeight());

        super.setDimensions(cellWidth, cellHeight);
    }

    public void addAppInfos(List<ItemInfo> hotSeatAppInfos) {
        ItemNode icon;

        // A non-empty list fills the dock up to defaultCount; an empty list gets exactly one item
        // built by HotseatViewUtils.createTargetItem.
        if (hotSeatAppInfos.size() > 0) {
            for(int i = 0; i < hotSeatAppInfos.size(); ++i) {
                icon = null;
                // Once items reaches defaultCount the loop keeps running but adds nothing; for
                // example, with defaultCount 4 and six infos, infos after the fourth added cell
                // are skipped.
                if(items.size() < defaultCount) {
                    ItemInfo info = hotSeatAppInfos.get(i);
                    if(info instanceof ShortcutItemInfo) {
                        // Shortcuts whose intent resolves to no activity are skipped. A null
                        // intent, or no Gdx.cntx, skips the check and the icon is still created.
                        if ( null != Gdx.cntx ) {
                            // 如果intent无法解析到Activity则跳过
                            ShortcutItemInfo shortcutInfo = (ShortcutItemInfo)info;
                            Context context = (Context) Gdx.cntx.getApplicationContext();
                            PackageManager packageManager = context.getPackageManager();
                            if (null != shortcutInfo.intent) {
                                // The intent is resolved through PackageManager, and an empty
                                // result skips only this entry through continue.
                                List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(shortcutInfo.intent, PackageManager.GET_INTENT_FILTERS);
                                if (resolveInfo.size() == 0) {
                                    continue;
                                }
                            }
                        }
                        icon = createAppIcon((ShortcutItemInfo)info);
                    } else if(info instanceof UserFolderInfo) {
                        UserFolderInfo folderInfo = (UserFolderInfo)info;
                        icon = createFolderIcon(folderInfo);
                    }

                    if(icon != null) {
                        // addCell places by info.screen, not by list order, so the saved screen
                        // values decide the final order.
                        addCell(icon);
                    }
                }
            }
        } else {
            final ShortcutItemInfo info = HotseatViewUtils.createTargetItem();
            icon = createAppIcon(info);
            if(icon != null) {
                addCell(icon);
            }
        }

        // Non-animated, since this is a bulk load with nothing to slide from.
        relayoutCells(false);
    }

    /**
     * Adds one shortcut or user folder; returns true only if an icon was built and inserted, and
     * returns false with no change when the dock is full or the type is unhandled.
     */
    public boolean addAppInfo(ItemInfo hotseatAppInfo) {
        boolean result = false;
        ItemNode icon = null;
        if(items.size() < defaultCount) {
            ItemInfo info = hotseatAppInfo;
            if(info instanceof ShortcutItemInfo) {
                icon = createAppIcon((ShortcutItemInfo)info);
            } else if(info instanceof UserFolderInfo) {
                UserFolderInfo folderInfo = (UserFolderInfo)info;
                icon = createFolderIcon(folderInfo);
            }

            if(icon != null) {
                addCell(icon);
                relayoutCells(false);
                result = true;
            }
        }

        return result;
    }

    /**
     * Puts back an app whose position removeShortcutByComponents or removeFolderIconByComponents
     * saved in ItemInfoPrefs; it returns false without a context, without a saved entry, or when
     * the saved container matches neither branch.
     */
    public boolean addFromItemInfo(AppShortcutInfo itemInfo) {
        boolean result = false;

        Context context = null;
        if ( null != Gdx.cntx ) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        if ( null != context ) {
            ShortcutItemInfo shortcutInfo = itemInfo.makeShortcut();

            final ItemInfo realItemInfo = ItemInfoPrefs.loadItemInfo(context, itemInfo);
            // A saved container of -101 reinserts the shortcut straight into the dock at its saved
            // index, but only while there is room and that index is below defaultCount.
            if (null != realItemInfo && realItemInfo.container == -101L) {

                if (items.size() < defaultCount && realItemInfo.screen < defaultCount) {
                    shortcutInfo.screen = realItemInfo.screen;
                    shortcutInfo.cellX = realItemInfo.cellX;
                    shortcutInfo.cellY = realItemInfo.cellY;
                    shortcutInfo.container = realItemInfo.container;

                    final LauncherIconView appIconView = createAppIcon(shortcutInfo);

                    // insertCellAt clamps the index, so a saved screen of 3 with two current items
                    // appends at index 2, and relayoutCells(true) then rewrites screen to 2 and
                    // persists it.
                    insertCellAt(appIconView, realItemInfo.screen);

                    relayoutCells(true);

                    result = true;
                }
            } else if (null != realItemInfo && realItemInfo.container > 0) {
                // 一般能传入的 realItemInfo.container id 都是已经发布出去的 folderinfo.
                // 要根据id把 folder 再找回来.
                if ( null != callback ) {
                    final FolderInfo folderInfo = callback.findFolderInfo(realItemInfo.container);
                    if (null != folderInfo && folderInfo.container == -101L
                            && folderInfo.screen < items.size()) {
                        final UINode child = getItemAt(folderInfo.screen);
                        if (child instanceof BaseFolderView) {
                            shortcutInfo.screen = realItemInfo.screen;
                            shortcutInfo.cellX = realItemInfo.cellX;
                            shortcutInfo.cellY = realItemInfo.cellY;


                            final BaseFolderView folderIcon = (BaseFolderView) child;
                            folderIcon.addItem(shortcutInfo, true, false);

                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * permanent selects removal by package name, which deletes entries outright; otherwise removal
     * is by component, which first saves positions so addFromItemInfo can bring items back.
     */
    public void removeApps(ArrayList<String> packageNames,
            ArrayList<ItemInfo> appInfos, boolean permanent) {
        if(permanent) {
            removeByPackages(packageNames);
        } else {
            removeByComponents(appInfos);
        }
    }

    @Override
    protected void initContainer() {
        super.initContainer();
    }

    @Override
    protected void attachContainer() {
        // The listener must be set before super.attachContainer, and it is null unless initViews
        // has already run.
        if ( null != container ) {
            container.setOnGestureCaptureListener(gestureListener);
        }
        super.attachContainer();
    }

    @Override
    protected void initViews() {
        // The null check keeps a second initViews call from replacing a listener the container may
        // already hold.
        if ( null == gestureListener ) {
            gestureListener = new UIGestureAdapter() {

                @Override
                public boolean onLongPress(UIInputEvent event, float x, float y) {
                    boolean result = true;

                    if ( !isDragging() ) {
                        boolean isRunning = false;
                        // Any child with running actions, such as a 0.15 s relayout slide, blocks
                        // the drag so it never starts from a cell that is still moving.
                        for (UINode node :container.getChildren() ) {
                            int count = node.getNumberOfRunningActions();
                            if ( count > 0 ) {
                                isRunning = true;
                                break;
                            }
                        }
                        if (!isRunning) {
                            result = false;
                            UINode dragView = findChildAt(x, y);

                            if (null != dragView && dragView instanceof ItemNode) {
                                final ItemInfo itemInfo = ((ItemNode) dragView).getItemInfo();
                                if (itemInfo instanceof ShortcutItemInfo) {
                                    ShortcutItemInfo shortcutInfo = (ShortcutItemInfo) itemInfo;
                                    // The item built by HotseatViewUtils.createTargetItem can
                                    // never be dragged out of the dock.
                                    if (HotseatViewUtils.isTargetPackageItem(shortcutInfo)) {
                                        return result;
                                    }
                                }
                                // A preview left from an earlier long press is stopped, unparented
                                // and disposed before a new one is made.
                                if ( null != dragPreview ) {
                                    if ( !dragPreview.isDisposed() ) {
                                        dragPreview.stopAllActions();
                                        dragPreview.removeFromParent();
                                        dragPreview.dispose();
                                    }
                                }
                                dragPreview = null;
                                // The snapshot is taken before the pop animation below, so it
                                // shows the cell at its resting scale.
                                dragPreview = createDragPreview(dragView);

                                dragLayer.prepareForDrag();

                                // The cell scales by 1.1 over 0.15 s, and only when that sequence
                                // ends does the runnable start the drag and restore the original
                                // scale.
                                final float scaleTarget = 1.1f;
                                final float scaleTime = 0.15f;
                                UIScaleByAction scaleAction = UIScaleByAction.obtain(scaleTime, scaleTarget);

                                final UINode node = dragView;
                                final float startScale = node.getScale();
                                node.stopAllActions();
                                node.runAction(UISequenceAction.obtain(scaleAction, UIRunnableAction.obtain(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Passing this layout as the drag source is what
                                                // lets onDragEnter, onDrop and onDropCompleted tell
                                                // a drag inside the dock from one coming from
                                                // elsewhere.
                                                dragLayer.startDrag(node, dragPreview, HotseatLayout.this, ((ItemNode) node).getItemInfo(), UIDragLayer.DRAG_ACTION_MOVE);
                                                node.setScale(startScale);
                                            }
                                        })));
                            }

                        }
                    } else {
                        // A long press during an active drag only cancels other touch focus.
                        cancelOtherTouchFocus(null);
                    }

                    return result;
                }
            };
        }
    }

    @Override
    public boolean supportsFlingToDelete() {
        // Fling-to-delete is not offered, so the two fling callbacks below do nothing.
        return false;
    }

    @Override
    public void onFlingToDelete(UIDragObject dragObject, Vector2 vel) {
    }

    @Override
    public void onFlingToDeleteCompleted() {

    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public UIDropTarget getDropTargetDelegate(UIDragObject dragObject) {
        // No delegate is given; this layout handles its own drops.
        return null;
    }

    @Override
    public void onDragStart(UIDragSource source, UINode dragNode, Object dragInfo, int dragAction) {
        if ( null != callback ) {
            callback.onDragStart();
        }

        // Touch stays off for the whole drag and is turned back on in onDragEnd; dropIndex -1
        // means no slot has been recorded yet.
        disableTouch();
        dropIndex = -1;
    }

    @Override
    public void onDragEnd() {
        if ( null != callback ) {
            callback.onDragEnd();
        }
        // Mirrors onDragStart, and setDragMode(0) also clears any hovered folder and releases a
        // folder preview left from the drag.
        enableTouch();
        dropIndex = -1;
        setDragMode(0);
        if ( null != dragPreview ) {
            if ( !dragPreview.isDisposed() ) {
                dragPreview.stopAllActions();
                dragPreview.removeFromParent();
                dragPreview.dispose();
            }
        }
        dragPreview = null;
    }

    @Override
    public void onDropCompleted(UIDropTarget target, UIDragObject d1,
            boolean isFlingToDelete, boolean success) {
        // Called on this layout as the drag source: an AbsDropTarget reports whether it really
        // kept the item, and any other target counts as having kept it.
        boolean consumed = false;
        // Return true in onDropCompleted call dispose drag item.
        if(target instanceof AbsDropTarget) {
            consumed = ((AbsDropTarget) target).isDropAccepted();
        } else {
            consumed = true;
        }

        if ( null != callback ) {
            callback.onDropCompleted();
            callback.hideDropTarget(true);
        }

        // onDropCompleted会在UIDragObject的dragNode上进行操作
        if (null != target && (success && consumed )&& !d1.mCancelled) {
            if (target != this) {
                disposeHotseatCell((ItemNode) d1.mDragNode);
            } else {
                d1.mDragNode.setVisible(true);
            }
        } else {
            if ( d1.mDragNode instanceof ItemNode ) {
                ItemNode dragNode = (ItemNode)d1.mDragNode;

                // Otherwise the node returns home: with a slot recorded by onDragExit it takes the
                // placeholder's position and index, else it is appended by screen order; for
                // example, dragging index 1 out and having it rejected reinserts it at 1.
                if(dropIndex > -1) {
                    dragNode.setPosition(itemView.getPosition());
                    detachCell(itemView);
                    insertCellAt(dragNode, dropIndex);
                } else {
                    detachCell(itemView);
                    addCell(dragNode);
                }

                d1.mDragNode.setVisible(true);

                relayoutCells(true);
            }
        }
    }

    @Override
    public void onDragEnter(UIDragObject dragObject) {
        // Only shortcuts, app entries and user folders affect the dock; other drag payloads pass
        // through untouched.
        if (dragObject.mDragInfo instanceof AppShortcutInfo ||
                dragObject.mDragInfo instanceof ShortcutItemInfo ||
                dragObject.mDragInfo instanceof UserFolderInfo ) {
            if ( null != callback ) {
                callback.onDragEnter();
            }

            int count = container.getChildrenCount();
            float[] dragPosition = mapDragPosition(dragObject.mDragView , null);
            int dragIndex = getCellForPoint(dragPosition);

            // For a drag that began in a HotseatLayout, the placeholder first takes the dragged
            // node's slot, and the dragged node is detached but not disposed, so onDrop can
            // reinsert it.
            if ( dragObject.mDragSource instanceof HotseatLayout ) {

                boolean hasDirtyData = false;

                final UINode dragNode = dragObject.mDragNode;
                final int dragNodeIndex = items.indexOf(dragNode);

                int tempNodeIndex = items.indexOf(itemView);

                if ( tempNodeIndex == -1 && dragNodeIndex!= -1) {
                    tempNodeIndex = dragNodeIndex;

                    Vector3 dragNodePosition = dragNode.getPosition();
                    itemView.setPosition(dragNodePosition);
                    detachCell((ItemNode) dragNode);
                    insertCellAt(itemView,tempNodeIndex);
                }

                // Example: items [A,B,C] while dragging B gives [A,tmp,C]; with the pointer over
                // index 2, the placeholder is moved there, giving [A,C,tmp], and the cells slide.
                if ( tempNodeIndex != dragIndex) {
                    hasDirtyData = true;
                    itemView.setPosition(dragPosition[0], dragPosition[1]);
                    detachCell(itemView);
                    insertCellAt(itemView, dragIndex);

                } else {
                    maxItems = 0;
                }

                if ( hasDirtyData ) {
                    relayoutCells(true);
                }
            } else {
                // A full dock gets no placeholder for an outside item; a folder under the pointer
                // is told about the item, unless the item is itself a folder.
                if(count >= defaultCount) {
                    final int cell = getCellForPoint(dragPosition);

                    UINode cellView = items.get(cell);
                    if ( null != cellView ) {
                        if ( cellView instanceof BaseFolderView && !(dragObject.mDragInfo instanceof UserFolderInfo)) {
                            BaseFolderView folderIcon = (BaseFolderView)cellView;

                            folderIcon.onDragEnter(dragObject.mDragInfo);
                        }
                    }

                    return;
                }

                // With room left, the placeholder opens a gap at the pointer's index starting from
                // the pointer position.
                itemView.setPosition(dragPosition[0], dragPosition[1]);

                insertCellAt(itemView, dragIndex);

                relayoutCells(true);
            }

            maxItems = 0;
        }
    }

    @Override
    public void onDragExit(UIDragObject dragObject) {
        if (dragObject.mDragInfo instanceof ShortcutItemInfo ||
                dragObject.mDragInfo instanceof AppShortcutInfo ||
                dragObject.mDragInfo instanceof UserFolderInfo) {

            if ( null != callback ) {
                callback.onDragExit();
            }

            // The placeholder's index is saved before it is removed; onDrop and onDropCompleted
            // use it as the slot for the node, and it stays -1 if the placeholder was absent.
            dropIndex = items.indexOf(itemView);
            if(dropIndex > -1) {
                detachCell(itemView);
                relayoutCells(true);
            }

            maxItems = 2;

            // Leaving the dock also drops any folder hover state.
            setDragMode(0);
            dropOverNode = null;
        }
    }

    @Override
    public void onDragOver(UIDragObject dragObject) {
        if (dragObject.mDragInfo instanceof ShortcutItemInfo ||
                dragObject.mDragInfo instanceof AppShortcutInfo ||
                dragObject.mDragInfo instanceof UserFolderInfo) {
            if ( null != callback ) {
                callback.onDragOver();
            }

            int count = container.getChildrenCount();

            // Runs on every pointer move, so the work is kept to moving the placeholder only when
            // its index changes.
            float[] dragPosition = mapDragPosition(dragObject.mDragView , null);
            int dragIndex = getCellForPoint(dragPosition);

            int tempOccupiedIndex = items.indexOf(itemView);
            // With the dock full and no placeholder in the container, hovering means merging: a
            // folder payload then does nothing, and a cell under the pointer goes to
            // handleDropOver.
            boolean hasTempOccupiedNode = (container.indexOfChild(itemView) > -1);
            boolean isCreateFolder = (count >= defaultCount && !hasTempOccupiedNode);

            ItemNode overCellView = items.get(dragIndex);
            // Changing the hovered cell resets dragMode, so a folder preview built for the
            // previous cell is released.
            setDragOverNode(overCellView);

            if(isCreateFolder) {
                if(dragObject.mDragInfo instanceof UserFolderInfo) {
                    return;
                }

                if(overCellView != null) {
                    handleDropOver(overCellView, dragObject);
                    return;
                }
            }

            // 移动itemView操作.
            if ( hasTempOccupiedNode ) {
                // The placeholder is moved, and the animated relayout run, only when the pointer
                // crosses into another index, not on every move.
                if(dragIndex != tempOccupiedIndex) {
                    detachCell(itemView);
                    insertCellAt(itemView, dragIndex);

                    relayoutCells(true);
                }
            } else {
                // No placeholder yet while room remains, so one is inserted at the pointer index.
                insertCellAt(itemView, dragIndex);

                relayoutCells(true);
            }

            maxItems = 1;
        }
    }

    @Override
    public boolean acceptDrop(UIDragObject dragObject) {
        boolean result = false;

        if (dragObject.mDragInfo instanceof AppShortcutInfo ||
                dragObject.mDragInfo instanceof ShortcutItemInfo ||
                dragObject.mDragInfo instanceof UserFolderInfo) {
            // 如果是拖动的DashItemInfo, 拒绝掉.
            if ( dragObject.mDragInfo instanceof DashItemInfo ) {
                return result;
            }

            if ( null != callback ) {
                callback.onAcceptDrop();
            }

            int count = container.getChildrenCount();
            // When full, shortcuts are still accepted because onDrop merges them into or with a
            // cell, but folders are refused; for example, with defaultCount 5 and 5 children, a
            // folder drag gets false.
            boolean isCreateFolder = (count >= defaultCount);

            result = !((dragObject.mDragInfo instanceof UserFolderInfo) && isCreateFolder);
        }

        return result;
    }

    @Override
    public void onDrop(UIDragObject dragObject) {
        if ( null != callback ) {
            // The callback is told to clear its drag state before the drop is placed.
            callback.onClear();
        }

        int count = container.getChildrenCount();
        float[] dragPosition = mapDragPosition(dragObject.mDragView , null);
        int dragIndex = getCellForPoint(dragPosition);
        boolean external = (dragObject.mDragSource != this);

        if ( dragObject.mDragNode instanceof ItemNode ) {

            ItemNode dragNode = (ItemNode)dragObject.mDragNode;

            ItemInfo dragInfo = (ItemInfo)dragObject.mDragInfo;

            // A full dock means the drop merges with the cell under the pointer rather than taking
            // a slot of its own.
            boolean createfolderOrDragInToExitFolder =  (count >= defaultCount);

            if(createfolderOrDragInToExitFolder) {

                ItemNode overCellView = items.get(dragIndex);

                if (overCellView != null && overCellView instanceof BaseFolderView) {
                    BaseFolderView folderIcon = (BaseFolderView) overCellView;
                    // Dropping on a folder adds the item to it; a node that came from this dock is
                    // disposed because its content now lives in the folder.
                    addToFolderIcon(folderIcon, dragObject);

                    if ( !external ) {
                        disposeCell(dragNode);
                    }

                    relayoutCells(true);

                    setDragMode(0);

                    return;

                } else if (overCellView != null && overCellView instanceof LauncherIconView) {
                    if ( null != callback ) {
                        // 创建FolderIconView
                        // 将dragInfo添加到folderIcon中 
                        // 释放overCellView 释放dragNode
                        LauncherIconView icon = (LauncherIconView)overCellView;
                        ShortcutItemInfo dstInfo = (ShortcutItemInfo) icon.getItemInfo();
                        final ItemInfo dragNodeInfo = dragNode.getItemInfo();
                        ShortcutItemInfo srcInfo = dragNodeInfo instanceof AppShortcutInfo
                                ? ((AppShortcutInfo) dragNodeInfo).makeShortcut()
                                : (ShortcutItemInfo) dragNodeInfo;

                        final Vector3 overCellViewPosition = overCellView.getPosition();

                        // Dropping on an icon creates a folder at that icon's screen and cell
                        // through the callback, and stops without further changes if the result is
                        // not a BaseFolderView.
                        final FolderViewHost iFolderIcon = callback.addFolder(-101L,
                                dstInfo.screen, dstInfo.cellX, dstInfo.cellY);
                        if ( !(iFolderIcon instanceof BaseFolderView)) {
                            Log.d("Hotseat", "onDrop->!(iFolderIcon instanceof AbsFolderIcon)",
                                    new Throwable());
                            return;
                        }
                        BaseFolderView folderIcon = (BaseFolderView)iFolderIcon;

                        // Both entries get cell -1 before they go into the new folder, which takes
                        // over the icon's position; then the icon and any dock-sourced drag node
                        // are disposed.
                        dstInfo.cellX = -1;
                        dstInfo.cellY = -1;
                        srcInfo.cellX = -1;
                        srcInfo.cellY = -1;

                        folderIcon.addItem(dstInfo, false, false);
                        folderIcon.addItem(srcInfo, true, true);
                        folderIcon.ignoreAnchorPointForPosition(true);

                        folderIcon.setPosition(overCellViewPosition);

                        setDragMode(0);
                        
                        disposeCell(overCellView);

                        if ( !external ) {
                            disposeCell(dragNode);
                        }

                        return;

                    }
                    return;
                }

            } else {

                // 1. 判断是否是外部拖动来的对象.
                // 2. 判断dragInfo的实际类型.
                // 3. 添加.
                if ( dragObject.mDragSource != this ) {
                    if ( dragInfo instanceof ShortcutItemInfo) {
                        dragNode = createAppIcon((ShortcutItemInfo) dragInfo);
                        dragNode.ignoreAnchorPointForPosition(true);
                    } else if ( dragInfo instanceof UserFolderInfo) {
                        final UserFolderInfo userFolderInfo = (UserFolderInfo)dragInfo;
                        // A folder whose container is -200 is copied and created through the
                        // callback at dropIndex, while other folders get a plain folder icon.
                        if ( dragInfo.container == -200L ) {
                            final UserFolderInfo tmpFolderInfo = new UserFolderInfo(userFolderInfo);

                            if ( null != callback ) {
                                final FolderViewHost iiIcon
                                        = callback.createFolder(
                                        tmpFolderInfo,
                                        -101L,
                                        dropIndex, -1, -1);
                                dragNode = (BaseFolderView) iiIcon;
                            }
                        } else {
                            dragNode = createFolderIcon(userFolderInfo);
                        }
                        dragNode.ignoreAnchorPointForPosition(true);
                    } else if (dragInfo instanceof AppShortcutInfo) {
                        AppShortcutInfo appShortcutInfo = (AppShortcutInfo)dragInfo;
                        dragNode = createAppIcon(appShortcutInfo.makeShortcut());
                        dragNode.ignoreAnchorPointForPosition(true);
                    }
                }

                // The node starts at the placeholder's spot so the relayout slides it from there,
                // and it is inserted at the slot onDragExit recorded.
                dragNode.setPosition(itemView.getPosition());
                insertCellAt(dragNode, dropIndex);

                relayoutCells(true);

            }

        }

        setDragMode(0);
    }

    protected void relayoutCells(boolean anim) {
        int orientation = ScreenOrientation.getScreenOrientation();

        // Portrait lays cells out in a row; any other orientation value lays them out in a column.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutHorizontal(anim);
        } else {
            layoutVertical(anim);
        }
    }

    protected void layoutHorizontal(boolean anim) {

        // Iterates by container child count but reads from items, so both must hold the same cells
        // in the same order.
        int childCount = container.getChildrenCount();
        if (childCount == 0) {
            // 如果没有数据不用修改.
            return;
        }

        float width = getWidth() - paddingLeft - paddingRight;
        // The width inside the padding is split evenly; for example, 500 wide with 10 padding on
        // each side and 4 children gives 120 per slot, and a 96-wide child at index 2 gets x = 10
        // + 240 + 12 = 262.
        float itemWidth = width / childCount;

        Context context = null;
        if ( null != Gdx.cntx ) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }

        for(int i =0; i < childCount; ++i) {

            final float childWidth;

            final ItemNode child = items.get(i);

            final ItemInfo info = child.getItemInfo();
            if ( null != info ) {
                childWidth = child.getWidth();

                final float childX = paddingLeft + i * itemWidth + (itemWidth - childWidth) / 2;
                final float childY = getItemY(child);

                // A child whose index or container no longer matches its info gets its screen
                // rewritten to the index and is reported to LauncherModel.moveItemInDatabase; the temp node is
                // never reported. The call is skipped without an application context.
                if ((i != info.screen || info.container != -101L)
                        && child != itemView) {
                    info.screen = i;
                    if ( null != context ) {
                        LauncherModel.moveItemInDatabase(context, info,
                                -101L,
                                info.screen, info.cellX, info.cellY);
                    }
                }

                final float oldX = child.getX();
                final float oldY = child.getY();

                // Stopping earlier slides first makes each relayout start from where the cell
                // currently is.
                child.stopAllActions();

                if (anim) {
                    child.setPosition(oldX, oldY);
                    final UIMoveToAction action = UIMoveToAction.obtain(0.15f, childX, childY);
                    child.runAction(action);
                    // When the slide stops, the target is truncated to an int and odd values are
                    // raised by one, so cells rest on even pixels; for example, a target of 263.4
                    // becomes 264 and 262.5 becomes 262.
                    action.addListener(new UIAction.UIActionAdapter(){

                        @Override
                        public void onActionStop(UIAction action) {
                            float fChildX;
                            int intChildX = (int)childX;
                            if(intChildX % 2 == 1) {
                                fChildX = intChildX + 1;
                            } else {
                                fChildX = intChildX;
                            }

                            float fChildY;
                            int intChildY = (int)childY;
                            if(intChildY % 2 == 1) {
                                fChildY = intChildY + 1;
                            } else {
                                fChildY = intChildY;
                            }
                            child.setPosition(fChildX , fChildY);
                        }

                    });
                } else {
                    // Without animation the same even-pixel rounding is applied at once.
                    float fChildX;
                    int intChildX = (int)childX;
                    if(intChildX % 2 == 1) {
                        fChildX = intChildX + 1;
                    } else {
                        fChildX = intChildX;
                    }

                    float fChildY;
                    int intChildY = (int)childY;
                    if(intChildY % 2 == 1) {
                        fChildY = intChildY + 1;
                    } else {
                        fChildY = intChildY;
                    }
                    child.setPosition(fChildX , fChildY);
                }

            }
        }

    }

    protected void layoutVertical(boolean anim) {
        // 自动放置到每个格子的中心.
        final float childCount = container.getChildrenCount();
        float height = getHeight() - paddingBottom - paddingTop;
        float itemHeight = height / childCount;

        Context context = null;
        if ( null != Gdx.cntx ) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        for(int i=0; i < childCount; ++i) {

            final float childHeight;
            final ItemNode child = items.get(i);
            final ItemInfo info = child.getItemInfo();
            if ( null != info ) {
                childHeight = child.getHeight();

                final float childX = getItemX(child);
                // Example: 400 high with 20 top and bottom padding and 3 children gives 120 per
                // slot, and a 96-high child at index 1 gets y = 20 + 120 + 12 = 152; unlike the
                // row layout, no even-pixel rounding is done.
                final float childY = paddingTop + i * itemHeight + (itemHeight - childHeight) / 2;

                // Same rule as in layoutHorizontal: a changed index is written to info.screen and
                // persisted, except for the placeholder.
                if ((i != info.screen || info.container != -101L)
                        && child != itemView) {
                    info.screen = i;
                    if (null != context) {
                        LauncherModel.moveItemInDatabase(context, info,
                                -101L,
                                info.screen, info.cellX, info.cellY);
                    }
                }

                final float oldX = child.getX();
                final float oldY = child.getY();

                child.stopAllActions();

                if (anim) {
                    child.setPosition(oldX, oldY);

                    final UIMoveToAction action = UIMoveToAction.obtain(0.15f, childX, childY);
                    child.runAction(action);

                    action.addListener(new UIAction.UIActionAdapter() {

                        @Override
                        public void onActionStop(UIAction action) {
                            child.setPosition(childX, childY);
                        }

                    });

                } else {
                    child.setPosition(childX, childY);
                }
            }
        }
    }

    /**
     * The screen and cell are written into info before the icon is created. The cell is then
     * placed by screen order and added to the database with LauncherModel.addItemToDatabase.
     */
    public BaseFolderView addFolder(UserFolderInfo info, int screen , int cellX, int cellY) {
        // The info is positioned first because addCell sorts by info.screen.
        info.screen = screen;
        info.cellX = cellX;
        info.cellY = cellY;

        final BaseFolderView folderIcon = createFolderIcon(info);

        addCell(folderIcon);

        if ( null != Gdx.cntx ) {
            final Context context = (Context) Gdx.cntx.getApplicationContext();
            if ( null != context ) {
                LauncherModel.addItemToDatabase(context, info,
                        -101L, screen, cellX,
                        cellY, false);
            }
        }

        return folderIcon;
    }

    private Comparator<ItemNode> cellComparator = new Comparator<ItemNode>() {

        @Override
        public int compare(ItemNode lhs, ItemNode rhs) {
            // Cells are ordered by info.screen, and equal screens never compare as 0; with
            // binarySearch this puts a new cell after existing ones of the same screen, so for
            // screens [0,1,1,3] a new screen-1 cell lands at index 3.
            int lscreen = lhs.getItemInfo().screen;
            int rscreen = rhs.getItemInfo().screen;

            //如果screen相同不能返回==0,去重依赖于add视调用逻辑.同screen时后添加的返回相同结果
            return lscreen != rscreen ? lhs.getItemInfo().screen - rhs.getItemInfo().screen : -1;
        }
    };

    /**
     * 按照Cell的位置放到指定的地方
     *
     * @param cell the cell to add
     * @param comparator the comparator used to sort the cell
     */
    public void addCellSorted(ItemNode cell, Comparator<ItemNode> comparator) {
        if(comparator == null) {
            placeCellLast(cell);
        } else {
            // A non-negative result happens only if the comparator returns 0 for some cell, and
            // then nothing is added; cellComparator never does, so addCell always inserts.
            final int index = Collections.binarySearch(items, cell, comparator);
            if(index < 0) {
                items.add(-(index + 1), cell); //保持有序必须用insert而不能用add_child
                container.addChild(cell);
            }
        }
    }

    public void addCell(ItemNode cell) {
        addCellSorted(cell, cellComparator);
    }

    protected void placeCellLast(ItemNode cell) {
        // Integer.MAX_VALUE makes cellComparator place the cell after every other one, and the
        // next relayout replaces it with the real index.
        cell.getItemInfo().screen = Integer.MAX_VALUE;
        addCell(cell);
    }

    protected void insertCellAt(ItemNode cell, int index) {
        if (null != cell ) {

            // The cell goes into the container before the list insert, so it is parented even when
            // the index needs clamping; for example, index 7 with 3 items becomes 3.
            container.addChild(cell); // 这里会在container定位到最上面.
            if (index > items.size()) {
                index = items.size();
            }
            items.add(index, cell);
        } else {
            // A null cell is only logged with a stack trace.
            Log.d("Hotseat", "insertCell", new Throwable());
        }
    }

    /**
     * Unparents the node and removes it from items. It is not disposed here, so it can be
     * inserted again.
     */
    protected void detachCell(ItemNode cell) {
        if (null != cell) {
            // Removed from both the parent and items so that the two stay in step.
            cell.removeFromParent();
            items.remove(cell);

        } else {
            Log.d("Hotseat", "removeCell", new Throwable());
        }
    }

    protected void disposeCell(ItemNode cell) {
        // 这个只删UINode对象. 不删除cellLayout层.
        if(null != cell) {
            Log.d("Hotseat", "disposeCell->" + cell.toString(), new Throwable());

            // A cell whose grandparent is a UICellLayout is removed through that layout, any other
            // cell is detached directly, and the cell is disposed in both cases and logged with a
            // stack trace on every call.
            final UICellLayout parent = getCellLayout(cell);
            if ( null != parent ) {
                parent.removeView(cell);
                items.remove(cell);
            } else {
                detachCell(cell);
            }
            cell.dispose();
        } else {
            Log.d("Hotseat", "disposeCell", new Throwable());
        }
    }

    public void disposeHotseatCell(ItemNode cell) {
        // 这个只删UINode对象.
        if(null != cell) {
            Log.d("Hotseat", "disposeHotseatCell->" + cell.toString(), new Throwable());
            // Unlike disposeCell, no cell-layout lookup is made; it is used by removeCells,
            // removeNode and onDropCompleted.
            detachCell(cell);
            cell.dispose();
        } else {
            Log.d("Hotseat", "disposeHotseatCell", new Throwable());
        }
    }

    protected void updateTempNodeSize(float width, float height) {
        // The placeholder is created once with an empty ItemInfo so the layout code, which skips
        // null infos, still positions it; ignoring the anchor makes its position a corner, as
        // mapDragPosition expects.
        if ( null == itemView) {
            itemView = new ItemNode();
            final ItemInfo itemInfo = new ItemInfo();
            itemView.setItemInfo(itemInfo);
            itemView.setName("tempNode");
            itemView.setSize(width, height);
            itemView.ignoreAnchorPointForPosition(true);
        } else {
            itemView.setSize(width, height);
        }
    }

    protected float[] mapDragPosition(UINode dragView, float[] mapPosition) {
        float[] result;
        if ( null == mapPosition ) {
            result = new float[2];
        } else {
            result = mapPosition;
        }

        // With the anchor ignored, the node's position is a corner and its centre is added; for
        // example, x 100 and width 80 give 140. Otherwise the position already is the anchor
        // point, and the point is then mapped to world space through the parent.
        if ( dragView.isIgnoreAnchorPointForPosition() ) {
            result[0] = dragView.getX() + dragView.getWidth() / 2;
            result[1] = dragView.getY() + dragView.getHeight() / 2;
        } else {
            result[0] = dragView.getX();
            result[1] = dragView.getY();
        }

        dragView.getParentNode().convertToWorldSpace(result);

        return result;
    }

    private void removeByPackages(ArrayList<String> packages) {
        Context context = null;
        if ( null != Gdx.cntx ) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        // Matches are collected first and removed after the loop, so the container is not changed
        // while it is being indexed.
        final ArrayList<ItemNode> removes = new ArrayList<ItemNode>();
        final int childCount = container.getChildrenCount();
        for (int i = 0; i < childCount; i++) {
            final UINode child = container.getChildAt(i);
            if (child instanceof ItemNode) {
                final ItemNode view = (ItemNode) child;
                final Object tag = view.getItemInfo();
                if (tag instanceof ShortcutItemInfo) {
                    final ShortcutItemInfo info = (ShortcutItemInfo) tag;
                    if (removeShortcutByPackages(context, packages, info)) {
                        removes.add(view);
                    }
                } else if (tag instanceof UserFolderInfo ) {
                    final UserFolderInfo info = (UserFolderInfo) tag;
                    if (removeFolderIconByPackages(context, packages, info)) {
                        removes.add(view);
                    }
                }
            }
        }
        removeCells(removes);
    }

    private boolean removeShortcutByPackages(Context context,
            ArrayList<String> packageNames, ShortcutItemInfo info) {
        boolean needRemoveHotseatItem = false;

        final ComponentName cn = info.getComponent();
        // Deletes the entry from the database only when a context exists, but reports the cell for
        // removal either way.
        if ( null != cn && packageNames.contains(cn.getPackageName()) ) {

            if ( null != context ) {
                LauncherModel.deleteItemFromDatabase(context, info);
            }
            needRemoveHotseatItem = true;
        }

        return needRemoveHotseatItem;
    }

    private boolean removeFolderIconByPackages(Context context,
            ArrayList<String> packageNames, UserFolderInfo folderInfo) {

        boolean needRemoveFolderIcon = false;
        final ArrayList<ShortcutItemInfo> folderRemoves = new ArrayList<ShortcutItemInfo>();

        // Folder entries whose package was removed are gathered first and then taken out of both
        // the database and the folder.
        for (ItemInfo s : folderInfo.getContents()) {
            if (s instanceof ShortcutItemInfo) {
                final ComponentName cn = ((ShortcutItemInfo) s).getComponent();
                if (null != cn && packageNames.contains(cn.getPackageName())) {
                    folderRemoves.add((ShortcutItemInfo) s);
                }
            }
        }

        if (folderRemoves.size() > 0) {
            for (ShortcutItemInfo remove : folderRemoves) {

                if ( null != context ) {
                    LauncherModel.deleteItemFromDatabase(context, remove);
                }
                folderInfo.removeItem(remove, false, false);
            }
            UICellView child = null;
            UICellInfo cellInfo = null;
            // 如果只有一个应用就拿其实例化到表格里
            if (folderInfo.getContents().size() == 1) {
                ItemInfo finalItem = folderInfo.getContents().get(0);
                if (finalItem instanceof ShortcutItemInfo) {
                    child = createAppIcon(((ShortcutItemInfo) finalItem));
                    cellInfo = new UICellInfo();
                    {
                        cellInfo.mCellX = folderInfo.cellX;
                        cellInfo.mCellY = folderInfo.cellY;
                        cellInfo.mSpanX = folderInfo.spanX;
                        cellInfo.mSpanY = folderInfo.spanY;
                        cellInfo.mScreen = folderInfo.screen;
                    }
                    child.setPosition(child.getPosition());
                }
            }
            // A folder left with one entry or none is closed if open, handed to the callback's
            // addUserFolder, and its cell is marked for removal.
            if (folderInfo.getContents().size() <= 1) {
                if ( null != callback ) {
                    if ( callback.isFolderOpened() ) {
                        callback.closeOpenFolder(false);
                    }
                    callback.addUserFolder(folderInfo);
                }
                needRemoveFolderIcon = true;
            }

            // 如果需要转换
            if ( null != child && folderInfo.container == -101L ) {
                restoreCell(child, cellInfo.mScreen, cellInfo.mCellX, cellInfo.mCellY, cellInfo.mSpanX, cellInfo.mSpanY);
            }

            folderInfo.notifyListeners(false);
        }

        return needRemoveFolderIcon;
    }

    private void removeByComponents(ArrayList<ItemInfo> appInfos) {
        Context context = null;
        if ( null != Gdx.cntx ) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        // Only AppShortcutInfo entries contribute components; other infos in appInfos are ignored.
        final HashSet<ComponentName> cns = new HashSet<ComponentName>();
        for (ItemInfo item : appInfos) {
            if (item instanceof AppShortcutInfo) {
                cns.add(((AppShortcutInfo) item).getComponentName());
            }
        }

        final ArrayList<ItemNode> removes = new ArrayList<ItemNode>();
        final int childCount = container.getChildrenCount();
        for (int i = 0; i < childCount; i++) {
            final UINode child = container.getChildAt(i);
            if (child instanceof ItemNode) {
                final ItemNode view = (ItemNode) child;
                final Object tag = view.getItemInfo();
                if (tag instanceof ShortcutItemInfo) {
                    final ShortcutItemInfo info = (ShortcutItemInfo) tag;
                    // A shortcut without an intent has no component and is never removed here.
                    final ComponentName cn = null != info.intent ? info.intent.getComponent() : null;
                    if (null != cn && cns.contains(cn)) {
                        if (removeShortcutByComponents(context, cns, info)) {
                            removes.add(view);
                        }
                    }
                } else if (tag instanceof UserFolderInfo ) {
                    final UserFolderInfo info = (UserFolderInfo) tag;
                    if (removeFolderIconByComponents(context, cns, info)) {
                        removes.add(view);
                    }
                }
            }
        }
        removeCells(removes);
    }

    /**
     * Saves the position through ItemInfoPrefs before LauncherModel.deleteItemFromDatabase runs, so addFromItemInfo can
     * put the app back later.
     */
    private boolean removeShortcutByComponents(Context context, HashSet<ComponentName> cns,
            ShortcutItemInfo info) {
        boolean needRemoveHotseatItem = false;
        final ComponentName cn = info.getComponent();
        if (null != cn && cns.contains(cn)) {

            if ( null != context ) {
                ItemInfoPrefs.saveItemInfo(context, info);
                LauncherModel.deleteItemFromDatabase(context, info);
            }
            needRemoveHotseatItem = true;
        }

        return needRemoveHotseatItem;
    }

    private boolean removeFolderIconByComponents(Context context, HashSet<ComponentName> cns,
            UserFolderInfo folderInfo) {
        boolean needRemoveFolderIcon = false;
        // Each matching folder entry has its position saved before deletion, and the folder cell
        // itself is kept (the result stays false), which lets addFromItemInfo's folder branch add
        // restored apps back into it.
        final ArrayList<ItemInfo> folderRemoves = new ArrayList<ItemInfo>();
        for (ItemInfo s : folderInfo.getContents()) {
            if (s instanceof ShortcutItemInfo) {
                final ComponentName cn = ((ShortcutItemInfo) s).intent.getComponent();
                if (null != cn && cns.contains(cn)) {
                    folderRemoves.add(s);
                }
            }
        }
        if (folderRemoves.size() > 0) {
            for (ItemInfo remove : folderRemoves) {
                if ( null != context ) {
                    ItemInfoPrefs.saveItemInfo(context, remove);

                    LauncherModel.deleteItemFromDatabase(context, remove);
                }
                folderInfo.removeItem(remove, false, false);
            }
            folderInfo.notifyListeners(false);
        }

        return needRemoveFolderIcon;
    }

    protected void removeCells(ArrayList<ItemNode> removes) {
        for (ItemNode remove : removes) {
            // Cells that act as drop targets are unregistered from the drag layer before being
            // disposed.
            if ( remove instanceof UIDropTarget ) {
                dragLayer.removeDropTarget((UIDropTarget) remove);
            }
            disposeHotseatCell(remove);
        }
        // One animated relayout closes all the gaps after the removals.
        relayoutCells(true);
    }

    protected void setDragMode(int dragMode) {
        // Nothing happens when the mode is unchanged; switching to 0 or to an unknown value clears
        // the hovered folder and releases the folder preview, 2 releases only the preview, and 1
        // does neither because startLayoutAnimation builds the preview right after.
        if(dragMode != this.dragMode) {
            if(dragMode == 0) {
                clearOpenFolder();
                refreshHotseat();
            } else if(dragMode == 2) {
                refreshHotseat();
            } else if(dragMode != 1) {
                clearOpenFolder();
                refreshHotseat();
            }
            this.dragMode = dragMode;
        }
    }

    protected void setDragOverNode(ItemNode dragOverNode) {
        // Only a change of hovered cell resets the mode, so hovering the same cell keeps a preview
        // or folder highlight alive.
        if(dropOverNode != dragOverNode) {
            setDragMode(0);
            dropOverNode = dragOverNode;
        }
    }

    protected boolean addToFolderIcon(BaseFolderView folderIcon, UIDragObject dragObject) {
        boolean result;

        // An item the folder refuses makes the folder undo its hover look through
        // onDragExit(null).
        if(folderIcon.acceptDrop(dragObject.mDragInfo)) {
            ItemInfo item = (ItemInfo)dragObject.mDragInfo;
            // 拖动的项来自同一个文件夹
            if(item.container == folderIcon.getFolderInfo().id) {
                folderIcon.getContents().markDropPending();
            }
            folderIcon.onDrop(dragObject);
            result = true;
        } else {
            folderIcon.onDragExit(null);
            result = false;
        }

        return result;
    }

    protected void handleDropOver(final ItemNode dragOverNode, UIDragObject d1) {

        ItemInfo info = (ItemInfo)d1.mDragInfo;

        boolean userFolderPending = isDropPending(dragOverNode, d1, false);

        // Over a plain icon that can form a folder, and with no folder interaction yet, the
        // preview is scheduled with zero delay on the hovered node rather than built inside the
        // drag callback.
        if (dragMode == 0
                && userFolderPending) {
            dragOverNode.scheduleOnce(new UITimerTask() {
                @Override
                public void run(Object o, float delta) {
                    startLayoutAnimation(dragOverNode);
                }
            }, 0.0f);
        } else {
            // Over a folder that accepts the item, mode 2 marks it as hovered and it is told
            // onDragEnter; on later moves over the same folder the mode is already 2 and nothing
            // repeats.
            boolean willAddToFolder = canDropIntoFolder(info, dragOverNode);
            if (willAddToFolder && dragMode == 0) {
                setDragMode(2);

                if(dragOverNode instanceof FolderView3) {
                    openFolderIcon = (FolderView3)dragOverNode;
                }
                openFolderIcon.onDragEnter(info);
            } else {
                // When the hover no longer fits the mode, it drops back to 0: mode 2 over a cell
                // that will not take the item, or mode 1 once the cell can no longer form a
                // folder.
                if ((dragMode == 2) && !willAddToFolder) {
                    setDragMode(0);
                }
                if (dragMode == 1 && !userFolderPending) {
                    setDragMode(0);
                }
            }
        }
    }

    private boolean isDropPending(ItemNode dropOverView, UIDragObject d1,  boolean considerTimeout) {
        boolean result = false;
        // Hovering over the dragged node itself never counts, so a cell cannot merge with itself.
        boolean hasntMoved = (dropOverView == d1.mDragNode);

        // With considerTimeout false, as handleDropOver passes, the hover timeout is not checked;
        // folder cells are excluded because they take items through canDropIntoFolder instead.
        if((dropOverView != null) &&
                (!hasntMoved) &&
                (!considerTimeout || hoverTimedOut) &&
                !(dropOverView instanceof BaseFolderView)) {

            ItemInfo info = (ItemInfo)d1.mDragInfo;

            ItemInfo dragOverItemInfo = dropOverView.getItemInfo();
            String packageName = null;
            if (dragOverItemInfo instanceof ShortcutItemInfo) {
                ShortcutItemInfo shortcutInfo = (ShortcutItemInfo) dragOverItemInfo;
                if (shortcutInfo.intent.getComponent() != null) {
                    packageName = shortcutInfo.intent
                            .getComponent().getPackageName();
                }
                if (null != packageName
                        && HotseatViewUtils.isTargetPackage(packageName)) {
                    return result;
                }
            }
            // Only a dragged info with itemType 0 or 1 can form a folder.
            result = info.itemType == 0 ||
                    info.itemType == 1;
        }

        return result;
    }

    /**
     * True only for folder cells whose acceptDrop agrees to take the payload.
     */
    protected boolean canDropIntoFolder( Object dragInfo, ItemNode dropOverView) {
        if (dropOverView instanceof BaseFolderView ) {
            final BaseFolderView fi = (BaseFolderView)dropOverView;

            if (fi.acceptDrop(dragInfo)) {
                return true;
            }
        }
        return false;
    }

    protected void startLayoutAnimation(UINode baseNode) {
        // The preview is built only when folderHelper is null, which stops repeated scheduled
        // calls from stacking previews; mode 1 is set first so setDragMode does no cleanup.
        if ( null == folderHelper && null != callback ) {
            setDragMode(1);

            // The folder view is built over the hovered node at the current icon size.
            createFolderView(baseNode, 0, 0, resolveWidth(), resolveHeight());

            showFolder();
        }
    }

    private void clearOpenFolder() {
        if ( null != openFolderIcon ) {
            openFolderIcon.onDragExit(null);
            openFolderIcon = null;
        }
    }

    private void refreshHotseat() {
        // Releases any folder preview; setDragMode is the only caller.
        releaseFolder();
    }

    protected boolean restoreCell(UICellView child, int screen, int cellX, int cellY, int spanX, int spanY) {
        // Only shortcuts are restored: a new icon is made from the child's info at the child's
        // position with the given screen, and is placed by addCell; the cell and span arguments
        // are not used, and the result is always true.
        final ItemNode itemView = (ItemNode)child;
        final ItemInfo itemInfo = itemView.getItemInfo();
        if ( itemInfo instanceof ShortcutItemInfo) {
            final ShortcutItemInfo shortcutInfo = (ShortcutItemInfo)itemInfo;
            final LauncherIconView appIconView = createAppIcon(shortcutInfo);

            appIconView.setPosition(child.getPosition());

            shortcutInfo.screen = screen;

            appIconView.ignoreAnchorPointForPosition(true);
            addCell(appIconView);
        }

        return true;
    }

    @Override
    public boolean addItemAt(ItemInfo info, float[] worldPosition) {
        // Builds a node for the info like onDrop's outside branch and places it by info.screen;
        // the result is true even when no node was made.
        ItemNode itemView = null;
        if ( info instanceof ShortcutItemInfo) {
            itemView = createAppIcon((ShortcutItemInfo)info);
            itemView.ignoreAnchorPointForPosition(true);
        } else if ( info instanceof UserFolderInfo) {

            final UserFolderInfo userFolderInfo = (UserFolderInfo)info;
            if ( info.container == -200L ) {
                final UserFolderInfo tmpFolderInfo = new UserFolderInfo(userFolderInfo);

                if ( null != callback ) {
                    final FolderViewHost iiIcon
                            = callback.createFolder(
                            tmpFolderInfo,
                            -101L,
                            dropIndex, -1, -1);

                    itemView = (BaseFolderView) iiIcon;
                }
            } else {
                itemView = createFolderIcon(userFolderInfo);
            }
            itemView.ignoreAnchorPointForPosition(true);
        } else if (info instanceof AppShortcutInfo) {
            AppShortcutInfo appShortcutInfo = (AppShortcutInfo)info;
            itemView = createAppIcon(appShortcutInfo.makeShortcut());
            itemView.ignoreAnchorPointForPosition(true);
        }

        if(null != itemView) {
            // The world coordinates are written directly as node x and y, giving the slide in
            // relayoutCells its starting point.
            itemView.setX(worldPosition[0]);
            itemView.setY(worldPosition[1]);
            addCell(itemView);
        }

        relayoutCells(true);

        return true;
    }

    //可能返回null
    protected UICellLayout getCellLayout(UICellView node) {
        UICellLayout layout = null;
        try {
            // The grandparent is cast to UICellLayout; a missing parent or a grandparent of
            // another type is caught, and null is returned.
            layout = (UICellLayout)node.getParentNode().getParentNode();
        }catch(NullPointerException npe){
        }catch(Exception ex){
        }
        return layout;
    }

    protected UINode createDragPreview(UINode dragView) {
        // The preview is a render texture of the dragged view.
        final UIRenderTexture renderTexture = new UIRenderTexture(dragView);

        return renderTexture;
    }

    /**
     * folderScreen is used as a dock index, and the cell coordinates are not read; it returns
     * false when that index is out of range or does not hold a folder.
     */
    public boolean addToFolderAt(int folderScreen, int folderCellX, int folderCellY, ItemInfo shortcutInfo) {
        if ( folderScreen < items.size() ) {
            final UINode child = getItemAt(folderScreen);
            if (child instanceof BaseFolderView) {
                final BaseFolderView folderIcon = (BaseFolderView) child;
                folderIcon.addItem(shortcutInfo, true, false);
                return true;
            }
        }
        return false;
    }

    /**
     * The folder's view at the dock index (the screen); it is made there, and stored when new,
     * when the index holds none. The cell coordinates are not used.
     */
    public FolderViewHost getFolderAt(UserFolderInfo folderInfo, int screen, int cellX, int cellY) {
        // An existing folder is matched by info identity at that index; for example, screen 2
        // holding a folder built from this same info returns it unchanged.
        if (screen >= 0 && screen < items.size() && items.get(screen) instanceof BaseFolderView
                && ((BaseFolderView) items.get(screen)).getItemInfo() == folderInfo) {
            return (BaseFolderView) items.get(screen);
        }
        // A full dock cannot take a new folder, so null is returned.
        if (items.size() >= defaultCount) {
            return null;
        }
        BaseFolderView folderIcon = createFolderIcon(folderInfo);
        folderIcon.ignoreAnchorPointForPosition(true);
        insertCellAt(folderIcon, screen);
        // An id of -1 marks an info that is not yet stored, so it is added to the database with
        // its actual list index.
        if (folderInfo.id == -1 && null != Gdx.cntx) {
            LauncherModel.addItemToDatabase((Context) Gdx.cntx.getApplicationContext(), folderInfo,
                    -101L, items.indexOf(folderIcon), -1, -1, true);
        }
        relayoutCells(true);
        return folderIcon;
    }

    public void removeNode(UINode moveNode) {
        // Only item cells are disposed; other nodes are ignored.
        if ( moveNode instanceof ItemNode ) {
            disposeHotseatCell((ItemNode) moveNode);
        }
    }

    public void moveNode(UINode moveNode, int targetScreen, int targetCellX, int targetCellY) {

    }

}
