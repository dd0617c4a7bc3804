/*
 * Subclass of UITrueTypeFont that adds no members and behaves exactly like its parent.
 */
package com.milarix.engine.framework.font;

import com.milarix.uiengine.font.UITrueTypeFont;

public class CustomTrueTypeFont extends UITrueTypeFont {

}
