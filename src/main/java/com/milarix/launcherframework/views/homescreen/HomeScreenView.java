package com.milarix.launcherframework.views.homescreen;

import android.appwidget.AppWidgetProviderInfo;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.hotseat.HotseatLayout;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

import java.util.ArrayList;

/**
 * Base home screen view holding the workspace and the hotseat.
 */
public abstract class HomeScreenView extends UIView{

	protected WorkspaceListener workspace;
	protected HotseatLayout hotseat;

	public HomeScreenView(){

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public void onReady(){

	}

	/**
	 * Adds the node for a widget at the position stored in its info.
	 * @method addWidget
	 * @param info
	 */
	public void addWidget(LauncherAppWidgetInfo info) {
		// The launcher always hosts the widget (no callback here), and the returned node is
		// discarded.
		findCellNode(info.screen, info.cellX, info.cellY, info, null, true);
	}

	public void addAppWidgetViews(ArrayList<ItemInfo> info){
		this.bindWorkspaceApps(info);
	}

	public void updatePackages(ArrayList<String> pkgList, ArrayList<ItemInfo> views, boolean removedOnly) {
		// The workspace is updated before the hotseat. Only the hotseat call is skipped when its
		// view is null.
		updateWorkspacePackages(pkgList, views, removedOnly);

		updateHotseatPackages(pkgList, views, removedOnly);
	}

	public void addShortcut(ShortcutItemInfo stored, long container, int screen, int[] cell, int[] dragInfo, boolean insertAtFirst, int spanX, int spanY, Runnable finishedCallback) {
		workspace.addShortcut(stored, container, screen, cell, dragInfo, insertAtFirst, spanX, spanY, finishedCallback);
	}

	/************************ workspace related ************************/
	public void updateWorkspacePackages(ArrayList<String> pkgList, ArrayList<ItemInfo> appAddlist, boolean removedOnly) {
		// This requires workspace to be set.
		workspace.updatePackages(pkgList, appAddlist, removedOnly);
	}

	public void bindWorkspaceApps(ArrayList<ItemInfo> app) {
		// An empty list is ignored. A null list throws.
		if (workspace != null && app.size() > 0) {
			workspace.bindApps(app);
		}
	}

	public boolean bindWorkspaceApp(ItemInfo info) {
		if (workspace != null && info != null) {
			return workspace.bindApp(info);
		}
		return false;
	}

	/************************ hotseat related ************************/
	public void updateHotseatPackages(ArrayList<String> pkgList, ArrayList<ItemInfo> views, boolean removedOnly) {
		if (hotseat != null) {
			hotseat.removeApps(pkgList, views, removedOnly);
		}
	}

	/**
	 * Binding hotseat apps.
	 * @method updateHotseatApps
	 * @param app app itemInfo
     */
	public void updateHotseatApps(ArrayList<ItemInfo> app) {
		if (hotseat != null && app.size() > 0) {
			hotseat.addAppInfos(app);
		}
	}

	/************************ pending widget related ************************/

	/**
	 * Find the widget node at a specific position in the workspace.
	 * @method findCellNode
	 * @param screen screen index in workspace
	 * @param cellX coordinate x in cell layout
	 * @param cellY coordinate y in cell layout
	 * @param info widget info
	 * @param callback callback runnable
	 * @param fromHalfDrawer whether the widget comes from the half drawer
     */
	public AppWidgetNode findCellNode(int screen, int cellX, int cellY, LauncherAppWidgetInfo info, Runnable callback, boolean fromHalfDrawer) {
		return workspace.findCellNode(screen, cellX, cellY, info, callback, fromHalfDrawer);
	}

	public boolean addPendingWidget(AppWidgetProviderInfo appWidgetInfo, ItemInfo info, int resultCode, int appWidgetId, Runnable finishCallback) {
		// -100: desktop container
		if(info.container == -100L){
			return workspace.addPendingWidget(appWidgetInfo, info, resultCode, appWidgetId, finishCallback);
		}
		return false;
	}

	public boolean addPendingPlugin(ItemInfo info, Plugin plugin) {
		// -100: desktop container
		if(info.container == -100L){
			return workspace.addPendingPlugin(info, plugin);
		}
		return false;
	}

	public int[] findFreeCell(long container, int screen,  int touchX, int touchY, int minSpanX, int minSpanY,
								 int spanX, int spanY, int[] result, int[] resultSpan) {
		// -100: desktop container
		if(container == -100L){
			// Returns null for every container other than the desktop.
			return workspace.findFreeCell(screen, touchX, touchY, minSpanX, minSpanY, spanX, spanY, result, resultSpan);
		}

		return null;
	}

	public boolean hasSpaceForSpan(long container, int screen, int[] cellXY, int spanX, int spanY) {
		boolean foundCell = false;
		UICellLayout clayout;
		// -100: desktop container
		if (container == -100L) {
			int page = screen;
			// A screen of -1 means the page currently shown. For non-desktop containers the result
			// is always false.
			if (screen == -1) {
				page = workspace.getCurrentPage();
			}
			clayout = (UICellLayout)workspace.getPageAt(page);
			foundCell =  clayout.findCellForSpan(cellXY, spanX, spanY);
		}

		return foundCell;
	}

	/************************ dash box binding ************************/
	public abstract void bindDashBoxes(ArrayList<DashItemInfo> dashViews);
}
