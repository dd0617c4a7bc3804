/*
 * Persists the applied theme as separate keys in a SharedPreferences-backed store and rebuilds a
 * ThemeInfo from those keys on the first read, caching it for later reads. writeThemeConfig is the
 * writing half and getTheme the reading half. Both use the same keys, including three raw literal
 * keys beside the ThemeKeys names. When no source location is stored, getTheme falls back to a
 * theme that ThemeResolver builds for the app's own package. A separate wallpaper-change flag is
 * raised by saveTheme for non-icon themes and can be cleared with clearWallpaperChangePending.
 */
package com.milarix.engine.framework.resources.theme;

import android.content.Context;

import com.milarix.engine.framework.sharedstore.PrefsStore;

public class ThemeSettings {

    private Context context;
    /**
     * Shared by loadPackageTheme and loadFallbackTheme, so whichever of them runs first decides
     * the object that both return from then on.
     */
    private ThemeInfo defaultTheme;
    private PrefsStore settingsStore;
    /**
     * Filled by the first getTheme call and returned unchanged afterwards; writeThemeConfig and
     * saveTheme leave it as it is.
     */
    private ThemeInfo cachedTheme;

    private ThemeResolver themeManager;

    public ThemeSettings(Context context, ThemeResolver themeManager) {
        this.context = context;
        this.themeManager = themeManager;
        // Uses a fixed store file name; the other constructor passes its own name, and PrefsStore
        // switches to its default name when that one is null or empty.
        this.settingsStore = new PrefsStore(context, "theme_config_file_launcher");
    }

    public ThemeSettings(Context context, ThemeResolver themeManager, String sharedPreferName) {
        this.context = context;
        this.themeManager = themeManager;
        this.settingsStore = new PrefsStore(context, sharedPreferName);
    }

    static class ThemeKeys {
        public static String packageNameKey = "themePackageName";
        public static String sourceKey = "themesource";

        public static String applyNewThemeKey = "isApplyNewTheme";
        public static String randomBackboardKey = "isThemeRandomBackboard";

        public static String zipFilePathKey = "themeZipFilePath";
        public static String resourceFolderKey = "themeResourceFolder";

        public static String resourceResolutionKey = "themeResourceResolution";
        public static String entryFilePrefixKey = "themeEntryFilePrefix";

        public static String iconPackageLocationKey = "themeiconpackagelocation";
        /**
         * Holds the numeric source location; iconPackageLocationKey is the older string form, read
         * only when this key yields 0.
         */
        public static String iconPackageLocation2Key = "themeiconpackagelocation2";
        public static String titleKey = "themeTitle";
    }

    static class WallpaperKeys {
        static String wallpaperChangeKey = "theme_wallpaper_change";
    }

