package com.milarix.launcherframework.launcher;

import android.content.Context;

/**
 * Features this launcher has or leaves out.
 */
public class LauncherFeatures {

    /**
     * Container -200 keeps the folders of the app drawer. This launcher keeps it, so its items
     * load like the others.
     */
    public static boolean isSpecialContainerDisabled(Context context) {
        return false;
    }
}
