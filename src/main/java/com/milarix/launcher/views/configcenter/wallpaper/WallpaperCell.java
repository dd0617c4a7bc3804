/*
 * A config-center grid cell that shows one wallpaper: a full-size icon sprite, an optional centred
 * title label, a selection sprite and a z-order 10 effect overlay. The long constructor lays these
 * out. When a title is given, it picks the title colour from the explicit colour and the icon
 * theme, and subscribes the cell to theme and language notifications. onReceive then either
 * re-localises the title from the WallpaperInfo2 attached as item info or re-applies the theme
 * font and colour. dispose unsubscribes before the base class cleanup.
 */
package com.milarix.launcher.views.configcenter.wallpaper;

import android.content.Context;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.views.configcenter.ConfigCenterAdapter;
import com.milarix.launcher.views.configcenter.ConfigCenterPrefs;
import com.milarix.launcher.configcenter.ConfigCenterItem;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.model.ModelItem;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * <BR>
 * 壁纸的单元UI
 */
public class WallpaperCell extends ConfigCenterItem implements UINotificationListener {
  private ConfigCenterAdapter resourcesAdapter;
  
  private UISprite iconSprite;
  private UITextLabelTTF titleLabel;
  
  // 系统自定义字体颜色
  private String textColor;
  
  // 是否显示new UI元素
  private boolean showNewCount = false;


  /**
   * 
   * @param resourcesAdapter  公用适配层
   * @param iconTexture 壁纸图标
   * @param titleText 壁纸标题文字
   * @param width
   * @param height
   * @param paddingLeft
   * @param paddingTop
   * @param imageRect 图标四个边线
   * @param textRect 标题文字四个边线
   * @param font 标题字体
   * @param textSize 标题字体大小
   * @param textColorFinal 标题字体颜色
   * @param isShowNewCountView 是否显示new标志
   * @param selectedWidth 选择模式下的宽度
   * @param selectedHeight 选择模式下的高度
   */
  protected WallpaperCell(ConfigCenterAdapter resourcesAdapter, Texture iconTexture, String titleText, int width,
      int height, int paddingLeft, int paddingTop, IntRect imageRect, IntRect textRect, CustomTrueTypeFont font,
      float textSize, String textColorFinal, boolean isShowNewCountView , int selectedWidth, int selectedHeight) {

    this.resourcesAdapter = resourcesAdapter;

    // When false, updateIconState never adds the new sign, whatever model item it receives.
    showNewCount = isShowNewCountView;
    
    // The title's top margin comes from imageRect.y, not textRect.y; textRect supplies only the
    // label's width and height.
    int textMarginTop = imageRect.y;
    
    setSize(width, height);
    
    // 创建图标
    if (iconTexture == null) {
      iconSprite = new UISprite();
    } else {
      iconSprite = new UISprite(iconTexture);
    }
    // With the anchor point honoured the sprite is centred on its position, so a 200 by 300 cell
    // places it at (100, 150) and it covers the whole cell; a null texture gives an empty sprite
    // that updateTexture can fill later.
    iconSprite.ignoreAnchorPointForPosition(false);
    iconSprite.setSize(width, height);
    iconSprite.setPosition(width / 2, height / 2);

    addChild(iconSprite);

    
    // 创建标题
    if (titleText != null) {
      // A null font is replaced by a default CustomTrueTypeFont so the label always has a font.
      if (font == null) {
        font = new CustomTrueTypeFont();
      }
      IconManager iconManager = IconManager.getInstance();

      
      Context context = null;
      // context stays null when Gdx.cntx is null and is passed on as is.
      if(Gdx.cntx != null){
          context = (Context)Gdx.cntx.getApplicationContext();
      }
      boolean supportThemeColor = ConfigCenterPrefs.isThemeColorSupported(context);
      
      int textWidth = textRect.width;
      int textHeight = textRect.height;
      titleLabel = new UITextLabelTTF(titleText,iconManager.getTextStyle(),textSize,textWidth,
              textHeight,UIFont.HAlignment.CENTER,UIFont.VAlignment.TOP,font);
    
      this.textColor = textColorFinal;

      
      // An explicit colour loses only to a non-default theme colour when theme colours are
      // supported; with no explicit colour the theme colour is used only when supported, otherwise
      // the label keeps its initial fill.
      if(this.textColor!=null){
          if(supportThemeColor&&!iconManager.isTextColorDefault()){
              titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
          }
          else{
              titleLabel.setFontFillColor(Color.valueOf(this.textColor));
          }
          
      }
      else{
          if(supportThemeColor){
              titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
          }
          
      }
      
      titleLabel.ignoreAnchorPointForPosition(true);
      // Centres the label horizontally: a 200-wide cell with a 160-wide label gives x = 20.
      float x = (width - titleLabel.getWidth()) / 2;
      float y = textMarginTop;
      titleLabel.setPosition(x, y);
      
      addChild(titleLabel);
      // Observers are registered only when a title exists, since both notifications act on
      // titleLabel; dispose removes them in every case.
      ThemeChangeNotifier.addIconThemeObserver(this, this, null);

      LanguageNotifier.addObserver(this, this, null);
    }
    
    createSelectedSprite(width, height,selectedWidth,selectedHeight);
    
    enableTouch();
  }

