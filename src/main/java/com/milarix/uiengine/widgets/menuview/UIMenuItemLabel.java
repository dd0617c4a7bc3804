/*
 * A menu item that shows a label node and sizes itself to that label. When selected it runs a
 * named zoom action up to 1.2 times its resting scale with a 0.1 duration. Unselecting or
 * activating brings it back to the resting scale. Disabling swaps the label's colour for a grey
 * default and keeps the old colour for re-enabling.
 */
package com.milarix.uiengine.widgets.menuview;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.textlabels.UILabelProtocol;

public class UIMenuItemLabel extends UIMenuItem {
	/**
	 * The resting scale. It is captured only when no zoom is running, so selecting an item again
	 * mid-animation does not store an already enlarged scale.
	 */
	protected float mOriginalScale;
	protected Color mColorBackup;
	protected Color mDisabledColor;
	protected UINode mLabel;

	protected static final String ZOOM_ACTION_NAME = "zoom";

	public UIMenuItemLabel(UINode pLabel) {
		this(pLabel, null);
	}

	public UIMenuItemLabel(UINode pLabel, UIMenu.UIMenuClickListener pMenuItemClickListener) {
		super(pMenuItemClickListener);
		mOriginalScale = getScale();
		mDisabledColor = new Color();
		mColorBackup = new Color();

		setDisabledColor(0.5f, 0.5f, 0.5f, 1.0f);
		setLabel(pLabel);
	}

	@Override
	public void activate() {
		// A disabled item does nothing. Otherwise the zoom stops and the scale snaps back before
		// the superclass activate runs.
		if (mEnabled) {
			stopAllActions();
			setScale(mOriginalScale);

			super.activate();
		}
	}

	@Override
	public void dispose() {
		mDisabledColor = null;
		mColorBackup = null;
		mLabel = null;

		super.dispose();
	}

	public Color getDisabledColor() {
		return mDisabledColor;
	}

	public UINode getLabel() {
		return mLabel;
	}

	public String getString() {
		// The cast means the label must implement UILabelProtocol.
		return mLabel == null ? null : ((UILabelProtocol) mLabel).getString();
	}

	@Override
	public void selected() {
		if (mEnabled) {
			super.selected();
			// If a zoom is already running it is stopped and the stored resting scale is kept;
			// otherwise the current scale becomes the resting scale. Example: a resting scale of
			// 1.0 zooms to 1.2.
			UIAction action = getActionByName(ZOOM_ACTION_NAME);
			if (action != null) {
				stopAction(action);
			}
			else {
				mOriginalScale = getScale();
			}

			action = UIScaleToAction.obtain(0.1f, mOriginalScale * 1.2f);
			action.setName(ZOOM_ACTION_NAME);
			runAction(action);
		}

	}

	public void setDisabledColor(float r, float g, float b, float a) {
		mDisabledColor.set(r, g, b, a);
	}

	public void setDisabledColor(Color pColor) {
		mDisabledColor.set(pColor);
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		// The colour swaps only on a real change, so disabling twice does not overwrite the backup
		// with the grey colour.
		if (mEnabled != pEnabled) {
			if (pEnabled == false) {
				mColorBackup.set(mLabel.getColor());
				mLabel.setColor(mDisabledColor);
			} else {
				mLabel.setColor(mColorBackup);
			}
		}
		super.setEnabled(pEnabled);
	}

	public void setLabel(UINode pLabel) {
		if (pLabel != null) {
			// The new label is added before the old one is removed. Passing null removes the old
			// label and leaves mLabel null.
			addChild(pLabel);
			pLabel.setPosition(0.0f, 0.0f);
			pLabel.setAnchorPoint(0.0f, 0.0f);
			setSize(pLabel.getWidth(), pLabel.getHeight());
		}

		if (mLabel != null) {
			removeChild(mLabel, true);
		}

		mLabel = pLabel;
	}

	public void setString(String string) {
		if (mLabel != null) {
			((UILabelProtocol) mLabel).setString(string);
			// The size is read again because new text can change the label's size.
			setSize(mLabel.getWidth(), mLabel.getHeight());
		}
	}

	@Override
	public void unselected() {
		if (mEnabled) {
			super.unselected();
			stopActionByName(ZOOM_ACTION_NAME);

			UIAction action = UIScaleToAction.obtain(0.1f, mOriginalScale);
			action.setName(ZOOM_ACTION_NAME);
			runAction(action);
		}
	}
}
