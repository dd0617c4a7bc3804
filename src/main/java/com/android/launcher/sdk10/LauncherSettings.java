/*
 * Holds the content URIs for the favorites, desktop-setting and dash-icon tables, plus helpers to
 * build a favorites row URI and to test for special ids.
 */
package com.android.launcher.sdk10;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Settings related utilities.
 * 
 */
public class LauncherSettings {
    public interface LauncherColumns extends BaseColumns {
    }

    /**
     * Table with all the item in the launcher.
     */
    public static final class FavoritesColumns implements LauncherColumns {
        /**
         * Same favorites table URI, differing only in the notify query parameter that the provider
         * reads.
         */
        public static final Uri CONTENT_URI_NO_NOTIFY = Uri.parse(
                "content://com.milarix.launcher3.changhong.settings/favorites?notify=false");
        public static final Uri CONTENT_URI_NOTIFY = Uri.parse(
                "content://com.milarix.launcher3.changhong.settings/favorites?notify=true");

        /**
         * Builds a per-row URI, for example rowId 12 with needNotify false gives
         * ".../favorites/12?notify=false".
         */
        public static Uri getFavoriteUri(long rowId, boolean needNotify) {
            return Uri.parse("content://com.milarix.launcher3.changhong.settings/favorites/" + rowId
                    + "?notify=" + needNotify);
        }

        /**
         * Inclusive range check: -5000 and -6000 count as special, -4999 does not.
         */
        public static boolean isSpecialId(final long id) {
            return (id >= -6000L && id <= -5000L);
        }
    }

    public static final class DesktopSettingColumns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri contentUri = Uri.parse(
                "content://com.milarix.launcher3.changhong.settings/desktopsetting");
    }

    /**
     * Its URI already carries notify=false, and there is no notifying variant.
     */
    public static final class DashIconColumns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri contentUri = Uri.parse(
                "content://com.milarix.launcher3.changhong.dashicon/dashicon?notify=false");
    }
}
