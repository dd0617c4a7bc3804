/*
 * Shows an open launcher folder as a grid of item cells inside a vertical scroll view, with a
 * title label above it, and keeps that grid, the folder data and the launcher database in step
 * while items are dragged. The constructor sizes the view and calls setupLayout, which hands off
 * to the subclass's applyPortraitLayout or applyLandscapeLayout; subclasses also build the cells
 * and the app icons. A long press leads to onLongPressCell and then startDragCell, which scales
 * the cell up and only then starts the drag on the drag layer. onDragEnter, onDragOver, onDragExit
 * and onDrop share dragPosition, dropCellXY, activeLayout, previousLayout and the hover fields,
 * and a 250 ms hover alarm rearranges occupied cells. onDropCompleted either takes the item out of
 * the folder or puts it back, and cellsById is guarded by lock.
 */
package com.milarix.launcherframework.views.folder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.log.StatisticsLogger;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.utils.AlarmTask;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig.CellLayoutAttributes;
import com.milarix.launcherframework.views.droptarget.AbsDropTarget;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.iconsign.UnreadCountSignView;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseInterpolationAction;
import com.milarix.uiengine.actions.instant.UIRunnableAction;
import com.milarix.uiengine.actions.interval.UIFadeToAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleByAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.interpolator.UIQuintOutInterpolator;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIRenderTexture;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellInfo;
import com.milarix.uiengine.widgets.celllayout.UICellItemLocationChangedListener;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;
import com.milarix.uiengine.widgets.scrollable.UIScrollView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.util.Collection;
import java.util.HashMap;

/**
 * Listens to the folder's data, to cells moving in the grid, and to the drag layer as both the
 * source and the target of drags.
 */
