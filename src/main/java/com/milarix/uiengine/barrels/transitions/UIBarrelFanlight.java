/*
 * Gives each page a nine-patch frame and a fan-like 3D swing. The frame texture and sprite are
 * static and shared, counted by sharedUsers with a per-instance flag. onTransition clones the
 * shared sprite, so onInitTransition must run before it. Each page gets one tagged clone, faded
 * in, and the page is moved, pushed back, turned and faded by its time.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.common.UICellProtocol;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlAdapter;

/**
 * This transition is fanlight-like actually.
 */
public class UIBarrelFanlight extends UIBarrel {
	private static UINineSprite sharedSprite = null;
	public static final float DEFAULT_ANGLE = -45.0f;

	private final int patchX = 25;
	private final int patchY = 25;
	private final int patchWidth = 165;
	private final int patchHeight = 165;
	
	private static Texture sharedTexture = null;
	/**
	 * Instances between init and deinit; the shared sprite and texture are disposed when this
	 * returns to 0.
	 */
	private static int sharedUsers = 0;
	/**
	 * Stops repeated init or deinit calls on one instance from changing sharedUsers more than
	 * once.
	 */
	private boolean usesShared = false;
	private UIPageControlAdapter pageControlAdapter = null;
	
	
	/**
	 * This releases the shared sprite and texture once no instance still uses them. onInitTransition
	 * rebuilds them when they are null or disposed.
	 */
	@Override
	public void onDeinitTransition() {
		if (usesShared) {
			usesShared = false;
			sharedUsers--;
		}
		
		if (sharedUsers == 0) {
			if (sharedSprite != null) {
				sharedSprite.dispose();
				sharedSprite = null;
			}
			
			if (sharedTexture != null) {
				sharedTexture.dispose();
				sharedTexture = null;
			}
		}
		
		super.onDeinitTransition();
	}
	
	@Override
	public void onInitTransition(boolean vertical, float pageWidth, float pageHeight, float offsetX, int pageNum,
			float rotate, UICellProtocol pageControl) {
		super.onInitTransition(vertical, pageWidth, pageHeight, offsetX, pageNum, rotate, pageControl);

		if (!usesShared) {
			usesShared = true;
			sharedUsers++;
		}

		// A texture that is still set is reused when only the sprite was disposed; a new sprite is
		// built from it either way.
		if (sharedSprite == null || sharedSprite.isDisposed()) {
			if (sharedTexture == null) {			
			    sharedTexture = new Texture(Gdx.files.internal("lqengineres/pic/fanlight_bg.png"));
			    sharedTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			
			sharedSprite = new UINineSprite(sharedTexture, patchX, patchY, patchWidth, patchHeight);
			// The tag lets onTransition find a clone it already added to a page instead of adding
			// another.
			sharedSprite.setTag(UIPageControl.BARREL_EXTRA_NODE_TAG);
		}
		
		if (pageControlAdapter == null) {
			pageControlAdapter = new UIPageControlAdapter();
		}
	}

	@Override
	public void onTransition(UIBarrelProperty property) {
		super.onTransition(property);

		float time = property.mTime;
		UINode realChild = property.mTarget;
		float delta = Math.abs(time);
		
		// The anchor setting is forced on for the moves below and restored at the end.
		boolean ingoreAnchorPoint = realChild.isIgnoreAnchorPointForPosition();
		realChild.ignoreAnchorPointForPosition(true);
		
		UINineSprite sprite;
		if(realChild.getChildByTag(UIPageControl.BARREL_EXTRA_NODE_TAG) == null) {
			sprite = (UINineSprite) sharedSprite.clone();
			
			// The frame is the page size plus 15 density units each way, so at density 2 it is 30
			// larger.
			float spriteWidth = realChild.getSize().x + Gdx.graphics.getDensity()*15;
			float spriteHeight = realChild.getSize().y + Gdx.graphics.getDensity()*15;
			sprite.setSize(spriteWidth, spriteHeight);
			
			sprite.setPosition(realChild.getWidth()/2, realChild.getHeight()/2);
			realChild.addChild(sprite, -1);
		} else {
			sprite = (UINineSprite) realChild.getChildByTag(UIPageControl.BARREL_EXTRA_NODE_TAG);
		}
		
		
		// Fades the frame in over the first tenth: delta 0.05 gives opacity 0.5. Past 0.1 the
		// opacity stays at 1.
		if (delta < 0.1f) {
			sprite.setOpacity(10f*delta);
		} else {
			sprite.setOpacity(1f);
		}
			
		if(mVertical) {
			realChild.disableTransformVisual3D();
			// For time 0.5 and height 800: moved 400 along Y, 100 back in depth, turned 22.5
			// degrees about X, opacity 0.5.
			realChild.translateVisual3D(0.0f, realChild.getHeight()*property.mTime, -realChild.getHeight()*delta/4);
			realChild.rotateXVisual3D(45*property.mTime);
			realChild.setOpacity(1-delta);
		} else {
			realChild.disableTransformVisual3D();
			// Horizontal pages go back by half their width per unit of absolute time and turn -45
			// degrees per unit of time about Y, so time -1 gives +45.
			realChild.translateVisual3D(realChild.getWidth()*property.mTime, 0.0f, -realChild.getWidth()*delta/2);
			realChild.rotateYVisual3D(DEFAULT_ANGLE*property.mTime);
			realChild.setOpacity(1-delta);
			
		}
		
		realChild.ignoreAnchorPointForPosition(ingoreAnchorPoint);
	}
}
