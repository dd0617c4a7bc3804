/*
 * Implements the "info" drop target of the launcher's drop-target bar: when an app is dropped on
 * it, it shrinks and fades the dragged view into its own centre and then opens the system
 * app-details screen for that package. layoutPortrait and layoutLandscape share one set of child
 * nodes (background, normal and focus icons, label). Each reads the style once through loadStyle,
 * then either rebuilds textures or only re-positions existing nodes, depending on whether the
 * screen size matches the size cached for that orientation. A layout pass must run before the
 * icons, label or drop animation are used.
 */
package com.milarix.launcher.views.droptarget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.launcherframework.utils.ToastHelper;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseOutAction;
import com.milarix.uiengine.actions.interval.UIFadeToAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * 拖放进图标
 */
public class InfoDropTarget extends UINode {

	/** 样式 */
    private XmlReader.Element style = null;
    
    /// 属性
    // item背景地址
    private String itemBackgroundPath;
    // 默认图标地址
    private String normalIconPath;
    // 选中图标地址
	private String focusIconPath;


    
    /**
     * Label font size for portrait layout, from the style's font_size attribute, 52 when absent.
     */
    private float fontSize;

    /**
     * Landscape counterpart of fontSize, applied only by layoutLandscape.
     */
    private float landscapeFontSize;
    
    
    // 图标和文字间的间隔
    private float iconTextMargin;
    // 下边框的高度
    private float borderHeight;
    
    /**
     * Paths the current sprites were built from; comparing them with the configured paths tells a
     * full layout pass whether a texture must be reloaded.
     */
    private String lastItemBackgroundPath = "";
    private String lastNormalIconPath = "";
    private String lastFocusIconPath = "";
 
    /**
     * Created lazily by the layout methods and shared by both orientations; each may stay null
     * when its path is empty or its texture fails to load, so every use except showFocusIcon
     * checks for null first.
     */
    private UISprite itemBackground;
    private UISprite normalIcon;
    private UISprite focusIcon;
    private UITextLabelTTF infoLabel;
    
    /// 构造函数
    public InfoDropTarget(DropTargetBar parent) 
    {
    	
    }
    
