/*
 * Shows a delete target on the drop-target bar that is one third of the bar's width, with a
 * background, an icon in normal and focused forms and a text label, and removes whatever is
 * dropped onto it. A caller passes the config element and bar size to layoutPortrait or
 * layoutLandscape, which build or reuse the child sprites and stack the label and icon in the
 * middle. On a drop, the drag view is animated into the target, and only when that animation stops
 * is the item deleted from the launcher database, reported through LiveSdkHelper and reset. Game
 * folders are instead handed to the toolbar callback with a listener that deletes them once the
 * user confirms.
 */
package com.milarix.launcher.views.droptarget;

import android.content.Context;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.plugins.widget.LauncherWidgetInfo;
import com.milarix.launcherframework.views.plugins.widget.WidgetManager;
import com.milarix.launcher3.changhong.R;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseOutAction;
import com.milarix.uiengine.actions.interval.UIFadeToAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

public class DeleteDropTarget extends UINode
{
	private String backgroundImage;
	private String deleteNormalImage;
	private String deleteFocusImage;
	
	private float fontSize;
	private float landscapeFontSize;
	private float borderHeight;
	private float iconTextMargin;
	
	/**
	 * Stays null until the first loadConfig call and then doubles as a once-only flag, so later
	 * elements are ignored.
	 */
	private XmlReader.Element configElement = null;
	
	/**
	 * Image paths the current sprites were built from; a configured path that differs from these
	 * forces the sprite to be rebuilt.
	 */
	private String lastBackgroundImage = "";
	private String lastNormalImage = "";
	private String lastSelectedImage = "";
	
	private UISprite backgroundSprite;
	private UISprite normalSprite;
	private UISprite selectedSprite;
	private UITextLabelTTF label;
	
	private DropTargetBar toolbar;
	
	/**
	 * Bar size used by the last layout in each orientation; a later call with the same size only
	 * repositions the existing children.
	 */
	int portraitWidth;	int portraitHeight;
	int landscapeWidth;	int landscapeHeight;
	
	public DeleteDropTarget(DropTargetBar dropTargetBar) 
	{
		toolbar = dropTargetBar;
		// A width of -1 never equals a real bar width, so the first layout call in each
		// orientation takes the rebuild branch.
		portraitWidth = -1;
		portraitHeight = 1;
		landscapeWidth = -1;
		landscapeHeight = 1;
	}
	
	/**
	 * Keeps the children in step when the node is resized directly: the background stretches to
	 * the new width, and the icons and label are centred again.
	 */
	@Override
	public void setWidth(float width) 
	{
		super.setWidth(width);
		
		if(backgroundSprite != null) 
		{
			backgroundSprite.setWidth(width);
		}
		if(normalSprite != null) 
		{
			normalSprite.setX((width-normalSprite.getWidth())/2);
		}
		if(selectedSprite != null) 
		{
			selectedSprite.setX((width-selectedSprite.getWidth())/2);
		}
		if(label != null) 
		{
			label.setX(width / 2);
		}
	}
	
	/**
	 * Reads the attributes once, defaulting both font sizes to 52 and the border and icon-to-text
	 * margin to 12 when absent.
	 */
	private void loadConfig(XmlReader.Element element)
	{
		if(configElement == null)
		{
			configElement = element;
			backgroundImage = configElement.getAttribute("item_background", "");
			deleteNormalImage = configElement.getAttribute("delete_normal", "");
			deleteFocusImage = configElement.getAttribute("delete_focus", ""); 
			fontSize = configElement.getFloatAttribute("font_size", 52.0f);	
			landscapeFontSize = configElement.getFloatAttribute("landscape_font_size", 52.0f);	
			borderHeight = configElement.getFloatAttribute("border_height", 12.0f);
			iconTextMargin = configElement.getFloatAttribute("icon_text_margin", 12.0f);
		}		
	}
	
