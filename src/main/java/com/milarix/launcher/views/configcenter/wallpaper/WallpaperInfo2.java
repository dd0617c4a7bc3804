/*
 * Item model for one wallpaper cell, carrying its id, title, preview bitmap, list index and the
 * WallpaperCell that shows it.
 */
package com.milarix.launcher.views.configcenter.wallpaper;

import android.graphics.Bitmap;

import com.android.launcher.sdk10.ItemInfo;

/**
 * <BR>
 * 壁纸信息
 */
public class WallpaperInfo2 extends ItemInfo{
    public Object data;
    
    
    public String wallpaperId;
    
    public WallpaperCell cell;
    
    public String titleText;
    public int titleResId;
    public int index = -1;
    
    public Bitmap preview;
    
    /**
     * WallpaperInfo重置，释放壁纸单元UI并清空数据
     */
    @Override
    public void reset(){
        data = null;
        wallpaperId = null;
        // The cell is detached from its parent, has its texture cleared and is disposed before the
        // reference is dropped, so a reset item owns no UI.
        if(cell != null){
            cell.removeFromParent();
            cell.updateTexture(null);
            cell.dispose();
        }
        cell = null;
        titleText = null;
        titleResId = 0;
        preview = null;
        index = -1;
    }
    
    
    /**
     * 比较两个壁纸是否一致
     *
     * @param o ItemInfo
     * @return 比较结果
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof WallpaperInfo2) {
            WallpaperInfo2 item = (WallpaperInfo2) o;
            // Equality depends only on wallpaperId: two items with null ids are equal, and titles
            // or indexes are ignored.
            return this.wallpaperId == null ? item.wallpaperId == null : this.wallpaperId.equals(item.wallpaperId);
        }
        return false;
    }
}
