/*
 * Drawer cell that shows a widget or shortcut preview above a title and an optional size label
 * such as " 4 x 2". A caller sets the item info, which fills title and spanText, then calls
 * buildViews to build the icon area and text area; getNode, clone and setIconTexture work on the
 * nodes built there. The cell observes language and icon theme notifications: a language change
 * rebuilds the title label in place, and any other notification reapplies colours and fonts to the
 * existing labels. dispose unregisters both observers and frees the nodes the cell holds.
 */
package com.milarix.launcherframework.views.drawer;

import android.content.ComponentName;
import android.content.Context;

import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.ResolveShortcutInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.font.PlainFont;
import com.milarix.launcherframework.font.TextEllipsisUtils;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.launcherframework.views.drawer.utils.DrawerTextManager;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

public abstract class DrawerWidgetView  extends ItemNode implements UINotificationListener{
	
	/**
	 * Only stores the geometry and styling; no child nodes are attached until buildViews.
	 * titleWidth and titleHeight become nameWidth and nameHeight.
	 */
	public DrawerWidgetView(Texture icon, int cellWidth, int cellHeight, int iconWidth, int iconHeight, int titleWidth,
			int titleHeight, float titleFontSize, float spanTitleFontSize, String titleColor, String spanTitleColor, String textAlign,
			int nameGapV, int marginLeft, int marginRight, int marginTop, int marginBottom) {
		super();
		if (icon != null) {
			this.widgetIcon = new UISprite(icon);
		}
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.titleFontSize = titleFontSize;
		this.spanTitleFontSize = spanTitleFontSize;

		this.titleColor = titleColor;
		this.spanTitleColor = spanTitleColor;
		
		this.nameMarginLeft = marginLeft;
		this.nameMarginRight = marginRight;
		this.nameMarginTop = marginTop;
		this.nameMarginBottom = marginBottom;
		
		this.textAlign = textAlign;
		this.nameGapV = nameGapV;
		
		this.nameWidth = titleWidth;
		this.nameHeight = titleHeight;
		
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		
		enableTouch();
		// Registration here is paired with the removals in dispose; a cell that is never disposed
		// stays registered.
		ThemeChangeNotifier.addIconThemeObserver(this, this, null);
		LanguageNotifier.addObserver(this, this, null);
	}
	
	/**
	 * Reuses the existing sprite if there is one. Otherwise the new sprite is centred in
	 * contentView, which exists only after buildViews has run.
	 */
	public void setIconTexture(Texture texture) {
		if (widgetIcon != null) {
			widgetIcon.setTexture(texture);
		} else {
			widgetIcon = new UISprite(texture);
			widgetIcon.setPosition(contentView.getWidth() / 2, contentView.getHeight() / 2);
			contentView.addChild(widgetIcon);
		}
	}

	/**
	 * These three flags are cleared together by resetFlags.
	 */
	protected boolean iconReady = false;
	protected boolean sizeChanged = false;
	protected boolean spanReady = false;
	protected boolean pressed = false;
	
	protected int iconWidth = -1;
	protected int iconHeight = -1;
	
    protected UISprite iconSprite;
    protected UITextLabelTTF titleLabel;
    protected UITextLabelTTF spanLabel;
    protected String title;
    /**
     * Stays 0 unless buildViews ran with a context.
     */
    protected int titleResId = 0;
    protected String spanText;
    
    /**
     * One of six placement keys used by buildViews and onReceive; any other value leaves the
     * labels at their default position.
     */
    protected String textAlign = "center_bottom";
    /**
     * When true, setItemInfo detaches the text area, so buildViews must have run first or
     * textContainer is still null.
     */
    protected boolean textRemoved = false;
    
    /**
     * widgetIcon lives inside contentView, while iconSprite is the separate sprite made by
     * createIcon on each getNode call.
     */
    protected UISprite widgetIcon;
    protected int cellWidth;
    protected int cellHeight;
    