	/**
	 * The target is one third of the bar, so a 1080-wide bar gives a 360-wide node. Portrait and
	 * landscape use the same steps except for the font size.
	 */
	public void layoutPortrait(XmlReader.Element element, int width, int height) 
	{
		float nodeWidth = (float)width / 3;
		Context context = null;
		if(Gdx.cntx != null)
		{
			context = (Context) Gdx.cntx.getApplicationContext();
		}
		ResourceManager resManager = ResourceManager.getInstance();
		
		loadConfig(element);
		// Same size as the last portrait layout, so existing sprites are reused and only sizes,
		// font and positions are applied again.
		if (portraitWidth == width && portraitHeight == height)
		{
			if (backgroundSprite != null)
			{
				backgroundSprite.ignoreAnchorPointForPosition(true);
				backgroundSprite.setPosition(0, 0);		
				backgroundSprite.setSize(nodeWidth,  height);
			}
			
			if(label != null && label.getFontSize() != fontSize)
			{
				label.setFontSize(fontSize);
			}

			float textHeight = 0;
			if(label != null)
			{
				textHeight = label.getHeight();
			}
			
			float iconHeight = 0;
			if(normalSprite != null && selectedSprite != null)
			{
				iconHeight = Math.max(normalSprite.getHeight(), selectedSprite.getHeight());
			}
			// The label and icon block is centred in the height left after borderHeight is
			// removed, which makes the top gap borderHeight larger than the bottom gap. With
			// height 200, icon 80, text 40 and both margins 12: textY = (200-80-40-12-12)/2 = 28,
			// iconY = 28+40+12 = 80, top of icon 160, top gap 40.
			float textY = (height - iconHeight - textHeight - iconTextMargin - borderHeight) / 2;
			float iconY = textY + textHeight + iconTextMargin;
			
			if(normalSprite != null) 
			{
				normalSprite.setPosition((nodeWidth - normalSprite.getWidth())/2, 
						iconY);
			}
			if(selectedSprite != null) 
			{
				selectedSprite.setPosition((nodeWidth - selectedSprite.getWidth())/2, 
						iconY);
			}
			if(label != null)
			{
				label.setPosition(nodeWidth/2, textY);
			}
			
			setPosition(0, 0);
			
			setSize(nodeWidth, height);
			
			showNormal();

		} 
		else 
		{
			// The size is recorded before the try, so a failure here still leaves the next
			// same-size call on the reuse branch.
			portraitWidth = width;
			portraitHeight = height;
			try 
			{
				// Rebuilds the background only when its path changed or the sprite is missing or
				// disposed; the old sprite is detached and disposed before replacing it.
				if (!backgroundImage.equals(lastBackgroundImage)
						|| backgroundSprite == null || backgroundSprite.isDisposed()) 
				{
					lastBackgroundImage = backgroundImage;
					if (backgroundSprite != null) 
					{
						backgroundSprite.removeFromParent();
						backgroundSprite.dispose();
					}
					if (!backgroundImage.equals("")) 
					{
						Texture texture = resManager.getTexture(backgroundImage);
						if (texture != null) 
						{
							backgroundSprite = new UISprite(texture);
							backgroundSprite.ignoreAnchorPointForPosition(true);
							backgroundSprite.setPosition(0, 0);		
							backgroundSprite.setSize(nodeWidth,  height);
							// Z order -1 puts the background behind the icons and label.
							addChild(backgroundSprite, -1);
						}
					}
				}
				else
				{
					// Reached only when the sprite exists, is not disposed and its path is
					// unchanged, so only the size needs updating.
					backgroundSprite.setSize(nodeWidth,  height);
				}
				
				if(label == null)
				{
					String remove = "Remove";
					if(context != null)
					{
						// When Gdx.cntx is null the label keeps the fallback text.
						remove = context.getString(R.string.live_toolbar_delete);
					}
					
					label = new UITextLabelTTF(remove, fontSize);
					
					// Anchor y of 0 makes textY the bottom edge of the label.
					label.setAnchorPointY(0);
					addChild(label);
				}
				else
				{
					if(label.getFontSize() != fontSize)
					{
						label.setFontSize(fontSize);
					}
				}
				float textHeight = 0;
				if(label != null)
				{
					textHeight = label.getHeight();
				}
				
				// The icon sprites follow the same rebuild rule as the background. They ignore the
				// anchor point, so their position is their corner and x = (nodeWidth -
				// spriteWidth) / 2 centres them.
				if (!deleteNormalImage.equals(lastNormalImage) 
						|| normalSprite == null || normalSprite.isDisposed()) 
				{
					lastNormalImage = deleteNormalImage;
					if (normalSprite != null) 
					{
						normalSprite.removeFromParent();
						normalSprite.dispose();
					}
					if (!deleteNormalImage.equals("")) 
					{
						Texture normalTexture = resManager.getTexture(deleteNormalImage);
						if (normalTexture != null) 
						{
							normalSprite = new UISprite(normalTexture);
							normalSprite.ignoreAnchorPointForPosition(true);
							addChild(normalSprite);
						}
					}
				}
				if (!deleteFocusImage.equals(lastSelectedImage) 
						|| selectedSprite == null || selectedSprite.isDisposed()) 
				{
					lastSelectedImage = deleteFocusImage;
					if (selectedSprite != null) 
					{
						selectedSprite.removeFromParent();
						selectedSprite.dispose();
					}
					if (!deleteFocusImage.equals("")) 
					{
						Texture selectedTexture = resManager.getTexture(deleteFocusImage);
						if (selectedTexture != null) 
						{
							selectedSprite = new UISprite(selectedTexture);
							selectedSprite.ignoreAnchorPointForPosition(true);
							addChild(selectedSprite);
						}
					}
				}

				float iconHeight = 0;
				// Icon height counts only when both sprites exist; otherwise it is 0 and the label
				// alone is centred.
				if(normalSprite != null && selectedSprite != null)
				{
					iconHeight = Math.max(normalSprite.getHeight(), selectedSprite.getHeight());
				}
				float textY = (height - iconHeight - textHeight - iconTextMargin - borderHeight) / 2;
				float iconY = textY + textHeight + iconTextMargin;
				
				if(normalSprite != null) 
				{
					normalSprite.setPosition((nodeWidth - normalSprite.getWidth())/2, 
							iconY);
				}
				if(selectedSprite != null) 
				{
					selectedSprite.setPosition((nodeWidth - selectedSprite.getWidth())/2, 
							iconY);
				}
				if(label != null)
				{
					label.setPosition(nodeWidth/2, textY);
				}
				
				setPosition(0, 0);
				
				setSize(nodeWidth, height);
				
				// Each layout ends in the unfocused state.
				showNormal();
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Mirrors layoutPortrait but caches the landscape size and applies landscapeFontSize.
	 */
	public void layoutLandscape(XmlReader.Element element, int width, int height) 
	{
		float nodeWidth = (float)width / 3;
		Context context = null;
		if(Gdx.cntx != null)
		{
			context = (Context) Gdx.cntx.getApplicationContext();
		}
		ResourceManager resManager = ResourceManager.getInstance();
		
		loadConfig(element);
		if (landscapeWidth == width && landscapeHeight == height)
		{
			if (backgroundSprite != null)
			{
				backgroundSprite.ignoreAnchorPointForPosition(true);
				backgroundSprite.setPosition(0, 0);		
				backgroundSprite.setSize(nodeWidth,  height);
			}
			
			if(label != null && label.getFontSize() != landscapeFontSize)
			{
				label.setFontSize(landscapeFontSize);
			}

			float textHeight = 0;
			if(label != null)
			{
				textHeight = label.getHeight();
			}
			
			float iconHeight = 0;
			if(normalSprite != null && selectedSprite != null)
			{
				iconHeight = Math.max(normalSprite.getHeight(), selectedSprite.getHeight());
			}
			float textY = (height - iconHeight - textHeight - iconTextMargin - borderHeight) / 2;
			float iconY = textY + textHeight + iconTextMargin;
			
			if(normalSprite != null) 
			{
				normalSprite.setPosition((nodeWidth - normalSprite.getWidth())/2, 
						iconY);
			}
			if(selectedSprite != null) 
			{
				selectedSprite.setPosition((nodeWidth - selectedSprite.getWidth())/2, 
						iconY);
			}
			if(label != null)
			{
				label.setPosition(nodeWidth/2, textY);
			}
			
			setPosition(0, 0);
			
			setSize(nodeWidth, height);
			
			showNormal();

		} 
		else 
		{
			landscapeWidth = width;
			landscapeHeight = height;
			try 
			{
				if (!backgroundImage.equals(lastBackgroundImage)
						|| backgroundSprite == null
						|| backgroundSprite.isDisposed()) 
				{
					lastBackgroundImage = backgroundImage;
					if (backgroundSprite != null)
					{
						backgroundSprite.removeFromParent();
						backgroundSprite.dispose();
					}
					if (!backgroundImage.equals(""))
					{
						Texture texture = resManager.getTexture(backgroundImage);
						if (texture != null) 
						{
							backgroundSprite = new UISprite(texture);
							backgroundSprite.ignoreAnchorPointForPosition(true);
							backgroundSprite.setPosition(0, 0);		
							backgroundSprite.setSize(nodeWidth,  height);
							addChild(backgroundSprite, -1);
						}

					}
				}
				else
				{
					backgroundSprite.setSize(nodeWidth,  height);
				}
				if(label == null)
				{
					String remove = "Remove";
					if(context != null)
					{
						remove = context.getString(R.string.live_toolbar_delete);
					}
					
					label = new UITextLabelTTF(remove, landscapeFontSize);
					
					label.setAnchorPointY(0);
					addChild(label);
				}
				else
				{
					if(label.getFontSize() != landscapeFontSize)
					{
						label.setFontSize(landscapeFontSize);
					}
				}
				float textHeight = 0;
				if(label != null)
				{
					textHeight = label.getHeight();
				}
				
				if (!deleteNormalImage.equals(lastNormalImage) 
						|| normalSprite == null
						|| normalSprite.isDisposed())
				{
					lastNormalImage = deleteNormalImage;
					if (normalSprite != null)
					{
						normalSprite.removeFromParent();
						normalSprite.dispose();
					}
					if (!deleteNormalImage.equals(""))
					{
						Texture texture = resManager.getTexture(deleteNormalImage);
						if (texture != null)
						{
							normalSprite = new UISprite(texture);
							normalSprite.ignoreAnchorPointForPosition(true);
							addChild(normalSprite);
						}

					}
				}
				if (!deleteFocusImage.equals(lastSelectedImage)
						|| selectedSprite == null
						|| selectedSprite.isDisposed())
				{
					lastSelectedImage = deleteFocusImage;
					if (selectedSprite != null) 
					{
						selectedSprite.removeFromParent();
						selectedSprite.dispose();
					}
					if (!deleteFocusImage.equals(""))
					{
						Texture texture = resManager.getTexture(deleteFocusImage);
						if (texture != null)
						{
							selectedSprite = new UISprite(texture);
							selectedSprite.ignoreAnchorPointForPosition(true);
							addChild(selectedSprite);
						}

					}
				}

				float iconHeight = 0;
				if(normalSprite != null && selectedSprite != null)
				{
					iconHeight = Math.max(normalSprite.getHeight(), selectedSprite.getHeight());
				}
				float textY = (height - iconHeight - textHeight - iconTextMargin - borderHeight) / 2;
				float iconY = textY + textHeight + iconTextMargin;
				
				if(normalSprite != null) 
				{
					normalSprite.setPosition((nodeWidth - normalSprite.getWidth())/2, 
							iconY);
				}
				if(selectedSprite != null) 
				{
					selectedSprite.setPosition((nodeWidth - selectedSprite.getWidth())/2, 
							iconY);
				}
				if(label != null)
				{
					label.setPosition(nodeWidth/2, textY);
				}
				
				setPosition(0, 0);
				
				setSize(nodeWidth, height);

				showNormal();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// On failure the cached landscape size is cleared, so the next landscape call
				// rebuilds instead of reusing partial children.
				landscapeWidth = -1;
				landscapeHeight = -1;
			}  
		}
	}
	
	/**
	 * Both icon sprites must exist before this is called.
	 */
	public void showSelected() 
	{
		normalSprite.setVisible(false);
        selectedSprite.setVisible(true);
	}
	
	/**
	 * A sprite that has not been created is skipped.
	 */
	public void showNormal() 
	{
		if(normalSprite != null)
		{
			normalSprite.setVisible(true);
		}
		if(selectedSprite != null)
		{
			selectedSprite.setVisible(false);
		}
	}
	
	public void onDrop(UIDragObject d, String packageName) 
	{
		animateDropAndHandle(d,packageName);
	}
	
	/**
	 * Setting mDeferDragViewCleanup keeps the drag view alive while it animates. It moves toward
	 * the world-space point offset by half this node's size while scaling down, eased out at rate
	 * 2.5, and fades at the same time.
	 */
	private void animateDropAndHandle(final UIDragObject d,String packageName) 
	{
		d.mDeferDragViewCleanup = true;
		float[] from = getParentNode().convertToWorldSpace(getX(),getY());
		
		UIMoveToAction moveToAction = UIMoveToAction.obtain(0.258f, from[0] + getWidth() / 2.0f,
	            from[1] + getHeight() / 2.0f);
		UIScaleToAction scaleToAction = UIScaleToAction.obtain(0.258f, 0.1f);
		UIParallelAction parallelAction = UIParallelAction.obtain(moveToAction,scaleToAction);
		UIEaseOutAction easeOutAction = UIEaseOutAction.obtain(parallelAction, 2.5f);
		UIFadeToAction fadeToAction = UIFadeToAction.obtain(0.258f, 0.1f);
		UIParallelAction parallel2Action = UIParallelAction.obtain(easeOutAction,fadeToAction);
		parallel2Action.addListener( new UIAction.UIActionListener() 
		{
			
			@Override
			public void onActionUpdate(UIAction action, float delta) 
			{
			}
			
			@Override
			public void onActionStop(UIAction action) 
			{
				// The item is handled only after the animation stops, and cleanup is allowed again
				// afterwards.
				handleDroppedItem(d);
				d.mDeferDragViewCleanup = false;
			}
			
			@Override
			public void onActionStart(UIAction action) 
			{
			}
		});
		d.mDragView.runAction(parallel2Action);
	}
	
    /**
     * The branches are tried in order and at most one runs. When no context is available, database
     * deletion is skipped but the item is still reset.
     */
    private void handleDroppedItem(final UIDragObject d) 
    {
    	Context context = null;
    	if(Gdx.cntx != null)
        {
        	context = (Context) Gdx.cntx.getApplicationContext();
        }
    	
    	final ItemInfo item = (ItemInfo) d.mDragInfo;    
		if(item instanceof GameFolderInfo) {
			if(item instanceof GameFolderInfo) {
				final GameFolderInfo gameFolderInfo = (GameFolderInfo)item;
				// Waits 0.12 s, then continues on the UI thread. The database deletion for game
				// folders happens later, in GameFolderActionListener.onDeleteConfirmed.
				scheduleOnce(new UITimerTask() {

					@Override
					public void run(Object arg0, float arg1) {
						if(Gdx.cntx != null) {
							Gdx.cntx.runOnUIThreadSafely( new Runnable() {
								
								@Override
								public void run() {
									if(Gdx.cntx != null) {
					                	Context context = (Context) Gdx.cntx.getApplicationContext();
					                	if(context != null) {
					                		LiveSdkHelper.updateFolder(context, gameFolderInfo.id, 21);
					                	}
					                }
									if(toolbar !=  null
											&& toolbar.getCallback() != null
											&& toolbar.getCallback() instanceof EmptyDropTargetCallback) {
										EmptyDropTargetCallback emptyDropTargetCallback = (EmptyDropTargetCallback) toolbar.getCallback();
										emptyDropTargetCallback.onGameFolderDrop(gameFolderInfo, new GameFolderActionListener());
									}
								}
							});
						}
					}
				}, 0.12f);
			}
		} else if(toolbar.isAcceptedSource(d.mDragSource, item)) 
	    {
	    	
	    	if(context != null) 
	    	{
				LauncherModel.deleteItemFromDatabase(context, item);
	    	}
	    	
	    	item.reset();
	    } 
	    else if(toolbar.isShortcutDrag(d)) 
	    {
	    	if(context != null) 
	    	{
				LauncherModel.deleteItemFromDatabase(context, item);
	    	}
	    	
	    	if(d.mDragInfo instanceof DashItemInfo)
	    	{
	    		DashItemInfo dashItemInfo = (DashItemInfo)d.mDragInfo;
	    		
	    		if(context != null) 
		    	{
	    			LiveSdkHelper.reportResource(context, dashItemInfo.resId, dashItemInfo.packageName, 1);
		    		
		    		LauncherModel.deleteDashboardItemsForPackage(context, dashItemInfo.packageName);
		    	}
	    	}
	    	else if(d.mDragInfo instanceof DashFolderInfo)
	    	{
	    		DashFolderInfo dashItemFolderInfo = (DashFolderInfo)d.mDragInfo;
	    		
	    		if(context != null) 
		    	{
	    			LiveSdkHelper.performAppAction(context,  dashItemFolderInfo.getFolder().getId(), 2);
		    	}
	    	}
	        else if(context != null && d.mDragInfo instanceof ShortcutItemInfo)
	        {
	        	ShortcutItemInfo shortcutItem = (ShortcutItemInfo) d.mDragInfo;
	        	String uri = shortcutItem.intent.toUri(0);
	        	if(uri.contains("com.lqlauncher.LocalTheme")) 
	        	{
	        		LiveSdkHelper.reportAction(context, 0, "2007", "", 0, "");
	        	}
	        	else if(uri.contains("MustInstallActivity")) 
	        	{
	        		LiveSdkHelper.reportAction(context, 0, "1809", "", 0, "");
	        	}
	        	else if(uri.contains("StoreMainActivity")) 
	        	{
	        		LiveSdkHelper.reportAction(context, 0, "1112", "", 0, "");
	        	}
	        }
	    	item.reset();
	    }
	    else if(toolbar.isWorkspaceItemDrag(d)) 
	    {
	    	FolderInfo folder = (FolderInfo)item;
	    	if(toolbar.getCallback() != null) 
			{
				toolbar.getCallback().onWorkspaceItemChanged(folder);
			}
	    	
	    	if(context != null) 
			{
	    		LauncherModel.deleteItemFromDatabase(context, item);
	    		LauncherModel.deleteItemAndChildren(context, folder);
			}	
	    	item.reset();
	    }
	    else if(toolbar.isWidgetDrag(d)) 
	    {
	    	// Only app widget nodes are handled here. Other widget drags fall through with no
	    	// deletion and no reset.
	    	if(d.mDragNode instanceof AppWidgetNode) 
			{
	    		if(toolbar.getCallback() != null) 
				{
					// The database row is deleted only when a callback exists to remove the widget
					// node.
					toolbar.getCallback().onDragDropped((AppWidgetNode)d.mDragNode, (LauncherAppWidgetInfo)item);
					if(context != null) 
					{
						LauncherModel.deleteItemFromDatabase(context, item);
					}
				}
				item.reset();
			}
	    }
	    else if(d.mDragInfo instanceof LauncherWidgetInfo)
		{
			LauncherWidgetInfo info = (LauncherWidgetInfo)d.mDragInfo;
			WidgetManager.getInstance().removeWidgetInfo(info.widgetId);
			
			if(context != null) 
			{
				{
					LauncherConfig.setNatureEffectId(context, -1);
					LauncherModel.deleteItemFromDatabase(context, item);
				}	
			}		 
			item.reset();
		}
	}
    
    /**
     * Receives the folder dialog's events for a game folder dropped on the target. Delete, cancel
     * and close report to LiveSdkHelper with their own codes.
     */
    private class GameFolderActionListener implements FolderEventListener {

		@Override
		public void onDeleteConfirmed(Context context, final GameFolderInfo gameFolderInfo) {
			
			// The folder and its children are deleted on the caller's thread. Then the callback
			// update and reset are posted to the GL thread, with reset last so the callback still
			// sees the folder's fields.
			LauncherModel.deleteItemFromDatabase(context, gameFolderInfo);
    		LauncherModel.deleteItemAndChildren(context, gameFolderInfo);
        	
    		if(Gdx.cntx != null) {
    			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
    				
    				@Override
    				public void run() {
    					if(toolbar.getCallback() != null) 
						{
    						toolbar.getCallback().onWorkspaceItemChanged(gameFolderInfo);
						}
    					gameFolderInfo.reset();
    				}
    			});
    		}
		}

		@Override
		public void onDeleteClicked(Context context, GameFolderInfo folder) {

			LiveSdkHelper.updateFolder(context, folder.id, 22);
		
		}

		@Override
		public void onCancelClicked(Context context, GameFolderInfo folder) {
			
			LiveSdkHelper.updateFolder(context, folder.id, 23);
		
		}

		@Override
		public void onDialogClosed(Context context, GameFolderInfo folder) {
			
			LiveSdkHelper.updateFolder(context, folder.id, 24);
		
		}

	}
    
	/**
	 * Reloads the localized label text and falls back to "Remove" without a context. Does nothing
	 * until a layout call has created the label.
	 */
	public void updateLabel() 
	{
    	Context context = null; 
    	if(Gdx.cntx != null)
        {
        	context = (Context) Gdx.cntx.getApplicationContext();
        }
    	if(label != null) 
    	{
    		String remove = "Remove";
			if(context != null)
			{
				remove = context.getString(R.string.live_toolbar_delete);
			}
    		label.setString(remove);
    	}
    }
}
