/*
 * Caches drawer text labels by text, font size and colour, so repeated labels are copied instead
 * of being built again. setup must run before getInstance, which throws otherwise. setup and
 * teardown both dispose every cached label before they replace or drop the single instance.
 */
package com.milarix.launcherframework.views.drawer.utils;

import com.badlogic.gdx.graphics.Color;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.util.Collection;
import java.util.HashMap;

public class DrawerTextManager
{
    private static DrawerTextManager instance;

    private HashMap<String, UITextLabelTTF> textCache = new HashMap<String, UITextLabelTTF>();

    private DrawerTextManager()
    {
    }

    /**
     * Calling setup again disposes the old cache and starts with an empty one.
     */
    public static void setup()
    {
        if (instance != null)
        {
            instance.clearCache();
        }

        instance = new DrawerTextManager();
    }

    public static void teardown()
    {
        if (instance != null)
        {
            instance.clearCache();
        }

        instance = null;
    }

    /**
     * Throws instead of creating the instance lazily, so setup is required.
     */
    public static synchronized DrawerTextManager getInstance()
    {
        if (instance == null)
        {
            throw new RuntimeException("LFDrawerTextManager must be setup at first");
        }

        return instance;
    }

    /**
     * obtain a label in the cache, if the previous object do not exists, create a new one
     */
    public UITextLabelTTF obtainLabel(String spanText, float fontSize, Color fontColor,
            CustomTrueTypeFont textFactory)
    {
        // The key joins the three values with no separator. For example, "Mail" at 14.0 with white
        // gives "Mail14.0" plus the colour's string form.
        String key = spanText + fontSize + fontColor.toString();
        IconManager iconManager = IconManager.getInstance();
        UITextLabelTTF drawerTextView = textCache.get(key);
        // A disposed cached label is rebuilt and put back under the same key.
        if (drawerTextView == null || drawerTextView.isDisposed())
        {
            drawerTextView = new UITextLabelTTF(spanText, "", fontSize, 0, 0,
                UIFont.HAlignment.CENTER, UIFont.VAlignment.CENTER, textFactory);
            drawerTextView.setFontFillColor(fontColor, false);
            drawerTextView.setFontName(iconManager.getTextStyle());
            textCache.put(key, drawerTextView);
            // The first caller gets the cached label itself, so clearCache will later remove it
            // from its parent and dispose it.
            return drawerTextView;
        }
        else
        {
            // Later callers get a clone of the cached label, which is not tracked by the cache.
            return (UITextLabelTTF) drawerTextView.clone();
        }

    }

    public UITextLabelTTF obtainLabel(String spanText, float fontSize, String color)
    {
        // Parses the colour with Color.valueOf and passes a null font factory.
        return obtainLabel(spanText, fontSize, Color.valueOf(color), null);
    }

    /**
     * 清空缓存的text
     */
    private void clearCache()
    {
        Collection<UITextLabelTTF> listTexts = textCache.values();
        for (UINode text : listTexts)
        {
            // Each label is detached from its parent before it is disposed, so no node in the tree
            // keeps a disposed label.
            text.removeFromParent();
            text.dispose();
        }
        textCache.clear();
    }

}