    protected float titleFontSize;
    protected float spanTitleFontSize;
    
    protected String titleColor;
    protected String spanTitleColor;
    
    protected int nameMarginLeft;
    protected int nameMarginRight;
    protected int nameMarginTop;
    protected int nameMarginBottom;
 

    /**
     * Both containers stay null until buildViews creates them.
     */
    protected UIView contentView;
    protected UIView textContainer;
    
    protected int nameGapV;
    protected int nameHeight;
    protected int nameWidth;
    
    public abstract UISprite createIcon();
    
    /**
     * Must run before buildViews, which reads title and spanText. Any info that is not a
     * ComponentItemInfo is rejected with an exception.
     */
    @Override
    public void setItemInfo(ItemInfo itemInfo) {
       
    	if(!(itemInfo instanceof ComponentItemInfo)) {
    		throw new RuntimeException("the info from Drawer Widget must be PendingAddItemInfo");
    	}
    
    	super.setItemInfo(itemInfo);
    	ComponentItemInfo info = (ComponentItemInfo)itemInfo;
    	
    	// For spanX 4 and spanY 2 this gives " 4 x 2", with a leading space.
    	spanText = " " + info.spanX + " x " + info.spanY;
    	title = info.title;
    	if (textRemoved) {
    		textContainer.removeFromParent();
    	}
    }
    
    /**
     * Each call makes a fresh sprite through createIcon and keeps it in iconSprite. It falls back
     * to contentView only when createIcon returns null.
     */
    @Override
    public UINode getNode() {
    	iconSprite = createIcon();
        return iconSprite != null ? iconSprite : contentView;
    }
    
