/*
 * Callback for a single ready texture, with a preloaded flag.
 */
package com.milarix.launcher;

import com.badlogic.gdx.graphics.Texture;

public interface TextureLoadListener {
	public void onTextureReady(boolean preloaded, Texture texture);
}
