/*
 * Abstract base for the paged drawer content that holds the app and widget item lists and acts as
 * a drag source. Subclasses supply the grid size and the bind and update methods. The layout view
 * passes the drag layer and scene in through the setters before the content is used.
 */
package com.milarix.launcherframework.views.drawer;

import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.launcherframework.views.EffectPageControl;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;

import java.util.ArrayList;

public abstract class AppDrawerBase  extends EffectPageControl implements UIDragSource{
	protected String title = "APPS";
	/**
	 * Screen size is read once, when the drawer is constructed, and is not updated afterwards.
	 */
	protected int width = Gdx.graphics.getWidth();
	protected int height = Gdx.graphics.getHeight();
	protected ArrayList<ItemInfo> apps = new ArrayList<ItemInfo>();
	protected ArrayList<ComponentItemInfo> widgetInfos = new ArrayList<ComponentItemInfo>();
	
	protected UIDragLayer dragLayer;
	protected BaseLauncherScene scene;
	protected int columnCount;
	protected int rowCount;

	/**
	 * Calls the abstract getters from the constructor, so a subclass override runs before that
	 * subclass's own field initializers and must not rely on its instance fields.
	 */
	public AppDrawerBase() {
		columnCount = getColumnCount();
		rowCount = getRowCount();
	}
	
	public void setDragLayer(UIDragLayer dragLayer) {
		this.dragLayer = dragLayer;
	}
	
	public void setScene(BaseLauncherScene scene) {
		this.scene = scene;
	}

	public abstract void bindApps(ArrayList<ItemInfo> applications);

	protected abstract int getRowCount();

	protected abstract int getColumnCount();

	/**
	 * Default does nothing; subclasses that show shortcuts override it.
	 */
	public void onShortcutsBound(ArrayList<PluginWidgetInfo> shortcuts) {

	}

	public abstract void updateApps(ArrayList<ItemInfo> infos);

	public void dismiss() {
		
	}

	public void onDrawerHidden() {
	}

	public abstract void bindAppsInstalled(ArrayList<ItemInfo> apps, boolean flag);

	public abstract void updateWidgets(ArrayList<ComponentItemInfo> infos);
}
