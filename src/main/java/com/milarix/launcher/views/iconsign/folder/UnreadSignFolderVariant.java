package com.milarix.launcher.views.iconsign.folder;

import android.content.res.Configuration;

import com.android.launcher.sdk10.UserFolderInfo;
import com.badlogic.gdx.graphics.Color;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.views.folder.FolderLayout;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.launcherframework.views.iconsign.UnreadCountSignView;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * A folder icon with an unread sign at the top right of its icon: the count of unread items, sent
 * to the folder as an Integer notification, drawn on a dot. Subclasses may make their own contents
 * view or sign.
 */
public class UnreadSignFolderVariant extends FolderLayout implements UnreadCountSignView {
	// The layout runs in the super constructor, so these fields have no initializers.
	private UISprite signSprite;
	private UITextLabelTTF countLabel;
	private int signCount;
	private boolean signHidden;
	private int signX;
	private int signY;

	public UnreadSignFolderVariant(FolderCallback callback, UserFolderInfo info, int cellWidth, int cellHeight,
			int portraitIconTextWidth, int portraitIconTextHeight, IntRect portraitIconRect, IntRect portraitLabelRect,
			float portraitLabelTextSize, int landscapeIconTextWidth, int landscapeIconTextHeight,
			IntRect landscapeIconRect, IntRect landscapeLabelRect, float landscapeLabelTextSize,
			CustomTrueTypeFont fontFactory) {
		super(callback, info, cellWidth, cellHeight, portraitIconTextWidth, portraitIconTextHeight, portraitIconRect,
				portraitLabelRect, portraitLabelTextSize, landscapeIconTextWidth, landscapeIconTextHeight,
				landscapeIconRect, landscapeLabelRect, landscapeLabelTextSize, fontFactory);
	}

	@Override
	protected void ensureHelper() {
		createContents();
	}

	/** Makes the view of the folder's contents, once. */
	protected void createContents() {
		super.ensureHelper();
	}

	@Override
	protected void onPostLayout() {
		super.onPostLayout();
		boolean portrait = ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
		IntRect rect = portrait ? iconRect : landscapeIconRect;
		if (rect != null) {
			layoutSign(rect.x + rect.width, rect.y + (portrait ? iconTextHeight : landscapeIconTextHeight));
		}
	}

	@Override
	public void onReceive(Object extra) {
		if (extra instanceof Integer) {
			updateSignCount(Math.max(0, (Integer) extra));
		} else {
			super.onReceive(extra);
		}
	}

	/** Makes the dot and the count label of the sign. */
	protected void initSign() {
		signSprite = new UISprite(ResourceManager.getInstance().getOrLoadTexture("theme_icon_unread_dot_sign"));
		signSprite.ignoreAnchorPointForPosition(false);
		signSprite.setAnchorPoint(0.5f, 0.5f);
		addChild(signSprite, 100);
		countLabel = new UITextLabelTTF("", IconSignManager.getInstance().getRedDotHeight() / 2f, Color.WHITE);
		countLabel.ignoreAnchorPointForPosition(false);
		countLabel.setAnchorPoint(0.5f, 0.5f);
		addChild(countLabel, 101);
	}

	/** Puts the sign a quarter of its size inside the icon's top right corner. */
	protected void layoutSign(int iconRightTopX, int iconRightTopY) {
		signX = iconRightTopX;
		signY = iconRightTopY;
		if (signSprite != null) {
			IconSignManager manager = IconSignManager.getInstance();
			int width = manager.getSignWidth();
			int height = manager.getSignHeight();
			signSprite.setSize(width, height);
			signSprite.setPosition(iconRightTopX - width / 4, iconRightTopY - height / 4);
			countLabel.setPosition(iconRightTopX - width / 4, iconRightTopY - height / 4);
		}
	}

	/** Shows the count (99+ above 99), or no sign at 0. */
	protected void updateSignCount(int newCount) {
		signCount = newCount;
		if (isDisposed()) {
			return;
		}
		if (signSprite == null) {
			if (newCount == 0) {
				return;
			}
			initSign();
			layoutSign(signX, signY);
		}
		countLabel.setString(newCount > 99 ? "99+" : String.valueOf(newCount));
		signSprite.setVisible(newCount > 0 && !signHidden);
		countLabel.setVisible(newCount > 0 && !signHidden);
	}

	@Override
	public boolean isSignVisible() {
		return !signHidden;
	}

	@Override
	public void setSignVisible(boolean visible) {
		signHidden = !visible;
		if (signSprite != null) {
			updateSignCount(signCount);
		}
	}

	@Override
	public void dispose() {
		signSprite = null;
		countLabel = null;
		super.dispose();
	}
}
