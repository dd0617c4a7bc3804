/*
 * Draws a launcher icon for a DashFolderInfo with an extra redDot sprite layered on it. The
 * constructor creates the sprite hidden and positions it from the icon rectangle. setItemInfo sets
 * the sprite's visibility from the folder's isShowRedDot flag and registers folderListener with
 * LiveSdkHelper; that listener shows the sprite when an update arrives for the same folder id.
 * relayout moves the sprite when the geometry changes, and dispose, or setItemInfo with another
 * info type, unregisters the listener. onReceive filters broadcast messages before the base class
 * sees them.
 */
package com.milarix.launcher.views.dashfolder;

import android.content.Context;
import android.util.Log;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcherframework.smartmoving.SmartMoveInfo;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.uiengine.nodes.UISprite;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;

public class DashFolderIcon extends LauncherIconView {
	/**
	 * Created once in the constructor through layoutRedDot and not cleared afterwards, which
	 * setItemInfo relies on when it sets visibility without a null check.
	 */
	private UISprite redDot;
	private long folderId;
	private DefaultListener folderListener = new DefaultListener() {
		@Override
		public void onFolderUpdate(AppStubFolder folderModel) {
			// Updates for other folders are ignored, and this listener only ever shows the sprite;
			// hiding it takes hideRedDot.
			if (folderModel.getId() == folderId) {
				showRedDot();
			}
		};
	};

	public DashFolderIcon(String title, boolean isPortait, int cellWidth, int cellHeight, int iconTextWidth, int iconTextHeight,
			IntRect iconRect, IntRect textRect, float fontSize, int landscapeIconTextWidth, int landscapeIconTextHeight,
			IntRect landscapeIconRect, IntRect landscapeTextRect, float landscapeFontSize, CustomTrueTypeFont textFactory) {
		super(title, isPortait, cellWidth, cellHeight, iconTextWidth, iconTextHeight, iconRect, textRect, fontSize,
				landscapeIconTextWidth, landscapeIconTextHeight, landscapeIconRect, landscapeTextRect, landscapeFontSize, textFactory);
		// The anchor is the icon's right edge and iconRect.y plus the full icon-and-text height.
		// For example, iconRect x 40, width 80, y 5 and iconTextHeight 150 give (120, 155).
		int marginH = iconRect.x;
		int marginV = iconRect.y;
		int width = iconRect.width;
		int x = marginH + width;
		int y = marginV + iconTextHeight;
		layoutRedDot(x, y);

		enableTouch();
	}

	@Override
	public void onReceive(Object object) {
		// SmartMoveInfo messages are dropped entirely and "language_changed" is swallowed, so only
		// the other messages reach the base class.
		if (!(object instanceof SmartMoveInfo)) {
			if ("icon_text_color_change".equals(object)) {
				IconManager iconManager = IconManager.getInstance();
				if (portraitTitle != null) {
					portraitTitle.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
				}
				if (landscapeTitle != null) {
					landscapeTitle.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
				}
			} else if (!"language_changed".equals(object)) {
				super.onReceive(object);
			}
		}
	}

	@Override
	public void relayout(boolean isPortrait, int cellWidth, int cellHeight, int iconTextWidth, int iconTextHeight,
			IntRect iconRect, IntRect textRect, CustomTrueTypeFont textFactory, float fontSize) {
		super.relayout(isPortrait, cellWidth, cellHeight, iconTextWidth, iconTextHeight, iconRect, textRect, textFactory, fontSize);
		int signIconWidth = IconSignManager.getInstance().getRedDotWidth();
		int signIconHeight = IconSignManager.getInstance().getRedDotHeight();
		int marginH = iconRect.x;
		int marginV = iconRect.y;
		int width = iconRect.width;
		int x = marginH + width;
		int y = marginV + iconTextHeight;
		if (redDot != null) {
			// Same position formula as the constructor, but only setPosition is called, so the
			// sprite keeps the size it was created with.
			redDot.setPosition(x - signIconWidth / 4, y - signIconHeight / 4);
		}
	}

	@Override
	public void setItemInfo(ItemInfo itemInfo) {
		super.setItemInfo(itemInfo);
		Context context = Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext() : null;
		if (itemInfo instanceof DashFolderInfo) {
			DashFolderInfo dashfolderInfo = (DashFolderInfo) itemInfo;
			// The folder's own flag sets the starting visibility; later updates can only turn it
			// on.
			folderId = dashfolderInfo.getFolder().getId();
			redDot.setVisible(dashfolderInfo.getFolder().isShowRedDot());
			Log.d("DashFolderIcon", "foldId=" + folderId + " showRed=" + dashfolderInfo.getFolder().isShowRedDot());
			if (context != null) {
				LiveSdkHelper.registerListener(context, folderListener);
			}
		} else {
			if (context != null) {
				LiveSdkHelper.unregisterListener(context, folderListener);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		Context context = Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext() : null;
		if (context != null) {
			LiveSdkHelper.unregisterListener(context, folderListener);
		}
	}

	private void layoutRedDot(int x,int y) {
		int signIconWidth = IconSignManager.getInstance().getRedDotWidth();
		int signIconHeight = IconSignManager.getInstance().getRedDotHeight();

		Texture texture = ResourceManager.getInstance().findTexture("theme_icon_unread_dot_sign");
		if (redDot == null) {
			redDot = new UISprite(texture);
		} else {
			redDot.setTexture(texture);
		}
		redDot.ignoreAnchorPointForPosition(false);
		redDot.setAnchorPoint(0.5f, 0.5f);
		redDot.setSize(signIconWidth, signIconHeight);
		// Centred on the anchor and pulled back by a quarter of its size. A 24×24 sprite anchored
		// at (120, 155) lands at (114, 149).
		redDot.setPosition(x - signIconWidth / 4, y - signIconHeight / 4);

		redDot.setVisible(false);

		// Adding only when the sprite has no parent lets this run again without attaching it
		// twice; z-order 100 puts it above children added at lower orders.
		if (redDot.getParentNode() == null) {
			addChild(redDot, 100);
		}
	}

	public void hideRedDot() {
		if (redDot != null) {
			redDot.setVisible(false);
		}
	}

	public void showRedDot() {
		if (redDot != null) {
			redDot.setVisible(true);
		}
	}
}
