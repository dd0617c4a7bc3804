/*
 * A config-center tab for wallpapers whose container is a WallpaperScrollView created in
 * createContainer and kept in wallpaperPanel. The show, hide and wallpaper-change hooks forward to
 * that panel and do nothing while it is null.
 */
package com.milarix.launcher.views.configcenter.wallpaper;

import com.milarix.launcher.configcenter.ConfigCenterContainer;
import com.milarix.launcher.configcenter.ConfigCenterTab;
import com.milarix.launcher.views.configcenter.ConfigCenterAdapter;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;

/**
 * <BR>
 * 壁纸的功能配置
 */
public class WallpaperController extends ConfigCenterTab {
    
  private WallpaperScrollView wallpaperPanel;
  
  private WallpaperCallbacks.SeekListener seekListener;
  
  
  public WallpaperController(ConfigCenterCallback callbacks, ConfigCenterAdapter accessRes) {
    super(callbacks, accessRes);
    
    // The adapter reaches the panel here only if createContainer already ran inside super's
    // constructor; otherwise this step is skipped.
    if(wallpaperPanel != null){
        wallpaperPanel.setResourcesAdapter(accessRes);
    }

  }
  

  public void setSeekListener(WallpaperCallbacks.SeekListener listener) {
    this.seekListener = listener;
  }
  
  public WallpaperScrollView getWallpaperPanel(){
    return wallpaperPanel;
  }
  
  @Override
  protected ConfigCenterContainer createContainer() {
    // callback is inherited from ConfigCenterTab and handed to the new panel.
    wallpaperPanel = new WallpaperScrollView(callback);
    return wallpaperPanel;
  }


  /**
   * Rebuilds the panel's content when the tab is shown. Like onTabHidden, this does nothing before
   * the panel exists.
   */
  public void onTabShown() {
    if(wallpaperPanel != null){
        wallpaperPanel.release();
    }
  }


  public void onTabHidden() {
    if(wallpaperPanel != null){
        wallpaperPanel.releaseSpring();
    }
  }



  public void setWallpaper(String wallpaperId) {
    if(wallpaperPanel != null){
        wallpaperPanel.onWallpaperChanged(wallpaperId);
    }
    
  }
}
