/*
 * A half-height drawer slides up from below the screen, holding a list view of shortcuts and
 * widgets over a themed background sprite. Drag handling calls tryShow, then updateShowProgress on
 * each step, then tryDismiss or settleDrag. Those start elastic tweens whose updateTweenAction
 * moves the drawer and reveals the callback's overlay node by growing or shrinking its clipping
 * rectangle. Visibility transitions notify the callback through attachContent and detachContent.
 * Each resize relayouts per orientation on the GL thread and schedules a list refresh one second
 * later. The gesture entry points and hideImmediately do nothing while the callback reports an
 * open folder.
 */
package com.milarix.launcher.views.halfdrawer;

import android.content.res.Configuration;

import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionTween;
import com.milarix.uiengine.actions.base.UIActionTweenListener;
import com.milarix.uiengine.actions.ease.UIEaseElasticOutAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.scheduler.UITimerTask;

import java.util.ArrayList;

public class HalfWidgetDrawer2 extends UIView  implements UIActionTweenListener{
	
	private HalfWidgetDrawer listView;
	protected UINode background;
	/**
	 * Both stay 0 until tryShow sets shownY to 0 and hiddenY to minus the current height.
	 */
	private float hiddenY;
	private float shownY;
	
	private String backgroundName;
	
	private int stateFlag=1;
	
	
	private HalfWidgetDrawerCallback callback;
	
	private XmlReader.Element theme;
	
	/**
	 * A value of -1 means no layout has happened yet for that orientation; layoutForSize compares
	 * against these to choose a full layout or a cheap update.
	 */
	private int lastPortraitWidth;
	private int lastPortraitHeight;
	private int lastLandscapeWidth;
	private int lastLandscapeHeight;
	
	/**
	 * These come from the theme, defaulting to 940 and 470, and become the drawer's height rather
	 * than the screen height.
	 */
	private int portraitDrawerHeight;
	private int landscapeDrawerHeight;
	
	/**
	 * The texture is kept across background rebuilds and reloaded only when it is null or its GL
	 * handle is not positive.
	 */
	private Texture texture;
	
	/**
	 * This is the overlay node supplied by the callback; only the strip already revealed by the
	 * drawer is left unclipped.
	 */
	private UINode contentNode;
	
	/**
	 * The list view is created and added before layoutForSize because layout applies the theme to
	 * it. Without Gdx.graphics the size falls back to 480x800.
	 */
	public HalfWidgetDrawer2(HalfWidgetDrawerCallback callback){
		enableTouch();
		lastPortraitWidth=-1;
		lastPortraitHeight=-1;
		lastLandscapeWidth=-1;
		lastLandscapeHeight=-1;
		this.callback=callback;
		listView=createListView();
		addListView();
		int width=480;
		int height=800;
		if(Gdx.graphics!=null){
			 width=Gdx.graphics.getWidth();
			 height=Gdx.graphics.getHeight();
		}
		this.layoutForSize(width, height);
	}
	
	public void attachContent(){
		if(this.callback!=null){
			callback.onDialogShown(this);
			contentNode=this.callback.getOverlayNode();
			if(contentNode!=null){
				// The content starts one drawer-height up with a one-pixel clip, so almost nothing
				// shows until a tween grows the clip.
				contentNode.setPosition(0, getHeight());
				contentNode.setClippingRect(0, 0,contentNode.getWidth(),1);
			}
		}
	}
	
	public void detachContent(){
		if(this.callback!=null){
			callback.onDialogHidden();
		}
	}
	
	
	
	@Override
	public void setVisible(boolean v) {
		boolean lastVisible=super.isVisible();
		super.setVisible(v);
		// slideIn calls setVisible(true) on every frame, so only real transitions notify the
		// callback.
		if(lastVisible!=v){
			if(v){
				this.attachContent();
			}else{
				this.detachContent();
			}
			
		}
		
	}

