/*
 * Abstract base for the launcher home screen that builds its parts through factory methods and
 * routes key presses, item clicks and widget resize drags to them. The constructor creates the
 * helpers first, then the background, page indicator, workspace, hotseat and drop target, and only
 * then adds and wires them; the page indicator is set up after the workspace because it reads the
 * page count and default page. setDragLayer must be called after construction before drags or the
 * type 5 click effect use the layer. Folder closing asks the host callback first and this screen's
 * own folder second.
 */
package com.milarix.launcherframework.views.homescreen;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherWidgetHostView;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.log.StatisticsLogger;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.notification.HomeNotifier;
import com.milarix.launcherframework.nodes.clickeffect.ScaleFadeClickEffect;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.NodeCoordinates;
import com.milarix.launcherframework.utils.WidgetUtils;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.droptarget.AbsDropTarget;
import com.milarix.launcherframework.views.droptarget.DropTargetCallback;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.launcherframework.views.hotseat.BaseHotseat;
import com.milarix.launcherframework.views.hotseat.HotseatCallback;
import com.milarix.launcherframework.views.hotseat.HotseatLayout;
import com.milarix.launcherframework.views.indicator.BasePageIndicator;
import com.milarix.launcherframework.views.indicator.PageIndicatorCallback;
import com.milarix.launcherframework.views.widget.Activatable;
import com.milarix.launcherframework.views.widget.ResizeFrameView;
import com.milarix.launcherframework.views.workspace.WorkspaceCallbacks;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.uiengine.events.UIGestureListener;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;

import java.util.ArrayList;

public abstract class HomeScreen extends HomeScreenView implements UINotificationListener {

	private boolean clickPending = false;

	/**
	 * Set when a click effect starts and cleared by its completion runnable, so taps during the
	 * effect launch nothing.
	 */
	protected boolean launching = false;
	/**
	 * Set between onPause and onResume; while set, the home button does not snap the workspace
	 * back to the default page.
	 */
	private boolean paused = false;

	/**
	 * Frame whose border was hit in pressWidgetAt; dragWidget and releaseWidget act on it until
	 * releaseWidget or removeWidgetFrames clears it.
	 */
	protected ResizeFrameView pressedWidget;

	protected HomeScreenHost homeScreenCallback;
	protected FolderCallback folderCallback;
	protected Activatable appWidgetCallback;

	protected PluginHost pluginCallback;

	protected UINineSprite background;

	protected BasePageIndicator pageIndicator;

	protected WorkspaceCallbacks workspaceHelper;
	protected HotseatCallback hotseatHelper;
	protected DropTargetCallback dropTargetHelper;
	protected PageIndicatorCallback pageIndicatorHelper;

	protected UIDragLayer dragLayer;

	protected final ArrayList<ResizeFrameView> widgetFrames = new ArrayList<ResizeFrameView>();
	protected AbsDropTarget dropTarget;

	protected int maxCells = 15;

	protected UIGestureListener gestureListener;

	public HomeScreen(HomeScreenHost callback, FolderCallback folderCB, Activatable appWidgetCB, PluginHost pluginHostCallback){
		homeScreenCallback = callback;
		folderCallback = folderCB;
		appWidgetCallback = appWidgetCB;
		pluginCallback = pluginHostCallback;

		enableTouch();

		// Factory methods run inside this constructor, so a subclass's own field initializers have
		// not run when they are called; helpers are assigned first so the view factories can
		// already read them.
		workspaceHelper = createWorkspaceHelper();
		hotseatHelper = createHotseatHelper();
		dropTargetHelper = createDropTargetHelper();
		pageIndicatorHelper = createPageIndicatorHelper();

		background = createBackground();
		pageIndicator = createPageIndicator();

		workspace = createWorkspace();
		hotseat = createHotseat();
		dropTarget = createDropTarget();

		setupWorkspace();
		setupHotseat();
		setupDropTarget();
		setupPageIndicator();
		setupBackground();

		HomeNotifier.addHomeObserver(this, this, null);
	}