public abstract class AbstractFolderView extends UIView
	implements UserFolderInfo.FolderListener,
	FolderView,
	UICellItemLocationChangedListener,
	UIDragSource, UIDropTarget {

	/**
	 * Background node, added at z-order -20 by addBackground and swapped out by reloadBackground;
	 * dispose removes it.
	 */
	protected UINode background;
	/**
	 * Snapshot of the dragged cell that visualizeDropLocation uses to mark the landing spot;
	 * startDragCell rebuilds it for each drag.
	 */
	protected UINode dragPreview;
	/**
	 * Second snapshot of the dragged cell, handed to the drag layer as the node that follows the
	 * touch.
	 */
	protected UINode dragFlyingNode;

	// access to UserFolderInfo
	protected BaseFolderView folderIcon;

	// Text for the folder label
	protected String title = "";

	/**
	 * Title position; showRenameDialog also uses labelY to place the name editor.
	 */
	protected float labelX;
	protected float labelY;
	/**
	 * These three rects are passed unchanged to the LauncherIconView built by the fallback path in
	 * createIconView.
	 */
	protected IntRect iconFrame;
	protected IntRect iconBorder;
	protected IntRect iconHighlight;

	// Portrait & Landscape : scrollView
	protected UIScrollView scrollView;
	/**
	 * All four paddings are set to 10 by the constructor.
	 */
	protected int paddingLeft;
	protected int paddingTop;
	protected int paddingRight;
	protected int paddingBottom;

	// Portrait & Landscape : titleLabel/landscapeTitleLabel
	protected UITextLabelTTF titleLabel;
	protected UITextLabelTTF landscapeTitleLabel;
	/**
	 * Height of the title for the current orientation, set by updateTitle; setScrollContent
	 * subtracts it when centring the scroll view, and layoutTitles adds it above the scroll view's
	 * top.
	 */
	protected float labelHeight;

	// Portrait & landscape: cell sizes
	protected int portraitCellWidth;
	/**
	 * The cell size is picked by orientation in layoutPortraitCells, layoutLandscapeCells and the
	 * fallback icon in createIconView.
	 */
	protected int portraitCellHeight;
	protected int landscapeCellWidth;
	protected int landscapeCellHeight;

	// dragLayer::UIDragSource
	protected float[] dragPosition = new float[2];
	/**
	 * Cell coordinates of the current target; a negative entry means createArea found no room.
	 */
	protected int[] dropCellXY = new int[2];
	protected int defaultSpanX = 1;
	protected int defaultSpanY = 1;
	/**
	 * MODE_INITIAL means nothing has been rearranged for the current hover cell, and MODE_ON_ALARM
	 * means the alarm managed to make room; onDragOver schedules the alarm only in these two
	 * modes.
	 */
	protected int dragMode = MODE_INITIAL;
	private static final int MODE_INITIAL = 0;
	private static final int MODE_ON_ALARM = 3;

	/**
	 * Cleared by the constructor.
	 */
	protected boolean animating;

	/**
	 * Status bar height, read only when an application context exists; setScrollContent subtracts
	 * it from the height used to centre the scroll view.
	 */
	protected int topInset;
	protected float anchorX, anchorY;

	/**
	 * A single interpolator shared by every animateDragView call.
	 */
	private UIQuintOutInterpolator interpolator = new UIQuintOutInterpolator();

	// folder icons
	protected HashMap<Integer, ItemNode> cellsById = new HashMap<Integer, ItemNode>(0);
	/**
	 * Monitor held by onRemove and removeAllCells so that removing one cell and clearing all of
	 * them do not interleave.
	 */
	protected Object lock = new Object();

	/**
	 * All four sizes start at -1 and are set by subclass layout code; updateTitle sizes both title
	 * labels from portraitWidth.
	 */
	protected int portraitHeight;
	protected int portraitWidth;
	protected int landscapeHeight;
	protected int landscapeWidth;

	// DRAGDROP: item hover with alarm to rearrange the cells
	protected final AlarmTask hoverAlarm = new AlarmTask();
	// DRAGDROP: track hover region
	protected int lastHoverX = -1;
	protected int lastHoverY = -1;
	// DRAGDROP: currently hovered cell
	protected int currentCellX = -1;
	protected int currentCellY = -1;
	// DRAGDROP: current DROP_TARGET area
	protected UICellLayout activeLayout = null;
	// DRAGDROP: previous DROP_TARGET area
	protected UICellLayout previousLayout = null;
	/**
	 * The one grid of the folder, rebuilt in place by layoutPortraitCells and layoutLandscapeCells
	 * when the orientation changes.
	 */
	protected UICellLayout cellLayout;
	/**
	 * Set by markDropPending and cleared when the drag actually starts and in onDropCompleted;
	 * while it is set, onDropCompleted keeps the item in the folder.
	 */
	protected boolean dragPending = false;

	/**
	 * Icon metrics passed to the fallback LauncherIconView in createIconView.
	 */
	protected int iconWidth;
	protected int iconHeight;
	protected int iconPaddingX;
	protected int iconPaddingY;
	protected int cellPaddingX;
	protected int cellPaddingY;
	protected float textSize;
	protected float landscapeTextSize;

	// the default background texture
	protected String backgroundTextureName;
	// scroll bar texture
	protected String scrollBarTextureName;
	/**
	 * iconTexture caches the texture named by iconTextureName so that createDefaultIcon can reuse
	 * one instance.
	 */
	protected IntRect iconShadow;
	protected String iconTextureName;
	protected Texture iconTexture;

	/**
	 * layoutPortraitCells and layoutLandscapeCells read these without a null check, so the
	 * subclass must fill them in before either is called.
	 */
	protected CellLayoutAttributes portraitLayoutAttrs;
	protected CellLayoutAttributes landscapeLayoutAttrs;

	@Override
	public FolderInfo getFolderData() {
		return this.getUserFolderInfo();
	}

	/**
	 * Sets the defaults and then calls setupLayout from inside the constructor, so a subclass's
	 * applyPortraitLayout or applyLandscapeLayout runs before that subclass's own field
	 * initialisers have run.
	 */
	public AbstractFolderView(BaseFolderView folder) {
		super();

		enableTouch();
		// initialize values
		this.animating = false;
		this.paddingLeft = 10;
		this.paddingTop = 10;
		this.paddingRight = 10;
		this.paddingBottom = 10;
		this.landscapeHeight = -1;
		this.landscapeWidth = -1;
		this.portraitHeight = -1;
		this.portraitWidth = -1;

		this.folderIcon = folder;
		this.anchorX = 0.5f;
		this.anchorY = 0.5f;

		// With no context the status bar height stays 0.
		if (Gdx.cntx != null) {
			Context mContext = (Context) Gdx.cntx.getApplicationContext();
			if (mContext != null) {
				topInset = SystemBarSettings.getStatusBarHeight(mContext, Build.VERSION_CODES.KITKAT);
			}
		}

		// Used when Gdx.graphics is null.
		int tmpWidth = 480;
		int tmpHeight = 800;
		if (Gdx.graphics != null) {
			tmpWidth = Gdx.graphics.getWidth();
			tmpHeight = Gdx.graphics.getHeight();
		}
		this.setupLayout(tmpWidth, tmpHeight);
	}

	public BaseFolderView getFolderIcon() {
		return this.folderIcon;
	}

	public UserFolderInfo getUserFolderInfo() {
		return this.folderIcon.getFolderInfo();
	}

	public boolean isDragEnabled() {
		return false;
	}

	public boolean isDragPending() {
		return this.dragPending;
	}

	/**
	 * Returns null when there is no folder icon or no callback; the result goes to the fallback
	 * icon views.
	 */
	public CustomTrueTypeFont getFontProvider() {
		if (this.folderIcon != null) {
			if (this.folderIcon.getFolderCallback() != null) {
				return this.folderIcon.getFolderCallback().getTextFactory();
			}
		}

		return null;
	}

	/**
	 * Builds the grid with the portrait attributes, or reuses the existing grid if it is still
	 * alive. Reuse detaches it and empties it, so the caller must add it back to a parent and fill
	 * it again. Touch is off while the grid is rebuilt and is turned back on at the end, whichever
	 * path runs. The width and height gaps are passed twice.
	 */
	protected UICellLayout layoutPortraitCells(int cellCountX, int cellCountY) {
		if (this.cellLayout == null || this.cellLayout.isDisposed()) {

			this.cellLayout = new FolderCellLayout(this.portraitLayoutAttrs.width,
					this.portraitLayoutAttrs.height,
					this.portraitLayoutAttrs.paddingLeft,
					this.portraitLayoutAttrs.paddingTop,
					this.portraitLayoutAttrs.paddingRight,
					this.portraitLayoutAttrs.paddingBottom,
					cellCountX, cellCountY,
					this.portraitCellWidth,
					this.portraitCellHeight,
					this.portraitLayoutAttrs.widthGap,
					this.portraitLayoutAttrs.heightGap,
					this.portraitLayoutAttrs.widthGap,
					this.portraitLayoutAttrs.heightGap);

			// The listeners are attached only when the grid is created, so a reused grid keeps the
			// ones it already has.
			this.cellLayout.setOnGestureListener(new UIGestureAdapter() {

				@Override
				public boolean onLongPress(UIInputEvent event, float x, float y) {
					return AbstractFolderView.this.onLongPressCell(event, x, y);
				}

			});

			this.cellLayout.setItemLocationChangedListener(this);
		}
		else {
			// No input reaches the grid while its children and geometry are replaced.
			this.cellLayout.disableTouch();
			this.cellLayout.removeFromParent();
			this.cellLayout.removeAllViews();

			this.cellLayout.updateCellLayout(this.portraitLayoutAttrs.width,
					this.portraitLayoutAttrs.height,
					this.portraitLayoutAttrs.paddingLeft,
					this.portraitLayoutAttrs.paddingTop,
					this.portraitLayoutAttrs.paddingRight,
					this.portraitLayoutAttrs.paddingBottom,
					cellCountX, cellCountY,
					this.portraitCellWidth,
					this.portraitCellHeight,
					this.portraitLayoutAttrs.widthGap,
					this.portraitLayoutAttrs.heightGap,
					this.portraitLayoutAttrs.widthGap,
					this.portraitLayoutAttrs.heightGap);
		}

		this.cellLayout.enableTouch();

		return this.cellLayout;
	}

	/**
	 * Same as layoutPortraitCells, but with the landscape attributes and cell size.
	 */
	protected UICellLayout layoutLandscapeCells(int cellCountX, int cellCountY) {
		if (this.cellLayout == null || this.cellLayout.isDisposed()) {
			this.cellLayout = new FolderCellLayout(this.landscapeLayoutAttrs.width,
					this.landscapeLayoutAttrs.height,
					this.landscapeLayoutAttrs.paddingLeft,
					this.landscapeLayoutAttrs.paddingTop,
					this.landscapeLayoutAttrs.paddingRight,
					this.landscapeLayoutAttrs.paddingBottom,
					cellCountX, cellCountY,
					this.landscapeCellWidth,
					this.landscapeCellHeight,
					this.landscapeLayoutAttrs.widthGap,
					this.landscapeLayoutAttrs.heightGap,
					this.landscapeLayoutAttrs.widthGap,
					this.landscapeLayoutAttrs.heightGap);

			this.cellLayout.setOnGestureListener(new UIGestureAdapter() {

				@Override
				public boolean onLongPress(UIInputEvent event, float x, float y) {
					return AbstractFolderView.this.onLongPressCell(event, x, y);
				}

			});

			this.cellLayout.setItemLocationChangedListener(this);
		}
		else {
			this.cellLayout.disableTouch();
			this.cellLayout.removeFromParent();
			this.cellLayout.removeAllViews();

			this.cellLayout.updateCellLayout(this.landscapeLayoutAttrs.width,
					this.landscapeLayoutAttrs.height,
					this.landscapeLayoutAttrs.paddingLeft,
					this.landscapeLayoutAttrs.paddingTop,
					this.landscapeLayoutAttrs.paddingRight,
					this.landscapeLayoutAttrs.paddingBottom,
					cellCountX, cellCountY,
					this.landscapeCellWidth,
					this.landscapeCellHeight,
					this.landscapeLayoutAttrs.widthGap,
					this.landscapeLayoutAttrs.heightGap,
					this.landscapeLayoutAttrs.widthGap,
					this.landscapeLayoutAttrs.heightGap);
		}

		this.cellLayout.enableTouch();

		return this.cellLayout;
	}

	/**
	 * Writes a cell move back only when the node is an ItemNode, the cell really changed, and the
	 * ItemInfo does not already hold the target cell. For example, a move from (0,0) to (1,0) of
	 * an item with cellX 0 sets cellX to 1, stores the move when a context exists, then re-sorts
	 * and reopens the folder. If something such as onDrop has already written (1,0) into the info,
	 * nothing more happens.
	 */
	@Override
	public void onItemLocationChanged(final UICellView child,
			int fromCellX, int fromCellY,
			int toCellX, int toCellY) {

		Context mContext = null;

		if (Gdx.cntx != null) {
			mContext = (Context) Gdx.cntx.getApplicationContext();
		}

		if (child instanceof ItemNode && (fromCellX != toCellX || fromCellY != toCellY)) {
			ItemInfo item = ((ItemNode) child).getItemInfo();

			// only update ItemInfo and database when the location really changed
			if (item.cellX != toCellX || item.cellY != toCellY) {
				item.cellX = toCellX;
				item.cellY = toCellY;

				if (mContext != null) {
					LauncherModel.moveItemInDatabase(mContext, item, item.container, item.screen, item.cellX, item.cellY);
				}

				updateFolder(true);
			}
		}
	}

	/**
	 * Puts both title labels back to the fixed fill colour used across this class.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (this.titleLabel != null) {
			this.titleLabel.setFontFillColor(Color.valueOf("ffffffff"));
		}
		if (this.landscapeTitleLabel != null) {
			this.landscapeTitleLabel.setFontFillColor(Color.valueOf("ffffffff"));
		}
	}

	public void onOpened() {

	}

	/**
	 * Stops the drag layer from offering drops to this view and detaches the view from it, if a
	 * callback and drag layer exist.
	 */
	public void removeFromDragLayer() {
		UIDragLayer dragLayer = null;
		if (this.folderIcon.getFolderCallback() != null) {
			dragLayer = this.folderIcon.getFolderCallback().getDragLayer();
		}

		if (dragLayer != null) {
			dragLayer.removeDropTarget(this);
			dragLayer.removeChild(this, false);
		}
	}

	/**
	 * Re-sorts the folder contents with the icon's comparator and reopens the folder, so the cells
	 * come back in sorted order.
	 */
	public void updateFolder(boolean anim) {
		UserFolderInfo folderInfo = this.folderIcon.getFolderInfo();
		folderInfo.sortContents(this.folderIcon.createComparator());
		this.folderIcon.openFolder(anim);
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	@Override
	public UIDropTarget getDropTargetDelegate(UIDragObject dragObject) {
		return null;
	}

	/**
	 * Makes the grid the active target; setDropTarget also clears the hover state and the alarm.
	 */
	@Override
	public void onDragEnter(UIDragObject dragObject) {
		this.previousLayout = null;
		this.setDropTarget(this.cellLayout);
		this.activeLayout = this.cellLayout;

	}

	@Override
	public boolean acceptDrop(UIDragObject dragObject) {
		return true;
	}

	/**
	 * On each move the drag centre is tested against the scroll view; leaving it notifies the
	 * callback and closes the folder. Otherwise the centre is changed to grid space, the nearest
	 * area is found, and the spot is either shown as free or, if it is occupied, the hover alarm
	 * is scheduled to rearrange the cells.
	 */
	@Override
	public void onDragOver(UIDragObject dragObject) {
		// CANCEL by drag outside of Scroll region
		this.dragPosition = this.getDragCenter(dragObject.mDragView, this.dragPosition);
		// A copy is changed to this view's space, so dragPosition itself stays in world space for
		// the later steps.
		float[] dragCenterInScroll = {this.dragPosition[0], this.dragPosition[1]};
		this.convertToNodeSpace(dragCenterInScroll);

		if (!this.isPointInScroll(dragCenterInScroll)) {

			FolderCallback callback = this.folderIcon.getFolderCallback();
			if (callback != null) {
				callback.onFolderClosed();
			}

			this.close(true);
			return;
		}

		// A negative span is treated as a hard error and throws.
		final ItemInfo item = (ItemInfo) dragObject.mDragInfo;
		if (item.spanX < 0 || item.spanY < 0) {
			throw new RuntimeException("Improper spans found");
		}
		this.dragPosition = this.getDragCenter(dragObject.mDragView, this.dragPosition);
		final UICellView child = (UICellView) dragObject.mDragNode;
		// cellLayout area changed?
		if (this.cellLayout != this.activeLayout) {
			this.setDropTarget(this.cellLayout);
		}

		this.convertToLayoutSpace(this.activeLayout, this.dragPosition);

		this.dropCellXY = this.findNearestDropArea((int) this.dragPosition[0],
				(int) this.dragPosition[1], item.spanX, item.spanY, this.activeLayout, this.dropCellXY);
		// Moving to a new cell puts dragMode back to MODE_INITIAL through setHoverCell.
		this.setHoverCell(this.dropCellXY[0], this.dropCellXY[1]);
		final int minSpanX = item.spanX;
		final int minSpanY = item.spanY;
		final boolean nearestDropOccupied = this.activeLayout.isNearestDropLocationOccupied(
				(int) this.dragPosition[0], (int) this.dragPosition[1],
				item.spanX, item.spanY, child, this.dropCellXY);

		// Example: the first time the drag rests over occupied cell (2,1), lastHover is (-1,-1),
		// so the alarm is scheduled. Once it has fired it records (2,1), and staying on that cell
		// schedules nothing more.
		if (!nearestDropOccupied) {
			// spot is free, show it as the drop location
			this.activeLayout.visualizeDropLocation(child, this.dragPreview,
					this.dropCellXY[0], this.dropCellXY[1], item.spanX, item.spanY);
		}
		else if ((this.dragMode == MODE_INITIAL || this.dragMode == MODE_ON_ALARM)
				&& !this.hoverAlarm.isActive()
				&& (this.lastHoverX != this.dropCellXY[0] || this.lastHoverY != this.dropCellXY[1])) {
			// spot is occupied: rearrange the cells once the hover alarm fires
			final DropLocationAlarmListener listener = new DropLocationAlarmListener(
					this.dragPosition, minSpanX, minSpanY, item.spanX, item.spanY,
					dragObject.mDragView, child);
			this.hoverAlarm.setAlarmListener(listener);
			this.hoverAlarm.schedule(250L);
		}
	}

	/**
	 * Remembers the grid so that onDrop can still use it; setDropTarget(null) undoes any temporary
	 * rearrangement in the grid.
	 */
	@Override
	public void onDragExit(UIDragObject dragObject) {
		this.previousLayout = this.activeLayout;
		this.setDropTarget(null);
	}

	/**
	 * Commits a drop from inside the folder. Using previousLayout, createArea looks for room at
	 * the drop point; on success the node, its info, its tag and the database get the new cell,
	 * and otherwise the node keeps its old cell. The node then goes back into the grid and the
	 * drag view is animated onto it.
	 */
	@Override
	public void onDrop(final UIDragObject dragObject) {
		Context mContext = null;

		if (Gdx.cntx != null) {
			mContext = (Context) Gdx.cntx.getApplicationContext();
		}

		this.dragPosition = this.getDragCenter(dragObject.mDragView, this.dragPosition);
		final UICellLayout dropTargetLayout = this.previousLayout;
		final UINode dragNode = dragObject.mDragNode;
		// The node must still have a parent, because getCellLayout climbs two parents to find its
		// grid.
		if (dragNode != null && dragNode.getParentNode() != null && dragNode instanceof ItemNode) {
			final ItemNode dragItemView = (ItemNode) dragNode;

			if (dropTargetLayout != null) {
				// convert the drag position into the layout's coordinates
				this.convertToLayoutSpace(dropTargetLayout, this.dragPosition);
				final ItemInfo item = (ItemInfo) dragObject.mDragInfo;
				int spanX = item.spanX;
				int spanY = item.spanY;
				int minSpanX = item.spanX;
				int minSpanY = item.spanY;

				final int[] span = new int[2];
				this.dropCellXY = dropTargetLayout.createArea(
						(int) this.dragPosition[0],
						(int) this.dragPosition[1], minSpanX,
						minSpanY, spanX, spanY, dragNode,
						this.dropCellXY, span, 1);

				boolean foundCell = false;
				// The cell counts as found only if both coordinates are zero or more.
				if (this.dropCellXY[0] >= 0 && this.dropCellXY[1] >= 0) {
					foundCell = true;
				}

				if (foundCell) {
					dragItemView.mCellX = dragItemView.mTmpCellX = item.cellX = this.dropCellXY[0];
					dragItemView.mCellY = dragItemView.mTmpCellY = item.cellY = this.dropCellXY[1];
					dragItemView.mSpanX = item.spanX;
					dragItemView.mSpanY = item.spanY;

					// The tag packs the folder id, screen 0, the cell and the span.
					dragNode.setTag(LauncherModel.packCoordinates(
							this.getUserFolderInfo().id, 0, this.dropCellXY[0], this.dropCellXY[1],
							item.spanX, item.spanY));

					if (mContext != null) {
						// save the new cell to the database
						LauncherModel.moveItemInDatabase(mContext, item, this.getUserFolderInfo().id, 0,
								dragItemView.mCellX, dragItemView.mCellY);
					}
				}
				else {
					// No room was found, so the node's old cell is claimed again in its grid.
					this.dropCellXY[0] = dragItemView.mCellX;
					this.dropCellXY[1] = dragItemView.mCellY;
					// re-place the icon in its old cell
					UICellLayout layout = this.getCellLayout(dragItemView);
					layout.markCellsAsOccupiedForView(dragItemView);
				}
			}

			dragItemView.stopAllActions();

			UICellLayout layout = this.getCellLayout(dragItemView);
			layout.onDropChild(dragItemView);
			// The drag layer must not clean up the drag view until the drop animation has
			// finished; the runnable below clears the flag.
			dragObject.mDeferDragViewCleanup = true;

			Runnable onCompleteRunnable = new Runnable() {

				@Override
				public void run() {
					dragObject.mDeferDragViewCleanup = false;
					dragItemView.setVisible(true);
				}
			};

			this.animateDropToCell(dragObject.mDragView, dragItemView, onCompleteRunnable);
		}
	}

	@Override
	public boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	public void onFlingToDeleteCompleted() {

	}

	@Override
	public void onFlingToDelete(UIDragObject dragObject, Vector2 velocity) {

	}

	@Override
	public void onDropCompleted(UIDropTarget target,
			UIDragObject d,
			boolean isFlingToDelete,
			boolean success) {
		// The item leaves the folder only if the drop succeeded and, for an AbsDropTarget, its
		// isDropAccepted() returned true. It must also not be cancelled, not be dropped back on this
		// folder, and not have a drop pending. Every other case puts the node back in its cell.
		final boolean movedOutOfCell = ((target instanceof AbsDropTarget)
				? ((AbsDropTarget) target).isDropAccepted()
				: true) && success;

		// Any of these conditions failing leads to the else branch, which puts the node back into
		// its cell.
		if (movedOutOfCell && target != null && !d.mCancelled && target != this
				&& !this.dragPending) {

			this.removeItemFromFolder(d.mDragNode);

		}
		else {
			// put the dragged view back into its cell
			this.cellLayout.onDropChild(d.mDragNode);

			if (d.mDragNode != null && d.mDragNode instanceof ItemNode) {
				final ItemNode dragCellView = (ItemNode) (d.mDragNode);
				this.cellLayout.markCellsAsOccupiedForView(dragCellView);

				// When the target is this folder, onDrop's animation makes the node visible, so it
				// is not shown here.
				if (target != this) {
					dragCellView.setVisible(true);
				}
			}

		}
		// Cleared whatever the outcome, so that the next drag starts without a pending drop.
		this.dragPending = false;

	}

	@Override
	public void onAdd(ItemInfo item) {

	}

	/**
	 * Looks the cell up by the item's hashCode and removes and disposes it under lock; an item
	 * with no cell is ignored.
	 */
	@Override
	public void onRemove(ItemInfo item) {
		synchronized (this.lock) {
			final int id = item.hashCode();
			final ItemNode cell = this.cellsById.remove(id);
			if (cell != null) {
				cell.stopAllActions();
				this.cellLayout.removeView(cell);
				cell.dispose();
			}
		}

	}

	/**
	 * updateTitle reads the title from the folder info, not from the argument; the comparison only
	 * decides whether the labels get refreshed and laid out again.
	 */
	@Override
	public void onTitleChanged(CharSequence title) {
		if (this.title == null || !this.title.equals(title)) {
			this.updateTitle();
			this.layoutTitles();
		}

	}

	/**
	 * Detaches the view first and then releases everything it owns.
	 */
	@Override
	public void onDestroy() {
		super.removeFromParent();
		this.dispose();
	}

	@Override
	public void onItemsChanged(boolean backAnim) {
		// Portrait fills the portrait layout again. Any other orientation fills the landscape one.
		if (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// itemLayoutChanged is passed as false.
			this.populatePortraitCells(backAnim, false);
		} else {
			this.populateLandscapeCells(backAnim, false);
		}
	}

	/**
	 * Clears the cells, the drag preview, the hover alarm and the background, in that order,
	 * before the superclass dispose. A title label that still has a parent is not disposed here,
	 * but its reference is dropped.
	 */
	@Override
	public void dispose() {
		this.removeAllCells();

		if (this.dragPreview == null || this.dragPreview.isDisposed()) {

		}
		else {
			this.dragPreview.stopAllActions();
			this.dragPreview.removeFromParent();
			this.dragPreview.dispose();
		}
		this.dragPreview = null;

		if (this.hoverAlarm != null) {
			this.hoverAlarm.cancel();
		}

		if (this.background == null || this.background.isDisposed()) {

		}
		else {
			this.background.stopAllActions();
			this.background.removeFromParent();
			this.background.dispose();
		}
		this.background = null;

		if (this.titleLabel != null
				&& !this.titleLabel.isDisposed()
				&& this.titleLabel.getParentNode() == null) {

			this.titleLabel.stopAllActions();
			this.titleLabel.dispose();
		}
		this.titleLabel = null;

		if (this.landscapeTitleLabel != null
				&& !this.landscapeTitleLabel.isDisposed()
				&& this.landscapeTitleLabel.getParentNode() == null) {
			this.landscapeTitleLabel.stopAllActions();
			this.landscapeTitleLabel.dispose();
		}
		this.landscapeTitleLabel = null;

		super.dispose();
	}

	// Called when the size changes
	public void onSizeChanged(int w, int h) {
		final int orientation = ScreenOrientation.getScreenOrientation();

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.applyPortraitLayout(w, h, true);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.applyLandscapeLayout(w, h, true);
		}
	}

	/**
	 * Same dispatch as onSizeChanged, but without forcing the attributes to be recomputed.
	 */
	protected void setupLayout(int width, int height) {
		int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.applyPortraitLayout(width, height, false);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.applyLandscapeLayout(width, height, false);
		}
	}

	protected abstract void applyPortraitLayout(int width, int height, boolean forceUpdateCellLayoutAttrs);
	protected abstract void applyLandscapeLayout(int width, int height, boolean forceUpdateCellLayoutAttrs);

	/**
	 * The z-order -20 keeps the background behind the other children.
	 */
	protected void addBackground() {
		if (this.background != null) {
			this.addChild(this.background, -20);
		}
	}

	/**
	 * Builds a new sprite sized to this view and inserts it into the old background's parent at
	 * the old z-order. Only after that is the old background removed and disposed. If the texture
	 * fails to load, the background becomes null and the old one is still removed.
	 */
	protected void reloadBackground() {
		UINode oldBackground = this.background;
		UINode parentContainer = null;
		int zOrder = 0;
		if (oldBackground != null) {
			parentContainer = oldBackground.getParentNode();
			zOrder = oldBackground.getZOrder();
		}
		this.background = null;

		ResourceManager mResourceManager = ResourceManager.getInstance();
		Texture backRegion = mResourceManager.getOrLoadTexture(this.backgroundTextureName);
		if (backRegion != null) {
			this.background = new UISprite(backRegion);
			this.background.ignoreAnchorPointForPosition(true);
			this.background.setSize(this.getWidth(), this.getHeight());
			if (parentContainer != null)
				parentContainer.addChild(this.background, zOrder);
		}

		if (oldBackground != null) {
			oldBackground.removeFromParent();
			oldBackground.dispose();
		}

	}

	/**
	 * Puts the content into the vertical scroll view, centred below the title.
	 */
	protected void setScrollContent(UIView content, float width, float height) {
		// The scroll view is created once. On later calls it is detached, so addScrollView must be
		// called again to show it.
		if (this.scrollView == null) {
			this.scrollView = new UIScrollView();
			this.scrollView.setHorizontal(false);
			this.scrollView.setVertical(true);
			this.scrollView.setThumbFadeOutTime(0.1f);
			ResourceManager mResourceManager = ResourceManager.getInstance();
			Texture scrollTexture = mResourceManager.getOrLoadTexture(this.scrollBarTextureName);
			if (scrollTexture != null) {
				UINineSprite nineSprite = new UINineSprite(scrollTexture, 1, 1, 4, 4);
				this.scrollView.setVerticalThumb(nineSprite);
			}
		}
		else {
			this.scrollView.removeFromParent();
		}

		// Example: for a 480x800 view with 400x500 content, topInset 24 and labelHeight 40, the
		// position is x = (480-400)/2 = 40 and y = (800-24-40-500)/2 = 118.
		this.scrollView.setPosition((this.getWidth() - width) / 2.0f,
				(this.getHeight() - this.topInset - this.labelHeight - height) / 2.0f);
		this.scrollView.setSize(width, height);
		content.setName("folder_scrollable_child");
		this.scrollView.addScrollableChild(content);

	}

	/**
	 * Adds the scroll view only if setScrollContent has created it.
	 */
	protected void addScrollView() {
		if (this.scrollView != null) this.addChild(this.scrollView);

	}

	/**
	 * Puts the folder's title into the labels, creating them if they are missing or disposed. A
	 * title equal to the folder_name string is shown as the edit default text instead. The
	 * landscape label is created or updated only when the system bar settings do not report
	 * portrait. Both labels are three quarters of portraitWidth wide, for example 360 for 480.
	 * labelX and labelHeight are then set for the current orientation.
	 */
	protected void updateTitle() {

		boolean useOnlyPortrait = false;
		Context mContext = null;

		if (Gdx.cntx != null) {
			mContext = (Context) Gdx.cntx.getApplicationContext();
			if (mContext != null) {
				useOnlyPortrait = (SystemBarSettings.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT);
			}
		}

		int orientation = ScreenOrientation.getScreenOrientation();
		boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

		String tempTitle = this.getUserFolderInfo().getTitle().toString();
		if (mContext != null) {
			if (tempTitle.equals(mContext.getString(R.string.folder_name))) {
				tempTitle = mContext.getString(R.string.folder_edit_name_default_text);
			}
		}
		this.title = tempTitle;

		IconManager iconManager = IconManager.getInstance();

		// A new font provider with "..." ellipsis is made on each call and shared by both labels.
		CustomTrueTypeFont mFontProvider = new CustomTrueTypeFont();
		mFontProvider.setEllipsize(true, "...");

		// Used when there is no context to read the dimension from.
		float fontSize = 20f;
		if (mContext != null) {
			fontSize = mContext.getResources().getDimension(R.dimen.lf_folder_title);
		}
		String textStyle = iconManager.getTextStyle();
		if (this.titleLabel == null || this.titleLabel.isDisposed()) {
			this.titleLabel = new UITextLabelTTF(tempTitle,
					textStyle,
					fontSize,
					this.portraitWidth * 3 / 4,
					0.0f,
					UIFont.HAlignment.CENTER,
					UIFont.VAlignment.TOP,
					mFontProvider);
		}
		else {
			this.titleLabel.setString(tempTitle);
		}
		this.titleLabel.setFontFillColor(Color.valueOf("ffffffff"));

		if (!useOnlyPortrait) {
			if (this.landscapeTitleLabel == null || this.landscapeTitleLabel.isDisposed()) {
				this.landscapeTitleLabel = new UITextLabelTTF(tempTitle,
						textStyle,
						fontSize,
						this.portraitWidth * 3 / 4,
						0.0f,
						UIFont.HAlignment.CENTER,
						UIFont.VAlignment.TOP,
						mFontProvider);

			}
			else {
				this.landscapeTitleLabel.setString(tempTitle);
			}
			this.landscapeTitleLabel.setFontFillColor(Color.valueOf("ffffffff"));
		}

		// In landscape without a landscape label, labelX and labelHeight keep their previous
		// values.
		if (isPortrait) {
			this.labelX = this.portraitWidth / 2;
			this.labelHeight = this.titleLabel.getHeight();
		}
		else {
			if (this.landscapeTitleLabel != null) {
				this.labelX = this.landscapeWidth / 2;
				this.labelHeight = this.landscapeTitleLabel.getHeight();
			}
		}
	}

	/**
	 * Puts both labels labelHeight above the top of the scroll view, or at half the orientation's
	 * height if there is no scroll view, and shows only the one for the current orientation.
	 * Example: with scroll y 118, height 500 and labelHeight 40, labelY is 658. It relies on
	 * updateTitle having set labelX and labelHeight.
	 */
	protected void layoutTitles() {
		int orientation = ScreenOrientation.getScreenOrientation();
		boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

		if (this.titleLabel != null) {
			if (this.scrollView != null) {
				this.labelY = this.scrollView.getY() + this.scrollView.getHeight() + this.labelHeight;
			} else {
				this.labelY = this.portraitHeight / 2;
			}
			this.titleLabel.setPosition(this.labelX, this.labelY);
			this.titleLabel.setVisible(isPortrait);

			if (this.titleLabel.getParentNode() == null)
				this.addChild(this.titleLabel);
		}

		if (this.landscapeTitleLabel != null) {
			if (this.scrollView != null) {
				this.labelY = this.scrollView.getY() + this.scrollView.getHeight() + this.labelHeight;
			} else {
				this.labelY = this.landscapeHeight / 2;
			}
			this.landscapeTitleLabel.setPosition(this.labelX, this.labelY);
			this.landscapeTitleLabel.setVisible(!isPortrait);

			if (this.landscapeTitleLabel.getParentNode() == null)
				this.addChild(this.landscapeTitleLabel);
		}
	}

	/**
	 * Creates the icon view of an item in the folder.
	 *
	 * @param info the item to show
	 * @return the icon view, or null if the item has no usable name or title
	 */
	public LauncherIconView createIconView(ItemInfo info) {
		LauncherIconView view = null;
		String iconName = null;
		switch (info.itemType) {
		case 0:
		case 1:
			if (info instanceof ShortcutItemInfo) {
				iconName = LauncherUtils.intentToString(((ShortcutItemInfo) info).intent);
				ComponentName cn = ((ShortcutItemInfo) info).getComponent();
				if (cn != null) {
					iconName = cn.toString();
				}
			}
			else if (info instanceof AppShortcutInfo) {
				iconName = LauncherUtils.intentToString(((AppShortcutInfo) info).intent);
				ComponentName cn = ((AppShortcutInfo) info).getComponentName();
				if (cn != null) {
					iconName = cn.toString();
				}
			}
			break;

		default:
			break;
		}

		if (iconName == null) {
			return null;
		}

		if (iconName != null) {
			view = createCustomIconView(info, iconName);
			if (view != null)
				return view;

			String iconTitle = null;
			if (info instanceof ShortcutItemInfo) {
				ShortcutItemInfo shortCut = (ShortcutItemInfo) info;
				iconTitle = shortCut.title.toString();
			}
			else if (info instanceof AppShortcutInfo) {
				AppShortcutInfo app = (AppShortcutInfo) info;
				iconTitle = app.title.toString();
			}

			if (iconTitle != null) {
				view = this.createAppIconView(info, iconName);
				if (view == null) {
					int orientation = ScreenOrientation.getScreenOrientation();
					boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
					int cellWidth = isPortrait ? this.portraitCellWidth : this.landscapeCellWidth;
					int cellHeight = isPortrait ? this.portraitCellHeight : this.landscapeCellHeight;
					view = new LauncherIconView(iconTitle,
							isPortrait,
							cellWidth,
							cellHeight,
							this.iconWidth,
							this.iconHeight,
							this.iconFrame,
							this.iconShadow,
							this.textSize,
							this.iconPaddingX,
							this.iconPaddingY,
							this.iconBorder,
							this.iconHighlight,
							this.landscapeTextSize,
							this.getFontProvider()
							);
				}
				view.setItemInfo(info);
			}
		}

		return view;

	}

	/**
	 * @param info the item to show
	 * @param iconName for looking up the custom icon
	 * @return a custom icon view, or null to use the default one
	 */
	protected LauncherIconView createCustomIconView(ItemInfo info, String iconName) {
		return null;
	}

	protected abstract LauncherIconView createAppIconView(ItemInfo info, String iconName);

	/**
	 * In any orientation other than portrait the landscape label is tested if it exists; otherwise
	 * the portrait label is tested.
	 */
	protected boolean isTitleHit(float x, float y) {
		if (this.titleLabel == null && this.landscapeTitleLabel == null) {
			return false;
		}

		boolean isHit = false;
		int orientation = ScreenOrientation.getScreenOrientation();
		if (this.landscapeTitleLabel != null && orientation != Configuration.ORIENTATION_PORTRAIT) {

			if (this.landscapeTitleLabel.isPointInside(x, y)) {
				isHit = true;
			}
		}
		else {
			if (this.titleLabel.isPointInside(x, y)) {
				isHit = true;
			}
		}

		return isHit;
	}

	public abstract void populatePortraitCells(boolean closeFolderAfterAnimation, boolean itemLayoutChanged);

	public abstract void populateLandscapeCells(boolean closeFolderAfterAnimation, boolean itemLayoutChanged);

	/**
	 * @return the cell at the event position, or null if there is none
	 */
	protected ItemNode findCellAt(UIInputEvent event) {
		if (this.cellLayout == null) {
			return null;
		}

		float[] tmpScrollLayoutPosition = this.scrollView.convertParentToNodeSpace(event.getLocalX(), event.getLocalY());
		if (!this.scrollView.isHitSelf(tmpScrollLayoutPosition[0], tmpScrollLayoutPosition[1])) {
			return null;
		}

		this.scrollView.convertToWorldSpace(tmpScrollLayoutPosition);
		float[] tmpCellLayoutPosition = this.cellLayout.convertToNodeSpace(tmpScrollLayoutPosition[0],
				tmpScrollLayoutPosition[1]);
		if (!this.cellLayout.isHitSelf(tmpCellLayoutPosition[0], tmpCellLayoutPosition[1])) {
			return null;
		}

		int[] cellXY = new int[2];
		this.cellLayout.pointToCellExact((int) tmpCellLayoutPosition[0], (int) tmpCellLayoutPosition[1], cellXY);

		final ItemNode cellView = (ItemNode) this.cellLayout.getChildAt(cellXY[0], cellXY[1]);
		if (cellView != null) {
			return cellView;
		}

		return null;
	}

	/**
	 * A drop marked pending keeps the item in the folder in onDropCompleted until the next drag
	 * starts.
	 */
	public void markDropPending() {
		this.dragPending = true;
	}

	/**
	 * The coordinates are mapped straight to a cell in grid space. The drag is started from the
	 * grid's user cell info rather than from the child found here, and only when no other drag is
	 * running. It returns false in every case, so the long press is never consumed.
	 */
	protected boolean onLongPressCell(final UIInputEvent event, float x, float y) {
		Vector2 touchPosition = Pools.obtain(Vector2.class);
		touchPosition.set(x, y);

		int[] cellXY = new int[2];
		this.cellLayout.pointToCellExact((int) touchPosition.x, (int) touchPosition.y, cellXY);

		Pools.free(touchPosition);

		UICellView view = this.cellLayout.getChildAt(cellXY[0], cellXY[1]);

		if (view == null) {
			return false;
		}

		UICellInfo cellInfo = this.cellLayout.getUserCellInfo();
		if (this.folderIcon != null
				&& cellInfo != null && cellInfo instanceof UICellInfo
				&& !this.folderIcon.getFolderCallback().getDragLayer().isDragging()) {
			UICellInfo longClickCellInfo = cellInfo;
			this.startDragCell(longClickCellInfo);
		}

		return false;
	}

	/**
	 * Prepares the drag layer and the child's grid, then replaces both snapshots with new ones: a
	 * preview centred on the child and a flying node. The child scales up over 0.15 s, and only
	 * when that has finished does the drag layer start the move drag and the child's scale go back
	 * to what it was.
	 */
	public void startDragCell(final UICellInfo cellInfo) {

		final UICellView child = cellInfo.mCellView;
		if (child == null || !child.isVisible()) {
			return;
		}

		if (this.folderIcon != null) {
			UIDragLayer dragLayer = this.folderIcon.getFolderCallback().getDragLayer();
			if (dragLayer != null) {
				dragLayer.prepareForDrag();
			}
		}

		child.setOpacity(1.0f);
		// The grid is the cell's grandparent.
		final UICellLayout layout = (UICellLayout) child.getParentNode().getParentNode();
		layout.prepareChildForDrag(child);

		if (this.dragPreview == null || this.dragPreview.isDisposed()) {

		}
		else {
			this.dragPreview.stopAllActions();
			this.dragPreview.removeFromParent();
			this.dragPreview.dispose();
		}
		this.dragPreview = null;

		if (this.dragFlyingNode == null || this.dragFlyingNode.isDisposed()) {

		}
		else {
			this.dragFlyingNode.stopAllActions();
			this.dragFlyingNode.removeFromParent();
			this.dragFlyingNode.dispose();
		}
		this.dragFlyingNode = null;

		this.dragPreview = this.createDragSnapshot(child);
		float[] to = this.getViewCenter(child);
		// place the preview centred on the child
		this.dragPreview.ignoreAnchorPointForPosition(false);
		this.dragPreview.setAnchorPoint(0.5f, 0.5f);
		this.dragPreview.setPosition(to[0], to[1]);
		this.dragFlyingNode = this.createDragSnapshot(child);
		UIScaleByAction scaleAction = UIScaleByAction.obtain(0.15f, 1.1f);
		final float startScale = child.getScale();
		if (child instanceof ItemNode) {
			child.runAction(UISequenceAction.obtain(scaleAction,
					UIRunnableAction.obtain(new Runnable() {

				@Override
				public void run() {
					// start the drag once the scale-up has finished
					if (child instanceof ItemNode) {
						AbstractFolderView.this.dragPending = false;
						ItemNode cellView = (ItemNode) child;
						if (AbstractFolderView.this.folderIcon != null) {
							UIDragLayer dragLayer = AbstractFolderView.this.folderIcon.getFolderCallback().getDragLayer();
							if (dragLayer != null) {
								dragLayer.startDrag(child, AbstractFolderView.this.dragFlyingNode,
										AbstractFolderView.this, cellView.getItemInfo(), UIDragLayer.DRAG_ACTION_MOVE);
							}
						}
					}
					// Restoring the scale captured before the animation keeps the scale-up from
					// changing the cell's size for good.
					child.setScale(startScale);
				}

			})));
		}
	}

	/**
	 * Makes a render texture of the node. The unread sign is hidden for the shot and its
	 * visibility put back afterwards. A node with an install effect loses it for the shot and then
	 * gets a new effect built by createDefaultIcon.
	 */
	protected UINode createDragSnapshot(UINode view) {
		UIRenderTexture snapshot;
		if (view instanceof UnreadCountSignView) {
			// take the snapshot without the sign
			boolean visible = ((UnreadCountSignView) view).isSignVisible();
			((UnreadCountSignView) view).setSignVisible(false);
			snapshot = new UIRenderTexture(view);
			((UnreadCountSignView) view).setSignVisible(visible);
		}
		else if (view instanceof LauncherIconView) {
			if (((LauncherIconView) view).hasInstallEffect()) {
				((LauncherIconView) view).removeInstallEffect();
				snapshot = new UIRenderTexture(view);
				UINode newInstallSign = this.createDefaultIcon();
				((LauncherIconView) view).addInstallEffect(newInstallSign);
			}
			else {
				snapshot = new UIRenderTexture(view);
			}
		}
		else {
			snapshot = new UIRenderTexture(view);
		}
		return snapshot;
	}

	/**
	 * Removes the item node from the folder. If at most one item is left,
	 * the folder is removed and the remaining item takes its place.
	 */
	public void removeItemFromFolder(UINode moveView) {
		if (moveView != null && moveView instanceof ItemNode) {
			ItemNode moveNode = (ItemNode) moveView;
			final ItemInfo info = moveNode.getItemInfo();
			if (!this.getUserFolderInfo().getContents().contains(info)) {
				return;

			}
			this.getUserFolderInfo().removeItem(moveNode.getItemInfo(), false, false);
		}

		ItemInfo finalItem = null;
		float[] pos = new float[2];
		UserFolderInfo mFolderData = this.getUserFolderInfo();

		// Example: a folder of two loses one, so the one left takes the folder's cell, screen,
		// container and the icon's position.
		if (mFolderData.getContents().size() == 1) {
			finalItem = mFolderData.getContents().get(0);
			finalItem.cellX = mFolderData.cellX;
			finalItem.cellY = mFolderData.cellY;
			finalItem.screen = mFolderData.screen;
			finalItem.container = mFolderData.container;
			// the remaining item takes the position of the folder icon
			pos[0] = this.folderIcon.getX();
			pos[1] = this.folderIcon.getY();
		}
		FolderCallback mCallback = this.folderIcon.getFolderCallback();
		boolean closedFolder = (mFolderData.getContents().size() <= 1);
		if (closedFolder && mCallback != null) {
			mCallback.sendFolderEvent(mFolderData, new Object[0]);
		}

		if (finalItem != null) {
			// Container -100 sends the remaining item to addItemToWorkspace and -101 to
			// addItemToHotseat, each followed by a database insert when a context exists; any
			// other container adds nothing.
			if (mFolderData.container == -100L) {
				if (mCallback != null) {
					mCallback.addItemToWorkspace(finalItem, pos);
					if (Gdx.cntx != null) {
						Context mContext = (Context) Gdx.cntx.getApplicationContext();
						LauncherModel.addItemToDatabase(mContext, finalItem, -100L, finalItem.screen,
								finalItem.cellX, finalItem.cellY, false);
					}
				}
			}
			else if (mFolderData.container == -101L) {
				if (mCallback != null) {
					mCallback.addItemToHotseat(finalItem, pos);
					if (Gdx.cntx != null) {
						Context mContext = (Context) Gdx.cntx.getApplicationContext();
						LauncherModel.addItemToDatabase(mContext, finalItem, -101L, finalItem.screen,
								finalItem.cellX, finalItem.cellY, false);
					}
				}
			}
		}

		// Only a folder that still holds two or more items tells its listeners about the change.
		if (closedFolder) {
			if (mCallback != null) {
				mCallback.setHotseatEditable(true);
			}
		}
		else {
			mFolderData.notifyListeners(false);
		}
	}

	/**
	 * Example: a node that ignores its anchor, at (100,200) with size 80x90, has its centre at
	 * (140,245) in its parent, which is then changed to world space. A node that uses its anchor
	 * is taken at its position. The recycle array is filled and returned when it is given.
	 */
	protected float[] getDragCenter(UINode dragView, float[] recycle) {
		float[] center;
		if (recycle == null) {
			center = new float[2];
		}
		else {
			center = recycle;
		}
		if (dragView.isIgnoreAnchorPointForPosition()) {
			center[0] = dragView.getX() + dragView.getWidth() / 2.0f;
			center[1] = dragView.getY() + dragView.getHeight() / 2.0f;
		}
		else {
			center[0] = dragView.getX();
			center[1] = dragView.getY();
		}
		dragView.getParentNode().convertToWorldSpace(center);
		return center;
	}

	/**
	 * The point must be in this view's space. The scroll view's edges count as outside because the
	 * comparisons are strict.
	 */
	protected boolean isPointInScroll(float[] point) {
		float left = this.scrollView.getX();
		float bottom = this.scrollView.getY();
		float top = bottom + this.scrollView.getHeight();
		float right = left + this.scrollView.getWidth();
		return point[0] > left && point[0] < right && point[1] > bottom && point[1] < top;
	}

	protected int[] findNearestDropArea(int dropX,
			int dropY, int spanX, int spanY, UICellLayout layout, int[] recycle) {
		return layout.findNearestArea(dropX, dropY, spanX, spanY, recycle);
	}

	protected void convertToLayoutSpace(UICellLayout layout, float[] fromCenter) {
		layout.convertToNodeSpace(fromCenter);
	}

	/**
	 * Going back to MODE_INITIAL clears the last hover cell but leaves any scheduled alarm in
	 * place.
	 */
	protected void setDragMode(int mode) {
		if (mode != this.dragMode) {
			if (mode == MODE_INITIAL) {
				this.resetHover(false);
			}
			this.dragMode = mode;
		}
	}

	/**
	 * The old layout undoes its temporary rearrangement before it gets onDragExit. The alarm is
	 * cancelled and the hover cell reset to (-1,-1), which also puts dragMode back to
	 * MODE_INITIAL.
	 */
	protected void setDropTarget(UICellLayout layout) {
		if (this.activeLayout != null) {
			this.activeLayout.revertTempState();
			this.activeLayout.onDragExit();
		}
		this.activeLayout = layout;
		if (this.activeLayout != null) {
			this.activeLayout.onDragEnter();
		}
		this.resetHover(true);
		this.setHoverCell(-1, -1);
	}

	protected void setHoverCell(int x, int y) {
		if (x != this.currentCellX || y != this.currentCellY) {
			this.currentCellX = x;
			this.currentCellY = y;
			this.setDragMode(MODE_INITIAL);
		}
	}

	private void resetHover(boolean cancelAlarm) {
		if (cancelAlarm) {
			this.hoverAlarm.cancel();
		}
		this.lastHoverX = -1;
		this.lastHoverY = -1;
	}

	// Rearranges the cells around the hovered spot once the hover alarm fires
	public class DropLocationAlarmListener implements AlarmTask.AlarmListener {

		float[] dragCenter;
		int minSpanX;
		int minSpanY;
		int spanX;
		int spanY;
		UICellView child;
		UINode dragView;

		public DropLocationAlarmListener(float[] dragViewCenter, int minSpanX, int minSpanY, int spanX, int spanY,
				UINode dragView, UICellView child) {
			super();
			this.dragCenter = dragViewCenter;
			this.minSpanX = minSpanX;
			this.minSpanY = minSpanY;
			this.spanX = spanX;
			this.spanY = spanY;
			this.child = child;
			this.dragView = dragView;
		}

		/**
		 * Records the nearest cell as visited before trying createArea, so even a failed attempt
		 * is not scheduled again for the same cell. Success switches to MODE_ON_ALARM, and failure
		 * makes the grid undo its temporary moves. The preview is then shown with the span that
		 * createArea returned.
		 */
		@Override
		public void onAlarm(AlarmTask alarm) {

			final int[] span = new int[2];

			AbstractFolderView.this.dropCellXY = AbstractFolderView.this.findNearestDropArea(
					(int) AbstractFolderView.this.dragPosition[0], (int) AbstractFolderView.this.dragPosition[1],
					this.spanX, this.spanY, AbstractFolderView.this.cellLayout, AbstractFolderView.this.dropCellXY);

			// DRAGDROP: track that we've visited current region
			AbstractFolderView.this.lastHoverX = AbstractFolderView.this.dropCellXY[0];
			AbstractFolderView.this.lastHoverY = AbstractFolderView.this.dropCellXY[1];
			AbstractFolderView.this.dropCellXY = AbstractFolderView.this.cellLayout.createArea(
					(int) AbstractFolderView.this.dragPosition[0], (int) AbstractFolderView.this.dragPosition[1], this.minSpanX,
					this.minSpanY, this.spanX, this.spanY, this.child, AbstractFolderView.this.dropCellXY, span,
					0);

			// Can create the space at this position
			if (AbstractFolderView.this.dropCellXY[0] >= 0 && AbstractFolderView.this.dropCellXY[1] >= 0) {
				AbstractFolderView.this.setDragMode(MODE_ON_ALARM);
			}
			else {
				// Restore the actual location of childs
				AbstractFolderView.this.cellLayout.revertTempState();
			}
			// Indicate the spot to drag over to
			AbstractFolderView.this.cellLayout.visualizeDropLocation(this.child, AbstractFolderView.this.dragPreview,
					AbstractFolderView.this.dropCellXY[0], AbstractFolderView.this.dropCellXY[1],
					span[0], span[1]);

		}
	}

	/**
	 * Runs on the UI thread and throws if neither title label exists. Example: a height of 800,
	 * labelY 658 and labelHeight 40 give a top margin of 102 for the editor.
	 */
	protected void showRenameDialog() {
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnUIThreadSafely(new Runnable() {

				@Override
				public void run() {
					if (AbstractFolderView.this.titleLabel == null && AbstractFolderView.this.landscapeTitleLabel == null) {
						throw new RuntimeException("rename folder dialog needs mFolderTitle");
					}
					float editTopMargin = AbstractFolderView.this.getHeight() - AbstractFolderView.this.labelY - AbstractFolderView.this.labelHeight;
					if (AbstractFolderView.this.getFolderIcon().getFolderCallback() != null) {
						UserFolderInfo info = AbstractFolderView.this.getUserFolderInfo();
						AbstractFolderView.this.getFolderIcon().getFolderCallback().openFolderNameEditor(info, editTopMargin);
					}
				}
			});
		}
	}

	/**
	 * Same centre rule as getDragCenter, but the result stays in the parent's space.
	 */
	protected float[] getViewCenter(UINode view) {
		float position[] = new float[2];
		if (view.isIgnoreAnchorPointForPosition()) {
			position[0] = view.getX() + view.getWidth() / 2.0f;
			position[1] = view.getY() + view.getHeight() / 2.0f;
		}
		else {
			position[0] = view.getX();
			position[1] = view.getY();
		}
		return position;
	}

	/**
	 * With no texture name an empty sprite is returned. Otherwise the cached texture is reused
	 * while its handle is above zero, and reloaded otherwise.
	 */
	protected UINode createDefaultIcon() {
		UISprite image;
		if (this.iconTextureName == null) {
			image = new UISprite();
		} else {
			// prefer using same texture instance
			if (this.iconTexture == null || this.iconTexture.getTextureObjectHandle() <= 0) {
				ResourceManager mResourceManager = ResourceManager.getInstance();
				this.iconTexture = mResourceManager.getOrLoadTexture(this.iconTextureName);
				if (this.iconTexture != null) {
					return new UISprite(this.iconTexture);
				}
			}
			image = new UISprite(this.iconTexture);
		}
		return image;
	}

	/**
	 * Cells whose grid is missing or disposed are still disposed, and the map is emptied at the
	 * end.
	 */
	public void removeAllCells() {
		synchronized (this.lock) {
			final Collection<ItemNode> cells = this.cellsById.values();
			for (ItemNode n : cells) {
				UICellLayout cellLayout = this.getCellLayout(n);
				if (cellLayout != null && !cellLayout.isDisposed()) {
					n.stopAllActions();
					cellLayout.removeView(n);
				}
				n.dispose();
			}
			this.cellsById.clear();
		}
	}

	/**
	 * Example: width 400, icon width 90 and scale 0.5 give 4 columns, 40 px left over, and a
	 * divisor of 0.5*2+4-1 = 4. That makes a gap of 10 and side padding of 5, and 5+4*90+3*10+5 =
	 * 400. Heights work the same way.
	 */
	protected CellLayoutAttributes computeCellAttrs(float cellPaddingScale, float width,
			float height, float iconSizeX, float iconSizeY) {

		CellLayoutAttributes attr = new CellLayoutAttributes();

		attr.width = (int) width;
		attr.height = (int) height;
		attr.cellCountX = (int) (width / iconSizeX);
		attr.cellCountY = (int) (height / iconSizeY);

		float cellPaddingX = (width - attr.cellCountX * iconSizeX) / (cellPaddingScale * 2.0f + attr.cellCountX - 1.0f);
		float cellPaddingY = (height - attr.cellCountY * iconSizeY) / (cellPaddingScale * 2.0f + attr.cellCountY - 1.0f);

		attr.paddingLeft = attr.paddingRight = (int) (cellPaddingX * cellPaddingScale);
		attr.paddingTop = attr.paddingBottom = (int) (cellPaddingY * cellPaddingScale);
		attr.widthGap = (int) cellPaddingX;
		attr.heightGap = (int) cellPaddingY;

		return attr;
	}

	/**
	 * Like computeCellAttrs, but the counts are given. Example: 4 columns of 90 in a width of 300
	 * need 360, so each cell shrinks to 75, nothing is left over and the gaps become 0.
	 */
	protected CellLayoutAttributes computeFixedCellAttrs(
			float cellPaddingScale,
			float width,
			float height,
			int countX,
			int countY,
			int cellWidth,
			int cellHeight) {

		CellLayoutAttributes attr = new CellLayoutAttributes();

		attr.width = (int) width;
		attr.height = (int) height;
		attr.cellCountX = countX;
		attr.cellCountY = countY;

		// shrink the cells if they do not fit
		if (attr.cellCountX * cellWidth > width) {
			cellWidth = (int) (width / attr.cellCountX);
		}
		if (attr.cellCountY * cellHeight > height) {
			cellHeight = (int) (height / attr.cellCountY);
		}
		attr.cellWidth = cellWidth;
		attr.cellHeight = cellHeight;

		float cellPaddingX = (width - attr.cellCountX * cellWidth) / (cellPaddingScale * 2.0f + attr.cellCountX - 1.0f);
		float cellPaddingY = (height - attr.cellCountY * cellHeight) / (cellPaddingScale * 2.0f + attr.cellCountY - 1.0f);

		attr.paddingLeft = attr.paddingRight = (int) (cellPaddingX * cellPaddingScale);
		attr.paddingTop = attr.paddingBottom = (int) (cellPaddingY * cellPaddingScale);
		attr.widthGap = (int) cellPaddingX;
		attr.heightGap = (int) cellPaddingY;

		return attr;
	}

	/**
	 * Returns the node's grandparent as a grid; a missing parent or a wrong type prints the stack
	 * trace and returns null.
	 */
	protected UICellLayout getCellLayout(UICellView node) {
		UICellLayout cellLayout = null;
		try {
			cellLayout = (UICellLayout) node.getParentNode().getParentNode();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return cellLayout;
	}

	// Refresh the title labels' color and apply the current text style
	public void refreshTitleStyle() {
		IconManager imanager = IconManager.getInstance();
		if (this.titleLabel != null) {
			String oldStyle = this.titleLabel.getFontName();
			String newStyle = imanager.getTextStyle();
			boolean needChangeFontStyle = !oldStyle.equals(newStyle);

			this.titleLabel.setFontFillColor(Color.valueOf("ffffffff"), !needChangeFontStyle);
			if (needChangeFontStyle) {
				this.titleLabel.setFontName(newStyle);
			}
		}

		if (this.landscapeTitleLabel != null) {
			String oldStyle = this.landscapeTitleLabel.getFontName();
			String newStyle = imanager.getTextStyle();
			boolean needChangeFontStyle = !oldStyle.equals(newStyle);

			this.landscapeTitleLabel.setFontFillColor(Color.valueOf("ffffffff"), !needChangeFontStyle);
			if (needChangeFontStyle) {
				this.landscapeTitleLabel.setFontName(newStyle);
			}
		}
	}

	/**
	 * Logs the launch only when the item is non-null and an application context exists.
	 */
	protected void logIconClick(ShortcutItemInfo item, UIView childView) {
		if (item != null) {
			Intent intent = item.intent;

			// log icon click action
			if (Gdx.cntx != null) {
				Context mContext = (Context) Gdx.cntx.getApplicationContext();
				if (mContext != null) {
					StatisticsLogger.launchWithStatistics(mContext, intent, item, 2);
				}
			}
		}
	}

	/**
	 * The target is the cell's centre in world space. The cell is hidden during the 0.3 s
	 * animation and shown again before the caller's runnable runs, and the drag view ends fully
	 * opaque at scale 1.
	 */
	public void animateDropToCell(UINode dragView,
			final UICellView child,
			final Runnable onFinishAnimationRunnable) {

		float duration = 0.3f;
		float[] to = new float[2];

		this.getDragCenter(child, to);

		child.setVisible(false);

		Runnable onCompleteRunnable = new Runnable() {
			@Override
			public void run() {
				child.setVisible(true);
				if (onFinishAnimationRunnable != null) {
					onFinishAnimationRunnable.run();
				}
			}
		};

		this.animateDragView(dragView,
				to[0], to[1],
				1.0f,
				1.0f,
				1.0f,
				onCompleteRunnable,
				duration);

	}

	/**
	 * Runs the fade, scale and move at the same time under the shared ease-out interpolator; the
	 * runnable runs when the action stops.
	 */
	public void animateDragView(
			UINode dragView,
			float x, float y,
			final float endAlpha,
			float endScaleX,
			float endScaleY,
			final Runnable onCompleteRunnable,
			float duration) {

		UIInterpolator interpolator = this.interpolator;
		UIFadeToAction alphaAction = UIFadeToAction.obtain(duration, endAlpha);
		UIScaleToAction scaleAction = UIScaleToAction.obtain(duration, endScaleX, endScaleY);
		UIMoveToAction moveAction = UIMoveToAction.obtain(duration, x, y);
		final UIParallelAction parallelAction = UIParallelAction.obtain(alphaAction, scaleAction, moveAction);
		UIAction action = UIEaseInterpolationAction.obtain(parallelAction, interpolator);
		action.addListener(new UIAction.UIActionAdapter() {

			@Override
			public void onActionStop(UIAction action) {
				if (onCompleteRunnable != null) {
					onCompleteRunnable.run();
				}
			}

		});

		dragView.runAction(action);

	}
}
