/*
 * Serves plugin files from a fixed folder on external storage and offers no string lookup:
 * getString returns null, and getFile maps a relative path under that folder.
 */
package com.milarix.engine.framework.plugin.resource;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class SdCardResourceSource implements ResourceSource {

    private Context context;
    //微件要显示的context
    private Context widgetContext;

    public SdCardResourceSource(Context context, Context widgetContext) {
        this.context = context;
        this.widgetContext = widgetContext;
        Log.v("mqv","is sd  card");
    }

    @Override
    public String getString(String name) {
        return null;
    }

    @Override
    public FileHandle getFile(String filePath) {
        FileHandle file = null;
        String status= Environment.getExternalStorageState();
        // When storage is not mounted the method returns null; otherwise it returns a handle for
        // <storage>/LQWidgetResource/assets/<filePath> without checking that the file exists.
        if(status.equals(Environment.MEDIA_MOUNTED)){
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "LQWidgetResource" + File.separator + "assets" + File.separator + filePath;
            file = new FileHandle(sdcardPath);
            return file;
        }

        return file;
    }
}
