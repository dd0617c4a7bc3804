/*
 * Shows the game folder's icon. It replaces the inherited unread-count sign with a red dot sprite
 * whose visibility is stored through RedPointPrefs. The constructor places the dot at the icon's
 * top-right corner, and setupLayout moves it when the layout changes. A language-change message
 * retitles the folder with the localised game folder name. Closing the folder pulses each cell
 * node and then asks a FolderCallbackAdapter host to reset orientation. startPulseAnimation loops
 * a scale-and-fade pulse on the whole icon and blinks the dot once.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.Context;
import android.content.res.Configuration;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.engine.framework.util.InterpolatorFactory;
import com.milarix.launcher.views.folder.FolderGestureLayout;
import com.milarix.launcher.views.iconsign.folder.UnreadSignFolderVariant;
import com.milarix.launcherframework.language.LanguageStrings;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseInterpolationAction;
import com.milarix.uiengine.actions.interval.UIFadeToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIRepeatForeverAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;

import java.util.Collection;

public class GameFolderIconView extends UnreadSignFolderVariant {
	
	public GameFolderIconView(FolderCallback holder, UserFolderInfo info,
			int cellWidth, int cellHeight, int portraitIconTextWidth,
			int portraitIconTextHeight, IntRect portraitIconRect,
			IntRect portraitLabelRect, float portraitLabelTextSize,
			int landscapeIconTextWidth, int landscapeIconTextHeight,
			IntRect landscapeIconRect, IntRect landscapeLabelRect,
			float landscapeLabelTextSize, CustomTrueTypeFont fontFactory) {
		super(holder, info, cellWidth, cellHeight, portraitIconTextWidth,
				portraitIconTextHeight, portraitIconRect, portraitLabelRect,
				portraitLabelTextSize, landscapeIconTextWidth,
				landscapeIconTextHeight, landscapeIconRect, landscapeLabelRect,
				landscapeLabelTextSize, fontFactory);
		// 设置角标位置
		if (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			iconX = portraitIconRect.x;
			iconY = portraitIconRect.y;
			iconWidth = portraitIconRect.width;
			labelHeight = portraitIconTextHeight;
		} else {
			iconX = landscapeIconRect.x;
			iconY = landscapeIconRect.y;
			iconWidth = landscapeIconRect.width;
			labelHeight = landscapeIconTextHeight;
		}
		// Example: portrait rect x=10, width=60, y=5 and text height 20 give the corner (70, 25).
		int _x = iconX + iconWidth;
		int _y = iconY + labelHeight;

		layoutRedDot(_x, _y);
		// Registers this view for language notifications, which arrive in onReceive as
		// "language_changed".
		LanguageNotifier.addObserver(this, this, null);
	}
	
	/**
	 * Created in the first layoutRedDot call; later calls reuse it and only swap its texture.
	 */
	private UISprite redDotSprite;
	private int iconX;
	private int iconY;
	private int iconWidth;
	private int labelHeight;
	
	/**
	 * Layout Red Dot
	 */
	private void layoutRedDot( int iconRightTopPosX, int iconRightTopPosY ) {
		int signIconWidth = IconSignManager.getInstance().getRedDotWidth();
		int signIconHeight = IconSignManager.getInstance().getRedDotHeight();

		Texture texture = ResourceManager.getInstance().findTexture("theme_icon_unread_dot_sign");
		if (redDotSprite == null) {
			redDotSprite = new UISprite(texture);
		} else {
			redDotSprite.setTexture(texture);
		}

		redDotSprite.ignoreAnchorPointForPosition(false);
		redDotSprite.setAnchorPoint(0.5f, 0.5f);
		redDotSprite.setSize(signIconWidth, signIconHeight);

		// With the anchor at the centre, the dot's centre sits a quarter of its size inside the
		// corner; a 16×16 dot at corner (70, 25) is centred at (66, 21).
		redDotSprite.setPosition(iconRightTopPosX - signIconWidth/4 , iconRightTopPosY - signIconHeight/4);

		boolean isDisplay = false;
		// Without Gdx.cntx there is no context, so the dot stays hidden.
		if( Gdx.cntx != null ){
		    Context context = (Context) Gdx.cntx.getApplicationContext();
		    // The stored flag defaults to false, so the dot is hidden until something sets it to
		    // true.
		    isDisplay = RedPointPrefs.isRedPointShown( context );
		}
		
		if( isDisplay ){
		    redDotSprite.setVisible(true);
		}
		else{
		    redDotSprite.setVisible(false);
		}
		
		// Attached only when it has no parent, so repeated layout calls never add the sprite
		// twice.
		if (redDotSprite.getParentNode() == null) {
		    addChild(redDotSprite, 100);
		}
	}
	
    @Override
    public void setupLayout(boolean isPortrait, int cellWidth, int cellHeight, int iconWidth, int iconHeight, IntRect iconRect, IntRect labelRect,
            CustomTrueTypeFont factory, float labelTextSize) {
        super.setupLayout( isPortrait, cellWidth, cellHeight, iconWidth, iconHeight, iconRect, labelRect, factory, labelTextSize );
        int signIconWidth = IconSignManager.getInstance().getRedDotWidth();
        int signIconHeight = IconSignManager.getInstance().getRedDotHeight();

        // Uses the same corner as the constructor, except the vertical offset comes from the
        // iconHeight parameter instead of the label text height.
        int marginH = iconRect.x;
        int marginV = iconRect.y;
        
        int _x = marginH + iconRect.width;
        int _y = marginV + iconHeight;

        // The sprite exists only after layoutRedDot has run, so a layout before that leaves the
        // dot unplaced.
        if (redDotSprite != null) {
            redDotSprite.setPosition(_x - signIconWidth / 4, _y - signIconHeight / 4);
        }     
    }

	@Override
	protected void createContents() {
		// Contents are built once: a FolderCallbackAdapter host gets GameFolderWithSlots, and any
		// other host gets FolderGestureLayout.
		if (contents == null) {
			if (getFolderCallback() instanceof FolderCallbackAdapter) {
				contents = new GameFolderWithSlots(this);
			} else {
				contents = new FolderGestureLayout(this);
			}
		}

	}

	// The game folder shows its own red dot instead of the unread sign.
	@Override
	protected void updateSignCount(int newCount) {
	}

	/**
	 * Left empty so the inherited unread sign is neither set up nor placed; the red dot takes its
	 * role.
	 */
	@Override
	protected void layoutSign(int iconRightTopX, int iconRightTopY) {
	}

	@Override
	protected void initSign() {
	}

	@Override
	public void onItemsChanged(boolean animated) {
		// Any change to the items only re-animates the folder preview, passing on the animated
		// flag.
		animateFolder(animated);
	}
	
	@Override
	public void onReceive(Object extra){
	    // Retitling needs both Gdx.cntx and its application context, and the item must be a
	    // UserFolderInfo; every other message, and the cases without a context, go to the base
	    // class.
	    if(Gdx.cntx != null ){
	        Context context = (Context) Gdx.cntx.getApplicationContext();
	        if (context == null) {
	            super.onReceive(extra);
	        } else {
	            if ("language_changed".equals(extra)) {
	                ItemInfo item = getItemInfo();
	                if (item instanceof UserFolderInfo) {
	                    ((UserFolderInfo) item).setTitle(LanguageStrings.getLocalizedString(context, "___game_folder_name___"));
	                }
	            } else {
	                super.onReceive(extra);
	            }
	        }
	    }else{
	        super.onReceive(extra);
	    }
	}
	
    @Override
    public void onFolderClosed() {
        // cellNodes is read while holding the inherited lock.
        synchronized (lock) {
    		final float TIME = 0.1f;
            Collection<UINode> nodes = cellNodes.values();
            boolean pulsed = false;
            if(nodes.size() > 0){
                for (final UINode child : nodes) {
                    if (child == null || child.isDisposed()) {
                        continue;
                    }

                    child.setVisible(true);
                    // Actions already running are stopped first, so they cannot fight the pulse.
                    child.stopAllActions();
                    
                    // Each node grows by 1.2× and returns in 0.1 s per step; scale 1.0 goes to 1.2
                    // and back within 0.2 s.
                    float scaleX = child.getScaleX();
                    float scaleY = child.getScaleY();
                    float bigX = scaleX * 1.2f;
                    float bigY = scaleY * 1.2f;

                    UIScaleToAction big = UIScaleToAction.obtain(TIME, bigX, bigY);
                    UIScaleToAction orginal = UIScaleToAction.obtain(TIME, scaleX, scaleY);

                    UISequenceAction action = UISequenceAction.obtain(big, orginal);
                    child.runAction(action);
                    pulsed = true;
                    
                    // resetOrientation runs once per child when that child's pulse stops, so N children
                    // mean N calls.
                    action.addListener(new UIAction.UIActionAdapter() {
                        
                        @Override
                        public void onActionStop(UIAction source) {
                            // Scale is set to 1.0 when the pulse stops, whatever the node's scale
                            // was before.
                            child.setScale(1.0f);
                            FolderCallback folderCallback = getFolderCallback();
                            if (folderCallback != null && folderCallback instanceof FolderCallbackAdapter) {
                                ((FolderCallbackAdapter)folderCallback).resetOrientation();
                            }
                        }
                    });
                }
            }
            // pulsed stays false when cellNodes is empty or every node is null or disposed.
            if(!pulsed){
                // With no child to pulse, resetOrientation runs at once.
                FolderCallback folderCallback = getFolderCallback();
                if (folderCallback != null && folderCallback instanceof FolderCallbackAdapter) {
                    ((FolderCallbackAdapter)folderCallback).resetOrientation();
                }
            }
        }
    }
	
	@Override
	public void onAdd(ItemInfo item) {
		// Besides showing the dot, showRedDot saves true, so the dot also appears after the next
		// layoutRedDot.
		super.onAdd(item);
		// 在文件夹中添加app时, 恢复显示角标
		showRedDot();
	}

	/**
	 * Does nothing until the sprite exists. When Gdx.cntx is null, the context stays null and
	 * RedPointPrefs skips the write, so only the current view changes.
	 */
	public void hideRedDot() {
		if (redDotSprite != null) {
			redDotSprite.setVisible(false);
			Context context = null;
			if( Gdx.cntx != null ){
			    context = (Context) Gdx.cntx.getApplicationContext();
			}
			
			// Stops this icon's own actions, which ends the looping pulse from
			// startPulseAnimation.
			stopAllActions();
			RedPointPrefs.setRedPointShown( context, false );
		}
	}

	/**
	 * Show Red Dot
	 */
	public void showRedDot(){
		// Mirrors hideRedDot, saving true, except that running actions are left alone.
		if( redDotSprite != null ){
			redDotSprite.setVisible(true);
			Context context = null;
            if( Gdx.cntx != null ){
                context = (Context) Gdx.cntx.getApplicationContext();
            }
            
            RedPointPrefs.setRedPointShown(context, true);
		}
	}
	
	/**
	 * Shows the red dot and starts the pulse animation
	 */
	public void startPulseAnimation() {
	    showRedDot();
	    
		// Each cycle grows to 1.1 while fading to 0.8 over 0.2 s with interpolator 1, then returns
		// to scale 1.0 and full opacity over 0.6 s with interpolator 2: 0.8 s per loop, repeated
		// until stopped.
		final float TIME_A = 0.2f;
		final float TIME_B = 0.6f;

		UIScaleToAction toBig = UIScaleToAction.obtain(TIME_A, 1.1f);
		UIFadeToAction fadeToBig = UIFadeToAction.obtain(TIME_A, 0.8f);
		UIParallelAction parallel = UIParallelAction.obtain(toBig, fadeToBig);
		UIEaseInterpolationAction easeAction1 = UIEaseInterpolationAction.obtain(parallel, InterpolatorFactory.createInterpolator(1));
		UIScaleToAction toSmall = UIScaleToAction.obtain(TIME_B, 1.0f);
		UIFadeToAction fadeToSmall = UIFadeToAction.obtain(TIME_B, 1.0f);

		UIParallelAction parallel1 = UIParallelAction.obtain(toSmall, fadeToSmall);

		UIEaseInterpolationAction easeAction2 = UIEaseInterpolationAction.obtain(parallel1, InterpolatorFactory.createInterpolator(2));

		UISequenceAction sequence = UISequenceAction.obtain(easeAction1, easeAction2);

		UIRepeatForeverAction repeatForever = UIRepeatForeverAction.obtain(sequence);
		
		repeatForever.addListener(new UIAction.UIActionAdapter() {
			
			@Override
			public void onActionStop(UIAction source) {
				// When the loop is stopped, opacity and scale are set back to 1.
				setOpacity(1);
				setScale(1);
			}
		});
		// Earlier actions are stopped first, so repeated calls do not stack loops.
		stopAllActions();
		runAction(repeatForever);
		
		// The dot blinks only once: 0.5 s down to 0.3 opacity and 0.5 s back up to 1.0.
		final float TIME_RED_POINT = 0.5f;
		
		UIFadeToAction readPointfade0 = UIFadeToAction.obtain(TIME_RED_POINT, 0.3f);
		UIFadeToAction readPointfade1 = UIFadeToAction.obtain(TIME_RED_POINT, 1.0f);
		UISequenceAction readPointSequenceAction = UISequenceAction.obtain(readPointfade0, readPointfade1);
		readPointSequenceAction.addListener( new UIAction.UIActionAdapter() {
			
			@Override
			public void onActionStop(UIAction source) {
				// Forces full opacity when the blink stops, even if it was cut short.
				redDotSprite.setOpacity(1);
			}
		});
		
		redDotSprite.stopAllActions();
		redDotSprite.runAction(readPointSequenceAction);
	}
}
