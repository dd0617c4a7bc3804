/*
 * Lays out a themed hotseat as a full-width row of cellHeight in layoutVertical and as a
 * cellWidth-wide column against the right edge in layoutHorizontal, with sizes, paddings, offsets
 * and background read from the kk_hotseat.xml icon config. The first layout in either orientation
 * loads that config through clearOpenFolder and builds the background and container; later layouts
 * only resize and reposition them. In the column form the background is rotated -90 degrees unless
 * backgroundType is 1. App icons are made at the callback's icon size, preferring a dynamic icon,
 * then a sign icon, then a default hotseat icon, and folders become FolderView3 views.
 */
package com.milarix.launcherframework.views.hotseat;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.dynamicIcon.IconViewFactory;
import com.milarix.launcherframework.views.folder.AnimatedFolderBackground;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.folder.FolderView3;
import com.milarix.launcherframework.views.hotseat.utils.HotseatViewUtils;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.uiengine.nodes.UINode;

public class HotseatPanel extends HotseatLayout {

	/**
	 * Null until the theme loads; while it is null, every layout call retries the full
	 * load-and-build path.
	 */
	protected XmlReader.Element hotseatTheme;
	/**
	 * Passed to every FolderView3 built by createFolderIcon.
	 */
	protected FolderCallback folderCallback;

	public HotseatPanel(HotseatCallback callback, FolderCallback folderCallback) {
		super(callback);
		this.folderCallback = folderCallback;
	}
	
	@Override
	protected void layoutHorizontal(int width, int height) {
		// if no theme reload it.
		Context context = null;
		// Without an engine context, context stays null and is still passed to getStatusBarHeight.
		if (com.milarix.uiengine.Gdx.cntx != null) {
			context = (Context)com.milarix.uiengine.Gdx.cntx.getApplicationContext();
		}
		
		try {
			if (hotseatTheme == null) {
				// Despite its name, this loads the theme and sets cellWidth, cellHeight, insets
				// and paddings, which the following lines read, so it has to run first.
				clearOpenFolder();
				
				// The column's height leaves out the status bar height. Example: a height of 1080
				// and a 60-pixel status bar give a cellWidth by 1020 panel placed at x = width -
				// cellWidth.
				setSize(cellWidth, height - SystemBarSettings.getStatusBarHeight(context, Build.VERSION_CODES.KITKAT));
				setPosition(width - cellWidth, 0.0f);
				reloadBackground(true);
				onBackgroundChanged();
				initContainer();
				attachContainer();
				
				relayoutCells(false);
			} else {
				setSize(cellWidth, height - SystemBarSettings.getStatusBarHeight(context, Build.VERSION_CODES.KITKAT));
				setPosition(width - cellWidth, 0.0f);
				
				if (null != background) {
					// Type 1 backgrounds are drawn unrotated, filling the panel minus rightInset;
					// any earlier rotation is undone first.
					if (backgroundType == 1) {
						background.setAnchorPoint(0.5f, 0.5f);
						if (rotation != 0) {
							background.rotateBy(-rotation);
							rotation = 0;
						}
						background.setSize(getWidth() - rightInset, getHeight());
						background.setPosition(0, 0);
					}
					else {
						background.setOrigin(0, 0);
						// Other types are rotated -90 degrees about the origin, so width and
						// height are swapped and the node is moved to x = panel width -
						// rightInset. Example: a 215-wide panel with rightInset 15 gives a
						// background of panel height by 200, placed at x 200.
						background.setSize(getHeight(), getWidth() - rightInset);
						// rotation records what has been applied, so repeated layouts rotate only
						// once and layoutVertical can undo it.
						if (rotation == 0) {
							rotation = -90;
							background.rotateBy(rotation);
						}
							
						background.ignoreAnchorPointForPosition(true);
						background.setPosition(getWidth() - rightInset, 0);
					}
				}
				
				if (null != container) {
					container.setSize(getWidth(), getHeight());
				}
				
				relayoutCells(false);
			}
		} catch (Exception e) {
			// Any failure is printed and ignored, so the panel may be left with only part of the
			// layout applied.
			e.printStackTrace();
		} 
	}

