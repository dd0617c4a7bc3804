/*
 * Only constructors, each forwarding to UISprite. A file handle is wrapped in a new UITexture, a
 * filename is looked up in UITextureCache, and a bare Texture uses its full size.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.graphics.UITextureCache;

public class UISpriteBachelor extends UISprite {

	public UISpriteBachelor() {
		super();
	}

	public UISpriteBachelor(FileHandle filehandle) {
		this(new UITexture(filehandle));
	}

	public UISpriteBachelor(TextureRegion region) {
		super(region);
	}

	public UISpriteBachelor(TextureRegion region, int x, int y, int width, int height) {
		super(region, x, y, width, height);
	}

	public UISpriteBachelor(Texture texture) {
		// Example: a 256x128 texture gives the region (0, 0, 256, 128).
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public UISpriteBachelor(Texture texture, int w, int h) {
		this(texture, 0, 0, w, h);
	}

	public UISpriteBachelor(Texture texture, int srcX, int srcY, int width, int height) {
		super(texture, srcX, srcY, width, height);
	}

	public UISpriteBachelor(String filename) {
		this(UITextureCache.getInstance().textureForKey(filename));
	}

}
