/*
 * Callback that receives one or more textures once they are ready.
 */
package com.milarix.launcher;

import com.badlogic.gdx.graphics.Texture;

public interface TextureCallback {
	public void onTexturesReady(Texture... textures);
}
