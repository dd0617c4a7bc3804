package com.milarix.launcher.views.gamefolder;

import android.content.Context;

//文件夹事件监听器
public interface FolderEventListener {
    //Game folder delete dialog: the delete button fires onDeleteClicked, then onDeleteConfirmed
    void onDeleteConfirmed(Context context, GameFolderInfo info);
    void onDeleteClicked(Context context, GameFolderInfo info);
    //the cancel button fires onCancelClicked
    void onCancelClicked(Context context, GameFolderInfo info);
    /**
     * Fired last whenever the dialog is closed by delete or cancel, with the same context and folder
     * info arguments.
     */
    void onDialogClosed(Context context, GameFolderInfo info);
}
