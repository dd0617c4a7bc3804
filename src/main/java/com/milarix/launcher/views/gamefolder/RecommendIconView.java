/*
 * Shows a recommended app icon in the launcher grid and adds an optional overlay sprite with the
 * front texture on top of the base icon. When given a RecommendItemInfo, the view loads the icon
 * and registers itself in RecommendIconRegistry under the package name. A later ItemInfo
 * notification for that key makes onReceive unregister the view and drop the overlay. Relayout
 * keeps the overlay aligned with the icon sprite, and dispose clears the item's bitmap and
 * unregisters as well.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherApplication;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.dashbox.DashIconDrawables;
import com.milarix.uiengine.nodes.UISprite;

public class RecommendIconView extends LauncherIconView {
	
	/**
	 * Overlay drawn over the icon; it is null when there is no icon sprite or front texture, and
	 * after an ItemInfo notification.
	 */
	private UISprite iconSprite2;
		
	public RecommendIconView(String title, boolean isPortrait,
			int cellWidth, int cellHeight,
			int iconTextWidth, int iconTextHeight,
			IntRect iconRectangle, IntRect textRectangle,
			float textFontSize,
			int landscapeIconTextWidth, int landscapeIconTextHeight, IntRect landscapeIconRectangle,
			IntRect landscapeTextRectangle, float landscapeTextFontSize, CustomTrueTypeFont textFactory) {
		super(title, isPortrait, cellWidth, cellHeight, iconTextWidth, iconTextHeight,
	    		iconRectangle, textRectangle, textFontSize,
	    		landscapeIconTextWidth, landscapeIconTextHeight, landscapeIconRectangle, landscapeTextRectangle, landscapeTextFontSize, textFactory);
		
		if (getIconSprite() != null){
			Texture frontTexture = DashIconDrawables.getFrontTexture();
            if (frontTexture != null) {
            	iconSprite2 = new UISprite(frontTexture);
            	iconSprite2.setAnchorPoint(0.5f, 0.5f);
                // Anchor handling, position and width are copied from the icon sprite so the
                // overlay lines up with it; height is not copied.
                iconSprite2.ignoreAnchorPointForPosition(getIconSprite().isIgnoreAnchorPointForPosition());
                iconSprite2.setPosition(getIconSprite().getPosition());
                iconSprite2.setWidth(getIconSprite().getWidth());
                addChild(iconSprite2);
            }
		}
		enableTouch();	
	}
	
	@Override
	public void relayout(boolean isPortrait, int cellWidth, int cellHeight,
			int iconTextWidth, int iconTextHeight, IntRect iconRectangle, IntRect textRectangle,
			CustomTrueTypeFont textFactory, float textFontSize) {
		super.relayout(isPortrait, cellWidth, cellHeight, iconTextWidth, iconTextHeight, iconRectangle, textRectangle,
				textFactory, textFontSize);
		if (iconSprite2 != null) {
			// Copied again after super.relayout so the overlay follows the icon sprite's new
			// position and width.
			iconSprite2.setPosition(getIconSprite().getPosition());
			iconSprite2.setWidth(getIconSprite().getWidth());
		}
	}
	
	@Override
	public void setItemInfo(ItemInfo itemInfo) {
		// Only a RecommendItemInfo with an application context takes this path, and it returns
		// without calling super.setItemInfo; anything else falls through to super.
		if (itemInfo instanceof RecommendItemInfo) {
			this.itemInfo = itemInfo;
			RecommendItemInfo ii = (RecommendItemInfo) itemInfo;
			LauncherApplication context = (LauncherApplication) Gdx.cntx.getApplicationContext();
			if (context != null) {
				// forceUpdateIcon is false, and the view's texture is swapped only when the
				// returned one is a different object.
				Texture icon = ii.getIcon(context.getIconCache(), this, false);
				if (icon != null) {
					if (icon != getIconTexture()) {
		                setIconTexture(icon);
		            }
				}
				String key = ((RecommendItemInfo) itemInfo).getPackageName();
				// This view is both target and listener, so a post with this package name arrives
				// in onReceive.
				RecommendIconRegistry.register(this, this, key);
				return;
			}
		}
		super.setItemInfo(itemInfo);
	}
	
    @Override
    public void onReceive(Object userObject) {
    	// Objects that are not ItemInfo are handled as broadcasts: the two named strings go
    	// straight to super, and any other value refreshes the overlay texture first.
    	if (!(userObject instanceof ItemInfo)) {
    		if ("icon_text_color_change".equals(userObject)) {
    			super.onReceive(userObject);
    		} else if ("language_changed".equals(userObject)) {
    			super.onReceive(userObject);
    		} else {
    			if (null != iconSprite2) {
    				Texture frontTexture = DashIconDrawables.getFrontTexture();
                    if (frontTexture != null) {
                        iconSprite2.setTexture(frontTexture);
                    }
                }
                super.onReceive(userObject);
            }
    	} else {
    		// An ItemInfo arriving here is the payload of RecommendIconRegistry.post.
    		// Unregistering needs the application context and a RecommendItemInfo with a package
    		// name, but the overlay is disposed in every case, and super is not called on this
    		// path.
    		Context context = null;
    		if (Gdx.cntx == null) {
    			context = null;
    		} else {
    			context = (Context)Gdx.cntx.getApplicationContext();
    		}
    		ItemInfo info = getItemInfo();
    		if (context != null && info instanceof RecommendItemInfo) {
    			RecommendItemInfo ri = (RecommendItemInfo) info;
    			if (ri.getPackageName() != null) {
    				RecommendIconRegistry.unregister(this, ri.getPackageName());
    			}
    		}
    		if (null != iconSprite2) {
    			iconSprite2.removeFromParent();
    			iconSprite2.dispose();
    			iconSprite2 = null;
    		}
    	}
    }
    
    @Override
    public void dispose() {
    	super.dispose();
    	ItemInfo item = getItemInfo();
    	if (item instanceof RecommendItemInfo) {
    		RecommendItemInfo ri = (RecommendItemInfo) item;
    		// With the bitmap cleared, a later getIcon on this item falls back to its stored
    		// texture or the default icon.
    		ri.setIconBitmap((Bitmap)null);
    		if (ri.getPackageName() != null) {
    			RecommendIconRegistry.unregister(this, ri.getPackageName());
    		}
    	}
    }

	/**
	 * Only the overlay is toggled; the base icon stays as it is.
	 */
	public void setIconVisible(boolean iconVisible) {
		if (iconSprite2 != null)
			iconSprite2.setVisible(iconVisible);
	}
	
}