    @Override
    public void setWidth(float width) {
    	// Stretches the background to the new width and recentres the icons; e.g. width 360 with a
    	// 96-wide icon puts it at x = 132, and the label x becomes 180.
    	super.setWidth(width);
    	
    	if (itemBackground != null) {
    		itemBackground.setWidth(width);
    	}
    	
    	if (normalIcon != null) {
    		normalIcon.setX((width - normalIcon.getWidth()) / 2);
    	}
    	
    	if (focusIcon != null) {
    		focusIcon.setX((width - focusIcon.getWidth()) / 2);
    	}
    	
    	if (infoLabel != null) {
    		infoLabel.setX(width / 2);
    	}
    }
    /// 加载样式
    private void loadStyle(XmlReader.Element dockbarStyle) 
    {
        // Only the first style element passed in is ever read; later calls, including those from
        // the other orientation, keep the cached values. An empty path means that sprite is simply
        // not created.
        if (style == null) 
        {
            style = dockbarStyle;
            
            itemBackgroundPath = style.getAttribute("item_background", "");
            normalIconPath = style.getAttribute("info_normal", "");
            focusIconPath = style.getAttribute("info_focus", "");
            
            fontSize = style.getFloatAttribute("font_size", 52f);
            landscapeFontSize = style.getFloatAttribute("landscape_font_size", 52f);
            borderHeight = style.getFloatAttribute("border_height", 12f);
            iconTextMargin = style.getFloatAttribute("icon_text_margin", 12f);
        }
    }

/**
 * Screen size the last full portrait build ran for; -1 matches no real size, so the first call
 * always takes the full path. The landscape pair is a separate cache although the sprites are
 * shared.
 */
int portraitWidth = -1;
int portraitHeight = -1;
/**
 * Lays this target out as the first third of the bar in portrait, rebuilding textures only when
 * the size differs from the cached portrait size.
 */
public void layoutPortrait(XmlReader.Element dockbarStyle, int screenWidth, int screenHeight){
	// 每个item的尺寸
	float itemWidth = screenWidth / 3f;
	
    Context context = null;

    // Without Gdx.cntx the context stays null and the label falls back to the literal "Info".
    if (Gdx.cntx != null) {
        context = (Context)Gdx.cntx.getApplicationContext();
    }
    
	/// 加载资源
    ResourceManager resourceManager = ResourceManager.getInstance();
    loadStyle(dockbarStyle);
	
    // Same size as the last full pass: textures are kept and only sizes, font and positions are
    // reapplied, which also restores the portrait font after a landscape pass changed it.
    if(screenWidth == portraitWidth && screenHeight == portraitHeight){
    	/// 调整尺寸
        if (itemBackground != null) {
        	itemBackground.ignoreAnchorPointForPosition(true);
        	itemBackground.setPosition(0, 0);
        	itemBackground.setSize(itemWidth, screenHeight);
        }
        
        /// 布局文字
        // 调整字体大小
        if (infoLabel != null && fontSize != infoLabel.getFontSize()) {
        	infoLabel.setFontSize(fontSize);
        }
        // 文字高度
        float infoTextHeight = 0;
        if (infoLabel != null) {
        	infoTextHeight = infoLabel.getHeight();
        }
        
        /// 布局图标
        // 图标高度
        float iconHeight = 0.0f;
        if (normalIcon != null && focusIcon != null) {
        	iconHeight = Math.max(normalIcon.getHeight(), focusIcon.getHeight());
        }
        
        // 图标+文字组合的y坐标
        float groupY = (screenHeight - iconHeight - infoTextHeight - iconTextMargin - borderHeight) / 2;
        // 图标y
        float iconY = groupY + infoTextHeight + iconTextMargin;
        // 图标
        if (normalIcon != null) {
        	normalIcon.setPosition((itemWidth - normalIcon.getWidth()) / 2, iconY);
        }
        if (focusIcon != null) {
        	focusIcon.setPosition((itemWidth - focusIcon.getWidth()) / 2, iconY);
        }        
        // 文字
    	if (infoLabel != null) {
    		// With the label's vertical anchor at 0, groupY is its bottom edge, and x is the
    		// middle of the item.
    		infoLabel.setPosition(itemWidth / 2, groupY);
    	}
        
        /// 调整容器大小
        setPosition(0, 0);
        setSize(itemWidth, screenHeight);
        
        // Every layout pass ends with the normal icon shown and the focus icon hidden, clearing
        // any highlight left from a drag.
        showNormalIcon();
        return;
    }
    
    // Size is stored before the build starts; unlike layoutLandscape, the catch below leaves it in
    // place, so a later call with the same size goes straight to the fast path.
    portraitWidth = screenWidth;
    portraitHeight = screenHeight;
	try{
		/// 处理item背景
		// 新资源 或 资源已释放 ?
		if(!itemBackgroundPath.equals(lastItemBackgroundPath) 
				|| itemBackground == null || itemBackground.isDisposed()){
			// Rebuilds when the style path changed or the sprite is missing or disposed; the old
			// sprite is detached from this node and disposed before any replacement is tried.
			lastItemBackgroundPath = itemBackgroundPath;
			
	        // 删除现有的item背景图
	        if (itemBackground != null) {
	        	itemBackground.removeFromParent();
	        	itemBackground.dispose();
	        }
	        
	        // 新建item背景图
	        if (!itemBackgroundPath.equals("")) {
                // If getTexture returns null, no background sprite is added.
                Texture itemBackgroundTexture = resourceManager.getTexture(itemBackgroundPath);
    			if (itemBackgroundTexture != null) { 
    				itemBackground = new UISprite(itemBackgroundTexture);
    				itemBackground.ignoreAnchorPointForPosition(true);
    				itemBackground.setPosition(0, 0);
    				itemBackground.setSize(itemWidth, screenHeight);
    				// The background covers the whole item cell from (0, 0); it alone is added
    				// with -1 as the second addChild argument.
    				addChild(itemBackground, -1);
    			}
	        }
		}
		else{
	        /// 调整item背景尺寸
	        if (itemBackground != null) {
	        	itemBackground.setSize(itemWidth, screenHeight);
	        }
		}

		/// 处理文字
		// 未创建 ?
		if(infoLabel == null){
	        // The label is created once; later passes only change its font size, and its text
	        // changes only through refreshLabel.
	        String infoText = "Info";

	        if (context != null) {
		        infoText = context.getString(R.string.live_toolbar_info);
	        }
	        
	        // 建立Label
	        infoLabel = new UITextLabelTTF(infoText, fontSize);
	        infoLabel.setAnchorPointY(0);

	        addChild(infoLabel);
		}
		else{
	        // 调整字体大小
	        if (fontSize != infoLabel.getFontSize()) {
	        	infoLabel.setFontSize(fontSize);
	        }
		}

        // 文字高度
        float infoTextHeight = 0.0f;
        // Height is read after the font size is applied, so the layout uses the current size.
        if (infoLabel != null) {
        	infoTextHeight = infoLabel.getHeight();
        }
        
		/// 处理图标
		if(!normalIconPath.equals(lastNormalIconPath) 
				|| normalIcon == null || normalIcon.isDisposed()){
			// Normal and focus icons follow the same rebuild rule, each checked independently.
			lastNormalIconPath = normalIconPath;
			
	        if (normalIcon != null) {
	        	normalIcon.removeFromParent();
	        	normalIcon.dispose();
	        }
	        
	        if (!normalIconPath.equals("")) {
                Texture normalTexture = resourceManager.getTexture(normalIconPath);
    			if (normalTexture != null) {
    				normalIcon = new UISprite(normalTexture);
    				normalIcon.ignoreAnchorPointForPosition(true);
    				// Icons are added without a position; they are placed below once text and icon
    				// heights are known.
    				addChild(normalIcon);
    			} 
	        }
		}
		if(!focusIconPath.equals(lastFocusIconPath) 
				|| focusIcon == null || focusIcon.isDisposed()){
			lastFocusIconPath = focusIconPath;
			
	        if (focusIcon != null) {
	        	focusIcon.removeFromParent();
	        	focusIcon.dispose();
	        }
	        
	        if (!focusIconPath.equals("")) {
                Texture selectedTexture = resourceManager.getTexture(focusIconPath);
    			if (selectedTexture != null) {
    				focusIcon = new UISprite(selectedTexture);
    				focusIcon.ignoreAnchorPointForPosition(true);
    				addChild(focusIcon);
    			}
	        }
		}
        
        // 图标高度
        float iconHeight = 0.0f;
        // The taller icon sets the group height; if either icon is missing this stays 0 and only
        // the text and margins count.
        if (normalIcon != null && focusIcon != null) {
        	iconHeight = Math.max(normalIcon.getHeight(), focusIcon.getHeight());
        }
        
        // 图标+文字组合的y坐标
        float groupY = (screenHeight - iconHeight - infoTextHeight - iconTextMargin - borderHeight) / 2;
        // 图标y
        float iconY = groupY + infoTextHeight + iconTextMargin;
        // 图标
        if (normalIcon != null) {
        	// groupY centres the icon–text group in the height left after borderHeight: height
        	// 300, icon 100, text 60, margin 12, border 12 gives groupY 58 and iconY 58+60+12 =
        	// 130, so the group spans 58 to 230, leaving 58 below and 70 above.
        	normalIcon.setPosition((itemWidth - normalIcon.getWidth()) / 2, iconY);
        }
        if (focusIcon != null) {
        	focusIcon.setPosition((itemWidth - focusIcon.getWidth()) / 2, iconY);
        }        
        // 文字
    	if (infoLabel != null) {
    		infoLabel.setPosition(itemWidth / 2, groupY);
    	}

        /// 调整容器大小
        setPosition(0, 0);
        setSize(itemWidth, screenHeight);
        
        showNormalIcon();
	} catch(Exception e){
		// Any exception during the build is printed and swallowed; nodes created before it stay
		// attached.
		e.printStackTrace();
	}
}
int landscapeWidth = -1;
int landscapeHeight = -1;
/**
 * Same steps as layoutPortrait, but using landscapeFontSize and its own cached size.
 */
public void layoutLandscape(XmlReader.Element dockbarStyle, int screenWidth, int screenHeight){
	// 每个item的尺寸
	float itemWidth = screenWidth / 3f;
	
    Context context = null;

    if (Gdx.cntx != null) {
        context = (Context)Gdx.cntx.getApplicationContext();
    }
    
	/// 加载资源
    ResourceManager resourceManager = ResourceManager.getInstance();
    loadStyle(dockbarStyle);
	
    // Fast path for an unchanged landscape size; it reapplies landscapeFontSize, so returning from
    // portrait with the same size still switches the font.
    if(screenWidth == landscapeWidth && screenHeight == landscapeHeight){
    	/// 调整尺寸
        if (itemBackground != null) {
        	itemBackground.ignoreAnchorPointForPosition(true);
        	itemBackground.setPosition(0, 0);
        	itemBackground.setSize(itemWidth, screenHeight);
        }
        
        /// 布局文字
        // 调整字体大小
        if (infoLabel != null && landscapeFontSize != infoLabel.getFontSize()) {
        	infoLabel.setFontSize(landscapeFontSize);
        }
        // 文字高度
        float infoTextHeight = 0;
        if (infoLabel != null) {
        	infoTextHeight = infoLabel.getHeight();
        }
        
        /// 布局图标
        // 图标高度
        float iconHeight = 0.0f;
        if (normalIcon != null && focusIcon != null) {
        	iconHeight = Math.max(normalIcon.getHeight(), focusIcon.getHeight());
        }
        
        // 图标+文字组合的y坐标
        float groupY = (screenHeight - iconHeight - infoTextHeight - iconTextMargin - borderHeight) / 2;
        // 图标y
        float iconY = groupY + infoTextHeight + iconTextMargin;
        // 图标
        if (normalIcon != null) {
        	normalIcon.setPosition((itemWidth - normalIcon.getWidth()) / 2, iconY);
        }
        if (focusIcon != null) {
        	focusIcon.setPosition((itemWidth - focusIcon.getWidth()) / 2, iconY);
        }        
        // 文字
    	if (infoLabel != null) {
    		infoLabel.setPosition(itemWidth / 2, groupY);
    	}
        
        /// 调整容器大小
        setPosition(0, 0);
        setSize(itemWidth, screenHeight);
        
        showNormalIcon();
        return;
    }
    
    // Stored before the build; the catch clears it again if the build fails.
    landscapeWidth = screenWidth;
    landscapeHeight = screenHeight;
	try{
		/// 处理item背景
		// 新资源 或 资源已释放 ?
		if(!itemBackgroundPath.equals(lastItemBackgroundPath) 
				|| itemBackground == null || itemBackground.isDisposed()){
			lastItemBackgroundPath = itemBackgroundPath;
			
	        // 删除现有的item背景图
	        if (itemBackground != null) {
	        	itemBackground.removeFromParent();
	        	itemBackground.dispose();
	        }
	        
	        // 新建item背景图
	        if (!itemBackgroundPath.equals("")) {
                Texture itemBackgroundTexture = resourceManager.getTexture(itemBackgroundPath);
    			if (itemBackgroundTexture != null) { 
    				itemBackground = new UISprite(itemBackgroundTexture);
    				itemBackground.ignoreAnchorPointForPosition(true);
    				itemBackground.setPosition(0, 0);
    				itemBackground.setSize(itemWidth, screenHeight);
    				addChild(itemBackground, -1);
    			}
	        }
		}
		else{
	        /// 调整item背景尺寸
	        if (itemBackground != null) {
	        	itemBackground.setSize(itemWidth, screenHeight);
	        }
		}

		/// 处理文字
		// 未创建 ?
		if(infoLabel == null){
	        // Same fallback as in portrait when no context is available.
	        String infoText = "Info";

	        if (context != null) {
		        infoText = context.getString(R.string.live_toolbar_info);
	        }
	        
	        // 建立Label
	        infoLabel = new UITextLabelTTF(infoText, landscapeFontSize);
	        infoLabel.setAnchorPointY(0);

	        addChild(infoLabel);
		}
		else{
	        // 调整字体大小
	        if (landscapeFontSize != infoLabel.getFontSize()) {
	        	infoLabel.setFontSize(landscapeFontSize);
	        }
		}

        // 文字高度
        float infoTextHeight = 0.0f;
        if (infoLabel != null) {
        	infoTextHeight = infoLabel.getHeight();
        }
        
		/// 处理图标
		if(!normalIconPath.equals(lastNormalIconPath) 
				|| normalIcon == null || normalIcon.isDisposed()){
			lastNormalIconPath = normalIconPath;
			
	        if (normalIcon != null) {
	        	normalIcon.removeFromParent();
	        	normalIcon.dispose();
	        }
	        
	        if (!normalIconPath.equals("")) {
                Texture normalTexture = resourceManager.getTexture(normalIconPath);
    			if (normalTexture != null) {
    				normalIcon = new UISprite(normalTexture);
    				normalIcon.ignoreAnchorPointForPosition(true);
    				addChild(normalIcon);
    			} 
	        }
		}
		if(!focusIconPath.equals(lastFocusIconPath) 
				|| focusIcon == null || focusIcon.isDisposed()){
			lastFocusIconPath = focusIconPath;
			
	        if (focusIcon != null) {
	        	focusIcon.removeFromParent();
	        	focusIcon.dispose();
	        }
	        
	        if (!focusIconPath.equals("")) {
                Texture selectedTexture = resourceManager.getTexture(focusIconPath);
    			if (selectedTexture != null) {
    				focusIcon = new UISprite(selectedTexture);
    				focusIcon.ignoreAnchorPointForPosition(true);
    				addChild(focusIcon);
    			}
	        }
		}
        
        // 图标高度
        float iconHeight = 0.0f;
        if (normalIcon != null && focusIcon != null) {
        	iconHeight = Math.max(normalIcon.getHeight(), focusIcon.getHeight());
        }
        
        // 图标+文字组合的y坐标
        float groupY = (screenHeight - iconHeight - infoTextHeight - iconTextMargin - borderHeight) / 2;
        // 图标y
        float iconY = groupY + infoTextHeight + iconTextMargin;
        // 图标
        if (normalIcon != null) {
        	normalIcon.setPosition((itemWidth - normalIcon.getWidth()) / 2, iconY);
        }
        if (focusIcon != null) {
        	focusIcon.setPosition((itemWidth - focusIcon.getWidth()) / 2, iconY);
        }        
        // 文字
    	if (infoLabel != null) {
    		infoLabel.setPosition(itemWidth / 2, groupY);
    	}

        /// 调整容器大小
        setPosition(0, 0);
        setSize(itemWidth, screenHeight);
        
        showNormalIcon();
	} catch(Exception e){
		e.printStackTrace();
		// Clearing the cache forces the next landscape call through the full build instead of the
		// fast path.
		landscapeWidth = -1;
		landscapeHeight = -1;
	}
}
    
