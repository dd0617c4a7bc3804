package com.milarix.launcherframework.views.folder;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.nodes.UINode;

/**
 * Folder background handler
 * 文件夹背景处理
 */
public abstract class FolderBackground {
	protected Texture backgroundRegion;
	protected float positionX;
	protected float positionY;
	protected float width;
	protected float height;
	protected UINode parentNode;
	protected UINode backgroundNode;
	/** Whether the child was created by this or not.
	 * (if true, this will dispose the child on destroy) */
	protected boolean ownsChild = true;

	/**
	 * Create a new Folder background. This will create a new background actor
	 * @param parentNode The parent node of the background
	 * @param positionX The X position
	 * @param positionY The Y position
	 * @param width The width
	 * @param height The height
	 */
	public FolderBackground(UINode parentNode, float positionX, float positionY,
                            float width, float height) {
		this.parentNode = parentNode;
		this.positionX = positionX;
		this.positionY = positionY;
		this.width = width;
		this.height = height;
		
		// These sizes are used only when Gdx.graphics is null; otherwise its width and height drive the
		// layout.
		int w = 1080;
		int h = 1920;
		if (Gdx.graphics != null) {
			w = Gdx.graphics.getWidth();
			h = Gdx.graphics.getHeight();
		}
		
		// This calls the abstract layout hooks from the constructor, so subclass field
		// initialisers have not run yet when they execute.
		layoutForOrientation(w, h);
	}
	
	/**
	 * Create a new folder background from another actor
	 * @param parentNode The parent node to attach to
	 * @param mimic The node to mimic.
	 */
	public FolderBackground(UINode parentNode, UINode mimic) {
		this.parentNode = parentNode;		
		this.backgroundNode = mimic;
		// This must be cleared before the layout call below, so subclass hooks leave the mimicked
		// node alone and release() never disposes it.
		ownsChild = false;
		
		positionX = backgroundNode.getX();
		positionY = backgroundNode.getY();
		width = backgroundNode.getWidth();
		height = backgroundNode.getHeight();
		
		// The fallback here is 480x800, not the 1080x1920 used by the other constructor.
		int w = 480;
		int h = 800;
		if (Gdx.graphics != null) {
			w = Gdx.graphics.getWidth();
			h = Gdx.graphics.getHeight();
		}

		layoutForOrientation(w, h);
	}
	
	/**
	 * Layout for our given orientation (portrait or landscape)
	 * @param width The screen width
	 * @param height The screen height
	 */
	protected void layoutForOrientation(int width, int height) {
		// Any orientation other than 1 or 2 skips layout entirely.
		int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait(width, height);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape(width, height);
		}
	}
	
	/**
	 * Set the background node to mimic
	 */
	public void setTarget(UINode parentNode, UINode backgroundNode) {
		// Unlike the mimic constructor, this does not re-run layout. It only copies the node's
		// bounds and gives up ownership.
		this.parentNode = parentNode;		
		this.backgroundNode = backgroundNode;
		ownsChild = false;
		
		positionX = backgroundNode.getX();
		positionY = backgroundNode.getY();
		width = backgroundNode.getWidth();
		height = backgroundNode.getHeight();
	}
	
	/** Release any resources used */
	public void release() {
		// Only a node this object created is removed and disposed. A mimicked node is just dropped
		// from the field.
		if (backgroundNode != null && ownsChild) {
			backgroundNode.removeFromParent();
			backgroundNode.dispose();
		}
		backgroundRegion = null;
		parentNode = null;
		backgroundNode = null;
	}
	
	/**
	 * Get the folder icon
	 */
	public Texture getFolderIcon() {
		// The cached "theme_folder_icon" texture is reused when present. Otherwise the icon is
		// loaded, decorated and turned into a texture of that name. The result is null when no
		// bitmap was loaded.
		ResourceManager rm = ResourceManager.getInstance();
		if (rm.hasTexture("theme_folder_icon")) {
			return rm.getTexture("theme_folder_icon");
		}

		IconManager iconManager = IconManager.getInstance();

        Bitmap bm = rm.loadIcon("theme_folder_icon").bitmap;
        if (bm != null) {
            bm = iconManager.decorateIcon(bm);
        }

        Texture extra = null;
        if (bm != null) {
            extra = rm.createTexture("theme_folder_icon", bm);
        }
		
		return extra;
	}
	
	/**
	 * Show the background
	 */
	public abstract void show();
	/**
	 * Hide the background (will not remove if created by this class)
	 */
	public abstract void hide();

	/** Layout when in portrait
	 * @param width The screen width
	 * @param height The screen height
	 */
	protected abstract void layoutPortrait(int width, int height);
	/** Layout when in landscape
	 * @param width The screen width
	 * @param height The screen height
	 */
	protected abstract void layoutLandscape(int width, int height);
}
