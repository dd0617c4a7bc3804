/*
 * Loads theme packages from a storage folder and copies bundled asset themes into storage.
 * loadThemes scans one directory for zip packages and turns each into a ThemeInfo through
 * ThemeLoader. It passes every non-null result to a ThemeLoadListener, then signals the end of the
 * scan. copyAssetThemes fills the theme directory from the assets folder "lqtheme", so calling it
 * before loadThemes on that same directory lets the bundled packages be found.
 */
package com.milarix.launcher.views.configcenter.theme.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcherframework.utils.FileUtils;
import com.milarix.launcherframework.utils.StoragePaths;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * 配置中心主题工具类
 */
public class ThemeManager {

    /**
     * 加载主题资源
     * 
     * @param context
     *            上下文对象
     * @param themePackageDir
     *            主题地址
     * @param needPreview
     *            是否需要获取预览图
     * @param listener
     *            加载主题监听器
     * @return 是否加载成功
     */
    public static boolean loadThemes(Context context, String themePackageDir, boolean needPreview,
            ThemeLoadListener listener) {
        // A missing path or a plain file leaves files null, which makes the method return false
        // without touching the listener.
        File themeFolder = new File(themePackageDir);
        File[] files = null;
        if (themeFolder.exists() && themeFolder.isDirectory()) {
            files = themeFolder.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    // Only names ending in lower-case ".zip" pass, and "default.zip" is always
                    // left out; for example "Blue.zip" is loaded while "Blue.ZIP" and
                    // "default.zip" are not.
                    if (filename.endsWith(".zip") && !filename.equals("default.zip")) {
                        return true;
                    }
                    return false;
                }
            });
        }
        if (files != null && files.length > 0) {
            for (File file : files) {
                ThemeInfo theme = loadTheme(context.getPackageName(), file, needPreview);
                if (theme != null) {
                    listener.onThemeLoaded(theme);
                }
            }
            // onLoadFinished fires once after the loop even if every package failed to load, so
            // true means packages were found, not that any loaded; the listener must be non-null
            // whenever a matching file exists.
            listener.onLoadFinished();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载主题包
     *
     * @param packageName 包名
     * @param fileName 文件名
     * @param needPreview 是否需要预览
     * @return 主题信息，不是zip文件时为null
     */
    private static ThemeInfo loadTheme(String packageName, File fileName, boolean needPreview) {
        String name = fileName.getAbsolutePath();
        if (name == null || "".equals(name)) {
            return null;
        }
        // Non-zip paths yield null; zip paths go to ThemeLoader, whose result, possibly null, is
        // returned as is.
        if (name.endsWith(".zip")) {
            return ThemeLoader.loadTheme(packageName, fileName, needPreview);
        } else {
            return null;
        }
    }

    /**
     * 拷贝assets里面的主题
     *
     * @param context 上下文
     */
    public static void copyAssetThemes(Context context) {
        AssetManager am = context.getResources().getAssets();
        String[] themes;
        try {
            // am.list returns the names directly under "lqtheme"; each one is copied to a file of
            // the same name in the theme directory.
            themes = am.list("lqtheme");
            for (String themename : themes) {
                File theme = new File(StoragePaths.getThemeDir(context) + File.separator + themename);
                // Existing files are never overwritten, so a theme already on storage keeps its
                // contents.
                if (!theme.exists()) {
                    InputStream open = am.open("lqtheme/" + themename);
                    FileUtils.copyStream(open, theme);
                }
            }
        } catch (IOException e) {
            // An IOException from list, open or copy ends the loop, so entries after the failing
            // one are not copied on this call.
            e.printStackTrace();
        }
    }

}
