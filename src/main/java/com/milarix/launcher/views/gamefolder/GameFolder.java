/*
 * Game-folder popup layer: it themes itself from game_folder.xml, lays the folder's items out in a
 * vertical scroll view under a title and a rocket sprite, and shows a strip of recommended apps
 * plus a gallery. Opening runs fadeInFolder, whose completion calls loadAdvertisements; that
 * registers adCallback through LiveSdkHelper on a worker thread, and each returned ad becomes a
 * RecommendItemInfo whose icon bitmap is loaded and counted into a RecommendBatch. Once a batch
 * has all its bitmaps, binding to recommendView and galleryView is posted to the GL thread, while
 * finishClose and dispose cancel the batch. Tapping a recommended icon opens the gallery and hides
 * the folder contents, and close() then only closes the gallery. loadTheme sets the cell sizes and
 * margins that layoutCells reads and creates both the strip and the gallery.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.folder.FolderGestureLayout;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.nodes.clickeffect.ScaleFadeClickEffect;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.droptarget.AbsDropTarget;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseOutAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;
import com.milarix.uiengine.widgets.scrollable.UIScrollView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Folder layer whose drag, open/close, layout and tap handling override the gesture-layout base;
 * the fields below hold theme values and the recommendation state shared by the SDK callback, the
 * GL thread and the views.
 */
public class GameFolder extends FolderGestureLayout {

	/**
	 * Distance between the top of the scroll view and the portrait title's y; theme attribute
	 * title_margin_bottom, default 10.
	 */
	private int titleMarginBottom;
	/**
	 * Landscape counterpart of titleMarginBottom, theme attribute landscape_title_margin_bottom,
	 * default 10.
	 */
	private int landscapeTitleMarginBottom;
	/**
	 * Created lazily by layoutTitles from the game_folder_rocket texture and placed to the right
	 * of the title; hidden and shown together with the folder contents when the gallery opens or
	 * closes.
	 */
	private UISprite rocketSprite;
	/**
	 * Rocket size from the theme, defaults 51 by 72; applied only when the sprite is first
	 * created.
	 */
	private int rocketWidth;
	private int rocketHeight;
	private int darkStarWidth;
	private int darkStarHeight;
	/**
	 * Time in milliseconds of the last ad request; -1 means none yet. Only a real request updates
	 * it, and loadAdvertisements skips requests within one second of it.
	 */
	private long lastClickTime = -1;
	/**
	 * Its visibility alone decides whether close() closes the gallery or the whole folder.
	 */
	private GameFolderGallery galleryView;
	
	/**
	 * Strip of recommended apps; its height is subtracted from the space for the grid in
	 * layoutCells and setScrollContent.
	 */
	protected RecommendView recommendView;
	/**
	 * Y position from the theme attribute recommend_view_y, reapplied whenever the folder size
	 * changes.
	 */
	protected float recommendViewY;
	/**
	 * Batch of the latest ad response; replaced on each non-empty result and cancelled by
	 * adCallback.reset().
	 */
	protected RecommendBatch advertisement;
	
	public GameFolder(BaseFolderView folderIcon) {
		super(folderIcon);
	}
	/**
	 * Decides whether a dragged item leaves the folder. destroyed is true when the target is not
	 * an AbsDropTarget (null included) or is one that accepted the drop; a rejecting AbsDropTarget
	 * keeps it false, so the node is put back in its cell. Only a successful, destroyed drop onto
	 * another target removes the item.
	 */
	@Override
	public void onDropCompleted(UIDropTarget target, UIDragObject dragObject,
			boolean isFlingToDelete, boolean success) {
		boolean destroyed = false;
		if (target instanceof AbsDropTarget) {
			AbsDropTarget dt = (AbsDropTarget) target;
			if (dt.isDropAccepted()) {
				destroyed = true;
			}
		} else {
			destroyed = true;
		}
		
		if (success && destroyed) {
			// Cancelled drags, drops with no target, drops back onto this folder and pending drags
			// keep the item: the node goes back into the cell layout and the cells it covers are
			// marked occupied again.
			if (target == null || dragObject.mCancelled || target == this || dragPending) {
				UICellLayout cellLayout = this.cellLayout;
				cellLayout.onDropChild(dragObject.mDragNode);

				if (dragObject.mDragNode != null && dragObject.mDragNode instanceof ItemNode) {
					ItemNode dragCellView = (ItemNode) dragObject.mDragNode;
					cellLayout.markCellsAsOccupiedForView(dragCellView);
					// When this folder is the target the node's visibility is left as it is; for
					// any other target it is made visible again.
					if (target != this) {
						dragCellView.setVisible(true);
					}
				}
			} else {
				// 删除被拖放成功后的ItemNode
				if (dragObject.mDragNode != null && dragObject.mDragNode instanceof ItemNode) {
					ItemNode dragCellView = (ItemNode) dragObject.mDragNode;
					getUserFolderInfo().removeItem(dragCellView.getItemInfo(), false, false);
				}
				
				// Listeners are notified even when the dragged node was not an ItemNode and
				// nothing was removed.
				UserFolderInfo userFolderInfo = getUserFolderInfo();
				userFolderInfo.notifyListeners(false);
			}
		} else {
			// Failed or undestroyed drops restore the node the same way as a cancelled one.
			UICellLayout cellLayout = this.cellLayout;
			cellLayout.onDropChild(dragObject.mDragNode);

			if (dragObject.mDragNode != null && dragObject.mDragNode instanceof ItemNode) {
				ItemNode dragCellView = (ItemNode) dragObject.mDragNode;
				cellLayout.markCellsAsOccupiedForView(dragCellView);
				if (target != this) {
					dragCellView.setVisible(true);
				}
			}
		}
		
		// Runs for every outcome: the pending flag is cleared and the edit background is hidden if
		// it is showing.
		dragPending = false;
		if (editBackground != null && editBackground.isVisible()) {
			editBackground.setVisible(false);
		}

	}

	/**
	 * Notifies the folder callback first, only when it is a GameFolderCallback, then lets the base
	 * class open the folder.
	 */
	@Override
	public void open(Object... param) {
		if (getFolderIcon() != null && getFolderIcon().getFolderCallback() != null) {
			FolderCallback folderCallback = getFolderIcon().getFolderCallback();
			if (folderCallback instanceof GameFolderCallback) {
				((GameFolderCallback) folderCallback).onGameFolderEvent();
			}
		}
		super.open(param);
	}

	@Override
	public void close(Object... param) {
		// While the gallery is open, a close only closes the gallery and returns to the folder
		// contents. The folder stays open.
		if (isGalleryShowing()) {
			closeGallery();
		} else {
			// Resets the recommendation strip before the folder closes: the back sprite gets the
			// same X rotation of 50 that bindRecommendIcons sets, the items are hidden and the
			// strip is hidden, so the next open starts from that state.
			if (recommendView != null) {
				recommendView.getBackSprite().setToRotationXVisual3D(50);
				recommendView.hideItems();
				recommendView.setVisible(false);
			}
			super.close(param);
		}
	}
	
	/**
	 * The background is a black color view at 0.35 opacity, created once and resized to the folder
	 * on every reload; removeFromDragLayer restores the same opacity when detaching it.
	 */
	@Override
	protected void reloadBackground() {
		if (background == null) {
			background = new UIColorView(Color.BLACK);
			background.setOpacity(0.35f);
		}
		background.setSize(getWidth(), getHeight());
	}
	
