package com.milarix.launcher.views.folder;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.folder.FolderView3;

/**
 * Folder view that uses FolderGestureLayout as its contents and limits which items may be dropped
 * into it.
 */
public class FolderLayout extends FolderView3 {
    public FolderLayout(FolderCallback callback, UserFolderInfo info, int portraitCellX, int portraitCellY, int portraitIconPaddingX
            , int portraitIconPaddingY, IntRect portraitIconFrame, IntRect portraitIconShadow, float portraitLabelFontSize
            , int landscapeCellX, int landscapeCellY, IntRect landscapeIconBorder, IntRect landscapeIconHighlight
            , float landscapeLableFontSize, CustomTrueTypeFont typeface) {

        super(callback, info, portraitCellX, portraitCellY, portraitIconPaddingX, portraitIconPaddingY
                , portraitIconFrame, portraitIconShadow, portraitLabelFontSize
                , landscapeCellX, landscapeCellY, landscapeIconBorder, landscapeIconHighlight, landscapeLableFontSize
                , typeface);
    }

    @Override
    protected void ensureHelper() {
        // Created once, on first use; later calls keep the same contents.
        if (contents == null) {
            contents = new FolderGestureLayout(this);
        }
    }

    @Override
    protected boolean canAcceptItem(ItemInfo info) {
        // Accepts only item types 0 and 1, never a DashFolderInfo and never the folder itself. The
        // contents must exist with drag not enabled, and the folder must be closed.
        int itemType = info.itemType;
        boolean rst = false;
        if (info instanceof DashFolderInfo){
            rst = false;
        } else {
            UserFolderInfo folder = getFolderInfo();
            rst = (itemType == 0 || itemType == 1)
                    && contents != null && !contents.isDragEnabled()
                    && info != folder
                    && !folder.isOpened();
        }

        return rst;
    }
}
