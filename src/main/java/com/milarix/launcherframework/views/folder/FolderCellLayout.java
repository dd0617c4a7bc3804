/*
 * Folder cell layout that hands every size and gap straight to FolderCellLayout2. It uses a
 * FolderCellContainer, so cells outside the folder are not visited, and it turns both reorder hint
 * animation hooks into no-ops.
 */
package com.milarix.launcherframework.views.folder;

import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellContainer;
import com.milarix.uiengine.widgets.celllayout.UICellItemConfiguration;

/** Our cell layout for the folder */
public class FolderCellLayout extends FolderCellLayout2 {
	
	public FolderCellLayout(int width, int height, int paddingL, int paddingT,
			int paddingR, int paddingB, int countX, int countY,
			int cellWidth, int cellHeight, int widthGap, int heightGap,
			int maxGapX, int maxGapY) {
		super(width, height, paddingL, paddingT,
			paddingR, paddingB, countX, countY,
			cellWidth, cellHeight, widthGap, heightGap,
			maxGapX, maxGapY);
	}

	@Override
	protected UICellContainer onCreateCellContainer() {
		return new FolderCellContainer();
	}

	/**
	 * Empty, so reordering starts no hint animation and leaves none to clear.
	 */
	@Override
	protected void beginOrAdjustHintAnimations(UICellItemConfiguration solution,
			UINode cell) {
	}

	@Override
	protected void completeAndClearReorderHintAnimations() {	
	}
}
