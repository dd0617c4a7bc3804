package com.milarix.launcher.views.gamefolder;

import android.content.Context;

//文件夹事件监听器
public interface FolderEventListener {
    //打开文件夹事件
    void onOpenStart(Context context, GameFolderInfo info);
    void onOpenEnd(Context context, GameFolderInfo info);
    //关闭文件夹事件
    void onCloseStart(Context context, GameFolderInfo info);
    /**
     * Close callbacks take the same context and folder info arguments as the open ones.
     */
    void onCloseEnd(Context context, GameFolderInfo info);
}