	@Override
	protected void layoutVertical(int width, int height) {
		try {
			if (hotseatTheme == null) {
				clearOpenFolder();
				
				setSize(width, cellHeight);
				setPosition(0.0f, 0.0f);
				reloadBackground(true);
				onBackgroundChanged();
				initContainer();
				attachContainer();
				
				relayoutCells(false);
			} else {
				setSize(width, cellHeight);
				setPosition(0.0f, 0.0f);
				
				if (null != background) {
					// Undoes a column-form rotation left by layoutHorizontal before resizing.
					if (rotation != 0) {
						background.rotateBy(-rotation);
						rotation = 0;
					}
					background.setAnchorPoint(0.5f, 0.5f);
					// The background is shortened and raised by bottomInset; with cellHeight 215
					// and bottomInset 20 it is 195 high at y 20.
					background.setSize(width, cellHeight - bottomInset);
					background.setPosition(0, bottomInset);
				}
				
				if (null != container) {
					container.setSize(getWidth(), getHeight());
				}
				
				relayoutCells(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void createFolderView(UINode parent, float width, float height, float openScaleX, float openScaleY) {
		// Only the first call builds the helper; later calls keep it and ignore the new sizes.
		if (folderHelper == null) {
			folderHelper = new AnimatedFolderBackground(parent, width, height, openScaleX, openScaleY);
		}
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		
		if (null != items) {
			int orientation = ScreenOrientation.getScreenOrientation();
			// Anything other than portrait, including an undefined orientation, is passed to the
			// items as landscape.
			boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
			
			// Refresh the icon position
			int iconWidth = callback.getIconWidth();
			int iconHeight = callback.getIconHeight();
			// Every item is laid out at the hotseat icon size, with the icon rect covering it all.
			IntRect shape = new IntRect(0, 0, iconWidth, iconHeight);
			
			ItemNode item = null;
			for (ItemNode item_ : items) {
				item = item_;
				
				// Items that are neither icon views nor folder views are left as they are.
				if (item instanceof LauncherIconView) {
					((LauncherIconView)item).relayout(portrait, iconWidth, iconHeight,
							                          iconWidth, iconHeight, shape,
							                          null, null, 0.0f);
				} else if (item instanceof BaseFolderView) {
					((BaseFolderView)item).setupLayout(portrait, iconWidth, iconHeight,
							                           iconWidth, iconHeight, shape,
							                           null, null, 0.0f);
				}
			}
		}
	}
	
	@Override
	protected BaseFolderView createFolderIcon(UserFolderInfo folderInfo) {
		int iconWidth = callback.getIconWidth();
		int iconHeight = callback.getIconHeight();
		IntRect shape = new IntRect(0, 0, iconWidth, iconHeight);
		
		// The same icon size and full-size shape are used for both sets of FolderView3 dimensions.
		BaseFolderView folderView = new FolderView3(folderCallback, 
                folderInfo, 
                iconWidth, iconHeight, iconWidth, iconHeight, shape, null, 0.0f,
                iconWidth, iconHeight, shape, null, 0.0f, null);
		
		folderView.ignoreAnchorPointForPosition(true);
		
		return folderView;
	}
	
	@Override
	protected LauncherIconView createAppIcon(ShortcutItemInfo appInfo) {
		LauncherIconView icon = null;
		
		// With no engine context or no callback, the method returns null.
		if (com.milarix.uiengine.Gdx.cntx != null && null != callback) {
			Context context = (Context) com.milarix.uiengine.Gdx.cntx.getApplicationContext();
			// load dynamic icon.
			icon = loadDynamicIcon(context, appInfo);
			// A non-null dynamic icon ends the search before the sign icon or default icon is
			// tried.
			if (null != icon) {
				return icon;
			}
			
			int iconWidth = callback.getIconWidth();
			int iconHeight = callback.getIconHeight();
			icon = loadSignIcon(context, appInfo, iconWidth, iconHeight);
			if (null != icon) {
				return icon;
			}
			
			// default icon.
			icon = HotseatViewUtils.createHotseatIcon(appInfo, iconWidth, iconHeight);
		}
		
		return icon;
	}

	@Override
	public void setEditable(boolean editable) {
		// Editing here changes only how cells are laid out.
		relayoutCells(editable);
	}
	
	protected LauncherIconView loadDynamicIcon(Context context, ShortcutItemInfo itemInfo) {
		return IconViewFactory.createView(context, itemInfo);
	}
	
	protected LauncherIconView loadSignIcon(Context context, ShortcutItemInfo itemInfo, int iconWidth, int iconHeight) {
		return IconSignManager.getInstance().createIconView(context, itemInfo, iconWidth, iconHeight);
	}
	
	protected void clearOpenFolder() {
		try {
			// Attributes missing from the config fall back to the defaults given, such as 215 for
			// both cell sizes and 5 for max_counts.
			hotseatTheme = ThemeLoader.loadIconConfig("kk_hotseat.xml");
			
			backgroundName  = hotseatTheme.getAttribute("background", null);
			backgroundType = hotseatTheme.getIntAttribute("background_type", 0);
			cellHeight  = hotseatTheme.getFloatAttribute("height", 215.0f);
			cellWidth  = hotseatTheme.getFloatAttribute("landscape_width", 215.0f);
			
			defaultCount = hotseatTheme.getIntAttribute("max_counts", 5);
			
			paddingLeft  = hotseatTheme.getIntAttribute("margin_left", 0);
			paddingBottom  = hotseatTheme.getIntAttribute("landscape_margin_top", 0);
			paddingRight  = hotseatTheme.getIntAttribute("margin_right", 0);
			paddingTop = hotseatTheme.getIntAttribute("landscape_margin_bottom", 0);
			
			offsetTop  = hotseatTheme.getFloatAttribute("icon_offset_y", 0.0f);
			offsetRight  = hotseatTheme.getFloatAttribute("landscape_icon_offset_x", 0.0f);
			bottomInset  = hotseatTheme.getFloatAttribute("background_offset_y", 0.0f);
			rightInset  = hotseatTheme.getFloatAttribute("landscape_background_offset_x", 0.0f);
			layoutMode = hotseatTheme.getInt("gravity", 2);
		} catch (Exception ex) {
			// Fields set before the failure keep their new values; only hotseatTheme is reset, so
			// the next layout retries the load.
			hotseatTheme = null;
			ex.printStackTrace();
		}
	}
}