  /**
   * 壁纸单元UI的构造函数
   * 
   * @param resourcesAdapter  公用适配层
   * @param titleText 壁纸的标题文字
   * @param width
   * @param height
   * @param paddingLeft
   * @param paddingTop
   * @param imageRect 图标四个边线
   * @param textRect 标题文字四个边线
   * @param font 标题字体
   * @param textSize 标题字体大小
   * @param textColorFinal 标题字体颜色
   * @param isShowNewCountView 是否显示新标志
   * @param selectedWidth 选择模式下的宽度
   * @param selectedHeight 选择模式下的高度
   */
  protected WallpaperCell(ConfigCenterAdapter resourcesAdapter, String titleText, int width, int height, int paddingLeft,
      int paddingTop, IntRect imageRect, IntRect textRect, CustomTrueTypeFont font, float textSize,String textColorFinal,boolean isShowNewCountView,int selectedWidth,int selectedHeight) {
    this(resourcesAdapter, null, titleText, width, height, paddingLeft, paddingTop, imageRect, textRect, font,
            textSize,textColorFinal,isShowNewCountView, selectedWidth, selectedHeight);
  }

  /**
   * Swaps the icon image in place; a null texture is passed through, as WallpaperInfo2.reset does
   * before disposing the cell.
   */
  public void updateTexture(Texture texture) {
    if (iconSprite != null) {
      iconSprite.setTexture(texture);
    }
  }

  @Override
  public void updateIconState(ModelItem itemInModel) {
    // Both a model item and showNewCount are required before the new sign is added.
    if (itemInModel != null && showNewCount) {
      addNewSign(itemInModel);
    }
  }
  
  @Override
  protected UINode createEffectNode() {
    // The overlay node is kept in effectNode and added with z-order 10.
    effectNode = new UINode();
    addChild(effectNode, 10);
    return effectNode;
  }


  @Override
  public void onReceive(Object obj) {
    // The application context is looked up on each notification and stays null when Gdx.cntx is
    // unset, in which case the language branch skips the update.
    Context context = null;
    if(Gdx.cntx != null){
        context = (Context)Gdx.cntx.getApplicationContext();
    }
    // 语言切换时刷新标题
    if ("language_changed".equals(obj)) {
      if (titleLabel != null) {
        ItemInfo info = getItemInfo();
        if (info != null) {
          // The item info must be a WallpaperInfo2 or this cast throws; only a positive titleResId
          // is re-read, so titles set as plain text stay unchanged.
          WallpaperInfo2 wallpaperInfo = (WallpaperInfo2) info;
          if(context!=null&&wallpaperInfo.titleResId>0){
              
              String titleText = context.getString(wallpaperInfo.titleResId);
              if(titleText!=null){
                  titleLabel.setString(titleText);
              }
              
          }
        }
      }
    }
    // 接受Notifier的换肤
    else{
        // Any notification other than "language_changed" is handled as a theme change.
        if (titleLabel != null) {
            IconManager iconManager = IconManager.getInstance();
            boolean supportThemeColor = ConfigCenterPrefs.isThemeColorSupported(context);
            String oldFontName = titleLabel.getFontName();
            String newFontName = iconManager.getTextStyle();
            boolean isDirty = false;
            // isDirty marks a font change; each colour call receives its negation as second
            // argument, and the new font name is applied only afterwards and only when it differs.
            if(!oldFontName.equals(newFontName)){
                isDirty = true;
            }
            // Without theme colour support the colour is left untouched and only the font may
            // change; with it, no explicit colour uses the theme colour, a default theme colour
            // restores the explicit colour, and any other theme colour replaces it.
            if(supportThemeColor){
                if (textColor == null) {
                    titleLabel.setFontFillColor(
                            Color.valueOf(iconManager.getTextColor())
                            ,isDirty?false:true);
                }else if (iconManager.isTextColorDefault()) {
                    titleLabel.setFontFillColor(
                            Color.valueOf(textColor)
                            ,isDirty?false:true);
                } else {
                    titleLabel.setFontFillColor(
                            Color.valueOf(iconManager.getTextColor())
                            ,isDirty?false:true);
                }
            }

            
            
            if(isDirty){
                titleLabel.setFontName(newFontName);
            }
            
        } 
    }
  }

  @Override
  public void dispose() {
    // Both unregistrations run even when the constructor registered nothing because there was no
    // title.
    LanguageNotifier.removeObserver(this);
    ThemeChangeNotifier.removeIconThemeObserver(this);
    super.dispose();
  }

}