	@Override
	public void onReceive(Object data) 
	{
		// A language change rebuilds the title label with a newly looked-up title. Any other
		// notification is treated as a theme change and only restyles the existing labels.
		if ("language_changed".equals(data))
		{
			// When Gdx.cntx is null there is no context, no new title is looked up and the label is
			// left unchanged.
			Context context = Gdx.cntx != null ? (Context) (Gdx.cntx.getApplicationContext()) : null;
			
			if (titleLabel != null)
			{
				ItemInfo itemInfo = getItemInfo();
				
				if (itemInfo != null)
				{
					// The cast holds because setItemInfo accepts only ComponentItemInfo.
					ComponentItemInfo info = (ComponentItemInfo)itemInfo;
	                
					String newTitle = null;
					
					if (context != null)
	                {
						// The title source depends on the info type: the provider activity label,
						// the resolve info label, a fixed string for one plugin, or otherwise the
						// all-widgets string.
						if (info instanceof PendingWidgetInfo) {
	                		PendingWidgetInfo pendingWidgetInfo = (PendingWidgetInfo) info;
	                		ComponentName componentName = pendingWidgetInfo.providerInfo.provider;
	                		newTitle = AppUtils.getActivityLabel(context, componentName);
	                	} else if (info instanceof ResolveShortcutInfo) {
	                		ResolveShortcutInfo resolveShortcutInfo = (ResolveShortcutInfo) info;
	                		newTitle = AppUtils.getResolveInfoLabel(context, resolveShortcutInfo.resolveInfo);
	                	} else if (info instanceof PluginWidgetInfo) {
	                		PluginWidgetInfo pluginWidgetInfo = (PluginWidgetInfo) info;
	                		// 10006 is the weather widget type
	                		if (pluginWidgetInfo.plugin.getId() == 10006) {
	                			newTitle = context.getString(R.string.weather_name);
	                		}
	                		
	                	} else {
	                		// titleResId is set only by buildViews, to the all-widgets string.
	                		newTitle = context.getString(titleResId);
	                	}
	                }
	                
	                // A null title, for example a plugin with another id or a missing context,
	                // leaves the current label untouched.
	                if (newTitle != null)
	                {
	                	this.title = newTitle;
	                	
	                	// The parent is taken before the old label is removed, so the replacement
	                	// goes into the same container.
	                	UINode parent = titleLabel.getParentNode();
	                	
	                	titleLabel.stopAllActions();
	                	titleLabel.removeFromParent();
	                	titleLabel.dispose();
	                    titleLabel = null;
	                    
	                    CustomTrueTypeFont ellipsisFont = new PlainFont();
	        			ellipsisFont.setEllipsize(true, "...");
	        			IconManager iconManager = IconManager.getInstance();
	        			
	        			// When the title does not fit nameWidth, the label is limited to that
	        			// width and ellipsized; otherwise a width of 0 lets the label size itself
	        			// to the text.
	        			boolean scaleH = TextEllipsisUtils.needsEllipsis(title, nameWidth, 
	        					iconManager.getTextStyle(), titleFontSize, UIFont.HAlignment.CENTER);
	        			
	        			// create title
	                	if (scaleH) {
	        				titleLabel = new UITextLabelTTF(title, 
	        						iconManager.getTextStyle(), titleFontSize,
	        						nameWidth, 0f, UIFont.HAlignment.CENTER, UIFont.VAlignment.CENTER, ellipsisFont);
	        			} else {
	        				titleLabel = new UITextLabelTTF(title, 
	        						iconManager.getTextStyle(), titleFontSize, 0f, 0f,
	        						UIFont.HAlignment.CENTER, UIFont.VAlignment.CENTER, ellipsisFont);
	        			}
	                	
	                	titleLabel.ignoreAnchorPointForPosition(true);
	                	// Without a configured colour the title is opaque white.
	                	if (titleColor == null) {
	    					titleLabel.setFontFillColor(Color.valueOf("ffffffff"));
	    				} else {
	    					titleLabel.setFontFillColor(Color.valueOf(titleColor));
	    				}
	                	
	                	parent.addChild(titleLabel);
	                	
	                	// Same placement rules as buildViews, so the new label lands where the old
	                	// one was. In bottom layouts the span label sits at y 0 with the title
	                	// nameGapV above it. In top layouts the top of the title meets nameHeight
	                	// and the span label goes nameGapV below it. A centred x for a container
	                	// 200 wide and a label 120 wide is 40.
	                	if ("center_bottom".equals(textAlign)) {
	    					if (spanLabel != null) {
	    						spanLabel.setPosition((textContainer.getWidth() - spanLabel.getWidth()) / 2, 0);
								titleLabel.setPosition((textContainer.getWidth() - titleLabel.getWidth()) / 2, 
										spanLabel.getY() + spanLabel.getHeight() + nameGapV);
	    					} else {
	    						titleLabel.setPosition((textContainer.getWidth() - titleLabel.getWidth()) / 2, 0);
	    					}
	    				} else if ("center_top".equals(textAlign)) {
	    					if (spanLabel != null) {
	    						titleLabel.setPosition((textContainer.getWidth() - titleLabel.getWidth()) / 2, 
										nameHeight - titleLabel.getHeight());
	    						spanLabel.setPosition((textContainer.getWidth() - spanLabel.getWidth()) / 2, 
	    								titleLabel.getY() - nameGapV - spanLabel.getHeight());
	    					} else {
	    						titleLabel.setPosition((textContainer.getWidth() - titleLabel.getWidth()) / 2,
										nameHeight - titleLabel.getHeight());
	    					}
	    				} else if ("left_top".equals(textAlign)) {
	    					if (spanLabel != null) {
	    						titleLabel.setPosition(0, nameHeight - titleLabel.getHeight());
	    						spanLabel.setPosition(0, titleLabel.getY() - nameGapV - spanLabel.getHeight());
	    					} else {
	    						titleLabel.setPosition(0, nameHeight - titleLabel.getHeight());
	    					}
	    				} else if ("left_bottom".equals(textAlign)) {
	    					if (spanLabel != null) {
	    						spanLabel.setPosition(0, 0);
	    						titleLabel.setPosition(0, spanLabel.getY() + spanLabel.getHeight() + nameGapV);
	    					} else {
	    						titleLabel.setPosition(0, 0);
	    					}
	    				} else if ("right_top".equals(textAlign)) {
	    					if (spanLabel != null) {
	    						titleLabel.setPosition(textContainer.getWidth() - titleLabel.getWidth(), 
	    								nameHeight - titleLabel.getHeight());
	    						spanLabel.setPosition(textContainer.getWidth() - spanLabel.getWidth(), 
	    								titleLabel.getY() - nameGapV - spanLabel.getHeight());
	    					} else {
	    						titleLabel.setPosition(textContainer.getWidth() - titleLabel.getWidth(), 
										nameHeight - titleLabel.getHeight());
	    					}
	    				} else if ("right_bottom".equals(textAlign)) {
	    					if (spanLabel != null) {
	    						spanLabel.setPosition(textContainer.getWidth() - spanLabel.getWidth(), 0);
	    						titleLabel.setPosition(textContainer.getWidth() - titleLabel.getWidth(), 
										spanLabel.getY() + spanLabel.getHeight() + nameGapV);
	    					} else {
	    						titleLabel.setPosition(textContainer.getWidth() - titleLabel.getWidth(), 0);
	    					}
	    				}
	                }
				}
				
			}
			
		} else {
			// Restyles the existing labels without recreating them.
			IconManager iconManager = IconManager.getInstance();
			if (titleLabel != null)
            {
                String oldTextStyle = titleLabel.getFontName();
                String newTextStyle = iconManager.getTextStyle();

                // The font is replaced only when the theme's text style differs from the one the
                // label already uses.
                boolean changeTextStyle = !oldTextStyle.equals(newTextStyle);

                if (titleColor == null) {
					titleLabel.setFontFillColor(Color.valueOf("ffffffff"));
				} else {
					titleLabel.setFontFillColor(Color.valueOf(titleColor));
				}
                
                if (changeTextStyle) {
                    titleLabel.setFontName(newTextStyle);
                }
            }
            if (spanLabel != null)
            {
                String oldTextStyle = spanLabel.getFontName();
                String newTextStyle = iconManager.getTextStyle();

                boolean changeTextStyle = !oldTextStyle.equals(newTextStyle);
                
                // Without a configured span colour the span label uses the theme text colour. With
                // one, the configured colour is used only while the theme's text colour is the
                // default.
                if (spanTitleColor == null) {
                    spanLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()), !changeTextStyle);
                } else {
                	if (iconManager.isTextColorDefault()) {
                		spanLabel.setFontFillColor(Color.valueOf(spanTitleColor), !changeTextStyle);
                	} else {
                		spanLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()), !changeTextStyle);
                	}
                }

                if (changeTextStyle) {
                    spanLabel.setFontName(newTextStyle);
                }
            }
		}
	}
	
	@Override
	public void dispose() {
		// Observers are removed after the parent is disposed. Every held node is then checked with
		// isDisposed before it is freed, and the field is nulled either way.
		super.dispose();
		
		LanguageNotifier.removeObserver(this);
		ThemeChangeNotifier.removeIconThemeObserver(this);
    	
		if (iconSprite != null && !iconSprite.isDisposed()) {
    		iconSprite.dispose();
    	}
    	iconSprite = null;
    	
    	if (contentView != null && !contentView.isDisposed()) {
    		contentView.dispose();
    	}
    	contentView = null;
    	
    	if (textContainer != null && !textContainer.isDisposed()) {
    		textContainer.dispose();
    	}
    	textContainer = null;
    	
    	if (widgetIcon != null && !widgetIcon.isDisposed()) {
    		widgetIcon.dispose();
    	}
    	widgetIcon = null;
    	
    	if (titleLabel != null && !titleLabel.isDisposed()) {
    		titleLabel.dispose();
    	}
    	titleLabel = null;
    	
    	if (spanLabel != null && !spanLabel.isDisposed()) {
    		spanLabel.dispose();
    	}
    	spanLabel = null;
	}
	
	/**
	 * The drag copy hides the text area and is scaled up by 10%, so a scale of 1.0 becomes 1.1.
	 * The lookup relies on the name set in buildViews.
	 */
	@Override
	public UINode clone() {
		UINode dragView = super.clone();
		if (dragView.getChildByName("HSDrawerWidgetView_text") != null) {
			dragView.getChildByName("HSDrawerWidgetView_text").setVisible(false);
		}
		dragView.setScale(dragView.getScale() * 1.1f);
		return dragView;
	}
	
	/**
	 * sizeChanged is not touched here.
	 */
	public void resetFlags() {
		this.iconReady = false;
		this.spanReady = false;
		this.pressed = false;
	}
	
	/**
	 * Requires setItemInfo to have run, since title and spanText are read here. Without a context,
	 * the all-widgets comparison falls back to the English text and titleResId stays 0.
	 */
	public void buildViews() {
		Context context = Gdx.cntx != null ? (Context) (Gdx.cntx.getApplicationContext()) : null;
		
		contentView = new UIView();
		contentView.ignoreAnchorPointForPosition(true);
		// The icon area fills the cell above the text band. With cellWidth 200, cellHeight 240,
		// nameHeight 40, top margin 6 and bottom margin 4, it is 200 by 190 at y 50.
		contentView.setSize(cellWidth, cellHeight - nameHeight - nameMarginTop - nameMarginBottom);
		contentView.setPosition(0, nameMarginBottom + nameHeight + nameMarginTop);

		// The constructor's icon is detached first in case it already has a parent, then centred
		// in the new icon area.
		if (widgetIcon != null) {
			widgetIcon.removeFromParent();
			widgetIcon.setPosition(contentView.getWidth() / 2, contentView.getHeight() / 2);
			contentView.addChild(widgetIcon);
		}
		
		textContainer = new UIView();
		textContainer.ignoreAnchorPointForPosition(true);
		// The text band is inset by the side margins and sits on the bottom margin; with left and
		// right margins of 10 and bottom 4 it is 180 by 40 at (10, 4).
		textContainer.setSize(cellWidth - nameMarginLeft - nameMarginRight, nameHeight);
		textContainer.setPosition(nameMarginLeft, nameMarginBottom);
		
		CustomTrueTypeFont ellipsisFont = new PlainFont();
		ellipsisFont.setEllipsize(true, "...");
		IconManager iconManager = IconManager.getInstance();
		
		boolean scaleH = TextEllipsisUtils.needsEllipsis(title, nameWidth, 
				iconManager.getTextStyle(), titleFontSize, UIFont.HAlignment.CENTER);
		
		// create title
		if (scaleH) {
			titleLabel = new UITextLabelTTF(title, 
					iconManager.getTextStyle(), titleFontSize,
					nameWidth, 0f, UIFont.HAlignment.CENTER, UIFont.VAlignment.CENTER, ellipsisFont);
		} else {
			titleLabel = new UITextLabelTTF(title, 
					iconManager.getTextStyle(), titleFontSize, 0f, 0f,
					UIFont.HAlignment.CENTER, UIFont.VAlignment.CENTER, ellipsisFont);
		}
		titleLabel.ignoreAnchorPointForPosition(true);
		if (titleColor == null) {
			titleLabel.setFontFillColor(Color.valueOf("ffffffff"));
		} else {
			titleLabel.setFontFillColor(Color.valueOf(titleColor));
		}
		String allWidgets = "All Widgets";
		if (context != null) {
			allWidgets = context.getString(R.string.drawer_all_widget);
			titleResId = R.string.drawer_all_widget;
		}
		
		textContainer.addChild(titleLabel);
        // Reset so a span label from an earlier build is never positioned again.
        spanLabel = null;
		// The all-widgets entry is recognised by its title text and gets no size label.
		if (!allWidgets.equals(title)) {
			spanLabel = DrawerTextManager.getInstance().obtainLabel(spanText,
					spanTitleFontSize, spanTitleColor == null ? iconManager.getTextColor() : spanTitleColor);
			spanLabel.ignoreAnchorPointForPosition(true);
			textContainer.addChild(spanLabel);
		}

        // With a span label 20 high and nameGapV 4, a bottom layout puts the title at y 24. In a
        // top layout with nameHeight 40 and a title 18 high, the title sits at y 22, and a span
        // label 16 high goes to y 2.
        if ("center_bottom".equals(textAlign)) {
            if (spanLabel != null) {
                spanLabel.setPosition((textContainer.getWidth() - spanLabel.getWidth()) / 2 ,0);
                titleLabel.setPosition((textContainer.getWidth() - titleLabel.getWidth()) / 2 ,
                        spanLabel.getY() + spanLabel.getHeight() + nameGapV);
            } else {
                titleLabel.setPosition((textContainer.getWidth() - titleLabel.getWidth()) / 2 ,0);
            }
        } else if ("center_top".equals(textAlign)) {
            if (spanLabel != null) {
                titleLabel.setPosition((textContainer.getWidth() - titleLabel.getWidth()) / 2 ,
                        nameHeight - titleLabel.getHeight());
                spanLabel.setPosition((textContainer.getWidth() - spanLabel.getWidth()) / 2 , titleLabel.getY() - nameGapV - spanLabel.getHeight());
            } else {
                titleLabel.setPosition((textContainer.getWidth() - titleLabel.getWidth()) / 2 ,
                        nameHeight - titleLabel.getHeight());
            }
        } else if ("left_top".equals(textAlign)) {
            if (spanLabel != null) {
                titleLabel.setPosition(0 , nameHeight - titleLabel.getHeight());
                spanLabel.setPosition(0 , titleLabel.getY() - nameGapV - spanLabel.getHeight());
            } else {
                titleLabel.setPosition(0 , nameHeight - titleLabel.getHeight());
            }
        } else if ("left_bottom".equals(textAlign)) {
            if (spanLabel != null) {
                spanLabel.setPosition(0 , 0);
                titleLabel.setPosition(0 , spanLabel.getY() + spanLabel.getHeight() + nameGapV);
            } else {
                titleLabel.setPosition(0 , 0);
            }
        } else if ("right_top".equals(textAlign)) {
            if (spanLabel != null) {
                titleLabel.setPosition(textContainer.getWidth() - titleLabel.getWidth() , nameHeight - titleLabel.getHeight());
                spanLabel.setPosition(textContainer.getWidth() - spanLabel.getWidth() , titleLabel.getY() - nameGapV - spanLabel.getHeight());
            } else {
                titleLabel.setPosition(textContainer.getWidth() - titleLabel.getWidth() , nameHeight - titleLabel.getHeight());
            }
        } else if ("right_bottom".equals(textAlign)) {
            if (spanLabel != null) {
                spanLabel.setPosition(textContainer.getWidth() - spanLabel.getWidth() , 0);
                titleLabel.setPosition(textContainer.getWidth() - titleLabel.getWidth() , spanLabel.getY() + spanLabel.getHeight() + nameGapV);
            } else {
                titleLabel.setPosition(textContainer.getWidth() - titleLabel.getWidth() ,0);
            }
        }
		
		// These names are what clone and subclasses look up; the icon area is added before the
		// text area.
		contentView.setName("HSDrawerWidgetView_icon");
		addChild(contentView);
		textContainer.setName("HSDrawerWidgetView_text");
		addChild(textContainer);
	}
}
