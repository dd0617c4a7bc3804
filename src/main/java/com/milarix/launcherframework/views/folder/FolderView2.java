/*
 * Shows the contents of a home-screen folder as a grid of item cells inside a scroll view, sized
 * for each orientation from a theme file and the workspace preferences. A layout call first loads
 * the theme, then layoutCells computes the cell attributes for both orientations and the static
 * column and row limits are set. The matching populate pass then sizes the grid, rebuilds the
 * scroll content and places one node per item, reusing nodes kept in cellsById. Opening and
 * closing clone the visible cell nodes into an overlay in the drag layer and animate them while
 * the background fades and the home screen scales; the fade listeners end in finishOpen or
 * finishClose, which set the folder info's opened flag. Drag callbacks toggle an edit highlight,
 * and a gesture adapter turns taps into a rename, an item launch with a click effect, or a close.
 */
package com.milarix.launcherframework.views.folder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.nodes.clickeffect.ScaleFadeClickEffect;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseOutAction;
import com.milarix.uiengine.actions.instant.UIRunnableAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleByAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellInfo;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Folder view that listens to its folder info, acts as the source of drags started from its cells
 * and accepts drops onto itself; cellsById, shared with the base class, maps each item's hash code
 * to the node that shows it.
 */
public class FolderView2 extends AbstractFolderView implements UserFolderInfo.FolderListener, UIDragSource,
        UIDropTarget {
    /**
     * Number of columns.
     */
    protected static int columnCount = 3;

    /**
     * Maximum number of visible rows.
     */
    protected static int maxRowCount = 3;

    /**
     * Highlight shown behind the cells while an item is dragged over the folder.
     */
    protected UINineSprite editBackground;

    /**
     * Name of edit background texture.
     */
    protected String editBackgroundName;

    /**
     * Overlay used for opening/closing folder.
     */
    protected UIView dragOverlay;

    /**
     * Number of columns for portrait mode.
     */
    protected int portraitCellX;

    /**
     * Number of rows for portrait mode.
     */
    protected int portraitCellY;

    /**
     * Number of columns for landscape mode.
     */
    protected int landscapeCellX;

    /**
     * Number of rows for landscape mode.
     */
    protected int landscapeCellY;

    /**
     * The preparsed theme data.
     */
    protected XmlReader.Element themeReader;

    /**
     * Set while a click effect is running, so further taps are ignored.
     */
    protected boolean clickInProgress = false;

    /**
     * The last used row count.
     */
    protected int lastRowCount = 0;

    /**
     * The additional padding on the top and bottom.
     */
    protected int extraPaddingVertical = 0;

    /**
     * Whether the next populate pass writes the item positions to the database.
     */
    protected boolean needsDbUpdate = true;

    /** The application info which is clicked.*/
    protected ShortcutItemInfo selectedAppInfo = null;

    /** Guards against starting the animation in animateClose twice. */
    protected boolean closing = false;

    /** The size of a cell's icon and title together, and of the title, in each orientation. */
    protected int portraitIconTextWidth;
    protected int portraitIconTextHeight;
    protected int portraitTextHeight;
    protected int landscapeIconTextWidth;
    protected int landscapeIconTextHeight;
    protected int landscapeTextHeight;

    /** Guards the cells while they are populated (already in the base constructor), laid out and animated. */
    protected static final Object cellsLock = new Object();

    /** Gesture adapter for treating clicks. */
    private UIGestureAdapter gestureAdapter = createGestureAdapter();

    /**
     * Constructor.
     *
     * @param folderIcon the external folder icon for this view instance
     */
    public FolderView2(BaseFolderView folderIcon) {
        // The base constructor runs before any field initializer of this class, so gestureAdapter
        // is still null while it runs.
        super(folderIcon);

        // createGestureAdapter is called by the field initializer after the base constructor
        // returns and before this line, so an override in a subclass runs before that subclass's
        // own fields are set; the adapter is only registered here.
        addListener(gestureAdapter);
    }

    @Override
    protected void applyPortraitLayout(int width, int height, boolean closeFolderAfterLayout) {
        // An open folder is closed without animation before its cells are rebuilt; on a closed
        // folder this call does nothing.
        close(new Object[] {false});
        // A row count is always at least 1 once a populate pass gets past its empty check, so -1
        // never matches and the next adjustPortraitRows rebuilds the scroll content.
        lastRowCount = -1;

        // With no engine context the context is null; loadTheme then keeps its built-in sizes and
        // populateCells writes no positions to the database.
        Context context = com.milarix.uiengine.Gdx.cntx != null
                ? (Context) com.milarix.uiengine.Gdx.cntx.getApplicationContext() : null;

        try {
            // The icon box is square and comes from the icon manager when its size is positive.
            // For example, a size of 0 gives an 80 by 80 box and a size of 96 gives a 96 by 96
            // box.
            int scaleWidth = 80;
            if (IconManager.getInstance().getIconSize() > 0) {
                scaleWidth = IconManager.getInstance().getIconSize();
            }
            int scaleHeight = 80;
            if (IconManager.getInstance().getIconSize() > 0) {
                scaleHeight = IconManager.getInstance().getIconSize();
            }

            // The size is set first so that resizeTitle, on the unchanged-size path, stretches the
            // background to the new size.
            setSize(width, height);
            loadTheme(context, scaleWidth, scaleHeight);

            // Only lay out the cells again if the size changed
            if (portraitWidth != width || portraitHeight != height) {
                portraitWidth = width;
                portraitHeight = height;

                // A landscape size still at -1 is taken from the swapped portrait size, so 720 by
                // 1200 in portrait gives 1200 by 720. This way layoutCells always gets values for
                // both orientations.
                if (landscapeWidth == -1) {
                    landscapeWidth = portraitHeight;
                }
                if (landscapeHeight == -1) {
                    landscapeHeight = portraitWidth;
                }

                updateTitle();
                // layoutCells computes the attributes for both orientations in one pass, so a
                // later switch with unchanged sizes needs only a populate pass.
                layoutCells(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, scaleWidth, scaleHeight);
            } else {
                updateTitle();
                resizeTitle();
            }

            // columnCount and maxRowCount are static, so this value is shared by every
            // FolderView2. It must be set before populatePortraitCells, because the row count there divides
            // by columnCount.
            columnCount = portraitCellX;
            maxRowCount = portraitCellY;

            populatePortraitCells(false, closeFolderAfterLayout);
            layoutTitles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors applyPortraitLayout with the orientations swapped. The cached landscape size decides
     * whether the cells are laid out again, and a missing portrait size is filled from the swapped
     * landscape one.
     */
    @Override
    protected void applyLandscapeLayout(int width, int height, boolean closeFolderAfterLayout) {
        close(new Object[] {false});
        lastRowCount = -1;

        Context context = com.milarix.uiengine.Gdx.cntx != null
                ? (Context) com.milarix.uiengine.Gdx.cntx.getApplicationContext() : null;

        try {
            int scaleWidth = 80;
            if (IconManager.getInstance().getIconSize() > 0) {
                scaleWidth = IconManager.getInstance().getIconSize();
            }
            int scaleHeight = 80;
            if (IconManager.getInstance().getIconSize() > 0) {
                scaleHeight = IconManager.getInstance().getIconSize();
            }

            setSize(width, height);
            loadTheme(context, scaleWidth, scaleHeight);

            // Only lay out the cells again if the size changed
            if (landscapeWidth != width || landscapeHeight != height) {
                landscapeWidth = width;
                landscapeHeight = height;

                if (portraitWidth == -1) {
                    portraitWidth = landscapeHeight;
                }
                if (portraitHeight == -1) {
                    portraitHeight = landscapeWidth;
                }

                updateTitle();
                layoutCells(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, scaleWidth, scaleHeight);
            } else {
                updateTitle();
                resizeTitle();
            }

            // These are the landscape counts, which layoutCells has just overwritten with the
            // computed countX and countY. They must be set before populateLandscapeCells reads columnCount.
            columnCount = landscapeCellX;
            maxRowCount = landscapeCellY;

            // populateLandscapeCells builds the layout from landscapeLayoutAttrs, in the same way that
            // populatePortraitCells builds the portrait one.
            populateLandscapeCells(false, closeFolderAfterLayout);
            layoutTitles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the portrait grid for the current item count, then rebuilds the rows and the cells.
     * The second argument reaches populateCells as itemLayoutChanged, which decides whether reused
     * nodes are laid out again. A missing folder info or an empty folder returns before anything
     * is cleared, so the previous cells stay.
     */
    @Override
    public void populatePortraitCells(boolean closeFolderAfterAnimation, boolean itemLayoutChanged) {
        UserFolderInfo info = folderIcon.getFolderInfo();
        if (info == null) {
            return;
        }

        ArrayList<ItemInfo> children = info.getContents();
        int count = children.size();

        if (count == 0) {
            return;
        }

        // This is the ceiling of count divided by columnCount. With 3 columns, 7 items give 6 / 3
        // + 1 = 3 rows and 6 items give 5 / 3 + 1 = 2 rows.
        int rowCount = (count - 1) / columnCount + 1;

        // The content height has one gap fewer than rows. With 3 rows, cells 160 high, a gap of 10
        // and no padding: 10 * 2 + 160 * 3 = 500. The width here counts columnCount gaps, while
        // the scroll view width in adjustPortraitRows counts columnCount - 1.
        portraitLayoutAttrs.height = portraitLayoutAttrs.heightGap * (rowCount - 1) + portraitLayoutAttrs.paddingBottom
                + portraitLayoutAttrs.paddingTop + portraitCellHeight * rowCount;
        portraitLayoutAttrs.width = portraitLayoutAttrs.widthGap * columnCount + portraitLayoutAttrs.paddingLeft
                + portraitLayoutAttrs.paddingRight + portraitCellWidth * columnCount;

        // Rows must be adjusted before populateCells, because that method reads the column count
        // from the cell layout built here.
        adjustPortraitRows(rowCount);
        populateCells(info, closeFolderAfterAnimation, itemLayoutChanged);
        positionEditBackground();
    }

    /**
     * Landscape counterpart of populatePortraitCells, using landscapeLayoutAttrs and the landscape
     * cell size with the same row arithmetic.
     */
    @Override
    public void populateLandscapeCells(boolean closeFolderAfterAnimation, boolean itemLayoutChanged) {
        UserFolderInfo info = folderIcon.getFolderInfo();
        if (info == null) {
            return;
        }

        ArrayList<ItemInfo> children = info.getContents();
        int count = children.size();

        if (count == 0) {
            return;
        }

        int rowCount = (count - 1) / columnCount + 1;

        landscapeLayoutAttrs.height = landscapeLayoutAttrs.heightGap * (rowCount - 1) + landscapeLayoutAttrs.paddingBottom
                + landscapeLayoutAttrs.paddingTop + landscapeCellHeight * rowCount;
        landscapeLayoutAttrs.width = landscapeLayoutAttrs.widthGap * columnCount + landscapeLayoutAttrs.paddingLeft
                + landscapeLayoutAttrs.paddingRight + landscapeCellWidth * columnCount;

        adjustLandscapeRows(rowCount);
        populateCells(info, closeFolderAfterAnimation, itemLayoutChanged);
        positionEditBackground();
    }

    /**
     * The flag is set before delegating, so any populate pass started from the base class writes
     * the new item positions to the database.
     */
    @Override
    public void onItemsChanged(boolean closeFolderAfterAnimation) {
        needsDbUpdate = true;
        super.onItemsChanged(closeFolderAfterAnimation);
    }

    /**
     * Detaches the overlay and empties it, but keeps the object so prepareView can reuse it on the
     * next open or close.
     */
    @Override
    public void removeFromDragLayer() {
        super.removeFromDragLayer();

        if (dragOverlay != null) {
            dragOverlay.removeFromParent();
            dragOverlay.removeAllChildren();
        }

        // Detach the background and reset its opacity to 1 on the GL thread.
        if (com.milarix.uiengine.Gdx.cntx != null) {
            // The background is detached and its opacity restored on the GL thread. If
            // Gdx.cntx is null, this is skipped.
            com.milarix.uiengine.Gdx.cntx.runOnGLThreadSafely(new Runnable() {

                @Override
                public void run() {
                    // This runs later on the GL thread, so the background may already be disposed
                    // by then; hence the check.
                    if ((background != null) && !background.isDisposed()) {
                        background.removeFromParent();
                        background.setOpacity(1.0f);
                    }
                }

            });
        }
    }

    /**
     * Only a folder that is not yet open starts opening. The view is hidden here because
     * fadeInFolder calls finishOpen only while the view is still hidden.
     */
    @Override
    public void open(Object... params) {
        if (!getUserFolderInfo().isOpened()) {
            setVisible(false);
            prepareDragOverlay();
        }
    }

    /**
     * Closes an open folder. A single Boolean argument chooses between the animated and the
     * immediate close, and any other argument list animates. On a closed folder the call does
     * nothing.
     */
    @Override
    public void close(Object... params) {
        if (getUserFolderInfo().isOpened()) {
            boolean anim = true;
            // For example, close(false) passes one Boolean and closes at once, while close() or
            // close(1) keeps anim true.
            if ((params != null) && (params.length == 1) && (params[0] instanceof Boolean)) {
                anim = (Boolean)params[0];
            }
            if (anim) {
                animateClose();
            } else {
                closeImmediately();
            }
        }
    }

    /**
     * The edit highlight is shown only while a drag hovers over the folder, so every way a drag
     * can end (drop, drop completed or exit) hides it again.
     */
    @Override
    public void onDrop(UIDragObject d) {
        super.onDrop(d);
        if ((editBackground != null) && editBackground.isVisible()) {
            editBackground.setVisible(false);
        }
    }

    @Override
    public void onDropCompleted(UIDropTarget target, UIDragObject d, boolean isFlingToDelete, boolean success) {
        super.onDropCompleted(target, d, isFlingToDelete, success);
        if ((editBackground != null) && editBackground.isVisible()) {
            editBackground.setVisible(false);
        }
    }

    /**
     * Shows the highlight that attachEditBackground added hidden, behind the scroll view.
     */
    @Override
    public void onDragEnter(UIDragObject dragObject) {
        super.onDragEnter(dragObject);
        if ((editBackground != null) && !editBackground.isVisible()) {
            editBackground.setVisible(true);
        }
    }

    @Override
    public void onDragExit(UIDragObject dragObject) {
        super.onDragExit(dragObject);
        if ((editBackground != null) && editBackground.isVisible()) {
            editBackground.setVisible(false);
        }
    }

    /**
     * The drag preview is built at once, centered on the cell, but the drag itself starts only
     * after the cell has scaled up by 10 percent over 0.15 seconds. Cells that are not ItemNode
     * get fresh snapshots but start no drag.
     */
    @Override
    public void startDragCell(UICellInfo cellInfo) {
        UICellView child = cellInfo.mCellView;
        // If the child is null or not visible, break out.
        if ((child == null) || !child.isVisible())
            return;

        // Set the opacity back to 1.0f.
        child.setOpacity(1.0f);

        // Pass the child into the cell layout's prepareChildForDrag method.
        UICellLayout layout = (UICellLayout)child.getParentNode().getParentNode();
        // The cast relies on the cell's grandparent being the cell layout.
        layout.prepareChildForDrag(child);

        // Dispose of any old dragPreview and/or dragFlyingNode objects before assigning new ones here.
        if ((dragPreview != null) && !dragPreview.isDisposed()) {
            dragPreview.stopAllActions();
            dragPreview.removeFromParent();
            dragPreview.dispose();
        }
        // Both snapshot references are cleared even when the old node was already disposed, so
        // nothing from an earlier drag is reused.
        dragPreview = null;
        if ((dragFlyingNode != null) && !dragFlyingNode.isDisposed()) {
            dragFlyingNode.stopAllActions();
            dragFlyingNode.removeFromParent();
            dragFlyingNode.dispose();
        }
        dragFlyingNode = null;

        // Assign the dragPreview node its snapshot, then obtain the view center.
        dragPreview = createDragSnapshot(child);
        float[] location = getViewCenter(child);

        // Center the dragPreview on the view's location.
        dragPreview.ignoreAnchorPointForPosition(false);
        dragPreview.setAnchorPoint(0.5f, 0.5f);
        dragPreview.setPosition(location[0], location[1]);

        // Assign the dragFlyingNode node its snapshot.
        dragFlyingNode = createDragSnapshot(child);

        // Create a UIScaleByAction to scale the item being dragged.
        UIScaleByAction ssa = UIScaleByAction.obtain(0.15f, 1.10f);

        // Create a float variable to hold the current scale value of the view being dragged.
        final float startScale = child.getScale();

        // If the child is an item node, run a full UISequenceAction on it.
        if (child instanceof ItemNode) {
            // Scale the cell up, then restore its scale and start dragging it with the dragFlyingNode.
            child.runAction(UISequenceAction.obtain(ssa, UIRunnableAction.obtain(new Runnable() {
                @Override
                public void run() {

                    if (child instanceof ItemNode) {
                        dragPending = false;
                        if (folderIcon != null) {
                            UIDragLayer dragLayer = folderIcon.getFolderCallback().getDragLayer();
                            if (dragLayer != null) {
                                dragLayer.startDrag(child, dragFlyingNode, FolderView2.this,
                                        ((ItemNode)child).getItemInfo(), UIDragLayer.DRAG_ACTION_MOVE);
                            }
                        }
                    }
                    // Putting back the scale read before the animation undoes the 1.10 scale-up,
                    // so the cell left behind in the grid keeps its size.
                    child.setScale(startScale);
                }
            })));
        }
    }

    /**
     * The overlay and the edit background are released and set to null before the base class is
     * disposed, so later null checks, such as the one in removeFromDragLayer, skip them.
     */
    @Override
    public void dispose() {
        if (dragOverlay != null) {
            dragOverlay.removeFromParent();
            dragOverlay.removeAllChildren();
            dragOverlay.dispose();
            dragOverlay = null;
        }

        if (editBackground != null) {
            editBackground.removeFromParent();
            editBackground.dispose();
            editBackground = null;
        }

        super.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The background goes into the drag layer at z-order 1198, just below the overlay added at
     * 1199, so the cloned icons draw above it. It is detached first so that it is never added
     * twice.
     */
    @Override
    protected void addBackground() {
        if ((background != null) && (folderIcon != null)) {
            UIDragLayer dragLayer = folderIcon.getFolderCallback().getDragLayer();
            if (dragLayer != null) {
                background.removeFromParent();
                dragLayer.addChild(background, 1198);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LauncherIconView createAppIconView(ItemInfo info, String sign) {
        // The cell size follows the current orientation, but the metrics for both orientations are
        // passed on. iconFrame and iconShadow are the portrait rectangles and iconBorder and
        // iconHighlight the landscape ones, as layoutCells builds them.
        int orientation = ScreenOrientation.getScreenOrientation();
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        int cellWidth = isPortrait ? portraitCellWidth : landscapeCellWidth;
        int cellHeight = isPortrait ? portraitCellHeight : landscapeCellHeight;

        return IconSignManager.getInstance().createAppIconView(sign, isPortrait, (ShortcutItemInfo)info, cellWidth,
                cellHeight, portraitIconTextWidth, portraitIconTextHeight, iconFrame, iconShadow,
                textSize, landscapeIconTextWidth, landscapeIconTextHeight, iconBorder, iconHighlight,
                landscapeTextSize, getFontProvider());
    }

    /**
     * Layout cells of the folder.
     *
     * @param width2 width of the folder for portrait mode
     * @param height2 height of the folder for portrait mode
     * @param width2_r width of the folder for landscape mode
     * @param height2_r height of the folder for landscape mode
     * @param scaleWidth width to constrain icons posted in cells (pixels)
     * @param scaleHeight height to constrain icons posted in cells (pixels)
     */
    protected void layoutCells(int width2, int height2, int width2_r, int height2_r, int scaleWidth, int scaleHeight) {
        // The background and the edit background are rebuilt before the sizes are computed. The
        // new edit background is attached hidden, so it appears only on drag enter.
        reloadBackground();
        updateEditBackground();
        attachEditBackground();

        // The padding fields hold the theme margins assigned in loadTheme: paddingBottom is the
        // portrait horizontal margin and paddingRight the portrait vertical one. For example, 1200
        // - 60 (label) - 2 * 20 - 50 (inset) = 1050 of height available in portrait.
        float candidateProtraitWidth = width2 - paddingBottom * 2;
        float candidateProtraitHeight = height2 - labelHeight - paddingRight * 2 - topInset;
        float candidateLandscapeWidth = width2_r - paddingTop * 2;
        float candidateLandscapeHeight = height2_r - labelHeight - paddingLeft * 2 - topInset;

        // When the theme fixes both portrait counts, the cell size is derived from them and
        // written back to the cell fields. Otherwise the counts are fitted from the current cell
        // size.
        if ((portraitCellX != -1) && (portraitCellY != -1)) {
            portraitLayoutAttrs = computeFixedCellAttrs(anchorY, candidateProtraitWidth, candidateProtraitHeight,
                    portraitCellX, portraitCellY, portraitCellWidth, portraitCellHeight);
            portraitCellWidth = portraitLayoutAttrs.cellWidth;
            portraitCellHeight = portraitLayoutAttrs.cellHeight;
        } else {
            portraitLayoutAttrs = computeCellAttrs(anchorY, candidateProtraitWidth, candidateProtraitHeight,
                    portraitCellWidth, portraitCellHeight);
        }

        // The landscape margins come from paddingTop (horizontal) and paddingLeft (vertical),
        // following the same pattern as the portrait case above.
        if ((landscapeCellX != -1) && (landscapeCellY != -1)) {
            landscapeLayoutAttrs = computeFixedCellAttrs(anchorX, candidateLandscapeWidth, candidateLandscapeHeight,
                    landscapeCellX, landscapeCellY, landscapeCellWidth, landscapeCellHeight);
            landscapeCellWidth = landscapeLayoutAttrs.cellWidth;
            landscapeCellHeight = landscapeLayoutAttrs.cellHeight;
        } else {
            landscapeLayoutAttrs = computeCellAttrs(anchorX, candidateLandscapeWidth, candidateLandscapeHeight,
                    landscapeCellWidth, landscapeCellHeight);
        }
        // The landscape counts are always copied back from the computed attributes, so the
        // landscape case in applyLandscapeLayout sets columnCount from these values. The portrait
        // counts are not copied back.
        landscapeCellX = landscapeLayoutAttrs.cellCountX;
        landscapeCellY = landscapeLayoutAttrs.cellCountY;

        // The icon box is centered horizontally, and its top sits where the icon-and-title block
        // starts when the block is centered vertically. For example, a 160 cell with an 80 icon
        // and a 150 block gives x 40 and y 5.
        int x1 = (portraitCellWidth - scaleWidth) / 2;
        int y1 = (portraitCellHeight - portraitIconTextHeight) / 2;
        if (iconFrame == null) {
            iconFrame = new IntRect(x1, y1, scaleWidth, scaleHeight);
        } else {
            iconFrame.setBounds(x1, y1, scaleWidth, scaleHeight);
        }

        x1 = (landscapeCellWidth - scaleWidth) / 2;
        y1 = (landscapeCellHeight - landscapeIconTextHeight) / 2;
        if (iconBorder == null) {
            iconBorder = new IntRect(x1, y1, scaleWidth, scaleHeight);
        } else {
            iconBorder.setBounds(x1, y1, scaleWidth, scaleHeight);
        }

        // The title strip spans the icon-and-title width and sits at the bottom of the centered
        // block. For example, a 160 cell with a 100 wide, 150 high block and a 30 high title gives
        // x 30 and y 160 - 5 - 30 = 125.
        x1 = (portraitCellWidth - portraitIconTextWidth) / 2;
        y1 = portraitCellHeight - (portraitCellHeight - portraitIconTextHeight) / 2 - portraitTextHeight;
        int w = portraitIconTextWidth;
        int h = portraitTextHeight;
        if (iconShadow == null) {
            iconShadow = new IntRect(x1, y1, w, h);
        } else {
            iconShadow.setBounds(x1, y1, w, h);
        }

        x1 = (landscapeCellWidth - landscapeIconTextWidth) / 2;
        y1 = landscapeCellHeight - (landscapeCellHeight - landscapeIconTextHeight) / 2 - landscapeTextHeight;
        w = landscapeIconTextWidth;
        h = landscapeTextHeight;
        if (iconHighlight == null) {
            iconHighlight = new IntRect(x1, y1, w, h);
        } else {
            iconHighlight.setBounds(x1, y1, w, h);
        }

        // Replace the vertical padding and adjust the overall height by the difference
        int oldPaddingTop = portraitLayoutAttrs.paddingTop;
        portraitLayoutAttrs.paddingTop = extraPaddingVertical;
        int oldPaddingBottom = portraitLayoutAttrs.paddingBottom;
        portraitLayoutAttrs.paddingBottom = extraPaddingVertical;
        // Only the portrait attributes get the extra padding. For example, computed paddings of 12
        // each with extraPaddingVertical 0 reduce the height by 24.
        portraitLayoutAttrs.height = (portraitLayoutAttrs.height + (portraitLayoutAttrs.paddingTop - oldPaddingTop)
                + (portraitLayoutAttrs.paddingBottom - oldPaddingBottom));
    }

    /**
     * Despite the name, this stretches the background to the view's current size, anchored at its
     * corner. It is used when the size is unchanged, because then layoutCells, which reloads the
     * background, does not run.
     */
    protected void resizeTitle() {
        if ((background != null) && !background.isDisposed()) {
            background.ignoreAnchorPointForPosition(true);
            background.setSize(this.getWidth(), this.getHeight());
        }
    }

    /**
     * Reads the theme and the preferences only on the first call and keeps the parsed theme in
     * themeReader. Later calls change nothing, even with another context, so sizes set in the
     * preferences later take effect only in a new instance.
     */
    protected void loadTheme(Context context, int scaleWidth, int scaleHeight) {
        if (themeReader == null) {
            themeReader = ThemeLoader.loadIconConfig("kk_folder.xml");

            backgroundTextureName = themeReader.getAttribute("background", null);
            scrollBarTextureName = themeReader.getAttribute("scrollbar", null);
            editBackgroundName = themeReader.getAttribute("edit_background", null);
            // Defaults apply when the theme leaves an entry out: 3 by 4 cells in portrait and 6 by
            // 2 in landscape.
            portraitCellX = themeReader.getInt("cell_x", 3);
            portraitCellY = themeReader.getInt("cell_y", 4);
            landscapeCellX = themeReader.getInt("landscape_cell_x", 6);
            landscapeCellY = themeReader.getInt("landscape_cell_y", 2);
            // A cell is 160 by 160 unless the workspace preferences give another size. The same
            // default-then-preference pattern follows for the text size, the icon-and-title width
            // and height, and the title height.
            portraitCellWidth = 160;
            portraitCellHeight = 160;
            landscapeCellWidth = 160;
            landscapeCellHeight = 160;

            if (context != null) {
                portraitCellWidth = WorkspacePreferences.getCellWidth(context, portraitCellWidth);
                landscapeCellWidth = WorkspacePreferences.getLandscapeCellWidth(context, landscapeCellWidth);
                portraitCellHeight = WorkspacePreferences.getCellHeight(context, portraitCellHeight);
                landscapeCellHeight = WorkspacePreferences.getLandscapeCellHeight(context, landscapeCellHeight);
            }

            textSize = 20.0f;
            landscapeTextSize = 20.0f;

            if (context != null) {
                textSize = WorkspacePreferences.getTextSize(context, textSize);
                landscapeTextSize = WorkspacePreferences.getLandscapeTextSize(context, landscapeTextSize);
            }

            portraitIconTextWidth = 100;
            landscapeIconTextWidth = 100;

            if (context != null) {
                portraitIconTextWidth = WorkspacePreferences.getIconTextWidth(context, portraitIconTextWidth);
                landscapeIconTextWidth = WorkspacePreferences.getLandscapeIconTextWidth(context,
                        landscapeIconTextWidth);
            }

            portraitIconTextHeight = 150;
            landscapeIconTextHeight = 150;

            if (context != null) {
                portraitIconTextHeight = WorkspacePreferences.getIconTextHeight(context, portraitIconTextHeight);
                landscapeIconTextHeight = WorkspacePreferences.getLandscapeIconTextHeight(context,
                        landscapeIconTextHeight);
            }

            portraitTextHeight = 30;
            landscapeTextHeight = 30;

            if (context != null) {
                portraitTextHeight = WorkspacePreferences.getIconTextTextHeight(context, portraitTextHeight);
                landscapeTextHeight = WorkspacePreferences.getLandscapeIconTextTextHeight(context,
                        landscapeTextHeight);
            }

            // Theme margins are stored in padding fields under other names. layoutCells reads
            // paddingBottom and paddingTop as horizontal margins and paddingRight and paddingLeft
            // as vertical ones, so the pairing here has to match there.
            paddingBottom = themeReader.getIntAttribute("margin_horizontal", 0);
            paddingRight = themeReader.getIntAttribute("margin_vertical", 20);
            paddingTop = themeReader.getIntAttribute("landscape_margin_horizontal", 0);
            paddingLeft = themeReader.getIntAttribute("landscape_margin_vertical", 20);
        }
    }

    /**
     * Rebuilds the scroll content only when the row count differs from the last build. The content
     * always holds every row, but the visible height is capped at maxRowCount rows, and the rest
     * scrolls.
     */
    protected void adjustPortraitRows(int rowCount) {
        int columns = columnCount;
        if (rowCount != lastRowCount) {
            lastRowCount = rowCount;
            float scrollViewHeight;
            // For example, with maxRowCount 4 and 6 rows, cells 160 high, a gap of 10 and no
            // padding, the view is 10 * 3 + 160 * 4 = 670 high.
            if (rowCount > maxRowCount) {
                scrollViewHeight = portraitLayoutAttrs.heightGap * (maxRowCount - 1) + portraitLayoutAttrs.paddingBottom
                        + portraitLayoutAttrs.paddingTop + portraitCellHeight * maxRowCount;
            } else {
                scrollViewHeight = portraitLayoutAttrs.heightGap * (rowCount - 1) + portraitLayoutAttrs.paddingBottom
                        + portraitLayoutAttrs.paddingTop + portraitCellHeight * rowCount;
            }

            // columnCount cells with one gap fewer than columns. With 3 cells of 160, a gap of 10
            // and no padding the width is 500.
            float scrollViewWidth = portraitLayoutAttrs.widthGap * (columnCount - 1) + portraitLayoutAttrs.paddingLeft
                    + portraitLayoutAttrs.paddingRight + portraitCellWidth * columnCount;
            // The full rowCount is passed, so the cell layout has a cell for every item, not only
            // for the visible rows.
            setScrollContent(layoutPortraitCells(columns, rowCount), scrollViewWidth, scrollViewHeight);

            // Lastly, add the scroll view
            addScrollView();
        }
    }

    /**
     * Landscape counterpart of adjustPortraitRows. It shares lastRowCount with the portrait
     * method, which the layout calls reset to -1 on every orientation change.
     */
    protected void adjustLandscapeRows(int rowCount) {
        int columns = columnCount;
        if (rowCount != lastRowCount) {
            lastRowCount = rowCount;
            float scrollViewHeight;
            if (rowCount > maxRowCount) {
                scrollViewHeight = landscapeLayoutAttrs.heightGap * (maxRowCount - 1) + landscapeLayoutAttrs.paddingBottom
                        + landscapeLayoutAttrs.paddingTop + landscapeCellHeight * maxRowCount;
            } else {
                scrollViewHeight = landscapeLayoutAttrs.heightGap * (rowCount - 1) + landscapeLayoutAttrs.paddingBottom
                        + landscapeLayoutAttrs.paddingTop + landscapeCellHeight * rowCount;
            }

            float scrollViewWidth = landscapeLayoutAttrs.widthGap * (columnCount - 1) + landscapeLayoutAttrs.paddingLeft
                    + landscapeLayoutAttrs.paddingRight + landscapeCellWidth * columnCount;
            setScrollContent(layoutLandscapeCells(columns, rowCount), scrollViewWidth, scrollViewHeight);

            // Lastly, add the scroll view
            addScrollView();
        }
    }

    /**
     * Populate and layout cells.
     *
     * @param info the folder info
     * @param closeFolderAfterAnimation animation flag of the caller, not used when populating
     * @param itemLayoutChanged whether existing item views are laid out again
     */
    protected void populateCells(UserFolderInfo info, boolean closeFolderAfterAnimation, boolean itemLayoutChanged) {
        // cellsById is also read under cellsLock in prepareDragOverlay and animateClose, so it is
        // rebuilt while holding the same lock.
        synchronized (cellsLock) {
            // A null context only disables the database writes below.
            Context context = com.milarix.uiengine.Gdx.cntx != null
                    ? (Context) com.milarix.uiengine.Gdx.cntx.getApplicationContext() : null;

            int orientation = ScreenOrientation.getScreenOrientation();
            boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

            int cellWidth = isPortrait ? portraitCellWidth : landscapeCellWidth;
            int cellHeight = isPortrait ? portraitCellHeight : landscapeCellHeight;
            int iconSize = isPortrait ? portraitIconTextWidth : landscapeIconTextWidth;
            int iconTextHeight2 = isPortrait ? portraitIconTextHeight : landscapeIconTextHeight;
            IntRect iconTextTop = isPortrait ? iconFrame : iconBorder;
            IntRect iconTextTop2 = isPortrait ? iconShadow : iconHighlight;
            float iconTextHeight = isPortrait ? textSize : landscapeTextSize;

            ArrayList<ItemInfo> children = info.getContents();
            int itemCount = children.size();

            // The grid is emptied, then each item is placed again in order. Its node is reused
            // from cellsById when one exists and created otherwise.
            cellLayout.removeAllViews();
            int columns = cellLayout.getCountX();
            // Index of the top row, counted from the bottom. The column count comes from the cell
            // layout, not from columnCount. For example, 7 items over 3 columns give 2.
            int currentRowOffset = (itemCount - 1) / columns;

            // The flag is read into a local and cleared at once, so the positions are written in
            // this pass only, until onItemsChanged sets it again.
            boolean needsDbUpdate = this.needsDbUpdate;
            this.needsDbUpdate = false;

            // Nodes shown after this pass, keyed by item hash
            HashMap<Integer, ItemNode> viewCells = new HashMap<Integer, ItemNode>();
            int cellIndex = 0;
            while (cellIndex < itemCount) {
                ItemInfo item = children.get(cellIndex);

                // Removing the node from the map marks it as used. Items with equal hash codes
                // share one key, so a later one gets a new node and only that node stays in
                // viewCells.
                ItemNode v = cellsById.remove(item.hashCode());
                if (v == null) {
                    v = createIconView(item);
                } else {
                    // Reused nodes are laid out again only when the caller says the item layout
                    // changed, using the metrics of the current orientation.
                    if ((v instanceof LauncherIconView) && itemLayoutChanged) {
                        ((LauncherIconView)v).relayout(isPortrait, cellWidth, cellHeight, iconSize, iconTextHeight2,
                                iconTextTop, iconTextTop2, getFontProvider(), iconTextHeight);
                    }

                    // The node is detached before it is added again, so it is never in the layout
                    // twice, and its temporary coordinates are switched off.
                    cellLayout.removeView(v);
                    v.mUseTmpCoords = false;
                }

                // Collected under the same key that lookups use, so the next pass and the open and
                // close animations find this node.
                viewCells.put(item.hashCode(), v);

                // Rows are counted from the bottom of the cell layout.
                int cellX = cellIndex % columns;
                // For example, with 7 items over 3 columns, item 0 lands at (0, 2), item 4 at (1,
                // 1) and item 6 at (0, 0).
                int cellY = currentRowOffset - (cellIndex / columns);

                item.cellX = cellX;
                item.cellY = cellY;

                // Each item is stored in this folder's container on screen 0 with its new cell.
                if (needsDbUpdate && context != null) {
                    LauncherModel.moveItemToContainer(context, item, info.id, 0, item.cellX, item.cellY);
                }

                v.setLayoutParams(item.cellX, item.cellY, 1, 1);
                cellLayout.addViewToCellLayout(v, v.getZOrder(), v.getName(), true);

                cellIndex++;
            }

            // The scroll thumb is updated after all cells are added, so it reflects the full
            // content.
            scrollView.updateThumb();

            // removeAllCells is called after the loop, then the map receives the nodes placed in
            // this pass.
            removeAllCells();
            cellsById.putAll(viewCells);
        }
    }

    /**
     * Centers the edit highlight on the scroll view, with the same size, and puts the title of the
     * current orientation labelHeight above the top of the scroll view, centered horizontally.
     */
    protected void positionEditBackground() {
        if (editBackground != null) {
            editBackground.setSize(scrollView.getWidth(), scrollView.getHeight());
            editBackground.setPosition(scrollView.getX() + scrollView.getWidth() / 2, scrollView.getY() + scrollView
                    .getHeight() / 2);
        }

        // Only the label of the current orientation is moved; the other keeps its old position
        // until the next pass in that orientation.
        int orientation = ScreenOrientation.getScreenOrientation();
        if ((orientation == Configuration.ORIENTATION_PORTRAIT) && (titleLabel != null)) {
            labelY = (scrollView.getY() + scrollView.getHeight() + labelHeight);
            labelX = getWidth() / 2f;
            titleLabel.setPosition(labelX, labelY);
        } else if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (landscapeTitleLabel != null)) {
            labelY = (scrollView.getY() + scrollView.getHeight() + labelHeight);
            labelX = getWidth() / 2f;
            landscapeTitleLabel.setPosition(labelX, labelY);
        }
    }

    /**
     * Runs the opening animation. The real folder stays hidden while clones of its visible cells
     * fly from their positions in the folder icon to their cells, the home screen shrinks and the
     * background fades in; finishOpen is reached when the fade ends.
     */
    protected void prepareDragOverlay() {
        // Relies on folderIcon being non-null, although it is checked further down.
        folderIcon.hideCells();
        // Set up the drag overlay to animate from one view to the other

        dragOverlay = prepareView(dragOverlay);

        // Add the background first and the overlay on top of it.
        addBackground();

        if (folderIcon != null) {
            UIDragLayer dragLayer = folderIcon.getFolderCallback().getDragLayer();
            if (dragLayer != null) {
                // z-order 1199 puts the overlay, and so the flying clones, just above the
                // background added at 1198.
                dragLayer.addChild(dragOverlay, 1199);
            }
        }

        synchronized (cellsLock) {
            ArrayList<ItemInfo> children = getUserFolderInfo().getContents();
            int count = children.size();
            for (int i = 0; i < count; ++i) {
                ItemInfo item = children.get(i);

                ItemNode v = cellsById.get(item.hashCode());
                if (v != null) {
                    // Only cells inside the visible scroll area get a clone, so scrolled-out items
                    // do not animate.
                    if (isNodeInside(v)) {
                        UINode nodeFromUI = v.clone();
                        nodeFromUI.ignoreAnchorPointForPosition(true);
                        dragOverlay.addChild(nodeFromUI);
                        folderIcon.addCell(nodeFromUI, v.getItemInfo(), i);

                        // setting point to new node using old node's position.
                        Vector2 tmp = Pools.obtain(Vector2.class).set(nodeFromUI.getX(), nodeFromUI
                                .getY());
                        // After the conversion the clone is shifted by half its size, because with
                        // the anchor ignored its position is its corner, not its center.
                        dragOverlay.convertToNodeSpace(tmp);
                        // set position after de-anchoring it.
                        nodeFromUI.setPosition(tmp.x - nodeFromUI.getWidth() / 2, tmp.y - nodeFromUI
                                .getHeight() / 2);

                        // same but for target node using old nodes point.
                        tmp.set(v.getX() - v.getWidth() / 2, v.getY() - v.getHeight() / 2);
                        // The target is the cell's corner in its parent's space, taken through
                        // world space into the overlay's space.
                        v.getParentNode().convertToWorldSpace(tmp);
                        dragOverlay.convertToNodeSpace(tmp);

                        // Create animation to move from original icon to new location/size
                        UIMoveToAction ma = UIMoveToAction.obtain(0.2f, tmp.x, tmp.y);
                        UIScaleToAction ssa = UIScaleToAction.obtain(0.2f, 1.0f);
                        // Move and scale run together for 0.2 seconds, eased out with rate 0.5,
                        // and end at scale 1.
                        UIEaseOutAction easeAction = UIEaseOutAction.obtain(UIParallelAction.obtain(ma, ssa), 0.5f);

                        // tmp can go back to the pool here because the move action was given its
                        // coordinates as plain floats.
                        Pools.free(tmp);

                        // Run the action
                        nodeFromUI.runAction(easeAction);
                    }
                }
            }
        }

        // Both start at the same time and last 0.2 seconds; only the background fade calls
        // finishOpen.
        shrinkHomeScreen();
        fadeInFolder();
    }

    /**
     * finishOpen runs only if the view is still hidden when the fade ends, so a fade that stops
     * after the folder was already shown does not open it again. Without a background no fade runs
     * and finishOpen is not reached from here.
     */
    protected void fadeInFolder() {
        if (background != null) {
            UIFadeInAction fia = UIFadeInAction.obtain(0.2f);
            fia.addListener(new UIAction.UIActionAdapter() {
                @Override
                public void onActionStop( UIAction node) {
                    if (!isVisible()) {
                        finishOpen();
                    }
                }
            });
            background.runAction(fia);
        }
    }

    /**
     * The 0.2 second fade ends in finishClose, which also clears the closing flag. Without a
     * background, neither happens from here.
     */
    protected void fadeOutFolder() {
        if (background != null) {
            UIFadeOutAction foa = UIFadeOutAction.obtain(0.2f);
            foa.addListener(new UIAction.UIActionAdapter() {
                @Override public void onActionStop(UIAction node) {
                    finishClose();
                }
            });
            background.runAction(foa);
        }
    }

    /**
     * Scales the home screen to 0.8 over 0.2 seconds behind the opening folder.
     */
    protected void shrinkHomeScreen() {
        if (folderIcon.getFolderCallback() != null) {
            UINode homeScreen = folderIcon.getFolderCallback().getHomeScreen();
            if (homeScreen != null) {
                UIScaleToAction scaleTo = UIScaleToAction.obtain(0.2f, 0.8f);
                homeScreen.runAction(scaleTo);
            }
        }
    }

    /**
     * Scales the home screen back to 1.0 over 0.2 seconds. animateClose stops any shrink still
     * running first.
     */
    protected void restoreHomeScreen() {
        if (folderIcon.getFolderCallback() != null) {
            UINode homeScreen = folderIcon.getFolderCallback().getHomeScreen();
            if (homeScreen != null) {
                UIScaleToAction scaleTo = UIScaleToAction.obtain(0.2f, 1.0f);
                homeScreen.runAction(scaleTo);
            }
        }
    }

    /**
     * Runs the closing animation. Visible cells are cloned into the overlay, the real folder is
     * hidden, the home screen scales back and the background fades out, ending in finishClose.
     */
    protected void animateClose() {
        // This guard stops the closing animation from starting twice. closing is cleared only
        // in finishClose, so until finishClose has run, later calls do nothing.
        if (!closing) {
            closing = true;
            // Stopping the home screen's actions cancels an unfinished shrink, so the restore
            // below does not compete with it.
            if (folderIcon.getFolderCallback() != null) {
                UINode homeScreen = folderIcon.getFolderCallback().getHomeScreen();
                if (homeScreen != null) {
                    homeScreen.stopAllActions();
                }
            }
            // Add the overlay so we can scale the new icon to the ending position.
            dragOverlay = prepareView(dragOverlay);

            if (folderIcon != null) {
                UIDragLayer dragLayer = folderIcon.getFolderCallback().getDragLayer();
                if (dragLayer != null) {
                    dragLayer.addChild(dragOverlay, 1199);
                }
            }

            // pos keeps the clone's own starting corner, which becomes the end point of its move.
            float[] pos = new float[2];
            synchronized (cellsLock) {
                ArrayList<ItemInfo> children = getUserFolderInfo().getContents();
                int count = children.size();
                for (int i = 0; i < count; ++i) {
                    ItemInfo item = children.get(i);

                    ItemNode v = cellsById.get(item.hashCode());
                    if (v != null) {
                        if (isNodeInside(v)) {
                            if (isNodeInside(v)) {
                                UINode nodeFromUI = v.clone();

                                // Set the current position based on the current position of the view,
                                // then get it back in local coordinates
                                nodeFromUI.ignoreAnchorPointForPosition(true);
                                dragOverlay.addChild(nodeFromUI);
                                folderIcon.addCell(nodeFromUI, v.getItemInfo(), i);

                                Vector2 tmp = Pools.obtain(Vector2.class).set(nodeFromUI.getX(), nodeFromUI.getY());
                                dragOverlay.convertToNodeSpace(tmp);
                                nodeFromUI.setPosition(tmp.x - nodeFromUI.getWidth() / 2, tmp.y
                                        - nodeFromUI.getHeight() / 2);

                                pos[0] = nodeFromUI.getX();
                                pos[1] = nodeFromUI.getY();

                                float scaleX = nodeFromUI.getScaleX();
                                float scaleY = nodeFromUI.getScaleY();

                                // Start from the original node's position.
                                tmp.set(v.getX() - v.getWidth() / 2, v.getY() - v.getHeight() / 2);
                                v.getParentNode().convertToWorldSpace(tmp);
                                dragOverlay.convertToNodeSpace(tmp);

                                // The clone jumps to the original cell's corner at scale 1 and
                                // then moves back to pos with the scale it was cloned with.
                                nodeFromUI.setPosition(tmp.x, tmp.y);
                                nodeFromUI.setScale(1.0f);

                                // Create animation to move from original icon to new location/size
                                UIMoveToAction ma = UIMoveToAction.obtain(0.2f, pos[0], pos[1]);
                                UIScaleToAction ssa = UIScaleToAction.obtain(0.2f, scaleX, scaleY);
                                UIParallelAction para = UIParallelAction.obtain(ma, ssa);

                                // Run the action.
                                nodeFromUI.runAction(para);

                            }
                        }
                    }
                }
            }
            // The real folder is hidden right away; only the clones and the fading background
            // remain visible.
            setVisible(false);
            restoreHomeScreen();
            fadeOutFolder();
        }
    }

    /**
     * Closes without animation. The home screen scale is reset directly to 1, and finishClose runs
     * before this method returns, so the folder is marked closed at once.
     */
    protected void closeImmediately() {
        setVisible(false);
        if (folderIcon.getFolderCallback() != null) {
            UINode homeScreen = folderIcon.getFolderCallback().getHomeScreen();
            if (homeScreen != null) {
                homeScreen.stopAllActions();
                homeScreen.setScale(1.0f);
            }
        }
        finishClose();
    }

    /**
     * Skipped after disposal, because the fade can end after the view is gone. Otherwise it marks
     * the folder open and swaps the overlay clones for the real view.
     */
    protected void finishOpen() {
        if (isDisposed())
            return;

        getUserFolderInfo().setOpened(true);
        setVisible(true);
        // The overlay is only hidden; its clones stay as children until prepareView empties it on
        // the next open or close.
        dragOverlay.setVisible(false);
        folderIcon.onHide();
        onOpened();
    }

    /**
     * Skipped after disposal. Otherwise it marks the folder closed, hides the view and overlay,
     * detaches them from the drag layer and sets the background opacity to 0 before the folder
     * icon is told.
     */
    protected void finishClose() {

        if (isDisposed())
            return;

        getUserFolderInfo().setOpened(false);
        setVisible(false);
        if (dragOverlay != null) {
            dragOverlay.setVisible(false);
        }
        // removeFromDragLayer posts its background work to the GL thread, so that work runs after
        // this method.
        removeFromDragLayer();
        if (background != null) {
            background.setOpacity(0.0f);
        }
        folderIcon.onFolderClosed();
        // Clearing the flag here is what lets animateClose run again.
        closing = false;
    }

    /**
     * Tells whether a node's position, taken from its parent's space through world space into this
     * view's space, falls inside the scroll area. Both branches read the same getX and getY.
     */
    protected boolean isNodeInside(UINode view) {
        boolean result = false;

        final float[] LOCATION = new float[2];
        if (view.isIgnoreAnchorPointForPosition()) {
            LOCATION[0] = view.getX();
            LOCATION[1] = view.getY();
        } else {
            LOCATION[0] = view.getX();
            LOCATION[1] = view.getY();
        }

        // The conversions work on the array in place, so LOCATION holds this view's coordinates
        // afterwards.
        view.getParentNode().convertToWorldSpace(LOCATION);
        convertToNodeSpace(LOCATION);
        if (isPointInScroll(LOCATION)) {
            result = true;
        }

        return result;
    }

    /**
     * Builds a new nine-patch highlight from the themed texture before disposing of the old one.
     * With no texture, editBackground stays null and every drag toggle skips it.
     */
    protected void updateEditBackground() {
        UINode oldEditBackground = editBackground;
        editBackground = null;

        ResourceManager rm = ResourceManager.getInstance();
        Texture tex = rm.getOrLoadTexture(editBackgroundName);
        if (tex != null) {
            // Each inset is half the texture side minus 1. For example, a 64 by 48 texture gives
            // insets of 31 and 23, leaving a 2 pixel stretchable center in each direction.
            int w = tex.getWidth() / 2 - 1;
            int h = tex.getHeight() / 2 - 1;
            editBackground = new UINineSprite(tex, w, w, h, h);
        }

        // The old highlight may still be a child of this view, so it is detached before it is
        // disposed.
        if (oldEditBackground != null) {
            oldEditBackground.removeFromParent();
            oldEditBackground.dispose();
        }
    }

    /**
     * Added hidden, so the highlight appears only between drag enter and drag exit or drop.
     */
    protected void attachEditBackground() {
        if (editBackground != null) {
            editBackground.setVisible(false);
            addChild(editBackground);
        }
    }
    
    /**
     * Creates the overlay on first use and otherwise empties and detaches it, then puts it at the
     * origin and makes it visible. Callers add it to the drag layer again themselves.
     */
    protected UIView prepareView(UIView view) {
        if (view == null) {
            view = new UIView();
            view.ignoreAnchorPointForPosition(true);
        } else {
            view.removeFromParent();
            view.removeAllChildren();
        }
        view.setPosition(0, 0);
        view.setVisible(true);

        return view;
    }

    /**
     * Taps are handled in order: title first, then a cell, then a tap elsewhere, which closes the
     * folder with animation.
     */
    protected UIGestureAdapter createGestureAdapter() {
        return new UIGestureAdapter() {
            float tapSlop = 20.0f;

            @Override
            public void onTap( UIInputEvent event, float x, float y, int count, int button) {
                // A tap counts only if the two positions differ by less than 20 in each axis.
                if (isWithinTapSlop(event.getStageX(), event.getStageY(), x, y)) {

                    if (isTitleHit(event.getLocalX(), event.getLocalY())) {
                        showRenameDialog();
                    } else {
                        // Check if the click is on a cell.
                        ItemNode v = findCellAt(event);
                        if (v != null) {
                            final ItemNode hsItemView = v;
                            ItemInfo info = v.getItemInfo();
                            if (info == null) {
                                Log.d("AbsFolder", "onTap->info is null", new Throwable());
                            } else {
                                // Only cells still mapped in cellsById react. A node found on
                                // screen that is no longer mapped ignores the tap.
                                if (cellsById.containsKey(info.hashCode())) {
                                    // An AppShortcutInfo is turned into a ShortcutItemInfo, so the
                                    // callback always works on a shortcut.
                                    if (info instanceof ShortcutItemInfo)
                                        selectedAppInfo = (ShortcutItemInfo)info;
                                    else if (info instanceof AppShortcutInfo) {
                                        AppShortcutInfo appInfo = (AppShortcutInfo)info;
                                        selectedAppInfo = appInfo.makeShortcut();
                                    }
                                    if (v instanceof ItemNode) {
                                        Runnable callback = new Runnable() {
                                            @Override
                                            public void run() {
                                                // If there's no intent rect, use a 0 based one.
                                                if (selectedAppInfo.intent.getSourceBounds() == null) {
                                                    // An empty rectangle is set only when the intent has
                                                    // no source bounds yet; existing bounds are kept.
                                                    Rect r = new Rect(0, 0, 0, 0);
                                                    selectedAppInfo.intent.setSourceBounds(r);
                                                }

                                                logIconClick(selectedAppInfo, hsItemView);

                                                // The folder closes without animation once the item
                                                // is opened, and clickInProgress is cleared only
                                                // here, at the end of the effect.
                                                close(new Object[] {false});
                                                clickInProgress = false;
                                            }
                                        };

                                        // A second tap during a running effect is ignored. Without
                                        // a context the flag is not set and no effect or launch
                                        // happens.
                                        if (!clickInProgress) {
                                            Context context = com.milarix.uiengine.Gdx.cntx != null
                                                    ? (Context) com.milarix.uiengine.Gdx.cntx.getApplicationContext() : null;
                                            if (context != null) {
                                                // Set before the effect starts, so the callback,
                                                // which runs when the effect ends, is the only place
                                                // that clears it.
                                                clickInProgress = true;

                                                // Effect 5 is played on a separate container node in the drag layer.
                                                if (LauncherConfig.getFolderIconClickEffect(context) == 5) {

                                                    UIDragLayer dragLayer = null;
                                                    if (folderIcon.getFolderCallback() != null) {
                                                        dragLayer = folderIcon.getFolderCallback().getDragLayer();
                                                    }

                                                    if (dragLayer != null) {
                                                        ScaleFadeClickEffect cle = new ScaleFadeClickEffect();
                                                        UINode scaleNode = new UINode();
                                                        // The container copies the cell's size and its world
                                                        // position, because it sits directly in the drag
                                                        // layer.
                                                        scaleNode.setSize(v.getSize());
                                                        float[] xy = new float[]{v.getX(), v.getY()};
                                                        v.getParentNode().convertToWorldSpace(xy);
                                                        scaleNode.setPosition(xy[0], xy[1]);
                                                        dragLayer.addChild(scaleNode);
                                                        cle.playEffect(scaleNode, v, callback);
                                                    } else {
                                                        // Without a drag layer the effect is skipped and the
                                                        // launch runs right away.
                                                        callback.run();
                                                    }
                                                } else {
                                                    // Any other effect number is played on the cell node
                                                    // itself, which runs the same callback when done.
                                                    v.playClickEffect(LauncherConfig.getFolderIconClickEffect(context),
                                                            callback);
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A tap outside the cells closes the folder.
                            close(new Object[] {true});
                        }
                    }
                }
            }

            // Compares absolute differences against tapSlop. For example, (100, 200) against (110,
            // 215) differs by 10 and 15, both under 20, so it is a tap; a difference of 20 is not.
            private boolean isWithinTapSlop(float lastX, float lastY, float currentX, float currentY) {
                return Math.abs(lastX - currentX) < tapSlop && Math.abs(lastY - currentY) < tapSlop;
            }
        };
    }
}
