/*
 * Item info for a single component, carrying its name plus a title and a label; reset does
 * nothing.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;

public class ComponentItemInfo extends ItemInfo {
    public ComponentName componentName;
    public String title;
    public String label;

    public ComponentItemInfo() {

    }
    
    @Override
    public void reset() {

    }

}