    /** 显示/隐藏图标 */
    public void showFocusIcon() {
    	// Needs both icons non-null, that is, both paths configured and their textures loaded by
    	// an earlier layout pass.
    	normalIcon.setVisible(false);
    	focusIcon.setVisible(true);
    }
    
    /** 显示/隐藏图标 */
    public void showNormalIcon() {
    	if (normalIcon != null) normalIcon.setVisible(true);
    	if (focusIcon != null) focusIcon.setVisible(false);
    }

    /** 处理拖放 */
    public void onDrop(final UIDragObject d, final String packageName) {
    	// Opening the details screen is deferred until the drop animation finishes.
    	playDropAnimation(d, packageName);
    }
    
    /** 拖放时显示系统信息界面动画 */
    private void playDropAnimation(final UIDragObject d, final String packageName) {
    	/** 容器的位置 */
    	float[] position = this.getParentNode().convertToWorldSpace(getX(), getY());
    	
    	/** 移动时增加透明和瞬移效果 */

    	/** 位移动画 */
		UIMoveToAction moveToAction = UIMoveToAction.obtain(
				0.258f, position[0] + getWidth() / 2, position[1] + getHeight() / 2);
		// The move targets this node's world-space centre: the parent converts this node's (x, y)
		// and half the width and height are added. Scaling to 0.1 runs beside the move, both eased
		// out with rate 2.5 over 0.258 s.
		UIScaleToAction scaleAction = UIScaleToAction.obtain(0.258f, 0.1f);
		UIEaseOutAction easeOutActions = UIEaseOutAction.obtain(UIParallelAction.obtain(moveToAction, scaleAction), 2.5f);

		// The fade shares the 0.258 s duration and runs in parallel with the eased move and scale,
		// so all end together and one listener on the combined action covers them.
		UIFadeToAction fadeToAction = UIFadeToAction.obtain(0.258f, 0.1f);
		UIParallelAction parallelAction = UIParallelAction.obtain(easeOutActions, fadeToAction);
		parallelAction.addListener(new UIAction.UIActionListener() {
			
			@Override
			public void onActionUpdate(UIAction action, float progressDt) {
				
			}
			
			// Only stopping matters; the start and update callbacks do nothing.
			@Override
			public void onActionStop(UIAction action) {
				// 动画播完后，打开系统信息
				onAnimationEnd(d, packageName);
			}
			
			@Override
			public void onActionStart(UIAction action) {
				
			}
		});
		
		// The actions run on the dragged view, not on this node.
		d.mDragView.runAction(parallelAction);
    }
    
