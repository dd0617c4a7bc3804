package com.milarix.launcher;

import com.badlogic.gdx.graphics.m;

public interface TextureCallback {
	/**
	 * Receives textures as varargs, so the array may be empty.
	 */
	public void onTexturesReady(m... textures);
}
