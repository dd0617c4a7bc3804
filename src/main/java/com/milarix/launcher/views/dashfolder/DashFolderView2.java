/*
 * A touchable folder panel anchored at its centre. It has a white title label near the top, a
 * DashFolderView content area over the lower four fifths, and a translucent black background
 * behind both. The constructor builds the children before the panel has a real size, so resize3
 * recomputes their sizes and positions whenever the panel is resized. The folder info reaches the
 * content view only through bindFolderInfo. dispose looks up the content view's folder info and
 * uses its id to unregister the panel from DashFolderManager.
 */
package com.milarix.launcher.views.dashfolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

public class DashFolderView2 extends UIView{

    private DashFolderView contentView;

    private UITextLabelTTF titleLabel;

    private UIColorView backgroundView;


    /**
     * The title size scales with screen density: at density 2.0 the label is drawn at 50.
     */
    private final float titleFontSize = 25.0f * Gdx.graphics.getDensity();

	private FolderCallback callback;

    public DashFolderView2(FolderCallback callback, DashFolderInfo folderInfo) {
    	this.callback = callback;
		this.ignoreAnchorPointForPosition(false);
        this.setAnchorPoint(0.5f, 0.5f);
        this.enableTouch();
        // The callback is stored before initViews runs because initViews passes it into the new
        // DashFolderView.
        initViews(folderInfo);
        addBackground();
    }

   @Override
   public void dispose() {
	   this.removeFromParent();
	   super.dispose();
	   // contentView is always set by the constructor, so getFolderInfo is called without a null
	   // check. The id of the info it returns is what the manager uses to drop this folder view.
	   DashFolderManager.getInstance().removeFolderView(contentView.getFolderInfo().id);
   }

    /**
     * Children are laid out from the panel's new size. For 800x600 the title is centred at (400,
     * 525), which is seven eighths of the height. The content view becomes 800x480 at the origin
     * and also receives resize2, so its own children follow.
     */
    public void resize3(int width, int height) {
        this.setSize(width, height);
        if (titleLabel != null) {
            titleLabel.setPosition(getWidth() / 2, getHeight() - getHeight() / 8);
        }
        if (backgroundView != null) {
            backgroundView.setSize(getWidth(), getHeight());
        }
        if (contentView != null) {
            contentView.setSize(getWidth(), getHeight() * 4.0f / 5);
            contentView.resize2(getWidth(), getHeight() * 4.0f / 5);
        }
    }

    private void initViews(DashFolderInfo folderInfo) {
        titleLabel = new UITextLabelTTF(folderInfo.getFolder().getTitle(), titleFontSize);
        titleLabel.setColor(Color.WHITE);
        titleLabel.ignoreAnchorPointForPosition(false);
        titleLabel.setAnchorPoint(0.5f, 0.5f);
        titleLabel.setPosition(getWidth() / 2, getHeight() - getHeight() / 8);

        this.addChild(titleLabel);


        // The size here comes from whatever the panel measures during construction. resize3 later
        // corrects it to the lower four fifths.
        contentView = new DashFolderView(callback, getWidth(), getHeight() * 4.0f / 5);
        contentView.ignoreAnchorPointForPosition(true);

        contentView.setPosition(0, 0);
        this.addChild(contentView);
    }

    private void addBackground() {
        UIColorView colorView = new UIColorView(Color.BLACK);
        this.backgroundView = colorView;
        backgroundView.setSize(getWidth(), getHeight());
        backgroundView.ignoreAnchorPointForPosition(false);
        backgroundView.setAnchorPoint(0, 0);
        backgroundView.setPosition(0, 0);

        backgroundView.setOpacity(0.8f);

        // A z-order of -20 keeps the background under the title and content, even though it is
        // added after them.
        this.addChild(backgroundView, -20);
    }

    /**
     * The content view is updated in place, so the same panel can be rebound to another folder
     * without rebuilding its children.
     */
    public void bindFolderInfo(DashFolderInfo folderInfo) {
        if(contentView != null) {
            contentView.setFolderInfo(folderInfo);
        }
    }
}
