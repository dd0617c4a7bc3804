/*
 * Runs a paged workspace of cell-layout pages that hold icons, folders and widgets, with
 * drag-and-drop, an edit mode and wallpaper offsets that follow scrolling. On the first layout
 * pass, loadLayoutConfig merges a theme XML with saved WorkspacePreferences once. Whenever the
 * portrait or landscape size changes, applyLayoutSize turns those values into cell counts, cell
 * sizes and icon and text rectangles. A drag start outside an open folder zooms the pages out,
 * draws backboard sprites and appends a spare empty page; zoomIn, exitEditMode, drag end and drop
 * completion restore spacing, origin and the saved transition effect, and remove the spare page
 * while it is still empty. addFolder, addDashItem, addShortcut with screen -1 and addAppItem
 * without a usable saved spot share one rule: findEmptyCell picks the next cell on the last page,
 * a page is appended while below mMaxPageCount, and once cell (mCellCountX - 1, 0) of page
 * mMaxPageCount - 1 is reached, new items go into a folder there.
 */
package com.milarix.launcher.views.workspace;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.ResolveShortcutInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ComponentItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.launcher.views.dashfolder.DashFolderUtils;
import com.milarix.launcher.views.relatedapp.RelatedAppManager;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.utils.ToastHelper;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIDelayTimeAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIRenderTexture;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.views.dashbox.DashBoxProgressView;
import com.milarix.launcher.views.dashfolder.DashFolderIcon;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.droptarget.DropTargetPrefs;
import com.milarix.launcher.views.gamefolder.GameFolderIconView;
import com.milarix.launcher.views.iconsign.folder.UnreadSignFolderVariant;
import com.milarix.launcher.views.draglayer.ScrollDragLayer;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.utils.ItemInfoPrefs;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.droptarget.AbsDropTarget;
import com.milarix.launcherframework.views.folder.AnimatedFolderBackground;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.launcherframework.views.hotseat.BaseHotseat;
import com.milarix.launcherframework.views.iconsign.UnreadCountSignView;
import com.milarix.launcherframework.views.plugins.widget.WidgetManager;
import com.milarix.launcherframework.views.plugins.widget.WidgetView;
import com.milarix.launcherframework.views.widget.Activatable;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;
import com.milarix.launcherframework.views.workspace.WorkspaceCallbacks;
import com.milarix.launcherframework.views.workspace.WorkspaceCellLayout;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.launcherframework.wallpaper.WallpaperController;

import java.util.ArrayList;
import java.util.Iterator;

public class LiveWorkspace extends WorkspaceListener {

	/**
	 * Cached group of per-cell sprites built by createAddBackground. Pages receive clones of it,
	 * never the node itself, and clearAddBackground drops it on every layout pass so it is rebuilt
	 * with the new cell positions.
	 */
	private UINode addBackground = null;
	/**
	 * While null, createAddBackground returns null and every branch that would attach an
	 * add-background clone to a page is skipped.
	 */
	private TextureRegion addBackgroundTexture = null;

	/**
	 * Parsed theme element. Being non-null is the guard that makes loadLayoutConfig return at
	 * once, so the theme and preferences are read only on the first layout pass of this instance.
	 */
	private XmlReader.Element layoutTheme = null;
	/**
	 * Vertical origin values saved by the layout passes; exitEditMode restores the origin from
	 * these after enterEditMode has moved it to the full height.
	 */
	private float portraitOriginY;
	private float landscapeOriginY;
	private float portraitCenterY;
	private float landscapeCenterY;

	/**
	 * Texture name taken from the theme attribute "panel_focus". While it is null,
	 * updateBackboards, showBackboards and the focus methods add no backboard sprites;
	 * hideBackboards still removes any that exist.
	 */
	private String backboardName;
	/**
	 * Node name of the single backboard sprite on a page; each method looks it up with
	 * getChildByName before creating one, so a page does not receive a second backboard.
	 */
	private final String backboardPrefix = "backboard_prefix_";
	/**
	 * Node name given to the add-background clone attached to a page, used later to find and
	 * remove it.
	 */
	private final String backboardAddName = "backboard_add";
	/**
	 * Texture name from the theme attribute "new_install"; while null, createNewInstallEffect
	 * returns an empty sprite.
	 */
	private String newInstallName;

	/**
	 * The spare page made by addEmptyPage. refreshPages tries to remove it and forgets it once it
	 * holds items, so it then counts as an ordinary page.
	 */
	private DashCellLayout emptyPage = null;
	/**
	 * Textures cached across calls; each user fetches them again from ResourceManager when the
	 * cached object is null or its handle is not positive.
	 */
	private Texture backboardTexture = null;
	private Texture newInstallTexture = null;

	/**
	 * While true, drag start skips zoom-out and the spare page, and drop, drop completion and drag
	 * end leave the transition effect and the page set as they are.
	 */
	private boolean transitionLocked = false;
	/**
	 * One-shot flag for updateTransition: set when progress passes the threshold and cleared right
	 * after the show or hide call it triggers.
	 */
	private boolean backboardFocused;
	/**
	 * Read through isZoomedIn and isZoomedOut. zoomOut and onDragEnd set it true; zoomIn sets it
	 * false at the start of its animation, not when the animation ends.
	 */
	private boolean zoomedOut;
	/**
	 * Extra page spacing for edit mode: 35 after enterEditMode, 0 after exitEditMode or zoomIn.
	 * onPageOffset and wrapOffset add it to the portrait width to get the page stride. zoomOut
	 * sets its own spacing without changing this field.
	 */
	private float pageSpacingOffset = 0;

	/**
	 * Only forwards the callbacks; layout values, theme data and textures are filled in lazily by
	 * the first layout pass and the first drag.
	 */
	public LiveWorkspace(WorkspaceCallbacks workspaceCallback, FolderCallback folderCallback, Activatable appWidgetCallback, PluginHost pluginCallback) {
		super(workspaceCallback, folderCallback, appWidgetCallback, pluginCallback);
	}

	/**
	 * Builds the badge node for a newly installed item. With no theme name it returns an empty
	 * sprite. It reuses the cached texture while its handle is positive and otherwise asks
	 * ResourceManager to load it and caches the result. Both remaining returns wrap whatever the
	 * load produced, so the caller always gets a UISprite.
	 */
	@Override
	public UINode createNewInstallEffect() {

		if (newInstallName == null) {
			return new UISprite();
		}

		if (newInstallTexture != null && newInstallTexture.getTextureObjectHandle() > 0) {
			return new UISprite(newInstallTexture);
		}
		ResourceManager resourceManager = ResourceManager.getInstance();
		newInstallTexture = resourceManager.getOrLoadTexture(newInstallName);
		if (newInstallTexture != null) {
			return new UISprite(newInstallTexture);
		}
		return new UISprite(newInstallTexture);
	}

	/**
	 * When the workspace is visible and scrolling is allowed, targets the page to the left. The
	 * switch to transition effect 0 and the 0.55 second snap happen only during a drag, so edge
	 * scrolling while dragging always uses the same effect; restoreTransitionEffect later puts the
	 * saved effect back.
	 */
	@Override
	public void onScrollLeft() {
		if ((super.isVisibleFromRoot()) && (isScrollAllowed())) {
			if (mCurrentPage >= 0) {
				mNextPage = mCurrentPage - 1;
				if (mDragLayer.isDragging()) {
					setTransitionEffect(0);
					initTransitionEffect(getTransitionEffect());
					snapToPage(mNextPage, 0.55f);
				}
			}
		}
	}

	/**
	 * Mirror of onScrollLeft toward the next page: only a drag in progress triggers the snap with
	 * transition effect 0.
	 */
	@Override
	public void onScrollRight() {
		if ((super.isVisibleFromRoot()) && (isScrollAllowed())) {
			if (mCurrentPage < getPageCount()) {
				mNextPage = mCurrentPage + 1;
				if (mDragLayer.isDragging()) {
					setTransitionEffect(0);
					initTransitionEffect(getTransitionEffect());
					snapToPage(mNextPage, 0.55f);
				}
			}
		}
	}

	/**
	 * After the superclass removes the nodes, empty screens are pruned only when more than one
	 * page exists, so a single remaining page is never removed here.
	 */
	@Override
	protected void removeItems(ArrayList<UINode> removes) {
		super.removeItems(removes);

		if (getPageCount() > 1) {
			removeEmptyScreens();
		}
	}

	/**
	 * Finishes a drag that started on this workspace. A failed, refused or cancelled drop puts the
	 * dragged view back on its old page, or disposes it when that page is gone. A successful drop
	 * elsewhere removes the original node. Afterwards the drop state is finished, the transition
	 * effect is restored unless locked, and empty screens may be pruned.
	 */
	@Override
	public void onDropCompleted(UIDropTarget target, UIDragObject dragObject, boolean isFlingToDelete, boolean success) {
		// A target that is an AbsDropTarget can refuse the drop even when success is true;
		// together with success this decides whether the dragged cell must leave its old place.
		boolean cellOk = true;
		if ((target instanceof AbsDropTarget) && (((AbsDropTarget) target).isDropAccepted() == false)) {
			cellOk = false;
		}

		// The callback's drag state and drop-target bar are closed before any views are moved back
		// or removed.
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.onDragEnd();
			mWorkspaceCallback.hideDropTarget(true);
		}

		boolean needRemoveDragCell = success && cellOk ? true : false;
		UICellView dragCellView = null;

		// Failed, refused or cancelled: the dragged node goes back to the page named by
		// info.screen.
		if (target == null || needRemoveDragCell == false || dragObject.mCancelled) {
			if ((dragObject.mDragInfo != null) && (dragObject.mDragInfo instanceof ItemInfo)) {
				ItemInfo info = (ItemInfo) dragObject.mDragInfo;
				UICellLayout cellLayout = (UICellLayout) getPageAt(info.screen);
				if (cellLayout != null) {
					cellLayout.onDropChild(dragObject.mDragNode);
					if ((dragObject.mDragNode != null) && (dragObject.mDragNode instanceof UICellView)) {
						dragCellView = (UICellView) dragObject.mDragNode;
						// onDropChild returns the node to the layout; re-marking its cells means
						// later searches such as findCellForSpan treat them as taken again.
						cellLayout.markCellsAsOccupiedForView(dragCellView);
						dragObject.mDragNode.setVisible(true);
					}
				} else if ((dragObject.mDragNode != null) && (dragObject.mDragNode instanceof UICellView)) {
					dragCellView = (UICellView) dragObject.mDragNode;
					UICellLayout dragNodeCellLayout = getParentCellLayout(dragCellView);
					if (dragNodeCellLayout != null) {
						dragNodeCellLayout.removeView(dragCellView);
					} else {
						dragCellView.removeFromParent();
					}

					dragCellView.dispose();
					// Cleared so the user-object reset below is skipped for a disposed view.
					dragCellView = null;
				}
			}
		} else if ((target != this) || ((dragObject.mDragInfo != null) && (dragObject.mDragInfo instanceof ItemInfo)
				&& ((ItemInfo) dragObject.mDragInfo).container != -100L)) {
			// A successful drop onto another target, or onto this workspace for an item whose
			// container is not -100L, removes the original drag node here.
			removeDragNode(dragObject.mDragNode);
		}

		// Only a view that was put back on its page reaches this line with a non-null value.
		if (dragCellView != null)
			dragCellView.setUserObject(null);

		finishDrop();

		if (transitionLocked == false) {
			restoreTransitionEffect();
		}

