/*
 * Data for one effect cell: icon path, title, category, effect id (-2 until loaded) and its view.
 */
package com.milarix.launcher.views.configcenter.effects;

import com.android.launcher.sdk10.ItemInfo;

public class EffectsInfo extends ItemInfo {
    public String iconPath;
    public String title;
    public int category = 0;
    public int effectId = -2;
    public SettingsIconView itemView;

    /**
     * Detaches the view from this info and disposes it before dropping the reference.
     */
    @Override
    public void reset() {
        iconPath = null;
        title = null;
        if (itemView != null) {
            itemView.setItemInfo(null);
            itemView.dispose();
        }
        itemView = null;
    }
}
