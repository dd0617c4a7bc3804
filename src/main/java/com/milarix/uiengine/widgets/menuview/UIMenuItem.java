package com.milarix.uiengine.widgets.menuview;

import com.milarix.uiengine.nodes.UIView;

/**
 * An item of a {@link UIMenu}. The menu selects it while a touch is over it and activates it when
 * the touch is lifted; activating calls the item's click listener.
 */
public class UIMenuItem extends UIView {
	protected boolean mEnabled;
	protected boolean mSelected;
	protected UIMenu.UIMenuClickListener mMenuItemClickListener;

	public UIMenuItem(UIMenu.UIMenuClickListener pMenuItemClickListener) {
		super();
		// Set directly: subclasses override setEnabled and are not set up yet.
		mEnabled = true;
		mMenuItemClickListener = pMenuItemClickListener;
	}

	public void activate() {
		if (mEnabled && mMenuItemClickListener != null) {
			mMenuItemClickListener.onMenuItemClick(this);
		}
	}

	public void selected() {
		mSelected = true;
	}

	public void unselected() {
		mSelected = false;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
	}

	public void setMenuItemClickListener(UIMenu.UIMenuClickListener pMenuItemClickListener) {
		mMenuItemClickListener = pMenuItemClickListener;
	}

	@Override
	public void dispose() {
		mMenuItemClickListener = null;
		super.dispose();
	}
}
