/*
 * Grid layout for dragging icons on the desktop, built on UICellLayout. It keeps a source index
 * and a target index that callers set and read back during a drag. Drop previews can be shown
 * without a real cell view: a temporary UICellView is made and disposed around the superclass
 * call. clearDragOutlines also hides the outline node, and the node-based preview shows it again.
 * computeExpandability measures free cells in four directions from the mOccupied grid.
 */
package com.milarix.launcherframework.views.celllayout;

import android.view.View;

import com.android.launcher.sdk10.CellLayout;
import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.launcherframework.views.DragOutlineAnimationCreator;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;

/**
 * 可桌面拖动方格子布局
 */
public class DashCellLayout extends UICellLayout 
{	
	/**
	 * -1 until setTargetIndex is called; this class only stores and returns it.
	 */
	private int targetIndex = -1; // 目标边界
	/**
	 * Also -1 until set; nothing in this class reads it besides getSourceIndex.
	 */
	private int sourceIndex = -1; // 区分同一个Dashbox内的图标拖动
	
	private boolean dragOverlapping = false;

	public DashCellLayout(int width, int height, int paddingLeft,
			int paddingTop, int paddingRight, int paddingBottom, int countX,
			int countY, int cellWidth, int cellHeight, int widthGap,
			int heightGap, int maxWidthGap, int maxHeightGap) {
		super(width, height, paddingLeft, paddingTop, paddingRight, paddingBottom,
				countX, countY, cellWidth, cellHeight, widthGap, heightGap,
				maxWidthGap, maxHeightGap);
		
		// Installed at construction, so every drop-outline animation in this layout goes through
		// DragOutlineAnimationCreator.
		setAnimator(new DragOutlineAnimationCreator());
	}
	
	/**
	 * 
	 * 功能: 为CellLayout设置目标Dashbox边界
	 * 参数: @param newIndex 
	 * 返回: void
	 */
	public void setTargetIndex(int newIndex)
	{
		targetIndex = newIndex;
	}
	
	/**
	 * 
	 * 功能: 取得目标Dashbox边界
	 * 参数: @return 
	 * 返回: int
	 */
	public int getTargetIndex()
	{
		return targetIndex;
	}
	
	/**
	 * 
	 * 功能: 为CellLayout设置出发Dashbox边界，即记录原始Dashbox边界
	 * 参数: @param oldIndex 
	 * 返回: void
	 */
	public void setSourceIndex(int oldIndex)
	{
		sourceIndex = oldIndex;
	}
	
	/**
	 * 
	 * 功能: 取得出发Dashbox边界
	 * 参数: @return 
	 * 返回: int
	 */
	public int getSourceIndex()
	{
		return sourceIndex;
	}
	
	@Override
	public void visualizeDropLocation(UICellView v, Pixmap dragOutline,
			int originX, int originY, int spanX, int spanY) {
		// isInit records whether the caller passed a view, so that only a placeholder made here is
		// disposed afterwards and a caller's view is left alone.
		boolean isInit = true;
 
 		if(v == null) {
 			isInit = false;
 			v = new UICellView();
         }
    	
		super.visualizeDropLocation(v, dragOutline, originX, originY, spanX, spanY);
	    
		// v is never null at this point because it was replaced above; the placeholder is released
		// once the superclass has used it.
		if(!isInit && v != null) {
			v.dispose();
		}
	}
	
	@Override
	public void visualizeDropLocation(UICellView v, UINode dragOutline,
			int originX, int originY, int spanX, int spanY) {
		// Same placeholder handling as the Pixmap variant, since the superclass is always given a
		// non-null view.
		boolean isInit = true;
 
 		if(v == null) {
 			isInit = false;
 			v = new UICellView();
         }
    	
 		// clearDragOutlines hides this node, so it has to be made visible again before the
 		// superclass positions it for a new preview.
 		if(!dragOutline.isVisible()) {
 			dragOutline.setVisible(true);
 		}
 		
		super.visualizeDropLocation(v, dragOutline, originX, originY, spanX, spanY);
	    
		if(!isInit && v != null) {
			v.dispose();
		}
	}
	
	/**
	 * After the superclass clears, the outline node is hidden until the next node-based
	 * visualizeDropLocation shows it again.
	 */
	@Override
	public void clearDragOutlines() 
	{
		super.clearDragOutlines();
		
		if(mDragOutlineNode != null) {
			mDragOutlineNode.setVisible(false);
		}
	}
	
	/**
	 * Fills expandability[0..3] with the free cells to the left, above, right and below the view,
	 * stopping at the first blocked row or column or at the grid edge. The array must have at
	 * least four slots, and the view's layout params must be CellLayoutParams or the cast throws.
	 * Example: a view at cellX=2, with nothing occupied to its left, gets expandability[0] = 2.
	 */
	public void computeExpandability(View dragView, int[] expandability) {
        CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) dragView.getLayoutParams();
        
        // We iterate along the edges we can move, and we record the distance until we 
        // hit an occupied cell
        expandability[0] = 0;
        // Each column to the left counts as blocked if any cell across the view's vertical span is
        // occupied in mOccupied, which is indexed [x][y].
        for (int x = lp.cellX - 1; x >= 0; x--) {
            boolean blocked = false;
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan; y++) {
                if (mOccupied[x][y]) {
                    blocked = true;
                }
            }
            // The scan stops at the first blocked column, so free cells beyond it are not counted.
            if (blocked) break;
        	expandability[0]++;
        }

        expandability[1] = 0;
        for (int y = lp.cellY - 1; y >= 0; y--) {
            boolean blocked = false;
            for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan; x++) {
                if (mOccupied[x][y]) {
                    blocked = true;
                }
            }
            if (blocked) break;
        	expandability[1]++;
        }

        expandability[2] = 0;
        // The scan starts at the first column past the right edge. For cellX=1, cellHSpan=2 and
        // mCountX=5 it checks x=3 and x=4, so the result is at most 2.
        for (int x = lp.cellX + lp.cellHSpan; x < mCountX; x++) {
            boolean blocked = false;
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan; y++) {
                if (mOccupied[x][y]) {
                    blocked = true;
                }
            }
            if (blocked) break;
        	expandability[2]++;
        }

        expandability[3] = 0;
        // Same as the rightward scan, but it walks rows below the view up to mCountY.
        for (int y = lp.cellY + lp.cellVSpan; y < mCountY; y++) {
            boolean blocked = false;
            for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan; x++) {
                if (mOccupied[x][y]) {
                    blocked = true;
                }
            }
            if (blocked) break;
        	expandability[3]++;
        }
    }
	
	public void setDragOverlapping(boolean isDragOverlapping) {
        if (dragOverlapping != isDragOverlapping) {
            dragOverlapping = isDragOverlapping;
        }
    }
}