	/**
	 * Binding dragLayer to workspace,hotseat and dropTarget.
	 * @param layer
     */
	public void setDragLayer(UIDragLayer layer){
		dragLayer = layer;
		if(dragLayer != null){
			if(workspace != null){
				workspace.setDragLayer(dragLayer);
				// The gesture listener is passed as it is at this moment, so it must be assigned
				// before this call to reach the workspace.
				workspace.setOnGestureCaptureListener(gestureListener);
			}
			if(hotseat != null){
				hotseat.setDragLayer(dragLayer);
			}
			if(dropTarget != null){
				dropTarget.setDragLayer(dragLayer);
			}
		}
	}

	protected abstract WorkspaceCallbacks createWorkspaceHelper();

	protected abstract HotseatCallback createHotseatHelper();

	protected abstract DropTargetCallback createDropTargetHelper();

	protected abstract PageIndicatorCallback createPageIndicatorHelper();

	protected abstract BasePageIndicator createPageIndicator();

	protected UINineSprite createBackground() {
		return null;
	}

	protected abstract AbsDropTarget createDropTarget();

	public abstract boolean hasOpenFolder();

	public abstract WorkspaceListener createWorkspace();
	public abstract HotseatLayout createHotseat();

	public WorkspaceListener getWorkspace(){
		return workspace;
	}
	public BaseHotseat getHotseat(){
		return hotseat;
	}
	public AbsDropTarget getDropTarget(){
		return dropTarget;
	}
	public BasePageIndicator getPageIndicator(){
		return pageIndicator;
	}

	@Override
	public void setVisible(boolean v){
		// The workspace must exist here; the hotseat may be null.
		workspace.setVisible(v);
		if(hotseat != null){
			hotseat.setVisible(v);
		}
		super.setVisible(v);
	}

	/************************ key / action events related ************************/
	@Override
	public void onKeyBackUp() {
		// Only one folder is closed per press: a folder open in the host takes precedence over one
		// open in this screen.
		if(homeScreenCallback != null && homeScreenCallback.isFolderOpen(new Object[0])){
			homeScreenCallback.closeFolder(new Object[0]);
		}else{
			if(hasOpenFolder()){
				closeFolder();
			}
		}
	}

	protected abstract void openMenu();

	@Override
	public void onKeyMenuUp() {
		// While the host has a folder open the menu key does nothing; otherwise it closes this
		// screen's folder or, with none open, opens the menu.
		if(homeScreenCallback == null || !homeScreenCallback.isFolderOpen(new Object[0])){
			if(hasOpenFolder()){
				closeFolder();
			}else{
				openMenu();
			}
		}
	}

	protected abstract void closeFolder();

	public void onHomePressed() {
		UINotificationCenter.getInstance().postNotification("pressed_home_button");

		if(homeScreenCallback != null && homeScreenCallback.isFolderOpen(new Object[0])){
			homeScreenCallback.closeFolder(new Object[0]);
		}

		// Unlike the back key, both folders are closed, and the snap happens only when not paused
		// and not already on the default page.
		if(this.hasOpenFolder()){
			closeFolder();
		}

		if(workspace.getCurrentPage() != workspace.getDefaultPage() && !paused){
			workspace.snapToPage(workspace.getDefaultPage());
		}
	}

