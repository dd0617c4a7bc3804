package com.milarix.launcherframework.views.folder;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.instant.UIRunnableAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;

/**
 * 文件夹节点的背景，带缩放动画
 */
public class AnimatedFolderBackground extends FolderBackground {
	
	private boolean shown = false;
	private UIAction animationAction = null;
	private boolean initiallyVisible = false;

	/**
	 * Create a new Folder background. This will create a new background actor
	 * @param parentNode The parent node of the background
	 * @param positionX The X position
	 * @param positionY The Y position
	 * @param width The width
	 * @param height The height
	 */
	public AnimatedFolderBackground(UINode parentNode, float positionX,
			float positionY, float width, float height) {
		super(parentNode, positionX, positionY, width, height);
		// The base constructor has already run layout with ownsChild true, so createBackground
		// built an owned sprite.
		ownsChild = true;
	}

	/**
	 * Create a new folder background from another actor
	 * @param parentNode The parent node to attach to
	 * @param mimic The node to mimic.
	 */
	public AnimatedFolderBackground(UINode parentNode, UINode mimic) {
		super(parentNode, mimic);
		ownsChild = false;
		// This records the mimicked node's visibility so hide() can restore it.
		initiallyVisible = mimic.isVisible();
	}

	@Override
	protected void layoutPortrait(int width, int height) {
		createBackground();
		onBackgroundReady();
	}

	@Override
	protected void layoutLandscape(int width, int height) {
		// Landscape uses the same layout as portrait.
		layoutPortrait(width, height);
	}
	
	/** 创建背景 */
	protected void createBackground() {
		// Only an owned background is rebuilt. The new sprite takes the stored bounds, and the old
		// one is disposed afterwards.
		if (ownsChild) {		
			UINode old = backgroundNode;
			backgroundNode = null;
	        Texture extra = getFolderIcon();
	        if (extra != null) {
	        	backgroundNode = new UISprite(extra);
	        	backgroundNode.ignoreAnchorPointForPosition(true);
	        	backgroundNode.setSize(width, height);
	        	backgroundNode.setPosition(positionX, positionY);
	        }
	        
			if (old != null) {
				old.removeFromParent();
				old.dispose();
			}
		}
	}
	
	/** Called after the background has been laid out. May be overridden by subclasses */
	protected void onBackgroundReady() {	
	}

	@Override
	public void show() {
		if (shown || backgroundNode == null) {
			return;
		}
		
		shown = true;
		backgroundNode.setVisible(true);
		
		if (animationAction != null && !animationAction.isDone()) {
			backgroundNode.stopAction(animationAction);
			
			removeBackground();
		}
		
		if (backgroundNode.getParentNode() == null   ) {
			parentNode.addChild(backgroundNode, -1);
		}
	
		// 背景放大效果
		UIScaleToAction scaleAction = UIScaleToAction.obtain(0.300F, 1.5F);
		// Clearing animationAction at the end lets later isDone checks see no running animation.
		UIRunnableAction runnable = UIRunnableAction.obtain(new Runnable() {
			
			@Override
			public void run() {
				animationAction = null;
			}
		});

        animationAction = UISequenceAction.obtain(scaleAction, runnable);
        
		if (backgroundNode != null) {
			backgroundNode.runAction(animationAction);
		}
	}
	
	/**
	 * Remove the background
	 */
	private void removeBackground() {
		// Only an owned node is detached and released. A mimicked node stays in place.
		if (ownsChild) {
			if (parentNode != null
					&& !parentNode.isDisposed()
					&& backgroundNode != null
					&& !backgroundNode.isDisposed()) {
				parentNode.removeChild(backgroundNode);
			}
			release();
		}
	}
	
	/**
	 * Hide the background
	 */
	public void hide(boolean useAnimation) {
		// This is a no-op when there is no background node.
		if (backgroundNode == null) {
			return;
		}
		
		shown = false;
		
		if (animationAction != null && !animationAction.isDone()) {
			backgroundNode.stopAction(animationAction);
		}
		
		// Without animation, visibility and scale are restored at once.
		if (!useAnimation) {
			backgroundNode.setVisible(initiallyVisible);
			backgroundNode.setScale(1F);
			
			removeBackground();
			return;
		}
		
		// 背景还原效果
		UIScaleToAction scaleAction = UIScaleToAction.obtain(0.300F, 1F);
        animationAction = scaleAction;
        
        animationAction.addListener(new UIAction.UIActionAdapter() {
			
			@Override
			public void onActionStop(final UIAction act) {
				// When Gdx.cntx is null, nothing restores the node after the animation stops.
				if (Gdx.cntx != null) {
					Gdx.cntx.runOnGLThreadSafely(new Runnable() {
						
						@Override
						public void run() {
							// A later show() takes over the background, so nothing is restored.
							if (shown) {
								return;
							}
							// This runs later, so the node may already be cleared or disposed by
							// then.
							if (backgroundNode != null && !backgroundNode.isDisposed()) {
								backgroundNode.setVisible(initiallyVisible);
								backgroundNode.setScale(1F);
							}
							
							removeBackground();
							animationAction = null;
						}
					});
				}
				
			}
		});
        
		if (backgroundNode != null && animationAction != null) {
			backgroundNode.runAction(animationAction);
		}
	}

	@Override
	public void hide() {
		// Hiding is animated by default.
		hide(true);
	}

}
