/*
 * Abstract folder icon node. The constructor stores portrait and landscape metrics, sorts the
 * folder's contents, reads the shader theme, runs the orientation layout and registers for shader,
 * icon theme and text colour notifications. onReceive uses those notifications to recolour the
 * labels, reapply the shader or rebuild the preview sprite. Folder listener callbacks remove cell
 * nodes, which are keyed by item hash code, and destroy the folder when it becomes empty. Drops go
 * through acceptDrop and canAcceptItem, then onDrop and addItem into the UserFolderInfo. dispose
 * undoes every registration and releases the retained texture.
 */
package com.milarix.launcherframework.views.folder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.resources.textcolor.TextColorNotifier;
import com.milarix.launcherframework.shadertheme.IconShaderApplier;
import com.milarix.launcherframework.shadertheme.ShaderThemeNotifier;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * 文件夹视图的基类，所有Folder View的公共类
 */
public abstract class BaseFolderView extends ItemNode implements UserFolderInfo.FolderListener, FolderViewHost, UINotificationListener {

	/**
	 * Sort order for folder items. It is read by the constructor's sortContents call and set to
	 * null by dispose.
	 */
	protected Comparator<ItemInfo> comparator;

	/**
	 * Set by the constructor and returned by getFolderCallback. dispose sets it to null, so it is
	 * null after teardown.
	 */
	protected FolderCallback folderCallback;
	
	//record resource for texture
	private Texture texture = null;
	
    // 文件夹内容视图
	protected AbstractFolderView contents;
	
	// 文件夹背景
	protected FolderBackground background;
	
	// 文件夹标题
	protected String title;
	/**
	 * Recoloured by the text colour and icon theme notifications in onReceive. dispose disposes it
	 * only when it has no parent.
	 */
	protected UITextLabelTTF titleLabel;
	protected UITextLabelTTF secondaryTitleLabel;
	/**
	 * Folder icon sprite built by rebuildPreview and attached at z -1 by attachPreview. The shader
	 * theme is applied to it, and the FolderBackground mimics it after an icon theme change.
	 */
	protected UINode previewBackground;
	// 以item的hash code为键存放文件夹中的节点
	protected HashMap<Integer, UINode> cellNodes = new HashMap<Integer, UINode>(0);

	/**
	 * Guards cellNodes in onRemove and clearCells; hideCells iterates the map without taking it.
	 */
	protected Object lock = new Object();
	
	/**
	 * Stays -1 when no context could be read. rebuildPreview applies a shader only when the value
	 * is above -1.
	 */
	private int shaderThemeId = -1;
	
	/**
	 * The portrait values here and their landscape twins below come from the constructor
	 * arguments; rebuildPreview reads iconRect, iconTextHeight and their landscape equivalents.
	 */
	protected float textFontSize = 20F;
	protected float landscapeTextFontSize = 20F;
	protected int iconTextWidth;
	protected int iconTextHeight;
	protected int landscapeIconTextWidth;
	protected int landscapeIconTextHeight;
	protected IntRect iconRect;
	protected IntRect textRect;
	protected IntRect landscapeIconRect;
	protected IntRect landscapeTextRect;
	protected CustomTrueTypeFont fontFactory;
	// 文件夹的信息
	protected UserFolderInfo itemInfo2;

	/** shader effect */
    private IconShaderApplier shaderEffect;
    
    /**
     * Returns the contents view, which is null until a subclass creates it and again after
     * dispose.
     */
    @Override
    public FolderView getFolderView() {
    	return getContents();
    }
    