		// Empty screens are pruned only after a successful drop that started here. Drops onto a
		// BaseHotseat or an AbsDropTarget need more than two pages, and a drop onto the workspace
		// itself needs two or more. For example, with exactly two pages a drop onto the hotseat
		// prunes nothing, while a drop back onto the workspace does.
		if (((dragObject.mDragSource == this) && (needRemoveDragCell == true))) {
			if ((target instanceof BaseHotseat) && (getPageCount() > 2)) {
				removeEmptyScreens();
			} else if (((target instanceof AbsDropTarget) && (getPageCount() > 2))
					|| (target == this && getPageCount() >= 2)) {
				removeEmptyScreens();
			}
		}

	}

	@Override
	public void onDragStart(UIDragSource source, UINode node, Object info, int dragAction) {
		super.onDragStart(source, node, info, dragAction);
		// Zooming out and adding the spare page are skipped while the callback reports an open
		// folder, or while a transition holds transitionLocked.
		if ((mWorkspaceCallback == null || !mWorkspaceCallback.isFolderOpened()) && !transitionLocked) {
			zoomOut();
			// Adds a spare page only when the page limit allows and hasEmptyPage finds none, so
			// the dragged item has an empty page to land on.
			ensureEmptyPage();
		}
	}

	/**
	 * Marks the workspace as zoomed out before the superclass runs. Unless locked, refreshPages
	 * then removes the spare page if it stayed empty and recomputes the page count.
	 */
	@Override
	public void onDragEnd() {
		zoomedOut = true;
		super.onDragEnd();
		if (!transitionLocked) {
			refreshPages();
		}
	}

	/**
	 * Handles a drop onto this workspace only while it is visible from the root. The drop layout
	 * is read into a local before restoreTransitionEffect runs. Items dragged from another source
	 * go through dropExternalItem and items dragged from this workspace through dropInternalItem.
	 */
	@Override
	public void onDrop(UIDragObject dragObject) {
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.onDragEnd();
		}
		if (super.isVisibleFromRoot()) {
			DashCellLayout dropTargetLayout = mDropTargetLayout;
			if (!transitionLocked) {
				restoreTransitionEffect();
			}
			if (dragObject.mDragSource != this) {
				dropExternalItem(dragObject.mDragInfo, dropTargetLayout, dragObject);
			} else {
				dropInternalItem(dragObject.mDragInfo, dropTargetLayout, dragObject);
			}
		}
	}

	/**
	 * Besides the superclass cancel, clears the pending scroll runnable when the drag layer is a
	 * ScrollDragLayer.
	 */
	@Override
	protected void cancelScroll() {
		super.cancelScroll();
		if (mDragLayer instanceof ScrollDragLayer) {
			((ScrollDragLayer) mDragLayer).clearScrollRunnable();
		}
	}

	/**
	 * Resource array listing the transition effects offered for this workspace.
	 */
	@Override
	protected int getEffectsArrayId() {
		return R.array.mi_workspace_effects_preference;
	}

	/**
	 * Falls back to effect id 4 when no context is available; otherwise the id comes from the
	 * framework integer resource workspace_default_effect_id.
	 */
	@Override
	protected int getDefaultEffectId() {
		int defaultEffectID = 4;
		if (Gdx.cntx != null)
			defaultEffectID = ((Context) (Gdx.cntx.getApplicationContext())).getResources().getInteger(com.milarix.launcherframework.R.integer.workspace_default_effect_id);
		return defaultEffectID;
	}

	/**
	 * Snapshots a node into a render texture for the drag outline. Unread badges are hidden for
	 * the capture and shown again afterwards, and an icon's install effect is removed before the
	 * capture and replaced by a freshly created one. The restore must follow the capture, or the
	 * badge or effect would be missing from the view itself.
	 */
	@Override
	protected UINode createDragOutline(UINode v) {
		if (v instanceof UnreadCountSignView) {
			((UnreadCountSignView) v).setSignVisible(false);
			UIRenderTexture renderTexture = new UIRenderTexture(v);
			((UnreadCountSignView) v).setSignVisible(true);
			return renderTexture;
		} else if (v instanceof UnreadSignFolderVariant) {
			((UnreadSignFolderVariant) v).setSignVisible(false);
			UIRenderTexture renderTexture = new UIRenderTexture(v);
			((UnreadSignFolderVariant) v).setSignVisible(true);
			return renderTexture;
		} else if (v instanceof LauncherIconView) {
			if (((LauncherIconView) v).hasInstallEffect()) {
				((LauncherIconView) v).removeInstallEffect();
				UIRenderTexture renderTexture = new UIRenderTexture(v);

				// A new effect node is created instead of re-adding the one that was removed.
				UINode newInstallEffect = createNewInstallEffect();
				((LauncherIconView) v).addInstallEffect(newInstallEffect);
				return renderTexture;
			} else {
				return new UIRenderTexture(v);
			}
		} else {
			return new UIRenderTexture(v);
		}
	}

	/**
	 * While pages are spaced apart (zoomed out or in edit mode), only x is converted to world
	 * space before the superclass hit test; y is passed unchanged in both branches.
	 */
	@Override
	public UIView hitSelf(float x, float y, boolean touchable) {		
		if(getPageSpacing() > 0)
		{
			float[] xy = {x, y};
			convertToWorldSpace(xy);
			return super.hitSelf(xy[0], y, touchable);
		}
		return super.hitSelf(x, y, touchable);
	}
	
	/**
	 * Lays the workspace out for portrait. Icon sizes come from the callback (80 when absent) and
	 * the status bar height from SystemBarSettings. Cell geometry is recomputed only when the
	 * portrait size changed. Any exception is printed and swallowed, so a failure part way leaves
	 * the layout only partly applied.
	 */
	@Override
	protected void layoutPortrait(int width, int height) {
		Context context = null;
		if (Gdx.cntx != null)
			context = (Context) (Gdx.cntx.getApplicationContext());

		int iconWidth = 80;
		try {
			if (mWorkspaceCallback != null)
				iconWidth = mWorkspaceCallback.getIconWidth();
			int iconHeight = 80;
			if (mWorkspaceCallback != null)
				iconHeight = mWorkspaceCallback.getIconHeight();

			int statusbarHeight = 0;
			if (context != null) {
				statusbarHeight = SystemBarSettings.getStatusBarHeight(context, Build.VERSION_CODES.KITKAT);
			}

			// Reads the theme and preferences only on the first call; later calls return at once
			// because layoutTheme is set.
			loadLayoutConfig(context, iconWidth, iconHeight);

			if ((mPortraitWidth != width) || (mPortraitHeight != height)) {
				mPortraitWidth = width;
				mPortraitHeight = height;
				// The landscape size still holds -1 before the first landscape pass, so it is
				// seeded with the swapped portrait size: a first portrait pass at 1080x1920 sets
				// landscape to 1920x1080, letting applyLayoutSize compute both orientations at
				// once.
				if (mLandscapeWidth == -1) {
					mLandscapeWidth = mPortraitHeight;
				}
				if (mLandscapeHeight == -1) {
					mLandscapeHeight = mPortraitWidth;
				}

				applyLayoutSize(context, iconWidth, iconHeight, statusbarHeight);
			}

			// The workspace area excludes the margins and the status bar. Example: width 1080 with
			// left and right margins 20 gives 1040; height 1920 with top 100, bottom 200 and
			// status bar 60 gives 1560.
			float totalWidth = width - mMarginRight - mMarginLeft;
			float totalHeight = height - mMarginBottom - mMarginTop - statusbarHeight;

			setPosition(mMarginLeft, mMarginBottom);
			setSize(totalWidth, totalHeight);
			portraitOriginY = 0.0f;
			// Stored so exitEditMode can restore the vertical origin after enterEditMode moves it.
			portraitCenterY = totalHeight / 2;
			setCenterY(portraitCenterY);
			setOriginY(portraitOriginY);

			// Centre and origin sit at the middle of the area between the margins: with left 20
			// and right 20 on width 1080, x = 20 + 1040 / 2 = 540.
			setCenterX(mMarginLeft + (width - mMarginRight - mMarginLeft) / 2);
			setOriginX(mMarginLeft + (width - mMarginRight - mMarginLeft) / 2);

			relayoutPages(mDefaultScreen);
			// Cell positions may have changed, so the cached add-background group is discarded and
			// rebuilt when next needed.
			clearAddBackground();

			setClippingToBounds(true);
			// The clip rectangle covers the full given width and height; the landscape pass
			// subtracts the right margin from its width.
			setClippingRect(0, 0, width, height);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Landscape counterpart of layoutPortrait. It seeds the portrait size with the swapped
	 * landscape size when portrait is still -1 and uses the landscape margins. Unlike the portrait
	 * pass, its clip width excludes the right margin.
	 */
	@Override
	protected void layoutLandscape(int width, int height) {
		Context context = null;
		if (Gdx.cntx != null)
			context = (Context) (Gdx.cntx.getApplicationContext());

		int iconWidth = 80;
		try {
			if (mWorkspaceCallback != null)
				iconWidth = mWorkspaceCallback.getIconWidth();
			int iconHeight = 80;
			if (mWorkspaceCallback != null)
				iconHeight = mWorkspaceCallback.getIconHeight();
			int statusbarHeight = 0;
			if (context != null) {
				statusbarHeight = SystemBarSettings.getStatusBarHeight(context, Build.VERSION_CODES.KITKAT);
			}

			loadLayoutConfig(context, iconWidth, iconHeight);

			if ((mLandscapeWidth != width) || (mLandscapeHeight != height)) {
				mLandscapeWidth = width;
				mLandscapeHeight = height;
				if (mPortraitWidth == -1) {
					mPortraitWidth = mLandscapeHeight;
				}
				if (mPortraitHeight == -1) {
					mPortraitHeight = mLandscapeWidth;
				}

				applyLayoutSize(context, iconWidth, iconHeight, statusbarHeight);
			}

			float totalWidth = width - mLandscapeMarginRight - mLandscapeMarginLeft;
			float totalHeight = height - mLandscapeMarginBottom - mLandscapeMarginTop - statusbarHeight;

			setPosition(mLandscapeMarginLeft, mLandscapeMarginBottom);
			setSize(totalWidth, totalHeight);
			landscapeOriginY = 0.0f;
			landscapeCenterY = totalHeight / 2;
			setCenterY(landscapeCenterY);
			setOriginY(landscapeOriginY);
			setCenterX(mLandscapeMarginLeft + (width - mLandscapeMarginRight - mLandscapeMarginLeft) / 2);
			setOriginX(mLandscapeMarginLeft + (width - mLandscapeMarginRight - mLandscapeMarginLeft) / 2);
			relayoutPages(mDefaultScreen);
			clearAddBackground();

			setClippingToBounds(true);
			setClippingRect(0, 0, width - mLandscapeMarginRight, height);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs only when the superclass consumed the scroll-area entry. The backboard state moves with
	 * the focus: the current page loses its add-background clone and the neighbour gets a
	 * backboard and, when available, an add-background clone.
	 */
	@Override
	public boolean onEnterScrollArea(float x, float y, int direction) {
		boolean consumed = super.onEnterScrollArea(x, y, direction);
		if (consumed) {
			int focusIndex;
			// SCROLL_LEFT focuses the previous page and SCROLL_RIGHT the next. At the first or last
			// page the focus does not change.
			if ((direction == UIDragLayer.SCROLL_LEFT) && (mCurrentPage > 0)) {
				focusIndex = mCurrentPage - 1;
				hideFocusBackboard(mCurrentPage);
				showFocusBackboard(focusIndex);
			} else if ((direction == UIDragLayer.SCROLL_RIGHT) && (mCurrentPage < (this.getPageCount() - 1))) {
				focusIndex = mCurrentPage + 1;
				hideFocusBackboard(mCurrentPage);
				showFocusBackboard(focusIndex);
			}
		}
		return consumed;
	}

	/**
	 * After the drag leaves the scroll area, updateBackboards re-syncs the add-background clone
	 * with the current page, provided the superclass reported a change.
	 */
	@Override
	public boolean onExitScrollArea() {
		boolean result = super.onExitScrollArea();

		if (result) {
			updateBackboards();
		}
		return result;
	}

	/**
	 * Hands the page control to the callback while pages move.
	 */
	@Override
	public void onPageBeginMoving(UIPageControl pageControl) {
		if (mWorkspaceCallback != null)
			mWorkspaceCallback.attachPageControl(pageControl);
	}

	/**
	 * The superclass end-of-move handling runs only when pages have no spacing, that is, outside
	 * zoom-out and edit mode.
	 */
	@Override
	public void onPageEndMoving(UIPageControl pageControl) {
		if (mWorkspaceCallback != null)
			mWorkspaceCallback.detachPageControl(pageControl);
		if (getPageSpacing() == 0)
			super.onPageEndMoving(pageControl);
	}

	/**
	 * Converts the scroll position into wallpaper offsets. Nothing happens with a single page. The
	 * position is wrapped into (-width of all pages, 0]. Example with three pages 1080 wide and no
	 * spacing: offset -1620 gives page index 1, fraction (-1620 + 1080) / 1080 = -0.5, and value
	 * (1 - (-0.5)) / 2 = 0.75, with step 1 / 2 = 0.5 per page.
	 */
	@Override
	public void onPageOffset(UIPageControl pageControl) {
		if (mWorkspaceCallback != null)
			mWorkspaceCallback.refreshPageControl(pageControl);

		if (this.getPageCount() != 1) {
			// 滚动位置
			float offset = wrapOffset(mVertical ? getOffsetY() : getOffsetX());
			int totalOffset = getPageCount() - 1;
			// 页面宽
			float screenW = mPortraitWidth + pageSpacingOffset;
			// 当前页序数
			int mCurrentPage = (int) Math.abs(offset / screenW);
			// 当前页内的偏移百分比
			offset = (offset + mCurrentPage * screenW) / screenW;

			float offsetValue = 0;

			// 第一页
			if (mCurrentPage == 0 && offset > 0) {
				offsetValue = offset;
			} else if (mCurrentPage == getPageCount() - 1 && offset < 0) {
				// 最后一页
				offsetValue = offset + 1;
			} else {
				offsetValue = (mCurrentPage - offset) / (float) totalOffset;
			}

			// Offsets are sent only while the callback has a window token.
			IBinder token = mWorkspaceCallback.getWindowToken();
			if (token != null) {
				float stepX = 0;
				if (totalOffset > 0) {
					stepX = 1.0f / totalOffset;
				}
				mWallpaperManager.setOffsetSteps(stepX, 0.0f);
				mWallpaperManager.setOffsets(token, offsetValue, 0.0f);
			}
		}
	}

	/**
	 * Refreshes the backboards when pages are spaced, and asks RelatedAppManager, when an instance
	 * exists, to refresh on every page switch.
	 */
	@Override
	public void onPageSwitch(UIPageControl pageControl, int index) {
		super.onPageSwitch(pageControl, index);
		if (super.getPageSpacing() > 0)
			updateBackboards();

		RelatedAppManager relatedMgr = RelatedAppManager.getInstance();
		if (relatedMgr != null) {
			relatedMgr.refresh();
		}
	}

	/**
	 * Keeps the backboard add-background clone on the new page while pages are spaced apart.
	 */
	@Override
	public void onPageChanged(UIPageControl pageControl, int index) {
		super.onPageChanged(pageControl, index);

		if (super.getPageSpacing() > 0)
			updateBackboards();
	}

	/**
	 * While the callback closes an open config center every touch is swallowed. Down and drag also
	 * cancel touch focus held elsewhere, so no scroll or click starts.
	 */
	@Override
	public boolean onTouchDown(UIView view, UIInputEvent event) {
		boolean consumed = false;
		if (mWorkspaceCallback != null && mWorkspaceCallback.closeConfigCenterIfOpen()) {
			cancelOtherTouchFocus(null);
			consumed = true;
		} else {
			consumed = super.onTouchDown(view, event);
		}
		return consumed;
	}

	/**
	 * When closeConfigCenterIfOpen reports that it acted, the cancel is not forwarded to the
	 * superclass; the check is repeated on every touch event.
	 */
	@Override
	public void onTouchCancelled(UIView view, UIInputEvent event) {
		if (mWorkspaceCallback == null || !mWorkspaceCallback.closeConfigCenterIfOpen()) {
			super.onTouchCancelled(view, event);
		}
	}

	/**
	 * Same pattern as onTouchDown: while a config center is being closed, the drag is not
	 * forwarded and touch focus held elsewhere is cancelled.
	 */
	@Override
	public void onTouchDragged(UIView view, UIInputEvent event) {
		if (mWorkspaceCallback != null && mWorkspaceCallback.closeConfigCenterIfOpen()) {
			cancelOtherTouchFocus(null);
		} else {
			super.onTouchDragged(view, event);
		}
	}

	/**
	 * The release is forwarded only when no config center was closed by this event.
	 */
	@Override
	public void onTouchUp(UIView view, UIInputEvent event) {
		if (mWorkspaceCallback == null || !mWorkspaceCallback.closeConfigCenterIfOpen()) {
			super.onTouchUp(view, event);
		}
	}

	/**
	 * Only queries the callback's isBusy state; no other action follows a click on empty space.
	 */
	@Override
	protected void onClickInEmpty() {
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.isBusy();
		}
	}

	/**
	 * Logs the event and queries the callback's isAnimating state; nothing else is done here.
	 */
	@Override
	protected void onLongClickInEmpty() {
		if (mWorkspaceCallback != null) {
			Log.d("Workspace", "onLongClickInEmpty");
			mWorkspaceCallback.isAnimating();
		}
	}

	/**
	 * Cell size follows the current orientation. Item type 1020 gets a GameFolderIconView and
	 * every other type an UnreadSignFolderVariant. Both receive the portrait and landscape icon
	 * and text geometry.
	 */
	@Override
	public BaseFolderView createFolderIcon(UserFolderInfo info) {
		int orientation = ScreenOrientation.getScreenOrientation();
		boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
		int cellWidth = isPortrait ? mCellWidth : mLandscapeCellWidth;
		int cellHeight = isPortrait ? mCellHeight : mLandscapeCellHeight;

		BaseFolderView folderIcon = null;

		switch (info.itemType) {
		case 1020:
			folderIcon = new GameFolderIconView(mFolderCallback, info, cellWidth, cellHeight, mIconTextWidth, mIconTextHeight,
					mIconRect, mTextRect, mTextSize, mLandscapeIconTextWidth, mLandscapeIconTextHeight,
					mLandscapeIconRect, mLandscapeTextRect, mLandscapeTextSize, getFont());
			break;
		default:
			folderIcon = new UnreadSignFolderVariant(mFolderCallback, info, cellWidth, cellHeight, mIconTextWidth, mIconTextHeight,
					mIconRect, mTextRect, mTextSize, mLandscapeIconTextWidth, mLandscapeIconTextHeight,
					mLandscapeIconRect, mLandscapeTextRect, mLandscapeTextSize, getFont());
			break;
		}

		return folderIcon;
	}

	/**
	 * Builds the view for a shortcut, or returns null without a callback. The name passed to the
	 * special and app view factories is the intent string, replaced by the component string when a
	 * component exists. Candidates in order: DashBoxProgressView for DashItemInfo, DashFolderIcon
	 * for DashFolderInfo (checked second, so it wins if both apply), then createSpecialIconView,
	 * createAppIconView and finally a plain LauncherIconView.
	 */
	@Override
	protected ItemNode createShortcut(ShortcutItemInfo iteminfo) {
		if (mWorkspaceCallback == null)
			return null;

		String name = LauncherUtils.intentToString(iteminfo.intent);
		ComponentName cn = iteminfo.getComponent();
		if (cn != null) {
			name = cn.toString();
		}

		int orientation = ScreenOrientation.getScreenOrientation();
		boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

		int cellWidth = isPortrait ? mCellWidth : mLandscapeCellWidth;
		int cellHeightValue = isPortrait ? mCellHeight : mLandscapeCellHeight;

		ItemNode itemView = null;
		if (iteminfo instanceof DashItemInfo) {
			itemView = new DashBoxProgressView(iteminfo.title.toString(), isPortrait, cellWidth, cellHeightValue,
					mIconTextWidth, mIconTextHeight, mIconRect, mTextRect, mTextSize, mLandscapeIconTextWidth,
					mLandscapeIconTextHeight, mLandscapeIconRect, mLandscapeTextRect, mLandscapeTextSize, getFont());
		}
		
		if (iteminfo instanceof DashFolderInfo) {
			itemView = new DashFolderIcon(iteminfo.title.toString(), isPortrait, cellWidth, cellHeightValue,
					mIconTextWidth, mIconTextHeight, mIconRect, mTextRect, mTextSize, mLandscapeIconTextWidth,
					mLandscapeIconTextHeight, mLandscapeIconRect, mLandscapeTextRect, mLandscapeTextSize, getFont());
		}
		
		if (itemView == null) {
			itemView = createSpecialIconView(iteminfo, name);
		}

		if (itemView == null) {
			itemView = createAppIconView(iteminfo, name);
		}

		if (itemView == null) {
			itemView = new LauncherIconView(iteminfo.title.toString(), isPortrait, cellWidth, 
					cellHeightValue, mIconTextWidth, mIconTextHeight, mIconRect, mTextRect, mTextSize,
					mLandscapeIconTextWidth, mLandscapeIconTextHeight, mLandscapeIconRect, mLandscapeTextRect,
					mLandscapeTextSize, getFont());
		}

		// The item info is set on every view, whichever branch built it.
		itemView.setItemInfo(iteminfo);

        Context context = null;
        if (Gdx.cntx != null)
            context = (Context) (Gdx.cntx.getApplicationContext());
        
		final String pkg = "com.android.stk";
		// The install badge is never added for the com.android.stk package. Otherwise it is added
		// for items flagged newInstalled when a context exists, or for components that LauncherConfig
		// still marks as newly installed.
		if ((iteminfo.intent.getComponent() == null || !pkg.equals(iteminfo.intent.getComponent().getPackageName()))
                && ((context != null && iteminfo.newInstalled) ||
                (iteminfo.intent != null && iteminfo.intent.getComponent() != null && LauncherConfig.isNewInstalled(context, iteminfo.intent.getComponent().flattenToString())))) {
			UINode newInstallEffect = createNewInstallEffect();

			// Only LauncherIconView nodes receive the badge; for other view types the created
			// effect node is not attached.
			if (itemView instanceof LauncherIconView) {
				((LauncherIconView) itemView).addInstallEffect(newInstallEffect);
			}
		}
        
        return itemView;
    }

    /**
     * Delegates to IconSignManager with the cell size for the current orientation and both sets of
     * icon and text geometry.
     */
    @Override
    protected LauncherIconView createAppIconView(ShortcutItemInfo itemInfo, String name) {
        int orientation = ScreenOrientation.getScreenOrientation();
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        int cellWidth = isPortrait ? mCellWidth : mLandscapeCellWidth;
        int cellHeight = isPortrait ? mCellHeight : mLandscapeCellHeight;

        return IconSignManager.getInstance().createAppIconView(name, isPortrait, itemInfo, 
                cellWidth, cellHeight, mIconTextWidth, mIconTextHeight, mIconRect, mTextRect, mTextSize,
                mLandscapeIconTextWidth, mLandscapeIconTextHeight, mLandscapeIconRect, mLandscapeTextRect,
                mLandscapeTextSize, getFont());
    }

	/**
	 * The folder background is created once; later calls with other bounds keep the first one.
	 */
	@Override
	protected void createFolderBackground(UINode parentNode, float x, float y, float width, float height) {
		if (mFolderBackground == null) {
			mFolderBackground = new AnimatedFolderBackground(parentNode, x,
					y, width, height);
		}
	}

	/**
	 * Acts only while zoomed in. Shows backboards, sets page spacing to width / 32 and shifts
	 * centre and origin left by the same amount, keeps the clamped current page, and scales the
	 * workspace over 0.2 seconds. In portrait the scale leaves room for the drop-target bar:
	 * height 1560 with a bar of 156 gives (1560 - 156) / 1560 = 0.9; landscape, or portrait
	 * without a context, uses 0.75.
	 */
	@Override
	public void zoomOut() {
		int orientation = ScreenOrientation.getScreenOrientation();
		if (isZoomedIn()) {
			showBackboards();
			// Example: width 1040 gives spacing 32.5, and centre and origin move 32.5 to the left.
			super.setPageSpacing(getWidth() / 32);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setCenterX(mMarginLeft + (getWidth() - mMarginRight - mMarginLeft) / 2 - getWidth() / 32);
				setOriginX(mMarginLeft + (getWidth() - mMarginRight - mMarginLeft) / 2 - getWidth() / 32);
			} else {
				setCenterX(mLandscapeMarginLeft + (getWidth() - mLandscapeMarginRight - mLandscapeMarginLeft) / 2 - getWidth() / 32);
				setOriginX(mLandscapeMarginLeft + (getWidth() - mLandscapeMarginRight - mLandscapeMarginLeft) / 2 - getWidth() / 32);
			}
			// The page index is clamped to [0, pageCount - 1] and re-applied so the scroll stays
			// on the same page after the spacing change.
			int currentPage = getCurrentPage();
			if (currentPage < 0) {
				currentPage = 0;
			}
			if (currentPage >= getPageCount()) {
				currentPage = getPageCount() - 1;
			}
			setInitialPage(currentPage);
			float scaleValue = 0.75f;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Anchor y 0.2 sets the point the portrait scaling is anchored to.
				setAnchorPointY(0.2f);
				Context context = null;
				if (Gdx.cntx != null)
					context = (Context) (Gdx.cntx.getApplicationContext());

				if (context != null) {
					float tHeight = DropTargetPrefs.loadDropTargetHeight(context);
					float wHeight = getHeight();
					scaleValue = (wHeight - tHeight) / wHeight;
				} else {
					scaleValue = 0.75f;
				}

			} else {
				scaleValue = 0.75f;
			}
			UIScaleToAction scaleToAction = UIScaleToAction.obtain(0.2f, scaleValue, scaleValue);
			runAction(scaleToAction);
			zoomedOut = true;
		}
	}

	/**
	 * Acts only while zoomed out. Spacing goes back to 0 at once and the scale back to 1 is
	 * animated over 0.2 seconds. The listener recentres x without the width / 32 shift and removes
	 * the backboards only when the animation stops. zoomedOut is cleared immediately, so
	 * isZoomedIn is already true while the animation runs.
	 */
	@Override
	public void zoomIn() {
		if (isZoomedOut()) {
			pageSpacingOffset = 0;
			super.setPageSpacing(pageSpacingOffset);
			int currentPage = getCurrentPage();
			if (currentPage < 0) {
				currentPage = 0;
			}
			if (currentPage >= getPageCount()) {
				currentPage = getPageCount() - 1;
			}
			setInitialPage(currentPage);

			UIScaleToAction scaleToActionBack = UIScaleToAction.obtain(0.2f, 1.0f);
			scaleToActionBack.addListener(new UIAction.UIActionAdapter() {
				@Override
				public void onActionStop(UIAction action) {
					// The page count may have changed during the animation, so the index is
					// clamped again and re-applied only when it moved.
					int oldCurrentPage = getCurrentPage();
					int currentPage = clampPageIndex(oldCurrentPage);
					if (currentPage != oldCurrentPage) {
						setInitialPage(currentPage);
					}
					if (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						setCenterX(mMarginLeft + (getWidth() - mMarginRight - mMarginLeft) / 2);
						setOriginX(mMarginLeft + (getWidth() - mMarginRight - mMarginLeft) / 2);
					} else {
						setCenterX(mLandscapeMarginLeft + (getWidth() - mLandscapeMarginRight - mLandscapeMarginLeft) / 2);
						setOriginX(mLandscapeMarginLeft + (getWidth() - mLandscapeMarginRight - mLandscapeMarginLeft) / 2);
					}
					hideBackboards();
				}

			});
			runAction(scaleToActionBack);
			zoomedOut = false;
		}
	}

	public boolean isZoomedOut() {
		return zoomedOut;
	}

	public boolean isZoomedIn() {
		return !zoomedOut;
	}

	/**
	 * The callback, when present, decides whether editing is allowed; the superclass answer is the
	 * fallback.
	 */
	@Override
	protected boolean canEdit() {
		return mWorkspaceCallback != null ? mWorkspaceCallback.canEdit() : super.canEdit();
	}

	/**
	 * Scrolling state is taken from the callback when present, otherwise from the superclass.
	 */
	@Override
	protected boolean isWorkspaceScrolling() {
		return mWorkspaceCallback != null ? mWorkspaceCallback.isScrolling() : super.isWorkspaceScrolling();
	}

	/**
	 * Converts cell coordinates as if the workspace were unzoomed: scale is set to 1 and the
	 * anchor y to mAnchorPointY for the conversion, then both are restored. The restore must
	 * follow the conversion, or the zoom-out would be lost.
	 */
	@Override
	protected float[] convertCellToWorld(UICellLayout cellLayout, float[] to) {
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		float anchorPointY = getAnchorPointY();

		setScale(1.0f, 1.0f);
		setAnchorPointY(mAnchorPointY);
		cellLayout.convertToWorldSpace(to);
		setAnchorPointY(anchorPointY);
		setScale(scaleX, scaleY);
		return to;
	}

	/**
	 * The token is read and the offsets reset on the UI thread, and only when both the callback
	 * and Gdx.cntx exist.
	 */
	@Override
	public void resetWallpaperOffsets() {
		if ((mWorkspaceCallback != null) && (Gdx.cntx != null)) {
			Gdx.cntx.runOnUIThreadSafely(new Runnable() {
				@Override
				public void run() {
					IBinder token = mWorkspaceCallback.getWindowToken();
					WallpaperController.getInstance().resetOffsets(token);
				}
			});
		}

	}

	/**
	 * Does nothing here, so the calls made by addEmptyPage and removeEmptyPage have no effect in
	 * this class.
	 */
	@Override
	public void onPageCountChanged() {
	}

	/**
	 * Decides whether dropping onto a cell makes a folder. It needs all of: a distance within
	 * mMaxFolderDistance; a dragged node that is an ItemNode and whose info is not a
	 * ComponentItemInfo or DashFolderInfo; a different ItemNode in the target cell that is not a
	 * widget or folder and sits at its real cell; an actual move; and the timeout when considered.
	 * Both item types must be 0 or 1. Example: type 0 dropped on type 1 gives true; dropped on a
	 * widget gives false.
	 */
	@Override
	protected boolean shouldCreateFolder(UIDragObject dragObject, UICellLayout targetCellLayout, int[] targetCell, float distance,
			boolean considerTimeout) {
		boolean result = false;
		if (!(distance > mMaxFolderDistance) && !(dragObject.mDragInfo instanceof ComponentItemInfo)) {
			UICellView dragOverView = targetCellLayout.getChildAt(targetCell[0], targetCell[1]);
			if (dragObject.mDragNode instanceof ItemNode) {
				// Drag info is taken as an ItemInfo whenever the dragged node is an ItemNode.
				ItemInfo info = (ItemInfo) dragObject.mDragInfo;
				if (!(info instanceof DashFolderInfo) && dragOverView != dragObject.mDragNode
						&& dragOverView != null && dragOverView instanceof ItemNode && !(dragOverView instanceof AppWidgetNode)
						&& !(dragOverView instanceof WidgetView)
						&& !(dragOverView instanceof BaseFolderView) && (!dragOverView.mUseTmpCoords
						|| (dragOverView.mTmpCellX == dragOverView.mCellX && dragOverView.mTmpCellY == dragOverView.mCellY))) {
					UICellLayout sourceCellLayout = getParentCellLayout((UICellView) dragObject.mDragNode);
					// Without a source layout the item counts as moved.
					boolean hasntMoved = false;
					if (sourceCellLayout != null) {
						hasntMoved = info.cellX == targetCell[0] && info.cellY == targetCell[1] && sourceCellLayout == targetCellLayout;
					}
					if (!hasntMoved && (!considerTimeout || mFolderTimeoutReached)) {
						ItemInfo overViewInfo = ((ItemNode) dragOverView).getItemInfo();
						if (!(overViewInfo instanceof DashFolderInfo))
							result = (info.itemType == 0 || info.itemType == 1)
								&& (overViewInfo.itemType == 0 || overViewInfo.itemType == 1);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Runs once per instance. For most portrait values a saved preference wins and the theme is
	 * used when the preference equals its default (-1, 0, 36 or 100); landscape values come only
	 * from the theme. Because the default doubles as the unset marker, a saved value equal to it,
	 * such as text size 36, is replaced by the theme value. The resolved margins and text metrics
	 * are written back to preferences when a context exists.
	 */
	private void loadLayoutConfig(Context context, int iconWidth, int iconHeight) {
		if (layoutTheme != null)
			return;
		layoutTheme = ThemeLoader.loadIconConfig("mi_workspace_two_line.xml");
		backboardName = layoutTheme.getAttribute("panel_focus", null);
		newInstallName = layoutTheme.getAttribute("new_install", null);

		// Both portrait counts are replaced by the theme together when either preference is
		// missing; -1 from both sources leaves applyLayoutSize to derive the counts from the cell
		// size.
		mCellCountX = WorkspacePreferences.getCellX(context, -1);
		mCellCountY = WorkspacePreferences.getCellY(context, -1);
		if (mCellCountX == -1 || mCellCountY == -1) {
			mCellCountX = layoutTheme.getInt("cell_x", -1);
			mCellCountY = layoutTheme.getInt("cell_y", -1);
		}
		mLandscapeCellCountX = layoutTheme.getInt("landscape_cell_x", -1);
		mLandscapeCellCountY = layoutTheme.getInt("landscape_cell_y", -1);

		// Cell size falls back to the theme, then to 100 by 150.
		mCellWidth = WorkspacePreferences.getConfigCellWidth(context, -1);
		mCellHeight = WorkspacePreferences.getConfigCellHeight(context, -1);
		if (mCellWidth == -1) {
			mCellWidth = layoutTheme.getInt("cell_width", 100);
		}
		if (mCellHeight == -1) {
			mCellHeight = layoutTheme.getInt("cell_height", 150);
		}

		mLandscapeCellWidth = layoutTheme.getInt("landscape_cell_width", 100);
		mLandscapeCellHeight = layoutTheme.getInt("landscape_cell_height", 150);

		// The calculator widget cell size may stay -1 here; applyLayoutSize then copies the
		// ordinary cell size into it.
		mCalculatorWidgetCellWidth = WorkspacePreferences.getCalculatorWidgetCellWidth(context, -1);
		mCalculatorWidgetCellHeight = WorkspacePreferences.getCalculatorWidgetCellHeight(context, -1);
		if (mCalculatorWidgetCellWidth == -1) {
			mCalculatorWidgetCellWidth = layoutTheme.getInt("calculator_widget_cell_width", -1);
		}
		if (mCalculatorWidgetCellHeight == -1) {
			mCalculatorWidgetCellHeight = layoutTheme.getInt("calculator_widget_cell_height", -1);
		}

		mRatio = layoutTheme.getFloatAttribute("ratio", 1f);
		mLandscapeRatio = layoutTheme.getFloatAttribute("landscape_ratio", 1f);

		// A saved margin of 0 cannot be told apart from an unset one, so 0 always falls through to
		// the theme value.
		mMarginTop = WorkspacePreferences.getConfigMarginTop(context, 0);
		if (mMarginTop == 0) {
			mMarginTop = layoutTheme.getIntAttribute("margin_top", 0);
		}
		mLandscapeMarginTop = layoutTheme.getIntAttribute("landscape_margin_top", 0);
		if (context != null) {
			WorkspacePreferences.setCellLayoutMarginTop(context, mMarginTop);
			WorkspacePreferences.setLandscapeCellLayoutMarginTop(context, mLandscapeMarginTop);
		}
		mMarginBottom = WorkspacePreferences.getConfigMarginBottom(context, 0);
		if (mMarginBottom == 0) {
			mMarginBottom = layoutTheme.getIntAttribute("margin_bottom", 0);
		}
		mLandscapeMarginBottom = layoutTheme.getIntAttribute("landscape_margin_bottom", 0);
		if (context != null) {
			WorkspacePreferences.setCellLayoutMarginBottom(context, mMarginBottom);
			WorkspacePreferences.setLandscapeCellLayoutMarginBottom(context, mLandscapeMarginBottom);
		}
		mMarginLeft = WorkspacePreferences.getConfigMarginLeft(context, 0);
		if (mMarginLeft == 0) {
			mMarginLeft = layoutTheme.getIntAttribute("margin_left", 0);
		}
		mLandscapeMarginLeft = layoutTheme.getIntAttribute("landscape_margin_left", 0);
		if (context != null) {
			WorkspacePreferences.setCellLayoutMarginLeft(context, mMarginLeft);
			WorkspacePreferences.setLandscapeCellLayoutMarginLeft(context, mLandscapeMarginLeft);
		}
		mMarginRight = WorkspacePreferences.getConfigMarginRight(context, 0);
		if (mMarginRight == 0) {
			mMarginRight = layoutTheme.getIntAttribute("margin_right", 0);
		}
		mLandscapeMarginRight = layoutTheme.getIntAttribute("landscape_margin_right", 0);
		if (context != null) {
			WorkspacePreferences.setCellLayoutMarginRight(context, mMarginRight);
			WorkspacePreferences.setLandscapeCellLayoutMarginRight(context, mLandscapeMarginRight);
		}

		// A gap or cell-layout margin of -1 means it is not configured; applyLayoutSize uses the
		// margin-based computation only when all six portrait values are set.
		mCellLayoutGapH = layoutTheme.getIntAttribute("celllayout_gap_h", -1);
		mCellLayoutGapV = layoutTheme.getIntAttribute("celllayout_gap_v", -1);

		mCellLayoutMarginLeft = WorkspacePreferences.getConfigCellLayoutMarginLeft(context, -1);
		if (mCellLayoutMarginLeft == -1) {
			mCellLayoutMarginLeft = layoutTheme.getIntAttribute("celllayout_margin_left", -1);
		}
		
		mCellLayoutMarginRight = WorkspacePreferences.getConfigCellLayoutMarginRight(context, -1);
		if (mCellLayoutMarginRight == -1) {
			mCellLayoutMarginRight = layoutTheme.getIntAttribute("celllayout_margin_right", -1);
		}
		
		mCellLayoutMarginTop = WorkspacePreferences.getConfigCellLayoutMarginTop(context, -1);
		if (mCellLayoutMarginTop == -1) {
			mCellLayoutMarginTop = layoutTheme.getIntAttribute("celllayout_margin_top", -1);
		}
		
		mCellLayoutMarginBottom = WorkspacePreferences.getConfigCellLayoutMarginBottom(context, -1);
		if (mCellLayoutMarginBottom == -1) {
			mCellLayoutMarginBottom = layoutTheme.getIntAttribute("celllayout_margin_bottom", -1);
		}
		
		mLandscapeCellLayoutGapH = layoutTheme.getIntAttribute("landscape_celllayout_gap_h", -1);
		mLandscapeCellLayoutGapV = layoutTheme.getIntAttribute("landscape_celllayout_gap_v", -1);

		mLandscapeCellLayoutMarginLeft = layoutTheme.getIntAttribute("landscape_celllayout_margin_left", -1);
		mLandscapeCellLayoutMarginRight = layoutTheme.getIntAttribute("landscape_celllayout_margin_right", -1);

		mLandscapeCellLayoutMarginTop = layoutTheme.getIntAttribute("landscape_celllayout_margin_top", -1);
		mLandscapeCellLayoutMarginBottom = layoutTheme.getIntAttribute("landscape_celllayout_margin_bottom", -1);

		mTextSize = WorkspacePreferences.getConfigTextSize(context, 36);
		if (mTextSize == 36) {
			mTextSize = layoutTheme.getFloatAttribute("text_size", 36f);
		}
		mLandscapeTextSize = layoutTheme.getFloatAttribute("landscape_text_size", 36f);

		int iconTextMargin = WorkspacePreferences.getConfigIconTextMargin(context, 0);
		if (iconTextMargin == 0) {
			iconTextMargin = layoutTheme.getIntAttribute("icon_text_margin", 0);
		}
		int iconTextLandscapeMargin = layoutTheme.getIntAttribute("landscape_icon_text_margin", 0);

		// Line count falls back to the theme and then to 1.
		int iconTextTextLines = WorkspacePreferences.getConfigTextLines(context, -1);
		if (iconTextTextLines == -1) {
			iconTextTextLines = layoutTheme.getIntAttribute("text_lines", 1);
		}
		int iconTextTextLandscapeLines = layoutTheme.getIntAttribute("landscape_text_lines", 1);

		// Text block height comes from Android font metrics plus the "font.offset" preference
		// (default 5). Example: descent - ascent of 42 and offset 5 give 47 per line, so two lines
		// give 94.
		Paint paint = new Paint();
		paint.setTextSize(mTextSize);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int offset = Gdx.app.getPreferences("ui.engine").getInteger("font.offset", 5);
        int iconTextFontHeight = (int) (Math.ceil(fm.descent - fm.ascent) + offset);
		mIconTextTextHeight = iconTextTextLines * iconTextFontHeight;

		paint.setTextSize(mLandscapeTextSize);
		fm = paint.getFontMetricsInt();
		int iconTextFontLandscapeHeight = (int) (Math.ceil(fm.descent - fm.ascent) + offset);
		mLandscapeIconTextTextHeight = iconTextTextLandscapeLines * iconTextFontLandscapeHeight;

		mIconTextWidth = WorkspacePreferences.getConfigIconTextWidth(context, 100);
		if(mIconTextWidth == 100)
		{
			mIconTextWidth = layoutTheme.getIntAttribute("icon_text_width", 100);
		}
		mLandscapeIconTextWidth = layoutTheme.getIntAttribute("landscape_icon_text_width", 150);
		// Height of icon plus text: text block, icon width and margin. Example: 94 + 80 + 10 =
		// 184.
		mIconTextHeight = mIconTextTextHeight + iconWidth + iconTextMargin;
		mLandscapeIconTextHeight = mLandscapeIconTextTextHeight + iconWidth + iconTextLandscapeMargin;

		// Persists the resolved text metrics for other readers of WorkspacePreferences, only when
		// a context exists.
		if(context != null)
		{
			WorkspacePreferences.setTextSize(context, mTextSize);
			WorkspacePreferences.setLandscapeTextSize(context, mLandscapeTextSize);
			WorkspacePreferences.setIconTextMargin(context, iconTextMargin);
			WorkspacePreferences.setLandscapeIconTextMargin(context, iconTextLandscapeMargin);
			WorkspacePreferences.setIconTextTextHeight(context, mIconTextTextHeight);
			WorkspacePreferences.setLandscapeIconTextTextHeight(context, mLandscapeIconTextTextHeight);
			WorkspacePreferences.setIconTextWidth(context, mIconTextWidth);
			WorkspacePreferences.setLandscapeIconTextWidth(context, mLandscapeIconTextWidth);
			WorkspacePreferences.setIconTextHeight(context, mIconTextHeight);
			WorkspacePreferences.setLandscapeIconTextHeight(context, mLandscapeIconTextHeight);
		}

	}

	/**
	 * Computes portrait and landscape grids through CellLayoutConfig. Counts plus all margins and
	 * gaps known: margin-based layout, with the cell size taken from the result. Counts known
	 * otherwise: ratio-based layout with the configured sizes, which are not updated. Counts
	 * unknown: layout by cell size, with the counts taken from the result. Then it fills the
	 * calculator widget defaults, centres the icon and text rectangles in a cell and persists the
	 * cell sizes.
	 */
	private void applyLayoutSize(Context context, int iconWidth, int iconHeight, int statusbarHeight) {
		float totalWidth = mPortraitWidth - mMarginRight - mMarginLeft;
		float totalHeight = mPortraitHeight - mMarginBottom - mMarginTop - statusbarHeight;

		float totalLandscapeWidth = mLandscapeWidth - mLandscapeMarginRight - mLandscapeMarginLeft;
		float totalLandscapeHeight = mLandscapeHeight - mLandscapeMarginBottom - mLandscapeMarginTop - statusbarHeight;

		// CellLayoutConfig is initialised before any getInstance call below.
		CellLayoutConfig.initialize();

		if(mCellCountX != -1 && mCellCountY != -1)
		{
			if(mCellLayoutMarginLeft != -1 && mCellLayoutMarginRight != -1 && mCellLayoutMarginTop != -1
					&& mCellLayoutMarginBottom != -1 && mCellLayoutGapH != -1 && mCellLayoutGapV != -1)
			{
				mPortraitLayout = CellLayoutConfig.getInstance().computePortraitLayoutWithMargins(mCellLayoutMarginLeft,
						mCellLayoutMarginRight, mCellLayoutMarginTop, mCellLayoutMarginBottom, mCellLayoutGapH,
						mCellLayoutGapV, totalWidth, totalHeight, mCellCountX, mCellCountY);
				mCellWidth = mPortraitLayout.cellWidth;
				mCellHeight = mPortraitLayout.cellHeight;
			}
			else
			{
				mPortraitLayout = CellLayoutConfig.getInstance().computePortraitLayoutByCellCount(mRatio, totalWidth,
						totalHeight, mCellCountX, mCellCountY, mCellWidth, mCellHeight);
			}
		}
		else
		{
			mPortraitLayout = CellLayoutConfig.getInstance().computePortraitLayoutByCellSize(mRatio, totalWidth,
					totalHeight, mCellWidth, mCellHeight);
			mCellCountX = mPortraitLayout.cellCountX;
			mCellCountY = mPortraitLayout.cellCountY;
		}

		if(mLandscapeCellCountX != -1 && mLandscapeCellCountY != -1)
		{
			if(mLandscapeCellLayoutMarginLeft != -1 && mLandscapeCellLayoutMarginRight != -1
					&& mLandscapeCellLayoutMarginTop != -1 && mLandscapeCellLayoutMarginBottom != -1
					&& mLandscapeCellLayoutGapH != -1 && mLandscapeCellLayoutGapV != -1)
			{
				mLandscapeLayout = CellLayoutConfig.getInstance().computeLandscapeLayoutWithMargins(
						mLandscapeCellLayoutMarginLeft, mLandscapeCellLayoutMarginRight, mLandscapeCellLayoutMarginTop,
						mLandscapeCellLayoutMarginBottom, mLandscapeCellLayoutGapH, mLandscapeCellLayoutGapV,
						totalLandscapeWidth, totalLandscapeHeight, mLandscapeCellCountX, mLandscapeCellCountY);
				mLandscapeCellWidth = mLandscapeLayout.cellWidth;
				mLandscapeCellHeight = mLandscapeLayout.cellHeight;
			}
			else
			{
				mLandscapeLayout = CellLayoutConfig.getInstance().computeLandscapeLayoutByCellCount(mLandscapeRatio,
						totalLandscapeWidth, totalLandscapeHeight, mLandscapeCellCountX, mLandscapeCellCountY,
						mLandscapeCellWidth, mLandscapeCellHeight);
			}
		}
		else
		{
			mLandscapeLayout = CellLayoutConfig.getInstance().computeLandscapeLayoutByCellSize(mLandscapeRatio,
					totalLandscapeWidth, totalLandscapeHeight, mLandscapeCellWidth, mLandscapeCellHeight);
			mLandscapeCellCountX = mLandscapeLayout.cellCountX;
			mLandscapeCellCountY = mLandscapeLayout.cellCountY;
		}

		// Calculator widget cells still unset (-1) take the ordinary portrait cell size.
		if(mCalculatorWidgetCellWidth == -1)
		{
			mCalculatorWidgetCellWidth = mCellWidth;
		}

		if(mCalculatorWidgetCellHeight == -1)
		{
			mCalculatorWidgetCellHeight = mCellHeight;
		}

		CellLayoutConfig.getInstance().setCellSizes(mCalculatorWidgetCellWidth, mCalculatorWidgetCellHeight,
				mCellWidth, mCellHeight, mLandscapeCellWidth, mLandscapeCellHeight);

		// The icon is centred horizontally, and the icon-plus-text block vertically. Example: cell
		// 216x300, icon 80 and block 184 give iconX 68 and iconY 58.
		int iconX = (mCellWidth - iconWidth) / 2;
		int iconY = (mCellHeight - mIconTextHeight) / 2;
		// Once created, the rectangles are updated with setBounds instead of being replaced.
		if (mIconRect == null) {
			mIconRect = new IntRect(iconX, iconY, iconWidth, iconHeight);
		} else {
			mIconRect.setBounds(iconX, iconY, iconWidth, iconHeight);
		}

		// Text is centred horizontally and placed mIconTextGap below the icon. Example: text width
		// 180 in a 216 cell gives textX 18 and textY 58 + 80 + gap.
		int textX = (mCellWidth - mIconTextWidth) / 2;
		int textY = iconY + iconHeight + mIconTextGap;
		int textWidth = mIconTextWidth;
		int textHeight = mIconTextTextHeight;
		if (mTextRect == null) {
			mTextRect = new IntRect(textX, textY, textWidth, textHeight);
		} else {
			mTextRect.setBounds(textX, textY, textWidth, textHeight);
		}

		int iconLandscapeX = (mLandscapeCellWidth - iconWidth) / 2;
		int iconLandscapeY = (mLandscapeCellHeight - mLandscapeIconTextHeight) / 2;
		if (mLandscapeIconRect == null) {
			mLandscapeIconRect = new IntRect(iconLandscapeX, iconLandscapeY, iconWidth, iconHeight);
		} else {
			mLandscapeIconRect.setBounds(iconLandscapeX, iconLandscapeY, iconWidth, iconHeight);
		}

		int textLandscapeX = (mLandscapeCellWidth - mLandscapeIconTextWidth) / 2;
		int textLandscapeY = iconLandscapeY + iconHeight + mLandscapeIconTextGap;
		int textLandscapeWidth = mLandscapeIconTextWidth;
		int textLandscapeHeight = mLandscapeIconTextTextHeight;
		if (mLandscapeTextRect == null) {
			mLandscapeTextRect = new IntRect(textLandscapeX, textLandscapeY, textLandscapeWidth,
					textLandscapeHeight);
		} else {
			mLandscapeTextRect.setBounds(textLandscapeX, textLandscapeY, textLandscapeWidth, textLandscapeHeight);
		}

		if(context != null)
		{
			WorkspacePreferences.setCellWidth(context, mCellWidth);
			WorkspacePreferences.setCellHeight(context, mCellHeight);
			WorkspacePreferences.setLandscapeCellWidth(context, mLandscapeCellWidth);
			WorkspacePreferences.setLandscapeCellHeight(context, mLandscapeCellHeight);
		}
	}

	/**
	 * Re-applies the effect saved by enterEditMode, and re-initialises it only when it actually
	 * differs from the current one.
	 */
	private void restoreTransitionEffect() {
		if (mSavedTransitionEffect != getTransitionEffect()) {
			setTransitionEffect(mSavedTransitionEffect);
			initTransitionEffect(getTransitionEffect());
		}

	}

	/**
	 * Ensures every page has its backboard sprite and keeps the add-background clone only on the
	 * current page. A backboard is a nine-patch with insets of 4 and the page's width, 6 dp taller
	 * than the page; at density 3 it is 18 px taller. It is added at z-order -1 so it is drawn
	 * behind the page's cells.
	 */
	private void updateBackboards() {
		int pageCount = getPageCount();
		if (backboardName != null) {
			ResourceManager resourceManager = ResourceManager.getInstance();
			for (int i = 0; i < pageCount; i++) {
				UINode child = getPageAt(i);

				UINode uiSprite = child
						.getChildByName(backboardPrefix);
				if (uiSprite == null) {
					if (backboardTexture == null
							|| backboardTexture.getTextureObjectHandle() <= 0) {
						backboardTexture = resourceManager
								.getOrLoadTexture(backboardName);

					}

					uiSprite = new UINineSprite(backboardTexture, 4, 4, 4, 4);
					uiSprite.ignoreAnchorPointForPosition(true);
					float density = 1.0f;
					if (Gdx.graphics != null)
						density = Gdx.graphics.getDensity();
					uiSprite.setSize(child.getWidth(), child.getHeight() + 6
							* density);
					uiSprite.setName(backboardPrefix);
					child.addChild(uiSprite, -1);
				}

				if (addBackgroundTexture != null) {
					uiSprite = child.getChildByName(backboardAddName);
					// Clones on pages other than the current one are removed. After a removal
					// uiSprite is still non-null, but the next branch also requires the current
					// page, so it does not run for that page.
					if (uiSprite != null && i != mCurrentPage) {
						uiSprite.removeFromParent();
						uiSprite.dispose();
					}

					if (uiSprite == null && i == mCurrentPage
							&& child instanceof UICellLayout) {
						UICellLayout cellLayout = (UICellLayout) child;
						uiSprite = createAddBackground(cellLayout).clone();
						uiSprite.setName(backboardAddName);
						child.addChild(uiSprite, -1);
					}
				}

			}
		}
	}

	/**
	 * Same backboard creation for one page, plus an add-background clone when the page has none.
	 * Used for the page that gains focus in onEnterScrollArea.
	 */
	private void showFocusBackboard(int focusIndex) {
		if (backboardName != null) {
			ResourceManager resourceManager = ResourceManager.getInstance();

			UINode child = getPageAt(focusIndex);

			UINode uiSprite = child.getChildByName(backboardPrefix);
			if (uiSprite == null) {
				if (backboardTexture == null
						|| backboardTexture.getTextureObjectHandle() <= 0) {
					backboardTexture = resourceManager
							.getOrLoadTexture(backboardName);

				}

				uiSprite = new UINineSprite(backboardTexture, 4, 4, 4, 4);
				uiSprite.ignoreAnchorPointForPosition(true);
				float density = 1.0f;
				if (Gdx.graphics != null)
					density = Gdx.graphics.getDensity();
				uiSprite.setSize(child.getWidth(), child.getHeight() + 6
						* density);
				uiSprite.setName(backboardPrefix);
				child.addChild(uiSprite, -1);
			}

			if (addBackgroundTexture != null
					&& child.getChildByName(backboardAddName) == null
					&& child instanceof UICellLayout) {
				UICellLayout cellLayout = (UICellLayout) child;
				uiSprite = createAddBackground(cellLayout).clone();
				uiSprite.setName(backboardAddName);
				child.addChild(uiSprite, -1);
			}

		}
	}

	/**
	 * Keeps the page's backboard, creating it if absent, and removes only the add-background
	 * clone.
	 */
	private void hideFocusBackboard(int index) {
		if (backboardName != null) {
			ResourceManager resourceManager = ResourceManager.getInstance();

			UINode child = getPageAt(index);

			UINode uiSprite = child.getChildByName(backboardPrefix);
			if (uiSprite == null) {
				if (backboardTexture == null
						|| backboardTexture.getTextureObjectHandle() <= 0) {
					backboardTexture = resourceManager
							.getOrLoadTexture(backboardName);

				}

				uiSprite = new UINineSprite(backboardTexture, 4, 4, 4, 4);
				uiSprite.ignoreAnchorPointForPosition(true);
				float density = 1.0f;
				if (Gdx.graphics != null)
					density = Gdx.graphics.getDensity();
				uiSprite.setSize(child.getWidth(), child.getHeight() + 6
						* density);
				uiSprite.setName(backboardPrefix);
				child.addChild(uiSprite, -1);
			}

			uiSprite = child.getChildByName(backboardAddName);
			if (uiSprite != null) {
				uiSprite.removeFromParent();
				uiSprite.dispose();
			}
		}
	}

	/**
	 * Creates missing backboards and dims neighbours. With loopback the neighbours wrap: four
	 * pages and current page 0 give left 3 and right 1. Only pages that get a new backboard have
	 * their opacity set, 0.5 for neighbours when there is more than one page and 1.0 otherwise.
	 * Pages that already had one only have the sprite's opacity reset to 1. The current page also
	 * gets an add-background clone.
	 */
	private void showBackboards() {
		int pageCount = getPageCount();
		int nextPage = getCurrentPage();
		int leftPage = (nextPage - 1);
		int rightPage = (nextPage + 1);
		if (isLoopback()) {
			rightPage = rightPage % pageCount;
			leftPage = (nextPage - 1 + pageCount) % pageCount;
		}

		if (backboardName != null) {
			ResourceManager resourceManager = ResourceManager.getInstance();
			int currentPage = getCurrentPage();
			for (int i = 0; i < pageCount; i++) {
				UINode child = getPageAt(i);

				UINode uiSprite = child.getChildByName(backboardPrefix);
				if (uiSprite == null) {
					if (backboardTexture == null
							|| backboardTexture.getTextureObjectHandle() <= 0) {
						backboardTexture = resourceManager
								.getOrLoadTexture(backboardName);

					}

					uiSprite = new UINineSprite(backboardTexture, 4, 4, 4, 4);
					uiSprite.ignoreAnchorPointForPosition(true);
					float density = 1.0f;
					if (Gdx.graphics != null)
						density = Gdx.graphics.getDensity();
					uiSprite.setSize(child.getWidth(), child.getHeight() + 6
							* density);
					uiSprite.setName(backboardPrefix);
					child.addChild(uiSprite, -1);

					if (pageCount > 1 && (i == leftPage || i == rightPage)) {
						child.setOpacity(0.5f);
					} else {
						child.setOpacity(1.0f);
					}
				} else {
					uiSprite.setOpacity(1.0f);
				}

				if (addBackgroundTexture != null
						&& child.getChildByName(backboardAddName) == null
						&& i == currentPage && child instanceof UICellLayout) {
					UICellLayout cellLayout = (UICellLayout) child;
					uiSprite = createAddBackground(cellLayout).clone();
					uiSprite.setName(backboardAddName);
					child.addChild(uiSprite, -1);
				}
			}
		}
	}

	/**
	 * Runs whatever backboardName is: every page goes back to full opacity and loses both the
	 * backboard and the add-background clone, which are disposed.
	 */
	private void hideBackboards() {
		int pageCount = getPageCount();
		for (int i = 0; i < pageCount; i++) {
			UINode child = getPageAt(i);

			UINode uiSprite = child.getChildByName(backboardPrefix);
			child.setOpacity(1.0f);
			if (uiSprite != null) {
				uiSprite.removeFromParent();
				uiSprite.dispose();
			}

			uiSprite = child.getChildByName(backboardAddName);
			if (uiSprite != null) {
				uiSprite.removeFromParent();
				uiSprite.dispose();
			}

		}
	}

	/**
	 * Returns the cached group or builds it once from the given layout's cell positions. Sprites
	 * are placed for cells with x from 1 to count - 1 and y from 1 to count - 1, each moved back
	 * by half the cell gaps; a 4x5 portrait grid gives 3 x 4 = 12 sprites. Callers clone the
	 * result, so the cached node itself is not attached by the methods in this class.
	 */
	private UINode createAddBackground(UICellLayout cellLayout) {
		if (addBackgroundTexture == null)
			return null;

		if (addBackground != null) {
			return addBackground;
		}

		int[] pointXY = new int[2];
		addBackground = new UINode();
		addBackground.setName(backboardAddName);
		int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			for (int cellX = 1; cellX < mCellCountX; cellX++) {
				for (int cellY = 1; cellY < mCellCountY; cellY++) {
					UISprite addBackgroundSprite = new UISprite(addBackgroundTexture);
					cellLayout.cellToPoint(cellX, cellY, pointXY);
					addBackgroundSprite.setPosition(pointXY[0]
							- cellLayout.getWidthGap() / 2, pointXY[1]
							- cellLayout.getHeightGap() / 2);

					addBackground.addChild(addBackgroundSprite);
				}
			}
		} else {
			for (int cellX = 1; cellX < mLandscapeCellCountX; cellX++) {
				for (int cellY = 1; cellY < mLandscapeCellCountY; cellY++) {
					UISprite addBackgroundSprite = new UISprite(addBackgroundTexture);

					cellLayout.cellToPoint(cellX, cellY, pointXY);
					addBackgroundSprite.setPosition(pointXY[0]
							- cellLayout.getWidthGap() / 2, pointXY[1]
							- cellLayout.getHeightGap() / 2);

					addBackground.addChild(addBackgroundSprite);
				}
			}
		}
		return addBackground;
	}

	/**
	 * Stops running actions, such as a pending scale, before any new state is applied; direct 1
	 * also enters edit mode.
	 */
	public void beginTransition(int direct) {
		stopAllActions();
		if (direct == 1) {
			enterEditMode();
		}
	}

	/**
	 * direct 1 shows backboards once progress reaches 0.35, and any other value hides them once it
	 * reaches 0.65. The flag is cleared right after each call, so every update at or past the
	 * threshold calls show or hide again; both skip pages that already have, or lack, the sprites.
	 */
	public void updateTransition(int direct, float value) 
	{
		if (direct == 1) {
			if (value >= 0.35f) {
				backboardFocused = true;
			}

			if (backboardFocused) {
				showBackboards();
				backboardFocused = false;
			}
		} else {
			if (value >= 0.65f) {
				backboardFocused = true;
			}
			if (backboardFocused) {
				hideBackboards();
				backboardFocused = false;
			}
		}
	}

	/**
	 * Fades the backboards of the current page and its two neighbours over 0.3 seconds; the
	 * sprites stay attached until hideBackboards removes them. Neighbours wrap only with loopback,
	 * and every page lookup is null-checked before use.
	 */
	public void fadeOutBackboards() {
		int pageCount = getPageCount();
		int nextPage = getCurrentPage();
		int leftPage = (nextPage - 1);
		int rightPage = (nextPage + 1);
		
		if (isLoopback()) {
			leftPage = (nextPage - 1 + pageCount) % pageCount;
			rightPage = rightPage % pageCount;
		}

		UINode uiSprite_current = null;
		UINode uiSprite_left = null;
		UINode uiSprite_right = null;
		UIFadeOutAction fade_left;
		UIFadeOutAction fade_right;
		UIFadeOutAction fade_current;

		if (getPageAt(nextPage) != null) {
			uiSprite_current = getPageAt(nextPage).getChildByName(backboardPrefix);
		}

		if (getPageAt(leftPage) != null) {
			uiSprite_left = getPageAt(leftPage).getChildByName(backboardPrefix);
		}

		if (getPageAt(rightPage) != null) {
			uiSprite_right = getPageAt(rightPage).getChildByName(backboardPrefix);
		}

		if (uiSprite_current != null) {
			fade_current = UIFadeOutAction.obtain(0.3f);
			uiSprite_current.runAction(fade_current);
		}

		if (uiSprite_left != null) {
			fade_left = UIFadeOutAction.obtain(0.3f);
			uiSprite_left.runAction(fade_left);
		}

		if (uiSprite_right != null) {
			fade_right = UIFadeOutAction.obtain(0.3f);
			uiSprite_right.runAction(fade_right);
		}
	}

	/**
	 * direct 1 adds a spare page if needed and shows backboards; any other value leaves edit mode,
	 * removes an unused spare page and clears the backboards.
	 */
	public void applyDirectionEffect(int direct) {
		if (direct == 1) {
			ensureEmptyPage();
			showBackboards();
		} else {
			exitEditMode();
			refreshPages();
			hideBackboards();
			backboardFocused = false;
		}
	}

	/**
	 * The inverse of applyDirectionEffect for the same direct value.
	 */
	public void restoreDirectionEffect(int direct) {
		if (direct == 1) {
			exitEditMode();
			refreshPages();
			hideBackboards();
			backboardFocused = false;
		} else {
			showBackboards();
		}
	}

	/**
	 * Appends a page only below mMaxPageCount and when hasEmptyPage finds none, then re-pins the
	 * clamped current page and notifies the page switch. Because hasEmptyPage reports false for a
	 * single page, a workspace with one page always gets a second here.
	 */
	@Override
	protected void ensureEmptyPage() {
		if (getPageCount() < mMaxPageCount) {
			if (!hasEmptyPage()) {
				addEmptyPage();
				int currentPage = getCurrentPage();
				if (currentPage < 0) {
					currentPage = 0;
				}
				if (currentPage >= getPageCount()) {
					currentPage = getPageCount() - 1;
				}
				setInitialPage(currentPage);
				notifyOnPageSwitch();
			}
		}
	}

	/**
	 * A spare page that gained items cannot be removed, so it is forgotten and later refreshes
	 * treat it as an ordinary page. The page count is then updated in either case.
	 */
	private void refreshPages() {
		if (emptyPage != null && removeEmptyPage(emptyPage) == false) {
			emptyPage = null;
		}
		updatePageCount(getPageCount(), true);
	}

	/**
	 * Removes the page only when its container has no children. Its user object holds the 1-based
	 * position it was added at: a page added as the third reports onPageRemoved(2). The current
	 * page is then clamped and re-applied and listeners are notified.
	 */
	private boolean removeEmptyPage(DashCellLayout page) {
		boolean result = false;
		int currentPage = getCurrentPage();
		if (page != null && page.getContainer().getChildrenCount() == 0) {
			UINode uiNode = removePage(page);
			if (uiNode != null && page.getUserObject() != null) {
				onPageRemoved(Integer.parseInt(page.getUserObject().toString()) - 1);
			}
			if (currentPage < 0) {
				currentPage = 0;
			}
			if (currentPage >= getPageCount()) {
				currentPage = getPageCount() - 1;
			}
			setInitialPage(currentPage);
			onPageCountChanged();
			notifyOnPageSwitch();
			result = true;
		}
		return result;
	}

	/**
	 * Scans from the last page backwards and reports true at the first page whose container has no
	 * children; with zero or one page it reports false. Every page is cast to DashCellLayout.
	 */
	private boolean hasEmptyPage() {
		boolean result = true;
		int pageCount = getPageCount();
		if (pageCount > 1) {
			for (int i = pageCount - 1; i >= 0; i--) {
				DashCellLayout cellLayout = (DashCellLayout) getPageAt(i);
				if (cellLayout.getContainer().getChildrenCount() == 0) {
					return result;
				}
			}
		}

		return false;
	}

	/**
	 * The new page gets the shared gesture listener and is tagged with the page count after
	 * adding, which removeEmptyPage later turns back into an index.
	 */
	private void addEmptyPage() {
		if (getPageCount() < mMaxPageCount) {
			emptyPage = createCellLayout();
			emptyPage.setOnGestureListener(mGestureListener);
			addPage(emptyPage);
			onPageAdded();
			onPageCountChanged();
			int pageCount = getPageCount();
			emptyPage.setUserObject(pageCount);
			updatePageCount(getPageCount(), false);
		}
	}

	/**
	 * Sets spacing 35 and shifts centre and origin x by 17.5, half of it. Example: width 1040 and
	 * left margin 20 give -20 + 530 - 17.5 = 492.5. The vertical origin moves to the full height.
	 * The current effect is saved in mSavedTransitionEffect and effect 0 is used while editing.
	 */
	private void enterEditMode() {
		pageSpacingOffset = 35;
		super.setPageSpacing(pageSpacingOffset);
		if (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setCenterX(-mMarginLeft + ((getWidth() + mMarginLeft) / 2) - 17.5f);
			setOriginX(-mMarginLeft + ((getWidth() + mMarginLeft) / 2) - 17.5f);
		} else {
			setCenterX(-mLandscapeMarginLeft + ((getWidth() + mLandscapeMarginLeft) / 2) - 17.5f);
			setOriginX(-mLandscapeMarginLeft + ((getWidth() + mLandscapeMarginLeft) / 2) - 17.5f);
		}

		setOriginY(getHeight());

		int currentPage = getCurrentPage();
		if (currentPage < 0) {
			currentPage = 0;
		}
		if (currentPage >= getPageCount()) {
			currentPage = getPageCount() - 1;
		}
		setInitialPage(currentPage);

		mSavedTransitionEffect = getTransitionEffect();
		setTransitionEffect(0);
	}

	/**
	 * Restores the vertical origin saved by the last layout pass for the current orientation,
	 * removes the spacing and re-pins the clamped page. The saved effect is re-initialised only
	 * when pages exist.
	 */
	public void exitEditMode() {
		if (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setOriginY(portraitOriginY);
		} else {
			setOriginY(landscapeOriginY);
		}

		pageSpacingOffset = 0;
		super.setPageSpacing(pageSpacingOffset);

		int currentPage = getCurrentPage();
		if (currentPage < 0) {
			currentPage = 0;
		}
		if (currentPage >= getPageCount()) {
			currentPage = getPageCount() - 1;
		}
		setInitialPage(currentPage);

		if (mSavedTransitionEffect != getTransitionEffect()) {
			setTransitionEffect(mSavedTransitionEffect);
			if (getPageCount() > 0)
				initTransitionEffect(getTransitionEffect());
		}
	}

	private void clearAddBackground() {
		if (addBackground != null) {
			addBackground.removeFromParent();
			addBackground.dispose();
			addBackground = null;
		}
	}

	/**
	 * Places a folder through the shared placement rule, falling back to cell (mCellCountX - 1,
	 * 0). At the last cell of the last allowed page: an existing folder there absorbs this
	 * folder's contents, which are then cleared from folderInfo; an icon there is removed and put
	 * inside the new folder; otherwise a new folder is placed.
	 */
	public void addFolder(UserFolderInfo folderInfo) {
		int screen = getLastPageIndex();
		UICellLayout lastCellLayout = (UICellLayout) getPageAt(screen);
		int[] cellXY = findEmptyCell(lastCellLayout);
		boolean foundCellSpan = false;
		if (cellXY != null) {
			foundCellSpan = true;
		}
		if (!foundCellSpan) {
			// A page is appended only below the page limit; at the limit cellXY stays null and the
			// fallback cell is used.
			if (!isAtMaxPageCount()) {
				// Add a new page
				addNewPage();
				screen = getLastPageIndex();
				UICellLayout lastCellLayout1 = (UICellLayout) getPageAt(screen);
				cellXY = findEmptyCell(lastCellLayout1);
			}
		}

		if (cellXY == null) {
			cellXY = new int[2];
			cellXY[0] = mCellCountX - 1;
			cellXY[1] = 0;
		}
		if (isLastCell(screen, cellXY[0], cellXY[1])) {
			UICellView cellView = getLastPageCellView();
			if ((cellView != null) && (cellView instanceof BaseFolderView)) {
				BaseFolderView folderIcon = (BaseFolderView) cellView;
				ArrayList<ItemInfo> content = folderInfo.getContents();
				for (ItemInfo shortcutInfo : content) {
					shortcutInfo.cellX = -1;
					shortcutInfo.cellY = -1;
					folderIcon.addItem(shortcutInfo, true, false);
				}
				folderInfo.clearContents();
			} else if ((cellView != null) && (cellView instanceof LauncherIconView)) {
				if (mWorkspaceCallback != null) {
					int maxPageIndex = mMaxPageCount - 1;
					UICellLayout layout = (UICellLayout) getPageAt(maxPageIndex);
					if (layout != null) {
						LauncherIconView appIcon = (LauncherIconView) cellView;
						layout.removeView(appIcon);
						ItemInfo info = appIcon.getItemInfo();
						BaseFolderView folderIcon = createFolderIcon(folderInfo);
						addToScreen(folderIcon, getLastPageIndex(), cellXY[0], cellXY[1], 1, 1);
						info.cellX = -1;
						info.cellY = -1;
						folderIcon.addItem(info, true, false);
					}
				}
			} else {
				BaseFolderView folderIcon = createFolderIcon(folderInfo);
				addToScreen(folderIcon, getLastPageIndex(), cellXY[0], cellXY[1], 1, 1);
			}
		} else {
			BaseFolderView folderIcon = createFolderIcon(folderInfo);
			addToScreen(folderIcon, getLastPageIndex(), cellXY[0], cellXY[1], 1, 1);
		}
	}

	/**
	 * Places an app's shortcut, returning early without a context. A position saved in
	 * ItemInfoPrefs is tried first: container -100L with a free cell puts the icon there and
	 * stores it, and a positive container whose folder view exists adds it to that folder.
	 * Otherwise it goes through the shared placement rule, flagged as newly installed when
	 * installed is true.
	 */
	public void addAppItem(AppShortcutInfo itemInfo, boolean installed) {

		Context context = null;
		if (Gdx.cntx != null)
			context = (Context) (Gdx.cntx.getApplicationContext());
		if (context == null)
			return;

		final ShortcutItemInfo shortcutInfo = itemInfo.makeShortcut();

		ItemInfo result = ItemInfoPrefs.loadItemInfo(context, itemInfo);
		int screen = getLastPageIndex();
		int[] cellXY = new int[2];
		// The saved cell is used only if it is still free; otherwise the item falls through to the
		// placement below.
		if (result != null && result.container == -100L) {
			UICellLayout cellLayout = (UICellLayout) getPageAt(result.screen);
			if (cellLayout != null) {
				if (!cellLayout.isOccupied(result.cellX, result.cellY)) {

					screen = result.screen;
					cellXY[0] = result.cellX;
					cellXY[1] = result.cellY;

					shortcutInfo.screen = result.screen;
					shortcutInfo.cellX = result.cellX;
					shortcutInfo.cellY = result.cellY;
					shortcutInfo.container = result.container;
					LauncherIconView appIconView = (LauncherIconView) createShortcut(shortcutInfo);
					appIconView.setItemInfo(shortcutInfo);
					addToScreen(appIconView, screen, cellXY[0], cellXY[1],
							shortcutInfo.spanX, shortcutInfo.spanY);
					if (context != null) {
						LauncherModel.addItemToDatabase(context, shortcutInfo,
								shortcutInfo.container, shortcutInfo.screen,
								cellXY[0], cellXY[1], true);
					}
					return;
				}
			}
		} else if (result != null && result.container > 0 && mWorkspaceCallback != null) {
			FolderInfo folderInfo = mWorkspaceCallback.findFolderInfo(result.container);
			if (folderInfo != null) {
				UICellLayout cellLayout = (UICellLayout) getPageAt(folderInfo.screen);
				if (cellLayout != null) {
					UINode child = cellLayout.getChildAt(folderInfo.cellX, folderInfo.cellY);
					if (child instanceof BaseFolderView) {
						shortcutInfo.screen = result.screen;
						shortcutInfo.cellX = result.cellX;
						shortcutInfo.cellY = result.cellY;
						BaseFolderView folderIcon = (BaseFolderView) child;
						folderIcon.addItem(shortcutInfo, true, false);
						return;
					}
				}

			}
		}

		// The flag on the info and the LauncherConfig entry both feed the install badge that
		// createShortcut adds.
		if (installed) {
			// 加入新安装tips
			shortcutInfo.newInstalled = true;
			if (context != null) {
				LauncherConfig.setNewInstalled(
						context,
						shortcutInfo.getComponent()
								.flattenToString(), true);
			}
		}

		UICellLayout lastCellLayout = (UICellLayout) getPageAt(screen);
		int[] freeCellXY = findEmptyCell(lastCellLayout);
		boolean foundCellSpan = false;
		if (freeCellXY != null) {
			foundCellSpan = true;
		}
		if (!foundCellSpan) {
			if (!isAtMaxPageCount()) {
				// Add a new page
				addNewPage();
				screen = getLastPageIndex();
				UICellLayout lastCellLayout1 = (UICellLayout) getPageAt(screen);
				freeCellXY = findEmptyCell(lastCellLayout1);
			}
		}

		if (freeCellXY == null) {
			freeCellXY = new int[2];
			freeCellXY[0] = mCellCountX - 1;
			freeCellXY[1] = 0;
		}

		if (isLastCell(screen, freeCellXY[0], freeCellXY[1])) {
			UICellView cellView = getLastPageCellView();

			if ((cellView != null) && (cellView instanceof BaseFolderView)) {
				BaseFolderView folderIcon = (BaseFolderView) cellView;
				shortcutInfo.cellX = -1;
				shortcutInfo.cellY = -1;
				folderIcon.addItem(shortcutInfo, true, false);
			} else if ((cellView != null) && (cellView instanceof DashBoxProgressView)) {
				int maxPageIndex = mMaxPageCount - 1;
				if (mWorkspaceCallback != null) {
					UICellLayout layout = (UICellLayout) getPageAt(maxPageIndex);
					if (layout != null) {
						LauncherIconView appIcon = (LauncherIconView) cellView;
						ItemInfo info = appIcon.getItemInfo();
						LauncherModel.deleteItemFromDatabase(context, info);
						appIcon.removeFromParent();
						layout.removeView(cellView);
						cellView.dispose();
					}
				}

				LauncherIconView appIconView = (LauncherIconView) createShortcut(shortcutInfo);
				shortcutInfo.cellX = freeCellXY[0];
				shortcutInfo.cellY = freeCellXY[1];
				shortcutInfo.spanX = 1;
				shortcutInfo.spanY = 1;
				shortcutInfo.screen = maxPageIndex;
				appIconView.setItemInfo(shortcutInfo);
				addToScreen(appIconView, maxPageIndex, freeCellXY[0], freeCellXY[1],
						shortcutInfo.spanX, shortcutInfo.spanY);
			} else if ((cellView != null) && (cellView instanceof LauncherIconView)) {
				if (mWorkspaceCallback != null) {
					int maxPageIndex = mMaxPageCount - 1;
					UICellLayout layout = (UICellLayout) getPageAt(maxPageIndex);
					if (layout != null) {
						LauncherIconView appIcon = (LauncherIconView) cellView;
						layout.removeChild(appIcon);
						ItemInfo info = appIcon.getItemInfo();
						BaseFolderView folderIcon = (BaseFolderView) mWorkspaceCallback.addFolder(
								-100L,
								getLastPageIndex(), freeCellXY[0], freeCellXY[1]);
						folderIcon.addItem(shortcutInfo, false, false);
						folderIcon.addItem(info, true, false);
					}
				}
			} else if (mWorkspaceCallback != null) {
				BaseFolderView folderIcon = (BaseFolderView) mWorkspaceCallback
						.addFolder(
								-100L,
								getLastPageIndex(), freeCellXY[0], freeCellXY[1]);
				folderIcon.addItem(shortcutInfo, true, false);
			}

		} else {
			LauncherIconView appIconView = (LauncherIconView) createShortcut(shortcutInfo);
			shortcutInfo.cellX = freeCellXY[0];
			shortcutInfo.cellY = freeCellXY[1];
			shortcutInfo.spanX = 1;
			shortcutInfo.spanY = 1;
			shortcutInfo.screen = screen;
			shortcutInfo.container = -100L;
			appIconView.setItemInfo(shortcutInfo);
			addToScreen(appIconView, screen, freeCellXY[0], freeCellXY[1],
					shortcutInfo.spanX, shortcutInfo.spanY);
			if (context != null) {
				LauncherModel.addItemToDatabase(context, shortcutInfo,
						shortcutInfo.container, shortcutInfo.screen,
						freeCellXY[0], freeCellXY[1], true);
			}
		}
	}

	/**
	 * Places a dash item with the shared placement rule; a context is required even though only
	 * the database write uses it. At the last cell the item joins a folder there, forms a new
	 * folder with an icon there, or starts a new folder.
	 */
	public void addDashItem(DashItemInfo itemInfo) {
		Context context = null;
		if (Gdx.cntx != null)
			context = (Context) (Gdx.cntx.getApplicationContext());
		if (context == null)
			return;

		int screen = getLastPageIndex();
		UICellLayout lastCellLayout = (UICellLayout) getPageAt(screen);
		int[] cellXY = findEmptyCell(lastCellLayout);
		boolean foundCellSpan = false;
		if (cellXY != null) {
			foundCellSpan = true;
		}
		if (!foundCellSpan) {
			if (!isAtMaxPageCount()) {
				// Add a new page
				addNewPage();
				screen = getLastPageIndex();
				UICellLayout lastCellLayout1 = (UICellLayout) getPageAt(screen);
				cellXY = findEmptyCell(lastCellLayout1);
			}
		}

		if (cellXY == null) {
			cellXY = new int[2];
			cellXY[0] = mCellCountX - 1;
			cellXY[1] = 0;
		}

		if (isLastCell(screen, cellXY[0], cellXY[1])) {
			UICellView cellView = getLastPageCellView();
			if (cellView != null && cellView instanceof BaseFolderView) {
				BaseFolderView folderIcon = (BaseFolderView) cellView;
				itemInfo.cellX = -1;
				itemInfo.cellY = -1;
				folderIcon.addItem(itemInfo, true, false);
			} else if (cellView != null && cellView instanceof LauncherIconView) {
				if (mWorkspaceCallback != null) {
					int maxPageIndex = mMaxPageCount - 1;
					UICellLayout layout = (UICellLayout) getPageAt(maxPageIndex);
					if (layout != null) {
						LauncherIconView appIcon = (LauncherIconView) cellView;
						layout.removeChild(appIcon);
						ItemInfo info = appIcon.getItemInfo();
						BaseFolderView folderIcon = (BaseFolderView) mWorkspaceCallback.addFolder(
								-100L,
								getLastPageIndex(), cellXY[0], cellXY[1]);
						folderIcon.addItem(itemInfo, false, false);
						folderIcon.addItem(info, true, false);
					}
				}
			} else {
				if (mWorkspaceCallback != null) {
					BaseFolderView folderIcon = (BaseFolderView) mWorkspaceCallback
							.addFolder(
									-100L,
									getLastPageIndex(), cellXY[0], cellXY[1]);
					folderIcon.addItem(itemInfo, true, false);
				}
			}
		} else {
			LauncherIconView appIconView = (LauncherIconView) createShortcut((ShortcutItemInfo) itemInfo);
			itemInfo.cellX = cellXY[0];
			itemInfo.cellY = cellXY[1];
			itemInfo.spanX = 1;
			itemInfo.spanY = 1;
			itemInfo.screen = screen;
			itemInfo.container = -100L;
			appIconView.setItemInfo(itemInfo);
			addToScreen(appIconView, screen, cellXY[0], cellXY[1], itemInfo.spanX,
					itemInfo.spanY);
			if (context != null) {
				LauncherModel.addItemToDatabase(context, itemInfo,
						itemInfo.container, itemInfo.screen,
						cellXY[0], cellXY[1], true);
			}
		}

	}

	/**
	 * A real screen index goes to the superclass. Screen -1 means no position was given, so the
	 * shortcut is placed with the shared placement rule and the touch coordinates and cell
	 * arguments are not used.
	 */
	@Override
	public void addShortcut(ShortcutItemInfo itemInfo, long container, int screen,
			int[] cellXY, int[] touchXY, boolean workspaceLocked, int cellX, int cellY, Runnable callback) {
		if (screen != -1) {
			super.addShortcut(itemInfo, container, screen, cellXY,
					touchXY, workspaceLocked, cellX, cellY, callback);
		} else {
			Context context = null;
			if (Gdx.cntx != null)
				context = (Context) Gdx.cntx.getApplicationContext();
			if (context == null) {
				return;
			}

			int targetScreen = getLastPageIndex();
			UICellLayout lastCellLayout = (UICellLayout) getPageAt(targetScreen);
			int[] freeCellXY = findEmptyCell(lastCellLayout);
			boolean foundCellSpan = false;
			if (freeCellXY != null) {
				foundCellSpan = true;
			}
			if (!foundCellSpan) {
				if (!isAtMaxPageCount()) {
					// Add a new page
					addNewPage();
					targetScreen = getLastPageIndex();
					UICellLayout lastCellLayout1 = (UICellLayout) getPageAt(targetScreen);
					freeCellXY = findEmptyCell(lastCellLayout1);
				}
			}

			if (freeCellXY == null) {

				freeCellXY = new int[2];
				freeCellXY[0] = mCellCountX - 1;
				freeCellXY[1] = 0;
			}

			if (isLastCell(targetScreen, freeCellXY[0], freeCellXY[1])) {
				UICellView cellView = getLastPageCellView();
				if (cellView != null && cellView instanceof BaseFolderView) {
					BaseFolderView folderIcon = (BaseFolderView) cellView;
					itemInfo.cellX = -1;
					itemInfo.cellY = -1;
					folderIcon.addItem(itemInfo, true, false);
				} else if (cellView != null && cellView instanceof LauncherIconView) {
					if (mWorkspaceCallback != null) {
						int maxPageIndex = mMaxPageCount - 1;
						UICellLayout layout = (UICellLayout) getPageAt(maxPageIndex);
						if (layout != null) {
							LauncherIconView appIcon = (LauncherIconView) cellView;
							layout.removeChild(appIcon);
							ItemInfo info = appIcon.getItemInfo();
							BaseFolderView folderIcon = (BaseFolderView) mWorkspaceCallback.addFolder(
									-100L,
									getLastPageIndex(), freeCellXY[0], freeCellXY[1]);
							folderIcon.addItem(itemInfo, false, false);
							folderIcon.addItem(info, true, false);
						}
					}
				} else {
					if (mWorkspaceCallback != null) {
						BaseFolderView folderIcon = (BaseFolderView) mWorkspaceCallback
								.addFolder(
										-100L,
										getLastPageIndex(), freeCellXY[0],
										freeCellXY[1]);
						folderIcon.addItem(itemInfo, true, false);
					}
				}
			} else {
				LauncherIconView appIconView = (LauncherIconView) createShortcut(itemInfo);
				itemInfo.cellX = freeCellXY[0];
				itemInfo.cellY = freeCellXY[1];
				itemInfo.spanX = 1;
				itemInfo.spanY = 1;
				itemInfo.screen = targetScreen;
				itemInfo.container = -100L;
				appIconView.setItemInfo(itemInfo);
				addToScreen(appIconView, targetScreen, freeCellXY[0], freeCellXY[1],
						itemInfo.spanX, itemInfo.spanY);
				if (context != null) {
					LauncherModel.addItemToDatabase(context, itemInfo,
							itemInfo.container, itemInfo.screen,
							freeCellXY[0], freeCellXY[1], true);
				}
			}
		}
	}

	/**
	 * Adds a widget or component item to the current page. An ongoing page move is cancelled
	 * first. For plugin widgets, one that is already added, or a second while another plugin is
	 * being added, is refused with a toast. The span is clamped to the grid: a 5x2 widget on a
	 * 4-column portrait grid becomes 4x2. With no free region an out-of-space toast is shown.
	 * Without a widgetView nothing further happens after the cell search.
	 */
	public void addWidget(final ComponentItemInfo itemInfo, float x, float y,
			DrawerWidgetView widgetView) {
		if (isMoving())
			onTouchCancelled(this, null);
		if (mWorkspaceCallback != null) {
			final int screen = getCurrentPage();
			final int[] cellXY = new int[2];
			int[] span = new int[2];

			int orientation = ScreenOrientation.getScreenOrientation();

			if (itemInfo instanceof PluginWidgetInfo) {
				PluginWidgetInfo pluginWidgetInfo = (PluginWidgetInfo) itemInfo;
				int widgetID = pluginWidgetInfo.plugin.getId();
				WidgetManager widgetManager = WidgetManager.getInstance();
				boolean dashWidgetInfo = widgetManager.hasWidgetInfo(widgetID);
				if (dashWidgetInfo) {
					ToastHelper.showToastFromApp(com.milarix.launcherframework.R.string.widget_is_added,
							Toast.LENGTH_SHORT);
					return;
				} else {
					if (mWidgetAdding) {
						ToastHelper.showToastFromApp(com.milarix.launcherframework.R.string.widget_is_adding,
								Toast.LENGTH_SHORT);
						return;
					}
					mWidgetAdding = true;
				}
			}

			if (itemInfo instanceof ComponentItemInfo) {
				span[0] = itemInfo.spanX;
				span[1] = itemInfo.spanY;

				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (span[0] > mCellCountX) {
						span[0] = mCellCountX;
					}
					if (span[1] > mCellCountY) {
						span[1] = mCellCountY;
					}
				} else {
					if (span[0] > mLandscapeCellCountX) {
						span[0] = mLandscapeCellCountX;
					}
					if (span[1] > mLandscapeCellCountY) {
						span[1] = mLandscapeCellCountY;
					}
				}

				final UICellLayout currentCellLayout = (UICellLayout) getPageAt(screen);
				if (currentCellLayout != null) {
					boolean foundCellSpan = currentCellLayout.findCellForSpan(
							cellXY, span[0], span[1]);
					if (!foundCellSpan) {
						ToastHelper.showToastFromApp(R.string.out_of_space, Toast.LENGTH_SHORT);
						return;
					}
					if (widgetView != null) {
						itemInfo.cellX = cellXY[0];
						itemInfo.cellY = cellXY[1];
						mTargetCell[0] = cellXY[0];
						mTargetCell[1] = cellXY[1];

						// Placeholder that holds the found cells while the clone flies, so the
						// region is still taken when the real item is added.
						final UICellView temp = new WorkspaceCellLayout();
						temp.mCellX = cellXY[0];
						temp.mCellY = cellXY[1];
						temp.mSpanX = span[0];
						temp.mSpanY = span[1];
						currentCellLayout.addViewToCellLayout(temp, temp.getZOrder(),
								temp.getName(), true);

						// A clone of the drawer view flies from (x, y) to the region centre and to
						// the workspace scale over 0.3 seconds, in the drag layer above the pages.
						final UINode widgetClone = widgetView.clone();
						mDragLayer.addChild(widgetClone, 2);
						widgetClone.setPosition(x, y);
						int[] endXY = new int[2];
						currentCellLayout.regionToCenterPoint(cellXY[0], cellXY[1], span[0],
								span[1], endXY);
						float[] xy = currentCellLayout.convertToWorldSpace(endXY[0],
								endXY[1]);

						float duration = 0.3f;
						UIScaleToAction flyToScreenScaleAction = UIScaleToAction.obtain(duration,
								getScale());
						UIMoveToAction flyToScreenAction = UIMoveToAction.obtain(duration, xy[0],
								xy[1]);

						final UIParallelAction parallelAction = UIParallelAction.obtain(
								flyToScreenScaleAction, flyToScreenAction);
						parallelAction.addListener(new UIAction.UIActionAdapter() {

							@Override
							public void onActionStop(UIAction action) {
								// The item lands in the cells the placeholder kept for it.
								if (!temp.isDisposed()) {
									currentCellLayout.removeView(temp);
									temp.dispose();
								}
								if (itemInfo instanceof PendingWidgetInfo) {
									if (mWorkspaceCallback != null) {
										mWorkspaceCallback.addPendingWidget((PendingWidgetInfo) itemInfo,
												-100L,
												screen, cellXY, span, null);
									}
								} else if (itemInfo instanceof ResolveShortcutInfo) {
									if (mWorkspaceCallback != null) {
										mWorkspaceCallback.addComponentShortcut(
												((ResolveShortcutInfo) itemInfo).componentName,
												-100L,
												screen,
												cellXY,
												null);
									}
								} else if (itemInfo instanceof PluginWidgetInfo) {
									if (mWorkspaceCallback != null) {
										mWorkspaceCallback.addItemInCell((PluginWidgetInfo) itemInfo,
												-100L,
												screen, cellXY, span, null);
									}
								}
								// The clone is removed on the GL thread, and only while this
								// workspace is not disposed.
								if (Gdx.cntx != null) {
									Gdx.cntx.runOnGLThreadSafely(new Runnable() {
										@Override
										public void run() {
											if (!LiveWorkspace.this.isDisposed()) {
												widgetClone.removeFromParent();
												widgetClone.dispose();
											}
										}
									});
								}
							}

						});
						widgetClone.runAction(parallelAction);
						// Separate 0.7 second fallback: it removes the placeholder if the flight
						// has not, marks the new view's cells occupied and adds a spare page when
						// the widget landed on the last page.
						UIDelayTimeAction removeTempAction = UIDelayTimeAction.obtain(0.7f);
						removeTempAction.addListener(new UIAction.UIActionAdapter() {

							@Override
							public void onActionStop(UIAction action) {
								if (temp.isDisposed() == false) {
									currentCellLayout.removeView(temp);
									temp.dispose();
								}
								UICellView newCellView = currentCellLayout.getChildAt(cellXY[0],
										cellXY[1]);
								if (newCellView != null) {
									currentCellLayout.markCellsAsOccupiedForView(newCellView);
								}

								if (getCurrentPage() == getPageCount() - 1) {
									ensureEmptyPage();
								}
							}
						});
						runAction(removeTempAction);
					}
				}
			}
		}

	}

	/**
	 * Index of the last page, -1 when there are no pages.
	 */
	private int getLastPageIndex() {
		return mPages.size() - 1;
	}

	/**
	 * Returns the next placement cell by scanning rows from index 0, columns right to left, and
	 * reacting to the first occupied cell only. An empty page gives (0, countY - 1). Otherwise it
	 * gives the cell right of the hit, or (0, row - 1) when the hit is in the last column; an
	 * occupied (countX - 1, 0) gives null, meaning full. In a 4x4 grid, (2,3) occupied gives (3,3)
	 * and (3,3) occupied gives (0,2), so cells fill row 3 first, then row 2.
	 */
	private int[] findEmptyCell(UICellLayout lastCellLayout) {
		boolean isOccupied = false;
		int[] emptyCell = new int[2];
		int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			for (int i = 0; i < mCellCountY; i++) {
				for (int j = mCellCountX - 1; j >= 0; --j) {
					isOccupied = lastCellLayout.isOccupied(j, i);
					if (isOccupied) {
						if (j == mCellCountX - 1 && i == 0) {
							return null;
						}

						int x = j;
						x++;
						if (x < mCellCountX) {
							emptyCell[0] = x;
							emptyCell[1] = i;
							return emptyCell;
						} else {
							emptyCell[0] = 0;
							emptyCell[1] = i - 1;
							return emptyCell;
						}
					}
				}
			}
			emptyCell[0] = 0;
			emptyCell[1] = mCellCountY - 1;
			return emptyCell;
		} else {
			for (int i = 0; i < mLandscapeCellCountY; i++) {
				for (int j = mLandscapeCellCountX - 1; j >= 0; --j) {
					isOccupied = lastCellLayout.isOccupied(j, i);
					if (isOccupied) {
						if (j == mLandscapeCellCountX - 1 && i == 0) {
							return null;
						}

						int x = j;
						x++;
						if (x < mLandscapeCellCountX) {
							emptyCell[0] = x;
							emptyCell[1] = i;
							return emptyCell;
						} else {
							emptyCell[0] = 0;
							emptyCell[1] = i - 1;
							return emptyCell;
						}
					}
				}
			}
			emptyCell[0] = 0;
			emptyCell[1] = mLandscapeCellCountY - 1;
			return emptyCell;
		}
	}

	/**
	 * True only for page mMaxPageCount - 1 and cell (lastColumn, 0), the last cell findEmptyCell
	 * hands out before a page counts as full.
	 */
	private boolean isLastCell(int screen, int cellX, int cellY) {
		boolean result = true;
		int maxPageIndex = mMaxPageCount - 1;
		int oritation = ScreenOrientation.getScreenOrientation();
		if (oritation == Configuration.ORIENTATION_PORTRAIT) {
			int lastCellX = mCellCountX - 1;
			if (screen != maxPageIndex || cellX != lastCellX || cellY != 0) {
				result = false;
			}
		} else {
			int lastCellX = mLandscapeCellCountX - 1;
			if (screen != maxPageIndex || cellX != lastCellX || cellY != 0) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * True when the last page index equals mMaxPageCount - 1.
	 */
	private boolean isAtMaxPageCount() {
		int lastPage = mMaxPageCount - 1;
		return getLastPageIndex() == lastPage;
	}

	/**
	 * The view in the last cell of page mMaxPageCount - 1, or null when that page or cell is
	 * empty.
	 */
	private UICellView getLastPageCellView() {
		int lastPage = mMaxPageCount - 1;
		if (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			int lastCellX = mCellCountX - 1;
			UICellLayout layout = (UICellLayout) getPageAt(lastPage);
			if (layout != null) {
				return layout.getChildAt(lastCellX, 0);
			}
		} else {
			int lastCellX = mLandscapeCellCountX - 1;
			UICellLayout layout = (UICellLayout) getPageAt(lastPage);
			if (layout != null) {
				return layout.getChildAt(lastCellX, 0);
			}
		}
		return null;
	}

	/**
	 * Returns {screen, cellX, cellY} for a free 1x1 cell. It searches the start page, then later
	 * pages, then earlier ones, and finally a newly added page. Example: start page 1 full and
	 * page 2 free gives {2, x, y}. The result is null at mMaxPageCount pages, or when the new page
	 * has no room either.
	 */
	public int[] findEmptySpace() {
		int[] position = new int[3];
		int page = getStartPage();
		boolean foundCellSpan = tryFindCellOnPage(page, position);
		if (!foundCellSpan) {
			for (int i = page + 1; i < getPageCount(); i++) {
				foundCellSpan = tryFindCellOnPage(i, position);
				if (foundCellSpan) {
					return position;
				}
			}
			for (int i = page - 1; i >= 0; i--) {
				foundCellSpan = tryFindCellOnPage(i, position);
				if (foundCellSpan) {
					return position;
				}
			}

			if (!foundCellSpan) {
				// If it can't find a suitable place on the workspace, don't add
				// a new screen.
				if (getPageCount() == mMaxPageCount) {
					return null;
				} else {
					// Add a new page
					addNewPage();
					int lastPage = getLastPageIndex();
					if (tryFindCellOnPage(lastPage, position)) {
						return position;
					}
					position = null;
				}
			}

		}
		return position;
	}

	/**
	 * Writes into position only on success, so a failed page leaves earlier values untouched.
	 */
	private boolean tryFindCellOnPage(int screen, int[] position) {
		boolean foundCellSpan;
		UICellLayout layout = (UICellLayout) getPageAt(screen);
		if (layout == null) {
			foundCellSpan = false;
		} else {
			int[] cellXY = new int[2];
			foundCellSpan = layout.findCellForSpan(cellXY, 1, 1);
			if (foundCellSpan) {
				position[0] = screen;
				position[1] = cellXY[0];
				position[2] = cellXY[1];
			}
		}
		return foundCellSpan;
	}
	
	/**
	 * Skips the folder when DashFolderUtils finds a shortcut with the same title and intent.
	 * Otherwise position holds {screen, cellX, cellY}; the item is stored in the database before
	 * its view is added to the screen.
	 */
	public void addDashFolder(Context context, DashFolderInfo dashFolderInfo, int[] position) 
	{
		if(dashFolderInfo == null)
			return;
		
		boolean exist = DashFolderUtils.hasShortcut(context, 
												    dashFolderInfo.title.toString(), 
												    dashFolderInfo.intent);
		if (!exist) 
		{	
			LauncherIconView appIconView = (LauncherIconView) createShortcut(dashFolderInfo);			
			dashFolderInfo.screen = position[0];
			dashFolderInfo.cellX = position[1];
			dashFolderInfo.cellY = position[2];
			dashFolderInfo.spanX = 1;
			dashFolderInfo.spanY = 1;
			dashFolderInfo.container = -100L;
			appIconView.setItemInfo(dashFolderInfo);
			if (context != null) {
				LauncherModel.addItemToDatabase(context,
						dashFolderInfo,
						dashFolderInfo.container,
						dashFolderInfo.screen,
						position[1],
						position[2], false);
			}
			
			addToScreen(appIconView, position[0], position[1], position[2], 1, 1);
		}
	}
	
	/**
	 * Maps a scroll offset into the range (-total width, 0]. Example with three pages 1080 wide
	 * and no spacing (total 3240): -4000 gives -760, and +540 first becomes 540 - 3240 = -2700. A
	 * positive offset still positive after one shift is negated.
	 */
	private float wrapOffset(float offset) 
	{
		float containerWidth = (this.mPortraitWidth + pageSpacingOffset) * getPageCount();
		
		if (offset > 0) {
			offset -= containerWidth;
			if (offset > 0) {
				offset = -offset;
			}	
		}
		
		return offset % containerWidth;
    }
	
	/**
	 * Puts tool apps on the workspace. Each app whose saved position can be restored is placed
	 * there and removed from the caller's list. The rest go into the folder named by
	 * folder_system_name, which is created at page count - 1, cell (0, cellCountY - 1) when
	 * absent, after adding a page if only one exists.
	 */
	public void addToolAppsToFolder(ArrayList<AppShortcutInfo> toolApps) {
		if (toolApps == null || toolApps.size() == 0) {
			return;
		}

		ArrayList<ItemInfo> apps = new ArrayList<ItemInfo>();
		for (AppShortcutInfo applicationInfo : toolApps) {
			final ShortcutItemInfo shortcutInfo = applicationInfo.makeShortcut();
			if (shortcutInfo != null && tryRestoreShortcut(shortcutInfo)) {
				// The original AppShortcutInfo is collected, not the shortcut, so removeAll
				// matches entries of toolApps.
				apps.add(applicationInfo);
			}
		}

		toolApps.removeAll(apps);

		if (toolApps.size() > 0) {

			Context context = null;
			if (Gdx.cntx != null)
				context = (Context) (Gdx.cntx.getApplicationContext());
			if (context == null)
				return;

			BaseFolderView folderIcon = null;
			String folderTitle = context.getString(com.milarix.launcherframework.R.string.folder_system_name);
			// 查找系统工具文件夹
			FolderViewHost iFolderIcon = mWorkspaceCallback.getFolderByName(folderTitle);

			if (iFolderIcon == null) {
				if(mPages.size() == 1){
					addNewPage();
				}
				iFolderIcon = mWorkspaceCallback.addNamedFolder(
						-100L, getPageCount() - 1, 0, getCellCountY() - 1, folderTitle);
			}

			// Each remaining app is turned into a new ShortcutItemInfo before it is added to the
			// folder.
			if (iFolderIcon != null && iFolderIcon instanceof BaseFolderView) {
				folderIcon = (BaseFolderView) iFolderIcon;

				for (Iterator<AppShortcutInfo> iterator = toolApps.iterator(); iterator
						.hasNext();) {
					ItemInfo itemInfo = iterator.next();
					if (itemInfo instanceof AppShortcutInfo) {
						ShortcutItemInfo shortcutInfo = ((AppShortcutInfo) itemInfo).makeShortcut();
						folderIcon.addItem(shortcutInfo, true, false);
					}
					else if (itemInfo instanceof ShortcutItemInfo) {
						folderIcon.addItem(itemInfo, true, false);
					}
				} 
			}
		}
	}

	/**
	 * Tries to put a shortcut back where ItemInfoPrefs saved it, adding pages until the saved
	 * screen exists. Returns true when it placed the item or found the same component already at
	 * that spot. Returns false when there is no context or saved entry, the saved cell holds
	 * something else, or no view could be built, leaving the item to the caller.
	 */
	private boolean tryRestoreShortcut(ShortcutItemInfo shortcutInfo) {

		if (Gdx.cntx != null) {
			Context context = (Context) (Gdx.cntx.getApplicationContext());
			if (context != null) {
				ItemInfo result = ItemInfoPrefs.loadItemInfo(
						context, shortcutInfo);
				if (result != null) {
					Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():1:result:"+result.toString());
					if (result.screen + 1 > getPageCount()) {
						int addCount = result.screen + 1 - getPageCount();
						Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():2:addCount:"+addCount);
						for (int i = 0; i < addCount; i++) {
							addNewPage();
						}
					}
					// Container -100L: a free saved cell gets a new icon that is stored and added.
					// If the cell is occupied, a shortcut with the same component, compared by
					// ComponentName.toString(), counts as already restored.
					if (result.container == -100L) {
						UICellLayout cellLayout = (UICellLayout) getPageAt(result.screen);
						if (cellLayout != null) {
							Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():3:cellLayout不为空");
							if (!cellLayout.isOccupied(result.cellX, result.cellY)) {
								Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():6:查找的位置未占用");
								int[] cellXY = new int[2];
								int screen = result.screen;
								cellXY[0] = result.cellX;
								cellXY[1] = result.cellY;
								LauncherIconView appIconView = (LauncherIconView) createShortcut(shortcutInfo);
								if (appIconView != null) {
									shortcutInfo.cellX = cellXY[0];
									shortcutInfo.cellY = cellXY[1];
									shortcutInfo.spanX = 1;
									shortcutInfo.spanY = 1;
									shortcutInfo.screen = screen;
									shortcutInfo.container = -100L;
									appIconView.setItemInfo(shortcutInfo);

									LauncherModel.addItemToDatabase(context, shortcutInfo, shortcutInfo.container, shortcutInfo.screen, cellXY[0], cellXY[1], true);
									addToScreen(appIconView, screen, cellXY[0], cellXY[1], shortcutInfo.spanX, shortcutInfo.spanY);

									Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():7:加到桌面成功");
									return true;
								}
							} else {
								Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():4:查找的位置被占用");
								UINode child = cellLayout.getChildAt(result.cellX,
										result.cellY);
								if (child instanceof ItemNode) {
									ItemNode itemView = (ItemNode) child;
									ItemInfo itemInfo = itemView.getItemInfo();
									if (itemInfo instanceof ShortcutItemInfo) {
										ShortcutItemInfo itemShortcutInfo = (ShortcutItemInfo) itemInfo;
										if (itemShortcutInfo != null
												&& itemShortcutInfo.intent != null
												&& itemShortcutInfo.intent.getComponent() != null
												&& shortcutInfo != null
												&& shortcutInfo.intent != null
												&& shortcutInfo.intent.getComponent() != null) {
											String itemShortcutInfoToString = itemShortcutInfo.intent.getComponent().toString();
											String shortcutInfoToString = shortcutInfo.intent.getComponent().toString();
											if (itemShortcutInfoToString != null && itemShortcutInfoToString.equals(shortcutInfoToString)) {
												Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():5:查找的位置icon和需要加载的icon相同");
												return true;
											}

										}

									}

								}

							}

						}
					} else if (result.container > 0 ) {
						// 此时找到存放该应用的文件夹
						FolderInfo folderInfo = mWorkspaceCallback.findFolderInfo(result.container);
						// Only folders whose own container is -100L are handled; pages are added
						// until the folder's screen exists.
						if (folderInfo != null
								&& folderInfo.container == -100L) {
							Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():8:找到icon所在的文件夹folderInfo:"+folderInfo.toString());
							if (folderInfo.screen + 1 > getPageCount()) {
								Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():9:文件夹所在的screen大于总屏幕，创建screen");
								int addCount = folderInfo.screen + 1
										- getPageCount();
								for (int i = 0; i < addCount; i++) {
									addNewPage();
								}
							}
							UICellLayout cellLayout = (UICellLayout) getPageAt(folderInfo.screen);
							if (cellLayout != null) {
								Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():10:找到文件夹所在的cellLayout");
								UINode child = cellLayout.getChildAt(folderInfo.cellX, folderInfo.cellY);
								if(child == null){
									Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():11:icon所在的文件夹还未被创建");
									// The folder view does not exist yet, so it is created at the
									// folder's saved cell and the shortcut added to it.
									BaseFolderView folderIcon = (BaseFolderView) mWorkspaceCallback.addFolder(-100L, folderInfo.screen, folderInfo.cellX, folderInfo.cellY);
									folderIcon.addItem(shortcutInfo, true, false);
									Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():12:icon所在的文件夹创建成功，并且添加icon成功");
									return true;
								}else if (child instanceof BaseFolderView) {
									Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():13:找到icon所在的文件夹");
									BaseFolderView folderIcon = (BaseFolderView) child;
									UserFolderInfo userFolderInfo = folderIcon.getFolderInfo();
									ArrayList<ItemInfo> contents = userFolderInfo.getContents();
									for (ItemInfo itemInfo : contents) {
										if (itemInfo instanceof ShortcutItemInfo) {
											ShortcutItemInfo itemShortcutInfo = (ShortcutItemInfo) itemInfo;
											if (itemShortcutInfo != null
													&& itemShortcutInfo.intent != null
													&& itemShortcutInfo.intent.getComponent() != null
													&& shortcutInfo != null
													&& shortcutInfo.intent != null
													&& shortcutInfo.intent.getComponent() != null) {
												String itemShortcutInfoToString = itemShortcutInfo.intent.getComponent().toString();
												String shortcutInfoToString = shortcutInfo.intent.getComponent().toString();
												if (itemShortcutInfoToString != null && itemShortcutInfoToString.equals(shortcutInfoToString)) {
													Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():14:icon所在的文件夹内有相同的icon");
													return true;
												}

											}

										}
									}

									shortcutInfo.cellX = -1;
									shortcutInfo.cellY = -1;
									folderIcon.addItem(shortcutInfo, true, false);
									Log.e("WorkspaceBind","LiveWorkspace,onBindUnavailableApp():14:icon添加到文件夹成功");
									return true;

								}

							}

						}

					}

				}

			}

		}

		return false;

	}

}