	@Override
	public void updateTweenAction(float value, String actionName,
			Object userObject) {
		// The names match the tweens built in animateShow and animateDismiss. The value runs from
		// the starting progress to 1.
		if(actionName.equals("show")){
			this.slideIn(value);
			this.moveContentForShow(value);
		}else if(actionName.equals("dismiss")){
			this.slideOut(value);
			this.moveContentForDismiss(value);
		}
	}

	@Override
	public void onKeyBackDown() {
		if(this.callback!=null) this.callback.onKeyBackDown();
	}

	@Override
	public void onKeyBackUp() {
		if(this.callback!=null) this.callback.onKeyBackUp();
	}

	@Override
	public void dispose() {
		// The background is disposed at most once, since it is nulled and the disposed state is
		// checked.
		if (!isDisposed() && background != null) {
			background.dispose();
			background = null;
		}
		super.dispose();
	}

	protected void loadBackground() {
		// The old sprite stays attached until the new one exists, then it is detached and
		// disposed. With no backgroundName and no texture, background ends up null.
		UINode lastBackground = background; 
		background = null;
		if((texture==null||texture.getTextureObjectHandle()<=0)&&backgroundName!=null){
			ResourceManager mgr = ResourceManager.getInstance();
			texture = mgr.getOrLoadTexture(backgroundName);
		}
		if (texture != null) {
			background = new UISprite(texture);
			background.ignoreAnchorPointForPosition(true);
			// The sprite is a tenth taller than the drawer and shifted down by that tenth. For a
			// height of 940 it is 1034 tall at y -94.
			background.setSize(this.getWidth(),11.0f*this.getHeight()/10.0f);
			background.setPosition(0, -getHeight()/10.0f);
		}
		if(lastBackground!=null){
			lastBackground.removeFromParent();
			lastBackground.dispose();
		}
	}
	
	protected void addBackground(){
		if (background != null) {
			// A z-order of -1 keeps the background behind the list view.
			this.addChild(background,-1);
		}
	}
	
	protected HalfWidgetDrawer createListView() {
		HalfWidgetDrawer listView = new HalfWidgetDrawer(this.callback);
		listView.setAnchorPointY(0.0f);
		return listView;
	}
	
	protected void addListView() {
		if (listView != null) {
			this.addChild(listView);
		}
	}
	
