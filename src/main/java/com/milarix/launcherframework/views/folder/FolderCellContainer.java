/*
 * Cell container that refuses to visit a child whose reference point falls outside the folder
 * view, which it takes to be three parents up. Within that range the base class decides.
 */
package com.milarix.launcherframework.views.folder;

import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellContainer;

/** The cell container for the folder */
public class FolderCellContainer extends UICellContainer {
	
	@Override
	public boolean isChildVisitable(UINode child) {
		try {
			UINode folderView = getParentNode().getParentNode().getParentNode();
			float[] pos = new float[2];
			// When the anchor is ignored, x and y give the corner, so half the size is added to
			// test the centre instead.
			if (child.isIgnoreAnchorPointForPosition()) {
				pos[0] = child.getX() + child.getWidth() / 2;
				pos[1] = child.getY() + child.getHeight() / 2;
			} else {
				pos[0] = child.getX();
				pos[1] = child.getY();
			}
			child.getParentNode().convertToWorldSpace(pos);
			folderView.convertToNodeSpace(pos);

			// For example, a child 96 high is still visited at y -90 but not at y -100. Any
			// exception is logged and the base check decides.
			if (pos[0] < 0 || pos[0] > folderView.getWidth()
					|| pos[1] < -child.getHeight() 
					|| pos[1] > folderView.getHeight() + child.getHeight()) {
				// 超出左右边界或者上下超过了文件夹高度+-图标高度则不可见
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.isChildVisitable(child);
	}
}
