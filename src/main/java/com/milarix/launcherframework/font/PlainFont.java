/*
 * Adds nothing to CustomTrueTypeFont; it is a plain subclass.
 */
package com.milarix.launcherframework.font;

import com.milarix.engine.framework.font.CustomTrueTypeFont;

public class PlainFont extends CustomTrueTypeFont {
}