	/**
	 * Each p* argument fills the matching portrait field and each *Landscape argument fills its
	 * landscape twin; pItemInfoIconNameRect becomes iconRect and pItemIconNameRect becomes
	 * textRect.
	 */
	public BaseFolderView(FolderCallback folderCallback, UserFolderInfo info, 
			int cellWidth, int cellHeight, int pXItemInfoIconWidth,
			int pYItemInfoIconHeight, IntRect pItemInfoIconNameRect,
			IntRect pItemIconNameRect, float pTextSize, int pXItemInfoIconWidthLandscape,
			int pYItemInfoIconHeightLandscape, IntRect pItemInfoIconNameRectLandscape, IntRect pItemIconNameRectLandscape,
			float pTextLandscapeSize, CustomTrueTypeFont fontFactory) {

		super(info);

        this.folderCallback = folderCallback;
        this.itemInfo2 = info;

        // createComparator is abstract and runs here before the subclass constructor body. Its
        // return value is only tested for null, and sortContents is passed the comparator field
        // instead.
        if ((createComparator() != null) && (itemInfo2 != null)) {
        	info.sortContents(comparator);
        }
        this.iconTextWidth = pXItemInfoIconWidth;
        this.iconTextHeight = pYItemInfoIconHeight;
        this.landscapeIconTextWidth = pXItemInfoIconWidthLandscape;
        this.landscapeIconTextHeight = pYItemInfoIconHeightLandscape;
        
        this.iconRect = pItemInfoIconNameRect;
        this.textRect = pItemIconNameRect;
        this.landscapeIconRect = pItemInfoIconNameRectLandscape;
        this.landscapeTextRect = pItemIconNameRectLandscape;
        this.fontFactory = fontFactory;
        this.textFontSize = pTextSize;
        this.landscapeTextFontSize = pTextLandscapeSize;
        
		// The node size is set before applyLayout, so the layout methods already see the cell
		// width and height.
		setSize(cellWidth, cellHeight);

		shaderEffect = new IconShaderApplier();
		
		// shaderThemeId keeps its initial -1 when either Gdx.cntx or its application context is
		// missing.
		if (Gdx.cntx != null) {
			Context context = (Context)Gdx.cntx.getApplicationContext();
			if (context != null) {
				shaderThemeId = ShaderThemeSettings.getShaderThemeType(context); 
			}
		}
		
		// 注册着色主题变化的通知
		ShaderThemeNotifier.addShaderThemeObserver(this, this, null);
        
		// These sizes are used only when Gdx.graphics is null.
		int w = 480;
		int h = 800;
		if (Gdx.graphics != null) {
			w = Gdx.graphics.getWidth();
			h = Gdx.graphics.getHeight();
		}

		// applyLayout calls the abstract layoutPortrait or layoutLandscape while the subclass's
		// own field initialisers have not yet run.
		applyLayout(w, h);

		// 注册icon主题切换的通知
        ThemeChangeNotifier.addIconThemeObserver(this, this, null);
        // All three observer registrations are matched by removals at the end of dispose.
        TextColorNotifier.addTextColorObserver(this, this, null);
	}

	/**
	 * Returns the texture ResourceManager caches under the key when there is one. Otherwise it
	 * loads the bitmap, decorates it through IconManager and creates the texture under that same
	 * key, so later calls hit the cache. It returns null when no bitmap comes back.
	 */
	public Texture getFolderIcon() {
		ResourceManager rm = ResourceManager.getInstance();
		if (rm.hasTexture("theme_folder_icon")) {
			return rm.getTexture("theme_folder_icon");
		}

		IconManager iconManager = IconManager.getInstance();

        Bitmap bm = rm.loadIcon("theme_folder_icon").bitmap;
        if (bm != null) {
            bm = iconManager.decorateIcon(bm);
        }

        Texture extra = null;
        if (bm != null) {
            extra = rm.createTexture("theme_folder_icon", bm);
        }
		
		return extra;
	}

	@Override
	public void onTitleChanged(CharSequence title) {		
	}

	@Override
	public void onAdd(ItemInfo item) {
	}

	// ---------------------------------------------------------------------
	// Implemented from IFolderListener
	// ---------------------------------------------------------------------
	@Override
	public void onRemove(ItemInfo item) {
	    // Lookup uses item.hashCode(), so an item's hash must not change between being added and
	    // being removed; an unknown item leaves the map unchanged.
	    synchronized (lock) {
    		// 根据hash code移除对应的field
	    	int id = item.hashCode();
	    	UINode node = cellNodes.remove(id);
	    	if (node != null) {
	    		// Running actions are stopped before the node is detached and disposed.
	    		node.stopAllActions();
	    		node.removeFromParent();
	    		node.dispose();
	    	}
	    }
	}

