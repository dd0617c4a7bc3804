/*
 * Reads resources packaged inside the widget's own APK through widgetContext. Strings are found by
 * resource name, and files come from its assets, preferring a copy under the screen-resolution
 * folder chosen by ResourceManager. Both methods return null when widgetContext is null.
 */
package com.milarix.engine.framework.plugin.resource;

import android.content.Context;
import android.content.ContextWrapper;

import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.milarix.engine.framework.resources.ResourceManager;

public class WidgetResourceSource implements ResourceSource {

    private Context context;
    //微件要显示的context
    private Context widgetContext;

    public WidgetResourceSource(Context context, Context widgetContext) {
        this.context = context;
        this.widgetContext = widgetContext;
    }

    @Override
    public String getString(String name) {
        if (widgetContext != null) {
            int id = widgetContext.getResources().getIdentifier(name, "string", widgetContext.getPackageName());
            // getIdentifier yields 0 when no string resource of that name exists, so only a
            // positive id is read.
            if (id > 0) {
                return widgetContext.getString(id);
            }
        }
        return null;
    }

    @Override
    public FileHandle getFile(String filePath) {
        FileHandle file = null;
        if (widgetContext != null) {
            AndroidFiles files = new DefaultAndroidFiles(widgetContext.getAssets(), new ContextWrapper(widgetContext), false);
            // Requires ResourceManager.setup to have run, or getInstance throws. Example:
            // resolution "720x1280/" and filePath "clock/face.png" try "720x1280/clock/face.png"
            // first, then "clock/face.png" if that asset is missing.
            String resolution = ResourceManager.getInstance().getResolution();
            file = files.internal(resolution + filePath);
            if (file == null || !file.exists()) {
                if (!resolution.equals("")) {
                    file = files.internal(filePath);
                }
            }
        }
        return file;
    }
}