	@Override
	public void resize(final int width, final int height) {
		LauncherUtils.noOp("halfwidget->resize-begin");
		// The drawer is hidden and its spring is stopped at once. The new layout is deferred to
		// the GL thread and skipped if the view is disposed by then. Without Gdx.cntx, no relayout
		// happens.
		this.setY(hiddenY);
		if (listView != null) {  
			listView.stopSpringEffect();
		}
		setVisible(false);
		
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
				
				@Override
				public void run() {
					if (!HalfWidgetDrawer2.this.isDisposed()) {
						HalfWidgetDrawer2.this.layoutForSize(width, height);
					}	
				}
			});
		}
		LauncherUtils.noOp("halfwidget->resize-end");
	}
	
    private void layoutForSize(final int width, final int height) {
		
		
		loadTheme();
		int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// An unchanged size only resizes the list and the background. A new size records the
			// size and rebuilds the background.
			if (lastPortraitWidth == width && lastPortraitHeight == height) {
				// don't need change layout
				this.updatePortrait(width, height);
			}else {
				lastPortraitWidth = width;
				lastPortraitHeight = height;
				// The first layout seeds the other orientation with swapped dimensions. A
				// 1080x1920 portrait seeds a 1920x1080 landscape, so rotating to exactly that size
				// takes the update path.
				if( lastLandscapeWidth == -1 ){
					lastLandscapeWidth = this.lastPortraitHeight;
				}
				if( lastLandscapeHeight == -1){
					lastLandscapeHeight = this.lastPortraitWidth;
				}
				// do layout
				this.layoutPortrait(width, height);	
			}				
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (lastLandscapeWidth == width && lastLandscapeHeight == height) {
				// don't need change layout
				this.updateLandscape(width, height);
			}else{
				lastLandscapeWidth = width;
				lastLandscapeHeight = height;
				if( lastPortraitWidth == -1 ){
					lastPortraitWidth = this.lastLandscapeHeight;
				}
				if( lastPortraitHeight == -1){
					lastPortraitHeight = this.lastLandscapeWidth;
				}
				this.layoutLandscape(width, height);
			}
		}
		
		if (listView != null && Gdx.cntx!=null) {
			// Runs once after 1 second, then hops to the GL thread and refreshes only if the view
			// has not been disposed.
			scheduleOnce(new UITimerTask() {

				@Override
				public void run(Object target, float timeSinceLastCall) {
					Gdx.cntx.runOnGLThreadSafely(new Runnable() {
						@Override
						public void run() {
								if (!HalfWidgetDrawer2.this.isDisposed()) {
									HalfWidgetDrawer2.this.listView.refresh();
								}
						}
							
						});
					
				}
			}, 1.0f);
		}
	}
	
	private void loadTheme(){
		// The theme is read only once; later layouts reuse the cached attributes.
		if(theme==null){
			theme=ThemeLoader.loadIconConfig("mi_half_widget_drawer.xml");
			
			this.backgroundName=theme.getAttribute("bg", null);
			
			this.portraitDrawerHeight=theme.getIntAttribute("height", 940);
			this.landscapeDrawerHeight=theme.getIntAttribute("landscape_height", 470);
			
			
			
		}
	}
	
	protected void layoutPortrait(final int width,final int height){
		if (listView != null) {
			listView.applyPortraitLayout(theme, width, this.portraitDrawerHeight);
		}
		// setSize must come before loadBackground, which sizes the sprite from getWidth and
		// getHeight.
		setSize(width, this.portraitDrawerHeight);
		this.loadBackground();
		this.addBackground();
	}
	
    public void updatePortrait(final int width,final int height){
    	if (listView != null) {
			listView.applyPortraitLayout(theme, width, this.portraitDrawerHeight);
		}
		setSize(width, this.portraitDrawerHeight);
		if (background != null) {
			background.ignoreAnchorPointForPosition(true);
			background.setSize(this.getWidth(),11.0f*this.getHeight()/10.0f);
			background.setPosition(0, -getHeight()/10.0f);
		}
	}
    
    protected void layoutLandscape(final int width,final int height){
		if (listView != null) {
			listView.applyLandscapeLayout(theme, width, this.landscapeDrawerHeight);
		}
		setSize(width, this.landscapeDrawerHeight);
		this.loadBackground();
		this.addBackground();
	}
	
    public void updateLandscape(final int width,final int height){
    	if (listView != null) {
			listView.applyLandscapeLayout(theme, width, this.landscapeDrawerHeight);
		}
		setSize(width, this.landscapeDrawerHeight);
		if (background != null) {
			background.ignoreAnchorPointForPosition(true);
			background.setSize(this.getWidth(),11.0f*this.getHeight()/10.0f);
			background.setPosition(0, -getHeight()/10.0f);
		}
	}
	
	private void slideIn(float tweenProgress) {
		setVisible(true);
		// Progress 0 is hiddenY and 1 is hiddenY plus the height. With a height of 940 and hiddenY
		// -940, progress 0.5 gives y -470 and progress 1 gives 0.
		float desY = hiddenY + getHeight() * tweenProgress;
		this.setY(desY);
	}
	
	private void slideOut(float tweenProgress) {
		// This mirrors slideIn: progress 0 sits at shownY and 1 sits one height below it.
		float desY =  shownY - getHeight() * tweenProgress;
		this.setY(desY);
	}
	
	private void moveContentForShow(float tweenProgress){
		// The clip height grows with progress while the content moves down by the same amount.
		// With a height of 940 and progress 0.25, the clip is 235 tall at y 705. A zero clip
		// height skips the update.
		int cr=(int) (getHeight()*tweenProgress);
		if(contentNode!=null&&cr>0){
			// If the overlay has been detached from its parent, a fresh one is fetched from the
			// callback.
			if(contentNode.getParentNode()==null){
				contentNode=null;
				if(callback!=null){
					contentNode=callback.getOverlayNode();
				}
			}
            contentNode.setPosition(0, getHeight()-getHeight()*tweenProgress);
            contentNode.setClippingRect(0, 0, contentNode.getWidth(), cr);
		}
		
	}
	
	private void moveContentForDismiss(float tweenProgress){
		// With a height of 940 and progress 0.25, the clip is 705 tall at y 235, the reverse of
		// the show path.
		int cr=(int) ((1f-tweenProgress)*getHeight());
		if(contentNode!=null&&cr>0){
			if(contentNode.getParentNode()==null){
				contentNode=null;
				if(callback!=null){
					contentNode=callback.getOverlayNode();
				}
			}
			contentNode.setPosition(0, getHeight()*tweenProgress);
			 contentNode.setClippingRect(0, 0, contentNode.getWidth(), cr);
		}
	}
	
	private void resetContent(){
		if(contentNode!=null){
			if(contentNode.getParentNode()==null){
				contentNode=null;
				if(callback!=null){
					contentNode=callback.getOverlayNode();
				}
			}
			// Called when the show tween stops, leaving the content unshifted and clipped to the
			// full drawer height.
			contentNode.setPosition(0, 0);
			contentNode.setClippingRect(0,0,contentNode.getWidth(), getHeight());
		}
	}
	
	
	  
	public void setShortcutsAndWidgets(ArrayList<ComponentItemInfo> allShortcutAndWidgetsList) {
			if (listView != null) {
				listView.setShortcuts(allShortcutAndWidgetsList);
			}
	 }
		
	/**
	 * This behaves the same as setShortcutsAndWidgets.
	 */
	public void updateShortcutsAndWidgets(ArrayList<ComponentItemInfo> allShortcutAndWidgetsList) {
			if (listView != null) {
				listView.setShortcuts(allShortcutAndWidgetsList);
			}
	}
	 
	public void setNativeWidgets(ArrayList<PluginWidgetInfo> nativeWidgets) {
			if (listView != null) {
				listView.setNativeWidgets(nativeWidgets,false);
			}
	}
	
	/**
	 * This differs from setNativeWidgets only in passing true as the list view's flag.
	 */
	public void updateNativeWidgets(ArrayList<PluginWidgetInfo> nativeWidgets) {
			if (listView != null) {
				listView.setNativeWidgets(nativeWidgets,true);
			}
	}
	
	//if exclusive with external drawer, return false
	//direction 1 pulls the drawer in, -1 pushes it out
	public boolean tryShow(int direction){
		// Bounds are recomputed from the current height each time. Direction 1 starts from hidden
		// and starts the spring effect. Direction -1 starts from shown. Any other direction only
		// makes the drawer visible.
		boolean result=false;
		// When the callback reports an open folder, nothing moves and false is returned.
		if(callback!=null&&callback.isFolderOpen()){
		}else{
			result=true;
			stopAllActions();
			setVisible(true);
			shownY=0;
			hiddenY=-getHeight();
		    if(direction==1){
		    	if(listView!=null){
		    		listView.startSpringEffect();
		    	}
				setY(hiddenY);
		    }else if(direction==-1){
		    	setY(shownY);
		    }
		}
		return result;
		
	}
	
	/**
	 * This drives the same per-frame steps as the tweens, with progress taken from the drag.
	 */
	public boolean updateShowProgress(int direction,float dragProgress){
		boolean result=false;
		if(callback!=null&&callback.isFolderOpen()){
		}else{
			result=true;
			if(direction==1){
				this.slideIn(dragProgress);
				this.moveContentForShow(dragProgress);
				
			}else if(direction==-1){
				this.slideOut(dragProgress);
				this.moveContentForDismiss(dragProgress);
			}
		}
		return result;
	}
	
	
	
	public boolean tryDismiss(int direction){
		boolean result=false;
		if(callback!=null&&callback.isFolderOpen()){
		}else{
			result=true;
			float y;
			float dragProgress;
			if(direction==1){
				y=getY()+getHeight();
				// Progress is how far the drawer has risen from hiddenY. At y -235 with a height
				// of 940 this gives 0.75. The show animation resumes from 0.75, while the dismiss
				// animation resumes from 0.25, its distance below shownY.
				dragProgress=y/getHeight();
				//animate back to the shown position
				animateShow(dragProgress);
				
			}else if(direction==-1){
				y=getY()+getHeight();
				
				dragProgress=y/getHeight();
				//animate out
				animateDismiss(1-dragProgress);
			}
		}
		return result;
	}
	
	
	
	public boolean settleDrag(int direction){
		 //more than half visible (but not fully) -> animate back to shown, otherwise animate out
		 float y;
		 float dismissProgress;
		 boolean result=false;
		 // The result is true only when the drawer springs back to shown. At 0.75 it animates
		 // shown; at 0.3 it dismisses from 0.7 and returns false.
		 if(callback==null||(callback!=null&&!callback.isFolderOpen())){
			 result=false;
		 y=getY()+getHeight();
		 dismissProgress=y/getHeight();
		 if(dismissProgress>0.5f&&dismissProgress<1f){
			animateShow(dismissProgress);
			result=true;
		 }else{
			 animateDismiss(1-dismissProgress);
		 }
		 
		 }
		return result;
	}
	
	public boolean hideImmediately(){
		boolean result=false;
		// The drawer is hidden at once only when the callback reports no open folder.
		if(callback==null||(callback!=null&&!callback.isFolderOpen())){
			result=true;
		stopAllActions();
		  // Opacity is restored to 1 so that the next show starts fully opaque.
		  setOpacity(1.0f);
		  setVisible(false);
		  setY(hiddenY);
		  if (listView != null) {  
				listView.stopSpringEffect();
			 }
		}
		return result;
	}
	
	private void animateShow(float dragProgress){
		// Stopping all actions first keeps a running dismiss tween from fighting this one. The
		// tween lasts 0.63 s with an elastic-out ease of 2.0. On stop, the drawer snaps to shownY
		// and the content gets its full clip.
		stopAllActions();
		 setVisible(true);
		 setOpacity(1.0f);
		
		
		
		 UIActionTween tweenAction=UIActionTween.obtain(0.63f, "show", null, dragProgress, 1, this);
		 UIEaseElasticOutAction resetAction=UIEaseElasticOutAction.obtain(tweenAction, 2.0f);
		 tweenAction.addListener(new UIAction.UIActionAdapter(){
				@Override
				public void onActionStop(UIAction sender) {
					setY(shownY);
					resetContent();
				}
		 	});
		 runAction(resetAction);
	}
	
	private void animateDismiss(float revertProgress){
		stopAllActions();
		 // The drawer stays visible during the tween. Its stop listener snaps it to hiddenY, stops
		 // the spring effect and hides it, which fires detachContent.
		 setVisible(true);
		 UIActionTween tweenAction2=UIActionTween.obtain(0.63f, "dismiss", null, revertProgress, 1, this);
		 UIEaseElasticOutAction revertAction=UIEaseElasticOutAction.obtain(tweenAction2, 2.0f);
		 tweenAction2.addListener(new UIAction.UIActionAdapter(){
				@Override
				public void onActionStop(UIAction sender) {
					 setY(hiddenY);
					 if (listView != null) {  
							listView.stopSpringEffect();
						}
					 setVisible(false);
				}
		 	});
		 
		 runAction(revertAction);
		
	}

	

}
