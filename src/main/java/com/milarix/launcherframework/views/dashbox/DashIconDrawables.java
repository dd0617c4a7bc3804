/*
 * Static getters return the dash icon layer textures: background, front, progress and progress
 * background. Each texture is looked up by name in ResourceManager. If none exists, it is built
 * from the same-named bitmap masked by IconManager. Only the progress background is masked to the
 * current icon size. A getter returns null when neither a texture nor a bitmap exists under that
 * name.
 */
package com.milarix.launcherframework.views.dashbox;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcherframework.views.icon.IconManager;

public class DashIconDrawables {
	public static Texture getBackgroundTexture() {
		return loadTexture("dashicon_bg");
	}
	
	public static Texture getFrontTexture() {
		return loadTexture("dashicon_front");

	}
	
	public static Texture getProgressTexture() {
		return loadTexture("dashicon_progress");

	}
	
	public static Texture getProgressBackgroundTexture() {
		IconManager iconManager = IconManager.getInstance();
		// Width and height both come from getIconSize, so the progress background is masked to a
		// square.
		int iconWidth = iconManager.getIconSize();
		int iconHeight = iconManager.getIconSize();
		return loadSizedTexture("dashicon_progress_bg", iconWidth, iconHeight);
	}

	private static Texture loadTexture(String name) {
		Texture texture = null;

		ResourceManager resManager = ResourceManager.getInstance();
		IconManager iconManager = IconManager.getInstance();

		// A texture already held by ResourceManager under this name is reused; otherwise the
		// bitmap is masked and turned into a texture under the same name.
		if (resManager.hasTexture(name)) {
			texture = resManager.getOrLoadTexture(name);
		} else {
			Bitmap icon = resManager.loadBitmap(name, null);
			// If the bitmap can't be loaded, texture stays null and the caller receives null.
			if (icon != null) {
				Bitmap local = iconManager.makeMaskedIcon(icon, 0);
				texture = resManager.createTexture(name, local);
			}
		}
		return texture;
	}
	
	private static Texture loadSizedTexture(String name, int w, int h) {
		Texture texture = null;

		ResourceManager resManager = ResourceManager.getInstance();
		IconManager iconManager = IconManager.getInstance();

		// Same lookup as loadTexture, except the mask is applied at the given width and height.
		if (resManager.hasTexture(name)) {
			texture = resManager.getOrLoadTexture(name);
		} else {
			Bitmap icon = resManager.loadBitmap(name, null);
			if (icon != null) {
				Bitmap local = iconManager.makeMaskedIconSized(icon, 0, w, h);
				texture = resManager.createTexture(name, local);
			}
		}
		return texture;
	}
}
