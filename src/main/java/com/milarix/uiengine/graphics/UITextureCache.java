package com.milarix.uiengine.graphics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Textures loaded from files, by file name. The cache holds one reference to each texture it
 * loaded; removing the texture gives that reference back.
 */
public final class UITextureCache {
	private static UITextureCache instance;

	private final HashMap<String, UITexture> textures = new HashMap<String, UITexture>();

	public static UITextureCache getInstance() {
		if (instance == null) {
			instance = new UITextureCache();
		}
		return instance;
	}

	public static void destroyInstance() {
		if (instance != null) {
			for (UITexture texture : new ArrayList<UITexture>(instance.textures.values())) {
				instance.release(texture);
			}
			instance.textures.clear();
			instance = null;
		}
	}

	/**
	 * @return the texture loaded from the file of that name (through UIFileUtils), loading it on
	 *         the first call
	 */
	public UITexture textureForKey(String key) {
		UITexture texture = textures.get(key);
		if (texture == null) {
			texture = new UITexture(key);
			texture.setTextureKeyName(key);
			texture.retain();
			textures.put(key, texture);
		}
		return texture;
	}

	public void removeTexture(UITexture texture) {
		if (texture != null && textures.values().remove(texture)) {
			release(texture);
		}
	}

	public void removeTextureForKey(String key) {
		release(textures.remove(key));
	}

	/** A texture that is being disposed (count 0) is only dropped. */
	private void release(UITexture texture) {
		if (texture != null && texture.getReferenceCount() > 0) {
			texture.release();
		}
	}
}