	/**
	 * Builds the opening animation: the overlay goes into the drag layer at z-order 1199, then
	 * each folder item whose cell is inside the visible area gets a clone that moves from its own
	 * position to the cell's position while scaling to 1, over 0.2 s with ease-out rate 0.5.
	 */
	@Override
	protected void prepareDragOverlay() {
		dragOverlay = prepareView(dragOverlay);
		addBackground();

		if (folderIcon != null) {
			FolderCallback callback = folderIcon.getFolderCallback();
			UIDragLayer dl = callback.getDragLayer();
			if (dl != null) {
				dl.addChild(dragOverlay, 1199);
			}
		}
		
		// Contents are read under lock; the cell for an item is looked up by its hashCode, the
		// same key onTap checks in cellsById.
		synchronized (lock) {
			final ArrayList<ItemInfo> contents = getUserFolderInfo().getContents();
			final int size = contents.size();
			for (int i = 0; i < size; i++) {
				final ItemInfo item = contents.get(i);
				final ItemNode view = cellsById.get(item.hashCode());
				if (view != null && isNodeInside(view)) {
					final UINode copy = view.clone();
					copy.ignoreAnchorPointForPosition(true);
					dragOverlay.addChild(copy);
					// The clone is also handed to the folder icon at the item's index i.
					folderIcon.addCell(copy, view.getItemInfo(), i);

					Vector2 pt = Pools.obtain(Vector2.class).set(copy.getX(), copy.getY());
					dragOverlay.convertToNodeSpace(pt);
					// With the anchor ignored the clone's position is its corner, so half its size
					// is subtracted from the converted point.
					copy.setPosition(pt.x - copy.getWidth() / 2, pt.y - copy.getHeight() / 2);

					// Target point: the cell view's corner in its parent's space, taken to world
					// space and then into the overlay, so clone and target share one coordinate
					// space.
					pt.set(view.getX() - view.getWidth() / 2, view.getY() - view.getHeight() / 2);
					view.getParentNode().convertToWorldSpace(pt);
					dragOverlay.convertToNodeSpace(pt);

					final UIMoveToAction move = UIMoveToAction.obtain(0.2f, pt.x, pt.y);
					final UIScaleToAction scale = UIScaleToAction.obtain(0.2f, 1.0f);

					final UIParallelAction parallel = UIParallelAction.obtain(move, scale);
					final UIEaseOutAction easeOut = UIEaseOutAction.obtain(parallel, 0.5f);

					// The pooled vector can go back here because the move action already received
					// pt.x and pt.y as values.
					Pools.free(pt);
					copy.runAction(easeOut);
				}
			}
		}
		
		// The fade-in starts after every clone has its action.
		fadeInFolder();
	}
	
	/**
	 * Fades the folder in over 0.2 s, hiding the home screen when the fade starts. A completed
	 * fade calls finishOpen only while the folder reports not visible and then calls
	 * loadAdvertisements; a fade stopped before completion closes the folder at once instead.
	 */
	@Override
	protected void fadeInFolder() {
		UIFadeInAction fadeIn = UIFadeInAction.obtain(0.2f);
		fadeIn.addListener(new UIAction.UIActionAdapter() {
			@Override
			public void onActionStop(UIAction action) {
				if (action.isDone()) {
					if (!isVisible()) {
						finishOpen();
					}
					// 文件夹打开后，才请求服务器
					loadAdvertisements();
				} else {
					closeImmediately();
				}
			}

			@Override
			public void onActionStart(UIAction action) {
				if (folderIcon.getFolderCallback() != null) {
					UINode hs = folderIcon.getFolderCallback().getHomeScreen();
					if (hs != null) {
						hs.setVisible(false);
					}
				}
				super.onActionStart(action);
			}
		});
		runAction(fadeIn);
	}
	

	/**
	 * finishClose runs whenever the fade-out stops, completed or not, which also cancels any
	 * pending recommendation batch.
	 */
	@Override
	protected void fadeOutFolder() {
		UIFadeOutAction fadeOut = UIFadeOutAction.obtain(0.2f);
		fadeOut.addListener(new UIAction.UIActionAdapter() {
			@Override
			public void onActionStop(UIAction action) {
				finishClose();
			}
		});
		runAction(fadeOut);
	}
	
	/**
	 * Only hides the home screen node; restoreHomeScreen below shows it again.
	 */
	@Override
	protected void shrinkHomeScreen() {
		if (folderIcon.getFolderCallback() != null) {
			UINode hs = folderIcon.getFolderCallback().getHomeScreen();
			if (hs != null) {
				hs.setVisible(false);
			}
		}
	}

	@Override
	protected void restoreHomeScreen() {
		if (folderIcon.getFolderCallback() != null) {
			UINode hs = folderIcon.getFolderCallback().getHomeScreen();
			if (hs != null) {
				hs.setVisible(true);
			}
		}
	}

	/**
	 * Closes without animation: hides the folder, stops any home-screen actions and forces it
	 * visible at scale 1 so an interrupted animation cannot leave it hidden or scaled, then
	 * finishes the close.
	 */
	@Override
	protected void closeImmediately() {
		setVisible(false);

		if (folderIcon.getFolderCallback() != null) {
			UINode hs = folderIcon.getFolderCallback().getHomeScreen();
			if (hs != null) {
				hs.stopAllActions();
				hs.setVisible(true);
				hs.setScale(1);
			}
		}

		finishClose();
	}

