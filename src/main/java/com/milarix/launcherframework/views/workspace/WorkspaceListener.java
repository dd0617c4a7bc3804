package com.milarix.launcherframework.views.workspace;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherWidgetHostView;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.badlogic.gdx.math.Vector2;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.utils.ItemInfoPrefs;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.folder.AnimatedFolderBackground;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.launcherframework.views.plugins.widget.LauncherWidgetInfo;
import com.milarix.launcherframework.views.plugins.widget.WidgetManager;
import com.milarix.launcherframework.views.plugins.widget.WidgetView;
import com.milarix.launcherframework.views.widget.Activatable;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.uiengine.Gdx;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIRenderTexture;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragListener;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragScroller;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlListener;

import java.util.ArrayList;

/**
 * The workspace: a page control whose pages are cell layouts of the desktop's items. It binds the
 * items of the model on their pages and cells, lets them be tapped, dragged between cells, pages,
 * folders and the other drop targets, keeps the pages it needs (up to the maximum count), and
 * tells its callback. Subclasses build the icon and folder views and the page layout metrics.
 */
public abstract class WorkspaceListener extends UIPageControl implements UIPageControlListener, UIDragSource,
		UIDropTarget, UIDragScroller, UIDragListener {

	/** How long the dragged item has to rest over an icon before a drop makes a folder. */
	protected static final float FOLDER_CREATION_TIMEOUT = 0.25f;

	protected WorkspaceCallbacks mWorkspaceCallback;
	protected FolderCallback mFolderCallback;
	protected Activatable mAppWidgetCallback;
	protected PluginHost mPluginCallback;
	protected WallpaperController mWallpaperManager;

	protected UIDragLayer mDragLayer;
	/** The page a drag is over, or null. */
	protected DashCellLayout mDropTargetLayout;
	protected AnimatedFolderBackground mFolderBackground;
	protected boolean mFolderTimeoutReached;
	/** A drop nearer than this to the middle of an icon makes a folder. */
	protected float mMaxFolderDistance;
	protected final int[] mTargetCell = new int[] { -1, -1 };
	protected boolean mWidgetAdding;

	protected int mMaxPageCount = 9;
	protected int mDefaultScreen;
	protected int mSavedTransitionEffect;
	protected float mAnchorPointY;

	protected int mCellCountX = -1;
	protected int mCellCountY = -1;
	protected int mLandscapeCellCountX = -1;
	protected int mLandscapeCellCountY = -1;
	protected int mCellWidth;
	protected int mCellHeight;
	protected int mLandscapeCellWidth;
	protected int mLandscapeCellHeight;
	protected int mCalculatorWidgetCellWidth;
	protected int mCalculatorWidgetCellHeight;
	protected float mRatio;
	protected float mLandscapeRatio;
	protected int mMarginTop;
	protected int mMarginBottom;
	protected int mMarginLeft;
	protected int mMarginRight;
	protected int mLandscapeMarginTop;
	protected int mLandscapeMarginBottom;
	protected int mLandscapeMarginLeft;
	protected int mLandscapeMarginRight;
	protected int mCellLayoutGapH;
	protected int mCellLayoutGapV;
	protected int mCellLayoutMarginLeft;
	protected int mCellLayoutMarginRight;
	protected int mCellLayoutMarginTop;
	protected int mCellLayoutMarginBottom;
	protected int mLandscapeCellLayoutGapH;
	protected int mLandscapeCellLayoutGapV;
	protected int mLandscapeCellLayoutMarginLeft;
	protected int mLandscapeCellLayoutMarginRight;
	protected int mLandscapeCellLayoutMarginTop;
	protected int mLandscapeCellLayoutMarginBottom;
	protected float mTextSize;
	protected float mLandscapeTextSize;
	protected int mIconTextWidth;
	protected int mIconTextHeight;
	protected int mIconTextTextHeight;
	protected int mIconTextGap;
	protected int mLandscapeIconTextWidth;
	protected int mLandscapeIconTextHeight;
	protected int mLandscapeIconTextTextHeight;
	protected int mLandscapeIconTextGap;
	protected IntRect mIconRect;
	protected IntRect mTextRect;
	protected IntRect mLandscapeIconRect;
	protected IntRect mLandscapeTextRect;
	protected int mPortraitWidth = -1;
	protected int mPortraitHeight = -1;
	protected int mLandscapeWidth = -1;
	protected int mLandscapeHeight = -1;
	protected CellLayoutConfig.CellLayoutAttributes mPortraitLayout;
	protected CellLayoutConfig.CellLayoutAttributes mLandscapeLayout;

	/** The outline shown where a dragged item would land. */
	private UINode dragOutline;
	private UICellView folderTarget;
	private float folderHoverTime;
	private boolean inScrollArea;

	public WorkspaceListener(WorkspaceCallbacks workspaceCallback, FolderCallback folderCallback,
			Activatable appWidgetCallback, PluginHost pluginCallback) {
		super();
		mWorkspaceCallback = workspaceCallback;
		mFolderCallback = folderCallback;
		mAppWidgetCallback = appWidgetCallback;
		mPluginCallback = pluginCallback;
		mWallpaperManager = WallpaperController.getInstance();
		mAnchorPointY = getAnchorPointY();

		Context context = getContext();
		if (context != null) {
			mMaxPageCount = WorkspacePreferences.getMaxScreenCount(context);
			mDefaultScreen = WorkspacePreferences.getDefaultScreen(context);
			setLoopback(WorkspacePreferences.isScrollLoop(context));
		}
		// the pages turn with the effect chosen in the settings, the default one until one is chosen
		mSavedTransitionEffect = getSelectedEffect();
		setTransitionEffect(mSavedTransitionEffect);

		// The workspace hears its own page moves; the pages share one gesture listener for taps
		// and long presses on their cells.
		addListener(this);
		mGestureListener = new CellGestureListener();
	}

	protected static Context getContext() {
		return Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext() : null;
	}

	/************************ pages ************************/

	/**
	 * Lays the workspace out and makes its pages: the stored screen count, the default page first.
	 */
	public void setup() {
		relayout();
		Context context = getContext();
		int count = context != null ? WorkspacePreferences.getScreenCount(context) : 1;
		while (getPageCount() < Math.max(1, Math.min(count, mMaxPageCount))) {
			addPage(createCellLayout());
		}
		setInitialPage(clampPageIndex(mDefaultScreen));
	}

	/** Lays the workspace out for the current orientation and screen size. */
	public void relayout() {
		if (Gdx.graphics == null) {
			return;
		}
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();
		if (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait(width, height);
		} else {
			layoutLandscape(width, height);
		}
	}

	/** Sets the cell metrics and size of the workspace for a portrait screen, then the pages. */
	protected abstract void layoutPortrait(int width, int height);

	protected abstract void layoutLandscape(int width, int height);

	/**
	 * Brings every page to the size and grid of the current orientation; the current page stays,
	 * or the given one is shown when none is.
	 */
	protected void relayoutPages(int defaultScreen) {
		CellLayoutConfig.CellLayoutAttributes attrs = isPortrait() ? mPortraitLayout : mLandscapeLayout;
		if (attrs == null) {
			return;
		}
		for (int i = 0; i < getPageCount(); i++) {
			UINode page = getPageAt(i);
			if (page instanceof UICellLayout) {
				updatePage((UICellLayout) page, attrs);
			}
		}
		if (getPageCount() > 0) {
			// the pages stay in the control at their new size, the one every page has
			mPageWidth = getPageAt(0).getWidth();
			mPageHeight = getPageAt(0).getHeight();
		}
		int current = mCurrentPage >= 0 && mCurrentPage < getPageCount() ? mCurrentPage : defaultScreen;
		mCurrentPage = current;
		endResetPage();
		mMaxFolderDistance = 0.55f * getCellWidth();
		if (getPageCount() > 0) {
			setInitialPage(clampPageIndex(current));
		}
	}

	private void updatePage(UICellLayout page, CellLayoutConfig.CellLayoutAttributes attrs) {
		boolean portrait = isPortrait();
		page.updateCellLayout((int) getWidth(), (int) getHeight(), attrs.paddingLeft, attrs.paddingTop,
				attrs.paddingRight, attrs.paddingBottom, portrait ? mCellCountX : mLandscapeCellCountX,
				portrait ? mCellCountY : mLandscapeCellCountY, portrait ? mCellWidth : mLandscapeCellWidth,
				portrait ? mCellHeight : mLandscapeCellHeight, attrs.widthGap, attrs.heightGap, attrs.widthGap,
				attrs.heightGap);
	}

	/** A new empty page of the current grid. */
	protected DashCellLayout createCellLayout() {
		boolean portrait = isPortrait();
		CellLayoutConfig.CellLayoutAttributes attrs = portrait ? mPortraitLayout : mLandscapeLayout;
		if (attrs == null) {
			attrs = new CellLayoutConfig.CellLayoutAttributes();
		}
		DashCellLayout page = new DashCellLayout((int) getWidth(), (int) getHeight(), attrs.paddingLeft,
				attrs.paddingTop, attrs.paddingRight, attrs.paddingBottom,
				Math.max(1, portrait ? mCellCountX : mLandscapeCellCountX),
				Math.max(1, portrait ? mCellCountY : mLandscapeCellCountY), portrait ? mCellWidth : mLandscapeCellWidth,
				portrait ? mCellHeight : mLandscapeCellHeight, attrs.widthGap, attrs.heightGap, attrs.widthGap,
				attrs.heightGap);
		page.setOnGestureListener(mGestureListener);
		return page;
	}

	/** Adds an empty page at the end, while fewer than the maximum are there. */
	public void addNewPage() {
		if (getPageCount() < mMaxPageCount) {
			addPage(createCellLayout());
			onPageAdded();
			onPageCountChanged();
			updatePageCount(getPageCount(), false);
		}
	}

	/** A page was added: the stored screen count follows. */
	protected void onPageAdded() {
		Context context = getContext();
		if (context != null) {
			WorkspacePreferences.setScreenCount(context, getPageCount());
		}
	}

	/** The page at the index was removed: the items of the later pages move one screen down. */
	protected void onPageRemoved(int index) {
		Context context = getContext();
		for (int i = index; i < getPageCount(); i++) {
			UINode page = getPageAt(i);
			if (page instanceof UICellLayout) {
				for (UINode child : childrenOf((UICellLayout) page)) {
					if (child instanceof ItemNode && ((ItemNode) child).getItemInfo() != null) {
						ItemInfo info = ((ItemNode) child).getItemInfo();
						if (context != null && info.container == -100L) {
							LauncherModel.moveItemInDatabase(context, info, -100L, i, info.cellX, info.cellY);
						} else {
							info.screen = i;
						}
					}
				}
			}
		}
		if (context != null) {
			WorkspacePreferences.setScreenCount(context, getPageCount());
		}
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.removeScreen(index);
		}
	}

	/** The number of pages changed; subclasses react. */
	public void onPageCountChanged() {
	}

	/** Tells the callback and the page indicator of the page count. */
	protected void updatePageCount(int count, boolean animated) {
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.onPageCountChanged(count);
			mWorkspaceCallback.updatePageControl(this, count);
		}
	}

	/**
	 * Removes the empty pages, keeping at least one. A removed page is left undisposed, as
	 * removePage leaves it: a subclass may still hold it (LiveWorkspace's spare empty page).
	 */
	protected void removeEmptyScreens() {
		boolean removed = false;
		for (int i = getPageCount() - 1; i >= 0 && getPageCount() > 1; i--) {
			UINode page = getPageAt(i);
			if (page instanceof UICellLayout && ((UICellLayout) page).getContainer().getChildrenCount() == 0) {
				removePageAt(i);
				onPageRemoved(i);
				removed = true;
			}
		}
		if (removed) {
			setInitialPage(clampPageIndex(mCurrentPage));
			onPageCountChanged();
			updatePageCount(getPageCount(), true);
			notifyOnPageSwitch();
		}
	}

	/** Keeps one empty page to drop on; subclasses decide. */
	protected void ensureEmptyPage() {
	}

	public int getDefaultPage() {
		return clampPageIndex(mDefaultScreen);
	}

	/** The page a search for room starts on. */
	public int getStartPage() {
		return getCurrentPage() >= 0 ? getCurrentPage() : getDefaultPage();
	}

	public int getCountX() {
		return isPortrait() ? mCellCountX : mLandscapeCellCountX;
	}

	public int getCountY() {
		return isPortrait() ? mCellCountY : mLandscapeCellCountY;
	}

	public int getCellCountY() {
		return getCountY();
	}

	public int getCellWidth() {
		return isPortrait() ? mCellWidth : mLandscapeCellWidth;
	}

	public int getCellHeight() {
		return isPortrait() ? mCellHeight : mLandscapeCellHeight;
	}

	public float getMarginBottom() {
		return isPortrait() ? mMarginBottom : mLandscapeMarginBottom;
	}

	/** The font the item titles are drawn with. */
	protected CustomTrueTypeFont getFont() {
		return mWorkspaceCallback != null ? mWorkspaceCallback.getFont() : null;
	}

	protected static boolean isPortrait() {
		return ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
	}

	/** Pages scroll unless a folder or panel keeps the workspace. */
	protected boolean isScrollAllowed() {
		return mWorkspaceCallback == null || !mWorkspaceCallback.isFolderOpened();
	}

	/** True when the touch was taken by something else (an open folder closing). */
	protected boolean isWorkspaceScrolling() {
		return false;
	}

	/** True when the tap was taken by something else (an open folder closing). */
	protected boolean canEdit() {
		return false;
	}

	/************************ transition effects ************************/

	public void setSelectedEffect(int effect) {
		mSavedTransitionEffect = effect;
		setTransitionEffect(effect);
		initTransitionEffect(effect);
		Context context = getContext();
		if (context != null) {
			WorkspacePreferences.setEffectsPosition(context, effect);
		}
	}

	/** The string array of the effects the pages may turn with (the effects page lists it). */
	public int getEffectType() {
		return getEffectsArrayId();
	}

	/** The effect chosen in the settings. */
	public int getSelectedEffect() {
		Context context = getContext();
		return context != null ? WorkspacePreferences.getEffectsPosition(context, getDefaultEffectId())
				: getDefaultEffectId();
	}

	protected abstract int getEffectsArrayId();

	protected abstract int getDefaultEffectId();

	/************************ items ************************/

	protected abstract ItemNode createShortcut(ShortcutItemInfo info);

	protected abstract LauncherIconView createAppIconView(ShortcutItemInfo info, String name);

	public abstract BaseFolderView createFolderIcon(UserFolderInfo info);

	public abstract UINode createNewInstallEffect();

	/** A view of its own for a special item, or null. */
	protected ItemNode createSpecialIconView(ShortcutItemInfo info, String name) {
		return null;
	}

	/** Binds the items on their pages and cells. */
	public void bindApps(ArrayList<ItemInfo> items) {
		for (ItemInfo info : items) {
			bindApp(info);
		}
	}

	/**
	 * Puts the item on the workspace at the page and cell its info holds, or the nearest free
	 * cell of that page. An item that comes from another container is moved in the database.
	 * @return false when there is no room or no view for it
	 */
	public boolean bindApp(ItemInfo info) {
		if (info.screen < 0) {
			return false;
		}
		while (info.screen >= getPageCount() && getPageCount() < mMaxPageCount) {
			addNewPage();
		}
		UICellLayout page = (UICellLayout) getPageAt(info.screen);
		if (page == null) {
			return false;
		}
		ItemNode node = createItemView(info);
		if (node == null) {
			return false;
		}
		int spanX = Math.max(1, Math.min(info.spanX, page.getCountX()));
		int spanY = Math.max(1, Math.min(info.spanY, page.getCountY()));
		int[] cell = new int[] { info.cellX, info.cellY };
		if (!isVacant(page, cell[0], cell[1], spanX, spanY) && !page.findCellForSpan(cell, spanX, spanY)) {
			node.dispose();
			return false;
		}
		boolean moved = info.container != -100L || info.cellX != cell[0] || info.cellY != cell[1];
		addToScreen(node, info.screen, cell[0], cell[1], spanX, spanY);
		Context context = getContext();
		if (moved) {
			if (context != null && info.id != -1) {
				LauncherModel.moveItemInDatabase(context, info, -100L, info.screen, cell[0], cell[1]);
			} else {
				info.container = -100L;
				info.cellX = cell[0];
				info.cellY = cell[1];
			}
		}
		return true;
	}

	/** The view of an item: icon, folder, app widget or plugin widget. */
	protected ItemNode createItemView(ItemInfo info) {
		if (info instanceof ShortcutItemInfo) {
			return createShortcut((ShortcutItemInfo) info);
		} else if (info instanceof AppShortcutInfo) {
			return createShortcut(((AppShortcutInfo) info).makeShortcut());
		} else if (info instanceof UserFolderInfo) {
			return createFolderIcon((UserFolderInfo) info);
		} else if (info instanceof LauncherAppWidgetInfo) {
			return new AppWidgetNode((LauncherAppWidgetInfo) info, mAppWidgetCallback);
		} else if (info instanceof LauncherWidgetInfo) {
			return createPluginView((LauncherWidgetInfo) info);
		}
		return null;
	}

	/** The view a plugin makes for its widget, in a cell view; null while the plugin is not loaded. */
	protected ItemNode createPluginView(LauncherWidgetInfo info) {
		Plugin plugin = info.plugin;
		if (plugin == null && WidgetManager.getInstance() != null) {
			plugin = WidgetManager.getInstance().getPlugin((int) info.widgetId);
		}
		Object view = plugin != null ? plugin.invoke(mPluginCallback) : null;
		if (!(view instanceof UINode)) {
			return null;
		}
		info.plugin = plugin;
		WidgetView widget = new WidgetView();
		widget.setItemInfo(info);
		widget.addChild((UINode) view);
		return widget;
	}

	/** Adds the view at the cell of the page (made when missing). */
	public boolean addToScreen(ItemNode child, int screen, int cellX, int cellY, int spanX, int spanY) {
		while (screen >= getPageCount() && getPageCount() < mMaxPageCount) {
			addNewPage();
		}
		UINode page = getPageAt(screen);
		if (!(page instanceof UICellLayout) || child == null) {
			return false;
		}
		child.setLayoutParams(cellX, cellY, spanX, spanY);
		ItemInfo info = child.getItemInfo();
		if (info != null) {
			info.screen = screen;
			info.cellX = cellX;
			info.cellY = cellY;
			info.spanX = spanX;
			info.spanY = spanY;
		}
		return ((UICellLayout) page).addViewToCellLayout(child, -1, null, true);
	}

	private static boolean isVacant(UICellLayout page, int cellX, int cellY, int spanX, int spanY) {
		if (cellX < 0 || cellY < 0 || cellX + spanX > page.getCountX() || cellY + spanY > page.getCountY()) {
			return false;
		}
		for (int x = cellX; x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (page.isOccupied(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	/** The views in the page's cells. */
	protected static ArrayList<UINode> childrenOf(UICellLayout page) {
		ArrayList<UINode> children = page.getContainer().getChildren();
		return children != null ? new ArrayList<UINode>(children) : new ArrayList<UINode>();
	}

	/** The page the cell view lies on, or null. */
	public UICellLayout getParentCellLayout(UICellView view) {
		UINode parent = view != null ? view.getParentNode() : null;
		UINode layout = parent != null ? parent.getParentNode() : null;
		return layout instanceof UICellLayout ? (UICellLayout) layout : null;
	}

	/**
	 * Places a shortcut: on the page and cell given, or the nearest free cell of the page. A
	 * shortcut without a page goes on the current one.
	 */
	public void addShortcut(ShortcutItemInfo info, long container, int screen, int[] cellXY, int[] touchXY,
			boolean workspaceLocked, int cellX, int cellY, Runnable callback) {
		int page = screen >= 0 ? screen : getCurrentPage();
		info.screen = page;
		if (cellXY != null) {
			info.cellX = cellXY[0];
			info.cellY = cellXY[1];
		}
		long oldContainer = info.container;
		boolean isNew = info.id == -1;
		if (bindApp(info)) {
			Context context = getContext();
			if (context != null && isNew) {
				LauncherModel.addItemToDatabase(context, info, -100L, info.screen, info.cellX, info.cellY, true);
			} else if (context != null && oldContainer != -100L) {
				LauncherModel.moveItemInDatabase(context, info, -100L, info.screen, info.cellX, info.cellY);
			}
		}
		if (callback != null) {
			callback.run();
		}
	}

	/** The folder's view at the cell; it is made (and stored when new) when the cell has none. */
	public FolderViewHost getFolderAt(UserFolderInfo folderInfo, int screen, int cellX, int cellY) {
		UINode page = getPageAt(screen);
		if (page instanceof UICellLayout) {
			UICellView child = ((UICellLayout) page).getChildAt(cellX, cellY);
			if (child instanceof BaseFolderView && ((BaseFolderView) child).getItemInfo() == folderInfo) {
				return (FolderViewHost) child;
			}
		}
		BaseFolderView folderIcon = createFolderIcon(folderInfo);
		if (!addToScreen(folderIcon, screen, cellX, cellY, 1, 1)) {
			folderIcon.dispose();
			return null;
		}
		Context context = getContext();
		if (context != null && (folderInfo.id == -1 || folderInfo.container != -100L)) {
			LauncherModel.addItemToDatabase(context, folderInfo, -100L, screen, cellX, cellY, true);
		}
		return folderIcon;
	}

	/** Adds the item to the folder at the cell. */
	public boolean addToFolderAt(int screen, int cellX, int cellY, ItemInfo info) {
		UINode page = getPageAt(screen);
		if (page instanceof UICellLayout) {
			UICellView child = ((UICellLayout) page).getChildAt(cellX, cellY);
			if (child instanceof BaseFolderView) {
				ItemInfo item = info instanceof AppShortcutInfo ? ((AppShortcutInfo) info).makeShortcut() : info;
				item.cellX = -1;
				item.cellY = -1;
				((BaseFolderView) child).addItem(item, true, true);
				return true;
			}
		}
		return false;
	}

	/** Moves the view to the cell of the page. */
	public void moveItem(ItemNode node, int cellX, int cellY, int screen) {
		UICellLayout from = getParentCellLayout(node);
		if (from != null) {
			from.removeView(node);
		}
		if (addToScreen(node, screen, cellX, cellY, node.mSpanX, node.mSpanY)) {
			Context context = getContext();
			if (context != null && node.getItemInfo() != null) {
				LauncherModel.moveItemInDatabase(context, node.getItemInfo(), -100L, screen, cellX, cellY);
			}
		}
	}

	/** Takes the view off its page and frees it. */
	public void removeItemView(ItemNode node) {
		removeDragNode(node);
	}

	protected void removeDragNode(UINode node) {
		if (node == null) {
			return;
		}
		UICellLayout layout = node instanceof UICellView ? getParentCellLayout((UICellView) node) : null;
		if (layout != null) {
			layout.removeView(node);
		} else {
			node.removeFromParent();
		}
		node.dispose();
	}

	protected void removeItems(ArrayList<UINode> removes) {
		for (UINode node : removes) {
			removeDragNode(node);
		}
	}

	/**
	 * Takes away the items of removed packages, and their rows: for good when permanent, otherwise
	 * only the given apps, whose places are kept (as the dock keeps them) to come back to. An app in
	 * a folder keeps its row then, since it comes back into the folder without a new one.
	 */
	public void updatePackages(ArrayList<String> packageNames, ArrayList<ItemInfo> apps, boolean permanent) {
		Context context = getContext();
		ArrayList<UINode> removes = new ArrayList<UINode>();
		for (int i = 0; i < getPageCount(); i++) {
			UINode page = getPageAt(i);
			if (!(page instanceof UICellLayout)) {
				continue;
			}
			for (UINode child : childrenOf((UICellLayout) page)) {
				if (!(child instanceof ItemNode)) {
					continue;
				}
				ItemInfo info = ((ItemNode) child).getItemInfo();
				if (info instanceof UserFolderInfo) {
					for (ItemInfo item : new ArrayList<ItemInfo>(((UserFolderInfo) info).getContents())) {
						if (matches(item, packageNames, apps, permanent)) {
							if (context != null) {
								if (permanent) {
									LauncherModel.deleteItemFromDatabase(context, item);
								} else {
									ItemInfoPrefs.saveItemInfo(context, item);
								}
							}
							((UserFolderInfo) info).removeItem(item, true, false);
						}
					}
				} else if (matches(info, packageNames, apps, permanent)) {
					if (context != null) {
						if (!permanent) {
							ItemInfoPrefs.saveItemInfo(context, info);
						}
						LauncherModel.deleteItemFromDatabase(context, info);
					}
					removes.add(child);
				}
			}
		}
		if (removes.size() > 0) {
			removeItems(removes);
		}
	}

	private static boolean matches(ItemInfo info, ArrayList<String> packageNames, ArrayList<ItemInfo> apps,
			boolean permanent) {
		ComponentName component = null;
		if (info instanceof ShortcutItemInfo && ((ShortcutItemInfo) info).intent != null) {
			component = ((ShortcutItemInfo) info).intent.getComponent();
		} else if (info instanceof LauncherAppWidgetInfo) {
			component = ((LauncherAppWidgetInfo) info).providerName;
		}
		if (component == null) {
			return false;
		}
		if (permanent || apps == null) {
			return packageNames != null && packageNames.contains(component.getPackageName());
		}
		for (ItemInfo app : apps) {
			ComponentName appComponent = app instanceof AppShortcutInfo ? ((AppShortcutInfo) app).getComponentName()
					: app instanceof ShortcutItemInfo && ((ShortcutItemInfo) app).intent != null
							? ((ShortcutItemInfo) app).intent.getComponent() : null;
			if (component.equals(appComponent)) {
				return true;
			}
		}
		return false;
	}

	/************************ widgets ************************/

	/**
	 * The node of the app widget at the cell of the page, made when the cell has none; the node
	 * draws the widget's host view. With hostWidget, the launcher hosts that view too (it lays it
	 * out to the widget's cells).
	 */
	public AppWidgetNode findCellNode(int screen, int cellX, int cellY, LauncherAppWidgetInfo info,
			Runnable callback, boolean hostWidget) {
		UINode page = getPageAt(screen);
		AppWidgetNode node = null;
		if (page instanceof UICellLayout) {
			UICellView child = ((UICellLayout) page).getChildAt(cellX, cellY);
			if (child instanceof AppWidgetNode && ((AppWidgetNode) child).getItemInfo() == info) {
				node = (AppWidgetNode) child;
			}
		}
		if (node == null) {
			info.screen = screen;
			info.cellX = cellX;
			info.cellY = cellY;
			node = new AppWidgetNode(info, mAppWidgetCallback);
			node.setItemInfo(info);
			if (!bindApp(info) && !addToScreen(node, screen, cellX, cellY, info.spanX, info.spanY)) {
				node.dispose();
				return null;
			}
			if (page instanceof UICellLayout) {
				UICellView child = ((UICellLayout) page).getChildAt(info.cellX, info.cellY);
				if (child instanceof AppWidgetNode && child != node) {
					node.dispose();
					node = (AppWidgetNode) child;
				}
			}
		}
		if (info.getHostView() instanceof LauncherWidgetHostView) {
			((LauncherWidgetHostView) info.getHostView()).setWidgetView(node);
		}
		if (hostWidget && mWorkspaceCallback != null) {
			mWorkspaceCallback.addAppWidgetToScreen(info, info.screen);
		}
		if (callback != null) {
			callback.run();
		}
		return node;
	}

	/** An app widget the launcher bound for an item of the workspace is put there. */
	public boolean addPendingWidget(AppWidgetProviderInfo providerInfo, ItemInfo info, int requestCode, int result,
			Runnable callback) {
		if (info instanceof LauncherAppWidgetInfo) {
			final AppWidgetNode node = findCellNode(info.screen, info.cellX, info.cellY, (LauncherAppWidgetInfo) info,
					callback, true);
			final UINode page = getPageAt(info.screen);
			final ItemInfo widget = info;
			if (node != null && page instanceof DashCellLayout && Gdx.cntx != null) {
				// The resize frame fits the host view, which the launcher lays out first (UI thread).
				Gdx.cntx.runOnUIThreadSafely(new Runnable() {
					@Override
					public void run() {
						Gdx.cntx.runOnGLThreadSafely(new Runnable() {
							@Override
							public void run() {
								if (!node.isDisposed() && mWorkspaceCallback != null) {
									mWorkspaceCallback.addWidgetView(widget,
											(LauncherWidgetHostView) ((LauncherAppWidgetInfo) widget).getHostView(),
											(DashCellLayout) page, node);
								}
							}
						});
					}
				});
			}
			return node != null;
		}
		return false;
	}

	/** A plugin loaded late is shown in the place of its widget item. */
	public boolean addPendingPlugin(ItemInfo info, Plugin plugin) {
		mWidgetAdding = false;
		if (info instanceof LauncherWidgetInfo) {
			((LauncherWidgetInfo) info).plugin = plugin;
			return bindApp(info);
		}
		return false;
	}

	/** The app widget is deleted: its node, its row, and (by the launcher) its host view and id. */
	public void removeAppWidget(Context context, AppWidgetNode node, LauncherAppWidgetInfo info) {
		removeDragNode(node);
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.removeAppWidget(info);
		}
		if (context != null) {
			LauncherModel.deleteItemFromDatabase(context, info);
		}
	}

	/************************ finding room ************************/

	/**
	 * The free area of the span nearest to the point of the page, or of a smaller span down to the
	 * minimum; null when none is free.
	 */
	public int[] findFreeCell(int screen, int touchX, int touchY, int minSpanX, int minSpanY, int spanX, int spanY,
			int[] result, int[] resultSpan) {
		UINode node = getPageAt(screen < 0 ? getCurrentPage() : screen);
		if (!(node instanceof UICellLayout)) {
			return null;
		}
		UICellLayout page = (UICellLayout) node;
		if (result == null) {
			result = new int[2];
		}
		int[] center = new int[2];
		double best = Double.MAX_VALUE;
		boolean found = false;
		for (int sx = spanX; sx >= Math.max(1, minSpanX) && !found; sx--) {
			for (int sy = spanY; sy >= Math.max(1, minSpanY) && !found; sy--) {
				for (int x = 0; x + sx <= page.getCountX(); x++) {
					for (int y = 0; y + sy <= page.getCountY(); y++) {
						if (!isVacant(page, x, y, sx, sy)) {
							continue;
						}
						page.regionToCenterPoint(x, y, sx, sy, center);
						double distance = Math.hypot(center[0] - touchX, center[1] - touchY);
						if (distance < best) {
							best = distance;
							result[0] = x;
							result[1] = y;
							if (resultSpan != null) {
								resultSpan[0] = sx;
								resultSpan[1] = sy;
							}
							found = true;
						}
					}
				}
			}
		}
		return found ? result : null;
	}

	/** A free cell {screen, cellX, cellY} on the current page, or null. */
	public int[] findVacantCell() {
		UINode page = getPageAt(getCurrentPage());
		int[] cell = new int[2];
		if (page instanceof UICellLayout && ((UICellLayout) page).findCellForSpan(cell, 1, 1)) {
			return new int[] { getCurrentPage(), cell[0], cell[1] };
		}
		return null;
	}

	/**
	 * The item's view takes the page and cell its info holds: the last item of a folder takes the
	 * folder's place (pos, the folder's position, is where it comes from).
	 */
	public void addItemView(ItemInfo info, float[] pos) {
		ItemNode node = createItemView(info);
		if (node != null) {
			addToScreen(node, info.screen, info.cellX, info.cellY, Math.max(1, info.spanX), Math.max(1, info.spanY));
		}
	}

	protected float[] convertCellToWorld(UICellLayout cellLayout, float[] to) {
		cellLayout.convertToWorldSpace(to);
		return to;
	}

	/************************ touches ************************/

	/** A tap on no item. */
	protected void onClickInEmpty() {
	}

	/** A long press on no item. */
	protected void onLongClickInEmpty() {
	}

	/** Taps and long presses on the cells of the pages. */
	private class CellGestureListener extends UIGestureAdapter {
		@Override
		public void onTap(UIInputEvent event, float x, float y, int count, int button) {
			if (isMoving() || canEdit() || !(mView instanceof UICellLayout)) {
				return;
			}
			UICellView child = cellAt((UICellLayout) mView, x, y);
			if (child instanceof ItemNode && !(child instanceof AppWidgetNode)) {
				if (mWorkspaceCallback != null) {
					mWorkspaceCallback.onItemTapped((ItemNode) child);
				}
			} else if (child == null) {
				onClickInEmpty();
			}
		}

		@Override
		public boolean onLongPress(UIInputEvent event, float x, float y) {
			if (isMoving() || isWorkspaceScrolling() || !(mView instanceof UICellLayout)) {
				return true;
			}
			UICellView child = cellAt((UICellLayout) mView, x, y);
			if (child instanceof ItemNode) {
				startDrag((UICellLayout) mView, (ItemNode) child);
			} else {
				onLongClickInEmpty();
			}
			return true;
		}
	}

	private static UICellView cellAt(UICellLayout page, float x, float y) {
		int[] cell = new int[2];
		page.pointToCellExact((int) x, (int) y, cell);
		return page.getChildAt(cell[0], cell[1]);
	}

	/** Picks the item up: its cells are free until it is dropped. */
	protected boolean startDrag(UICellLayout page, ItemNode child) {
		if (mDragLayer == null || mDragLayer.isDragging() || child.getItemInfo() == null) {
			return false;
		}
		mDragLayer.prepareForDrag();
		page.prepareChildForDrag(child);
		if (mDragLayer.startDrag(child, null, this, child.getItemInfo(), UIDragLayer.DRAG_ACTION_MOVE)) {
			return true;
		}
		page.onDropChild(child);
		return false;
	}

	public void setDragLayer(UIDragLayer dragLayer) {
		if (mDragLayer != null) {
			mDragLayer.removeDropTarget(this);
			mDragLayer.removeDragListener(this);
		}
		mDragLayer = dragLayer;
		if (mDragLayer != null) {
			mDragLayer.addDropTarget(this);
			mDragLayer.addDragListener(this);
		}
	}

	/************************ drag and drop ************************/

	@Override
	public void onDragStart(UIDragSource source, UINode node, Object info, int dragAction) {
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.onDragStart(info);
		}
		if (node != null) {
			dragOutline = createDragOutline(node);
		}
	}

	@Override
	public void onDragEnd() {
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.onDragEnd();
		}
		for (int i = 0; i < getPageCount(); i++) {
			UINode page = getPageAt(i);
			if (page instanceof UICellLayout) {
				((UICellLayout) page).clearDragOutlines();
			}
		}
		if (dragOutline != null) {
			dragOutline.removeFromParent();
			dragOutline.dispose();
			dragOutline = null;
		}
	}

	/** The image of a dragged view shown where it would land. */
	protected UINode createDragOutline(UINode v) {
		return new UIRenderTexture(v);
	}

	@Override
	public void onDragEnter(UIDragObject dragObject) {
		mDropTargetLayout = (DashCellLayout) getPageAt(getCurrentPage());
		if (mDropTargetLayout != null) {
			mDropTargetLayout.onDragEnter();
		}
		folderTarget = null;
		mFolderTimeoutReached = false;
	}

	@Override
	public void onDragOver(UIDragObject dragObject) {
		DashCellLayout layout = (DashCellLayout) getPageAt(getCurrentPage());
		if (layout != mDropTargetLayout) {
			onDragExit(dragObject);
			onDragEnter(dragObject);
			layout = mDropTargetLayout;
		}
		if (layout == null || !(dragObject.mDragInfo instanceof ItemInfo)) {
			return;
		}
		ItemInfo info = (ItemInfo) dragObject.mDragInfo;
		float[] point = dragPoint(dragObject, layout);
		int[] cell = new int[2];
		layout.pointToCellExact((int) point[0], (int) point[1], cell);
		UICellView over = layout.getChildAt(cell[0], cell[1]);
		if (over != folderTarget) {
			folderTarget = over;
			folderHoverTime = 0;
			mFolderTimeoutReached = false;
		} else if (over != null) {
			folderHoverTime += Gdx.graphics != null ? Gdx.graphics.getDeltaTime() : 0;
			mFolderTimeoutReached = folderHoverTime >= FOLDER_CREATION_TIMEOUT;
		}
		if (over != null && over != dragObject.mDragNode && over instanceof BaseFolderView
				&& ((BaseFolderView) over).acceptDrop(info)) {
			layout.clearDragOutlines();
			return;
		}
		if (over != null && shouldCreateFolder(dragObject, layout, cell, distanceToCell(layout, cell, point), false)) {
			layout.clearDragOutlines();
			return;
		}
		int[] target = findFreeCell(indexOfPage(layout), (int) point[0], (int) point[1], info.spanX, info.spanY,
				info.spanX, info.spanY, mTargetCell, null);
		if (target != null && dragOutline != null) {
			layout.visualizeDropLocation(null, dragOutline, target[0], target[1], info.spanX, info.spanY);
		} else {
			layout.clearDragOutlines();
		}
	}

	@Override
	public void onDragExit(UIDragObject dragObject) {
		if (mDropTargetLayout != null) {
			mDropTargetLayout.onDragExit();
		}
		if (mFolderBackground != null) {
			mFolderBackground.hide();
			mFolderBackground = null;
		}
	}

	/** The middle of the drag view, in the page's space. */
	protected static float[] dragPoint(UIDragObject dragObject, UINode layout) {
		UINode view = dragObject.mDragView != null ? dragObject.mDragView : dragObject.mDragNode;
		float[] point = new float[] { view.getX(), view.getY() };
		if (view.isIgnoreAnchorPointForPosition()) {
			point[0] += view.getWidth() / 2;
			point[1] += view.getHeight() / 2;
		}
		if (view.getParentNode() != null) {
			view.getParentNode().convertToWorldSpace(point);
		}
		layout.convertToNodeSpace(point);
		return point;
	}

	private static float distanceToCell(UICellLayout layout, int[] cell, float[] point) {
		int[] center = new int[2];
		layout.regionToCenterPoint(cell[0], cell[1], 1, 1, center);
		return (float) Math.hypot(center[0] - point[0], center[1] - point[1]);
	}

	/** Whether a drop over the cell makes a folder of the dragged item and the icon there. */
	protected boolean shouldCreateFolder(UIDragObject dragObject, UICellLayout targetCellLayout, int[] targetCell,
			float distance, boolean considerTimeout) {
		UICellView over = targetCellLayout.getChildAt(targetCell[0], targetCell[1]);
		return over instanceof ItemNode && over != dragObject.mDragNode && !(over instanceof BaseFolderView)
				&& !(over instanceof AppWidgetNode) && distance <= mMaxFolderDistance
				&& (!considerTimeout || mFolderTimeoutReached);
	}

	/** Shows the folder background over the icon a folder would be made on. */
	protected void createFolderBackground(UINode parentNode, float x, float y, float width, float height) {
		if (mFolderBackground == null) {
			mFolderBackground = new AnimatedFolderBackground(parentNode, x, y, width, height);
		}
	}

	@Override
	public boolean acceptDrop(UIDragObject dragObject) {
		if (!(dragObject.mDragInfo instanceof ItemInfo) || !isVisibleFromRoot()) {
			return false;
		}
		DashCellLayout layout = (DashCellLayout) getPageAt(getCurrentPage());
		if (layout == null) {
			return false;
		}
		ItemInfo info = (ItemInfo) dragObject.mDragInfo;
		float[] point = dragPoint(dragObject, layout);
		int[] cell = new int[2];
		layout.pointToCellExact((int) point[0], (int) point[1], cell);
		UICellView over = layout.getChildAt(cell[0], cell[1]);
		if (over instanceof BaseFolderView && over != dragObject.mDragNode && ((BaseFolderView) over).acceptDrop(info)) {
			return true;
		}
		if (over != null && shouldCreateFolder(dragObject, layout, cell, distanceToCell(layout, cell, point), false)) {
			return true;
		}
		return findFreeCell(indexOfPage(layout), (int) point[0], (int) point[1], info.spanX, info.spanY, info.spanX,
				info.spanY, null, null) != null;
	}

	@Override
	public void onDrop(UIDragObject dragObject) {
		if (dragObject.mDragSource != this) {
			dropExternalItem(dragObject.mDragInfo, mDropTargetLayout, dragObject);
		} else {
			dropInternalItem(dragObject.mDragInfo, mDropTargetLayout, dragObject);
		}
	}

	/** An item of this workspace lands: in a folder, as a new folder, or on its new cell. */
	protected void dropInternalItem(Object dragInfo, DashCellLayout layout, UIDragObject dragObject) {
		if (layout == null) {
			layout = (DashCellLayout) getPageAt(getCurrentPage());
		}
		ItemNode node = (ItemNode) dragObject.mDragNode;
		ItemInfo info = (ItemInfo) dragInfo;
		if (dropOnItem(layout, dragObject, info)) {
			removeDragNode(node);
			return;
		}
		float[] point = dragPoint(dragObject, layout);
		int[] target = findFreeCell(indexOfPage(layout), (int) point[0], (int) point[1], info.spanX, info.spanY,
				info.spanX, info.spanY, null, null);
		UICellLayout from = getParentCellLayout(node);
		if (target == null) {
			if (from != null) {
				from.onDropChild(node);
			}
			node.setVisible(true);
			return;
		}
		if (from != null) {
			from.removeView(node);
		}
		int screen = indexOfPage(layout);
		addToScreen(node, screen, target[0], target[1], node.mSpanX, node.mSpanY);
		layout.onDropChild(node);
		node.setVisible(true);
		Context context = getContext();
		if (context != null) {
			LauncherModel.moveItemInDatabase(context, info, -100L, screen, target[0], target[1]);
		}
		// a moved app widget's host view goes to its new cells, as for one added there
		if (info instanceof LauncherAppWidgetInfo && mWorkspaceCallback != null) {
			mWorkspaceCallback.addAppWidgetToScreen((LauncherAppWidgetInfo) info, screen);
		}
	}

	/** An item from elsewhere (the dock, a folder) lands: in a folder, as a new folder, or on a cell. */
	protected void dropExternalItem(Object dragInfo, DashCellLayout layout, UIDragObject dragObject) {
		if (layout == null) {
			layout = (DashCellLayout) getPageAt(getCurrentPage());
		}
		ItemInfo info = dragInfo instanceof AppShortcutInfo ? ((AppShortcutInfo) dragInfo).makeShortcut()
				: (ItemInfo) dragInfo;
		if (dropOnItem(layout, dragObject, info)) {
			return;
		}
		float[] point = dragPoint(dragObject, layout);
		int[] target = findFreeCell(indexOfPage(layout), (int) point[0], (int) point[1], info.spanX, info.spanY,
				info.spanX, info.spanY, null, null);
		if (target == null) {
			return;
		}
		int screen = indexOfPage(layout);
		ItemNode node = createItemView(info);
		if (node != null && addToScreen(node, screen, target[0], target[1], Math.max(1, info.spanX), Math.max(1, info.spanY))) {
			Context context = getContext();
			if (context != null) {
				LauncherModel.moveItemToContainer(context, info, -100L, screen, target[0], target[1]);
			}
		}
	}

	/**
	 * A drop over an item: into the folder there, or a new folder of the item there and the dropped
	 * one. True when the dropped item went into a folder.
	 */
	private boolean dropOnItem(DashCellLayout layout, UIDragObject dragObject, ItemInfo info) {
		float[] point = dragPoint(dragObject, layout);
		int[] cell = new int[2];
		layout.pointToCellExact((int) point[0], (int) point[1], cell);
		UICellView over = layout.getChildAt(cell[0], cell[1]);
		if (over == null || over == dragObject.mDragNode) {
			return false;
		}
		if (over instanceof BaseFolderView && ((BaseFolderView) over).acceptDrop(info)) {
			((BaseFolderView) over).onDrop(dragObject);
			return true;
		}
		if (!shouldCreateFolder(dragObject, layout, cell, distanceToCell(layout, cell, point), false)
				|| mWorkspaceCallback == null) {
			return false;
		}
		ItemNode target = (ItemNode) over;
		ItemInfo targetInfo = target.getItemInfo();
		int screen = indexOfPage(layout);
		int cellX = target.mCellX;
		int cellY = target.mCellY;
		layout.removeView(target);
		FolderViewHost host = mWorkspaceCallback.addFolder(-100L, screen, cellX, cellY);
		if (!(host instanceof BaseFolderView)) {
			addToScreen(target, screen, cellX, cellY, 1, 1);
			return false;
		}
		target.dispose();
		BaseFolderView folderIcon = (BaseFolderView) host;
		ItemInfo item = info instanceof AppShortcutInfo ? ((AppShortcutInfo) info).makeShortcut() : info;
		targetInfo.cellX = -1;
		targetInfo.cellY = -1;
		item.cellX = -1;
		item.cellY = -1;
		folderIcon.addItem(targetInfo, false, false);
		folderIcon.addItem(item, true, true);
		return true;
	}

	/** The drag is over: outlines and folder hints go. */
	protected void finishDrop() {
		if (mDropTargetLayout != null) {
			mDropTargetLayout.clearDragOutlines();
			mDropTargetLayout.revertTempState();
		}
		mDropTargetLayout = null;
		folderTarget = null;
		mFolderTimeoutReached = false;
		if (mFolderBackground != null) {
			mFolderBackground.hide();
			mFolderBackground = null;
		}
	}

	@Override
	public void onDropCompleted(UIDropTarget target, UIDragObject dragObject, boolean isFlingToDelete,
			boolean success) {
		if (!success || target == null) {
			UICellLayout layout = getParentCellLayout((UICellView) dragObject.mDragNode);
			if (layout != null) {
				layout.onDropChild(dragObject.mDragNode);
			}
			dragObject.mDragNode.setVisible(true);
		} else if (target != this) {
			removeDragNode(dragObject.mDragNode);
		}
		finishDrop();
	}

	@Override
	public boolean supportsFlingToDelete() {
		return true;
	}

	@Override
	public void onFlingToDelete(UIDragObject dragObject, Vector2 flingToDeleteVector) {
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
		return null;
	}

	/************************ scrolling while dragging ************************/

	@Override
	public void onScrollLeft() {
		if (isScrollAllowed() && (getCurrentPage() > 0 || isLoopback())) {
			snapToPage(getCurrentPage() - 1);
		}
	}

	@Override
	public void onScrollRight() {
		if (isScrollAllowed() && (getCurrentPage() < getPageCount() - 1 || isLoopback())) {
			snapToPage(getCurrentPage() + 1);
		}
	}

	@Override
	public void onScrollUp() {
	}

	@Override
	public void onScrollDown() {
	}

	/** The drag reached the edge: true when there is a page that way. */
	@Override
	public boolean onEnterScrollArea(float x, float y, int direction) {
		inScrollArea = isScrollAllowed() && (direction == UIDragLayer.SCROLL_LEFT && (getCurrentPage() > 0 || isLoopback())
				|| direction == UIDragLayer.SCROLL_RIGHT && (getCurrentPage() < getPageCount() - 1 || isLoopback()));
		return inScrollArea;
	}

	@Override
	public boolean onExitScrollArea() {
		boolean wasIn = inScrollArea;
		inScrollArea = false;
		return wasIn;
	}

	@Override
	public boolean supportsHorizontal() {
		return !isVertical();
	}

	@Override
	public boolean supportsVertical() {
		return isVertical();
	}

	/** Stops a scroll under way. */
	protected void cancelScroll() {
		if (isMoving()) {
			onTouchCancelled(this, null);
		}
	}

	/************************ page moves ************************/

	@Override
	public void onPageBeginMoving(UIPageControl pageControl) {
	}

	@Override
	public void onPageEndMoving(UIPageControl pageControl) {
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.setPageControlCurrent(this, getCurrentPage());
		}
	}

	@Override
	public void onPageOffset(UIPageControl pageControl) {
	}

	@Override
	public void onPageChanged(UIPageControl pageControl, int index) {
	}

	@Override
	public void onPageSwitch(UIPageControl pageControl, int index) {
		if (mWorkspaceCallback != null) {
			mWorkspaceCallback.onPageChanged(index, getPageCount());
		}
	}

	@Override
	public void onTouchCancelled(UIView view, UIInputEvent event) {
		if (isPressed() || isMoving()) {
			super.onTouchCancelled(view, event);
		}
	}

	/************************ zooming ************************/

	public abstract void zoomIn();

	public abstract void zoomOut();

	/** The wallpaper goes back to its first offset. */
	public void resetWallpaperOffsets() {
	}

	@Override
	public void dispose() {
		if (mDragLayer != null) {
			mDragLayer.removeDropTarget(this);
			mDragLayer.removeDragListener(this);
			mDragLayer = null;
		}
		super.dispose();
	}
}
