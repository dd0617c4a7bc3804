/*
 * Holds one settings entry's title, icon path and type, together with the cell built for it. reset
 * detaches and disposes that cell before clearing the fields.
 */
package com.milarix.launcher.views.configcenter.settings;

import com.android.launcher.sdk10.ItemInfo;

public class SettingsItemInfo extends ItemInfo {
    public SettingsCell imageView;
    public String title;
    public String iconPath;
    public int settingType = 0;
    @Override
    public void reset() {
        if (imageView != null) {
        	imageView.setItemInfo (null);
        	imageView.dispose ();
        }
        imageView = null;
        iconPath = null;
        title = null;
    }
}