	/**
	 * After the base close, cancels the current recommendation batch so that batch is not bound
	 * into a closed folder.
	 */
	@Override
	public void finishClose() {
		super.finishClose();
		if (adCallback != null) {
			adCallback.reset();
		}
	}
	/**
	 * Detaches the folder as drop target and as child, empties the overlay of its animation
	 * clones, and posts the background removal to the GL thread, where its opacity is reset to
	 * 0.35 for the next open.
	 */
	@Override
	public void removeFromDragLayer() {
		UIDragLayer dl = null;
		if (folderIcon.getFolderCallback() != null) {
			dl = folderIcon.getFolderCallback().getDragLayer();
		}
		if (dl != null) {
			dl.removeDropTarget(this);
			dl.removeChild(this, false);
		}

		if (dragOverlay != null) {
			dragOverlay.removeFromParent();
			dragOverlay.removeAllChildren();
		}
		
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {

				@Override
				public void run() {
					if (background != null && !background.isDisposed()) {
						background.removeFromParent();
						background.setOpacity(0.35f);
					}
				}
				
			});
		}
	}
	/**
	 * Rebuilds the title labels: the default folder name is shown as the edit-default text
	 * instead, the font size comes from the lf_folder_title dimension (20 without a context) and
	 * the color is parsed from IconManager's text color string. The landscape label is created or
	 * updated only when the orientation setting is not portrait-only.
	 */
	@Override
	protected void updateTitle() {
		Context mContext = null;
		// false only when the launcher supports portrait orientation alone
		boolean mSupportLandscape = true;
		if (Gdx.cntx != null) {
			mContext = (Context) Gdx.cntx.getApplicationContext();
			if (mContext != null) {
				mSupportLandscape = SystemBarSettings.getScreenOrientation(mContext) != Configuration.ORIENTATION_PORTRAIT;
			}
		}
		
		// portrait follows the current screen orientation while mSupportLandscape follows the
		// launcher setting; both can hold at once, a portrait screen with landscape allowed.
		boolean portrait = ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;

		title = getUserFolderInfo().getTitle().toString();
		if (mContext != null && title.equals(mContext.getString(R.string.folder_name))) {
			title = mContext.getString(R.string.folder_edit_name_default_text);
		}

		IconManager manager = IconManager.getInstance();
		String color = manager.getTextColor();
		// A new font object is built each call but used only when a label has to be created;
		// existing labels just get the new string.
		CustomTrueTypeFont font = new CustomTrueTypeFont();
		font.setEllipsize(true, "...");
		float titleFontSize = 20.0f;
		if (mContext != null) {
			titleFontSize = mContext.getResources().getDimension(R.dimen.lf_folder_title);
		}
		
		String textStyle = manager.getTextStyle();
		
		if (titleLabel != null && !titleLabel.isDisposed()) {
			titleLabel.setString(title);
		} else {
			titleLabel = new UITextLabelTTF(title,textStyle, titleFontSize, 0, 0,
						UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, font);
		}
		titleLabel.setFontFillColor(Color.valueOf(color));
		
		if (mSupportLandscape) {
			if (landscapeTitleLabel != null && !landscapeTitleLabel.isDisposed()) {
				landscapeTitleLabel.setString(title);
			} else {
				landscapeTitleLabel = new UITextLabelTTF(title, textStyle, titleFontSize, 0, 0,
						UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, font);
			}
			landscapeTitleLabel.setFontFillColor(Color.valueOf(color));
		}

		// labelX is the centre of the current orientation's width. In landscape without a
		// landscape label, labelX and labelHeight keep their old values.
		if (portrait) {
			labelX = portraitWidth / 2;
			labelHeight = titleLabel.getHeight();
		} else {
			if (landscapeTitleLabel != null) {
				labelX = landscapeWidth / 2;
				labelHeight = landscapeTitleLabel.getHeight();
			}
		}
	}
	/**
	 * Shows the label for the current orientation, adds it if it has no parent, and creates the
	 * rocket sprite on first use with linear filtering. labelHeight is raised to the rocket height
	 * when that is taller, so later layout reserves room for the taller of the two.
	 */
	@Override
	protected void layoutTitles() {
		// Layout Title
		int screenOrientation = ScreenOrientation.getScreenOrientation();
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (titleLabel != null) {
				titleLabel.setVisible(true);
				if (landscapeTitleLabel != null) {
					landscapeTitleLabel.setVisible(false);
				}

				if (titleLabel.getParentNode() == null) {
					addChild(titleLabel);
				}

				if (rocketSprite == null) {
					Texture texture = ResourceManager.getInstance().getOrLoadTexture("game_folder_rocket");
					texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					rocketSprite = new UISprite(texture);
					rocketSprite.setSize(rocketWidth, rocketHeight);
					addChild(rocketSprite);
				}
				if (rocketSprite.getHeight() > labelHeight) {
					labelHeight = rocketSprite.getHeight();
				}
				
				// The title sits titleMarginBottom above the scroll view's top; without a scroll
				// view it falls back to half the portrait height.
				if (scrollView != null) {
					labelY = scrollView.getY() + scrollView.getHeight() + titleMarginBottom;
				} else {
					labelY = portraitHeight / 2;
				}

				titleLabel.setPosition(labelX, labelY);
				// Portrait offsets the rocket a full rocket width past the label's right half,
				// landscape only half a width: label width 200, labelX 360 and rocket width 51
				// give x 511 here and 485.5 in landscape.
				rocketSprite.setPosition(labelX + titleLabel.getWidth() / 2 + rocketSprite.getWidth(), labelY);
			}

		} else {
			if (landscapeTitleLabel != null) {
				landscapeTitleLabel.setVisible(true);
				if (titleLabel != null) {
					titleLabel.setVisible(false);
				}

				if (landscapeTitleLabel.getParentNode() == null) {
					addChild(landscapeTitleLabel);
				}
				if (rocketSprite == null) {
					Texture texture = ResourceManager.getInstance().getOrLoadTexture("game_folder_rocket");
					texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					rocketSprite = new UISprite(texture);
					rocketSprite.setSize(rocketWidth, rocketHeight);
					addChild(rocketSprite);
				}
				if (rocketSprite.getHeight() > labelHeight) {
					labelHeight = rocketSprite.getHeight();
				}
				
				if(scrollView != null){
					labelY = scrollView.getY() + scrollView.getHeight() + landscapeTitleMarginBottom;
				}else{
					labelY = portraitHeight / 2;
				}
				
				//横屏文件夹
				landscapeTitleLabel.setPosition(labelX, labelY);
				rocketSprite.setPosition(labelX + landscapeTitleLabel.getWidth() / 2 + rocketSprite.getWidth() / 2, labelY);
			}

		}
	}
	
	/**
	 * Creates a vertical-only scroll view once, with a nine-patch thumb from the theme scrollbar
	 * texture when that texture loads; later calls only detach it so addScrollView can add it
	 * again with the new child.
	 */
	@Override
	protected void setScrollContent(UIView child, float uiXPM, float uiYPM) {
		if (scrollView == null) {
			scrollView = new UIScrollView();
			scrollView.setHorizontal(false);
			scrollView.setVertical(true);
			scrollView.setThumbFadeOutTime(0.1F);
			
			ResourceManager rm = ResourceManager.getInstance();
			Texture texture = rm.getOrLoadTexture(scrollBarTextureName);
			if (texture != null) {
				UINineSprite ns = new UINineSprite(texture, 1, 1, 4, 4);
				scrollView.setVerticalThumb(ns);
			}
		} else {
			scrollView.removeFromParent();
		}
		
		float popViewHeight = 0;
		if(recommendView != null){
			popViewHeight = recommendView.getHeight();
		}
		// Centres the grid horizontally, and vertically in the space left after the top inset,
		// title and strip, then lifts it by the strip's height so the strip stays below it. Height
		// 1280, inset 50, title 72, grid 640, strip 200: (1280-50-72-640-200)/2+200 = 359.
		scrollView.setPosition((getWidth() - uiXPM) / 2,
				(getHeight() - topInset - labelHeight - uiYPM - popViewHeight) / 2 + popViewHeight);
		scrollView.setSize(uiXPM, uiYPM);
		child.setName("folder_scrollable_child");
		scrollView.addScrollableChild(child);
	}
	
	/**
	 * Rebuilds the scroll content only when the row count changes. The viewport height uses
	 * maxRowCount rows while the content uses newLastRows: cell 160, 4 rows, gap 10 and no padding
	 * give 160*4+3*10 = 670.
	 */
	@Override
	protected void adjustPortraitRows(int newLastRows) {
		int rowCountX = columnCount;
		if (newLastRows != lastRowCount) {
			lastRowCount = newLastRows;
			float xPM = portraitCellHeight * maxRowCount + (maxRowCount - 1) * portraitLayoutAttrs.heightGap
					+ portraitLayoutAttrs.paddingTop + portraitLayoutAttrs.paddingBottom;
			float uiXPM = portraitCellWidth * columnCount + (columnCount - 1) * portraitLayoutAttrs.widthGap
					+ portraitLayoutAttrs.paddingLeft + portraitLayoutAttrs.paddingRight;
			final UIView newCells = layoutPortraitCells(rowCountX, newLastRows);
			setScrollContent(newCells, uiXPM, xPM);
			addScrollView();
		}
	}
	
	
	/**
	 * Landscape counterpart of adjustPortraitRows, using the landscape cell sizes and layout
	 * attributes.
	 */
	@Override
	protected void adjustLandscapeRows(int newlRows) {
		int wCount = columnCount;

		if (newlRows != lastRowCount) {

			lastRowCount = newlRows;
			float yPM = landscapeCellHeight * maxRowCount + (maxRowCount - 1) * landscapeLayoutAttrs.heightGap
					+ landscapeLayoutAttrs.paddingTop + landscapeLayoutAttrs.paddingBottom;
			float uiXPM = landscapeCellWidth * columnCount + (columnCount - 1) * landscapeLayoutAttrs.widthGap
					+ landscapeLayoutAttrs.paddingLeft + landscapeLayoutAttrs.paddingRight;

			final UIView newCells = layoutLandscapeCells(wCount, newlRows);
			setScrollContent(newCells, uiXPM, yPM);
			addScrollView();
		}
	}
	
	/**
	 * Matches the edit background to the scroll view, positioned at its centre, and re-places the
	 * current orientation's title one label height above the scroll view at the folder's
	 * horizontal centre, with the rocket at the same y. The populate methods call it after
	 * adjusting rows, which is where the scroll view is created.
	 */
	@Override
	protected void positionEditBackground() {
		if (editBackground != null) {
			editBackground.setSize(scrollView.getWidth(), scrollView.getHeight());
			editBackground.setPosition(scrollView.getX() + scrollView.getWidth() / 2,
					scrollView.getY() + scrollView.getHeight() / 2);
		}
		
		int screenOrientation = ScreenOrientation.getScreenOrientation();
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT && titleLabel != null) {
			labelY = scrollView.getY() + scrollView.getHeight() + labelHeight;
			labelX = getWidth() / 2;
			titleLabel.setPosition(labelX, labelY);
		} else if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE && landscapeTitleLabel != null) {
			labelY = scrollView.getY() + scrollView.getHeight() + labelHeight;
			labelX = getWidth() / 2;
			landscapeTitleLabel.setPosition(labelX, labelY);
		}
		
		if(rocketSprite != null){
			rocketSprite.setPosition(labelX + titleLabel.getWidth() / 2 + rocketSprite.getWidth() / 2, labelY);
		}
		
	}
	
	

	/**
	 * Sizes the portrait grid from the item count, then rebuilds rows, fills the cells and
	 * positions the edit background, in that order.
	 */
	@Override
	public void populatePortraitCells(boolean portrait, boolean animated) {
		UserFolderInfo folderInfo = folderIcon.getFolderInfo();
		if (folderInfo != null) {
			ArrayList<ItemInfo> contents = folderInfo.getContents();
			int size = contents.size();
			// Rows are a ceiling division: 7 items in 3 columns give (7-1)/3+1 = 3; an empty
			// folder gives -1/3+1 = 1 because Java integer division truncates toward zero, so at
			// least one row is laid out.
			int count = (size - 1) / columnCount + 1;

			portraitLayoutAttrs.height = portraitCellHeight * count + (count - 1) * portraitLayoutAttrs.heightGap
					+ portraitLayoutAttrs.paddingTop + portraitLayoutAttrs.paddingBottom;
			// Width counts columnCount gaps while height counts count-1 gaps: 3 columns of 160
			// with gap 10 give 510 plus padding.
			portraitLayoutAttrs.width = portraitCellWidth * columnCount + columnCount * portraitLayoutAttrs.widthGap
					+ portraitLayoutAttrs.paddingLeft + portraitLayoutAttrs.paddingRight;

			adjustPortraitRows(count);

			populateCells(folderInfo, portrait, animated);

			positionEditBackground();
		}
	}

	/**
	 * Landscape counterpart of populatePortraitCells with the same row-count rule.
	 */
	@Override
	public void populateLandscapeCells(boolean portrait, boolean animated) {
		final UserFolderInfo folderInfo = folderIcon.getFolderInfo();
		if (folderInfo != null) {
			final ArrayList<ItemInfo> contents = folderInfo.getContents();
			final int size = contents.size();
			final int count = (size - 1) / columnCount + 1;

			landscapeLayoutAttrs.height = landscapeCellHeight * count + (count - 1) * landscapeLayoutAttrs.heightGap
					+ landscapeLayoutAttrs.paddingTop + landscapeLayoutAttrs.paddingBottom;
			landscapeLayoutAttrs.width = landscapeCellWidth * columnCount + columnCount * landscapeLayoutAttrs.widthGap
					+ landscapeLayoutAttrs.paddingLeft + landscapeLayoutAttrs.paddingRight;
			
			adjustLandscapeRows(count);
			populateCells(folderInfo, portrait, animated);

			positionEditBackground();
		}
	}
	
	/**
	 * Computes the cell grid for both orientations and the icon and text rectangles inside a cell.
	 * The available area is the screen minus twice the theme margins, the title height, the top
	 * inset and the strip height.
	 */
	@Override
	protected void layoutCells(int portraitWidth, int portraitHeight, int landWidth, int landHeight, int itemWidth, int itemHeight) {
		reloadBackground();
		updateEditBackground();
		attachEditBackground();
		float popViewHeight = 0;
		if(recommendView != null){
			popViewHeight = recommendView.getHeight();
		}
		// paddingBottom holds the theme's margin_horizontal and paddingRight its margin_vertical
		// (see loadTheme); with the defaults 0 and 20, width 720 stays 720 and the height loses
		// 2*20 = 40.
		float maxWidth = portraitWidth - paddingBottom * 2;
		float maxHeight = portraitHeight - labelHeight - paddingRight * 2 - topInset - popViewHeight;
		float landMaxWidth = landWidth - paddingTop * 2;
		float landMaxHeight = landHeight - labelHeight - paddingLeft * 2 - topInset - popViewHeight;
		// With both counts set, the cell size returned by computeFixedCellAttrs replaces the
		// configured one; otherwise computeCellAttrs starts from the configured cell size.
		if (portraitCellX != -1 && portraitCellY != -1) {// 响应icon设置xml文件属性
			portraitLayoutAttrs = computeFixedCellAttrs(anchorY, maxWidth, maxHeight, portraitCellX, portraitCellY,
					portraitCellWidth, portraitCellHeight);
			portraitCellWidth = portraitLayoutAttrs.cellWidth;
			portraitCellHeight = portraitLayoutAttrs.cellHeight;
		} else {
			portraitLayoutAttrs = computeCellAttrs(anchorY, maxWidth, maxHeight, portraitCellWidth, portraitCellHeight);
		}
		
		if (landscapeCellX != -1 && landscapeCellY != -1) {
			landscapeLayoutAttrs = computeFixedCellAttrs(anchorX, landMaxWidth, landMaxHeight, landscapeCellX, landscapeCellY,
					landscapeCellWidth, landscapeCellHeight);
			landscapeCellWidth = landscapeLayoutAttrs.cellWidth;
			landscapeCellHeight = landscapeLayoutAttrs.cellHeight;
		} else {
			landscapeLayoutAttrs = computeCellAttrs(anchorX, landMaxWidth, landMaxHeight, landscapeCellWidth, landscapeCellHeight);
		}
		// Landscape counts are overwritten with whatever the computation returned, so unless it
		// returns -1 later calls take the fixed-count branch.
		landscapeCellX = landscapeLayoutAttrs.cellCountX;
		landscapeCellY = landscapeLayoutAttrs.cellCountY;
		
		// Icon rectangle in a portrait cell, stored in iconFrame: centred horizontally, with the
		// icon-plus-text block centred vertically. Cell 160, item 96 and block height 150 give x
		// (160-96)/2 = 32 and y (160-150)/2 = 5.
		int iconX = (portraitCellWidth - itemWidth) / 2;
		int iconY = (portraitCellHeight - portraitIconTextHeight) / 2;
		if (iconFrame == null) {
			iconFrame = new IntRect(iconX, iconY, itemWidth, itemHeight);
		} else {
			iconFrame.setBounds(iconX, iconY, itemWidth, itemHeight);
		}
		
		// iconBorder holds the same rectangle for landscape cells.
		int landIconX = (landscapeCellWidth - itemWidth) / 2;
		int landIconY = (landscapeCellHeight - landscapeIconTextHeight) / 2;
		if (iconBorder == null) {
			iconBorder = new IntRect(landIconX, landIconY, itemWidth, itemHeight);
		} else {
			iconBorder.setBounds(landIconX, landIconY, itemWidth, itemHeight);
		}

		// Text rectangle, stored in iconShadow (iconHighlight for landscape): the text width
		// centred in the cell, placed at the bottom of the icon-plus-text block. Cell 160, width
		// 100, block 150 and text height 30 give x 30 and y 160-5-30 = 125.
		int textX = (portraitCellWidth - portraitIconTextWidth) / 2;
		int textY = portraitCellHeight - (portraitCellHeight - portraitIconTextHeight) / 2 - portraitTextHeight;
		if (iconShadow == null) {
			iconShadow = new IntRect(textX, textY, portraitIconTextWidth, portraitTextHeight);
		} else {
			iconShadow.setBounds(textX, textY, portraitIconTextWidth, portraitTextHeight);
		}

		int landTextX = (landscapeCellWidth - landscapeIconTextWidth) / 2;
		int landTextY = landscapeCellHeight - (landscapeCellHeight - landscapeIconTextHeight) / 2 - landscapeTextHeight;
		if (iconHighlight == null) {
			iconHighlight = new IntRect(landTextX, landTextY, landscapeIconTextWidth, landscapeTextHeight);
		} else {
			iconHighlight.setBounds(landTextX, landTextY, landscapeIconTextWidth, landscapeTextHeight);
		}
		
		// Replaces the portrait top and bottom padding with extraPaddingVertical and grows the
		// height by the difference: old paddings 10 and 10 with extra 20 add 20.
		int old_top  = portraitLayoutAttrs.paddingTop;
		portraitLayoutAttrs.paddingTop = extraPaddingVertical;
		
		int old_bottom = portraitLayoutAttrs.paddingBottom;
		portraitLayoutAttrs.paddingBottom = extraPaddingVertical;
		
		portraitLayoutAttrs.height += portraitLayoutAttrs.paddingTop - old_top + (portraitLayoutAttrs.paddingBottom - old_bottom);
	}

	/**
	 * Runs only the first time, while themeReader is null: reads game_folder.xml for textures,
	 * cell counts, title margins and rocket size, takes cell, text and icon-text sizes from the
	 * workspace preferences when a context exists (fixed defaults otherwise), then creates the
	 * strip and gallery. Later calls change nothing, even with a new context.
	 */
	@Override
	protected void loadTheme(Context mCtx, int itemWidth, int itemHeight) {
		if (themeReader == null) {
			themeReader = ThemeLoader.loadIconConfig("game_folder.xml");
			backgroundTextureName = themeReader.getAttribute("background", null);
			scrollBarTextureName = themeReader.getAttribute("scrollbar", null);
			editBackgroundName = themeReader.getAttribute("edit_background", null);
			
			portraitCellX = themeReader.getInt("cell_x", 3);
			portraitCellY = themeReader.getInt("cell_y", 4);
			landscapeCellX = themeReader.getInt("landscape_cell_x", 6);
			landscapeCellY = themeReader.getInt("landscape_cell_y", 2);
			titleMarginBottom = themeReader.getInt("title_margin_bottom", 10);
			landscapeTitleMarginBottom = themeReader.getInt("landscape_title_margin_bottom", 10);

			rocketWidth = themeReader.getInt("game_folder_rocket_width", 51);
			rocketHeight = themeReader.getInt("game_folder_rocket_height", 72);
			darkStarWidth = themeReader.getInt("game_dark_star_width", 27);
			darkStarHeight = themeReader.getInt("game_dark_star_height", 27);
			
			portraitCellWidth = 160;
			portraitCellHeight = 160;
			landscapeCellWidth = 160;
			landscapeCellHeight = 160;
			if (mCtx != null) {
				portraitCellWidth = WorkspacePreferences.getCellWidth(mCtx, portraitCellWidth);
				landscapeCellWidth = WorkspacePreferences.getLandscapeCellWidth(mCtx, landscapeCellWidth);
				portraitCellHeight = WorkspacePreferences.getCellHeight(mCtx, portraitCellHeight);
				landscapeCellHeight = WorkspacePreferences.getLandscapeCellHeight(mCtx, landscapeCellHeight);
			}

			textSize = 20.0f;
			landscapeTextSize = 20.0f;
			if (mCtx != null) {
				textSize = WorkspacePreferences.getTextSize(mCtx, textSize);
				landscapeTextSize = WorkspacePreferences.getLandscapeTextSize(mCtx, landscapeTextSize);
			}

			portraitIconTextWidth = 100;
			landscapeIconTextWidth = 100;
			if (mCtx != null) {
				portraitIconTextWidth = WorkspacePreferences.getIconTextWidth(mCtx, portraitIconTextWidth);
				landscapeIconTextWidth = WorkspacePreferences.getLandscapeIconTextWidth(mCtx, landscapeIconTextWidth);
			}

			portraitIconTextHeight = 150;
			landscapeIconTextHeight = 150;
			if (mCtx != null) {
				portraitIconTextHeight = WorkspacePreferences.getIconTextHeight(mCtx, portraitIconTextHeight);
				landscapeIconTextHeight = WorkspacePreferences.getLandscapeIconTextHeight(mCtx, landscapeIconTextHeight);
			}

			portraitTextHeight = 30;
			landscapeTextHeight = 30;
			if (mCtx != null) {
				portraitTextHeight = WorkspacePreferences.getIconTextTextHeight(mCtx, portraitTextHeight);
				landscapeTextHeight = WorkspacePreferences.getLandscapeIconTextTextHeight(mCtx, landscapeTextHeight);
			}

			// Margins are stored as: margin_horizontal in paddingBottom, margin_vertical in
			// paddingRight, and the landscape ones in paddingTop and paddingLeft; layoutCells
			// reads them in the same pairing.
			paddingBottom = themeReader.getIntAttribute("margin_horizontal", 0);
			paddingRight = themeReader.getIntAttribute("margin_vertical", 20);
			paddingTop = themeReader.getIntAttribute("landscape_margin_horizontal", 0);
			paddingLeft = themeReader.getIntAttribute("landscape_margin_vertical", 20);
			
			// Both views read from the same theme element and are created before the folder may
			// have a size, so onSizeChanged positions them again.
			createRecommendView(themeReader);
			createGalleryView(themeReader);
		}
	}
	
	/**
	 * Chooses the icon view for an item. A key string is built from the item's intent and replaced
	 * by its component name when one exists; item types other than 0, 1 and -1001, or a missing
	 * key, give null.
	 */
	@Override
	public LauncherIconView createIconView(ItemInfo info) {
        String iconPackage = null;

        switch (info.itemType) {
            case 0:
            case 1:
                if (info instanceof ShortcutItemInfo) {
                    iconPackage = LauncherUtils.intentToString(((ShortcutItemInfo)info).intent);
                    ComponentName cn = ((ShortcutItemInfo)info).getComponent();
                    if (cn != null) {
                    	iconPackage = cn.toString();
                    }
                } else if (info instanceof AppShortcutInfo) {
                    iconPackage = LauncherUtils.intentToString(((AppShortcutInfo)info).intent);
                    ComponentName cn = ((AppShortcutInfo)info).getComponentName();
                    if (cn != null) {
                    	iconPackage = cn.toString();
                    }
                }
                break;
            case -1001://Recommend App in game folder.
                if(info instanceof RecommendItemInfo){
                	RecommendItemInfo recommendInfo = (RecommendItemInfo)info;
                	iconPackage = LauncherUtils.intentToString(recommendInfo.intent);
                	ComponentName cn = ((ShortcutItemInfo)info).getComponent();
                    if (cn != null) {
                    	iconPackage = cn.toString();
                    }
                }
                break;
            default:
                break;
        }
        if (iconPackage == null) {
            return null;
        }
		
		LauncherIconView icon = null;
		
		
		String title = null;
		
		int screenOrientation = ScreenOrientation.getScreenOrientation();
		boolean portrait = screenOrientation == Configuration.ORIENTATION_PORTRAIT;
		
		// The cell size follows the orientation at the moment the view is created.
		int itemX = portrait ? portraitCellWidth : landscapeCellWidth;
		int itemY = portrait ? portraitCellHeight : landscapeCellHeight;
		// Recommended items get a RecommendIconView; other items need a title from
		// ShortcutItemInfo or AppShortcutInfo, otherwise null is returned.
		if (info instanceof RecommendItemInfo) {
			RecommendItemInfo iteminfo = (RecommendItemInfo) info;
			title = iteminfo.title.toString();
			icon = new RecommendIconView(title, portrait, itemX, itemY,
					portraitIconTextWidth, portraitIconTextHeight, iconFrame, iconShadow, textSize, landscapeIconTextWidth,
					landscapeIconTextHeight, iconBorder, iconHighlight, landscapeTextSize, getFontProvider());
			icon.setItemInfo(info);
		} else {
			if (info instanceof ShortcutItemInfo) {
				ShortcutItemInfo iteminfo = (ShortcutItemInfo) info;
				title = iteminfo.title.toString();
			} else if (info instanceof AppShortcutInfo) {
				AppShortcutInfo iteminfo = (AppShortcutInfo) info;
				title = iteminfo.title.toString();
			}

			if (title != null) {
				// An app-specific view from createAppIconView is preferred; a plain
				// LauncherIconView is the fallback when it returns null.
				icon = createAppIconView(info, iconPackage);

				if (icon == null) {
					icon = new LauncherIconView(title, portrait, itemX,
							itemY, portraitIconTextWidth, portraitIconTextHeight,
							iconFrame, iconShadow, textSize, landscapeIconTextWidth,
							landscapeIconTextHeight, iconBorder, iconHighlight, landscapeTextSize, getFontProvider());
				}
				icon.setItemInfo(info);
			}
		}
		
		return icon;
	}
	
	/**
	 * Cancels the current recommendation batch before the base class releases the folder.
	 */
	@Override
	public void dispose() {
		adCallback.reset();
		super.dispose();
	}
	
	/**
	 * Receives the SDK's recommended-app results and turns each ad into a RecommendItemInfo whose
	 * icon is loaded asynchronously into a batch sized to the list.
	 */
	private DefaultListener adCallback = new DefaultListener() {
		@Override
		public void onError() {
			Log.d("GameFolder", "onErr()");
		}

		// A null or empty list returns early and keeps the previous batch.
		@Override
		public void onGameAdsLoaded(List<AppData> advs) {
			Log.d("GameFolder", "getAdvertisementListSucc()");
			if (advs == null || advs.size() == 0) {
				Log.d("GameFolder", "getAdvertisementListSucc--数据不符合要求");
				return;
			}
			advertisement = new RecommendBatch(advs.size());
			for (AppData adv : advs) {
				// A cancel seen during the loop stops starting further image loads and clears the
				// flag at once.
				if (advertisement.cancelled) {
					advertisement.cancelled = false; 
					return;
				}
				
				RecommendItemInfo info = new RecommendItemInfo(adv);
				loadRecommendImage(info, adv, advertisement);
			}
		}

		// Called from finishClose and dispose; only marks the current batch cancelled.
		@Override
		public void reset() {
			if (advertisement != null) {
				advertisement.cancel();
			}
		}
	};
	
	/**
	 * Counts icon loads for one ad response: binding happens once received reaches count, and a
	 * failed load is not counted. With 3 ads, the third successful load makes received 3 and posts
	 * the bind to the GL thread.
	 */
	public class RecommendBatch {
        int count = 0;
        boolean cancelled = false;
        ArrayList<ItemInfo> infos = new ArrayList<ItemInfo>();
        int received = 0;

        public RecommendBatch(int count) {
            this.count    = count;
        }

        /**
         * Synchronized so concurrent load callbacks update infos and received consistently. A
         * cancelled batch jumps received to count, so the next arrival posts the runnable, which
         * then only clears the flag instead of binding.
         */
        synchronized void addRecommendInfo(RecommendItemInfo recommendInfo) {
        	if (cancelled) {
        		received = count;
        	}
            infos.add(recommendInfo);
            received++;
            // Checks the outer folder: once it is disposed, arrivals are recorded but nothing is
            // posted.
            if (isDisposed()) {
            	return;
            }
            
            if (received >= count) {
                if (Gdx.cntx != null) {
					Gdx.cntx.runOnGLThreadSafely(new Runnable() {
						@Override
						public void run() {
							// On the GL thread the folder and the flag are checked again, since a
							// cancel can land between posting and running. Items go to both the
							// strip and the gallery, and the strip replays its open animation only
							// while the folder is open.
							if (!isDisposed()) {
								if (cancelled) {
									cancelled = false;
								} else {
									bindRecommendItems(infos);
									bindGalleryItems(infos);
									
									UserFolderInfo folderInfo = getUserFolderInfo();
									if (folderInfo != null && folderInfo.isOpened()) {
										
										resetRecommendView();
									}
								}
							}
						}
					});
				}
            }
        }
        
        public void cancel() {
        	cancelled = true;
        }
    }
	
	/**
	 * 显示加速后台的Toast
	 */
	private void showSpeedUpToast(){
		// Toast text is the localized speed-up string with a random percentage appended directly;
		// without a context, 17 gives "Speed Up17%".
		Context context = null;
		if (Gdx.cntx != null) {
			context = (Context) Gdx.cntx.getApplicationContext();
		}
		String folderSpeedupString = "Speed Up";
		if (context != null) {
			folderSpeedupString = context
					.getString(R.string.game_folder_speed_up);	
		}
		String mesage = folderSpeedupString +	randomSpeedPercent() + "%";
		AppLaunchUtils.showToast(mesage);
	}

	/**
	 * 获取加速百分比
	 */
	private int randomSpeedPercent() {
		// nextInt(30) returns 0 to 29 inclusive, so 0% is possible.
		Random random = new Random();
		return random.nextInt(30);
	}
	/**
	 * Debounces requests: within one second of the last request, in either direction, no request
	 * is made and the strip just replays its animation when the folder is open and not empty.
	 * Otherwise the time is recorded and the listener is registered on a new thread, off the GL
	 * thread. Requests at 10000 ms then 10600: replay; at 11200: new request.
	 */
	private void loadAdvertisements() {
		long clickTime = System.currentTimeMillis();
		if(lastClickTime != -1 && (clickTime - lastClickTime <= 1000 && clickTime - lastClickTime >= -1000)){
			final UserFolderInfo itemInfo = getUserFolderInfo();
			if (itemInfo != null && itemInfo.isOpened() && itemInfo.getContents().size() > 0) {//文件夹已打开
				resetRecommendView();
			}
		}else{
			lastClickTime = System.currentTimeMillis();
			new Thread() {
				@Override
				public void run() {
					if (Gdx.cntx != null) {
						Context context = (Context) Gdx.cntx.getApplicationContext();
						LiveSdkHelper.registerGameFolderListener(context, (GameFolderListener) adCallback);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 创建应用推广的view
	 */
	protected void createRecommendView(XmlReader.Element root){
		// Anchor (0.5, 0.1) positions the strip by its horizontal centre and a point a tenth of
		// its height up. recommend_view_y is read without a default, and since the folder width
		// may still be 0 here, onSizeChanged re-applies the position.
		recommendView = new RecommendView(root,getUserFolderInfo());
		recommendView.setAnchorPoint(0.5f, 0.1f);
		recommendViewY =  root.getFloat("recommend_view_y");
		recommendView.setPosition(getWidth() / 2f, recommendViewY);
		// 添加到文件夹
		addChild(recommendView);
		
		recommendView.setItemClickListener(new RecommendView.ItemClickListener() {
			
			// Clicking a recommended app asks the SDK to add it to this folder by folder id, then
			// opens the gallery from the icon's world position and size.
			@Override
			public void onItemClick(RecommendIconView itemView) {
				RecommendItemInfo mInfo = (RecommendItemInfo) itemView.getItemInfo();
				
				if (Gdx.cntx != null) {
					Context context = (Context) Gdx.cntx.getActivityContext();
					LiveSdkHelper.addAppToFolder(context, getUserFolderInfo().id, mInfo.getAppInfo());
				}
				
				//显示轮滑
				float[] xy = { itemView.getX(), itemView.getY() };
				itemView.getParentNode().convertToWorldSpace(xy);
				showGallery(xy,itemView.getSize(),itemView.getItemInfo());
			}
		});
		// 默认不显示
		recommendView.setVisible(false);
	}

	/**
	 * 设置位置及大小信息
	 */
	@Override
	public void onSizeChanged(int width, int height) {
		// Keeps the strip at the folder's horizontal centre and theme y and the gallery at the
		// folder's centre, and relayouts both to the full folder size.
		super.onSizeChanged(width, height);
		if (recommendView != null){
			recommendView.setPosition(getWidth() / 2f, recommendViewY);
			recommendView.setSizeAndRelayout(width, height);
		}
		if(galleryView != null){
			galleryView.setPosition(getWidth()/2, getHeight()/2);
			galleryView.setSizeAndRelayout(width, height);
		}
	}

	/**
	 * Shows the gallery on the tapped item and animates it open from that point and size; the
	 * folder contents are hidden even when there is no gallery.
	 */
	protected void showGallery(float[] xy, Vector3 size,ItemInfo info) {
		if (galleryView != null) {
			galleryView.setVisible(true);
			galleryView.selectItem(info);
			galleryView.animateOpen(xy, size);
		}
		hideFolderContents();
	}
	
	/**
	 * Animates the gallery back to the strip icon whose package matches the gallery's current
	 * package, then hides the gallery and restores the folder contents.
	 */
	private void closeGallery(){
		if(galleryView != null){
			RecommendIconView itemView = null;
			String packageName = galleryView.getCurrentPackageName();
			itemView = recommendView.findItemByPackage(packageName);
			float[] xy = { itemView.getX(), itemView.getY() };
			itemView.getParentNode().convertToWorldSpace(xy);
			galleryView.animateClose(xy,itemView);
			galleryView.setVisible(false);
		}
		showFolderContents();
	}
	
	/**
	 * Hides the strip, grid, both titles and rocket; the grid also has touch disabled so its
	 * hidden cells take no touches.
	 */
	private void hideFolderContents(){
		if(recommendView != null){
			recommendView.setVisible(false);
		}
		if(cellLayout != null){
			cellLayout.setVisible(false);
			cellLayout.disableTouch();
		}
		if(titleLabel != null){
			titleLabel.setVisible(false);
		}
		if (landscapeTitleLabel != null) {
			landscapeTitleLabel.setVisible(false);
		}
		if(rocketSprite != null){
			rocketSprite.setVisible(false);
		}
	}
	
	/**
	 * Reverses hideFolderContents, but shows only the title that matches the current orientation.
	 */
	private void showFolderContents(){
		if(recommendView != null){
			recommendView.setVisible(true);
		}
		if(cellLayout != null){	
			cellLayout.setVisible(true);
			cellLayout.enableTouch();
		}
		int screenOrientation = ScreenOrientation.getScreenOrientation();
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT){
			if(titleLabel != null){
				titleLabel.setVisible(true);
			}
			if (landscapeTitleLabel != null) {
				landscapeTitleLabel.setVisible(false);
			}
		} else {
			if (landscapeTitleLabel != null) {
				landscapeTitleLabel.setVisible(true);
			}
			if(titleLabel != null){
				titleLabel.setVisible(false);
			}
		}
		if(rocketSprite != null){
			rocketSprite.setVisible(true);
		}
		
	}
	
	/**
	 * Gallery visibility is the only open-state flag; showGallery and closeGallery set it.
	 */
	private boolean isGalleryShowing(){
		return galleryView != null ? galleryView.isVisible() : false;
	}
	
	/**
	 * 创建轮滑view
	 */
	private void createGalleryView(XmlReader.Element root) {
		// Gallery item size comes from the theme, read without defaults; the gallery is anchored
		// and positioned at the folder's centre, added at z-order 1000 and hidden until
		// showGallery.
		float galleryItemWidth = root.getFloat("game_gallery_width");
		float galleryItemHeight = root.getFloat("game_gallery_height");
		galleryView = new GameFolderGallery(root, getWidth(), getHeight(), 
				galleryItemWidth,galleryItemHeight,getFolderIcon().getFolderCallback());
		galleryView.setAnchorPoint(0.5f,0.5f);
		galleryView.ignoreAnchorPointForPosition(false);
		galleryView.setPosition(getWidth()/2, getHeight()/2);
		addChild(galleryView,1000);
		galleryView.setVisible(false);
	}
	
	protected void bindGalleryItems(ArrayList<ItemInfo> infos){
		if(galleryView != null){
			galleryView.setItems(infos);
		}
	}
	
	protected void bindRecommendItems(ArrayList<ItemInfo> infos) {
		bindRecommendIcons(infos);
	}
	
	/**
	 * Replays the strip's open animation with no completion callback and then hides its items;
	 * used when a batch binds while the folder is open and when a debounced open skips the
	 * request.
	 */
	protected void resetRecommendView(){
		recommendView.playOpenAnimation((Runnable) null);
		recommendView.hideItems();
	}
	
	/**
	 * Replaces the strip's items: old ones are hidden, a view is built for each info through
	 * createIconView, and the back sprite gets X rotation 50 before the new list is set. Each info
	 * must yield a RecommendIconView, since the result is cast directly.
	 */
	public void bindRecommendIcons(ArrayList<ItemInfo> apps){
		Log.d("GameFolder", "onBindRecommendIcon()");
		recommendView.hideItems();
		ArrayList<RecommendIconView> itemViewList = new ArrayList<RecommendIconView>();
		for (ItemInfo item : apps) {
			RecommendIconView itemView = (RecommendIconView)createIconView(item);
			itemViewList.add(itemView);
		}
		recommendView.getBackSprite().setToRotationXVisual3D(50);
		recommendView.setRecommendItems(itemViewList);
	}
	
	
	/**
	 * Loads an ad's app image through the SDK with the activity context; success stores the bitmap
	 * and counts the item into its batch, while failure only logs and is not counted.
	 */
	protected void loadRecommendImage(final RecommendItemInfo info,
			AppData app, final RecommendBatch response) {
		Context context = (Context) Gdx.cntx.getActivityContext();
		LiveSdkHelper.loadApp(context, app,
				new ImageLoadListener() {
					@Override
					public void onFailed() {
						Log.d("jdoe", "loadBitmap error");
					}

					@Override
					public void onLoaded(Bitmap bitmap) {
						info.setIconBitmap(bitmap);
						response.addRecommendInfo(info);
					}
				});
	}
	/**
	 * A tap counts only when within the slop, off the title, on a cell registered in cellsById
	 * that has item info; it then picks the app to launch and, unless a click is already in
	 * progress, plays the configured click effect with the launch callback.
	 */
	@Override
	protected UIGestureAdapter createGestureAdapter() {
		return new UIGestureAdapter() {
            // Maximum difference on each axis between the event's stage position and the local
            // position passed to onTap: (100,200) and (110,215) pass, (100,200) and (125,200) do
            // not.
            float TAP_SLOP = 20f;

            @Override
            public void onTap(UIInputEvent event,float localX, float localY, int count, int button) {
                if(!isWithinTapSlop(event.getStageX(), event.getStageY(), localX, localY)){
                    return;
                }
                if (isTitleHit(event.getLocalX(), event.getLocalY())) {
                    return;
                }

                ItemNode node = findCellAt(event);
                if (node != null) {
                	 final ItemNode hsItemView = node;

                    final ItemInfo itemInfo = node.getItemInfo();
                    if (itemInfo == null) {
                        Log.d("AbsFolder", "onTap->info is null", new Throwable());
                        return ;
                    }

                    if (cellsById.containsKey(itemInfo.hashCode())) {
                        if (itemInfo instanceof ShortcutItemInfo) {
                            // App shortcuts are turned into ShortcutItemInfo with makeShortcut so
                            // the callback reads a single type from selectedAppInfo.
                            selectedAppInfo = (ShortcutItemInfo)itemInfo;
                        } else if (itemInfo instanceof AppShortcutInfo) {
                            final ShortcutItemInfo shortcut = ((AppShortcutInfo)itemInfo).makeShortcut();
                            selectedAppInfo = shortcut;
                        }

                        if (node instanceof ItemNode) {
                            //click callback
                            final Runnable callback = new Runnable() {
                                // Launch steps, each ending with clickInProgress cleared: a null
                                // intent stops; the LocalTheme action opens an SDK fragment and
                                // closes the folder; a shader_type extra (-1 when absent) that the
                                // shader settings accept stops there too. Otherwise an empty
                                // source bound is set if missing, the speed-up toast shows, the
                                // click is logged and the folder closes.
                                @Override
                                public void run() {
                                    Context context = null;
                                    if (Gdx.cntx != null) {
                                        context = (Context) Gdx.cntx.getActivityContext();
                                    }
                                    if (selectedAppInfo.intent == null) {
                                        clickInProgress = false;
                                        return;
                                    }
                                    if (selectedAppInfo.intent.getAction() != null && selectedAppInfo.intent.getAction().equals("com.lqlauncher.LocalTheme")) {
                                        if (context != null) {
                                            LiveSdkHelper.showFragment(context, 1, 2);
                                        }

                                        GameFolder.this.close(false);
                                        clickInProgress = false;
                                        return;
                                    }

                                    if (context != null) {
                                        int shaderThemeType = selectedAppInfo.intent.getIntExtra("shader_type", -1);
                                        if (ShaderThemeSettings.setShaderThemeTypeOffGlThread(context.getApplicationContext(), shaderThemeType)) {

                                            clickInProgress = false;
                                            return;
                                        }
                                    }
                                    if (selectedAppInfo.intent.getSourceBounds() == null) {
                                        Rect dst = new Rect(0, 0, 0, 0);
                                        selectedAppInfo.intent.setSourceBounds(dst);
                                    }
                                	
                                	showSpeedUpToast();
                                	
                                    logIconClick(selectedAppInfo, hsItemView);

                                    GameFolder.this.close(false);

                                    clickInProgress = false;
                                }
                            };

                            // clickInProgress blocks further taps until the callback clears it; it
                            // is set only when an application context exists, and without one the
                            // tap does nothing.
                            if (!clickInProgress) {
                                Context context = null;
                                if (Gdx.cntx != null) {
                                    context = (Context) Gdx.cntx.getApplicationContext();
                                }

                                if (context != null) {
                                    clickInProgress = true;
                                    // Effect type 5 plays a scale-fade effect in a container
                                    // placed on the drag layer at the cell's world position and
                                    // size, and runs the callback directly when there is no drag
                                    // layer; any other type is played by the cell itself.
                                    if (LauncherConfig.getFolderIconClickEffect(context) == 5) {
                                        UIDragLayer mDragLayer = null;
                                        if (folderIcon.getFolderCallback() != null) {
                                            mDragLayer = folderIcon.getFolderCallback().getDragLayer();
                                        }
                                        if (mDragLayer != null) {
                                            ScaleFadeClickEffect itemClickEffect;
                                            itemClickEffect = new ScaleFadeClickEffect();

                                            UINode clickEffectNodeContainer = new UINode();
                                            clickEffectNodeContainer.setSize(node.getSize());
                                            float[] xy = { node.getX(), node.getY() };
                                            node.getParentNode().convertToWorldSpace(xy);
                                            clickEffectNodeContainer.setPosition(xy[0], xy[1]);
                                            mDragLayer.addChild(clickEffectNodeContainer);
                                            itemClickEffect.playEffect(clickEffectNodeContainer, node, callback);
                                        } else {
                                            callback.run();
                                        }
                                    } else {
                                        node.playClickEffect(LauncherConfig.getFolderIconClickEffect(context), callback);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            private boolean isWithinTapSlop(float x2, float y2, float x, float y) {
                return Math.abs(x2 - x) < TAP_SLOP && Math.abs(y2 - y) < TAP_SLOP;
            }
        };
	}
	
}