	/**
	 * Runs after folder contents change. For example, removing the last of one item leaves size 0,
	 * so the folder row is deleted and the view destroyed; with items left, or a null info, only
	 * animateFolder(anim) runs.
	 */
	@Override
	public void onItemsChanged(boolean anim) {
		Context context = null;
		if (Gdx.cntx != null) {
			context = (Context)Gdx.cntx.getApplicationContext();
		}
		
		// 文件夹为空时从数据库删除并销毁文件夹
		UserFolderInfo info = (UserFolderInfo)getItemInfo();
		if (info != null && info.getContents().size() == 0) {
			if (context != null) {
				LauncherModel.deleteItemFromDatabase(context, info);
			}
			// Runs even without a context, in which case the view is disposed but the database row
			// is not deleted.
			onDestroy();
		} else {
			// 否则进行文件夹动画
			animateFolder(anim);
		}
	}

	public void onFolderClosed() {
	}

	public void onHide() {
		
	}

	/**
	 * Animate the folder.
	 */
	protected void openFolder(boolean opened) {
		// Delegates to the subclass animation with the opened flag.
		animateFolder(opened);
	}

	@Override
	public void onDestroy() {
		dispose();
	}

	// 接收主题改变通知
	@Override
	public void onReceive(Object object) {
		// There are three branches keyed on the notification string. Any other object, including
		// null, is handled as an icon theme change.
		IconManager manager = IconManager.getInstance();
		if ("icon_text_color_change".equals(object)) {
			if (titleLabel != null) {
				titleLabel.setFontFillColor(Color.valueOf(manager.getTextColor()));
			}
			if (secondaryTitleLabel != null) {
				secondaryTitleLabel.setFontFillColor(Color.valueOf(manager.getTextColor()));
			}
			// 刷新文件夹内标题
			if (contents != null) {
				contents.refreshTitleStyle();
			}
			
		} else if ("shader_theme_changed".equals(object)) {
			if (Gdx.cntx != null) {
				Context context = (Context)Gdx.cntx.getApplicationContext();
				if (context != null) {
					shaderThemeId = ShaderThemeSettings.getShaderThemeType(context);
				}
				
				// The texture is re-fetched and retained only when none is held or its GL handle
				// is no longer positive; that retain is balanced by the release in dispose or
				// rebuildPreview. Unlike rebuildPreview, this branch applies the shader without
				// checking shaderThemeId > -1.
				if (previewBackground != null
						&& previewBackground instanceof UISprite) {

					// 已被销毁
					if (texture == null || texture.getTextureObjectHandle() <= 0) {
						// 重新得到texture
						texture = ((UISprite)previewBackground).getTexture();
						// 纹理资源加1
						if (texture instanceof UITexture) {
							((UITexture)texture).retain();
						}
					}
					
					if (shaderEffect != null) {
						shaderEffect.applyShaderTheme(shaderThemeId, this, (UISprite)previewBackground, texture, true);
					}
				}
			}
		} else {

			// 更换主题
			rebuildPreview();
			attachPreview();
			
			// 更新标题颜色和字体
			if (titleLabel != null) {
				String fontOldName = titleLabel.getFontName();
				String fontNewName = manager.getTextStyle();  

				// setFontFillColor gets true only when the font name is unchanged; when it
				// differs, setFontName follows.
				boolean fontNeedChange = !fontOldName.equals(fontNewName);
				titleLabel.setFontFillColor(Color.valueOf(manager.getTextColor()), !fontNeedChange);
				if(fontNeedChange){
					titleLabel.setFontName(fontNewName);
				}

			}
			
			if (secondaryTitleLabel != null) {
				String fontOldName = secondaryTitleLabel.getFontName();
				String fontNewName = manager.getTextStyle();  

				boolean fontNeedChange = !fontOldName.equals(fontNewName);
				secondaryTitleLabel.setFontFillColor(Color.valueOf(manager.getTextColor()), !fontNeedChange);
				if(fontNeedChange){
					secondaryTitleLabel.setFontName(fontNewName);
				}

			}
			
			// 文件夹背景换主题
			if (background != null) {
				// setTarget makes the background mimic the new preview sprite and clears
				// ownsChild, so background.release later will not dispose the preview.
				background.setTarget(this, previewBackground);
			}
			
			// 刷新文件夹内标题
			if (contents != null) {
				contents.refreshTitleStyle();
			}
		}
	}
	
