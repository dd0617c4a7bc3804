/*
 * Shows settings entries as a scrolling grid of tiles and starts the matching screen when one is
 * tapped. loadStyle reads cell, margin and icon sizes from the style element and derives the icon
 * and text rectangles. Each portrait or landscape layout computes grid attributes, starts the
 * one-time loader thread, and posts a GL-thread pass that rebinds the views and notifies the
 * refresh listener. The loader composes each icon bitmap off the GL thread, then posts the
 * creation of its SettingsCell, which is appended to settingInfos on the GL thread. Tapping a tile
 * selects it, plays its click effect, and then launches the activity chosen by the tile's index.
 */
package com.milarix.launcher.views.configcenter.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.configcenter.ConfigCenterContainer;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;
import com.milarix.launcher.views.configcenter.ConfigCenterPrefs;
import com.milarix.launcher.views.configcenter.icon.IconMaskManager;
import com.milarix.launcher.views.configcenter.settings.util.SettingsModelLoader;
import com.milarix.launcher.views.desktopsetting.MIDesktopSettingActivity;
import com.milarix.launcherframework.views.model.ModelItem;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.springEffect.CellViewSpringPhys;
import com.milarix.uiengine.widgets.celllayout.UICellView;

import java.util.ArrayList;

public class SettingsPage extends ConfigCenterContainer{

	/**
	 * Items are added only by bindIcon's GL-thread tasks, in the order those tasks run. An item's
	 * position in this list becomes its tile index and grid cell.
	 */
	private ArrayList<SettingsItemInfo> settingInfos;
	private int settingsArrayResId;
	private boolean loadStarted = false;
	/**
	 * This listener is notified after each layout pass, once the views have been rebound.
	 */
	SettingsRefreshListener callback4;
	private int portraitRowNumber;//行数
	private int landscapeRowNumber;
	private int iconTextHeight;

	public SettingsPage(ConfigCenterCallback configCenterCallback, SettingsRefreshListener callback) {
		super(configCenterCallback);
		this.callback4 = callback;
		this.settingsArrayResId = com.milarix.launcher3.changhong.R.array.mi_workspace_settings_preference;
		settingInfos = new ArrayList<SettingsItemInfo>();
	}

	@Override
	protected void loadStyle(XmlReader.Element styleElementTag, boolean capturePoint) {
		super.loadStyle(styleElementTag, capturePoint);
		cellWidth = styleElementTag.getIntAttribute("settings_item_width", 230);
		cellHeight  = styleElementTag.getIntAttribute("settings_item_height", 320);
		
		marginTop = styleElementTag.getIntAttribute("settings_margin_top", -1);
        landscapeMarginTop = styleElementTag.getIntAttribute("landscape_settings_margin_top", -1);
        marginBottom = styleElementTag.getIntAttribute("settings_margin_bottom", -1);
        landscapeMarginBottom = styleElementTag.getIntAttribute("landscape_settings_margin_bottom", -1);
        
        portraitRowNumber = styleElementTag.getIntAttribute("settings_row_number");
        landscapeRowNumber = styleElementTag.getIntAttribute("landscape_settings_row_number");
		
		iconWidth = styleElementTag.getIntAttribute("icon_width", 96);
		iconHeight = styleElementTag.getIntAttribute("icon_height", 96);
		textSize = styleElementTag.getFloatAttribute("icon_text_size", 51.0f);
		textColor = styleElementTag.getAttribute("icon_text_color", null);
		iconTextMargin  = styleElementTag.getIntAttribute("icon_text_margin", 0);
		
		Paint p = new Paint(); 
		p.setTextSize(textSize);
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		// The extra pixel offset comes from the engine preferences, defaulting to 5, and is added
		// to the font's ascent-to-descent span to give the height of one text line.
		int offset = Gdx.app.getPreferences ("ui.engine").getInteger("font.offset", 5);
		int iconTextFontHeight = (int)(Math.ceil(fm.descent - fm.ascent) + offset);
		int defaultNumLines = 1;
		int iconTextTextHeight = iconTextFontHeight * defaultNumLines;
		textAreaWidth = cellWidth;
		iconTextHeight = iconHeight + iconTextTextHeight + iconTextMargin;
		// The icon and one text line are centred together in the cell. With cell 230 by 320, a 96
		// by 96 icon, margin 0 and a 60-pixel line, iconTextHeight is 156, iconX is 67 and iconY
		// is (320 - 156) / 2 = 82, so the text starts at y 178.
		int iconX = (cellWidth - iconWidth) / 2;
		int iconY = (cellHeight - iconTextHeight) / 2;

		// Existing rects are updated in place rather than replaced.
		if (iconRect == null) {
			iconRect = new IntRect(iconX, iconY, iconWidth, iconHeight);
		} else {
			iconRect.setBounds(iconX, iconY, iconWidth, iconHeight);
		}
		// textAreaWidth equals cellWidth, so nameX is always 0.
		int nameX = (cellWidth - textAreaWidth) / 2;
		int nameY = iconY + iconHeight + iconTextMargin;
		int nameWidth = textAreaWidth;
		int nameHeight = iconTextTextHeight;
		if (textRect == null) {
			textRect = new IntRect(nameX, nameY, nameWidth, nameHeight);
		} else {
			textRect.setBounds(nameX, nameY, nameWidth, nameHeight);
		}
	}  
	
