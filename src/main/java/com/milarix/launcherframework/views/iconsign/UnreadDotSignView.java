package com.milarix.launcherframework.views.iconsign;

import android.content.Intent;

import com.badlogic.gdx.graphics.Color;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * App icon with an unread sign at the top-right corner of its icon. The notifications of its
 * component set it: an Integer is an unread count (shown as a number on the sign, 0 clears it), an
 * Intent is an unread item (shown as a dot, and opened in place of the app while the dot shows).
 * Opening the app reads the sign (refresh).
 */
public class UnreadDotSignView extends LauncherIconView implements UnreadCountSignView, SignRefreshListener {
	private UISprite signSprite;
	private UITextLabelTTF countLabel;
	private int unreadCount;
	private Intent unreadIntent;
	private boolean signVisible = true;

	public UnreadDotSignView(String title, boolean isPortrait, int cellWidth, int cellHeight,
			int iconTextWidth, int iconTextHeight, IntRect iconRectangle, IntRect textRectangle, float textFontSize,
			int landscapeIconTextWidth, int landscapeIconTextHeight, IntRect landscapeIconRectangle,
			IntRect landscapeTextRectangle, float landscapeTextFontSize, CustomTrueTypeFont textFactory) {
		super(title, isPortrait, cellWidth, cellHeight, iconTextWidth, iconTextHeight, iconRectangle, textRectangle,
				textFontSize, landscapeIconTextWidth, landscapeIconTextHeight, landscapeIconRectangle,
				landscapeTextRectangle, landscapeTextFontSize, textFactory);
	}

	public boolean isDotVisible() {
		return unreadIntent != null && signSprite != null && signSprite.isVisible();
	}

	public Intent getUnreadIntent() {
		return unreadIntent;
	}

	@Override
	public boolean isSignVisible() {
		return signVisible;
	}

	@Override
	public void setSignVisible(boolean visible) {
		signVisible = visible;
		updateSign();
	}

	@Override
	public void refresh() {
		unreadCount = 0;
		unreadIntent = null;
		updateSign();
	}

	@Override
	public void onReceive(Object param) {
		if (param instanceof Integer) {
			unreadCount = Math.max(0, (Integer) param);
			updateSign();
		} else if (param instanceof Intent) {
			unreadIntent = (Intent) param;
			updateSign();
		} else {
			super.onReceive(param);
		}
	}

	@Override
	public void relayout(boolean isPortrait, int cellWidth, int cellHeight, int iconTextWidth, int iconTextHeight,
			IntRect iconRectangle, IntRect textRectangle, CustomTrueTypeFont textFactory, float textFontSize) {
		super.relayout(isPortrait, cellWidth, cellHeight, iconTextWidth, iconTextHeight, iconRectangle,
				textRectangle, textFactory, textFontSize);
		layoutSign();
	}

	@Override
	public void dispose() {
		signSprite = null;
		countLabel = null;
		super.dispose();
	}

	/**
	 * The sign shows while there is an unread count or item and it is not hidden. A count is drawn
	 * on it as a number.
	 */
	private void updateSign() {
		if (isDisposed()) {
			return;
		}
		boolean unread = unreadCount > 0 || unreadIntent != null;
		if (signSprite == null) {
			if (!unread) {
				return;
			}
			signSprite = new UISprite(ResourceManager.getInstance().findTexture("theme_icon_unread_dot_sign"));
			signSprite.ignoreAnchorPointForPosition(false);
			signSprite.setAnchorPoint(0.5f, 0.5f);
			addChild(signSprite, 20);
		}
		signSprite.setVisible(unread && signVisible);

		if (unreadCount > 0) {
			String text = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
			if (countLabel == null) {
				countLabel = new UITextLabelTTF(text, IconSignManager.getInstance().getRedDotHeight() / 2f, Color.WHITE);
				countLabel.ignoreAnchorPointForPosition(false);
				countLabel.setAnchorPoint(0.5f, 0.5f);
				addChild(countLabel, 21);
			} else {
				countLabel.setString(text);
			}
		}
		if (countLabel != null) {
			countLabel.setVisible(unreadCount > 0 && signVisible);
		}
		layoutSign();
	}

	private void layoutSign() {
		IconSignManager manager = IconSignManager.getInstance();
		int width = unreadCount > 0 ? manager.getSignWidth() : manager.getRedDotWidth();
		int height = unreadCount > 0 ? manager.getSignHeight() : manager.getRedDotHeight();
		if (signSprite != null) {
			signSprite.setSize(width, height);
			signSprite.setPosition(iconRightX - width / 4, iconTopY - height / 4);
		}
		if (countLabel != null) {
			countLabel.setPosition(iconRightX - width / 4, iconTopY - height / 4);
		}
	}
}
