package com.milarix.uiengine.backends.android.widget;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class LQWidgetDockBarInfo {

	public interface IconInfo{
		/** 
		 * The function when icon is clicked.
		 * 
		 * @return Return 0 if the icon is clicked successfully.
		 *		return other if fails to launch.
		 * 
		 */
		int onClick();
		
		/** 
		 * Get the icon bitmap.
		 * 
		 * @return The icon bitmap. return null if failed.
		 * 
		 */
		Bitmap getIcon();
	}
	
	private ArrayList<IconInfo> icons;
	
	/** 
	 * The constructor function.
	 * 
	 */
	public LQWidgetDockBarInfo(){
		icons = new ArrayList<LQWidgetDockBarInfo.IconInfo>();
	}
	
	/** 
	 * Clear all the icons in the dock bar.
	 * 
	 */
	public void clearAll(){
		icons.clear();
	}

	/** 
	 * Add a new icon to the dock bar.
	 * 
	 * @param icon The new icon you want to add.
	 * 
	 */
	public boolean addIcon(IconInfo icon){
		// Duplicates by equals() are rejected with false, so each icon appears once and indices
		// follow insertion order.
		if(!icons.contains(icon)){
			icons.add(icon);
			return true;
		}
		return false;
	}
	
	/** 
	 * Remove an icon from the dock bar.
	 * 
	 * @param index The index of the icon you want to remove.
	 * 
	 */
	public boolean removeIcon(int index){
		// An out-of-range index returns false instead of throwing; icons after a removed one shift
		// down one index.
		if(index < 0 || index >= icons.size()){
			return false;
		}
		icons.remove(index);
		return true;
	}
	
	/** 
	 * Get the number of icons.
	 * 
	 * @return The number of icons.
	 * 
	 */
	public int getIconNum(){
		return icons.size();
	}
	
	/** 
	 * Get an icon with the given index.
	 * 
	 * @param index The index of the icon.
	 * @return The icon of the give index. Return null if failed.
	 * 
	 */
	public IconInfo getIcon(int index){
		// An out-of-range index yields null rather than an exception.
		if(index < 0 || index >= icons.size()){
			return null;
		}
		
		return icons.get(index);
	}
}
