package com.milarix.launcherframework.views.iconsign;

import android.content.Context;

import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.Gdx;

/**
 * Makes the icon views that carry an unread sign, when the configuration (bool
 * lf_icon_sign_view_config) enables them, and gives the sizes of the signs: the install and count
 * sign is two fifths of the icon size, the red dot a quarter of it.
 */
public class IconSignManager {
	private static IconSignManager instance;

	private boolean signViewEnabled = false;
	private int iconSize = 72;

	public static synchronized IconSignManager getInstance() {
		if (instance == null) {
			instance = new IconSignManager();
		}
		return instance;
	}

	/**
	 * Reads whether icons get sign views and takes the icon size of the current theme.
	 */
	public void loadSignConfig() {
		if (Gdx.cntx != null) {
			Context context = (Context) Gdx.cntx.getApplicationContext();
			if (context != null) {
				signViewEnabled = context.getResources().getBoolean(R.bool.lf_icon_sign_view_config);
			}
		}
		int size = IconManager.getInstance().getIconSize();
		if (size > 0) {
			iconSize = size;
		}
	}

	public int getSignWidth() {
		return iconSize * 2 / 5;
	}

	public int getSignHeight() {
		return iconSize * 2 / 5;
	}

	public int getRedDotWidth() {
		return iconSize / 4;
	}

	public int getRedDotHeight() {
		return iconSize / 4;
	}

	/**
	 * A sign view for an app of the workspace or a folder, titled with the item's title; null when
	 * sign views are off, so the caller makes a plain icon view. sign is the component's string.
	 */
	public LauncherIconView createAppIconView(String sign, boolean isPortrait, ShortcutItemInfo info,
			int cellWidth, int cellHeight, int iconTextWidth, int iconTextHeight, IntRect iconRect,
			IntRect textRect, float textSize, int landscapeIconTextWidth, int landscapeIconTextHeight,
			IntRect landscapeIconRect, IntRect landscapeTextRect, float landscapeTextSize, CustomTrueTypeFont font) {
		if (!signViewEnabled || sign == null || info == null || info.title == null) {
			return null;
		}
		return new UnreadDotSignView(info.title.toString(), isPortrait, cellWidth, cellHeight, iconTextWidth,
				iconTextHeight, iconRect, textRect, textSize, landscapeIconTextWidth, landscapeIconTextHeight,
				landscapeIconRect, landscapeTextRect, landscapeTextSize, font);
	}

	/**
	 * A sign view for a hotseat app, sized to the hotseat icon size and bound to the item; null
	 * when sign views are off.
	 */
	public LauncherIconView createIconView(Context context, ShortcutItemInfo info, int iconWidth, int iconHeight) {
		if (!signViewEnabled || info == null) {
			return null;
		}
		IntRect shape = new IntRect(0, 0, iconWidth, iconHeight);
		UnreadDotSignView view = new UnreadDotSignView(null, true, iconWidth, iconHeight, iconWidth, iconHeight,
				shape, null, 0f, iconWidth, iconHeight, shape, null, 0f, null);
		view.setItemInfo(info);
		return view;
	}
}
