/*
 * Shows a row of recommended app icons on a 3D board along the folder's bottom. The constructor
 * reads the height, margins and offset from XML attributes and builds the board. setRecommendItems
 * swaps in new icon views, lays them out hidden, and disposes old views that are not reused.
 * playOpenAnimation swings the board up with an elastic ease and fades the icons in. Clicks are
 * sent to the ItemClickListener.
 */
package com.milarix.launcher.views.gamefolder;

import com.badlogic.gdx.graphics.GL20;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseElasticOutAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIRotateXToAction;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite3D;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;
import java.util.Iterator;

public class RecommendView extends UIView {
	
	
	/**
	 * Receives the icon view that was tapped.
	 */
	public interface ItemClickListener{
		public void onItemClick(RecommendIconView icon);
	}
	
	protected ArrayList<RecommendIconView> recommendItems;
	private int leftMargin;
	private int rightMargin;
	private int bottomOffset;
	private float backHeight;
	protected UISprite3D backSprite;
	private ItemClickListener itemClickListener;
	
	public RecommendView( XmlReader.Element attrs,UserFolderInfo folderInfo ) {
		//需要接受事件
		enableTouch();
		setAnchorPoint(0.5f, 0.5f);
		ignoreAnchorPointForPosition(false);
		attrs.getFloat("recommend_width");
		float height = attrs.getFloat("recommend_height");
		leftMargin = attrs.getInt("recommend_left_margin");
		rightMargin = attrs.getInt("recommend_right_margin");
		bottomOffset = attrs.getInt("recommend_bottom_offset");
		
		// The height comes from the attribute, while the width stays at the view's current width.
		setSize( getWidth() , height );
		
		// The board is built after setSize, so its centred position uses this size.
		initBackSprite(attrs);
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void dispose() {
		// Live items are stopped, detached and disposed before the list is dropped.
		if( recommendItems != null ){
    		for (RecommendIconView RecommendIconView : recommendItems) {
    			if( !RecommendIconView.isDisposed()){
    				RecommendIconView.stopAllActions();
    				RecommendIconView.removeFromParent();
    				RecommendIconView.dispose();
    			}
    		}
    		recommendItems.clear();
		}
		recommendItems = null;
		super.dispose();
	}
	
	public void setSizeAndRelayout( int width , int height ){
		// Only the width is applied, and the board and its items are re-centred horizontally.
		setSize( width , getHeight() );
		if( backSprite != null )
			backSprite.setPosition( getWidth()/2f, backSprite.getHeight()/2f);
		if( backSprite != null && recommendItems != null && recommendItems.size() > 0 ){
			// Example: board width 600, margins 50 each and 4 items give 125 per slot; in an
			// 800-wide view the first centre is 100 + 50 + 62.5 = 212.5, then +125 for each slot.
			float itemWidth = (backSprite.getWidth() - leftMargin - rightMargin)/recommendItems.size();
			for (int i= 0;i<recommendItems.size();i++) {
				RecommendIconView itemView = recommendItems.get(i);
				float xPos = (getWidth() - backSprite.getWidth())/2f + leftMargin + itemWidth/2f + i * itemWidth;
				itemView.setPosition( xPos, bottomOffset + itemView.getHeight()/2f);
			}
		}
	}
	
	public void setRecommendItems( ArrayList<RecommendIconView> items ){
		// The old list is kept until after layout. removeAll takes out any view that is also in
		// the new list, so only views that were dropped get disposed.
		ArrayList<RecommendIconView> outOfdateRecommendItemViews = recommendItems;
		recommendItems  = items;
		layoutItems();
		if(outOfdateRecommendItemViews != null){
		    outOfdateRecommendItemViews.removeAll(recommendItems);
		    for (RecommendIconView recommendItemView : outOfdateRecommendItemViews) {
                if( !recommendItemView.isDisposed()){
                    recommendItemView.stopAllActions();
                    recommendItemView.removeFromParent();
                    recommendItemView.dispose();
                }
            }
		    outOfdateRecommendItemViews.clear();
		}
	}
	
	private void initBackSprite(XmlReader.Element attrs){
		// The board mesh comes from an internal asset, and its texture from ResourceManager.
		FileHandle bodyFileHandle = Gdx.files.internal("venus/game_folder_bottom.objb");
		
		Texture texture = ResourceManager.getInstance().getOrLoadTexture("game_folder_bottom");
		
		float width  = attrs.getFloat(GameFolderKeys.BottomBoardKeys.widthKey);
		float height = attrs.getFloat(GameFolderKeys.BottomBoardKeys.heightKey);
		float depth  = attrs.getFloat(GameFolderKeys.BottomBoardKeys.depthKey);
		// Stored so that layoutItems can push each item back by a third of the board height.
		this.backHeight = height;
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		backSprite= new UISprite3D(width, height, depth 
				,bodyFileHandle
				,texture
				,true);
		
		backSprite.setOpacityModifyRGB(false);
		backSprite.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// Starts at 90° about X, the same angle the open animation ends on.
		backSprite.rotateXVisual3D(90);
		// Centred horizontally, with its centre half its height up, so its bottom edge sits at
		// y=0.
		backSprite.setPosition( getWidth()/2f, backSprite.getHeight()/2f);
		addChild(backSprite);
	}
	
	/**
	 * Lays the recommend items out on the board and keeps them hidden until shown.
	 */
	protected void layoutItems( ) {
  		
  		// A null or empty list lays nothing out.
  		if(recommendItems != null && recommendItems.size() > 0){
  			float totalWidth = backSprite.getWidth() - leftMargin - rightMargin;
  			final float itemWidth = totalWidth/recommendItems.size();
  			
  			for (int i= 0;i<recommendItems.size();i++) {
  				final RecommendIconView itemView = recommendItems.get(i);
				// Each click listener captures its own itemView, so taps report the right icon.
				itemView.setOnClickListener(new UIClickAdapter() {
					
					@Override
					public void onClick(UIView listener, UIInputEvent e) {
						if(itemClickListener !=null){
							itemClickListener.onItemClick(itemView);
						}
					}
				});
  				itemView.ignoreAnchorPointForPosition(false);
  				float xPos = (getWidth() - backSprite.getWidth())/2f + leftMargin + itemWidth/2f + i * itemWidth;
				itemView.setPosition( xPos, bottomOffset + itemView.getHeight()/2f);
				itemView.setZ( -backHeight/3f );
				// Detaching first keeps a reused view from being added a second time.
				itemView.removeFromParent( );
				addChild( itemView );
				// Items stay hidden until fadeInItems or the open animation shows them.
				itemView.setVisible(false);
			}
		}
    }
	
	public void fadeInItems(){
		if(recommendItems != null){
			for (final RecommendIconView itemView : recommendItems) {
				itemView.setVisible(true);
				// Each item fades in over 0.3 s, and its listener forces full opacity when the
				// fade stops.
				UIFadeInAction fadeIn = UIFadeInAction.obtain(0.3f);
				fadeIn.addListener(new UIAction.UIActionAdapter() {
					
					@Override
					public void onActionStop(UIAction source) {
						itemView.setOpacity(1);
					}
				});
				itemView.stopAllActions();
				itemView.runAction(fadeIn);
			}
		}
	}
	
	public void playOpenAnimation(final Runnable animationComplte){
		if(backSprite != null ){
			setVisible(true);
			// Swings the board about X from 50° to 90° over 1 s, eased elastically.
			UIRotateXToAction rotateTo = UIRotateXToAction.obtain(1.0f, 50, 90);
			UIEaseElasticOutAction easeElasticOut = UIEaseElasticOutAction.obtain(rotateTo);
			easeElasticOut.addListener(new UIAction.UIActionAdapter() {
				
				@Override
				public void onActionStart(UIAction source) {
					super.onActionStart(source);
					if(Gdx.cntx != null){
						// The items start fading in on the GL thread once the swing begins, unless
						// this view has been disposed by then.
						Gdx.cntx.runOnGLThreadSafely(new Runnable() {
							@Override
							public void run() {
								if(!RecommendView.this.isDisposed()){
									fadeInItems();
								}
							}
						});
					}
				}
				@Override
				public void onActionStop(UIAction source) {
					// The transform is cleared and 90° applied again, so the board ends flat
					// wherever the elastic ease left it.
					backSprite.disableTransformVisual3D();
					backSprite.rotateXVisual3D(90);
					if(animationComplte != null)
						animationComplte.run();
				}
			});
			backSprite.stopAllActions();
			backSprite.runAction(easeElasticOut);
		}
	}

	
	public UINode getBackSprite(){
		return backSprite;
	}
	
	public void hideItems(){
		if(recommendItems != null){
			for (final RecommendIconView itemView : recommendItems) {
				itemView.setVisible(false);
			}
		}
	}

	public RecommendIconView findItemByPackage(String packageName) {
		if (recommendItems != null) {
			Iterator<RecommendIconView> iterator = recommendItems.iterator();
			while (iterator.hasNext()) {
				RecommendIconView recommendIconView = iterator.next();
				RecommendItemInfo itemInfo = (RecommendItemInfo)recommendIconView.getItemInfo();
				// Returns the first icon whose RecommendItemInfo package name matches, or null
				// when none match or there is no list.
				if (itemInfo.getPackageName().equals(packageName)) {
					return recommendIconView;
				}
			}
			return null;
		}
		return null;
	}
}
