package com.milarix.uiengine.widgets.textlabels;

import com.milarix.uiengine.graphics.UITexture;

/**
 * Receives the result of a text rendering by the true type font: first the size the label will
 * have, then the texture (null when the rendering failed).
 */
public interface UITextLabelTTFCallBack {
	void updateLabelSize(int width, int height);

	void updateLabelTexture(UITexture texture);
}
