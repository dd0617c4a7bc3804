/*
 * Getter and setter contract for an object that holds a Texture.
 */
package com.milarix.uiengine.base;

import com.badlogic.gdx.graphics.Texture;

public interface UITextureProtocol
{
	public void setTexture(Texture texture);
	
	public Texture getTexture();
}