	@Override
	public void layoutLandscape(int containerWidth, int containerHeight, int boardWidth, int boardHeight,
			XmlReader.Element style) {
		super.layoutLandscape(containerWidth, containerHeight, boardWidth, boardHeight, style);
		// Landscape uses its own row count and the margins stored in landscapeMarginTop and
		// landscapeMarginBottom.
		layoutAttributes = createLayoutAttributes(-1, landscapeRowNumber, landscapeWidth, landscapeContentHeight, cellWidth,
                cellHeight, landscapeMarginTop, landscapeMarginBottom, marginH, gapH);
		 countY = layoutAttributes.cellCountY;
		 columns = countY;
		 // startLoading runs on every layout but starts the loader only once, so later layouts
		 // only rebind what has loaded so far.
		 startLoading();
        if (Gdx.cntx != null) {
            // Binding runs on the GL thread and is skipped once the page is disposed. When Gdx.cntx
            // is null, nothing is bound.
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (!isDisposed()) {
                    	updatePageCount();
                    	bindSettingViews();
                    	if(callback4 != null){
                    		callback4.refresh();
                    	}
                    }
                }
            });
        }
	}
	
	@Override
	public void layoutPortrait(int containerWidth, int containerHeight, int boardWidth, int boardHeight, XmlReader.Element style) {
		super.layoutPortrait(containerWidth, containerHeight, boardWidth, boardHeight, style);
		// Portrait uses portraitRowNumber with marginTop and marginBottom, and otherwise mirrors
		// the landscape pass.
		layoutAttributes = createLayoutAttributes(-1, portraitRowNumber, portraitWidth, portraitContentHeight, cellWidth,
				cellHeight, marginTop, marginBottom, marginH, gapH);
        countY = layoutAttributes.cellCountY;
        columns = countY;
        startLoading();
        if (Gdx.cntx != null) {
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (!isDisposed()) {
                    	updatePageCount();
                    	bindSettingViews();
                    	if(callback4 != null){
                    		callback4.refresh();
                    	}
                    }
                }
            });
        }
	}
	
	public void bindSettingViews(){
		int nApps = settingInfos.size();
        for (int i = 0; i < nApps; i++) {
            // Items fill the grid column by column: with cellCountY 3, item 4 goes to cellX 1,
            // cellY 1.
            int cellX =  i / layoutAttributes.cellCountY;
            int cellY =  i % layoutAttributes.cellCountY;
            SettingsItemInfo itemInfo = settingInfos.get(i);
            if (itemInfo == null) {
                continue;
            }
            if (itemInfo.imageView != null) {
                // A view is detached first, so a repeat bind from a later layout re-adds it to
                // cellLayout instead of leaving it under its old parent.
                if (itemInfo.imageView.getParentNode() != null) {
                	itemInfo.imageView.removeFromParent();
                }
                itemInfo.imageView.setIndex(i);
                itemInfo.imageView.mCellX = cellX;
                itemInfo.imageView.mCellY = cellY;
                cellLayout.addViewToCellLayout(itemInfo.imageView, -1, itemInfo.title, true);
                itemInfo.imageView.setOnGestureListener(gestureListener);
                springScroll.refreshLayout();
            }
        }
		// The spring physics is discarded and rebuilt after every bind, so it covers the current
		// set of cells.
		destroySpring();
		buildContent();
	}
	
	@Override
	protected void buildContent() {
		// Physics is built only while the page is visible from the root; otherwise any existing
		// physics is destroyed.
		if (isVisibleFromRoot()) {
			ArrayList<UICellView> cellViewInfos = new ArrayList<UICellView>();
			
			for (SettingsItemInfo apkInfo : settingInfos) {
				if (apkInfo.imageView != null)
					cellViewInfos.add(apkInfo.imageView);
			}
			springPhysics = new CellViewSpringPhys(cellViewInfos, false, true,
					this.getWidth(), layoutAttributes.height, cellWidth, cellHeight,
                    countY, countX,
                    getVisibleNumber(), getColumns(),
                    layoutAttributes.paddingLeft,
                    layoutAttributes.paddingTop,
                    layoutAttributes.widthGap,
                    layoutAttributes.heightGap);
			if (springScroll != null) {
				springScroll.setSpringPhys(springPhysics);
			}
		} else {
			destroySpring();
		}
	}
	
	private void startLoading() {
		// loadStarted lets the loader thread start at most once per page.
		if(!loadStarted) {
			loadStarted = true;
			new SettingsLoaderThread(new SettingsIconBinder()).start();
		}
	}
	
    private void updatePageCount() {
        int appsCount = settingInfos.size();
        // The column count is the item count divided by the row count, rounded up: 5 items over 2
        // rows give (4 / 2) + 1 = 3. With no items, Java's truncating division gives (-1 / 2) + 1
        // = 1.
        countX = ((appsCount - 1) / layoutAttributes.cellCountY) + 1;
        updateLayoutSize();
    }
    
    private void recycleViews()
    {
        for (SettingsItemInfo info : settingInfos)
        {
            if (info.imageView != null)
            {
                // Selection is cleared on every tile, so only the tapped one ends up selected.
                info.imageView.deselect();
            }
        }
    }
    
    private class SettingsIconBinder{

    	public SettingsIconBinder() {
    		
    	}
    	
    	public void bindIcon(final SettingsItemInfo info,final int index) {
            // No board bitmap is passed, so composeIcon draws the mask-clipped translucent fill
            // when a mask is set up, or the plain fill otherwise.
            Bitmap bg = null;
    		int bgWidth = cellWidth;
    		int bgHeight = cellHeight;
    		Bitmap bmp = resourcesAdapter.loadBitmap(info.iconPath);
    		final Bitmap modelIcon = IconMaskManager.getInstance().composeIcon(bg, bgWidth, bgHeight, 
    				bmp, iconWidth, iconHeight, iconTextHeight);

    		// The loaded icon is recycled right after composition, since it has already been drawn
    		// into modelIcon.
    		if (bmp != null) {
    			bmp.recycle();
    		}
    		// When Gdx.cntx is null the composed bitmap is never turned into a tile and the item
    		// is not added.
    		if (Gdx.cntx != null) {
    		     Gdx.cntx.runOnGLThreadSafely(new Runnable() {
    	             public void run() {
    	                 if (!isDisposed()) {
    	                	 // Texture creation and cell construction run on the GL thread. The
    	                	 // item is appended to settingInfos only after its view is assigned,
    	                	 // so entries enter the list with their view set.
    	                	 Texture icon = ResourceManager.getInstance().toTexture(info.iconPath, modelIcon);
    	                	 SettingsCell imageView = new SettingsCell(icon, info.title,
    	                             cellWidth, cellHeight, textAreaWidth, iconTextHeight, iconRect,textRect, null,
    	                             textSize, textColor);
    	     		        // 不绑定模型资源
    	     		        imageView.updateIconState((ModelItem)null);
    	                	 imageView.setItemInfo(info);
    	                	 imageView.enableTouch();
    	                	 // The tag holds the model position, while the index set in
    	                	 // bindSettingViews follows the order in settingInfos.
    	                	 imageView.setTag(index);
    	                	 info.imageView = imageView;
    	                	 settingInfos.add(info);
    	                 }
    	             }
    	         });
    		}
    	}
    	
    	public void refreshViews() {
            // This is called once after the loader has queued every bindIcon task, so the rebind
            // is posted after all of them.
            if (Gdx.cntx != null) {
                Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDisposed()) {
                        	updatePageCount();
                        	bindSettingViews();
                        }
                    }
                });
            }
    	}
    }
    
    // 手势监听器
    protected final UIGestureAdapter gestureListener = new UIGestureAdapter() {

        @Override
        public void onTap(UIInputEvent event, float x, float y, int count, int button) {
            super.onTap(event, x, y, count, button);
            if(Gdx.cntx != null){
            	final Context context = (Context)Gdx.cntx.getApplicationContext();
            	if (context != null) {
            		// The container callback is told about every tap before the tile-specific
            		// handling below.
            		callback.onItemClick((UIView) event.getListenerActor(), null);
            		if(event.getListenerActor() instanceof SettingsCell) {
            			final SettingsCell imageView = (SettingsCell)event.getListenerActor();
            			if(imageView != null) {
            				recycleViews();
            				imageView.setSelected(true);
            				Runnable r = new Runnable() {
            					public void run(){
            						openSettings(context,imageView);
            					}
            				};
                        	// openSettings runs through the runnable handed to playClickEffect,
                        	// using the application context captured above.
                        	imageView.playClickEffect(ConfigCenterPrefs.getClickEffectType(context), r);
            			}
                    } 
            	}
            }
        }
    };
    
	private class SettingsLoaderThread extends Thread{
		private SettingsIconBinder loader;
		
		SettingsLoaderThread(SettingsIconBinder loader) {
			this.loader = loader;
		}
		
		public void run() {
			Context context = null;
            if(Gdx.cntx != null){
            	context = (Context)Gdx.cntx.getApplicationContext();
            }
            if(context != null){
                 // The models come from the array resource set in the constructor. Each one
                 // becomes an item that is bound with its list position.
                 ArrayList<SettingsModelLoader.SettingsModel> modelList = SettingsModelLoader.getModels(settingsArrayResId, context);
            
	             for (int i = 0 ;i < modelList.size();i++ ) {
	            	 SettingsItemInfo itemInfo =  new SettingsItemInfo();
	            	 itemInfo.title = modelList.get(i).getName();
	            	 itemInfo.settingType = modelList.get(i).getNameId();
	            	 itemInfo.iconPath = modelList.get(i).getIcon();
                     loader.bindIcon(itemInfo, i);
	             }
	             // The refresh is requested once, after the loop, so the page rebinds after every
	             // item has been queued.
	             loader.refreshViews();
            }
		}
		
	}
	
	private void openSettings(Context context,SettingsCell imageView){
		int index = imageView.getIndex();
		// Index 1 opens the system settings screen through the standard action, index 0 opens
		// MIDesktopSettingActivity, and any other index does nothing. FLAG_ACTIVITY_NEW_TASK is
		// needed because the context is the application context rather than an activity.
		if(index == 1){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.SETTINGS");
			context.startActivity(intent);
		}else if(index == 0){
			Intent intent = new Intent(context, MIDesktopSettingActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