    public ThemeInfo getTheme() {

        if (cachedTheme != null) {

            return cachedTheme;
        }

        cachedTheme = new ThemeInfo();
        cachedTheme.packageName = this.settingsStore.getString(ThemeKeys.packageNameKey, "");
        cachedTheme.kind = this.settingsStore.getString(ThemeKeys.sourceKey, "");
        cachedTheme.applyNewTheme = this.settingsStore.getBoolean(ThemeKeys.applyNewThemeKey, false);
        cachedTheme.randomBackboard = this.settingsStore.getBoolean(ThemeKeys.randomBackboardKey, false);
        cachedTheme.path = this.settingsStore.getString(ThemeKeys.zipFilePathKey, "");
        cachedTheme.basePath = this.settingsStore.getString(ThemeKeys.resourceFolderKey, "");
        cachedTheme.title = this.settingsStore.getString(ThemeKeys.titleKey, "");
        // When absent, themeType defaults to -1, while the two SDK version keys default to 0.
        cachedTheme.flags = this.settingsStore.getInt("themeType", -1);
        cachedTheme.resourceSdkVersion = this.settingsStore.getInt("resourceSDKVersion", 0);
        cachedTheme.runtimeSdkVersion = this.settingsStore.getInt("runtimeSDKVersion", 0);

        int location = this.settingsStore.getInt(ThemeKeys.iconPackageLocation2Key, 0);
        if (location == 0) {
            // Fall back to the older string-based location key
            String themeLocationStr = this.settingsStore.getString(ThemeKeys.iconPackageLocationKey, "");
            // The substring checks run in order and the first match wins. A string containing Res
            // or GoZip, or none of the words, leaves location at 0. Example: "SDCardTheme" fails
            // the Res and Asset checks and gives 3.
            if (themeLocationStr.contains("Res")) {
            } else if (themeLocationStr.contains("Asset")) {
                location = 2;
            } else if (themeLocationStr.contains("SDCard")) {
                location = 3;
            } else if (themeLocationStr.contains("Data")) {
                location = 4;
            } else if (themeLocationStr.contains("Apk")) {
                location = 5;
            } else if (themeLocationStr.contains("GoZip")) {
            }
        }
        // With location still 0, the values read above are dropped and cachedTheme becomes the
        // shared package-theme object, which later calls then return.
        if (location != 0) {
            cachedTheme.sourceType = location;
        } else {
            cachedTheme = loadPackageTheme();
        }

        return cachedTheme;
    }

    public void setWallpaperChangePending() {
        this.settingsStore.saveBoolean(WallpaperKeys.wallpaperChangeKey, true);
        this.settingsStore.commit();
    }

    public void clearWallpaperChangePending() {
        this.settingsStore.saveBoolean(WallpaperKeys.wallpaperChangeKey, false);
        this.settingsStore.commit();
    }

    public boolean isWallpaperChangePending() {
        // Defaults to true, so a store that never recorded the flag reports a pending change.
        return this.settingsStore.getBoolean(WallpaperKeys.wallpaperChangeKey, true);
    }

    public ThemeInfo loadPackageTheme() {
        if (this.defaultTheme == null) {
            this.defaultTheme = themeManager.createPackageTheme(this.context.getPackageName(), false);
        }

        return this.defaultTheme;
    }

    public ThemeInfo loadFallbackTheme() {
        if (this.defaultTheme == null) {
            this.defaultTheme = themeManager.createLockerTheme(this.context.getPackageName(), false);
        }

        return this.defaultTheme;
    }

    /**
     * Writes every field first, then raises the wallpaper flag unless ThemeResolver classifies the
     * theme as an icon theme.
     */
    public void saveTheme(ThemeInfo theme) {
        writeThemeConfig(theme);
        if (!ThemeResolver.isIconTheme(theme))
            setWallpaperChangePending();
    }

    /**
     * sourceType is stored under the numeric location key, so getTheme later uses it directly
     * unless it is 0. Each PrefsStore save call already commits, so the final commit repeats the
     * write.
     */
    public void writeThemeConfig(ThemeInfo theme) {
        this.settingsStore.saveInt(ThemeKeys.iconPackageLocation2Key, theme.sourceType);
        this.settingsStore.saveString(ThemeKeys.packageNameKey, theme.packageName);
        this.settingsStore.saveString(ThemeKeys.sourceKey, theme.kind);
        this.settingsStore.saveBoolean(ThemeKeys.applyNewThemeKey, theme.applyNewTheme);
        this.settingsStore.saveBoolean(ThemeKeys.randomBackboardKey, theme.randomBackboard);
        this.settingsStore.saveString(ThemeKeys.zipFilePathKey, theme.path);
        this.settingsStore.saveString(ThemeKeys.resourceFolderKey, theme.basePath);
        this.settingsStore.saveString(ThemeKeys.titleKey, theme.title);
        this.settingsStore.saveInt("themeType", theme.flags);
        this.settingsStore.saveInt("resourceSDKVersion", theme.resourceSdkVersion);
        this.settingsStore.saveInt("runtimeSDKVersion", theme.runtimeSdkVersion);
        this.settingsStore.commit();
    }
}
