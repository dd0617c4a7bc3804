/*
 * Icon node for a config center cell with two optional overlays, a selection highlight and a
 * new-item badge, both added hidden. The highlight texture is looked up under a shared key and,
 * when that key is not yet registered, built from a mask bitmap and registered under it, so later
 * items reuse it. setSelected and deselect only change the highlight's visibility and do nothing
 * when it was never created.
 */
package com.milarix.launcher.configcenter;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.views.configcenter.icon.IconMaskManager;
import com.milarix.launcherframework.nodes.IconEffectNode;
import com.milarix.launcherframework.views.model.ModelItem;
import com.milarix.uiengine.nodes.UISprite;

public class ConfigCenterItem extends IconEffectNode {
	
	protected UISprite selectedSprite;
	
	private UISprite newSignSprite;
	
	public ConfigCenterItem () {
		
	}
	
	public void createSelectedSprite (int width, int height, int selectWidth, int selectHeight) {
		// A zero selection size skips creation and leaves selectedSprite null.
		if (selectWidth == 0 || selectHeight == 0) {
			return;
		}
		
		ResourceManager resManager = ResourceManager.getInstance();
		Texture selectTexture = null;
		if (resManager.hasTexture("config_center_icon_selected")) {
			selectTexture = resManager.getOrLoadTexture("config_center_icon_selected");
		} else {
			Bitmap b = IconMaskManager.getInstance().createSelectedIcon(selectWidth, selectHeight);
			selectTexture = resManager.toTexture("config_center_icon_selected", b);
		}
		
		// A handle of 0 or less means there is no usable texture, so no sprite is added.
		if (selectTexture != null && selectTexture.getTextureObjectHandle() > 0) {
			selectedSprite = new UISprite(selectTexture);
			selectedSprite.setSize(selectWidth, selectHeight);
			selectedSprite.ignoreAnchorPointForPosition(true);
			selectedSprite.setPosition(0, 0);
			selectedSprite.setVisible(false);
			addChild(selectedSprite);
		}
	}
	
	public void updateIconState(ModelItem model) {
		
	} 
	
	protected void addNewSign(ModelItem model) {
		if (model != null) {
			// model.value is used as the texture key for the badge.
			Texture newSignTexture = ResourceManager.getInstance().getOrLoadTexture(model.value);
			if (newSignTexture != null) {
				newSignSprite = new UISprite(newSignTexture);
				// Offset by half the badge size from the item's top-right corner.
				newSignSprite.setPosition(getWidth() - newSignSprite.getWidth() / 2, getHeight() - newSignSprite.getHeight() / 2);
				newSignSprite.setVisible(false);
				addChild(newSignSprite);
			}
		}
	}
	
	public void setSelected(boolean selected) {
		if (selectedSprite != null) {
			selectedSprite.setVisible(selected);
		}
	}

	public void deselect() {
		if (selectedSprite != null) {
			selectedSprite.setVisible(false);
		}
	}
	
}