	/************************ pause / resume / lifecycle related ************************/
	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
	}

	@Override
	public void dispose() {
		if(!isDisposed()){
			dragLayer = null;

			if(background != null) {
				background.getTexture().dispose();
				background = null;
			}

			super.dispose();
		}
		// This reset and the observer removal run even when the screen was already disposed, so a
		// repeated dispose still unregisters.
		clickPending = false;

		HomeNotifier.removeHomeObserver(this);
	}

	/************************ implements notification listener ************************/
	@Override
	public void onReceive(Object userObject) {
		// Any home notification, whatever its payload, closes an open folder.
		if(this.hasOpenFolder()){
			closeFolder();
		}
	}

	@Override
	public void resize(int width, int height){
		LauncherUtils.noOp("homescreen->resize-begin");

		setSize(width, height);
		LauncherUtils.noOp("homescreen->resize-end");
	}

	/************************ Setup UIView related ************************/
	protected void setupWorkspace(){
		if(workspace  != null){
			this.addChild(workspace);

			if(this.homeScreenCallback != null){
				this.homeScreenCallback.onWorkspaceAdded(workspace);
			}

			workspace.setup();
		}
	}

	protected void setupHotseat(){
		if(hotseat  != null){
			this.addChild(hotseat);

			if(this.homeScreenCallback != null){
				this.homeScreenCallback.onHotseatAdded(hotseat);
			}
		}
	}

	protected void setupPageIndicator(){
		if(workspace  != null && pageIndicator != null){
			this.addChild(pageIndicator);

			workspace.setPageIndicator(pageIndicator);
			pageIndicator.initWithPages(workspace.getPageCount(), workspace.getDefaultPage());
		}
	}

	private void setupDropTarget(){
		if(dropTarget != null){
			// The drop target starts hidden and appears only through showDropTargetFor.
			dropTarget.setVisible(false);
			this.addChild(dropTarget);
		}
	}

	protected void setupBackground(){
		if(background != null){
			this.addChild(background, -1);
		}
	}

	public void onItemClicked(final ItemNode child) {
		if(child != null && Gdx.cntx != null) {
			final Context context = (Context)Gdx.cntx.getActivityContext();

			final ItemInfo tag = child.getItemInfo();
			if (tag instanceof ShortcutItemInfo) {
				final Intent intent = ((ShortcutItemInfo) tag).intent;
				float[] pos = NodeCoordinates.getWorldPosition(child);
				pos[0] = pos[0];
				// The y is flipped from the engine's bottom origin to a top origin for the
				// intent's source bounds. Example: with a screen height of 1920, a 144 by 144 icon
				// at world (100, 400) gives bounds (100, 1520, 244, 1664).
				pos[1] = Gdx.graphics.getHeight() - pos[1];
				intent.setSourceBounds(new Rect((int)pos[0], (int)pos[1],
						(int) pos[0] + (int) child.getWidth(), (int) pos[1] + (int) child.getHeight()));

				final ShortcutItemInfo info = (ShortcutItemInfo) tag;

				// Runs when the click effect ends: logs the launch, clears launching so the next
				// click works, and records the rank for the package, taken from the component when
				// there is one and from the intent otherwise; a rank of 0 or below records
				// nothing.
				Runnable clickEffectRunnable = new Runnable() {

					@Override
					public void run() {
						String packageName = info.intent.getPackage();
						ComponentName component = info.getComponent();
						if (component != null) {
							packageName = component.getPackageName();
						}
						logItemLaunch(child, context, intent, tag, 0);
						launching = false;
						if (packageName != null) {
							if (info.rank > 0) {
								StatisticsLogger.recordVersion(context, packageName, info.rank);
							}
						}
					}
				};

				if (!launching) {
					// Type 5 plays a scale-fade in a new container placed in the drag layer at the
					// icon's world position, so dragLayer must already be set; any other type is
					// played by the icon itself.
					if(LauncherConfig.getWorkspaceIconClickEffect(context) == 5){
						ScaleFadeClickEffect clickEffect = new ScaleFadeClickEffect();
						UINode clickEffectNodeContainer = new UINode();
						clickEffectNodeContainer.setSize(child.getSize());
						float[] xy = {child.getX(), child.getY()};
						child.getParentNode().convertToWorldSpace(xy);
						clickEffectNodeContainer.setPosition(xy[0], xy[1]);
						dragLayer.addChild(clickEffectNodeContainer);
						clickEffect.playEffect(clickEffectNodeContainer, child, clickEffectRunnable);
					}else{
						child.playClickEffect(LauncherConfig.getWorkspaceIconClickEffect(context), clickEffectRunnable);

					}

					// Set right after the effect starts, blocking repeat clicks until the runnable
					// clears it.
					launching = true;
					info.newInstalled = false; // set false after click
					// Only items with a component are stored as recent clicks, keyed by the
					// flattened component name.
					if (info.getComponent() != null) {
						LauncherConfig.setRecentAppsClick(context, info.getComponent().flattenToString());
						if (child instanceof LauncherIconView) {
							LauncherIconView icon = (LauncherIconView) child;
							icon.removeInstallEffect();
						}
					}
				}
			} else if (tag instanceof UserFolderInfo) {
				// A folder click toggles through the host: closing passes the folder's contents,
				// opening passes the folder view, and without a host callback nothing happens; the
				// child must be a BaseFolderView.
				BaseFolderView fvi = (BaseFolderView) child;
				if (((UserFolderInfo) tag).isOpened()) {
					if(homeScreenCallback != null){
						homeScreenCallback.closeFolder(new Object[]{fvi.getContents()});
					}
				} else {
					if(homeScreenCallback != null){
						homeScreenCallback.openFolder(fvi, new Object[0]);
					}
				}
			}
		}
	}

	protected void logItemLaunch(ItemNode child, Context context, Intent intent, Object tag, int from) {
		// Subclasses can override this to change how launches are logged.
		StatisticsLogger.launchWithStatistics(context, intent, tag, 0);
	}

	public FolderViewHost getFolderAt(final UserFolderInfo folderInfo, final long container, final int screen,
									  final int cellX, final int cellY){
		// -100: desktop container, -101: hotseat container
		if(container == -100L) {
			// A hotseat lookup returns null when there is no hotseat, as does any other container.
			return workspace.getFolderAt(folderInfo, screen, cellX, cellY);
		}else if(container == -101L && hotseat != null) {
			return hotseat.getFolderAt(folderInfo, screen, cellX, cellY);
		}
		return null;
	}

	public boolean pressWidgetAt(float dx, float dy) {
		for(ResizeFrameView frame : widgetFrames) {
			// Each frame's box runs from its frame x and y to x plus width and max y; the first
			// frame containing the point ends the search.
			RectF rect = new RectF(frame.getFrameX(), frame.getFrameY(),
									frame.getFrameX() + frame.getFrameWidth(), frame.getFrameMaxY());
			if(rect.contains(dx, dy)) {
				// Borders are tested in frame-local coordinates with y counted down from the top:
				// a frame at x 100 with max y 800 tests a touch at (130, 790) as (30, 10). A touch
				// inside but off the borders still returns true without changing pressedWidget.
				if(frame.hitTestBorders(dx - frame.getFrameX(), frame.getFrameMaxY() - dy)) {
					pressedWidget = frame;
				}
				return true;
			}
		}
		return false;
	}

	public void releaseWidget(float dx, float dy) {
		if(pressedWidget != null) {
			pressedWidget.endDrag(dx, dy);
			// Clearing it makes later dragWidget calls do nothing until another border is pressed.
			pressedWidget = null;
		}
	}

	public void dragWidget(float dx, float dy) {
		if(pressedWidget != null) {
			pressedWidget.dragResize(dx, dy);
		}
	}

	public boolean hasWidgetFrames() {
		return widgetFrames.size() > 0;
	}

	public void addWidgetFrame(ItemInfo info, LauncherWidgetHostView hostView, DashCellLayout layout,
							   UICellView cellView) {
		// Without Gdx.cntx no frame is made; otherwise the frame gets the widget's resize span and
		// is added both as a child and to widgetFrames before resetFrame(false).
		if(Gdx.cntx != null) {
			Context context = (Context)Gdx.cntx.getApplicationContext();
			AppWidgetProviderInfo appWidgetInfo = hostView.getAppWidgetInfo();

			int[] resizeSpan = WidgetUtils.getResizeSpan(context, appWidgetInfo, null);
			final ResizeFrameView frameView = new ResizeFrameView(
					context,
					info,
	                hostView,
	                layout,
	                cellView,
	                resizeSpan);

			addChild(frameView);
			widgetFrames.add(frameView);
			frameView.resetFrame(false);
		}
	}

	public void removeWidgetFrames() {
		if(widgetFrames.size() > 0) {
			for(ResizeFrameView frameView : widgetFrames) {
				removeChild(frameView);
			}
			widgetFrames.clear();
		}
		// Cleared even when there were no frames, so an ongoing drag stops acting on a removed
		// frame.
		pressedWidget = null;
	}

	public void dismissDropTarget(boolean anim){
		if(dropTarget != null){
			dropTarget.hide(anim);
		}
	}

	public void showDropTargetFor(ItemInfo info, boolean anim){
		if(dropTarget != null){
			dropTarget.showFor(info, anim);
		}
	}

	public void relayoutWorkspace() {
		if(workspace != null) {
			workspace.relayout();
		}
	}
}
