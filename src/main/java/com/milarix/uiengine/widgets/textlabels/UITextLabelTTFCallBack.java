package com.milarix.uiengine.widgets.textlabels;

import com.milarix.uiengine.graphics.UITexture;

/**
 * How a font hands a label the size and then the texture of the text it drew (UITrueTypeFont).
 */
public interface UITextLabelTTFCallBack {
	public void updateLabelSize(int width, int height);

	/** @param texture the drawn text, or null when none could be made */
	public void updateLabelTexture(UITexture texture);
}