	/**
	 * unregister listener
	 */
	protected void unregisterListeners() {
		// Removes both this view and its contents from the folder's listeners, so no folder
		// callbacks reach them during or after teardown.
		if (getItemInfo() != null) {
			
			((UserFolderInfo)getItemInfo()).removeListener(this);
			if (contents != null) {
				((UserFolderInfo)getItemInfo()).removeListener(contents);
			}
		}
	}

	/**
	 * Return the custom font factory
	 * @return The factory, or null
	 */
	protected CustomTrueTypeFont getFontFactory() {
		return fontFactory;
	}
	
	/**
	 * Listeners are removed first, then cells, then this node from its layout. Labels and the
	 * preview are disposed here only when they already lack a parent; attached ones are left to
	 * the node tree.
	 */
	@Override
	public void dispose() {
		// unregister listener
		unregisterListeners();
		
		clearCells();

		// 移除自身
		UICellLayout layout = getCellLayout(this);
		// getCellLayout gives null when the grandparent is missing or is not a DashCellLayout;
		// this node is then simply detached from its parent.
		if (layout != null) {
			layout.removeView(this);
		} else {
			removeFromParent();
		}
		
		if (titleLabel != null && !titleLabel.isDisposed()) {
			if (titleLabel.getParentNode() == null) {
				titleLabel.removeFromParent();			
				titleLabel.dispose();
				titleLabel = null;
			}
		}
		
		if (secondaryTitleLabel != null && !secondaryTitleLabel.isDisposed()) {
			if (secondaryTitleLabel.getParentNode() == null) {
				secondaryTitleLabel.removeFromParent();			
				secondaryTitleLabel.dispose();
				secondaryTitleLabel = null;
			}
		}
		
		if (previewBackground != null && !previewBackground.isDisposed()) {
			if (previewBackground.getParentNode() == null) {
				previewBackground.removeFromParent();			
				previewBackground.dispose();
				previewBackground = null;
			}
		}
		
		if (contents != null) {
			contents.removeFromParent();
			contents.dispose();
			contents = null;
		}
		
		if (background != null) {
			// release disposes the background node only when the background created it itself.
			background.release();
			background = null;
		}

		folderCallback = null;
		comparator = null;

		if (shaderEffect != null) {
			shaderEffect.clearShaderFilters();
			shaderEffect = null;
		}

		// Drops the single retain taken in onReceive or rebuildPreview.
		if (texture != null && texture instanceof UITexture) {
			((UITexture)texture).release();
		}
		texture = null;
		
		ShaderThemeNotifier.removeShaderThemeObserver(this);
		ThemeChangeNotifier.removeIconThemeObserver(this);
		TextColorNotifier.removeTextColorObserver(this);
		
		super.dispose();
	}
	
