/*
 * Builds a TrueType text label whose fill color comes from a hex color string parsed by libGDX
 * Color.valueOf.
 */
package com.milarix.launcher.views.configcenter;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

public class ColorTextLabel extends UITextLabelTTF {

    public ColorTextLabel(String txt, String fontName, float fontSize, String color) {
        super(txt, fontName, fontSize);
        setFontFillColor(Color.valueOf(color));
    }

}
