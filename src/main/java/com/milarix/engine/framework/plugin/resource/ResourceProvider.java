/*
 * Chooses where plugin resources come from and forwards lookups to it. The constructor picks a
 * ResourceSource once from resourceType. getFile and getString then delegate to that source and
 * return null when it yields nothing. getWidgetContext hands back the widget context given at
 * construction.
 */
package com.milarix.engine.framework.plugin.resource;

import android.content.Context;

import com.badlogic.gdx.files.FileHandle;

public class ResourceProvider {

    private Context context;
    //微件要显示的context
    private Context widgetContext;

    private ResourceSource source;
    public ResourceProvider(Context context, Context widgetContext, int resourceType) {
        this.context = context;
        this.widgetContext = widgetContext;

        // Type 1 reads from the widget package's own assets and string resources; every other
        // value reads from a folder on external storage.
        if (resourceType == 1) {
            source = new WidgetResourceSource(context, widgetContext);
        } else {
            source = new SdCardResourceSource(context, widgetContext);
        }
    }
    
    public FileHandle getFile(String filePath) {
        FileHandle result = null;
        if (source != null) {
            result = source.getFile(filePath);
        }
        return result;
    }
    
    public String getString(String resName) {
        String result = null;
        if (source != null) {
            result = source.getString(resName);
        }
        return result;
    }
    
    public Context getWidgetContext() {
        return widgetContext;
    }
}