    /** 动画播放完毕 */
    private void onAnimationEnd(UIDragObject d, final String packageName) {
		// 动画播完后，打开系统信息
		openAppDetails(packageName);
    }
    
    /** 打开应用的系统信息界面 */
    private void openAppDetails(final String packageName) {
    	Context context = null;

	    if (Gdx.cntx != null) {
	    	// Uses the activity context, unlike the application context used for strings; when
	    	// Gdx.cntx is null it stays null and no intent is sent, with no toast.
	    	context = (Context)Gdx.cntx.getActivityContext();
	    }
	    
	    // Final copy so the anonymous callback can capture it.
	    final Context callbackContext = context;
	    
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;

        // From Gingerbread on, the standard details action takes a package URI, e.g.
        // "com.example.app" becomes package:com.example.app.
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {
            // Older releases address the settings component directly; the extra key is "pkg" on
            // Froyo and the longer key otherwise.
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        if (context != null) {
        	AppUtils.startActivityWithCallback(context, intent, new AppUtils.ResultCallback() {
				
				@Override
				public void onResult(boolean success) {
					// A toast appears only when AppUtils reports that the activity could not be
					// started.
					if (!success) {
		                ToastHelper.showToast(callbackContext, R.string.activity_not_found, Toast.LENGTH_SHORT);
					}
				}
			});
        }
    }

    /** 刷新信息按钮的label */
    public void refreshLabel() {
        // 重新设置Label的文字
        Context context = null;
        
	    if (Gdx.cntx != null) {
	        context = (Context)Gdx.cntx.getApplicationContext();
	    }
	    
	    // Does nothing before the first layout has created the label; only the text changes, and
	    // positions stay as they are until the next layout call.
	    if (infoLabel != null) {
	        String infoText = "Info";

	        if (context != null) {
	        	infoText = context.getString(R.string.live_toolbar_info);
	        }
	        
	        infoLabel.setString(infoText);
	    }
    }
}
