package com.milarix.uiengine.widgets.menuview;

import com.milarix.uiengine.nodes.UIView;

/**
 * An item of a {@link UIMenu}. The menu selects it while a touch is over it and activates it when
 * the touch is lifted; activating calls the item's click listener.
 */
public class UIMenuItem extends UIView {
	protected boolean mEnabled;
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

	/** Called when a touch comes over the item. */
	public void selected() {
	}

	/** Called when the touch leaves the item or is lifted. */
	public void unselected() {
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
	}

	@Override
	public void dispose() {
		mMenuItemClickListener = null;
		super.dispose();
	}
}