	/**
	 * apply layout for screen width and height (portrait or landscape)
	 * 适配布局
	 * @param width The screen width
	 * @param height The screen height
	 */
	protected void applyLayout(int width, int height) {
		// Any orientation other than portrait or landscape runs neither layout method.
		int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait(width, height);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape(width, height);
		}
	}
	
	/**
	 * Rebuild the preview image
	 */
	protected void rebuildPreview() {
		// The old sprite is kept until the replacement exists and is disposed at the end. When
		// getFolderIcon returns null, previewBackground stays null.
		UINode old = previewBackground;
		previewBackground = null;
		
	        Texture extra = getFolderIcon();

	        boolean portrait = ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
	        if (extra != null) {
	        	float px = 0;
	        	float py = 0;
	        	float fi = 0;
	        	float fj = 0;
	        	if (portrait) {
	        		px = iconRect.x;
	        		// For example, with iconRect.y 10, iconRect.height 96 and iconTextHeight 150,
	        		// py is 10 + 150 - 96 = 64.
	        		py = iconRect.y + iconTextHeight - iconRect.height;
	        		fi = iconRect.width;
	        		fj = iconRect.height;
	        	} else {
	        		px = landscapeIconRect.x;
	        		py = landscapeIconRect.y + landscapeIconTextHeight - landscapeIconRect.height;
	        		fi = landscapeIconRect.width;
	        		fj = landscapeIconRect.height;
	        	}
	        	// The filter is set on the texture object that getFolderIcon returns, which
	        	// ResourceManager also caches under the folder icon key.
	        	previewBackground = new UISprite(extra);
	        	
	        	((UISprite)previewBackground).getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	        	
	        	previewBackground.setSize(fi, fj);
	        	previewBackground.ignoreAnchorPointForPosition(true);
	        	previewBackground.setPosition(px, py);
	        }
	    	
	    	Context context = (Context)Gdx.cntx.getApplicationContext();
			if (context != null) {
				shaderThemeId = ShaderThemeSettings.getShaderThemeType(context); 
			} else {
				// 没有context
				shaderThemeId = -1;
			}
			
	    	// A theme id above -1 reuses or re-retains the texture and applies the shader;
	    	// otherwise the held retain is released and the field set to null.
	    	if (shaderThemeId > -1) {
				if (previewBackground != null
						&& previewBackground instanceof UISprite) {

					// 已被销毁
					if (texture == null || texture.getTextureObjectHandle() <= 0) {
						// 重新得到texture
						texture = ((UISprite)previewBackground).getTexture();
						// 纹理资源加1
						if (texture instanceof UITexture) {
							((UITexture)texture).retain();
						}
					}
					
					if (shaderEffect != null) {
						shaderEffect.applyShaderTheme(shaderThemeId, this, (UISprite)previewBackground, texture, true);
					}
				}
	    	} else {
	    		// 空主题，释放纹理
	    		if (texture != null && texture instanceof UITexture) {
	    			((UITexture)texture).release();
	    		}
	    		texture = null;
	    	}
	    	
		if (old != null) {
			old.removeFromParent();
			old.dispose();
		}
	}
	
	/**
	 * attach preview
	 */
	protected void attachPreview() {
		// The parent check stops a repeat call from adding the sprite twice; z -1 places it below
		// the other children.
		if (previewBackground != null) {
	        if (previewBackground.getParentNode() == null) {
	        	addChild(previewBackground, -1);
	        }
		}
	}

	/**
	 * Create the cell for an item; only item types 0 and 1 backed by a
	 * shortcut or app shortcut get a cell.
	 */
	protected AppIconView createCell(ItemInfo info, float x, float y, float width, float height) {
		AppIconView cell;
		// Type 0 or 1 items that are neither ShortcutItemInfo nor AppShortcutInfo fall through to
		// default and yield null.
		switch (info.itemType) {
			case 0:
			case 1:
				if (info instanceof ShortcutItemInfo) {
					cell = new AppIconView(info);
					break;
				}
				if (info instanceof AppShortcutInfo) {
					cell = new AppIconView(info);
					break;
				}
			default:
				cell = null;
				break;
		}
		return cell;
	}
	
	/**
	 * hide cells to show folder's background
	 */
	public void hideCells() {
		// Only hides the nodes; they stay in cellNodes and in the tree. This method does not take
		// lock.
		Collection<UINode> set = cellNodes.values();
		Iterator<UINode> it = set.iterator();

		while (it.hasNext()) {
			UINode node = it.next();
			node.setVisible(false);
		}
	}

    /**
	 * clear all cell
	 */
	public void clearCells() {
		// Every node is detached and disposed while the map is only read, and it is emptied by a
		// single clear afterwards, so the iteration never sees a change to the map.
		synchronized (lock) {
    		Collection<UINode> set = cellNodes.values();
    		Iterator<UINode> it = set.iterator();

    		while (it.hasNext()) {
    			UINode node = it.next();
    			node.removeFromParent();
    			node.dispose();
    		}

    		cellNodes.clear();
        }
    }
	
    /**
     * Get the cell layout holding the given node, or null
     */
    protected DashCellLayout getCellLayout(UICellView node) {
    	DashCellLayout layout = null;
    	try {
    		// Assumes the layout sits two levels up. A missing parent raises NullPointerException
    		// and another type raises ClassCastException; both are logged and give null.
    		layout = (DashCellLayout)node.getParentNode().getParentNode();
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    		layout = null;
    	} catch (Exception e1) {
    		e1.printStackTrace();
    		layout = null;
    	}
    	
    	return layout;
    }
    
    public void onCellMoved(UINode cell) {
    	if (contents != null) {
    		// Forwards the moved cell to the contents view and does nothing when no contents exist
    		// yet.
    		contents.removeItemFromFolder(cell);
    	}
    	return;		
    }
    
	/**
	 * Called by onItemsChanged with its anim flag and by openFolder with its opened flag.
	 */
	protected abstract void animateFolder(boolean opened);

	/**
	 * create comparator
	 */
	protected abstract Comparator<ItemInfo> createComparator();

    /** Layout when in portrait
	 * @param width The screen width
	 * @param height The screen height
	 */
	protected abstract void layoutPortrait(int width, int height);

    /** Layout when in landscape
     * @param width The screen width
     * @param height The screen height
     */
	protected abstract void layoutLandscape(int width, int height);

	/**
	 * Add an actor to the folder
	 * @param cellNode The actor to add
	 * @param info The ItemInfo for the node
	 */
    public abstract void addCell(UINode cellNode, ItemInfo info, int animate);
    
    public abstract void setupLayout(boolean portrait, int width, int height, int centerLeft, int centerTop, 
    		IntRect iconRect, IntRect textRect, CustomTrueTypeFont fontFactory, float textFontSize);
    
    /**
	 * 是否接收元素的拖拽
	 */
	public boolean acceptDrop(Object itemInfo) {
		// A non-ItemInfo argument makes this cast throw ClassCastException.
		ItemInfo info = (ItemInfo)itemInfo;
		
		return canAcceptItem(info);
	}
	
	/**
	 * whether the drag object can be added into this folder view.
	 */
	protected boolean canAcceptItem(ItemInfo dragInfo) {
		// For example, dragging the folder's own info returns false, as does any drop while the
		// folder is open or while the contents view allows dragging.
		int type = dragInfo.itemType;
		UserFolderInfo info = getFolderInfo();
		
		// 仅接受类型为0或1的条目
		return (type == 0
				|| type == 1)
						&& (contents != null && !contents.isDragEnabled())
						&& dragInfo != info
						&& (!info.isOpened());
	}

    /**
     * add item into the folder
     */
    public void addItem(ItemInfo dragInfo, boolean notify, boolean anim) {
    	// Sorts with a fresh createComparator() result rather than the comparator field.
    	getFolderInfo().addItemSorted(dragInfo, createComparator(), notify, anim);
    }
    
	/**
	 * 拖拽进入时的处理
	 */
	public void onDragEnter(Object dragInfo) {
	}

	/**
	 * 拖拽出去后的处理
	 */
	public void onDragExit(Object dragInfo) {
	}
	
    /**
     * the item is dropped to this folder, add it into the folder.
     *
     * @param dragView The drag object
     */
    public void onDrop(UIDragObject dragView) {
    	// 不能是正在动画，拖拽且未放下的
    	if (!getContents().isDragPending()) {
    		// An AppShortcutInfo is converted through makeShortcut(). Any other drag info must
    		// already be a ShortcutItemInfo or the cast fails.
    		ShortcutItemInfo item = null;
    		// Nothing is added while the contents view has a drag pending.
    		if (dragView.mDragInfo instanceof AppShortcutInfo) {
    			item = ((AppShortcutInfo)dragView.mDragInfo).makeShortcut();
    		} else {
    			item = (ShortcutItemInfo)dragView.mDragInfo;
    		}

    		// Grid coordinates from the drag source are set to -1 before the item is added in
    		// sorted order with notification and animation.
    		item.cellX = -1;
    		item.cellY = -1;

    		addItem(item, true, true);
    	}
    }

	/**
	 * get folder info.
	 */
	public UserFolderInfo getFolderInfo() {
		// Returns this node's item info cast to UserFolderInfo.
		return (UserFolderInfo)getItemInfo();
	}

	/**
	 * get the content view.
	 */
	public AbstractFolderView getContents() {
		return contents;
	}

	/**
	 * get the callback handle
	 */
	public FolderCallback getFolderCallback() {
		return folderCallback;
	}
}
