/*
 * Supplies folder hosts with a base in which every FolderCallback method is inert, except icon
 * width and height. Those two read the shared IconManager size. A subclass supplies only the host
 * services it has, such as the home screen, drag layer, font, broadcast receivers and orientation
 * handling.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.homescreen.HomeScreen;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;

/**
 * Do-nothing base for FolderCallback so subclasses override only what they use. Getters return
 * null or 0 until overridden. GameFolderIconView checks for this type to pick slot contents and to
 * call resetOrientation.
 */
public abstract class FolderCallbackAdapter implements FolderCallback{

	@Override
	public void openFolderNameEditor(FolderInfo info, float editTopMargin) {}

	@Override
	public HomeScreen getHomeScreen() {
		return null;
	}

	@Override
	public void sendFolderEvent(FolderInfo folder, Object... params) {}

	@Override
	public void addItemToWorkspace(ItemInfo item, float[] pos) {}

	@Override
	public void addItemToHotseat(ItemInfo item, float[] pos) {}

	@Override
	public void setHotseatEditable(boolean editable) {}

	@Override
	public void onFolderClosed() {}

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public int getCurrentPage() {
		return 0;
	}

	@Override
	public CustomTrueTypeFont getTextFactory() {
		return null;
	}

	/**
	 * Width and height both return the one IconManager icon size, so icons are square unless a
	 * subclass overrides both.
	 */
	@Override
	public int getIconWidth() {
		return IconManager.getInstance().getIconSize();
	}

	@Override
	public int getIconHeight() {
		return IconManager.getInstance().getIconSize();
	}
	
	public void addNqSdkObserver( DefaultListener observer ){
	    
	}
	
    public void removeNqSdkObserver( DefaultListener observer ){
        
    }

	@Override
	public UIDragLayer getDragLayer() {
		return null;
	}

	/**
	 * Receivers passed here are dropped, so they get no broadcasts unless a subclass forwards
	 * them.
	 */
	@Override
	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {}

	@Override
	public void toggleOrientation() {}
	
	/**
	 * GameFolderIconView.onFolderClosed calls this after each cell pulse stops, or at once when no
	 * cell was pulsed.
	 */
	@Override
	public void resetOrientation() {}
}
